/*
 * Runs the setup wizard's activation screen, with one row per service showing install, activation
 * and login progress, and builds the summary text once every service has settled. onCreate fills
 * the list from the services table, records each service's status in statusByService and starts
 * the load and auto-login tasks. Install, login and auto-login callbacks post numbered Messages to
 * an ActivationHandler rather than touching views. updateServiceStatus changes a row, and
 * updateLayout rewrites the titles and may open dialogs once isIdle reports nothing in progress.
 * The Finish button hands the result to FinalScreenActivity and/or posts a notification, then
 * closes the wizard.
 */
package com.ixvoza.vodafone360updates.gui.activity.setupwizard;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.agent.Agent;
import com.ixvoza.vodafone360updates.agent.AgentListener;
import com.ixvoza.vodafone360updates.controllers.Communication.api.requests.service.ServiceRequest;
import com.ixvoza.vodafone360updates.controllers.analytics.Analytics;
import com.ixvoza.vodafone360updates.controllers.analytics.AnalyticsEvent;
import com.ixvoza.vodafone360updates.controllers.data.PhoneNumberState;
import com.ixvoza.vodafone360updates.controllers.data.ServicesTableController;
import com.ixvoza.vodafone360updates.gui.text.SetupStrings;
import com.ixvoza.vodafone360updates.gui.activity.AfterLaunchActivity;
import com.ixvoza.vodafone360updates.gui.activity.AgentConnector;
import com.ixvoza.vodafone360updates.utils.AccountManager;
import com.ixvoza.vodafone360updates.utils.AppSettings;
import com.ixvoza.vodafone360updates.utils.AutoLoginListener;
import com.ixvoza.vodafone360updates.utils.AutoLoginManager;
import com.ixvoza.vodafone360updates.utils.InstallListener;
import com.ixvoza.vodafone360updates.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ActivationActivity extends SetupWizardCommonActivity implements View.OnClickListener, AgentListener,
        AutoLoginListener, InstallListener {
	/**
	 * Each service row, status lookup and frozen selection in this screen is read through this
	 * controller.
	 */
	ServicesTableController servicesTable;
	AutoLoginManager autoLoginManager;
	/**
	 * Released in onDestroy.
	 */
	AgentConnector progressNotifier;
	Agent agent;
	ActivationHandler handler;
	
	/**
	 * Static, so a recreated activity sees a login task that is already running and does not start
	 * a second one.
	 */
	static LoginResultCallback loginTask;
	/**
	 * Static but replaced with a new instance on every onCreate.
	 */
	static AccountManager accountManager;
	/**
	 * Package name to status code: 0 for unselected, 1 to 3 while installing, downloading or
	 * activating, 4 when activation is done, 5, 6 and 7 for the error texts in
	 * updateServiceStatus. isIdle, hasSelectedService and updateLayout all read it.
	 */
	HashMap statusByService;
	/**
	 * Package name to the drawable id last shown as its status icon; onClick checks it for ticks
	 * and passes it to the final screen.
	 */
	private HashMap iconByService;
	
	/**
	 * Cleared while a click is handled and set again afterwards, so a click arriving in between is
	 * ignored.
	 */
	private boolean clickGuard = true;
	/**
	 * Static for the same reason as loginTask: a new instance only starts a load when none exists.
	 */
	static ServicesLoadTask loadTask;
	boolean loginSucceeded = false;
	/**
	 * Set when the auto-login task starts; while true isIdle returns false, so the summary layout
	 * is not built.
	 */
	boolean autoLoginPending = false;
	boolean installComplete = false;
	/**
	 * Returned by shouldShowNotification; cleared once the user taps Finish.
	 */
	private boolean wizardActive = true;
	
	/**
	 * Duration 1 ms with fill-after, so the Finish button switches at once to 70% alpha and stays
	 * there while disabled.
	 */
	final AlphaAnimation fadeOut = new AlphaAnimation(1, 0.7f);
	final AlphaAnimation fadeIn = new AlphaAnimation(0.7f, 1);
	/**
	 * Set to false in onCreate when no service is selected; onClick then skips the final screen.
	 */
	private boolean hasServices = true;
	
	protected int lastStatus = -1;
    protected int currentState = -1;

	private boolean busy = false;
	
	boolean processing = false;

	/**
	 * Replaces the row's progress bar with a fixed icon. Statuses 6 and 7 get the auth-error icon,
	 * 5 the error icon and every other value the tick, and the choice is stored in iconByService
	 * for the Finish step.
	 */
	private void updateStatusIcon(View view, String packageName, int newStatus) {
		Logger.log("ActivationActivity: Changing status icon for "+packageName+" with status: "+newStatus);
		ImageView status = (ImageView) view.findViewById(R.id.status_icon);
		ProgressBar p_b = (ProgressBar) view.findViewById(R.id.progress);
		p_b.setVisibility(View.GONE);
		status.setVisibility(View.VISIBLE);
		switch (newStatus) {
			case 6:
			case 7:
				iconByService.put(packageName, R.drawable.notification_auth_error);
				status.setImageResource(R.drawable.notification_auth_error);
				break;
			case 5:
				iconByService.put(packageName, R.drawable.notification_error);
				status.setImageResource(R.drawable.notification_error);
				break;
			default:
				iconByService.put(packageName, R.drawable.notification_tick);
				status.setImageResource(R.drawable.notification_tick);			
		}	
	}

	/**
	 * Sets a row's text to the preparing message; if the table has no row for the package, the
	 * name substituted is the empty string.
	 */
	void showServicePreparing(String packageName) {
		View v = findServiceView(packageName);
		Cursor c = servicesTable.getService(packageName);
		String displayName = "";
		if (c.moveToFirst()) {
			displayName = c.getString(c.getColumnIndex("display_name"));
			Logger.log("ActivationActivity: Updating service status icon: " + displayName);
		}
		c.close();
		Logger.log("ActivationActivity: Showing processing for (" + displayName + ")");
		((TextView) v.findViewById(R.id.service_text)).setText(
			replaceAllMatches(lookupText("ID sw_activ_preparing"), SetupStrings.SERVICE_NAME, displayName)
		);
	}

	/**
	 * Shows a service's new status and, once everything has settled, builds the summary. Example:
	 * status 2 for a selected package sets the download text and stores 2, while the progress bar
	 * stays. Statuses 4 to 7 also swap in an icon through updateStatusIcon. Status 0, and any
	 * value outside 1 to 7, changes nothing.
	 */
	void updateServiceStatus(String packageName, int newStatus, boolean refreshLayout) {
		// While still processing only the status is recorded; otherwise the service row is updated too
		if (processing) {
			// Status 0 is dropped here, so it never overwrites a recorded status while processing.
			switch (newStatus) {
				case 0:
					break;
				default:
					Logger.log("ActivationActivity: Setting processing for (" + packageName + ")");
					statusByService.put(packageName, newStatus);
					break;
			}
		} else {
			View v = findServiceView(packageName);
			Cursor c = servicesTable.getService(packageName);
			String displayName = "";
			if (c.moveToFirst()) {
				displayName = c.getString(c.getColumnIndex("display_name"));
				Logger.log("ActivationActivity: Updating service status icon: " + displayName);
			}
			if (c != null) {
				c.close();
			}
			switch (newStatus) {
				case 1:
					((TextView) v.findViewById(R.id.service_text)).setText(
						replaceAllMatches(lookupText("ID sw_activ_installProgress"), SetupStrings.SERVICE_NAME, displayName)
					);
					statusByService.put(packageName, 1);
					break;
				case 2:
					((TextView) v.findViewById(R.id.service_text)).setText(
						replaceAllMatches(lookupText("ID sw_activ_downloadProgress"), SetupStrings.SERVICE_NAME, displayName)
					);
					statusByService.put(packageName, 2);
					break;
				case 3:
					((TextView) v.findViewById(R.id.service_text)).setText(
						replaceAllMatches(lookupText("ID sw_activ_activProgress"), SetupStrings.SERVICE_NAME, displayName)
					);
					statusByService.put(packageName, 3);
					break;
				// Activation-done text comes from the service's own activation_done column instead
				// of the shared text table.
				case 4: {
					Cursor serviceCursor = servicesTable.getService(packageName);
					int index_activation_done = serviceCursor.getColumnIndex("activation_done");
					if (serviceCursor.moveToFirst()) {
						((TextView) v.findViewById(R.id.service_text)).setText(
							replaceAllMatches(serviceCursor.getString(index_activation_done), SetupStrings.SERVICE_NAME, displayName)
						);
						updateStatusIcon(v, packageName, 4);
						statusByService.put(packageName, 4);
					} else {
						Logger.log("ActivationAcitivty: No service found for " + packageName + ". Service item failed to update.");
					}
					serviceCursor.close();
					break;
				}
				case 5:
					((TextView) v.findViewById(R.id.service_text)).setText(
						replaceAllMatches(lookupText("ID sw_activ_installError"), SetupStrings.SERVICE_NAME, displayName)
					);
					updateStatusIcon(v, packageName, 5);
					statusByService.put(packageName, 5);
					break;
				case 6:
					((TextView) v.findViewById(R.id.service_text)).setText(
						replaceAllMatches(lookupText("ID sw_activ_retryLog"), SetupStrings.SERVICE_NAME, displayName)
					);
					updateStatusIcon(v, packageName, 6);
					statusByService.put(packageName, 6);
					break;
				case 7:
					((TextView) v.findViewById(R.id.service_text)).setText(
						replaceAllMatches(lookupText("ID sw_activ_autologinError"), SetupStrings.SERVICE_NAME, displayName)
					);
					updateStatusIcon(v, packageName, 7);
					statusByService.put(packageName, 7);
					break;
				default:
					break;
			}
			// updateLayout runs only when refreshLayout is set and isIdle finds no service at 1, 2
			// or 3, no pending auto-login and processing cleared.
			if (refreshLayout && isIdle()) {
				updateLayout();
			}
		}
	}

	/**
	 * Queues a log_in_service request carrying the user name, package and password on the
	 * inherited requestQueue.
	 */
	void sendServiceLogin(String packageName, String userName, String password) {
		ServiceRequest request = new ServiceRequest("log_in_service", userName, packageName, password);
		requestQueue.enqueue(request);
	}

	/**
	 * Only params[1] is read, as the package name. This activity is registered as the account
	 * manager's listener before the request is made.
	 */
	void sendAutoLoginRequest(String[] params) {
		String packageName = params[1];
		Logger.log("SetupWizardLoginActivity: Sending login request for service with packageName(" + packageName + ")");
		accountManager.setListener(this);
		accountManager.requestAutoLogin(getApplication(), packageName);
	}
	
	/**
	 * Returns each key whose status equals any of the given codes, once only even if several codes
	 * match. The order follows HashMap iteration, not list order. For example, statuses {a:4, b:6,
	 * c:7} with codes 6 and 7 give b and c.
	 */
	private static String[] selectPackageNames(HashMap statusByService, int... status) {
		Logger.log("ActivationActivity: getPackageNames()");
		List packageNames = new ArrayList();
		Set keys = statusByService.keySet();
		Iterator keyIterator = keys.iterator();
		String key;
		while (keyIterator.hasNext()) {
			key = (String) keyIterator.next();
			for (int s : status) {
				if ((((Integer) statusByService.get(key)).intValue() == s)) {
					if (!packageNames.contains(key)) {
						packageNames.add(key);
						Logger.log("ActivationActivity: Service key added("+key+")");
					} 
				}				
			}
		}
		return (String[]) packageNames.toArray(new String[packageNames.size()]);
	}
	
	/**
	 * Finds a row by the package-name tag set in populateServiceList, ignoring case; returns null
	 * when no row matches.
	 */
	final View findServiceView(String packageName) {
		
		LinearLayout layout = (LinearLayout) findViewById(R.id.list);
		
		int size = layout.getChildCount();
		View sview;
		for (int i = 0; i < size; i++) {
			
			sview = layout.getChildAt(i);
			if (packageName.equalsIgnoreCase(String.valueOf(sview.getTag()))) {
				
				return sview;
			}
		}		
		return null;
	}
	
	@Override
	protected final boolean shouldShowNotification() { return wizardActive; }
	
	@Override
	public final String getScreenName() {
		
		return "Activation Page";
	}

	/**
	 * Strips letters, splits on dots and right-aligns the first three parts in width 3, filling
	 * missing parts with 0. For example, "1.9b" becomes "  1.  9.  0".
	 */
	private static String normalizeVersion(String version) {
		if(version == null) {
			return null;
		}
		
		String[] bit = version.replaceAll("[a-zA-Z]","").split("\\.");
		
		return String.format("%3s.%3s.%3s", 
				bit.length>0?bit[0]:"0",
				bit.length>1?bit[1]:"0",
				bit.length>2?bit[2]:"0"
		);
	}
	
	/**
	 * Compares versions by plain string order of their padded forms. For example, "1.10.2" becomes
	 * "  1. 10.  2" and "1.9" becomes "  1.  9.  0"; at the sixth character '1' beats ' ', so the
	 * first is greater. Empty strings count as null, and null sorts below any version.
	 */
	public static int compareVersions(String str1, String str2) {
		if(str1!=null && str1.length() == 0) {
			str1 = null;
		}
		if(str2!=null && str2.length() == 0) {
			str2 = null;
		}
		Logger.log("ActivationActivity: Compare version: " + str1 + " with version: " + str2);
		str1 = normalizeVersion(str1);
		str2 = normalizeVersion(str2);
		if(str1 == null && str2 == null) {
			return 0;
		}
		if(str1 == null) {
			return -1;
		}
		if(str2 == null) {
			return 1;
		}
   	 	return str1.compareTo(str2);
	}

    /**
     * Posts message 13 to the handler instead of changing views here.
     */
    private void showProcessingState() {
    	Logger.log("ActivationActivity: Starting to show processing state. ");
    	// Set processing state
    	Message m = handler.obtainMessage();
		m.what = 13;
		handler.sendMessage(m);
    }
    
    /**
     * Inflates one row per service in the table, tagged with its package name, and seeds
     * statusByService with 2 for selected services and 0 for the rest. processing must already be
     * set for selected rows to show the preparing text.
     */
    private void populateServiceList() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.list);
		
		Cursor c = servicesTable.getAllServices();
		LayoutInflater l_inflater = getLayoutInflater();
		View v;
		if (c.moveToFirst()) {
			
			do {
				v = l_inflater.inflate(R.layout.activation_item, layout, false);
				int index_package_name = c.getColumnIndex("package_name");
				int index_display_name = c.getColumnIndex("display_name");
				int index_activation_text = c.getColumnIndex("activation_text");
				int index_icon = c.getColumnIndex("summary_icon_url");
				int index_selected = c.getColumnIndex("user_selected");
				v.setTag(c.getString(index_package_name));
					
				String icon_file = c.getString(index_icon);
				Bitmap bm;
				if (icon_file != null) {
					// Icon paths containing /sw_data are bundled assets; the leading character is
					// dropped for the asset path, so "/sw_data/x.png" opens "sw_data/x.png". Other
					// paths are taken relative to the app's files directory.
					if (icon_file.contains("/sw_data")) {						
						Drawable icon;
						try {
							icon = Drawable.createFromStream(getAssets().open(icon_file.substring(1)), null);
							((ImageView) v.findViewById(R.id.service_icon)).setImageDrawable(icon);
						} catch (IOException e) {
							Logger.log("ActivationActivity: No image was found with file name "+icon_file+" for the service "+c.getString(index_display_name));
						}					
					} else {
						
						String serviceIcon = getApplication().getFilesDir() + icon_file;	
						File serviceIconFile = new File(serviceIcon);
						if (serviceIconFile.exists()) {
							bm = BitmapFactory.decodeFile(serviceIconFile.getAbsolutePath());		
							((ImageView) v.findViewById(R.id.service_icon)).setImageBitmap(bm);						
						} else {
							Logger.log("ActivationActivity: No image was found with file name "+serviceIcon+" for the service "+c.getString(index_display_name));
						}
					}					
				}
				
				ImageView status = (ImageView) v.findViewById(R.id.status_icon);
				
				// Selected rows start with a spinning progress bar and status 2, so isIdle stays
				// false until each one reports back.
				if (c.getInt(index_selected) == 1) {
					TextView title = (TextView) v.findViewById(R.id.service_text);
					if(processing) {
						String replaceAll = replaceAllMatches(lookupText("ID sw_activ_preparing"),
							SetupStrings.SERVICE_NAME, 
							c.getString(index_display_name)
						);
						title.setText(replaceAll);
					}
					else {
						title.setText(c.getString(index_activation_text));
					}
					
					status.setVisibility(View.GONE);
					ProgressBar p_b = (ProgressBar) v.findViewById(R.id.progress);
					p_b.setVisibility(View.VISIBLE);		
					statusByService.put(c.getString(index_package_name), 2);
				} else {
					// A saturation of 0 turns the icon and status image grey for unselected
					// services, and the fade overlay is shown over them.
					ColorMatrix matrix = new ColorMatrix();
					matrix.setSaturation(0);
	
					ColorMatrixColorFilter cf = new ColorMatrixColorFilter(matrix);
					
					(((TextView) v.findViewById(R.id.service_text))).setText(c.getString(index_display_name));
					iconByService.put(v.getTag().toString(), R.drawable.notification_delete);
					status.setImageResource(R.drawable.notification_delete);
					status.setColorFilter(cf);
					v.findViewById(R.id.fade).setVisibility(View.VISIBLE);
					((ImageView)v.findViewById(R.id.service_icon)).setColorFilter(cf);
					statusByService.put(c.getString(index_package_name), 0);
				}
				
				layout.addView(v);
			} while (c.moveToNext());
		} else {
			
			Logger.log("ActivationActivity: No services returned by ServicesTableController");
		}
		c.close();
	}

	/**
	 * Undoes the disabled state set in onCreate: the button becomes clickable, this activity
	 * listens for its clicks, and it fades back to full alpha.
	 */
	private void enableFinishButton() {
		
		Button b = (Button) findViewById(R.id.button);
		b.setClickable(true);
		b.setOnClickListener(this);
		b.setEnabled(true);
		b.startAnimation(fadeIn);	
	}

	/**
	 * Builds the final summary and may open a dialog. With a failed install, or with no selected
	 * service, it opens the error dialog (type 9) listing status-5 services under request 1000.
	 * Otherwise it opens the MSISDN dialog (type 10, request 2000) when that popup is enabled and
	 * no number is known. The title and text then use the first matching case: any status 5, then
	 * any 6 or 7, then all done.
	 */
	final void updateLayout() {		
		Logger.log("ActivationActivity: Updating Layout. ");
		enableFinishButton();
		PhoneNumberState phoneNumberState = ((HugoApplication) getApplication()).getPhoneNumberState();
		Logger.log("ActivationActivity: Any service selected: " + hasSelectedService() + ". " + "Installation failed: " + AppSettings.isInstallationFailed(getApplication()) + ". " + 
				"Is MSISDN available: " + phoneNumberState.isMsisdnAvailable() + ". ");		
		if (AppSettings.isInstallationFailed(getApplication()) || !hasSelectedService()) {
			Logger.log("ActivationActivity: Show Installation error pop-up. ");
			// The MSISDN dialog is not opened here; onActivityResult opens it when request 1000
			// returns, so the two dialogs appear one after the other.
			String[] packageNames2 = selectPackageNames(statusByService, 5);
			Intent intent;
			intent = new Intent(this, SetupWizardDialogActivity.class);
			intent.putExtra("sw_dialog_type", 9);
			intent.putExtra("sw_list_of_services", packageNames2);
			startActivityForResult(intent, 1000);
		} else if (AppSettings.isMsisdnPopupEnabled(getApplication()) && !phoneNumberState.isMsisdnAvailable()) { // If Installation is NOT in error state and any service is selected, show MSISDN pop-up if MSISDN is missing. 
			Logger.log("ActivationActivity: No MSISDN detected. Show missing MSISDN pop-up. ");
			Intent intent = new Intent(this, SetupWizardDialogActivity.class);
			intent.putExtra("sw_dialog_type", 10);
			startActivityForResult(intent, 2000);
		}
		
		TextView topTitle = (TextView) findViewById(R.id.top_title);
		TextView topText = (TextView) findViewById(R.id.top_text);
		String s;
		// In the failure texts, both the service list and the failed-services placeholders take
		// the status-5 names, while activated services take the status-4 names.
		if (statusByService.containsValue(5)) {
			String[] packageNames = selectPackageNames(statusByService, 5);
			Cursor c = ((HugoApplication) getApplication()).getServicesTableController().getServices(packageNames);
			topTitle.setText(lookupText("ID sw_activ_failed_MainTitle"));
			String newString = this.replaceAllWithColumn(
				lookupText("ID sw_activ_failed_MainTitle_03"),
				SetupStrings.SERVICE_LIST,
				c,
				"display_name",
				", "
			);
			newString = this.replaceAllWithColumn(
				newString,
				SetupStrings.FAILED_SERVICES,
				c,
				"display_name",
				", "
			);
			if(!c.isClosed()) c.close();
			packageNames = selectPackageNames(statusByService, 4);
			c = ((HugoApplication) getApplication()).getServicesTableController().getServices(packageNames);
			topText.setText(
				this.replaceAllWithColumn(
					newString,
				SetupStrings.ACTIVATED_SERVICES,
					c,
					"display_name",
					", "
				)
			);
			if(!c.isClosed()) c.close();
			
		}
		else if (statusByService.containsValue(6) || statusByService.containsValue(7)) {
			topTitle.setText(lookupText("ID sw_activ_failed_MainTitle"));
			// After a successful login, the activated names come from getActiveServices rather
			// than getServices. The failed names are services at status 6 or 7.
			if (loginSucceeded) {
				s = lookupText("ID sw_activ_failed_MainTitle_01");
				
				String[] pn = selectPackageNames(statusByService, 4);
				
				Cursor c = ((HugoApplication) getApplication()).getServicesTableController().getActiveServices(pn);
				
				s = this.replaceAllWithColumn(
					s,
					SetupStrings.ACTIVATED_SERVICES,
					c,
					"display_name",
					", "
				);
				if(!c.isClosed()) c.close();
				
				pn = selectPackageNames(statusByService,
					6,
					7
				);				
				c = ((HugoApplication) getApplication()).getServicesTableController().getServices(pn);
				
				s = this.replaceAllWithColumn(
					s,
					SetupStrings.FAILED_SERVICES,
					c,
					"display_name",
					", "
				);
				if(!c.isClosed()) c.close();
				topText.setText(s);
			} else {
				s = lookupText("ID sw_activ_failed_MainTitle_02");
				String[] pn = selectPackageNames(statusByService,
					6,
					7
				);				
				Cursor c = ((HugoApplication) getApplication()).getServicesTableController().getServices(pn);

				s = this.replaceAllWithColumn(
					s,
					SetupStrings.SERVICE_LIST,
					c,
					"display_name",
					", "
				);
				s = this.replaceAllWithColumn(
					s,
					SetupStrings.FAILED_SERVICES,
					c,
					"display_name",
					", "
				);
				if(!c.isClosed()) c.close();
				pn = selectPackageNames(statusByService, 4);
				c = ((HugoApplication) getApplication()).getServicesTableController().getServices(pn);

				s = this.replaceAllWithColumn(
					s,
					SetupStrings.ACTIVATED_SERVICES,
					c,
					"display_name",
					", "
				);
				if(!c.isClosed()) c.close();
				topText.setText(s);
			}
		}
		else {
			// installComplete only chooses which done title and text to use; both variants fill in
			// the status-4 names.
			if (installComplete) {
				topTitle.setText(lookupText("ID sw_activ_done_mainTitle"));
				s = lookupText("ID sw_activ_done_mainText");
			}
			else {
				topTitle.setText(lookupText("ID sw_activ_done_mainTitle_02"));
				s = lookupText("ID sw_activ_done_mainText_02a");
			}
			String[] pn = selectPackageNames(statusByService, 4);
			
			Cursor c = ((HugoApplication) getApplication()).getServicesTableController().getServices(pn);
			
			s = this.replaceFirstWithColumn(
				s,
				SetupStrings.SERVICE_LIST,
				c,
				"display_name",
				", "
			);
			
			s = this.replaceFirstWithColumn(
				s,
				SetupStrings.ACTIVATED_SERVICES,
				c,
				"display_name",
				", "
			);
			
			if(!c.isClosed()) c.close();
			// Nothing failed on this path, so the failed-services placeholder is replaced with an
			// empty string.
			topText.setText(replaceAllMatches(s, SetupStrings.FAILED_SERVICES, ""));
		}					
	}
	
	/**
	 * Logs every status and then reports whether no service is at 1, 2 or 3 and neither auto-login
	 * nor processing is pending.
	 */
	final boolean isIdle() {
		Iterator iterator = statusByService.values().iterator();
		String s = "ActivationActivity: ";
		do {
			
			s += iterator.next()+", ";	
		} while(iterator.hasNext());
		Logger.log(s);
		return !(						
			statusByService.containsValue(1) ||
	        statusByService.containsValue(2) ||
	        statusByService.containsValue(3) ||
	        autoLoginPending ||
	        processing
		);
	}

	/**
	 * True as soon as one entry is non-zero; only unselected rows are seeded with 0.
	 */
	private boolean hasSelectedService() {
		Iterator iterator = statusByService.values().iterator();
		boolean b = false;
		do {	
			if (((Integer) iterator.next()).intValue() != 0) {
				b = true;
				break;
			}
		} while(iterator.hasNext());
		return b;
	}
	
	@Override
	public final void onAutoLoginResult(Intent packetBundle) {
		
		String packageName = packetBundle.getStringExtra("package");		
		Message m = handler.obtainMessage();
		
		String result = packetBundle.getStringExtra("result");
		String resultCode = packetBundle.getStringExtra("result_code");
		String resultDescription = packetBundle.getStringExtra("result_desc");
		Logger.log("ActivationActivity: Auto Login result_code "+resultCode+" for application "+packageName+" result "+result+" result_desc "+resultDescription);
		
		AnalyticsEvent event = Analytics.createAutoLoginResultEvent();
		Analytics.putParameter(event, "package_name", packageName);
		Analytics.putParameter(event, "result", result);
		Analytics.putParameter(event, "result_code", resultCode);
		Analytics.putParameter(event, "result_desc", resultDescription);
		Analytics.track(event);
		if ("SUCCESS".equalsIgnoreCase(result)) {
			m.what = 8;
		} else {			
			m.what = 9;
		}
		m.obj = packageName;
		handler.sendMessage(m);
	}
		
	@Override
	public final void onAutoLoginTimeout(String packageName) {
		
		Message m = handler.obtainMessage();
		Logger.log("ActivationActivity: Auto Login timeout for application "+packageName);
		m.what = 10;
		m.obj = packageName;
		handler.sendMessage(m);
	}
	
	@Override
	public final void onInstallResult(String msg, int status) {
		Logger.log("ActivationActivity: Received installation result: " + status);
		Message m = handler.obtainMessage();		
		PackageManager pckManager;
		PackageInfo pckInfo;
		if (status != 0) {
			try {
				Logger.log("ActivationActivity: Update version on services table for package name: "+msg+". ");
				pckManager = this.getApplication().getPackageManager();
				pckInfo = pckManager.getPackageInfo(msg, 0);
				String version = pckInfo.versionName;
				Logger.log("ActivationActivity: Updated to version "+version);
				servicesTable.updateVersion(msg, version);
			} catch (PackageManager.NameNotFoundException e) {
				Logger.log("ActivationActivity: No application was found on the device with package name: "+msg+". ");
			}			
		}		
		switch (status) {
			case 0:
				statusByService.put(msg, 1);
				break;
			case 1:
				m.what = 1;
				m.obj = msg;
				handler.sendMessage(m);
				break;
			case 2:
				m.what = 2;
				m.obj = msg;
				handler.sendMessage(m);
				break;				
			default:
				break;
		}
	}		
	
	@Override
	public final void onLoginResult(String packageName, boolean success) {
		Message m = handler.obtainMessage();
		if (success == true) {
			m.what = 6;
		} else {
			m.what = 7;
		}
		m.obj = packageName;
		handler.sendMessage(m);		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		
			// Result OK maps to message 3, cancel to 5 and code 2 to 4; any other code sends a
			// message with an unset what. Message 13 is sent first, so the handler sees the
			// processing state before the result.
			case 12341: {				
				Message m = handler.obtainMessage();
				
				if (resultCode == RESULT_OK) {
					m.what = 3;
		
				} else if (resultCode == RESULT_CANCELED) {
					m.what = 5;
					
				} else if (resultCode == 2) {
					m.what = 4;
					
				}
				
				
				showProcessingState();
				
				handler.sendMessage(m);
				break;
			}
			
			
			
			case 1000: {
				// Move to next pop-up to check for mobile number if failed installation acknowledged
				PhoneNumberState phoneNumberState = ((HugoApplication) getApplication()).getPhoneNumberState();
				if (AppSettings.isMsisdnPopupEnabled(getApplication()) && !phoneNumberState.isMsisdnAvailable()) {
					Logger.log("ActivationActivity: No MSISDN detected. Show missing MSISDN pop-up. ");
					Intent intent = new Intent(this, SetupWizardDialogActivity.class);
					intent.putExtra("sw_dialog_type", 10);
					startActivityForResult(intent, 2000);
				}
				break;
			}
				
			default:
		}
	}

	/**
	 * Back closes the screen only when no service is selected; otherwise a toast is shown and the
	 * wizard stays.
	 */
	@Override
	public void onBackPressed() {	
		
		if(!servicesTable.getSelectedServices().moveToFirst()) {
			finish();
		} else {
			//Send a toast on attempting to click back.
			Toast.makeText(
				this.getApplicationContext(),
				lookupText("ID sw_on_back_pressed"),
				Toast.LENGTH_SHORT
			).show();
		}
		Logger.log("ActivationActivity: onBackPressed called");	
	}

	@Override
	public void onClick(View v) {
		
		// The guard is restored only at the end of this block, after all Finish handling has run.
		if (clickGuard) {
			clickGuard = false;
			switch (v.getId()) {			
				case R.id.button:
					Logger.log("ActivationActivity: Finish Setup Wizard. ");
					wizardActive = false;
					boolean shouldNotifyTapApp = false;
					// Check if app selected and if tick
					if (hasServices && (iconByService.containsValue(R.drawable.notification_tick) ||
							iconByService.containsValue(R.drawable.notification_auth_error))) {
						TextView tv_title = (TextView) findViewById(R.id.top_title);
						TextView tv_desc = (TextView) findViewById(R.id.top_text);
						Intent i = new Intent(
							ActivationActivity.this,
							FinalScreenActivity.class
						);
						
						i.putExtra(
							"com.ixvoza.vodafone360updates.intent.extra.EXTRA_SETUPWIZARD_STATUS_ICONS",
							iconByService
						);
						i.putExtra(
							"com.ixvoza.vodafone360updates.intent.extra.EXTRA_SETUPWIZARD_LOGREG_SUCCESSFUL",
							loginSucceeded	
						);							
						if (tv_title != null) {
							i.putExtra(
							"com.ixvoza.vodafone360updates.intent.extra.EXTRA_SETUPWIZARD_TITLETEXT",
							tv_title.getText()
							);
						}
						if (tv_desc != null) {
							i.putExtra(
							"com.ixvoza.vodafone360updates.intent.extra.EXTRA_SETUPWIZARD_DESCTEXT",
							tv_desc.getText()
							);
						}
						startActivity(i);
					} else {
						Logger.log("ActivationActivity: No application selected. ");
						shouldNotifyTapApp = true;
					}
					
					// A failed installation clears the sendwizardinstallnotification setting and
					// forces the notification, even after the final screen has started.
					if(AppSettings.isInstallationFailed(getApplication())) {
						Logger.log("ActivationActivity: Installation failed. ");
						AppSettings.putBoolean(
							getApplication(),
							"sendwizardinstallnotification",
							false
						);
						shouldNotifyTapApp = true;
					}
					if(shouldNotifyTapApp) {
						Logger.log("ActivationActivity: Sending notification to open Updates. ");
						Intent myIntent = new Intent(this, AfterLaunchActivity.class);
						myIntent.addCategory(Intent.CATEGORY_LAUNCHER);

						NotificationManager nm = (NotificationManager)
							getSystemService(Context.NOTIFICATION_SERVICE)
						;
						
						String title = lookupText("ID open_updates_notif_mainTitle");
						String message = lookupText("ID open_updates_notif_mainText");
						Notification n = new Notification(
							R.drawable.update_notification_ic, 
							message,
							System.currentTimeMillis()
						);
						// Auto-cancel removes the notification when tapped. Id 0 means a later
						// notify with id 0 replaces it.
						n.flags = Notification.FLAG_AUTO_CANCEL;
						n.defaults = Notification.DEFAULT_SOUND
								| Notification.DEFAULT_LIGHTS;
						PendingIntent pi = PendingIntent.getActivity(
								this,
								0,
								myIntent,
								PendingIntent.FLAG_UPDATE_CURRENT
						);
						n.setLatestEventInfo(
							getApplicationContext(),
							title,
							message,
							pi
						);
						nm.notify(0, n);
					}
					//Start Agent to continue working
					if (!AppSettings.isSilentModeStarted(getApplication())) {
						Logger.log("ActivationActivity: Calling agent to proceed with silent mode. ");
						Intent i = new Intent(this, Agent.class);
						i.setAction("com.ixvoza.vodafone360updates.intent.action.SERVICE");
						startService(i);
					}
					// Marks the wizard as finished (state 2) before restoring the network state
					// and resetting the phone-number state.
					AppSettings.setSetupWizardState(getApplication(), 2);
					Analytics.track(
							Analytics.createSetupWizardFinishedEvent()
					);

					restoreNetworkState();
					((HugoApplication) this.getApplication()).getPhoneNumberState().reset();

					// broadcast finish setup wizard
					broadcastFinish();
					
					if (!((HugoApplication) this.getApplication()).isAgentStarted()) {
						Intent i = new Intent(this, Agent.class);
						i.setAction("com.ixvoza.vodafone360updates.intent.action.SERVICE");
						startService(i);
					}
					break;
					
			}
			clickGuard = true;
		}
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.summary_activation_screen);
		// Both maps must exist before populateServiceList runs, because it writes into them.
		iconByService = new HashMap();
		servicesTable = ((HugoApplication) this.getApplication()).getServicesTableController();
		autoLoginManager = new AutoLoginManager();
		accountManager = new AccountManager();
		autoLoginManager.registerResultReceiver(this.getApplication(), this);
		progressNotifier = new AgentConnector(getApplicationContext());
		handler = new ActivationHandler(this);
		statusByService = new HashMap();
		fadeOut.setDuration(1);
		fadeOut.setFillAfter(true);
		fadeIn.setDuration(1);
		
		// Set before the list is filled, so selected rows show the preparing text and early status
		// updates are only recorded.
		processing = true;
		// We always show the same messages regardless of whether the services were 
		// already installed 
    	TextView tv = (TextView) findViewById(R.id.top_title);
    	tv.setText(lookupText("ID sw_activ_mainTitle"));
    	tv = (TextView) findViewById(R.id.top_text);
    	tv.setText(lookupText("ID sw_activ_mainText"));
		TextView tc = (TextView) findViewById(R.id.tc_access_text);
    	tc.setVisibility(View.GONE);
		
		
    	Button b = (Button) findViewById(R.id.button);
    	b.setText(lookupText("ID sw_activ_buttonFinish"));
    	b.setClickable(false);
		b.setEnabled(false);
		// Dims the Finish button until enableFinishButton runs.
		b.startAnimation(fadeOut);

    	populateServiceList();
    	
    	// Freeze the services for the activation
    	if (!AppSettings.isActivationFrozen(this.getApplication())) {
    		Logger.log("ActivationActivity: Setting frozen in activation. ");
    		servicesTable.freezeServices();
    	}
		
		new ServiceInfoTask(this).execute();
		
		// With no selected service there is nothing to wait for, so Finish is enabled at once and
		// no load or login task starts.
		Cursor cur = servicesTable.getSelectedServices();
		if (!cur.moveToFirst()) { 
			cur.close();
			Logger.log("ActivationActivity: No services were selected for activation. ");
			hasServices = false;
			enableFinishButton();
		}
		else {
			cur.close();
	
			if (loadTask == null) {
				loadTask = new ServicesLoadTask(this);
				loadTask.execute();
			}
			
			cur = ((HugoApplication) this.getApplication()).getServicesTableController().getLoginServices();
	
			PhoneNumberState phoneNumberState = ((HugoApplication) this.getApplication()).getPhoneNumberState();

			cur.moveToFirst();
			// Auto-login starts only when a phone number is both available and confirmed and at
			// least one service needs login; otherwise the processing state is posted straight
			// away.
			if (phoneNumberState.isMsisdnAvailable() && cur.moveToFirst() && phoneNumberState.isConfirmed()) {
				if (loginTask == null) {
					autoLoginPending = true;
					loginTask = new LoginResultCallback(this);
					String[] input = new String[1];
					// The login task is given a single argument, the string "0".
					input[0] = String.valueOf(0);
					loginTask.execute(input);
				} else {
					// Task already running: ensure the processing state is shown
					showProcessingState();
				}
			}
		    else {
		    	showProcessingState();
		    }
			
			cur.close();
			
		}
		reportNoService();
	}

	@Override
	protected void onDestroy() {	
		
		super.onDestroy();
		// Detaches this activity from the agent so it receives no callbacks after destruction.
		if (agent != null) {
			agent.setListener((AgentListener)null);
		}
		if (progressNotifier != null) {
			
			progressNotifier.release();
		}		
	}

	@Override
    protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);		
	}
}
