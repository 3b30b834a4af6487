/*
 * Welcome screen of the setup wizard. If the stored wizard status is 2, it opens the launcher
 * screen and closes. Otherwise it lays out the welcome page, marks the wizard as viewed and
 * classifies how the user arrived. It then reports that type and asks the agent service to cancel
 * the non happy path notification. The continue button appears only after a timed progress view,
 * driven by WelcomeProgressLayoutListener and ProgressCompleteListener, calls enableButtons.
 * Continue accepts the terms if needed and opens the summary screen; skip and back both go to the
 * home screen.
 */
package com.ixvoza.vodafone360updates.setupwizard.gui;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.gui.activity.BaseActivity;
import com.ixvoza.vodafone360updates.reporting.SmapiController;
import com.ixvoza.vodafone360updates.sew.setupwizard.request.event.AccessEventRequest;
import com.ixvoza.vodafone360updates.sew.setupwizard.request.event.AccessEvents;
import com.ixvoza.vodafone360updates.sew.event.EventWrapper;
import com.ixvoza.vodafone360updates.sew.event.SmapiReportingController;
import com.ixvoza.vodafone360updates.sew.service.SetupWizardAgent;
import com.ixvoza.vodafone360updates.sew.util.SetupWizardUtils;
import com.ixvoza.vodafone360updates.utils.SettingsManager;
import com.ixvoza.vodafone360updates.utils.TypefaceUtil;
import com.ixvoza.vodafone360updates.utils.helpers.TermsAndConditionsHelper;
import com.ixvoza.vodafone360updates.utils.settings.AppSettings;
import com.ixvoza.vodafone360updates.utils.views.ClipTextImageView;

/**
 * Activity: Setup Wizard welcome page.
 */
public class SetupWizardWelcomeActivity extends SetupWizardCommonActivity implements
        View.OnClickListener {

    /**
     * Assigned in initViews, where it is also made unclickable; enableButtons sets it visible once
     * the progress completes.
     */
    Button continueButton;

    /**
     * Label that enableButtons fades in from zero alpha; assigned in initViews.
     */
    TextView buttonText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the status check, so it applies whether this screen redirects or shows the
        // welcome page.
        SetupWizardUtils.removeKeepAlive(app);
        // Check that the wizard hasn't been already finished. If finished, we
        // open updates.

        if (2 == SettingsManager.getSetupWizardStatus(app)) {
            log("Wizard already finished, opening updates.");
            Intent intent = BaseActivity.createIntent(getApplicationContext());
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            startActivity(intent);
            // finish removes this screen from the back stack, so back from the launcher screen
            // does not return here.
            finish();
        } else {
            // In case all went ok, we show the welcome page.
            setContentView(R.layout.setup_wizard_welcome_page);
            log("Show setup wizard welcome activity");
            // Dismiss the keyguard until the window gets the focus
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            // Mark the wizard as viewed.
            SettingsManager.setBooleanSetting(app, "wizardnotificationsent", true);
            SettingsManager.setSetupWizardViewed(app, true);
            SettingsManager.setSwHideSkipNotification(app, false);
            SettingsManager.setLoginBacked(app, false);
            
            // These two extras decide the arrival path below; the agent flag matters only when the
            // screen was opened from a notification by a system client.
            boolean isFromNotification = getIntent().getBooleanExtra("com.ixvoza.vodafone360updates.intent.extra.FROM_NOTIFICATION",
                    false);
            boolean isNhpNotification = getIntent().getBooleanExtra("com.ixvoza.vodafone360updates.intent.extra.FROM_AGENT",
                    false);
            String payloadType = null;
            EventWrapper event = SmapiReportingController.welcomePageShownEvent(app);

            // System client: from a notification with the agent flag gives nonHappyPath, from a
            // notification without it gives resumeWizard, and otherwise happyPath. Other clients:
            // from a notification gives resumeWizard, and otherwise vanillaPath, which is also
            // stored as the current wizard type. Only the nonHappyPath and happyPath cases add an
            // access report.
            if (app.isSystemClient()) {
                if (isFromNotification) {
                    if (isNhpNotification) {
                        // NHP notification
                        eventTracker.addReport(AccessEvents.clickNotification(app, "non_happy_path_notification"));
                        payloadType = "nonHappyPath";
                    } else {
                        // Resume notification
                        payloadType = "resumeWizard";
                    }
                } else {
                    // Happy Path notification
                    eventTracker.addReport(AccessEvents.startSeamless(app));
                    payloadType = "happyPath";
                }
            } else {
                if (isFromNotification) {
                    payloadType = "resumeWizard";
                } else {
                    payloadType = "vanillaPath";
                    SettingsManager.setSewCurrentType(app, payloadType);
                }
            }
            // Every branch above assigns payloadType, so the shown event always carries a type.
            SmapiReportingController.addPayload(event,  "type", payloadType);
            SmapiReportingController.sendEvent(event);
            
            // initViews starts the progress timer and wires the buttons; the experience report
            // reuses the type just sent.
            initViews();
            sendExperienceReport(payloadType);
            
            // Cancel the non happy path notification.
            Intent pushNhpIntent = new Intent(getApplicationContext(), SetupWizardAgent.class);
            pushNhpIntent.setAction("com.ixvoza.vondafone360updates.intent.action.CANCEL_NHP_NOTIFICATION");
            startService(pushNhpIntent);
        }
    }
    
    /**
     * Adds a page-view access report for this screen tagged with the arrival type; for example,
     * experience is happyPath when there is no notification on a system client.
     */
    protected void sendExperienceReport(String currentType) {
        AccessEventRequest accessEvent = AccessEvents.viewPage(app, getScreenId());
        accessEvent.putAttribute("experience", currentType);
        eventTracker.addReport(accessEvent);
    }

    /**
     * Starts the welcome progress, which allows the user to proceed once it
     * has run for the configured number of seconds.
     */
    private void startWelcomeProgress() {

        // The timeout is in seconds; the layout listener multiplies it by 1000 for the clip
        // animation, so 5 becomes a 5000 ms run.
        int welcomePageTimeout = SettingsManager.getWelcomePageMaxTimeout(app);
        
        log("Max seconds to wait before allowing the user to proceed: " + welcomePageTimeout);
        
        ClipTextImageView loadingIcon = (ClipTextImageView) findViewById(R.id.welcome_progress_bar);
        final RelativeLayout progressBar = (RelativeLayout) findViewById(R.id.rl_overlapped);
        
        // Starting the progress waits for a global layout, because the listener needs the icon's
        // measured height to place its text, and views have no height before layout.
        progressBar.getViewTreeObserver().addOnGlobalLayoutListener(new WelcomeProgressLayoutListener(this, progressBar, loadingIcon, welcomePageTimeout));
        
    }

    @Override
    public String getLogTag() {
        return "SetupWizardWelcomeActivity";
    }

    /**
     * Called when the progress completes. It shows the continue button and hides the empty
     * progress. It fades the progress bar out over 250 ms and fades the label in over 250 ms after
     * a 750 ms delay, so the label is fully shown about one second after the call.
     */
    final void enableButtons() {
        log("Enabling buttons");
        continueButton.setVisibility(View.VISIBLE);
        findViewById(R.id.progress_empty).setVisibility(View.INVISIBLE);
        Animation fadeOut = new AlphaAnimation(1.0f, 0.0f); 
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(250L);
        // Hides the bar when the fade ends, because the alpha animation alone does not leave it
        // faded.
        fadeOut.setAnimationListener(new ProgressAnimationListener(this));
        
        findViewById(R.id.rl_progress_bar).startAnimation(fadeOut);
        
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(buttonText, View.ALPHA, 0.0F, 1.0F);
        fadeIn.setDuration(250L);
        fadeIn.setStartDelay(750);
        fadeIn.start();
        fadeIn.addListener(new WelcomeAnimatorListener(this));
    }

    @Override
    public void onBackPressed() {
        log("onBackPressed called");

        // Back goes to the home screen, as skip does, but sends no exit reports.
        goToHomeScreen();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The keyguard flag added in onCreate is cleared on every focus gain.
        if (hasFocus) {
           	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
    }
    
    /**
     * Looks up the views, sets localized texts and typefaces, wires both buttons, starts the
     * progress and applies the terms and privacy links.
     */
    private void initViews() {

		continueButton = (Button) findViewById(R.id.continue_button);
		Button skipButton = (Button) findViewById(
				R.id.skip_button);
		TextView titleView = (TextView) findViewById(R.id.tv_title);
		TextView subTitleView = (TextView) findViewById(R.id.tv_sub_title);
		buttonText = (TextView) findViewById(R.id.tv_button_text);
        TextView overlappedTextView = (TextView) findViewById(R.id.tv_overlapped);
        overlappedTextView.setText(localize("ID sw_welc_progress_text_r3"));
        
        buttonText.setText(localize("ID sw_welc_start_button_r3"));
        titleView.setText(localize("ID welcome_title_wizard"));
        subTitleView.setText(localize("ID welcome_subtitle_wizard"));

         Typeface regularTypeface = TypefaceUtil.getRegularTypeface(app);

		titleView.setTypeface(TypefaceUtil.getBoldTypeface(app));
		subTitleView.setTypeface(regularTypeface);
         
		skipButton.setOnClickListener(this);
		continueButton.setOnClickListener(this);
		// setOnClickListener makes a view clickable, so clickability has to be turned off after
		// it.
		continueButton.setClickable(false);
		fadeIn(skipButton, 1000);

        // Must run after the views above are found, since the progress setup looks up its own
        // views from the same layout.
        startWelcomeProgress();

		String privacyUrl = SettingsManager.getStringSetting(
				getApplication(), "termsconditionsurlpolicy");
		String termsUrl = SettingsManager.getStringSetting(app,
				"termsconditionsurl");
		TextView termsAndPrivacy = (TextView) findViewById(R.id.tv_tc_startone);
		// applyLinks reports whether the links were set; only then does the continue button get a
		// ScrollLimitTouchListener with the R.dimen.eight pixel size.
		boolean linksApplied = TermsAndConditionsHelper.applyLinks(
				getApplicationContext(), termsAndPrivacy, termsUrl,
				privacyUrl, localize("ID sw_welcome_termsCond"),
				new TermsLinkCallback(this, termsUrl),
				new PrivacyLinkCallback(this, privacyUrl), false);
        if (linksApplied) {
			int exclusionHeight = getApplicationContext().getResources()
					.getDimensionPixelSize(R.dimen.eight);

			continueButton.setOnTouchListener(new ScrollLimitTouchListener(this,
					exclusionHeight));
		}
    }
    /**
     * Starts the summary screen without finishing this one, so back from the summary screen
     * returns here.
     */
    private void openNextActivity() {
        log("Opening next activity.");

        Intent intent;

        intent = new Intent(this, SetupWizardSummaryActivity.class);

        log("Next activity: SetupWizardSummaryActivity");

        startActivity(intent);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.continue_button: {
            /*
               * Launch next activity
               */
        	SmapiReportingController.sendEvent(SmapiReportingController.welcomeNextEvent(app));
            eventTracker.addReport(AccessEvents.welcomePageNextPressed(app));
            SettingsManager.setSwHideSkipNotification(app, false);
            // Continuing counts as accepting the terms; the check skips acceptTerms when they are
            // already accepted.
            if (!TermsAndConditionsHelper.isAccepted(getApplicationContext())) {
                TermsAndConditionsHelper.acceptTerms(getApplicationContext(), false);
            }
            openNextActivity();
            break;
        }
        case R.id.skip_button: {
            // Skip records the exit in both reporting channels before leaving.
            eventTracker.addReport(AccessEvents.exitWizard(app));
            SmapiReportingController.sendEvent(SmapiReportingController.pressNotNowEvent(app));
        	goToHomeScreen();
            break;
        }
        }
    }


    @Override
    public String getScreenId() {
        // Screen id used in this page's access reports, including the page-view report.
        return "Welcome Page";
    }

    /**
     * Sends a simple button report with the given screen id and title through the shared reporting
     * controller.
     */
    final void reportButtonClick(String screenId, String screenTitle) {
        SmapiController.getInstance().sendAppDownloadSimple("button", screenId, screenTitle);
    }
}
