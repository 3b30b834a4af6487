/*
 * Dialog button handler that closes the dialog and then starts the install for the held view
 * through the details fragment, passing false.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import android.content.DialogInterface;
import android.view.View;

class DialogDismissListener implements DialogInterface.OnClickListener {
    final ApplicationDetails details;
    final View view;
    DialogDismissListener(ApplicationDetails details, View view){
        this.details = details;
        this.view = view;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        details.triggerInstall(view, false);
    }
}
