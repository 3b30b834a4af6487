/*
 * Moves the poll dialog between PollPage pages by building a new PollFragment for the next
 * position, or closes the dialog. It shares currentPosition and pageCount with
 * PolluxDialogFragment.
 */
package com.ixvoza.vodafone360updates.gui.fragment.pollux;

class PolluxDialogNavigator implements PollNavigator {
    final PolluxDialogFragment dialog;

    PolluxDialogNavigator(PolluxDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void advance() {
        if (dialog.currentPosition < dialog.pageCount) {
            // The pre-increment means the new fragment gets the next position, for example 0
            // becomes 1, the feedback page, and the change is animated.
            dialog.showPage(dialog.getChildFragmentManager(), PollFragment.newInstance(++dialog.currentPosition, dialog.poll, this), true);
        }
    }

    @Override
    public void dismiss() {
        dialog.dismiss();
    }
}
