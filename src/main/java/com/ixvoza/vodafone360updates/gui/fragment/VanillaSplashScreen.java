package com.ixvoza.vodafone360updates.gui.fragment;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;

import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.receivers.ConnectivityBroadcastReceiver;
import com.ixvoza.vodafone360updates.utils.NetworkUtils;
import com.ixvoza.vodafone360updates.utils.SettingsManager;
import com.ixvoza.vodafone360updates.utils.connectivity.NetworkStateListener;

/**
 * First screen of a device without the system app: checks the network, downloads the setup
 * wizard's flag set and then opens the wizard, or goes on to the regular splash screen.
 */
public class VanillaSplashScreen extends AbstractSplashScreenFragment implements NetworkStateListener {

    /**
     * Created in onCreate, so it posts to that thread. Steps and dialogs are started through it.
     */
    Handler handler;

    boolean connectionCheckStarted;

    boolean stopped;

    private AlertDialog dialog;

    public static VanillaSplashScreen newInstance() {
        return new VanillaSplashScreen();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
    }

    @Override
    public void onResume() {
        super.onResume();
        stopped = false;
        // Only a resume before the check has started posts the start. Later resumes do not run the
        // checks again.
        if (!connectionCheckStarted) {
            handler.post(new SplashStartRunnable(this));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        stopped = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog is dismissed on pause so it does not stay on a window that is leaving.
        // showDialog builds a new one each time.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    void runStep(int step) {
        logDebug("Running step " + step);
        // Any step value other than the two constants does nothing.
        if (step == STEP_NETWORK_CHECK) {
            startNetworkCheck();
        } else if (step == STEP_FLAG_DOWNLOAD) {
            new FlagDownloadThread(this).start();
        }
    }

    void startNetworkCheck() {
        // Set before the thread starts, so a resume while it runs posts no second start.
        connectionCheckStarted = true;
        new ApplicationInitThread(this).start();
    }

    /**
     * Answer of the network check: 1 connected, 2 no mobile data, 3 roaming blocked, 4 no SIM.
     */
    @Override
    public void onNetworkState(int state) {
        logDebug("Network state: " + state);
        // Only state 1 goes on. Every other value, including ones not listed above, shows the
        // network dialog.
        if (state == 1) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    runStep(STEP_FLAG_DOWNLOAD);
                }
            });
        } else {
            showNetworkDialog(state);
        }
    }

    void showNetworkDialog(int id) {
        handler.post(new SplashStepRunnable(this, id));
    }

    void showDialog(int id) {
        // The fragment may be detached by the time the posted runnable runs. Then no dialog is
        // shown.
        if (getActivity() == null) {
            return;
        }
        // Only one dialog exists at a time. A retry that fails again replaces the earlier one.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle)
                .setTitle(R.string.label_vanilla_network_title)
                .setMessage(R.string.label_vanilla_network_description)
                .setPositiveButton(R.string.label_vanilla_network_positive_action, new SplashRetryClickListener(this));
        // Title and message are the same for every state. Only state 3 gets a different negative
        // action, and it has no cancel listener.
        if (id == 3) {
            builder.setNegativeButton(R.string.label_vanilla_network_cancel_action, new SplashPositiveClickListener(this));
        } else {
            builder.setNegativeButton(R.string.label_vanilla_network_cancel_action, new SplashNegativeClickListener(this));
            builder.setOnCancelListener(new SplashCancelListener(this));
        }
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Keeps the user's choice about mobile data: the state it is in now.
     */
    void applyDataPreference() {
        Application app = (Application) getAppContext();
        // Stores whether mobile data is on at this moment.
        SettingsManager.setDataEnabled(app, NetworkUtils.isMobileDataEnabled(app));
    }

    /**
     * Keeps the user's choice about data while roaming: the state it is in now.
     */
    void applyRoamingPreference() {
        Application app = (Application) getAppContext();
        // Data counts as enabled only when both mobile data and data roaming are on. The result
        // goes into the same setting as applyDataPreference.
        SettingsManager.setDataEnabled(app, NetworkUtils.isMobileDataEnabled(app) && NetworkUtils.isDataRoamingEnabled(app));
    }

    /**
     * Lets the connectivity receiver go on with the start-up once a connection is there.
     */
    void startConnectivityService() {
        // DONT_KILL_APP keeps the process running while the receiver is switched on.
        getAppContext().getPackageManager().setComponentEnabledSetting(
                new ComponentName(getAppContext(), ConnectivityBroadcastReceiver.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * No wizard to show: go on to the regular start.
     */
    void completeSetup() {
        logDebug("Setup complete, continuing with the splash screen.");
        openFragment(SplashScreen.trackScreen());
    }

    @Override
    public String getFragmentName() {
        return "VanillaSplashScreen";
    }

    @Override
    protected String getLogTag() {
        return "VanillaSplashScreen";
    }
}
