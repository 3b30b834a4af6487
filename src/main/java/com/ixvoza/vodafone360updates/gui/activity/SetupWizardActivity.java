/*
 * Runs a multi-page setup wizard in which every page, from the welcome screen to the closing one,
 * is a separate instance of this Activity. Each page is started for result by the page before it,
 * with its 1-based position passed in an intent extra. The first instance builds static lists of
 * pages and of catalogue entries to install: a welcome page, one page per listed app found in the
 * catalogue or on the device, and a closing page. A background task hands the install list to the
 * agent once the welcome page gains focus. Later instances reuse the static lists, current step
 * and task, and closing happens through two broadcast actions so that every open page finishes.
 */
package com.ixvoza.vodafone360updates.gui.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.agent.Agent;
import com.ixvoza.vodafone360updates.controllers.Communication.CommunicationController;
import com.ixvoza.vodafone360updates.controllers.database.CatalogueTableController;
import com.ixvoza.vodafone360updates.utils.FinishWizardBroadcastReceiver;
import com.ixvoza.vodafone360updates.utils.L;
import com.ixvoza.vodafone360updates.utils.SettingsManager;

import java.util.ArrayList;

public class SetupWizardActivity extends CommonActivity implements View.OnClickListener {

	/**
	 * Package names in the order that step labels 0 to 3 index; onCreate passes each array index
	 * directly to addStep as the label.
	 */
	public static final String[] APPS_PACKAGE_NAMES = { "com.ixvoza.addressbook", "com.ixvoza.cloud", "com.wsandroid.suite.vodaemea", "com.ixvoza.smhs" };
	/**
	 * Static, so every page instance in the chain shares the list built by the first one; it is
	 * cleared and nulled only by the welcome instance's onDestroy or when too few pages exist.
	 */
	private static ArrayList<Step> mSteps;
	/**
	 * Catalogue entry ids queued for installation while the page list is built; shared statically
	 * with later instances.
	 */
	private static ArrayList<String> mInstallList;
	/**
	 * Step shown by the most recently created instance; the background report task reads it, so a
	 * newer page can replace it while a report is still running.
	 */
	private static Step mCurrentStep;
	/**
	 * Static so a single installation task runs across page instances; finishTask cancels it and
	 * resets it to null.
	 */
	private static InstallationTask mInstalationTask;
	private Agent mAgent;
	private AgentServiceBinder mService;
	private CatalogueTableController mCatalogue;
	private IntentFilter mBroadcastFilter;
	private FinishWizardBroadcastReceiver mBroadcastReceiver;
	private CommunicationController mCommunicationController;
	/**
	 * 1-based page position, so page n displays mSteps.get(n - 1).
	 */
	private int mCurStepPosition;	

	/**
	 * Page positions carried in EXTRA_SETUPWIZARD_STEP; a missing extra means the welcome page.
	 */
	private final int STEP_WELCOME = 1;
	private final int STEP_TWO = 2;
	private final int STEP_THREE = 3;
	private final int STEP_FOUR = 4;
	private final int STEP_FIVE = 5;
	private final int STEP_SIX = 6;
	private final String EXTRA_SETUPWIZARD_STEP = "com.ixvoza.vodafone360updates.EXTRA_SETUPWIZARD_STEP";
	private final String EXTRA_RESULT = "com.ixvoza.vodafone360updates.EXTRA_RESULT";

	public static final String BROADCAST_FINISH_WIZARD = "com.ixvoza.vodafone360updates.intent.action.FINISH_WIZARD";
	public static final String BROADCAST_FINISH_WIZARD_PAGES = "com.ixvoza.vodafone360updates.intent.action.FINISH_WIZARD_PAGES";

	/**
	 * Labels for addStep; 0 to 3 match APPS_PACKAGE_NAMES indexes, while -1 and 4 are the pages
	 * without an app.
	 */
	private final int STEP_LABEL_WELCOME = -1;
	private final int STEP_LABEL_CONTACTS = 0;
	private final int STEP_LABEL_CLOUD = 1;
	private final int STEP_LABEL_PROTECT = 2;
	private final int STEP_LABEL_DISCOVER = 3;
	private final int STEP_LABEL_ENJOY = 4;

	/**
	 * Sent to the previous page when Back is pressed; that page's onActivityResult ignores the
	 * code and simply re-enables its buttons.
	 */
	private final int RESULT_FINISH = -1;

	private boolean calledFromNotification = false;
	private boolean fromNotNowNotification = false;

	/**
	 * Cleared when a button starts another page or finishes, and restored in onActivityResult, so
	 * repeated taps cannot open the same step twice.
	 */
	private boolean handleClick = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.setup_wizard_screen);
		HugoApplication app = (HugoApplication) getApplication();
		app.initialize();
		mCatalogue = app.getCatalogue();
		mCommunicationController = app.getCommController();

		// Mark the wizard notification as sent
		if (!SettingsManager.isWizardNotificationSent(getApplication())) {
			SettingsManager.putBoolean(getApplication(), "wizardnotificationsent", true);
		}
		// If the Setup Wizard was already displayed, finish the Activity unless it
		// was started from the launcher or at a later step
		if (SettingsManager.isSetupWizardViewed(getApplication())) {
			// Only a repeated start at the welcome page that did not come from the launcher is
			// refused; later pages always pass, because they are started from within a running
			// wizard.
			if (!getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) &&
					getIntent().getIntExtra(EXTRA_SETUPWIZARD_STEP, STEP_WELCOME) == STEP_WELCOME) {
				L.log("SetupWizardActivity: Setup wizard has already run.");
				this.finish();
				return;
			}
		} else {
			// Set on the first run so that later non-launcher starts of the welcome page end at
			// the check above; showNotification sets it back to false.
			SettingsManager.putBoolean(getApplication(), "setupwizardviewed", true);
		}
		if (!SettingsManager.isWizardNotificationSent(getApplication())) {
			SettingsManager.putBoolean(getApplication(), "wizardnotificationsent", true);
		}

		// Check whether the Activity was opened from a notification
		calledFromNotification = getIntent().getBooleanExtra("com.ixvoza.vodafone360updates.intent.extra.FROM_NOTIFICTION", false);
		fromNotNowNotification = getIntent().getBooleanExtra("com.ixvoza.vodafone360updates.intent.extra.FROM_NOTNOW_NOTIFICATION", false);
		// Notification starts skip both the queuing of installs below and the installation task in
		// onWindowFocusChanged.
		if (calledFromNotification) {
			sendReport("setup_wizard_click_notification");
			// if the Activity was not opened from the "Not now" notification,
			// then send the Installations failed Notification
			if (!fromNotNowNotification) {
				// Posts the failed-installation notification unless the start came from the
				// notification that showNotification posts, whose intent sets both extras.
				sendFailedInstallationReport();
			}
		}

		// Populate list of steps and list of apps to be installed
		if (mSteps == null || mSteps.isEmpty()) {
			// Built only when no list exists, so for a 4-app catalogue the list is welcome, the
			// pages for the apps found, and the closing page, giving at most 6 pages.
			mSteps = new ArrayList<Step>();
			mInstallList = new ArrayList<String>();
			addStep(STEP_LABEL_WELCOME);

			int appsSize = APPS_PACKAGE_NAMES.length;
			for (int i = 0; i < appsSize; i++) {
				String packagename = APPS_PACKAGE_NAMES[i];
				Cursor cursor = mCatalogue.getApplicationByPackageName(packagename);
				if (cursor.moveToFirst()) {
					L.log("SetupWizardActivity: Application available on the catalogue. ");
					int status = cursor.getInt(cursor.getColumnIndex("status"));
					String entryId = cursor.getString(cursor.getColumnIndex("entryId"));
					// Only catalogue entries whose status column is 2 are queued, and only on a
					// normal start.
					if (status == 2 && !calledFromNotification) {
						mInstallList.add(entryId);
					}
					// An app gets a page if it is in the catalogue whatever its status, or else if
					// the package manager finds it installed.
					addStep(i);
				} else {
					try {
						getPackageManager().getApplicationInfo(packagename, 0);
						L.log("SetupWizardActivity: Application available in the device. ");
						addStep(i);
					} catch (final PackageManager.NameNotFoundException e) {
						L.log("SetupWizardActivity: Application not found on catalogue nor in the device. ");
					}
				}
				cursor.close();

			}

			addStep(STEP_LABEL_ENJOY);
		}

		// If list of applications is 2 or less, do not show Setup Wizard
		if (mSteps.size() <= 2) {
			// Two pages means only welcome and closing; nulling the list lets the next start
			// rebuild it from scratch.
			L.log("SetupWizardActivity: No applications from the Setup Wizard are available in Updates catalogue. Setup Wizard will not show up");
			mSteps = null;
			finish();
		} else {
			// Initialize installation service
			mService = new AgentServiceBinder(getApplicationContext());

			//Initialize the wizard setup step, get the current step from the intent extra if available.
			//Initialize the step label.
			mCurStepPosition = getIntent().getIntExtra(EXTRA_SETUPWIZARD_STEP, STEP_WELCOME);
			// For example an extra of 3 shows mSteps.get(2), the second app page; an extra larger
			// than the list size would throw here.
			mCurrentStep = mSteps.get(mCurStepPosition - 1);

			// Set Broadcast Listener, to finish Setup Wizard from any step
			mBroadcastReceiver = new FinishWizardBroadcastReceiver(new BroadcastHandler());
			mBroadcastFilter = new IntentFilter();
			// The last page listens for FINISH_WIZARD and all others for FINISH_WIZARD_PAGES; this
			// split drives the two-stage close described in onClick and onDestroy.
			if (mCurStepPosition == mSteps.size()) {
				mBroadcastFilter.addAction(BROADCAST_FINISH_WIZARD);
			} else {
				mBroadcastFilter.addAction(BROADCAST_FINISH_WIZARD_PAGES);
			}
			mBroadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
			// Registered only in this branch; onDestroy unregisters it only when it is non-null.
			registerReceiver(mBroadcastReceiver, mBroadcastFilter);

			// Set initial layout properties
			if (mCurStepPosition == STEP_WELCOME) {
				// The welcome page uses its own button row and shows no progress dots.
				setupWelcomeView(mCurStepPosition);
			} else {
				setupView(mCurStepPosition);
			}

			// Set report for page views
			sendReport("setup_wizard_view_page");

			L.log("SetupWizardActivity: Wizard Started");
		}
	}

	/**
	 * Tears down this page; when it is the welcome page it also resets the shared wizard state for
	 * the whole chain.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the welcome instance clears the shared lists and cancels the task, so closing a
		// later page leaves them intact for the pages still open.
		if (mCurStepPosition == STEP_WELCOME) {
			if (mSteps != null) {
				mSteps.clear();
				mSteps = null;
			}
			if (!mInstallList.isEmpty()) {
				mInstallList.clear();
			}

			// Cancels the installation task and nulls the static field so a later welcome page can
			// start a new one.
			finishTask();

			new Handler().postDelayed(new Runnable() {
				public void run() {
				}
			}, 100L);

			// The welcome page receives FINISH_WIZARD_PAGES, and its destruction sends this
			// broadcast to close the last page, which listens only for FINISH_WIZARD.
			Intent intent = new Intent(BROADCAST_FINISH_WIZARD);
			sendBroadcast(intent);
		}
		// Unbind service
		if (mService != null) {
			// Releases the agent service binding made in onCreate.
			mService.unbind();
		}
		if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Called when a page started from this one returns, for example after Back; the request and
	 * result codes are not checked.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Restores tap handling and re-enables this page's buttons, which were disabled when the
		// next page was started.
		handleClick = true;

		if (mCurStepPosition == STEP_WELCOME) {
			// enable welcome buttons
			((Button) findViewById(R.id.skip_button)).setClickable(true);
			((Button) findViewById(R.id.skip_button)).setEnabled(true);
			((Button) findViewById(R.id.continue_button)).setClickable(true);
			((Button) findViewById(R.id.continue_button)).setEnabled(true);
		} else {
			// enable wizard buttons
			((Button) findViewById(R.id.back_button)).setClickable(true);
			((Button) findViewById(R.id.back_button)).setEnabled(true);
			((Button) findViewById(R.id.next_button)).setClickable(true);
			((Button) findViewById(R.id.next_button)).setEnabled(true);
		}
	}

	/**
	 * Handles all four wizard buttons; every branch except Back disables both buttons of its row
	 * first.
	 */
	@Override
	public void onClick(View view) {
		// handles the click to avoid user clicking many times on the buttons
		if (handleClick) {
			switch (view.getId()) {
			case R.id.continue_button:
				// disable welcome buttons
				handleClick = false;
				((Button) findViewById(R.id.skip_button)).setEnabled(false);
				((Button) findViewById(R.id.skip_button)).setClickable(false);
				((Button) findViewById(R.id.continue_button)).setEnabled(false);
				((Button) findViewById(R.id.continue_button)).setClickable(false);

				// Starts page 2 for result, so this welcome page stays in the stack underneath it.
				Intent i = new Intent(this, SetupWizardActivity.class);
				i.putExtra(EXTRA_SETUPWIZARD_STEP, STEP_TWO);
				startActivityForResult(i, 0);
				break;
			case R.id.skip_button:
				handleClick = false;
				((Button) findViewById(R.id.skip_button)).setEnabled(false);
				((Button) findViewById(R.id.skip_button)).setClickable(false);
				((Button) findViewById(R.id.continue_button)).setEnabled(false);
				((Button) findViewById(R.id.continue_button)).setClickable(false);
				
				// Sent before the sleep and notification; the sleep blocks the UI thread for half
				// a second before the wizard closes.
				sendReport("setup_wizard_not_now");
				
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					L.log("SetupWizard: Failed sleep");
				}
				// Resets the viewed flag and posts an invitation to reopen the wizard later.
				showNotification();
				finish();
				break;
			case R.id.back_button:
				Intent intent = new Intent();
				intent.putExtra(EXTRA_RESULT, RESULT_FINISH);
				// Back ends only this page; the previous page stays open and re-enables its
				// buttons in onActivityResult.
				setResult(RESULT_FINISH, intent);
				finish();
				break;
			case R.id.next_button:
				// disable wizard buttons
				handleClick = false;
				((Button) findViewById(R.id.back_button)).setEnabled(false);
				((Button) findViewById(R.id.back_button)).setClickable(false);
				((Button) findViewById(R.id.next_button)).setEnabled(false);
				((Button) findViewById(R.id.next_button)).setClickable(false);

				// Next on the last page broadcasts FINISH_WIZARD_PAGES, which ends the welcome
				// page and every middle page; the welcome page's onDestroy then sends
				// FINISH_WIZARD to end this last page.
				if (mCurStepPosition == mSteps.size()) {
					Intent intentFinish = new Intent(BROADCAST_FINISH_WIZARD_PAGES);
					sendBroadcast(intentFinish);
				} else {

					// For example Next on page 3 of 5 starts a new instance with position 4.
					Intent intent2 = new Intent(this, SetupWizardActivity.class);
					intent2.putExtra(EXTRA_SETUPWIZARD_STEP, mCurStepPosition + 1);

					startActivityForResult(intent2, 0);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Start Installation after onResume is called
		if (mCurStepPosition == STEP_WELCOME && !calledFromNotification) {
			// The static null check starts the task once even though focus can change many times;
			// onWindowFocusChanged runs after onResume, once the window is shown.
			if (mInstalationTask == null) {
				L.log("SetupWizardActivity: onWindowFocusChanged execute task ");
				mInstalationTask = (InstallationTask) new InstallationTask();
				mInstalationTask.execute();
			}
		}
	}

	/**
	 * 
	 * Shows the Notification to the user, to invite again to the Setup Wizard
	 * 
	 */
	public void showNotification() {
		// Clearing both values lets the wizard run again from the notification and lets each page
		// view be reported again, because sendViewPageReport compares against the stored page.
		SettingsManager.putBoolean(getApplication(), "setupwizardviewed", false);
		SettingsManager.putInt(getApplication(), "wizardreport", 0);
		// Prepare intent which is triggered if the notification is clicked
		Intent intent = new Intent(this, SetupWizardActivity.class);
		// These extras make onCreate report a notification click without posting the
		// failed-installation notification.
		Bundle translateBundle = new Bundle();
		translateBundle.putBoolean("com.ixvoza.vodafone360updates.intent.extra.FROM_NOTIFICTION", true);
		translateBundle.putBoolean("com.ixvoza.vodafone360updates.intent.extra.FROM_NOTNOW_NOTIFICATION", true);
		intent.putExtras(translateBundle);
		NotificationManager notificationManager = (NotificationManager) this
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);

		String title = this.getString(R.string.wizard_notification_title);
		String text = this.getString(R.string.wizard_notification_text);
		Notification mNotification = new Notification(R.drawable.notification_icon, text, System.currentTimeMillis());
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		mNotification.defaults = Notification.DEFAULT_SOUND;

		// FLAG_UPDATE_CURRENT replaces the extras of any pending intent already posted for this
		// activity.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.setLatestEventInfo(getApplicationContext(), title, text, pendingIntent);
		// Notification id 0 is separate from id 5 used by sendFailedInstallationReport, so both
		// can be shown together.
		notificationManager.notify(0, mNotification);
		sendReport("setup_wizard_show_notification");
	}

	/**
	 * Sets the component of the welcome screen.
	 * 
	 * @param stepPosition
	 */
	private void setupWelcomeView(int stepPosition) {
		// Set Header
		findViewById(R.id.header_brand).setClickable(false);
		// The header is made inert and its settings and about buttons are hidden while the wizard
		// is showing.
		findViewById(R.id.header_brand).setFocusable(false);
		findViewById(R.id.header_btn_settings).setVisibility(View.GONE);
		findViewById(R.id.header_btn_about).setVisibility(View.GONE);

		// Set Footer
		findViewById(R.id.progress_container).setVisibility(View.GONE);
		findViewById(R.id.buttons).setVisibility(View.GONE);

		// Set welcome buttons
		findViewById(R.id.welcome_buttons).setVisibility(View.VISIBLE);
		// The welcome page uses the skip and continue buttons; the progress dots and back/next row
		// are hidden above.
		Button btn_skip = (Button) findViewById(R.id.skip_button);
		Button btn_continue = (Button) findViewById(R.id.continue_button);
		btn_skip.setText(R.string.btn_skip_text);
		btn_skip.setOnClickListener(this);
		btn_continue.setText(R.string.btn_continue_text);
		btn_continue.setOnClickListener(this);

		// Set Content
		findViewById(R.id.header_brand).setVisibility(View.INVISIBLE);
		((ImageView) findViewById(R.id.logo_image)).setImageResource(mCurrentStep.image);
		((TextView) findViewById(R.id.step_top_description)).setText(mCurrentStep.topDescription);
		((TextView) findViewById(R.id.step_description)).setText(mCurrentStep.description);

	}

	/**
	 * Sets all the elements of the view that we will display to the user
	 * 
	 * @param stepPosition
	 *         The actual step in the wizard
	 */
	private void setupView(int stepPosition) {
		// Set Header
		findViewById(R.id.header_brand).setClickable(false);
		findViewById(R.id.header_brand).setFocusable(false);
		findViewById(R.id.header_btn_settings).setVisibility(View.GONE);
		findViewById(R.id.header_btn_about).setVisibility(View.GONE);

		// Set Footer
		int numberSteps = mSteps.size();
		// Cases fall through to hide the unused dots: with 4 pages, case 4 hides dots 4 and 5 and
		// leaves dots 1 to 3 for pages 2 to 4; with 6 pages none are hidden.
		switch (numberSteps) {
		case 2:
			findViewById(R.id.progress_dot_2).setVisibility(View.GONE);
		case 3:
			findViewById(R.id.progress_dot_3).setVisibility(View.GONE);
		case 4:
			findViewById(R.id.progress_dot_4).setVisibility(View.GONE);
		case 5:
			findViewById(R.id.progress_dot_5).setVisibility(View.GONE);
			break;
		default:
			break;
		}

		Button btn_back = (Button) findViewById(R.id.back_button);
		Button btn_next = (Button) findViewById(R.id.next_button);
		btn_back.setText(R.string.btn_back_text);
		btn_back.setOnClickListener(this);
		btn_next.setText(R.string.btn_next_text);
		btn_next.setOnClickListener(this);

		// Set Content
		if (stepPosition == mSteps.size()) {
			// The closing page shows no app name in the header.
			findViewById(R.id.header_brand).setVisibility(View.INVISIBLE);
		} else {
			((TextView) findViewById(R.id.header_brand_name)).setText(mCurrentStep.name);
		}
		((ImageView) findViewById(R.id.logo_image)).setImageResource(mCurrentStep.image);
		((TextView) findViewById(R.id.step_top_description)).setText(mCurrentStep.topDescription);
		((TextView) findViewById(R.id.step_description)).setText(mCurrentStep.description);

		// Page n checks dot n - 1, for example page 3 checks progress_dot_2, because the welcome
		// page has no dot.
		switch (stepPosition) {
		case STEP_TWO:
			((ToggleButton) findViewById(R.id.progress_dot_1)).setChecked(true);
			break;
		case STEP_THREE:
			((ToggleButton) findViewById(R.id.progress_dot_2)).setChecked(true);
			break;
		case STEP_FOUR:
			((ToggleButton) findViewById(R.id.progress_dot_3)).setChecked(true);
			break;
		case STEP_FIVE:
			((ToggleButton) findViewById(R.id.progress_dot_4)).setChecked(true);
			break;
		case STEP_SIX:
			((ToggleButton) findViewById(R.id.progress_dot_5)).setChecked(true);
			break;
		default:
			break;
		}

		// The last page turns Next into Finish; its click is handled by the last-page branch in
		// onClick.
		if (stepPosition == mSteps.size()) {
			btn_next.setText(R.string.btn_finish_text);
		}
	}

	/**
	 * Sends view page report.
	 */
	private void sendViewPageReport() {
		// The stored value is the highest page already reported, so each page is reported once
		// until showNotification resets it to 0.
		int reportPage = SettingsManager.getWizardReportedPage(getApplication());
		if (reportPage < mCurStepPosition) {
			L.log("SetupWizard: Sending step report. ");
			// Send view page report
			final String stepCount = String.valueOf(mSteps.size());
			// Lookups and the network request run off the UI thread, while the stored page is
			// updated right after execute, before the request completes.
			new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(Void... params) {
					// Id stays 0 and version stays empty when the app is found only on the device
					// or the page has no app.
					int id = 0;
					String appName = "";
					String appVersion = "";
					String numPage;
					String totalPages;
					// Welcome and closing pages have an empty package name, so they take the else
					// branch below.
					if (mCurrentStep.packageName.length() > 0) {
						String packagename = mCurrentStep.packageName;
						// The catalogue is checked first, as in onCreate; the package manager is
						// used only when the catalogue has no entry.
						Cursor cursor = mCatalogue.getApplicationByPackageName(packagename);
						if (cursor.moveToFirst()) {
							// The entry id read here selects the details row that gives the
							// display name and version.
							id = cursor.getInt(cursor.getColumnIndex("entryId"));
							cursor = mCatalogue.getApplicationDetailsByEntryId(id);
							appName = cursor.getString(cursor.getColumnIndex("display_name"));
							appVersion = cursor.getString(cursor.getColumnIndex("version"));
						} else {
							try {
								ApplicationInfo appInfo = getPackageManager().getApplicationInfo(packagename, 0);
								// Falls back to the package name when no ApplicationInfo is
								// returned.
								appName = (String) (appInfo != null ? getPackageManager().getApplicationLabel(appInfo) : packagename);

								PackageInfo pInfo = getPackageManager().getPackageInfo(packagename, 0);
								if (pInfo != null) {
									appVersion = pInfo.versionName;
								} else {
									appVersion = "(unknown)";
								}
								L.log("SetupWizardActivity: Application available in the device. ");

							} catch (final PackageManager.NameNotFoundException e) {
								L.log("SetupWizardActivity: Application not found on catalogue nor in the device. ");
							}
						}

						numPage = String.valueOf(mCurStepPosition);
						totalPages = stepCount;

						cursor.close();
					} else {
						// The closing page is identified by its name resource and reported under a
						// separate finish string.
						appName = getString(R.string.wizard_welcome_title);
						if (mCurrentStep.name == R.string.wizard_enjoy_title) {
							appName = getString(R.string.wizard_report_finish);
						}

						numPage = String.valueOf(mCurStepPosition);
						totalPages = stepCount;
					}

					// anyway send the report
					mCommunicationController.issueSetupWizardViewPageRequest(String.valueOf(id), appName, appVersion, numPage, totalPages);

					// The task's result is not used; the report is sent whichever branch ran.
					return true;
				}

			}.execute();
			// Records this page so a later visit, for example after Back, does not report it
			// twice.
			SettingsManager.putInt(getApplication(), "wizardreport", mCurStepPosition);

		} else {
			L.log("SetupWizard: Report already sent for page " + String.valueOf(mCurStepPosition));
		}
	}

	/**
	 * Sends a generic Setup Wizard report in the background.
	 * 
	 * @param type
	 *         the report type
	 * 
	 */
	private void sendGenericReport(final String type) {
		// Send report
		new AsyncTask<Void, Void, Boolean>() {
			// Runs on a worker thread; the one-second wait for the notification report does not
			// block the UI.
			@Override
			protected Boolean doInBackground(Void... params) {
				if (type.equals("setup_wizard_show_notification")) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {

					}
				}
				mCommunicationController.issueSetupWizardRequest(type);
				return true;
			}
		}.execute();
	}

	/**
	 * Send Setup Wizard report.
	 * 
	 * @param type
	 *         The type of the event.
	 * 
	 */
	private void sendReport(String type) {
		// Page views go through the once-per-page check; every other event type is sent each time
		// it occurs.
		if (type.equals("setup_wizard_view_page")) {
			sendViewPageReport();
		} else {
			sendGenericReport(type);
		}
	}

	/**
	 * Create a new step.
	 * 
	 * @param stepLable
	 */
	private void addStep(int stepLable) {
		// A new Step starts with -1 resources and an empty package name; only app labels set the
		// package name.
		Step step = new Step();
		switch (stepLable) {
		case STEP_LABEL_WELCOME:
			step.name = R.string.wizard_welcome_title;
			step.image = R.drawable.setupwizard_welcome;
			step.topDescription = R.string.wizard_welcome_top_text;
			step.description = R.string.wizard_welcome_text;
			break;
		case STEP_LABEL_CONTACTS:
			step.name = R.string.wizard_contacts_title;
			step.image = R.drawable.setupwizard_contacts;
			step.topDescription = R.string.wizard_contacts_top_text;
			step.description = R.string.wizard_contacts_text;
			step.packageName = APPS_PACKAGE_NAMES[0];
			break;
		case STEP_LABEL_CLOUD:
			step.name = R.string.wizard_cloud_title;
			step.image = R.drawable.setupwizard_cloud;
			step.topDescription = R.string.wizard_cloud_top_text;
			step.description = R.string.wizard_cloud_text;
			step.packageName = APPS_PACKAGE_NAMES[1];
			break;
		case STEP_LABEL_PROTECT:
			step.name = R.string.wizard_protect_title;
			step.image = R.drawable.setupwizard_protect;
			step.topDescription = R.string.wizard_protect_top_text;
			step.description = R.string.wizard_protect_text;
			step.packageName = APPS_PACKAGE_NAMES[2];
			break;
		case STEP_LABEL_DISCOVER:
			step.name = R.string.wizard_discover_title;
			step.image = R.drawable.setupwizard_discover;
			step.topDescription = R.string.wizard_discover_top_text;
			step.description = R.string.wizard_discover_text;
			step.packageName = APPS_PACKAGE_NAMES[3];
			break;
		case STEP_LABEL_ENJOY:
			step.name = R.string.wizard_enjoy_title;
			step.image = R.drawable.setupwizard_enjoy;
			step.topDescription = R.string.wizard_enjoy_top_text;
			step.description = R.string.wizard_enjoy_text;
			break;
		// An unknown label still appends a Step with default values.
		default:
			break;
		}
		// Appended in call order, so list order is page order and index + 1 is the page position.
		mSteps.add(step);
	}

	/**
	 * Finishes this page on either message code, so the two broadcast actions end pages the same
	 * way.
	 */
	private class BroadcastHandler extends Handler {
		public static final int MESSAGE_FINISH_WIZARD = 1;
		public static final int MESSAGE_FINISH_WIZARD_PAGES = 2;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_FINISH_WIZARD:
				L.log("SetupWizardActivity: Got MESSAGE_FINISH_WIZARD to finish Activity.");
				finish();
				break;
			case MESSAGE_FINISH_WIZARD_PAGES:
				L.log("SetupWizardActivity: Got MESSAGE_FINISH_WIZARD_PAGES to finish Activity.");
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Static through mInstalationTask, so one run covers the whole wizard.
	 */
	private class InstallationTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... arg0) {
			// Get the agent and start installation of Setup Wizard apps
			mAgent = mService.getService();
			// Returns false when the agent is not yet bound or nothing is queued; nothing reads
			// the result.
			Boolean result = false;
			if (mAgent != null && !mInstallList.isEmpty()) {
				L.log("SetupWizardActivity: agent instance is not null and aplications list is not empty, will start Setup Wizard installations.");
				// Passes the shared static list, which the welcome page's onDestroy may clear
				// while this runs.
				result = mAgent.installWizardApps(mInstallList);
			} else {
				L.log("SetupWizardActivity: agent instance is null ou there are no applications to install.");
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * Represents one step of the wizard setup
	 */
	private class Step {
		/**
		 * Resource ids for title, image and texts; -1 means none set.
		 */
		private int name = -1;
		private int image = -1;
		private int topDescription = -1;
		private int description = -1;
		/**
		 * Empty for the welcome and closing pages; sendViewPageReport uses this to tell them apart
		 * from app pages.
		 */
		private String packageName = "";

		public Step() {
		}
	}

	private void finishTask() {
		if (mInstalationTask != null) {
			// Passing true may interrupt the background thread during installWizardApps.
			mInstalationTask.cancel(true);
			mInstalationTask = null;
		}
	}

	/**
	 * Posts a notification, id 5, that opens AllEmbeddedServicesActivity in a new task when
	 * tapped.
	 */
	private void sendFailedInstallationReport() {
		NotificationManager notificationManager = (NotificationManager) this
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);

		Notification mNotification = new Notification(R.drawable.notification_icon, this
				.getString(R.string.installfailed_notification_title), System.currentTimeMillis());
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		mNotification.defaults = Notification.DEFAULT_SOUND;

		// FLAG_ACTIVITY_NEW_TASK lets the notification launch the screen outside this wizard's
		// task.
		final Intent launchIntent = new Intent(this, AllEmbeddedServicesActivity.class);
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(SetupWizardActivity.this, 0, launchIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		mNotification.setLatestEventInfo(getApplicationContext(), 
				this.getString(R.string.installfailed_notification_title), 
				this.getString(R.string.installfailed_notification_text), pendingIntent);
		notificationManager.notify(5, mNotification);
	}
}
