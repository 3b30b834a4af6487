/*
 * Puts the finish dialog's two buttons on one row when their widths, plus twice the dimension
 * resource six, fit inside the dialog view; otherwise the layout-defined placement stays.
 */
package com.ixvoza.vodafone360updates.setupwizard.gui;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ixvoza.vodafone360updates.R;

/**
 * Runnable executed when the dialog is drawn for the first time. It aligns the dialog buttons in a
 * single or two rows, depending on the text font and length.
 */
final class FinishDialogLayoutRunnable implements Runnable {

    final SetupWizardFinishDialog dialog;
    final View view;
    final Button primaryButton;
    final Button secondaryButton;

    FinishDialogLayoutRunnable(final SetupWizardFinishDialog dialog, final View view,
        final Button primaryButton, final Button secondaryButton) {
        this.dialog = dialog;
        this.view = view;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
    }

    @Override
    public void run() {
        final int dialogWidth = view.getWidth();
        final float margin = dialog.getResources().getDimension(R.dimen.six);
        // The margin is truncated to int before doubling. For example, widths 100 and 120 with a
        // 6.5 margin need 100+120+12 = 232, so a 232-wide view fits.
        final int buttonsMinWidth = primaryButton.getWidth() + (secondaryButton.getWidth())
            + ((int) margin * 2);

        if (buttonsMinWidth <= dialogWidth) {

            final RelativeLayout.LayoutParams secondParams = (RelativeLayout.LayoutParams) secondaryButton
                .getLayoutParams();

            // Clearing ALIGN_PARENT_RIGHT and the top and right margins, then anchoring LEFT_OF
            // the primary button, moves the secondary button up beside it.
            secondParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            secondParams.topMargin = 0;
            secondParams.rightMargin = 0;

            secondParams.addRule(RelativeLayout.LEFT_OF, primaryButton.getId());
            secondaryButton.setLayoutParams(secondParams);
        }
    }
}
