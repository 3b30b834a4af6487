/*
 * Runs the activation step of the setup wizard. It lists the selected services with installed ones
 * first, reports the selections, starts installation, and follows each package through download,
 * install and auto-login callbacks. Each callback records a per-package display state in
 * serviceStates and a status code in serviceStatuses. Work is passed to two message handlers as
 * numbered what codes. When checkFinalState finds no status 1, 2 or 3 left, the buttons frame
 * slides in with a finish button and, if anything failed, a try-again button that resets failed
 * packages and reinstalls. The finish button either opens a one-time finish dialog for the main
 * app or completes setup.
 */
package com.ixvoza.vodafone360updates.setupwizard.gui;

import android.animation.ValueAnimator;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.installer.InstallationInfo;
import com.ixvoza.vodafone360updates.installer.InstallerListener;
import com.ixvoza.vodafone360updates.installer.InstallerListener.InstallationError;
import com.ixvoza.vodafone360updates.installer.InstallerListener.InstallationStatus;
import com.ixvoza.vodafone360updates.sew.database.IdmInfoTableController;
import com.ixvoza.vodafone360updates.sew.database.tables.ServiceTableController;
import com.ixvoza.vodafone360updates.sew.event.EventWrapper;
import com.ixvoza.vodafone360updates.sew.event.SmapiReportingController;
import com.ixvoza.vodafone360updates.sew.setupwizard.request.event.AccessEvents;
import com.ixvoza.vodafone360updates.sew.gui.adapters.ActivationAdapter;
import com.ixvoza.vodafone360updates.sew.managers.AutoLoginListener;
import com.ixvoza.vodafone360updates.sew.managers.AutoLoginManager;
import com.ixvoza.vodafone360updates.sew.model.ServiceDetails;
import com.ixvoza.vodafone360updates.sew.service.binding.AgentConnector;
import com.ixvoza.vodafone360updates.sew.util.SetupWizardUtils;
import com.ixvoza.vodafone360updates.utils.ActivityLauncher;
import com.ixvoza.vodafone360updates.utils.ApplicationUtils;
import com.ixvoza.vodafone360updates.utils.PackageManagerUtils;
import com.ixvoza.vodafone360updates.utils.SettingsManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class SetupWizardActivationActivity extends SetupWizardCommonActivity implements View.OnClickListener, InstallerListener,
        DialogOptionListener, AutoLoginListener {

    /**
     * Receives install-side codes from this class: 5 to install, 1 for done or already available,
     * 2 install error, 8 download error, 3 and 4 login success or failure, 10 login timeout.
     */
    private InstallStatusHandler installHandler;

    /**
     * Receives login-side codes: 3 when installation of a selected package is forced, 1 when its
     * download finishes.
     */
    private ActivationMessageHandler loginHandler;

    private Button tryAgainButton;

    ServiceTableController installer;

    AutoLoginManager autoLoginManager;

    ActivationAdapter serviceAdapter;

    /**
     * Last status code per package, 1 to 7, written by updateServiceStatus and
     * getServicesToInstall. allServicesDone reads it, and its keys decide which auto-login
     * callbacks are accepted.
     */
    HashMap<String, Integer> serviceStatuses;

    // state per package: 2 downloading, 3 downloaded, 4 installed, 5 failed
    private HashMap<String, Integer> serviceStates;

    private ValueAnimator buttonsAnimator;

    View buttonsFrame;

    RecyclerView serviceList;

    private Button finishButton;

    /**
     * Cleared while a click is handled and set again once the switch ends.
     */
    private boolean clickable = true;

    /**
     * Set to false after the finish dialog is shown once, so a second press of the finish button
     * completes setup instead.
     */
    private boolean finishDialogNotShown = true;
    /**
     * True when the finish-dialog package is installed, as computed in restoreNetworkState.
     */
    private boolean finishPending;

    private List<ServiceDetails> services;

    AgentConnector serviceStarter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup_wizard_install_activity);

        serviceStates = new HashMap<>();
        serviceStatuses = new HashMap<>();

        // Setup order matters: the service list must be loaded and sorted before
        // showResumeNotification builds the adapter from it.
        installer = app.getSetupWizardController().getDatabaseController().getServiceListTable();
        autoLoginManager = app.getSetupWizardController().getAutoLoginManager();
        autoLoginManager.addListener(this);
        serviceStarter = new AgentConnector(getApplicationContext());

        installHandler = new InstallStatusHandler(this);
        loginHandler = new ActivationMessageHandler(this);

        services = installer.getSelectedSummaryServices();
        services = sortServices(services);

        showResumeNotification();
        SettingsManager.markSwCheckStarted(app);

        if (SettingsManager.isSwUlaEnabled(app) && !SettingsManager.isInvalidToken(app)) {
            log("Force the register_service report for SETUPWIZARD");
            eventTracker.addReport(AccessEvents.registerService(app, "success", "SETUPWIZARD"));
        }

        SmapiReportingController.sendEvent(SmapiReportingController.activationPageShownEvent(app));

        markWizardFinished();
        trackWizardStart();
        // Installation starts only after the selection reports and the start tracking have been
        // sent.
        new InstallAppsTask(this).execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        log("onResume");
        // Re-checks completion on return, so the buttons frame appears if every package finished
        // while the screen was paused.
        checkFinalState();
    }

    @Override
    public void onBackPressed() {
        log("onBackPressed called");
        // super is not called, so Back only shows a hint and does not leave the screen.
        Snackbar.make((CoordinatorLayout) findViewById(R.id.coordinator), localize("ID sw_on_back_pressed"), Snackbar.LENGTH_LONG).show();
    }

    /**
     * Sends one selection report per summary service, selected or not, to both report channels.
     * When app_version is empty, installed_version is reported instead.
     */
    private void markWizardFinished() {
        log("Sending service selection reports.");
        List<ServiceDetails> allServices = installer.getSummaryServices();
        String currentScreen = getScreenId();

        ServiceDetails sd;
        String version;
        EventWrapper event;
        for (int i = 0; i < allServices.size(); i++) {
            sd = allServices.get(i);
            event = SmapiReportingController.selectServiceEvent(app);
            SmapiReportingController.addPayload(event, "package_name", sd.package_name);
            SmapiReportingController.addPayload(event, "service_name", sd.display_name);

            version = sd.app_version;
            if (TextUtils.isEmpty(version)) {
                version = sd.installed_version;
            }
            if (sd.user_selected == 1) {
                eventTracker.addReport(AccessEvents.selectedService(app, currentScreen, sd.display_name, version));
                SmapiReportingController.addPayload(event, "selection", String.valueOf(true));
            } else {
                eventTracker.addReport(AccessEvents.unselectedService(app, currentScreen, sd.display_name, version));
                SmapiReportingController.addPayload(event, "selection", String.valueOf(false));
            }
            SmapiReportingController.sendEvent(event);
        }
    }

    @Override
    public String getLogTag() {
        return "SetupWizardActivationActivity";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (serviceStarter != null) {
            serviceStarter.unbindService();
        }
        // Pairs with addListener in onCreate so the login manager holds no reference to a
        // destroyed activity.
        autoLoginManager.removeListener(this);
    }

    @Override
    public void onClick(View v) {
        if (clickable) {
            clickable = false;

            switch (v.getId()) {
            case R.id.button:
                log("Finish Setup Wizard. ");
                eventTracker.addReport(AccessEvents.pressNext(app, getScreenId()));

                SmapiReportingController.sendEvent(SmapiReportingController.activationPageNextEvent(app));

                // The finish button acts only once some package reached state 4 or 5. If the main
                // app is installed and the dialog has not been shown, the first press shows it and
                // relabels the button; every later press completes setup.
                if (serviceStates.containsValue(4)
                        || serviceStates.containsValue(5)) {
                    if (finishPending && finishDialogNotShown) {
                        showFinishDialog();
                        finishDialogNotShown = false;
                        finishButton.setText(localize("ID sw_activ_buttonFinish_r3"));
                    } else {
                        completeSetup();
                    }
                }
                break;
            case R.id.buttonTryAgain:
                eventTracker.addReport(AccessEvents.pressTryAgain(app, "Activation Page"));

                SmapiReportingController.sendEvent(SmapiReportingController.activationPageTryAgainEvent(app));

                Integer state;
                // Each put replaces the value of an existing key, so walking the key set is not
                // disturbed. A failed package goes to state 1, then updateServiceStatus moves it
                // to state 2 and status 2. That keeps allServicesDone false until it is reported
                // again.
                for (String key : serviceStates.keySet()) {
                    state = serviceStates.get(key);
                    if (state != null && state.intValue() == 5) {
                        setServiceState(key, 1);
                        updateServiceStatus(key, 2, false);
                    }
                }
                // The buttons frame is hidden and the title redrawn as unfinished before the
                // reinstall task starts.
                isAppInForeground();
                setMobileDataEnabled2(false);
                new InstallAppsTask(this).execute();
                break;
            default:
                break;
            }
            clickable = true;
        }
    }

    /**
     * Stable partition with installed services first. Example: [A, B installed, C, D installed]
     * gives [B, D, A, C], because each installed service is inserted at index installedCount and
     * the others are appended.
     */
    private List<ServiceDetails> sortServices(List<ServiceDetails> auxServices) {
        List<ServiceDetails> services;
        services = new ArrayList<>();
        int installedCount = 0;
        for (ServiceDetails service : auxServices) {
            if (service.isInstalled()) {
                services.add(installedCount, service);
                installedCount++;
            } else {
                services.add(service);
            }
        }
        return services;
    }

    /**
     * Builds the service list and hides the buttons frame until completion. Both buttons route to
     * onClick.
     */
    private void showResumeNotification() {

        final Context context = getApplicationContext();
        serviceAdapter = new ActivationAdapter(context, services);

        serviceList = (RecyclerView) findViewById(R.id.rv_install_list);
        serviceList.setLayoutManager(new LinearLayoutManager(context));
        serviceList.setAdapter(serviceAdapter);

        buttonsFrame = findViewById(R.id.frameButtons);

        buttonsFrame.setVisibility(View.GONE);

        tryAgainButton = (Button) findViewById(R.id.buttonTryAgain);
        tryAgainButton.setOnClickListener(this);
        tryAgainButton.setText(localize("ID sw_activ_try_again_button_r3"));

        // main finish button
        finishButton = (Button) findViewById(R.id.button);
        finishButton.setText(localize("ID sw_activ_buttonFinish_r3"));
        finishButton.setOnClickListener(this);
    }

    private void isAppInForeground() {
        log("Hide buttons frame");
        finishSetup(false);
    }

    private void hasSavedNetworkState() {
        log("Show buttons frame");
        finishSetup(true);
    }

    /**
     * openMode true animates from the 48dp height down to 0 with the show listener. false animates
     * from 0 up to that height with the hide listener. A running animation is cancelled first, so
     * only one animator drives the frame at a time.
     */
    void finishSetup(boolean openMode) {
        final int maxHeight = getResources().getDimensionPixelSize(R.dimen.dim_48);
        final ActivationAnimationListener updateListener = new ActivationAnimationListener(this, maxHeight);
        if (buttonsAnimator != null && buttonsAnimator.isRunning()) {
            buttonsAnimator.cancel();
        }
        if (openMode) {
            buttonsAnimator = ValueAnimator.ofInt(maxHeight, 0);
            buttonsAnimator.addListener(new ShowProgressAnimatorListener(this));

        } else {
            buttonsAnimator = ValueAnimator.ofInt(0, maxHeight);
            buttonsAnimator.addListener(new HideProgressAnimatorListener(this));
        }
        buttonsAnimator.addUpdateListener(updateListener);

        buttonsAnimator.setDuration(400);
        buttonsAnimator.start();
    }

    /**
     * The finish button reads "ID activation_next" only while the main app is installed and the
     * finish dialog is still pending. Try-again is visible only if some package is in state 5.
     */
    private void restoreNetworkState() {
        log("Activate buttons");
        Button next = (Button) findViewById(R.id.button);
        finishPending = (isMainAppInstalled());
        next.setText(localize((finishPending && finishDialogNotShown) ? "ID activation_next" : "ID sw_activ_buttonFinish_r3"));
        tryAgainButton.setVisibility(serviceStates.containsValue(5) ? View.VISIBLE : View.GONE);
        hasSavedNetworkState();
    }

    /**
     * The state is stored on the calling thread, and the view update is posted to the UI thread.
     * runOnUiThread runs it immediately when already on that thread.
     */
    public void updateProgress(String packageName, int state, int progress) {
        serviceStates.put(packageName, state);
        runOnUiThread(new ProgressUpdateRunnable(this, packageName, state, progress));
    }

    public void setServiceState(String packageName, int state) {
        serviceStates.put(packageName, state);
        runOnUiThread(new StateUpdateRunnable(this, packageName, state));
    }

    /**
     * Maps a status code to a display state: 1→3, 2→2, 3→1, 4→4, 5→5, 6→4, and 7→5 with progress
     * -1. It stores the status and then re-checks completion. Unknown codes change nothing but
     * still trigger the check. reportToScab is only logged here.
     */
    void updateServiceStatus(String packageName, int status, boolean reportToScab) {
        log("update service status: " + packageName + " " + status + " " + reportToScab);
        switch (status) {
        case 1:
            setServiceState(packageName, 3);
            serviceStatuses.put(packageName, 1);
            break;
        case 2:
            setServiceState(packageName, 2);
            serviceStatuses.put(packageName, 2);
            break;
        case 3:
            setServiceState(packageName, 1);
            serviceStatuses.put(packageName, 3);
            break;
        case 4:
            setServiceState(packageName, 4);
            serviceStatuses.put(packageName, 4);
            break;
        case 5:
            setServiceState(packageName, 5);
            serviceStatuses.put(packageName, 5);
            break;
        case 6:
            setServiceState(packageName, 4);
            serviceStatuses.put(packageName, 6);
            break;
        case 7:
            updateProgress(packageName, 5, -1);
            serviceStatuses.put(packageName, 7);
            break;
        default:
            break;
        }

        checkFinalState();
    }

    private void checkFinalState() {
        if (allServicesDone()) {
            setMobileDataEnabled2(true);
        }
    }

    /**
     * Chooses the title. The default is the main title. When finished, restoreNetworkState runs
     * first, because it sets try-again visibility, and then the done title is used. A visible
     * try-again button overrides both with the failed title. Example: finished with one package in
     * state 5 gives the failed title.
     */
    private void setMobileDataEnabled2(boolean finished) {
        log("Updating Layout. ");
        IdmInfoTableController idmInfo = app.getSetupWizardController().getDatabaseController().getIdmInfoTable();
        log("Any service selected: " + anyServiceSelected() + ". " + "Is MSISDN available: " + idmInfo.hasMsisdn() + ". ");
        String mainMessage = "ID sw_activ_mainTitle_r3";
        if (finished) {
            restoreNetworkState();
            mainMessage = "ID sw_activ_main_title_done_r3";
        }
        if (tryAgainButton.getVisibility() == View.VISIBLE) {
            mainMessage = "ID sw_activ_failed_MainTitle_r3";
        }
        final String updatedMainMessage = mainMessage;
        runOnUiThread(new MessageUpdateRunnable(this, updatedMainMessage));
    }

    /**
     * Returns the selected packages that need installing and skips any already in state 4. Each
     * selected package gets status 2. The messages it builds are sent only when forceInstall is
     * true, but the statuses are written either way.
     */
    List<String> getServicesToInstall(boolean forceInstall) {
         
        // For a completed wizard, records the "com.ixvoza.smhs" installed version from the start
        // version, when one is known, before comparing versions.
        if (isWizardComplete()) {
            String hugoVersion = SetupWizardUtils.getStartVersion((Application) app); 
            if (hugoVersion != null) {
                installer.setInstalledVersion("com.ixvoza.smhs", hugoVersion);
            }
        }
        List<String> servicesToInstall = new ArrayList<>();

        for (ServiceDetails sd : services) {
            log("Is service " + sd.package_name + " selected?: " + sd.user_selected);

            Integer state = null;
            if (serviceStates != null) {
                state = serviceStates.get(sd.package_name);
            }

            if (state != null && state.intValue() == 4) {
                log("Service " + sd.package_name + " was correctly installed/registered. Do not try this one again.");
                continue;
            }

            if (sd.user_selected == 1) {
                log("Service exists on the catalogue: " + sd.package_name);
                serviceStatuses.put(sd.package_name, 2);
                Message msg = installHandler.obtainMessage();
                // what 5 asks for installation. It becomes 1 below when the installed version
                // already suffices.
                msg.what = 5;

                Message loginMsg = loginHandler.obtainMessage();
                loginMsg.what = 3;
                loginMsg.obj = sd.package_name;
                if (forceInstall) {
                    loginHandler.sendMessage(loginMsg);
                }
                // A package is installed when app_version compares higher than installed_version,
                // or when nothing is installed yet. Otherwise it counts as already available.
                int versionComparation = ApplicationUtils.compareVersions(sd.app_version, sd.installed_version);
                if (versionComparation > 0) {
                    log("The service we're trying to install is higher than the one installed. Allow the installation to happen.");
                    servicesToInstall.add(sd.package_name);
                } else if (TextUtils.isEmpty(sd.installed_version)) {
                    log("Installed version is null or length = 0");
                    servicesToInstall.add(sd.package_name);
                } else {
                    log("Service not added to installation list. Already available. ");
                    msg.what = 1;
                }
                msg.obj = sd.package_name;
                if (forceInstall) {
                    installHandler.sendMessage(msg);
                }
            }
        }
        return servicesToInstall;
    }

    /**
     * Only option 1 is handled. It launches the finish-dialog package when its intent resolves,
     * reports the open, and always completes setup, even when no package name is stored.
     */
    @Override
    public void onOptionSelected(int option) {
        switch (option) {
        case 1:
            String packageName = SettingsManager.getFinishDialogPackageName(app);
            if (!TextUtils.isEmpty(packageName)) {
                Intent appIntent = getPackageManager().getLaunchIntentForPackage(packageName);
                // If the updates app itself has no launch intent, this falls back to
                // "com.ixvoza.smhs" when its version is 7.0.0 or newer.
                if (appIntent == null && packageName.compareTo("com.ixvoza.vodafone360updates") == 0) {
                    PackageInfo smhsInfo = PackageManagerUtils.getPackageInfo2(this, "com.ixvoza.smhs");
                    if (smhsInfo != null && ApplicationUtils.compareVersions(smhsInfo.versionName, "7.0.0") >= 0) {
                        appIntent = app.getPackageManager().getLaunchIntentForPackage("com.ixvoza.smhs");
                    }
                }
                if (ActivityLauncher.canResolveIntent(app, appIntent)) {
                    startActivity(appIntent);
                }

                SmapiReportingController.sendEvent(SmapiReportingController.finalDialogOpenEvent(app, packageName));
            }
            completeSetup();
            break;
        default:
            break;
        }
    }

    /**
     * DOWNLOAD_FINISHED sets state 3 and sends login code 1. INSTALL_FINISHED stores the installed
     * version when the package is found, sets state 4 and sends install code 1. Any other status
     * is only logged.
     */
    @Override
    public void onStatusUpdate(InstallationInfo installedApplication, InstallationStatus statusCode) {
        String packageName = installedApplication.packageName;

        Message msg;
        int what = -1;
        log("Received installation result! " + "code= " + statusCode + " package=" + packageName);
        msg = installHandler.obtainMessage();
        if (statusCode == InstallationStatus.DOWNLOAD_FINISHED) {
            // Update service progress
            setServiceState(packageName, 3);

            Message loginMessage = loginHandler.obtainMessage();
            loginMessage.what = 1;
            loginMessage.obj = packageName;
            loginHandler.sendMessage(loginMessage);
        } else if (statusCode == InstallationStatus.INSTALL_FINISHED) {
            try {
                log("Update version on services table for package name: " + packageName + ". ");
                PackageManager packageManager = this.getApplication().getPackageManager();
                PackageInfo packageInfo;
                packageInfo = packageManager.getPackageInfo(packageName, 0);
                log("Updated to version " + packageInfo.versionName);
                // Storing the real installed version keeps later getServicesToInstall comparisons
                // from reinstalling this package.
                installer.setInstalledVersion(packageName, packageInfo.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                log("No application was found on the device with package name: " + packageName + ". ");
            }
            setServiceState(packageName, 4);
            what = 1;
            msg.what = what;
            msg.obj = packageName;
            installHandler.sendMessage(msg);
        } else {
            log("Invalid status: " + statusCode + " package: " + packageName);
        }
    }

    @Override
    public void onApplicationDownloadProgress(InstallationInfo installedApplication, int percentage, long bytesDownloaded) {
        String packageName = installedApplication.packageName;

        // The progress update is forwarded only when the adapter's needsUpdate returns true for
        // this package, state 2 and percentage.
        if (serviceAdapter.needsUpdate(packageName, 2, percentage)) {
            updateProgress(packageName, 2, percentage);
        }

    }

    @Override
    public void onApplicationInstallationError(InstallationInfo installedApplication, InstallationError errorCode) {
        String packageName = installedApplication.packageName;

        log("Received error " + errorCode + " during the installation of application " + packageName + " Proceed with installation fail");
        int what;

        log("received a installation error! code=" + errorCode + " package=" + packageName);
        Message msg = installHandler.obtainMessage();
        // an install error while still downloading counts as a download error
        if (serviceStatuses.get(packageName).intValue() == 2
                && errorCode == InstallationError.INSTALL_ERROR) {
            log("Installation result is a download fail. package: " + packageName);
            errorCode = InstallationError.DOWNLOAD_ERROR;
        }
        // Both error kinds set state 5. A download error sends install code 8 and an install error
        // sends code 2. Other errors are only logged.
        if (errorCode == InstallationError.DOWNLOAD_ERROR) {
            setServiceState(packageName, 5);
            what = 8;
            msg.what = what;
            msg.obj = packageName;
            installHandler.sendMessage(msg);
        } else if (errorCode == InstallationError.INSTALL_ERROR) {
            // Update service progress
            setServiceState(packageName, 5);
            what = 2;
            msg.what = what;
            msg.obj = packageName;
            installHandler.sendMessage(msg);
        } else {
            log("Invalid error: " + errorCode + " package: " + packageName);
        }
    }

    void sendLogInEvent(String packageName, String status, String version) {
        eventTracker.addReport(AccessEvents.logInService(getApplication(), status, packageName, version));
    }

    /**
     * Walks the children of R.id.list and matches each child's tag text to the package name. It
     * returns null when there is no adapter, no list or no match.
     */
    private ProgressBar findProgressBar(String packageName) {
        ProgressBar progressBar = null;
        if (serviceAdapter != null) {
            int count = 0;
            LinearLayout list = (LinearLayout) findViewById(R.id.list);
            while (list != null && count < list.getChildCount()) {
                View serviceNode = list.getChildAt(count);
                CharSequence tag = serviceNode.getTag().toString();
                if (tag.equals(packageName)) {
                    progressBar = (ProgressBar) serviceNode.findViewById(R.id.progressBar);
                    break;
                }
                count++;
            }
        }

        return progressBar;
    }

    final void resetProgressBar(String packageName) {
        ProgressBar progressBar = findProgressBar(packageName);
        if (progressBar != null) {
            progressBar.setProgress(0);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoginResult(Context auxContext, Intent intent) {
        String packageName = AutoLoginManager.getPackageFromIntent(intent);
        // A package with no status entry was never queued here, so its login result is ignored.
        // Otherwise success sends install code 3 and failure sends code 4.
        if (serviceStatuses.get(packageName) == null) {
            log("Was received an auto-login from a package that " + "I'm not expecting. It was probably from Start");
        } else {
            Message msg = installHandler.obtainMessage();
            if (AutoLoginManager.isSuccessResult(intent)) {
                msg.what = 3;
            } else {
                msg.what = 4;
            }
            msg.obj = packageName;
            installHandler.sendMessage(msg);

        }
    }

    @Override
    public void onLoginTimeout(Context context, String packageName) {
        log("Auto Login timeout for application " + packageName);
        if (serviceStatuses.get(packageName) == null) {
            log("Was received an auto-login timeout from a package (" + packageName + ") that " + "I'm not expecting. It was probably from Start");
        } else {
            Message msg = installHandler.obtainMessage();
            msg.what = 10;
            msg.obj = packageName;
            installHandler.sendMessage(msg);
        }
    }

    /**
     * Done only when at least one status exists and none is 1, 2 or 3. Example: {a:4, b:5} is
     * done, and {a:4, b:2} is not. An empty map is never done.
     */
    final boolean allServicesDone() {
        boolean finished = false;
        if (!serviceStatuses.isEmpty()) {
            String message = "SetupWizardActivationActivity: (check final activation): ";
            Collection<Integer> states = serviceStatuses.values();
            for (Integer state : states) {
                message += state + ",";
            }
            log(message);

            finished = !(serviceStatuses.containsValue(1)
                    || serviceStatuses.containsValue(2) || serviceStatuses
                        .containsValue(3));
        }
        return finished;
    }

    /**
     * True when any recorded status is nonzero. The result is read only in the layout log message.
     */
    private boolean anyServiceSelected() {
        boolean oneEnabled = false;
        if (!serviceStatuses.values().isEmpty()) {
            for (Integer status : serviceStatuses.values()) {
                if (status.intValue() != 0) {
                    oneEnabled = true;
                    break;
                }
            }
        }
        return oneEnabled;
    }

    @Override
    public String getScreenId() {
        // The same id is used for selection, next and try-again reports.
        return "Activation Page";
    }

    /**
     * The dialog cannot be cancelled, so it closes only through its own options, which arrive in
     * onOptionSelected.
     */
    private void showFinishDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        DialogFragment finishDialog = new SetupWizardFinishDialog();
        int style = DialogFragment.STYLE_NO_FRAME;
        int theme = R.style.Theme_Hugo;
        finishDialog.setStyle(style, theme);
        finishDialog.setCancelable(false);
        finishDialog.show(fragmentManager, "final_dialog_fragment");

        // send event the finish dialog has been showed
        SmapiReportingController.sendEvent(SmapiReportingController.finalDialogShownEvent(app, SettingsManager.getFinishDialogPackageName(app)));
    }

    /**
     * True only when a finish-dialog package name is stored and that package is installed on the
     * device.
     */
    private boolean isMainAppInstalled() {
        String packageName = SettingsManager.getFinishDialogPackageName(app);
        Context context = getApplicationContext();
        return !TextUtils.isEmpty(packageName) && PackageManagerUtils.getApplicationInfo2(context, packageName) != null;
    }
}
