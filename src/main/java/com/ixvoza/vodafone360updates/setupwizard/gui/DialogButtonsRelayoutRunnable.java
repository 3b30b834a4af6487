/*
 * Places the secondary button beside the primary one when both fit within the layout width;
 * otherwise the existing layout parameters stay as they are.
 */
package com.ixvoza.vodafone360updates.setupwizard.gui;

import android.widget.Button;
import android.widget.RelativeLayout;

final class DialogButtonsRelayoutRunnable implements Runnable {

    final SetupWizardDialogActivity activity;
    final RelativeLayout layout;
    final Button primaryButton;
    final Button secondaryButton;

    DialogButtonsRelayoutRunnable(final SetupWizardDialogActivity activity,
            final RelativeLayout layout, final Button primaryButton,
            final Button secondaryButton) {
        this.activity = activity;
        this.layout = layout;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
    }

    @Override
    public void run() {
        // Widths come from the last layout pass, so this must run after measuring; before that,
        // all read 0 and the side-by-side branch is taken.
        final int buttonsWidth = layout.getWidth();
        final int buttonsTotalWidth = primaryButton.getWidth() + (secondaryButton.getWidth());

        if (buttonsTotalWidth <= buttonsWidth) {

            final RelativeLayout.LayoutParams secondParams = (RelativeLayout.LayoutParams) secondaryButton
                    .getLayoutParams();

            // Passing 0 removes right-parent alignment. Together with the zeroed margins and
            // LEFT_OF, buttons of 120 and 150 in a 300-wide layout share one row.
            secondParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            secondParams.topMargin = 0;
            secondParams.rightMargin = 0;

            secondParams.addRule(RelativeLayout.LEFT_OF, primaryButton.getId());
            secondaryButton.setLayoutParams(secondParams);
        }
    }
}
