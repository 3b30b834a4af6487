/*
 * Shows one confirmation dialog for one catalogue entry, asking whether to install or update it,
 * but only when the activity is launched under the install-confirmation component name; any other
 * launch is logged and finished. onCreate initializes the application and reads the entry id
 * extra. It then loads the id, name and status through loadApplicationData and calls showDialog
 * only afterwards, so onCreateDialog can rely on those fields. Button clicks go through
 * DialogClickListener to onDialogClick, which starts installation through SharedActivityActions,
 * shows the connectivity dialog with id -1, or finishes. Cancelling the confirmation dialog or
 * dismissing the -1 dialog also finishes the activity.
 */
package com.ixvoza.vodafone360updates.gui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.controllers.database.CatalogueTableController;
import com.ixvoza.vodafone360updates.controllers.database.LanguageTableController;
import com.ixvoza.vodafone360updates.utils.L;
import com.ixvoza.vodafone360updates.utils.NetworkUtils;

public class ConfirmationActivity extends CommonActivity {

    /*
     * Component name through which installation confirmation requests arrive
     */
    private static final String CN_INSTALL_CONFIRMATION =
            "com.ixvoza.vodafone360updates.activity.InstallApplication";

    /* Constants */
    private static final int DIALOG_INSTALL_CONFIRMATION = 1;
    /**
     * Intent extra key for the catalogue entry id; a missing extra reads as -1, which onCreate
     * treats as invalid.
     */
    private static final String EXTRA_APPLICATION_ID = "entryId";

    /* Class' variables */
    private int mApplicationId;
    /**
     * Filled by loadApplicationData and read by onCreateDialog, so it must be set before
     * showDialog is called.
     */
    private String mApplicationName;
    /**
     * True when the catalogue status column is 1; it selects the update message and operation 3 in
     * startInstallation.
     */
    private boolean mApplicationIsUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -1 means no dialog was chosen; any id not handled by the switch falls through to
        // finish().
        int dialogId = -1;

        /*
         * Here we should recover data from the intent, which will tell us
         * which dialog we should show
         */
        Intent i = getIntent();
        ComponentName componentName = i.getComponent();
        // The class name of the launching component, not an extra, selects the request type; an
        // intent aimed at any other component name is rejected below.
        String className = componentName.getClassName();

        if (CN_INSTALL_CONFIRMATION.equals(className)) {
            /*
             * The application may be launched from outside at this point, so
             * initialize it
             */
            ((HugoApplication) getApplication()).initialize();

            /*
             * This request was done through the InstallApplication component
             */
            dialogId = DIALOG_INSTALL_CONFIRMATION;
        }

        else {
            L.log("ConfirmationActivity | Unknown request");
            finish();
            return;
        }

        switch (dialogId) {
            case DIALOG_INSTALL_CONFIRMATION:
                // Example: extra 42 triggers a lookup of entry 42, while a missing extra gives -1,
                // which skips the lookup and goes straight to the log.
                int applicationEntryId = i.getIntExtra(EXTRA_APPLICATION_ID, -1);
                if (applicationEntryId != -1) {
                    loadApplicationData(applicationEntryId);
                    // Both checks are needed because loadApplicationData resets the id to -1 and
                    // the name to null before querying, so an entry with no row or with an empty
                    // display name leaves nothing to show.
                    if (mApplicationId != -1 && !TextUtils.isEmpty(mApplicationName)) {
                        showDialog(dialogId);
                        // Returning skips the finish() below, so the activity stays alive behind
                        // the dialog.
                        return;
                    }
                }
                L.log("ConfirmationActivity | Invalid request: application "
                        + applicationEntryId + "not found");
                break;
        }
        
        /*
         * Something wrong happened. Close this, as there's nothing to show
         * here
         */
        finish();
    }

    /**
     * Creates dialogs based on their identifiers
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog d;

        // Id -1 is the connectivity dialog that onDialogClick requests when the user confirms
        // without mobile data or Wi-Fi; ActivityWrapper.createDialog builds it, and dismissing it
        // ends the activity.
        if (id == -1) {
            /*
             * Specific for this, as it will always attempt to close this
             * activity
             */
            d = ActivityWrapper.createDialog(this, id);
            d.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
        }

        else {
            LanguageTableController languages =
                    ((HugoApplication) getApplication()).getLanguages();

            switch (id) {

                case DIALOG_INSTALL_CONFIRMATION:
                    final String message;
                    final String title = mApplicationName;
                    final String positiveButtonLabel;
                    final String negativeButtonLabel;

                    // Only the message differs between update and fresh install; both branches use
                    // the same button label entries.
                    if (mApplicationIsUpdate) {
                        message =
                                languages.getEntry("ID cA_Umsg");
                        positiveButtonLabel =
                                languages.getEntry("ID HS_x");
                        negativeButtonLabel =
                                languages.getEntry("ID HS_z");
                    }

                    else {
                        message =
                                languages.getEntry("ID cA_Imsg");
                        positiveButtonLabel =
                                languages.getEntry("ID HS_x");
                        negativeButtonLabel =
                                languages.getEntry("ID HS_z");
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setIcon(0);
                    builder.setTitle(title);
                    builder.setMessage(message);
                    // One listener instance serves both buttons and passes the which argument on
                    // to onDialogClick, which tells them apart.
                    DialogClickListener dialogClickListener = new DialogClickListener(id);
                    builder.setPositiveButton(positiveButtonLabel, dialogClickListener);
                    builder.setNegativeButton(negativeButtonLabel, dialogClickListener);
                    // Cancelling the dialog, for example with back, never reaches the click
                    // listener, so this finishes the activity separately.
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    });
                    d = builder.create();
                    break;

                default:
                    // Ids other than the install confirmation are left to the superclass.
                    d = super.onCreateDialog(id);
            }
        }

        return d;
    }

    /**
     * Prepares the data to be sent to the dialog for the given application's
     * entry identifier.
     * 
     * @param applicationEntryId The application's catalogue entry identifier
     */
    private void loadApplicationData(int applicationEntryId) {
        CatalogueTableController catalogue =
                ((HugoApplication) getApplication()).getCatalogue();
        // The cursor may be null; it is closed only when non-null.
        Cursor c = catalogue.getApplicationDetailsByEntryId(applicationEntryId);
        // Reset before the query so a failed lookup reliably leaves id -1 and name null, which
        // onCreate checks.
        mApplicationId = -1;
        mApplicationName = null;
        if (c != null) {
            if (c.moveToFirst()) {
                // Only the first row of the result is read.
                mApplicationId = c.getInt(c.getColumnIndex("_id"));
                mApplicationName =
                        c.getString(c.getColumnIndex("display_name"));
                int applicationStatus = c.getInt(c.getColumnIndex("status"));
                mApplicationIsUpdate = applicationStatus == 1;
            }
            c.close();
        }
    }

    private void onDialogClick(int dialogId, int whichButton) {
        switch (dialogId) {
            case DIALOG_INSTALL_CONFIRMATION:
                // Any button other than positive, here the negative one, finishes the activity.
                if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                    /*
                     * The user confirmed the action. Check if the installation
                     * should take place or if the mobile data menu should be
                     * shown
                     */
                    if (!NetworkUtils.isMobileDataEnabled(this)
                            && !NetworkUtils.isWifiConnected(this)) {
                        L.log("ConfirmationActivity | mobile data disabled, showing mobile data disabled dialog");
                        // Reached only when mobile data is off and Wi-Fi is disconnected together;
                        // if either is available, installation starts instead.
                        showDialog(-1);
                    } else {
                        startInstallation();
                    }
                } else {
                    finish();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Builds a one-element id array for the installation screen, with origin fixed at 3 and
     * operation 3 for an update or 1 otherwise.
     */
    private void startInstallation() {
        /*
         * Only one application is sent per request
         */
    	final int[] applications = new int[1];
        applications[0] = mApplicationId;
        final int origin = 3;
        final int operation =
                (mApplicationIsUpdate)? 3 :
                    1;
        SharedActivityActions.doStartInstallationActivity(this, applications, origin, operation);
    }

    /**
     * A non-static inner class so onClick can call the enclosing activity's onDialogClick with the
     * dialog id it was created for.
     */
    class DialogClickListener implements DialogInterface.OnClickListener {

        final private int mDialogId;

        public DialogClickListener(int dialogId) {
            mDialogId = dialogId;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            onDialogClick(mDialogId, which);
        }
    }
}
