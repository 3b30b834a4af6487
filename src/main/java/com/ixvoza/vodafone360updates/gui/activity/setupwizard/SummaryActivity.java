/*
 * Shows the setup wizard's summary of services and lets the user tick or untick each one, then
 * either ends the wizard or moves on to activation. onCreate decides whether service icons still
 * need downloading. populateSummary then either locks the screen and starts the icon download, or
 * builds one row per service from the services table. The main button goes through onClick: with
 * nothing ticked the wizard ends here, and otherwise it leads to checkConnectionAndProceed, then
 * checkRoamingAndProceed, then openActivation. Dialog answers return to onActivityResult under
 * request code 1 (roaming) or 2 (mobile connection).
 */
package com.ixvoza.vodafone360updates.gui.activity.setupwizard;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.agent.Agent;
import com.ixvoza.vodafone360updates.controllers.analytics.Analytics;
import com.ixvoza.vodafone360updates.controllers.analytics.AnalyticsEvent;
import com.ixvoza.vodafone360updates.controllers.data.LocalisedStrings;
import com.ixvoza.vodafone360updates.controllers.data.ServicesTableController;
import com.ixvoza.vodafone360updates.controllers.data.SetupOptionsController;
import com.ixvoza.vodafone360updates.gui.constants.SetupStrings;
import com.ixvoza.vodafone360updates.gui.activity.AgentConnector;
import com.ixvoza.vodafone360updates.gui.view.ScrollChangedScrollView;
import com.ixvoza.vodafone360updates.utils.AppSettings;
import com.ixvoza.vodafone360updates.utils.Localized;
import com.ixvoza.vodafone360updates.utils.Logger;
import com.ixvoza.vodafone360updates.utils.NetworkUtils;

import java.io.File;
import java.io.IOException;

public class SummaryActivity
        extends SetupWizardCommonActivity
        implements OnClickListener, Localized{
	ServicesTableController servicesTableController;
	private LocalisedStrings stringsController;
	private int requestType;
	Handler handler;

	/**
	 * True when icon downloads are expected but not all icons were available at creation. It makes
	 * populateSummary start the download instead of building the list, and onIconsDownloaded
	 * clears it once the counts match.
	 */
	private boolean busy = false;
	/**
	 * Guards onClick so that a second click is ignored while one is being handled. onClick and
	 * showLayout set it back to true.
	 */
	private boolean clickable  = true;
	/**
	 * Set by updateButton from whether any service is user-selected. The main button reads it to
	 * choose between ending the wizard and proceeding.
	 */
	private boolean allUnchecked = false;
	private SetupOptionsController setupOptionsController;
	
	private String translate(String key) {
	    return stringsController.lookup(key);
	}
	
	AgentConnector agentConnector;   	
	Agent agent;
	/**
	 * Returned by shouldShowNotification. It is cleared whenever the wizard ends from this screen.
	 */
	private boolean showNotification = true;
	
	/**
	 * Scroll indices read by updateSummaryLine. The value -1 means not yet known, and the line is
	 * left untouched until both indices are set.
	 */
	protected int previousIndex = -1;
    protected int currentIndex = -1;
    protected boolean suppressLine = false;

	/**
	 * While true, back shows a toast instead of finishing. It is set when the main button is
	 * pressed and cleared only when the mobile-connection dialog is shown.
	 */
	private boolean backBlocked = false;

    /**
     * Recursively enables or disables the view and every descendant, so a whole layout can be
     * locked behind the busy overlay and unlocked again in showLayout.
     */
    private void setChildrenEnabled(View view, boolean enabled) {
		view.setEnabled(enabled);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
				setChildrenEnabled(((ViewGroup)view).getChildAt(i), enabled);
			}
		}
	}

	// shuts down the agent and shows the service error dialog
	static void shutdownAgentAndShowError(SummaryActivity activity) {
		// Locking on the activity lets concurrent callers fetch the agent at most once. This is
		// the only place the agent field is assigned, so onDestroy only shuts down an agent
		// fetched here.
		synchronized (activity) {
			if (activity.agent == null) {
				activity.agent = activity.agentConnector.getAgent();
			}
			activity.agent.shutdown();
			Intent i = new Intent(activity, SetupWizardDialogActivity.class);
			i.putExtra("sw_dialog_type", 11);
			activity.startActivityForResult(i, 0);
		}
	}
	
	/*
	  Ask the user whether to continue while roaming
	 */
	private void showRoamingDialog() {
		// The answer returns to onActivityResult with request code 1: OK continues to activation,
		// and any other result defers the wizard.
		Intent i = new Intent(this, SetupWizardDialogActivity.class);
		i.putExtra("sw_dialog_type", 13);
		startActivityForResult(i, 1);
	}	

	/**
	 * The screen is locked first, then one of three paths runs. With no data connection, a thread
	 * waits for one. If the connection needs verifying, ConnectionCheckThread runs. Otherwise the
	 * roaming check follows directly.
	 */
	final void checkConnectionAndProceed() {
		// put up the progress screen
		showBusyOverlay();
		showWaitingScreen();
		
		if (!NetworkUtils.hasDataConnection(getApplication())) {
			// no data connection yet, so wait for one
    		new WaitForConnectionThread(this).start();
    	} else if (NetworkUtils.requiresConnectionCheck(getApplication())) {
    	    startConnectionCheck();
		} else {
			checkRoamingAndProceed();
		}
	}

	private void showWaitingText() {
	    TextView progressText = (TextView)findViewById(R.id.progress_description);
	    progressText.setText(lookupText("ID sw_wait3gconnection_text"));
    }

    // show the "please wait" screen
    private void showBusyOverlay() {
        View overlay = findViewById(R.id.busy);
        if (overlay != null) {
            overlay.setVisibility(View.VISIBLE);
            overlay.setOnTouchListener(new BusyTouchListener(this));
        }
        
        View main = findViewById(R.id.mainLayout);
        if (main != null) {
            setChildrenEnabled(main, false);
        }
        
    }

    // start looking for an internet connection
	final void startConnectionCheck() {
        ConnectionCheckThread connTest;
        connTest = new ConnectionCheckThread(this);
        connTest.start();
    }

	/**
	 * Custom builds skip the roaming check entirely. Otherwise the roaming dialog appears both
	 * when the active network is roaming and when there is no active network info, so only a known
	 * non-roaming network goes straight to activation.
	 */
	final void checkRoamingAndProceed() {
		HugoApplication app = (HugoApplication) getApplication();
        if (app.isCustomBuild()) {
	    	openActivation();
		} else {
	        Logger.log("SummaryActivity: (Vanilla) At least one service selected. Continue.");
            ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE); 
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null) {
            	boolean isRoaming = info.isRoaming();
	            Logger.log("SummaryActivity: (Vanilla) isRoaming(" + isRoaming + ")"); 
	            if (isRoaming) {
                    showRoamingDialog();
                } else {
                    openActivation();
                }
            } else {
            	Logger.log("SummaryActivity: (Vanilla) NetworkInfo is null");
                showRoamingDialog();
            } 
		}
	}
	
	private void openActivation() {
	    Logger.log("SummaryActivity: Proceed to Activation page. ");
	    // The runnable is queued on the handler, so it runs only after this method has returned
	    // and startActivity has already been called.
	    handler.post(new OpenActivationRunnable(this));
	    Intent i = new Intent(this, ActivationActivity.class);
        startActivity(i);
	}  
	
	private void updateButton() {
	    Button button = (Button) findViewById(R.id.button);
	    button.setOnClickListener(this);
	    
	    // The table is re-queried on every call, so the label follows the stored selection: no
	    // selected row gives Exit and sets allUnchecked, and one or more gives Next. Only the
	    // first row is checked before the cursor is closed.
	    Cursor selectedCursor = servicesTableController.queryUserSelected();
	    boolean selectionEmpty = !selectedCursor.moveToFirst();
	    selectedCursor.close();
	    if (selectionEmpty) {
	        button.setText(translate("ID sw_buttonExit"));
	        allUnchecked = true;
	    } else {
	        button.setText(translate("ID sw_buttonNext"));
	        allUnchecked = false;
	    }
	}
	
	final void populateSummary() {	    
	    // When busy, the service list is not built at all. The content is hidden behind the
	    // overlay and IconDownloadTask is started.
	    if (busy) {
            findViewById(R.id.busy).setVisibility(View.VISIBLE);
            findViewById(R.id.busy).setOnTouchListener(new BusyOverlayTouchListener(this));
            findViewById(R.id.layout_content).setVisibility(View.GONE);
            showWaitingText();
            IconDownloadTask task = new IconDownloadTask(this);
            task.execute();
	    } else {
    	    TextView title = (TextView) findViewById(R.id.top_title);
    	    TextView text = (TextView) findViewById(R.id.top_text);
    	    title.setText(translate("ID sw_summ_mainTitle"));
    	    text.setText(translate("ID sw_summ_mainText"));
    	    
    	    if(this.setupOptionsController.isTermsEnabled()) {
    	        text = (TextView) findViewById(R.id.tc_access_text);
    	        String textTC = translate("ID sw_summ_termsCond");
                // Text matching the open and close patterns becomes underline tags, which
                // Html.fromHtml then renders, so the marked span appears underlined. The whole
                // text view is the click target.
                textTC = replaceAllMatches(textTC, SetupStrings.termsOpenPattern, "<u>");
                textTC = replaceAllMatches(textTC, SetupStrings.termsClosePattern, "</u>");
                text.setText(Html.fromHtml(textTC));
                text.setOnClickListener(this);
    	    }
    	    
    	    updateButton();
    	    
    	    LinearLayout list = (LinearLayout) findViewById(R.id.list);
    	    Cursor serviceListCursor = servicesTableController.queryServiceList();
    	    LayoutInflater layoutInflater = getLayoutInflater();
    	    // Column indices are looked up once, before the loop, and every row is read through
    	    // them.
    	    int first = serviceListCursor.getColumnIndex("package_name");
            int second = serviceListCursor.getColumnIndex("display_name");
            int third = serviceListCursor.getColumnIndex("activation_text");
            int fourth = serviceListCursor.getColumnIndex("summary_icon_url");
            int fifth = serviceListCursor.getColumnIndex("user_selected");
            if (serviceListCursor.moveToFirst()) {
                do {
                    View view = layoutInflater.inflate(R.layout.summary_item, list, false);
                    
                    String packageName = serviceListCursor.getString(first);
                    
                    // The package name is stored as the tag of the row, its checkbox and its info
                    // icon. onClick reads these tags to know which service was touched.
                    view.setTag(packageName);
                    
                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                    if (checkBox != null) {
                        // A stored user_selected of 1 ticks the box; any other value leaves it
                        // unticked.
                        checkBox.setChecked((serviceListCursor
                                        .getInt(fifth) == 1));
                        checkBox.setTag(packageName);
                        checkBox.setOnClickListener(this);
                    }
                    String imageFileName = serviceListCursor.getString(fourth);
                    
                    if (imageFileName != null) {
                        // Bundled icons are opened from assets with the first character dropped,
                        // so "/sw_data/a.png" opens asset "sw_data/a.png". Any other path is
                        // resolved under the app's files directory, so "/icons/a.png" becomes
                        // filesDir + "/icons/a.png". A missing icon is only logged, and the row is
                        // added without one.
                        if (imageFileName.contains("/sw_data")) {
                            try {
                                Drawable d = Drawable.createFromStream(getAssets().open(imageFileName.substring(1)), null);
                                ImageView icon = (ImageView)view.findViewById(R.id.service_icon);
                                icon.setImageDrawable(d);
                            } catch (IOException e) {
                                Logger.log("SummaryActivity: No image was found with file name " + imageFileName + " for the service " + serviceListCursor.getString(second));
                            }
                        } else {
                            imageFileName = this.getApplication().getFilesDir() + imageFileName;
                            File f = new File(imageFileName);
                            if (f.exists()) {
                                Bitmap b = BitmapFactory.decodeFile(f.getAbsolutePath());
                                ImageView icon = (ImageView)view.findViewById(R.id.service_icon);
                                icon.setImageBitmap(b);
                            } else {
                                Logger.log("SummaryActivity: No image was found with file name " + imageFileName + " for the service " + serviceListCursor.getString(second));
                            }
                        }   
                    } 
                    TextView textView = (TextView) view.findViewById(R.id.service_name);
                    textView.setText(serviceListCursor.getString(second));
                    
                    TextView activationText = (TextView) view.findViewById(R.id.service_text);
                    activationText.setText(serviceListCursor.getString(third));
                    
                    // The info icon carries the package name so that onClick can open that
                    // service's detail page.
                    ImageView notificationButton = (ImageView) view.findViewById(R.id.status_icon);
                    notificationButton.setImageResource(R.drawable.notification_info);
                    notificationButton.setTag(packageName);
                    notificationButton.setOnClickListener(this);
                    list.addView(view);
                    
                } while (serviceListCursor.moveToNext());
            } else {
                Logger.log("SummaryActivity: No services returned by ServicesTableController");
            }
            // The cursor is closed only after every row has been read.
            serviceListCursor.close();
            setupOptionsController.resetOptions();
            setupOptionsController.refreshOptions();

            final ScrollChangedScrollView scrollView = (ScrollChangedScrollView) findViewById(R.id.scroll_list_view);
            scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ScrollLayoutListener(this, scrollView));
            scrollView.setOnScrollChangedListener(new ScrollChangeListener(this));
            list.getViewTreeObserver().addOnGlobalLayoutListener(new ListLayoutListener(this, list));
	    }
	}	
	
	@Override
    protected final boolean shouldShowNotification() {
        return showNotification ;
    }
	
	@Override
	public final String getScreenName() {
		return "Service selection Summary Page";
	}

	protected final void showWaitingScreen() {
        TextView progressText = (TextView)findViewById(R.id.progress_description);
        progressText.setText(lookupText("ID sw_waiting_screenText"));
    }

	@Override
	public final void onIconsDownloaded() {
	    Logger.log("SummaryIcon: Received callback onServiceIconDownloadSuccessful");
	    // If the stored service count differs from the expected icon count, the same dialog type
	    // as in shutdownAgentAndShowError is shown. It uses request code 0, which onActivityResult
	    // passes only to the superclass. Only matching counts clear busy and unlock the layout.
	    if (servicesTableController.getServiceCount() != AppSettings.getExpectedIconCount(getApplication())) {
            Logger.log("SummaryIcon: Not the same number of images and services were downloaded. Showing popup");
            Intent i = new Intent(this, SetupWizardDialogActivity.class);
            i.putExtra("sw_dialog_type", 11);
            startActivityForResult(i, 0);
	    } else {
	        Logger.log("SummaryIcon: Service icons were downloaded successfully, show layout");
	        busy = false;
	        // The runnable is posted through the handler created in onCreate, so the view changes
	        // in showLayout run on the main looper even if this callback arrives from another
	        // thread.
	        handler.post(new ShowLayoutRunnable(this));
	    }
	}
	
	/**
	 * Undoes showBusyOverlay: hides the overlay, re-enables the main layout and accepts clicks
	 * again.
	 */
	public final void showLayout() {
	    clickable = true;
	    
	    View overlay = findViewById(R.id.busy);
        if (overlay != null) {
            overlay.setVisibility(View.GONE);
        }
        
        View main = findViewById(R.id.mainLayout);
        if (main != null) {
            setChildrenEnabled(main, true);
        }
        
	}


	@Override
	public final void onDownloadFinished(boolean success, String imageName) {
		// not interested here
		
	}
	
	/**
	 * The line is shown only when the index has moved forward and is not suppressed. For example,
	 * previous 3 and current 7 shows it, while previous 7 and current 3 hides it. Nothing changes
	 * until both indices are non-negative.
	 */
	protected final void updateSummaryLine() {
	    if (currentIndex >= 0 && previousIndex >= 0) {
            View summaryLine = findViewById(R.id.sw_summary_line);
            if (currentIndex > previousIndex && !suppressLine) {
                summaryLine.setVisibility(View.VISIBLE);
            } else {
                summaryLine.setVisibility(View.INVISIBLE);
            }
        }
    }	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    
	    if (requestCode == 1) {
	        if (resultCode == Activity.RESULT_OK) {
                Logger.log("SummaryActivity: (Vanilla) User pressed success button. Continue normally to Activation.");
                openActivation();
            } else {
                Logger.log("SummaryActivity: (Vanilla) User pressed insuccess button. Stop the wizard, the notification will be sent when we come back to the home network.");
                
                // cancel wizard and defer notification
                AppSettings.setWizardDeferred(getApplication(), true);
                AppSettings.setWizardActive(this.getApplication(), false);
                notificationPending = true;
                showNotification = false;
                broadcastFinish();

                // Then enable the connectivity change handling in the agent
                Intent disableIntent = new Intent(this, Agent.class);
                disableIntent.setAction("com.ixvoza.vodafone360updates.intent.action.ENABLE_CONNECTIVITY_CHANGE");
                startService(disableIntent);
                // then restore the network to the original state
                restoreNetworkState();
            }
	    } else if (requestCode == 2) {
	        if (Activity.RESULT_OK == resultCode) {
	            Logger.log("SummaryActivity: User pressed ok button. Verify Msisdn and IDM and continue");
	                // If the mobile connection is already up, the normal connection path resumes.
	                // Otherwise the screen is locked and waitForMobileConnection is started with
	                // request type 4, and ActivationCallback continues from there.
	                if (isMobileConnectedNoData()) {
	                    checkConnectionAndProceed();
	                } else {
	                    // enable the 3G and then continue
                        Logger.log("SummaryActivity: User pressed ok button. No 3G so activate it");
                        showBusyOverlay();
                        showWaitingText();
                        waitForMobileConnection(new ActivationCallback(this), 4);
	                }
	        } else {
	            // leave the app
	            Logger.log("SummaryActivity: User pressed cancel button. Leave the app");
	            // Posted through the handler rather than run inline inside the result callback.
	            handler.post(new LeaveAppRunnable(this));
	        }
	    }
    }

	@Override
	public void onBackPressed() {
		Logger.log("SummaryActivity: onBackPressed called");		
		// Back is blocked once the main button has been pressed, so the wizard cannot be left
		// while it proceeds.
		if (!backBlocked) {
			finish();
		} else {
			Toast.makeText(getApplicationContext(), lookupText("ID sw_on_back_pressed"), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		
		Logger.log("SummaryActivity: OnClick called. ");
		if(clickable) {
			clickable  = false;
		    switch(v.getId()) {
		    case R.id.checkbox: 
				ContentValues newValues = new ContentValues();
		        // Saves the tick state as 1 or 0 against the service's package name, then
		        // refreshes the button so that Exit or Next follows the new selection.
		        newValues.put("user_selected", ((CheckBox) v).isChecked() ? 1 : 0);
		        servicesTableController.updateSelection(v.getTag().toString(), newValues);
				updateButton();
				break;
			case R.id.status_icon:
			    // Opens the detail page for the tagged package with the source marked as summary.
			    // Its result uses request code 0.
			    Intent i = new Intent(this, SetupWizardServiceActivity.class);
			    i.putExtra("com.ixvoza.vodafone360updates.intent.extra.EXTRA_SETUPWIZARD_SERVICE_PAGE", v.getTag().toString());
			    i.putExtra("com.ixvoza.vodafone360updates.intent.extra.SOURCE", "summary");
			    startActivityForResult(i, 0);
				break;
			case R.id.tc_access_text:
			    Intent intent = new Intent(this, TermsAndConditionsActivity.class);
			    startActivity(intent);
			    break;
		    case R.id.button:
		    	backBlocked = true;
				if (allUnchecked) {
		        	Logger.log("SummaryActivity: All services unchecked so finish Setup Wizard. ");
		            Logger.log("SummaryActivity: Sending notification to open Updates. ");
		            showNotification = false;
		            // The agent service is started unless silent mode has already started on a
		            // custom build; both conditions must hold to skip it.
		            if (!AppSettings.isSilentModeStarted(this.getApplication()) || !((HugoApplication) getApplication()).isCustomBuild()) {
		                Logger.log("SummaryActivity: Calling agent to proceed with silent mode. ");
                        Intent serviceIntent = new Intent(this, Agent.class);
                        serviceIntent.setAction("com.ixvoza.vodafone360updates.intent.action.SERVICE");
                        startService(serviceIntent);
		            }
		            ServiceSyncTask serviceSyncTask = new ServiceSyncTask(this);
		            serviceSyncTask.execute();
		        	Analytics.send(Analytics.createContinueEvent());
		        	showNotification = false;
		            broadcastFinish();
		            AppSettings.setWizardStep(this.getApplication(), 2);
		    		restoreNetworkState();
					((HugoApplication)getApplication()).getActivationHandler().start();
				} else {
					// check 3G connectivity
					if(!isMobileConnectedNoData())
					{
						backBlocked = false;
						Logger.log("SetupWizardLoginActivity: 3G not connected.");
						requestType = 4;
		                Intent i1 = new Intent(this, SetupWizardDialogActivity.class);
		                i1.putExtra("sw_dialog_type", 15);
		                i1.putExtra("sw_request_type_to_continue",requestType);
		                startActivityForResult(i1, 2);
					}
					else
					{
						backBlocked = true;
						checkConnectionAndProceed();
					}
				}
				break;
		    }
		    // Re-enabled after every handled click, including ids that no case matches.
		    clickable = true;
		}
	}

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.summary_activation_screen);
        
        stringsController = ((HugoApplication) getApplication()).getLocalisedStrings();
        servicesTableController  = ((HugoApplication)this.getApplication()).getServicesTableController();
        setupOptionsController = ((HugoApplication)getApplication()).getSetupOptionsController();

        agentConnector = new AgentConnector(this.getApplicationContext());

        // first check that all icons have been downloaded
        if (AppSettings.hasIconDownloads(this.getApplication()) && !AppSettings.areIconsAvailable(this.getApplication())) {
            Logger.log("SummaryActivity: Not all service icons are available. ");
            busy = true;
        } else {
            if (AppSettings.hasIconDownloads(getApplication())) {
                if (servicesTableController.getServiceCount() != AppSettings.getExpectedIconCount(getApplication())) {
                    Intent i = new Intent(this, SetupWizardDialogActivity.class);
                    i.putExtra("sw_dialog_type", 11);
                    startActivityForResult(i, 0);
                }
            } else {
                // restore default options
                this.setupOptionsController.resetOptions();
            }
        }
                
        // Created on the main thread before populateSummary, so later posts from onIconsDownloaded
        // and openActivation run on that thread.
        handler = new Handler();
        
        populateSummary();
        
		Intent i = getIntent();
		boolean fromNotification = i.getBooleanExtra("com.ixvoza.vodafone360updates.intent.extra.FROM_NOTIFICTION", false);
		boolean fromRoaming = i.getBooleanExtra("com.ixvoza.vodafone360updates.intent.extra.FROM_ROAMING", false);
		AnalyticsEvent open = Analytics.createOpenEvent();
		// The open event is marked as delayed only when both the notification and roaming extras
		// are true; otherwise it counts as normal.
		if (fromNotification && fromRoaming) {
		    Analytics.addParam(open, "type", "delayedByRoaming ");	
		} else {
            Analytics.addParam(open, "type", "normal");
		}
		Analytics.send(open);  
		// The finish receiver is registered after the summary is built and the open event sent.
		registerFinishReceiver();
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The agent is non-null only if shutdownAgentAndShowError fetched it.
		if ( agent != null) { 
			agent.shutdown();			
		}
		if ( agentConnector != null) {
			agentConnector.disconnect();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

}
