package com.ixvoza.vodafone360updates.setupwizard.gui;

import android.widget.Button;
import android.widget.RelativeLayout;

/**
 * Runnable executed when the dialog is drawn for the first time. It aligns the dialog buttons in a
 * single or two rows, depending on the text font and length.
 */
final class DialogButtonsLayoutRunnable implements Runnable {

    /**
     * It must run after layout, because widths read before the first layout pass are 0.
     */
    final SetupWizardDialogActivity activity;
    final RelativeLayout layout;
    final Button primaryButton;
    final Button secondaryButton;

    DialogButtonsLayoutRunnable(final SetupWizardDialogActivity activity, final RelativeLayout layout,
            final Button primaryButton, final Button secondaryButton) {
        this.activity = activity;
        this.layout = layout;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
    }

    @Override
    public void run() {
        final int buttonsWidth = layout.getWidth();
        // Example: a 300px layout with 120px and 150px buttons gives 270, which fits on one row.
        // Widths totalling 320 keep the default two-row layout.
        final int buttonsTotalWidth = primaryButton.getWidth() + (secondaryButton.getWidth());

        if (buttonsTotalWidth <= buttonsWidth) {

            final RelativeLayout.LayoutParams secondParams = (RelativeLayout.LayoutParams) secondaryButton
                    .getLayoutParams();

            // Drops the right alignment and the margins of the second row, then places the
            // secondary button to the left of the primary one.
            secondParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            secondParams.topMargin = 0;
            secondParams.rightMargin = 0;

            secondParams.addRule(RelativeLayout.LEFT_OF, primaryButton.getId());
            secondaryButton.setLayoutParams(secondParams);
        }
    }
}
