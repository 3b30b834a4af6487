/*
 * Presents the services to install or update, lets the user select them, and routes the next step
 * from that selection. Services from the service table are split into installed (updates) and not
 * installed, and both lists feed the adapter. Each check or uncheck is written to the table, then
 * the counter text and the main button are rebuilt from the table. The next button may first open
 * a roaming or change-network dialog for a result, handled in onActivityResult, before proceed
 * opens the login app or activation. The clickEnabled flag blocks repeated clicks and back
 * presses, while the animating and frameVisible flags keep the button frame's slide animations
 * from overlapping.
 */
package com.ixvoza.vodafone360updates.setupwizard.gui;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.sew.database.tables.ServiceTableController;
import com.ixvoza.vodafone360updates.sew.event.SmapiReportingController;
import com.ixvoza.vodafone360updates.sew.setupwizard.request.event.AccessEvents;
import com.ixvoza.vodafone360updates.sew.gui.adapters.SummaryAdapter;
import com.ixvoza.vodafone360updates.sew.gui.adapters.SummaryItemListener;
import com.ixvoza.vodafone360updates.sew.gui.template.TemplateTokens;
import com.ixvoza.vodafone360updates.sew.model.ServiceDetails;
import com.ixvoza.vodafone360updates.utils.NetworkUtils;
import com.ixvoza.vodafone360updates.utils.SettingsManager;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the summary of services to install or update and lets the user
 * select them before continuing the setup wizard.
 */
public class SetupWizardSummaryActivity extends SetupWizardCommonActivity
        implements Animator.AnimatorListener, View.OnClickListener, SummaryItemListener {

    /** Service manager instance. */
    private ServiceTableController serviceManager;

    /** Services that are already installed. */
    private List<ServiceDetails> updateServices;

    /** Services that are not installed yet. */
    private List<ServiceDetails> installServices;

    /** All services shown in the summary. */
    List<ServiceDetails> allServices;

    /** RecyclerView adapter. */
    SummaryAdapter serviceAdapter;

    /** Buttons layout. */
    RelativeLayout buttonsFrame;

    /** Cancel button. */
    private Button cancelButton;

    /** Text view displaying selection status. */
    private TextView selectedCountView;

    /** Handler for hiding the buttons frame. */
    Handler hideHandler;

    /** Prevent performing of click events during animations or progress views. */
    private boolean clickEnabled = true;

    /** Set into exit mode, when no services are selected. */
    private boolean exitMode = false;

    /** The buttons frame is currently being animated. */
    private boolean animating = false;

    /** Is frame with buttons is visible. */
    private boolean frameVisible = true;

    /** Runnable for hiding the buttons frame. */
    private Runnable hideRunnable;

    boolean dialogShown = false;

    /** Percentage to hide. */
    private Float hidePercentage = 1.0f;

    /** Whether the buttons frame is in the way of the list. */
    boolean buttonsOverlapFrame = false;

    /**
     * Loads the summary services, splits them, reports the second summary variant when
     * SettingsManager.isLoginBacked is true and the first variant otherwise, then builds the list
     * and buttons.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup_wizard_summary_screen);
        serviceManager = app.getSetupWizardController()
                .getDatabaseController().getServiceListTable();
        allServices = serviceManager.getSummaryServices();
        // Must run before setupRecyclerView, because the adapter is built from updateServices and
        // installServices.
        splitServices();

        if (SettingsManager.isLoginBacked(app)) {
            log("Login was skipped. Showing myself again.");
            SmapiReportingController.sendEvent(
                    SmapiReportingController.summaryScreen2ShownEvent(app));
        } else {
            SmapiReportingController.sendEvent(
                    SmapiReportingController.summaryScreenShownEvent(app));
        }

        setupRecyclerView();

        trackWizardStart();
    }

    /**
     * Partitions allServices by isInstalled: installed services count as updates and the rest as
     * installable. For example, five services with two installed give two updates and three
     * installs. These two lists are built only here, while updateSelectedCount later reloads
     * allServices alone.
     */
    private void splitServices() {
        List<ServiceDetails> updates = new ArrayList<>();
        List<ServiceDetails> installable = new ArrayList<>();
        for (ServiceDetails service : allServices) {
            if (service.isInstalled()) {
                updates.add(service);
            } else {
                installable.add(service);
            }
        }
        log("Service updates size: " + updates.size());
        log("Service not installed size: " + installable.size());
        updateServices = updates;
        installServices = installable;
    }

    @Override
    public String getLogTag() {
        return "SetupWizardSummaryActivity";
    }


    /**
     * Handles clicks on the next and cancel buttons. Clicks are ignored while
     * a previous click is still being handled.
     *
     * @param sourceView the button that was clicked
     */
    @Override
    public void onClick(final View sourceView) {
        // The flag is cleared before any handling, so a second click that arrives meanwhile
        // returns at once. It is set again at the end, except on the two dialog branches, which
        // return early and leave clicks blocked while the dialog is open.
        log("OnClick called. Handle click: " + clickEnabled);
        if (clickEnabled) {
            clickEnabled = false;
        } else {
            return;
        }
        switch (sourceView.getId()) {
            case R.id.buttonCancel:
                eventTracker.addReport(AccessEvents.pressCancel(app, "Service selection Summary Page 2"));
                SmapiReportingController.sendEvent(SmapiReportingController.summaryScreen2CancelEvent(app));
                // exitMode is set by updateButtonState when nothing is selected; cancel then
                // completes setup instead of going to the home screen.
                if (exitMode) {
                    showResumeNotification();
                } else {
                    goToHomeScreen();
                }
                break;

            case R.id.button:
                eventTracker.addReport(AccessEvents.pressNext(app, getScreenId()));
                if (SettingsManager.isLoginBacked(app)) {
                    SmapiReportingController.sendEvent(SmapiReportingController.summaryScreen2NextEvent(app));
                } else {
                    SmapiReportingController.sendEvent(SmapiReportingController.summaryScreenPressNextEvent(app));
                }
                // Checks run in order: exit mode completes setup; mobile data on a client that is
                // not the system client opens the roaming dialog (request 1); ULA enabled with
                // Wi-Fi connected opens the change-network dialog (request 2); otherwise the
                // wizard proceeds.
                if (exitMode) {
                    showResumeNotification();
                } else if (!app.isSystemClient() && NetworkUtils.isMobileDataEnabled(app)) {
                    showRoamingDialog();
                    return;
                } else if (SettingsManager.isSwUlaEnabled(app) && NetworkUtils.isNetworkConnected(app) &&
                        NetworkUtils.isWifiConnected(app)) {
                    eventTracker.addReport(AccessEvents.viewPage(app, "Change Network Connection"));
                    SmapiReportingController.sendEvent(SmapiReportingController.wifiPopupShownEvent(app));
                    showChangeNetworkDialog();
                    return;
                } else {
                    proceed();
                }
                break;
            default:
                break;
        }

        clickEnabled = true;
    }

    /**
     * Starts ServiceSelectionReportTask, clears setupInProgress and calls completeSetup. The
     * core-installed and system-client check only adds a log line.
     */
    private void showResumeNotification() {
        log("All services unchecked so finish Setup Wizard. ");
        log("Sending notification to open Updates. ");
        setupInProgress = false;
        if (!SettingsManager.isCoreInstalled(app) || !app.isSystemClient()) {
            log("Calling agent to proceed with silent mode. ");
        }

        new ServiceSelectionReportTask(this).execute();
        setupInProgress = false;
        completeSetup();
    }

    /**
     * Opens the dialog offering to change the network connection.
     */
    final void showChangeNetworkDialog() {
        // Dialog type 19 is started with request code 2, and its result is handled in
        // onActivityResult under case 2.
        Intent activationIntent = new Intent(this, SetupWizardDialogActivity.class);
        activationIntent.putExtra("sw_dialog_type", 19);
        startActivityForResult(activationIntent, 2);

        // Fades out the busy overlay over 500 ms if it is visible, since this dialog can also be
        // opened from onActivityResult.
        View busyView = findViewById(R.id.busy);
        if ((busyView != null) && (busyView.getVisibility() != View.GONE)) {
            fadeOut(busyView, 500, View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        log("onBackPressed called");
        // clickEnabled is false while a click is being handled, a dialog is pending or the busy
        // overlay is up, so back is ignored then.
        if (!clickEnabled) {
            log("Do not handle click. Maybe we are in busy state?");
        } else {
            finish();
        }
    }

    private void showRoamingDialog() {
        SmapiReportingController.sendEvent(SmapiReportingController.roamingPopupShownEvent(app));
        // Dialog type 13 is started with request code 1, handled in onActivityResult under case 1.
        Intent restoreDialog = new Intent(this, SetupWizardDialogActivity.class);
        restoreDialog.putExtra("sw_dialog_type", 13);
        startActivityForResult(restoreDialog, 1);
    }

    /** Executes the "update msisdn" task. */
    final void restoreNetworkState() {
        new MsisdnUpdateTask(this).execute();
    }

    /**
     * A result code of 2 only re-enables clicks. Otherwise -1 and 0 are Activity.RESULT_OK and
     * RESULT_CANCELED. For request 1, OK moves on to the network dialog when Wi-Fi is connected
     * and ULA is enabled, and proceeds otherwise, while CANCELED goes home.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Used only by the request-2 "use mobile network" branch, which waits for connectivity
        // instead of proceeding at once.
        final SummaryDialogCallback callback = new SummaryDialogCallback(this);
        if (resultCode == 2) {
            // Do nothing.
            log("Result Code is 2. Do nothing.");
            clickEnabled = true;
        } else {
            switch (requestCode) {
                case 1:
                    if (resultCode == -1) {
                        log("(Vanilla) User pressed success button. Check for Wifi.");
                        if (NetworkUtils.isWifiConnected(app)) {
                            if (SettingsManager.isSwUlaEnabled(app)) {
                                showChangeNetworkDialog();
                            } else {
                                proceed();
                            }
                        } else {
                            proceed();
                        }
                    } else if (resultCode == 0) {
                        log("(Vanilla) User pressed insuccess button. Launch the notification");
                        clickEnabled = true;
                        goToHomeScreen();
                    }
                    break;
                case 2:
                    if (resultCode == -1) {
                        eventTracker.addReport(AccessEvents.pressUseMobileNetwork(app, "Change Network Connection"));
                        SmapiReportingController.sendEvent(SmapiReportingController.wifiPopupUseMobileEvent(app));
                        showBusyOverlay(localize("ID sw_connecting_network_r3"));
                        startConnectivityWait(callback, 2);
                        // This break skips the proceed below, so the wizard continues only through
                        // the connectivity wait.
                        break;
                    } else if (resultCode == 0) {
                        // On CANCELED, Wi-Fi is switched on before proceeding. Any other result
                        // code for request 2 also reaches proceed.
                        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(
                                Context.WIFI_SERVICE);
                        setWifiEnabled(wifiManager, true);
                        eventTracker.addReport(AccessEvents.pressUseWifi(app, "Change Network Connection"));
                        SmapiReportingController.sendEvent(SmapiReportingController.wifiPopupUseWifiEvent(app));
                    }
                    proceed();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Opens the waiting screen.
     */
    final void showWaitingScreen() {
        showBusyOverlay(localize("ID sw_waiting_screenText"));
    }

    /**
     * Shows the busy overlay and blocks clicks.
     *
     * @param titleText the text to add as subtext
     */
    private void showBusyOverlay(final String titleText) {
        // Launch view to give notice to user.
        clickEnabled = false;
        // clickEnabled is already cleared even when the layout has no busy view. Clicks stay
        // blocked until something sets the flag again.
        final View busyView = findViewById(R.id.busy);
        if (busyView != null) {
            final TextView pt = (TextView) busyView.findViewById(R.id.progress_description);
            pt.setText(titleText);
            busyView.setVisibility(View.VISIBLE);
            busyView.setOnTouchListener(new ConsumeTouchListener(this));
        }
    }

    /** Continues with the login app or the activation, depending on ULA. */
    final void proceed() {
        // Both branches start the next activity and finish this one.
        if (SettingsManager.isSwUlaEnabled(app)) {
            openLoginApp();
        } else {
            openActivation();
        }
    }

    private void openLoginApp() {
        log("Continue. Open LoginApp Activity.");
        Intent loginAppIntent = new Intent(this, SetupWizardLoginAppActivity.class);
        // Must run before startActivity, because the login screen reads the file name from the
        // extra_screenshot extra. The value is null if saving the image failed.
        attachScreenshot(loginAppIntent);
        startActivity(loginAppIntent);
        finish();
    }

    private void attachScreenshot(final Intent loginAppIntent) {
        View drawableView = findViewById(R.id.main_layout);
        Bitmap mixedBackground = captureView(drawableView);
        String filename = saveScreenshot(mixedBackground);

        loginAppIntent.putExtra("extra_screenshot", filename);
    }

    private void openActivation() {
        log("ULA is disabled. Jump to Activation Activity.");
        Intent activationIntent = new Intent(this, SetupWizardActivationActivity.class);
        startActivity(activationIntent);
        finish();
    }

    /**
     * Used only on the second summary variant. Both buttons are moved below the text container
     * instead of being bottom-aligned, and the text container is widened to full width. Passing 0
     * to addRule clears the LEFT_OF anchor.
     */
    private void setupCancelButton() {
        cancelButton.setText(localize("ID sw_forgotPass_buttonCancel"));
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(this);
        layoutBelowTextContainer(cancelButton, findViewById(R.id.button));

        View textContainer = findViewById(R.id.ll_text_container);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textContainer
                .getLayoutParams();
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.addRule(RelativeLayout.LEFT_OF, 0);
        textContainer.setLayoutParams(params);
    }

    private void layoutBelowTextContainer(View... views) {
        for (View view : views) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view
                    .getLayoutParams();
            // An anchor of 0 removes the ALIGN_BOTTOM rule so that it cannot conflict with BELOW.
            params.addRule(RelativeLayout.BELOW, R.id.ll_text_container);
            params.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
            view.setLayoutParams(params);
        }
    }

    /**
     * Rebuilds the button from the current table selection, checking the cases in order: none
     * selected, only updates, all services, then a mixed selection. Because the only-updates case
     * comes before the all-services case, a list whose services are all installed and all selected
     * gets the update label. Labels are set only when SettingsManager.isLoginBacked is false. When
     * it is true the button is disabled or re-enabled instead.
     */
    private void updateButtonState() {
        final Button button = (Button) findViewById(R.id.button);
        boolean skipLogin = SettingsManager.isLoginBacked(app);
        if (skipLogin) {
            // On the login-backed path, this resets the install label and clears exitMode on every
            // call before the selection is evaluated again.
            setButtonLabel(button, false);
        }
        button.setOnClickListener(this);


        if (noServicesSelected()) {
            exitMode = true;
            if (skipLogin) {
                button.setEnabled(false);
            } else {
                setExitButtonLabel(button);
            }

            showButtons();
        } else if (onlyUpdatesSelected()) {
            setButtonLabel(button, true);
            if (skipLogin && !button.isEnabled()) {
                button.setEnabled(true);
            }

            showButtons();
        } else if (allServicesSelected()) {
            if (!skipLogin) {
                setButtonLabel(button, false);
            } else if (!button.isEnabled()) {
                button.setEnabled(true);
            }
            showButtons();
        } else if (skipLogin) {
            if (!button.isEnabled()) {
                button.setEnabled(true);
            }
        } else {
            setButtonLabel(button, false);
        }
    }

    /**
     * Clearing exitMode here is what takes the button out of exit mode once something is selected
     * again.
     */
    private void setButtonLabel(final Button button, boolean isUpdate) {
        button.setText(localize(isUpdate ? "ID summary_list_button_update"
                : "ID summary_list_button_install"));
        exitMode = false;
    }

    private void setExitButtonLabel(final Button button) {
        button.setText(localize("ID sw_buttonExit"));
        exitMode = true;
    }

    private boolean allServicesSelected() {
        // The selection is queried from the table on every call and compared by count only. For
        // example, 5 selected out of 5 gives true.
        return serviceManager.getSelectedSummaryServices().size() == allServices.size();
    }


    private boolean noServicesSelected() {
        return serviceManager.getSelectedSummaryServices().isEmpty();
    }

    private boolean onlyUpdatesSelected() {
        List<ServiceDetails> selectedServices = serviceManager.getSelectedSummaryServices();
        // An empty selection returns false, so this check never overlaps with noServicesSelected.
        if (!selectedServices.isEmpty()) {
            for (ServiceDetails service : selectedServices) {
                // Uses ServiceDetails.equals; a selected item that is not equal to any entry in the
                // list counts as an update.
                if (installServices.contains(service)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }


    /**
     * The adapter is attached first. buttonsFrame and selectedCountView must be looked up before
     * updateSelectedCount and updateButtonState run, because both use them.
     */
    private void setupRecyclerView() {
        final RecyclerView list = (RecyclerView) findViewById(R.id.rv_service_list);
        list.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        list.setHasFixedSize(true);

        serviceAdapter = new SummaryAdapter(getApplicationContext(), updateServices,
                installServices, this);
        list.setAdapter(serviceAdapter);

        buttonsFrame = (RelativeLayout) findViewById(R.id.frameButtons);
        cancelButton = (Button) findViewById(R.id.buttonCancel);
        selectedCountView = (TextView) findViewById(R.id.number_selected_services);
        ViewTreeObserver vto = buttonsFrame.getViewTreeObserver();
        // While buttonsOverlapFrame stays false, hideButtons, scheduleHideButtons and showButtons
        // all return without animating.
        vto.addOnGlobalLayoutListener(new ServiceListLayoutListener(this));

        updateSelectedCount();
        updateButtonState();

        if (SettingsManager.isLoginBacked(app)) {
            setupCancelButton();
        }
        list.setOnTouchListener(new SummaryTouchListener(this));
    }

    /**
     * Reloads allServices from the table and counts the entries whose user_selected equals 1. For
     * example, with 2 of 5 selected, the selected token becomes 2 and the total token becomes 5.
     * With 0 selected the "no services" text is shown instead.
     */
    private void updateSelectedCount() {
        allServices = serviceManager.getSummaryServices();
        int countSelected = 0;
        for (ServiceDetails current : allServices) {
            countSelected = current.user_selected == 1 ? countSelected + 1 : countSelected;
        }
        if (countSelected == 0) {
            selectedCountView.setText(localize("ID sw_summ_no_services_selected_r3"));
        } else {
            String text = localize("ID sw_summ_services_selected_count_r3");
            text = replaceToken(text, TemplateTokens.selected, String.valueOf(countSelected));
            text = replaceToken(text, TemplateTokens.totalAlt, String.valueOf(allServices.size()));
            selectedCountView.setText(text);
            // Only the non-zero branch invalidates the button frame.
            buttonsFrame.invalidate();
        }
    }

    /**
     * Slides the frame with buttons out of the way.
     */
    private void hideButtons() {
        log("HideButtons");
        if (!buttonsOverlapFrame) {
            log("Buttons not in the way. Do not hide");
            return;
        }
        log("Animating: " + animating);
        log("FrameVisible: " + frameVisible);
        // Both flags are set before the slide starts, so repeated calls do nothing until
        // onAnimationEnd clears animating. The frame slides out over 500 ms by hidePercentage.
        if (!animating && frameVisible) {
            frameVisible = false;
            animating = true;
            log("Percentage to hide: " + hidePercentage);
            slideOut(buttonsFrame, 500, hidePercentage, this);
        }
    }

    /**
     * Hides the buttons and reschedules the delayed task for the buttons
     * frame.
     */
    final void scheduleHideButtons() {
        log("Hide frame");
        if (!buttonsOverlapFrame) {
            log("Buttons not in the way. Do not hide");
            return;
        }
        // The handler and runnable are created lazily and then reused across calls.
        if (hideHandler == null) {
            hideHandler = new SummaryHandler(this);
        }
        hideButtons();
        if (hideRunnable == null) {
            hideRunnable = new SummaryHandlerPoster(this);
        }
        try {
            // With a null token this removes every pending post of the runnable, so each call
            // restarts the 1000 ms delay instead of stacking posts.
            hideHandler.removeCallbacks(hideRunnable, null);
        } catch (Exception e) {
            log("Error removing callbacks" + e);
        }
        hideHandler.postDelayed(hideRunnable, 1000);
    }

    /**
     * Counterpart to the hideButtons method
     */
    final void showButtons() {
        log("ShowButtons");
        if (!buttonsOverlapFrame) {
            log("Buttons not in the way. Do not show");
            return;
        }
        log("Animating: " + animating);
        log("FrameVisible: " + frameVisible);
        // Mirrors hideButtons: it runs only when the frame is hidden and no animation is running,
        // and it slides the frame in over 500 ms.
        if (!animating && !frameVisible) {
            frameVisible = true;
            animating = true;
            log("Percentage to show: " + hidePercentage);
            slideIn(buttonsFrame, 500, this);
        }
    }

    @Override
    public String getScreenId() {
        // Also used as the screen name in the next-button report.
        return SettingsManager.isLoginBacked(app) ? "Service selection Summary Page 2" : "Service selection Summary Page";
    }

    @Override
    public void onAnimationStart(final Animator animation) {
        log("Animation Start");
    }

    @Override
    public void onAnimationEnd(final Animator animation) {
        log("Animation End");
        // When an animator is cancelled, Android delivers onAnimationEnd as well, so animating is
        // cleared in that case too.
        animating = false;
    }

    @Override
    public void onAnimationCancel(final Animator animation) {
        // Do nothing.
    }

    @Override
    public void onAnimationRepeat(final Animator animation) {
        // Do nothing.
    }

    /**
     * Compresses the bitmap as PNG, where the quality value is ignored, and writes it to a fixed
     * private file, replacing any earlier one. It returns the file name, or null on any exception.
     */
    public String saveScreenshot(final Bitmap image) {
        String fileName = "myImage";
        try {
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            Bitmap bitmap = image;
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bs);

            FileOutputStream fs = openFileOutput(fileName, MODE_PRIVATE);
            fs.write(bs.toByteArray());
            fs.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return fileName;

    }

    @Override
    public void onItemClick(final View view, final ServiceDetails service) {
        // Opens the service detail page for the package and marks the summary as the source.
        log("Service " + service.package_name + " was clicked.");
        Intent serviceIntent = new Intent(this, SetupWizardServiceActivity.class);
        serviceIntent.putExtra(
                "com.ixvoza.vodafone360updates.intent.extra.EXTRA_SETUPWIZARD_SERVICE_PAGE",
                service.package_name);
        serviceIntent.putExtra("com.ixvoza.vodafone360updates.intent.extra.SOURCE", "summary");
        startActivity(serviceIntent);
    }

    /**
     * Stores the selection and updates the counter and the button.
     */
    @Override
    public void onItemChecked(final CompoundButton view, final ServiceDetails service, final boolean isSelected) {
        log("Service " + service.package_name + " was checked to: " + isSelected);
        // The table must be updated before updateSelectedCount, which reloads the services from
        // the table and counts from that data.
        if (isSelected) {
            service.user_selected = 1;
            serviceManager.selectService(service.package_name);
        } else {
            service.user_selected = 0;
            serviceManager.deselectService(service.package_name);
        }
        updateSelectedCount();
        updateButtonState();
    }
}
