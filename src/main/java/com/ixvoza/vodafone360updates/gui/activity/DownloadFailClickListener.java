/*
 * Handles the OK button of the download-failure dialog by running the activity's back handling, so
 * back navigation applies only when the visible fragment permits it.
 */
package com.ixvoza.vodafone360updates.gui.activity;

import android.content.DialogInterface;

class DownloadFailClickListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    DownloadFailClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.onBackPressed();
    }
}
