/*
 * Handles acceptance of the zero-rating dialog. It dismisses the dialog, releases the activity's
 * reference, and saves the shown flag both locally and in the co-existence record. Finally it
 * reports the click with the button label.
 */
package com.ixvoza.vodafone360updates.gui.activity;

import android.content.DialogInterface;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.reporting.SmapiController;
import com.ixvoza.vodafone360updates.utils.settings.AppSettings;

class ZeroRatingClickListener implements DialogInterface.OnClickListener {

    final MainActivity activity;
    final String label;

    ZeroRatingClickListener(MainActivity activity, String label) {
        this.activity = activity;
        this.label = label;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Nulling the reference stops showZeroRatingDialogIfNeeded from re-showing this dialog,
        // and the saved flag blocks building a new one.
        activity.zeroRatingDialog = null;
        AppSettings.setBoolean(activity.getApplicationContext(), "setting.dialog.zerorating.shown", true);
        ((HugoApplication) activity.getApplication()).getClientRegistry().updateCoExistenceRecord("setting.dialog.zerorating.shown", String.valueOf(true));
        SmapiController.getInstance().sendAppDownloadSimple("button", "zero_rating_dialog_positive_button", label);
    }
}
