/*
 * Runs the splash step. On resume it caches the WebView user agent and then either replays a
 * pending sync event, reuses the last user sync event or requests a fresh data sync. Results
 * arrive as SyncDataEvent on the EventBus, which is registered only between onStart and onStop,
 * and onEvent handles them on the main thread. On success onEvent opens either the introduction or
 * the subcategory list; on failure it shows one non-cancelable error dialog whose buttons depend
 * on the error. The dialog field is shared by onEvent and onPause, so only one error dialog shows
 * at a time and it is closed when the screen pauses.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ixvoza.vodafone360updates.BaseApplication;
import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.database.KeyValueDao;
import com.ixvoza.vodafone360updates.database.DatabaseHelper;
import com.ixvoza.vodafone360updates.events.SyncDataEvent;
import com.ixvoza.vodafone360updates.utils.AutoUpdateManager;
import com.ixvoza.vodafone360updates.utils.DataSyncUtils;
import com.ixvoza.vodafone360updates.utils.DialogUtils;
import com.ixvoza.vodafone360updates.utils.NetworkUtils;
import com.ixvoza.vodafone360updates.utils.logging.Logger;
import com.ixvoza.vodafone360updates.utils.settings.AppSettings;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SplashScreen extends AbstractSplashScreenFragment {

    public static SplashScreen trackScreen() {
        return new SplashScreen();
    }

    private AlertDialog dialog;
    private HugoApplication application;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A new view starts with no dialog tracked, so a dialog from an earlier view cannot block
        // navigation.
        dialog = null;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected boolean isInterstitialEnabled() { return false; }

    @Override
    public void onResume() {
        super.onResume();

        cacheUserAgent();

        // The application is stored in a field because onEvent and navigateNext use it later,
        // including when onEvent is called directly below.
        application = (HugoApplication) getActivity().getApplication();
        SyncDataEvent lastEvent = application.getLastSyncEvent();

        // A stored sync event that has not finished yet means a sync is still in progress.
        boolean partialDataSyncEventSubscription = lastEvent != null && !lastEvent.isFinished();
        // When the terms are not yet accepted, the partial event is handled at once so the
        // introduction can start without waiting for the sync to end.
        if(partialDataSyncEventSubscription && !AppSettings.isTermsAndConditionsAccepted(getAppContext())) {
            logDebug("user can view the welcome/intro screens... let's start...");
            onEvent(lastEvent);
        } else if(partialDataSyncEventSubscription) { //not null
            logDebug("last data-sync event is partial. waiting for the finished event...");
        } else if(application.repostLastUserSyncEvent()) {
            logDebug("using a previous data-sync user event...");
        } else {
            logDebug("requesting a data-sync to have up-to-date data...");
            requestDataSync();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Closing the dialog on pause keeps it from outliving the screen, and a later error event
        // can show it again.
        if(dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SyncDataEvent event) {
        // Finished events clear the application's stored sync events. The method runs on the main
        // thread whether it is called from the bus or from onResume.
        if(event.isFinished()) {
            application.clearSyncEvents();
        }

        // This local variable shadows the field of the same name, and it is used only to reset the
        // sync coordinator after each event.
        BaseApplication application = (BaseApplication) getAppContext();
        application.getSyncCoordinator().reset(getAppContext());
        logDebug("Event received: " + event);

        if(event.isSuccess()) {
            // Success does not navigate while an error dialog is showing, so the user has to
            // answer the dialog first.
            if(dialog != null && dialog.isShowing()) {
                logDebug("cannot move to next screen when a dialog is visible!");
            } else {
                navigateNext();
            }
        } else if(dialog != null && dialog.isShowing()) {
            logDebug("another error in sync data: " + event.getError() + " Do not show a duplicate dialog...");
        } else {
            // Only translation keys are picked in the switch; they are all translated together
            // before the dialog is built.
            String title = null, message, cancel = null, action;

            DialogInterface.OnClickListener listener = new SplashRetryListener(this);
            DialogInterface.OnClickListener cancelListener = null;

            // SIM and roaming errors replace the default retry listener with exit listeners.
            // Server and bad-request errors keep SplashRetryListener, and network errors are split
            // on the data and airplane-mode state.
            switch (event.getError()) {
                case SIMCARD_ERROR:
                    title = "so.dialog.invalid.simcard.title";
                    message = "so.dialog.invalid.simcard.message";
                    action = "so.dialog.invalid.simcard.action.ok";
                    listener = new SplashExitListener(this);
                    break;
                case ROAMING_ERROR:
                    title = "so.dialog.nodata.title";
                    message = "so.dialog.nodata.message";
                    action = "so.dialog.nodata.action.ok";
                    listener = new SplashExitOnDismissListener(this);
                    break;
                case SERVER_ERROR:
                    title = null;
                    message = "so.dialog.nocatalogue.message";
                    action = "so.dialog.nocatalogue.action";
                    break;
                case BAD_REQUEST:
                    title = "so.dialog.badrequest.title";
                    message = "so.dialog.badrequest.message";
                    action = "so.dialog.badrequest.action.ok";
                    break;
                default:
                    boolean isDataEnabled = NetworkUtils.isMobileDataEnabled(getContext());
                    boolean isAirplaneMode = NetworkUtils.isAirplaneModeOn(getContext());
                    Logger.log("network error! data? " + isDataEnabled + " airplane? " + isAirplaneMode);
                    // With mobile data off and airplane mode off, a single-button dialog is shown.
                    // It leads to the exit-on-error listener only when no links are stored.
                    if(!isDataEnabled && !isAirplaneMode) {
                        title = "so.dialog.nonetwork.title";
                        message = "so.dialog.mobiledata.disabled.message";
                        action = "so.dialog.nocatalogue.action";
                        if(!hasActiveSubscription()) {
                            listener = new SplashExitOnErrorListener(this);
                        }
                        break;
                    } else {
                        // In every other network case, a two-button dialog is shown whose cancel
                        // button has its own listener.
                        title = "so.dialog.nonetwork.title";
                        message = "so.dialog.nonetwork.message";
                        cancel = "so.dialog.nonetwork.action.cancel";
                        action = "so.dialog.nonetwork.action.retry";
                        listener = new SplashOpenListener(this);
                        cancelListener = new SplashExitOnCancelListener(this);
                    }
            }

            title = getLabel(title);
            message = getLabel(message);
            cancel = getLabel(cancel);
            action = getLabel(action);

            // The dialog is only built for an attached activity that is not finishing.
            if(getActivity() != null && !getActivity().isFinishing()) {
                dialog = DialogUtils.createDialog((Context) getActivity(), title, message, cancel, cancelListener, action, listener, (DialogInterface.OnCancelListener) null);
                // Back presses and outside touches cannot close the dialog, so only its buttons
                // move the flow on.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }
    }

    final void requestDataSync() {
        DataSyncUtils.requestDataSync(getActivity().getApplicationContext());
    }

    private boolean hasActiveSubscription() {
        // Any stored link counts as an active subscription, and an empty link table counts as
        // none.
        return !DatabaseHelper.getInstance(getContext()).getLinkTableController().getAllLinks().isEmpty();
    }

    /**
     * Decides here if the terms and conditions has been accepted,
     * then displays the needed dialogs and moves to the next screen.
     */
    final void navigateNext() {
        // Nothing happens once the fragment is detached.
        if(getActivity() != null) {
            boolean acceptedTOS = AppSettings.isTermsAndConditionsAccepted(getAppContext());

            // The root check runs until the user has accepted it, and it does not block the
            // navigation that follows.
            if(!AppSettings.isDeviceRootedAccepted(getAppContext())) {
                getMainActivity().checkDeviceRooted();
            }

            Fragment nextFragment;
            // Users who have not accepted the terms get the introduction fragment from the
            // manager, and everyone else goes to the subcategory list.
            if (!acceptedTOS) {
                nextFragment = AutoUpdateManager.getInstance().getIntroductionFragment(application);
            } else {
                nextFragment = SubCategoryList.trackScreen();
            }

            openFragment(nextFragment);
        }
    }

    @Override
    public String getFragmentName() {
        return "SplashScreen";
    }

    @Override
    protected String getLogTag() {
        return "SplashScreen";
    }

    private void cacheUserAgent() {
        //Caches the WebView User-Agent in the client settings table.
        final KeyValueDao clientTbc = DatabaseHelper.getInstance(getContext()).getClientSettingsTableController();
        // The WebView is built only while no user agent is stored, so later resumes just read the
        // cached value.
        if(clientTbc.getValue("nativeBrowserUA") == null) { //UA must be cached.
            final WebView webView = new WebView(getContext());
            final String nativeUserAgent = webView.getSettings().getUserAgentString();
            clientTbc.insert("nativeBrowserUA", nativeUserAgent);
        }
    }
}
