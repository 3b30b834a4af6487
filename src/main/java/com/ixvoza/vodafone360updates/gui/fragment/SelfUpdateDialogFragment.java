/*
 * Shows a dialog that offers an update of the running app itself and then follows that update
 * through its download, install, cancel and error states. onCreate reads the serialized link
 * argument to decide whether the update is mandatory, and onCreateView builds the view, resolves
 * every label once through Translator and picks the titles and buttons from that flag. While the
 * fragment is resumed it is registered with the AutoUpdateManager singleton as an
 * InstallerListener. Its callbacks keep only events for this app's own package and hand them to
 * the UI thread as runnables that call back into handleInstallStatus, updateProgress or
 * handleInstallError. The package-visible methods such as startUpdate, launchSelfUpdate and
 * dismissDialog are reachable from the listener objects built here with a reference to this
 * fragment.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvoza.vodafone360updates.BaseApplication;
import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.communication.entities.Link;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.ApplicationCatalogueItem;
import com.ixvoza.vodafone360updates.gui.activity.MainActivity;
import com.ixvoza.vodafone360updates.installer.InstallerListener;
import com.ixvoza.vodafone360updates.utils.AutoUpdateManager;
import com.ixvoza.vodafone360updates.utils.Helper;
import com.ixvoza.vodafone360updates.utils.logging.Logger;
import com.ixvoza.vodafone360updates.utils.templates.Translator;
import com.ixvoza.vodafone360updates.utils.views.SpinnerDrawable;

/**
 * Dialog used to handle a self-update.
 */
public class SelfUpdateDialogFragment extends AppCompatDialogFragment implements InstallerListener {

    private TextView titleView, messageView;

    private View progressContainer;
    private ProgressBar progressBar;
    private TextView progressText, percentageText;
    private SpinnerDrawable indeterminateDrawable;

    private View warningContainer;
    private TextView warningText;

    private Button cancelButton, actionButton, stopButton;

    /**
     * Read once in onCreate from the fragment arguments; it stays null when no arguments were set.
     */
    private Link updateLink;
    /**
     * Decides the title, message and action texts, and whether the later button and the dialog
     * itself may go away after an update starts.
     */
    private boolean mandatory;

    /**
     * Last download percentage forwarded to the UI. onApplicationDownloadProgress compares against
     * it to drop repeated values.
     */
    private int lastProgress;
    /**
     * Set in onResume when an installation for this package already exists, in startUpdate and
     * when a status callback first shows the progress row; cleared in handleUpdateResult and
     * launchSelfUpdate.
     */
    private boolean updating;

    private String installingText, updatingText;
    private String tryAgainLabel, generalErrorText, downloadingText, updatingErrorText;
    private String waitingText, downloadErrorText;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requestFeature has to run before the dialog's content is set, so it is applied here on
        // the freshly created dialog, before it is returned.
        final Dialog dialog1 = super.onCreateDialog(savedInstanceState);
        dialog1.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog1;
    }

    /**
     * Creates an instance of the dialog with the given update link.
     * @param updateLink the update to show.
     * @return a valid instance of this dialog fragment.
     */
    public static SelfUpdateDialogFragment newInstance(Link updateLink) {
        final SelfUpdateDialogFragment fragment = new SelfUpdateDialogFragment();
        final Bundle args = new Bundle();
        // This key must match the one read in onCreate, and the link travels inside the Bundle, so
        // Link has to be Serializable.
        args.putSerializable("extra.update.link", updateLink);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FragmentDialogStyle);
        // With cancelable off, the back key and outside touches do not close the dialog, so it
        // only closes through the buttons or through install callbacks.
        setCancelable(false);

        //Update link
        updateLink = ((getArguments() == null) ? null : (Link) getArguments().getSerializable("extra.update.link"));
        // A missing link counts as an optional update.
        mandatory = updateLink != null && updateLink.isMandatory();

        BaseApplication application = (BaseApplication) getActivity().getApplicationContext();
        // Tells the application this screen is shown; onDismiss makes the matching call with false
        // for another screen name.
        application.onScreenShown("self-update-dialog-screen", true, new String[0]);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.updates_dialog, container, false);
        titleView = (TextView) root.findViewById(R.id.title);
        messageView = (TextView) root.findViewById(R.id.message);

        progressContainer = root.findViewById(R.id.rl_app_progress);
        // The progress row stays hidden until an install starts or showProgressState runs.
        Helper.hideViews(progressContainer);
        progressBar = (ProgressBar) root.findViewById(R.id.pb_app_progress);
        // getProgressDrawable creates the spinner once and reuses it if the view is built again.
        progressBar.setIndeterminateDrawable(getProgressDrawable(getContext()));
        progressText = (TextView) root.findViewById(R.id.tv_app_progress);
        percentageText = (TextView) root.findViewById(R.id.tv_app_progress_percentage);

        cancelButton = (Button) root.findViewById(R.id.cancel);
        actionButton = (Button) root.findViewById(R.id.action);
        stopButton = (Button) root.findViewById(R.id.stop);

        warningContainer = root.findViewById(R.id.ll_warning_container);
        // The layout may not contain the warning row, and warningText stays null in that case.
        if(warningContainer != null) {
            warningContainer.setVisibility(View.GONE);
            warningText = (TextView) root.findViewById(R.id.tv_warning_msg);
        }

        // Each listener receives this fragment so it can call the package-visible actions below.
        cancelButton.setOnClickListener(new SelfUpdateFirstClickListener(this));
        actionButton.setOnClickListener(new SelfUpdateSecondClickListener(this));
        stopButton.setOnClickListener(new SelfUpdateThirdClickListener(this));

        // These labels are resolved once here and reused by the state methods and install
        // callbacks. The callbacks only start in onResume, which runs after the view is created.
        tryAgainLabel  = Translator.translate(getContext(), "so.button.tryagain");
        downloadErrorText = Translator.translate(getContext(), "so.label.error.downloading");
        generalErrorText = Translator.translate(getContext(), "so.label.error.installing");
        updatingErrorText = Translator.translate(getContext(), "so.label.error.updating");

        waitingText = Translator.translate(getContext(), "so.catalogitem.label.waiting");
        installingText = Translator.translate(getContext(), "so.catalogitem.label.installing");
        updatingText = Translator.translate(getContext(), "so.catalogitem.label.updating");
        downloadingText = Translator.translate(getContext(), "so.catalogitem.label.downloading");

        titleView.setText(Translator.translate(getContext(),
                (mandatory) ? "so.dialog.selfupdate.mandatory.title" : "so.dialog.selfupdate.title"));
        messageView.setText(Translator.translate(getContext(),
                (mandatory) ? "so.dialog.selfupdate.mandatory.message" : "so.dialog.selfupdate.message"));
        cancelButton.setText(Translator.translate(getContext(), "so.dialog.selfupdate.action.cancel"));
        Helper.setViewVisible(cancelButton, !mandatory); //hide only the "later" button
        actionButton.setText(Translator.translate(getContext(),
                (mandatory) ? "so.dialog.selfupdate.mandatory.action.update" : "so.dialog.selfupdate.action.update"));
        stopButton.setText(Translator.translate(getContext(), "so.dashboard.button.stop"));

        return root;
    }

    /**
     * Lazily creates the spinner so that repeated view creation shares one drawable.
     */
    private Drawable getProgressDrawable(Context context) {
        if(indeterminateDrawable == null) {
            indeterminateDrawable = new SpinnerDrawable(context);
        }
        return indeterminateDrawable;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means install callbacks only reach the
        // fragment while it is resumed.
        AutoUpdateManager.getInstance().addListener(this);
        // A non-null installation record for this package means an update is already in progress.
        // For example, when the user returns to the screen mid-download, it reopens in the
        // progress state and does not offer the update button again.
        updating = AutoUpdateManager.getInstance().getInstallationInfo(getContext(), getActivity().getPackageName()) != null;

        if(updating) {
            showProgressState();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AutoUpdateManager.getInstance().removeListener(this);
    }

    final void dismissDialog() {
        // Package-visible wrapper around dismiss, used by the callbacks and by navigatePlayStore.
        this.dismiss();
    }

    /**
     * Opens the app's page in the store, for an update the installer cannot do; with dismiss set
     * the dialog closes.
     */
    final void navigatePlayStore(boolean dismiss) {
        if (getActivity() != null) {
            android.content.Intent intent = com.ixvoza.vodafone360updates.utils.ApplicationUtils.buildMarketIntent(getActivity().getPackageName());
            // NEW_TASK lets the store screen start as a separate task from the host activity.
            intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
            // resolveActivity returns null when no installed app handles the market intent, and
            // the launch is skipped then instead of starting an unresolvable intent.
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(intent);
            }
        }
        // The dismiss happens even when the fragment is detached or no store app was found.
        if (dismiss) {
            dismissDialog();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The activity can already be gone when the dialog is dismissed during teardown, so the
        // follow-up calls run only while it is attached. The cast assumes the host is
        // MainActivity.
        if(getActivity() != null) {
            BaseApplication application = (BaseApplication) getActivity().getApplicationContext();
            application.onScreenShown("subcategory-list-screen", false, new String[0]);

            ((MainActivity)getActivity()).showZeroRatingDialogIfNeeded();
        }
    }

    final void startUpdate() {
        // The confirm listener gets this fragment so the manager's confirmation step can call back
        // into it.
        final SelfUpdateConfirmListener callback = new SelfUpdateConfirmListener(this);

        // Nothing starts when the host is detached or finishing, and the dialog then stays as it
        // is.
        if(getActivity() != null && !getActivity().isFinishing()) {
            //start the installer.
            updating = true;
            // The string passed here names the trigger of the update. This fragment is also passed
            // as the installer listener, next to the registration done in onResume.
            boolean startedInstallation = AutoUpdateManager.getInstance().startSelfUpdate(getActivity(), updateLink, "triggered_by_self_update_dialog", callback, this);
            handleUpdateResult(startedInstallation);
        }
    }

    /**
     * With true, the flag is cleared and an optional dialog closes while a mandatory one stays
     * open. With false, the progress state with the waiting text is shown.
     */
    private void handleUpdateResult(boolean startedInstallation) {
        if (startedInstallation) {
            updating = false;
            if(!mandatory) {
                dismiss();
            }
        } else {
            showProgressState();
        }
    }

    /**
     * Restores the opening layout: the message, the update button and the later button when the
     * update is not mandatory, with the progress and warning rows hidden.
     */
    private void showReadyState() {
        Helper.showViews(messageView);
        Helper.hideViews(progressContainer);
        Helper.hideViews(warningContainer);

        cancelButton.setVisibility((mandatory) ? View.GONE : View.VISIBLE);
        actionButton.setVisibility(View.VISIBLE);
        stopButton.setVisibility(View.GONE);
    }

    /**
     * Switches to a waiting spinner with no percentage and leaves only the stop button, until
     * status callbacks replace the text.
     */
    final void showProgressState() {
        Helper.hideViews(messageView);
        Helper.showViews(progressContainer);
        Helper.hideViews(warningContainer);

        progressText.setText(waitingText);

        percentageText.setText("");
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setIndeterminate(true);

        cancelButton.setVisibility(View.GONE);
        actionButton.setVisibility(View.GONE);
        stopButton.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a minimal catalogue item that carries only a fixed name and this app's package name,
     * and hands it to the manager's install path using the application context.
     */
    final void launchSelfUpdate() {
        updating = false;

        final ApplicationCatalogueItem updateApp = new ApplicationCatalogueItem();
        updateApp.setName("start-one-self-update-app");
        updateApp.setPackageName(getActivity().getPackageName());

        AutoUpdateManager.getInstance().installApplication(getContext().getApplicationContext(), updateApp);

        // A mandatory update returns to the ready state so the user can start again, and an
        // optional one closes the dialog.
        if(mandatory) { //update the UI
            showReadyState();
        } else { //dismiss the dialog
            dismiss();
        }
    }

    private static void logMessage(String msg) {
        // Prefixes every entry with the class name so these log lines can be told apart.
        Logger.log("SelfUpdateDialogFragment " + msg);
    }

    // ----------------------------------------------------------- //
    // ------------- Installation progress callback -------------- //
    // ----------------------------------------------------------- //

    @Override
    public void onStatusUpdate(com.ixvoza.vodafone360updates.installer.InstallationInfo installationInfo, final com.ixvoza.vodafone360updates.installer.InstallerListener.InstallationStatus state) {
        // The log call runs before the package check, so statuses for other apps are logged too.
        logMessage("status-update: " + state + " info: " + installationInfo);

        // Only events for this app's own package are handled, and only while the fragment is
        // attached.
        final boolean proceed = getActivity() != null && getActivity().getPackageName().equals(installationInfo.packageName);
        if(proceed) {
            // The first status that arrives while the progress row is hidden also posts the step
            // runnable. Both runnables go to the UI thread queue in posting order, so the step
            // runs before the status handler.
            if(progressContainer != null && !(progressContainer.getVisibility() == View.VISIBLE)) {
                updating = true;
                getActivity().runOnUiThread(new SelfUpdateStepRunnable(this));
            }
            getActivity().runOnUiThread(new InstallStatusRunnable(this, installationInfo, state));
        }
    }

    /**
     * Maps each installer status onto the dialog. Statuses not listed here leave the view
     * unchanged.
     */
    void handleInstallStatus(com.ixvoza.vodafone360updates.installer.InstallationInfo installationInfo, com.ixvoza.vodafone360updates.installer.InstallerListener.InstallationStatus state) {
        // Any new status clears a warning left by an earlier error.
        if(warningContainer.getVisibility() == View.VISIBLE) { //hide the warning row
            setWarning(View.GONE, null);
        }

        // Silent downloads are skipped here, so only a visible download replaces the action button
        // with the progress row and the stop button.
        if(state == com.ixvoza.vodafone360updates.installer.InstallerListener.InstallationStatus.DOWNLOAD_STARTED && installationInfo != null && !installationInfo.isSilent) {
            //hide the action button and show the download progress row.
            setActionButton(View.GONE, null);
            showProgressRow(View.VISIBLE, downloadingText);

            stopButton.setVisibility(View.VISIBLE);
        } else if(state == com.ixvoza.vodafone360updates.installer.InstallerListener.InstallationStatus.INSTALL_STARTED && installationInfo != null) {
            // Once installing starts, the stop button and the percentage are hidden. The label
            // then depends on whether an existing install is being updated.
            stopButton.setVisibility(View.GONE);
            percentageText.setVisibility(View.GONE);
            if(installationInfo.isUpdate) {
                showProgressRow(View.VISIBLE, updatingText);
            } else {
                showProgressRow(View.VISIBLE, installingText);
            }
        } else if(state == com.ixvoza.vodafone360updates.installer.InstallerListener.InstallationStatus.INSTALL_FINISHED) {
            //dismiss the dialog
            dismissDialog();
        } else if(state == com.ixvoza.vodafone360updates.installer.InstallerListener.InstallationStatus.CANCELLED) {
            //hide the progress row
            progressContainer.setVisibility(View.GONE);
            // A cancel hides the progress row and the stop button but leaves the action button as
            // it was.
            stopButton.setVisibility(View.GONE);
        } else if(state == com.ixvoza.vodafone360updates.installer.InstallerListener.InstallationStatus.NONE) {
            // NONE puts the row back to the waiting text.
            showProgressRow(View.VISIBLE, waitingText);
        }
    }

    /**
     * The text is applied only when the row ended up visible and a text was given. Setting
     * progress to -1 resets the bar, since ProgressBar clamps values to its 0 to max range.
     */
    private void showProgressRow(int visibility, String text) {
        progressContainer.setVisibility(visibility);
        if(progressContainer.getVisibility() == View.VISIBLE && text != null) {
            progressBar.setIndeterminate(true);
            progressBar.setProgress(-1);
            progressText.setText(text);
        }
    }

    // ----------------------------------------------------------- //
    // ------------------ Progress updates ----------------------- //
    // ----------------------------------------------------------- //

    @Override
    public void onApplicationDownloadProgress(com.ixvoza.vodafone360updates.installer.InstallationInfo installationInfo, final int progress, final long position) {
        // Repeated percentages are dropped. For example, the values 15, 15 and 16 cause two UI
        // posts. lastProgress only advances for this app's own package.
        if(progress != lastProgress) {
            if(getActivity() != null && getActivity().getPackageName().equals(installationInfo.packageName)) {
                lastProgress = progress;
                // The activity is checked again because the fragment can detach between the first
                // check and the post.
                if(getActivity() != null) getActivity().runOnUiThread(new InstallProgressRunnable(this, installationInfo, progress, position));
            }
        }
    }

    /**
     * Runs on the UI thread via InstallProgressRunnable. Silent installs never show progress, and
     * the first real value switches the bar from spinner to determinate.
     */
    final void updateProgress(com.ixvoza.vodafone360updates.installer.InstallationInfo installationInfo, int progress, long position) {
        logMessage("install progress: " + progress + " for " + installationInfo.id);
        if(progressContainer != null && !installationInfo.isSilent) {
            progressContainer.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(false);
            // Comparing with the bar's current value skips redraws when the percentage has not
            // changed.
            if (progressBar.getProgress() != progress) {
                if (progressText.getVisibility() != View.VISIBLE) {
                    Helper.showViews(progressText, percentageText);
                }
                //update progress bar
                progressBar.setProgress(progress);

                //update the "15%" label
                percentageText.setText(progress + " %");
                // Without a known file size the byte counter is cleared and only the percentage
                // remains.
                if (installationInfo.fileSize != null) {
                    // Multiplying before dividing keeps integer precision. For example, 20,000,000
                    // bytes at 15 gives 300,000,000 / 100 = 3,000,000, shown with formatBytes as
                    // the downloaded part of the total.
                    String progressInfo = Helper.formatBytes(installationInfo.fileSize * progress / 100) + " / " +
                            Helper.formatBytes(installationInfo.fileSize);
                    progressText.setText(progressInfo);
                } else {
                    progressText.setText("");
                }
            }
        }
    }

    // ----------------------------------------------------------- //
    // -------------------- Errors handling ---------------------- //
    // ----------------------------------------------------------- //

    @Override
    public void onApplicationInstallationError(com.ixvoza.vodafone360updates.installer.InstallationInfo installationInfo, final com.ixvoza.vodafone360updates.installer.InstallerListener.InstallationError error) {
        // The same package filter as the status and progress callbacks applies here.
        final boolean proceed = getActivity() != null && getActivity().getPackageName().equals(installationInfo.packageName);

        if(proceed) {
            logMessage("install-error: " + error + " info: " + installationInfo);
            getActivity().runOnUiThread(new InstallErrorRunnable(this, installationInfo, error));
        }
    }

    /**
     * Runs on the UI thread via InstallErrorRunnable and turns the dialog back into a retry
     * prompt.
     */
    void handleInstallError(com.ixvoza.vodafone360updates.installer.InstallationInfo installationInfo, com.ixvoza.vodafone360updates.installer.InstallerListener.InstallationError error) {
        logMessage("install error: " + error + " for " + installationInfo);

        //all installation errors need the same actions
        setActionButton(View.VISIBLE, tryAgainLabel); //reset the action button
        Helper.setViewVisible(cancelButton, !mandatory); //hide only the "later" button
        // The stop button and the progress row are hidden, since no transfer is running any more.
        Helper.hideViews(stopButton, progressContainer); //hide the progress row

        //show the warning row
        if(warningContainer != null) { //if warning is available
            String errorText = null;

            // A download error gets its own text. The install-type errors share the general text,
            // or the updating text when the failed install was an update. Any other error leaves
            // errorText null, so the row is shown with whatever text it held before.
            switch (error) {
                case DOWNLOAD_ERROR:
                    //show file download error
                    errorText = downloadErrorText;
                    break;

                case INVALID_APPLICATION:
                case GENERAL_ERROR:
                case INSTALL_ERROR:
                case UNINSTALL_ERROR:
                    errorText = generalErrorText;
                    if(installationInfo.isUpdate) {
                        errorText = updatingErrorText;
                    }
                    break;

                default:
                    break;
            }
            //show the warning
            setWarning(View.VISIBLE, errorText);
        }
    }

    //Convenience methods
    private void setActionButton(int visibility, String visibleText) {
        // The visibility is read back after it is set, so the label changes only when the button
        // is visible. A null label keeps the current text.
        actionButton.setVisibility(visibility);
        if(actionButton.getVisibility() == View.VISIBLE && visibleText != null) {
            actionButton.setText(visibleText);
        }
    }

    /**
     * The parameter shadows the field of the same name, so the field is reached through this. The
     * row and its text view are always switched together.
     */
    private void setWarning(int visibility, String warningText) {
        warningContainer.setVisibility(visibility);
        this.warningText.setVisibility(visibility);
        if(warningContainer.getVisibility() == View.VISIBLE && warningText != null) {
            this.warningText.setText(warningText);
        }
    }
}
