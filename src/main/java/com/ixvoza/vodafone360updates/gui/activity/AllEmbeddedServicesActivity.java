package com.ixvoza.vodafone360updates.gui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.agent.Agent;
import com.ixvoza.vodafone360updates.controllers.Communication.messages.ActionMessage;
import com.ixvoza.vodafone360updates.controllers.Communication.messages.PersonaSetting;
import com.ixvoza.vodafone360updates.controllers.analytics.Analytics;
import com.ixvoza.vodafone360updates.controllers.analytics.AnalyticsEvent;
import com.ixvoza.vodafone360updates.controllers.data.AppDatabase;
import com.ixvoza.vodafone360updates.controllers.data.CampaignDao;
import com.ixvoza.vodafone360updates.controllers.data.StringProvider;
import com.ixvoza.vodafone360updates.gui.view.ScrollChangedScrollView;
import com.ixvoza.vodafone360updates.notifications.GlobalUpdateBroadcastReceiver;
import com.ixvoza.vodafone360updates.utils.AppSettings;
import com.ixvoza.vodafone360updates.utils.BitmapUtils;
import com.ixvoza.vodafone360updates.utils.CommunicationManager;
import com.ixvoza.vodafone360updates.utils.Logger;
import com.ixvoza.vodafone360updates.utils.NetworkUtils;

import java.util.Date;
import java.util.LinkedList;

/**
 * Lists the services of the current persona and lets the user subscribe to that persona, and
 * install, update, launch or view the details of each service. Clicks on the update-all button,
 * the subscription toggle and every list item all come back to onClick here.
 */
public class AllEmbeddedServicesActivity extends ActivityWrapper implements View.OnClickListener {

	/**
	 * Guards unregisterReceiver in onPause, which must only run after a matching registerReceiver
	 * in onResume.
	 */
	private boolean receiverRegistered = false;

	private GlobalUpdateBroadcastReceiver updateReceiver;

	private IntentFilter updateFilter;

	protected CommunicationManager communicator;

	/**
	 * "0" means the screen was opened from a notification, so Back goes to AfterLaunchActivity
	 * instead of the previous screen.
	 */
	private String notificationFlag = "1";

	private boolean singlePersona = false;

	/**
	 * Reference used for strings
	 */
	private StringProvider stringProvider;

	/**
	 * Service and persona data
	 */
	private AppDatabase catalogueManager;

	/**
	 * The default persona id and its subscription state are read from here.
	 */
	private CampaignDao personaManager;

	/**
	 * True if the user explicitly requested a check for updates to the catalogue
	 */
	private boolean checkingForUpdates;

	/**
	 * True if the device is roaming and we need to display a warning
	 */
	private boolean roaming;

	/**
	 * Identifier of the persona that the user can subscribe to.
	 */
	private String personaId;
	private String personaName;

	private ViewGroup listContainer;

	private boolean subscribed;
	private String titleText;
	private String installedLabel;
	private String notInstalledLabel;
	private String updateLabel;
	private Drawable defaultIcon;
	private int installedColor, notInstalledColor, updateColor;
	private int itemCount;
	/**
	 * Column indexes into the services cursor. They are resolved once in onCreate and then used
	 * for every row in populateList.
	 */
	private int idColumn, statusColumn, iconColumn, launchColumn, orderDateColumn;

	/**
	 * The service whose context menu or options menu was last opened. It is null until one has
	 * been opened.
	 */
	private ServiceHolder selectedItem;

	/**
	 * viewportHeight, scrollPosition and footerVisible feed updateSeparator. Both numbers stay
	 * negative-safe, because the separator is only updated once both are at least zero.
	 */
	int viewportHeight;
	int scrollPosition;
	boolean footerVisible;

	@Override
	public void onClick(View target) {
		int id = target.getId();
		if (id == R.id.btn_update_all) {
			updateAll();
		} else if (id == R.id.subscription_button) {
			// Toggle the new subscription state
			setSubscribed(!subscribed);
			String subscribe = subscribed ? "yes" : "no";
			PersonaSetting setting = new PersonaSetting(String.valueOf(personaId), subscribe);
			LinkedList<PersonaSetting> settingList = new LinkedList<PersonaSetting>();
			settingList.add(setting);

			ActionMessage action = new ActionMessage("persona_notification", null, settingList);
			communicator.send(action);

			// Log this action from the user
			AnalyticsEvent event = Analytics.createEvent();
			Analytics.addParameter(event, "persona_id", String.valueOf(personaId));
			Analytics.addTextParameter(event, "display_name", personaName);
			Analytics.addParameter(event, "subscription", subscribe);
			Analytics.logEvent(event);
		} else {
			// Any other clicked view is a list row, whose tag populateList set to a ServiceHolder.
			openDetails(((ServiceHolder)target.getTag()).id);
		}
	}

	/**
	 * Convenience method to open the detail screen for the service with the specified id.
	 *
	 * @param id The id of the service whose details will be displayed
	 */
	private void openDetails(final int id) {
		Intent intent = new Intent(this, ApplicationDetailsActivity.class);
		intent.putExtra("_id", id);
		startActivity(intent);
	}

	/**
	 * Convenience method to populate the specified container from the database cursor.
	 *
	 * @param cursor The database cursor to populate the list from
	 * @param container The container that will contain the populated items
	 */
	private void populateList(final Cursor cursor, final ViewGroup container) {
		// An empty cursor adds nothing. The empty-catalogue message is added by onCreate instead.
		if (cursor.moveToFirst()) {
			LayoutInflater inflater = getLayoutInflater();
			do {
				// Passing the container with false sizes the row by its parent's layout params
				// without attaching it. The row is attached at the end with addView.
				View item = inflater.inflate(R.layout.allservices_item, container, false);
				byte[] icon = cursor.getBlob(iconColumn);
				ServiceHolder pvt = new ServiceHolder(this);

				// Set the service id needed when opening the context menu
				pvt.id = cursor.getInt(idColumn);
				pvt.status = cursor.getInt(statusColumn);
				pvt.allowLaunch = cursor.getInt(launchColumn) == 1;
				item.setTag(pvt);

				item.setOnClickListener(this);
				registerForContextMenu(item);

				// Set the details of this service
				((TextView)item.findViewById(R.id.heading)).setText(GuiUtils.formatTitle(titleText, cursor));

				// Set the details of the state of this service
				TextView labelView = (TextView)item.findViewById(R.id.sub_heading);
				TextView dateView = (TextView)item.findViewById(R.id.time_stamp);
				// order_date is stored as text holding epoch milliseconds. A value that is not
				// numeric throws NumberFormatException.
				long date = Long.valueOf(cursor.getString(orderDateColumn));
				String installDate = DateFormat.getDateFormat(this).format(new Date(date));
				// Status 0 is installed, 1 has an update and 2 is not installed. Any other status
				// leaves both labels unset.
				switch (pvt.status) {
					case 0:
						labelView.setText(installedLabel);
						labelView.setTextColor(installedColor);
						dateView.setText(installDate);
						break;

					case 1:
						labelView.setText(updateLabel);
						labelView.setTextColor(updateColor);

						// A recent order date replaces the date with the "new" tag in the update
						// colour.
						if (GuiUtils.isNew(getApplication(), date)) {
							dateView.setTextColor(updateColor);
							dateView.setText(stringProvider.getString("ID new_app_tag"));
						} else {
							dateView.setText(installDate);
						}
						break;

					case 2:
						labelView.setText(notInstalledLabel);
						labelView.setTextColor(notInstalledColor);

						if (GuiUtils.isNew(getApplication(), date)) {
							dateView.setTextColor(updateColor);
							dateView.setText(stringProvider.getString("ID new_app_tag"));
						} else {
							dateView.setText(installDate);
						}
						break;

					default:
						break;
				}

				// Set the icon for this service, falling back to the default icon
				BitmapDrawable drawable = null;
				// A missing blob, or one that fails to decode, falls back to defaultIcon.
				if (icon != null) {
					Bitmap bitmap = BitmapUtils.decodeScaled(icon,
							getResources().getDimensionPixelSize(R.dimen.allservices_item_icon_width),
							getResources().getDimensionPixelSize(R.dimen.allservices_item_icon_height));
					if (bitmap != null) {
						drawable = new BitmapDrawable(bitmap);
					}
				}

				ImageView iconView = (ImageView)item.findViewById(R.id.list_icon);
				if (drawable != null) {
					iconView.setImageDrawable(drawable);
				} else {
					iconView.setImageDrawable(defaultIcon);
				}
				item.setBackgroundResource(R.drawable.list_item_normal);
				// Cleared after setBackgroundResource, which can apply the drawable's own padding.
				item.setPadding(0, 0, 0, 0);

				// Finally add this item to its container
			container.addView(item);
			} while (cursor.moveToNext());

		}
	}

	/**
	 * Convenience method to set the menu title.
	 *
	 * @param menu The menu to edit
	 * @param id The id of the menu item to edit
	 * @param key The key in the strings file of the new title
	 */
	private void setMenuTitle(final Menu menu, final int id, final String key) {
		// findItem returns null for an id that is not in the inflated menu, which would throw
		// here.
		MenuItem menuItem = menu.findItem(id);
		menuItem.setTitle(stringProvider.getString(key));
	}

	/**
	 * Convenience method to customise the view depending on the subscription state of the current
	 * persona.
	 *
	 * @param isSubscribed True to indicate the user is subscribed to this persona
	 */
	private void setSubscribed(final boolean isSubscribed) {
		// The DAO is only written on a real change. This lets onCreate call this with the stored
		// state purely to sync the toggle, without writing it back.
		boolean hasChanged = (isSubscribed != subscribed);
		subscribed = isSubscribed;
		ToggleButton button = (ToggleButton)findViewById(R.id.subscription_button);
		if (subscribed) {
			((TextView)findViewById(R.id.persona_name)).setText(personaName);
			button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			if (hasChanged) {
				personaManager.subscribe(String.valueOf(personaId));
			}
		} else {
			((TextView)findViewById(R.id.persona_name)).setText(personaName);
			button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			if (hasChanged) {
				personaManager.unsubscribe(String.valueOf(personaId));
			}
		}
		button.setChecked(isSubscribed);
	}

	/**
	 * Convenience method to update all services in the list.
	 */
	private void updateAll() {
		// Update all items already in the database
		int[] items = catalogueManager.getUpdatableServiceIds();
		// Only the services the database reports as updatable are passed in. The same 1, 3
		// arguments are used for a single update from the context menu.
		GuiUtils.installServices(this, items, 1, 3);
	}

	/**
	 * Updates the separator to be visible if the list extend more than the available height on the
	 * screen.
	 */
	protected final void updateSeparator() {
		Logger.log("UpdateLowerLine");
		if (scrollPosition >= 0 && viewportHeight >= 0) {
			View separator = findViewById(R.id.separator);
			// The separator shows only while scrolled past the viewport height and the footer is
			// hidden. In every other case it is hidden.
			if (scrollPosition > viewportHeight && footerVisible == false) {
				separator.setVisibility(View.VISIBLE);
				return;
			}
			separator.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// If no context menu has been opened, the selection falls straight through to the default
		// handling.
		if (selectedItem != null) {
			int id = selectedItem.id;
			switch (item.getItemId()) {
				case R.id.menu_item_view_details:
					openDetails(id);
					break;

				case R.id.menu_item_install_now:
					// Update the specified service only
					GuiUtils.installServices(AllEmbeddedServicesActivity.this,
							new int[]{id},
							1,
							1);
					break;

				case R.id.menu_item_install_update:
					// Update the specified service only
					GuiUtils.installServices(AllEmbeddedServicesActivity.this,
							new int[]{id},
							1,
							3);
					break;

				case R.id.menu_item_launch_service:
					String packageName = catalogueManager.getPackageName(id);
					PackageManager pm = getPackageManager();
					Intent launch = pm.getLaunchIntentForPackage(packageName);
					// getLaunchIntentForPackage returns null when the package has no launcher
					// activity, so nothing is started.
					if (launch != null) {
						Logger.log("AllEmbeddedServicesActivity: Launching application for package: '"  + packageName + "'");
						startActivity(launch);
					}
					break;

				default:
					break;
			}
		}
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Remove the keep alive trigger of the agent
		Intent removeKeepAliveTriggerIntent = new Intent(this, Agent.class);
		// The action string is matched by Agent as it stands. Correcting its spelling on only one
		// side would break the match.
		removeKeepAliveTriggerIntent.setAction("com.ixvoza.vodafone360upadtes.intent.action.ACTION_REMOVE_KEEP_ALIVE");
		startService(removeKeepAliveTriggerIntent);

		AppSettings.putBoolean(getApplication(), "coreinstalled", true);

		// Everything below is skipped when `active` is false, which leaves the fields null.
		// onPause checks receiverRegistered, and onResume is also guarded by `active`.
		if (active) {

			HugoApplication app = (HugoApplication)getApplication();

			stringProvider = app.getStringProvider();
			catalogueManager = app.getAppDatabase();
			personaManager = app.getCampaignDao();

			updateReceiver = new GlobalUpdateBroadcastReceiver(new UpdateCallback(this, (byte) 0));
			updateFilter = new IntentFilter();
			updateFilter.addAction("com.ixvoza.vodafone360updates.intent.action.GLOBAL_UPDATED");
			updateFilter.addCategory(Intent.CATEGORY_DEFAULT);

			communicator = app.getCommunicationManager();
			personaId = personaManager.getDefaultPersonaId();
			
            if (getIntent().getBooleanExtra("com.ixvoza.vodafone360updates.intent.extra.FROM_NOTIFICATION", false)) {
                notificationFlag = "0";
            }
            singlePersona = getIntent().getBooleanExtra("extra_single_persona", false);

            // A fresh start from the launcher never shows this screen. It forwards to
            // BusyActivity, or to an inventory check, and finishes. A restored instance
            // (savedInstanceState not null) stays.
            if (getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) && savedInstanceState == null) {
				Intent intent;

				if (AppSettings.isBusy(app)) {
					// Unfinished operations, like download or install, exist
					Logger.log("AllEmbeddedServicesActivity: Application is busy. Redirecting.");
					intent = new Intent(this, BusyActivity.class);
				} else {
					intent = new Intent(this, UpdateActivity.class);
					intent.setAction("com.ixvoza.vodafone360updates.intent.action.INVENTORY_CHECK");
				}
				startActivity(intent);
				finish();
			} else {
				// Remove any persisted data relating to notifications
				AppSettings.remove(app, "notificationid");
				AppSettings.clearFlag(app, "notificationactive");

				// Determine whether or not to show the Single Persona screen based on the state of
				// the current catalogue
				if (!singlePersona && !app.getPersonaCatalogue().hasOtherPersonas()) {
					Logger.log("AllServicesActivity: No other Personas. Showing Single Persona. ");
					singlePersona = true;
				}

				Logger.log("AllEmbeddedServicesActivity: Starting.");
				if (singlePersona) {
					setContentView(R.layout.single_persona_screen);
				} else {
					setContentView(R.layout.persona_screen);
				}

				// Update the controls based on the current persona
				personaName = "";
				String personaDescription = "";
				byte[] personaIcon = null;
				app = (HugoApplication)getApplication();

				// The name, description and icon stay as empty or null defaults when the persona
				// row is missing.
				Cursor cursor = personaManager.getPersona(personaId);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						personaName = cursor.getString(cursor.getColumnIndex("display_name"));
						personaDescription = cursor.getString(cursor.getColumnIndex("description"));
						personaIcon = cursor.getBlob(cursor.getColumnIndex("icon"));
					}
					cursor.close();
				}

				// Create the action bar title and subtitle
				if (singlePersona) {
					setActionBarTitle(null);
				} else {
					setActionBar(personaName, null, true, AfterLaunchActivity.class);
				}

				// Cache the strings used in this activity
				StringProvider sp = app.getStringProvider();
				titleText = sp.getString("ID 01.1_b");
				installedLabel = sp.getString("ID 01.1_b_4");
				notInstalledLabel = sp.getString("ID 01.1_b_1");
				updateLabel = sp.getString("ID 01.1_b_3");

				// Cache the resources used in this activity
				Resources res = getResources();
				defaultIcon = res.getDrawable(R.drawable.default_icon);
				installedColor = res.getColor(R.color.allservices_state_installed);
				notInstalledColor = res.getColor(R.color.allservices_state_not_installed);
				updateColor = res.getColor(R.color.allservices_state_update);

				// Extract all relevant columns from the database cursor
				Cursor dataCursor = catalogueManager.getServices();
				// Read before populating. onCreateOptionsMenu uses this count later, after the
				// cursor has been closed.
				itemCount = dataCursor.getCount();
				startManagingCursor(dataCursor);
				idColumn = dataCursor.getColumnIndex("_id");
				statusColumn = dataCursor.getColumnIndex("status");
				iconColumn = dataCursor.getColumnIndex("icon_image");
				launchColumn = dataCursor.getColumnIndex("allow_launch");
				orderDateColumn = dataCursor.getColumnIndex("order_date");

				// Configure the view components
				listContainer = (ViewGroup)findViewById(R.id.list);

				Bitmap personaGraphic;
				if (personaIcon != null) {
				    personaGraphic = BitmapUtils.decodeScaled(personaIcon,
							getResources().getDimensionPixelSize(R.dimen.allservices_item_icon_width),
							getResources().getDimensionPixelSize(R.dimen.allservices_item_icon_height));
				} else {
					BitmapDrawable drawable = (BitmapDrawable)getResources().getDrawable(R.drawable.apps_icon);
					personaGraphic = drawable.getBitmap();
				}

				// Populate the persona details
				showPersonaDetails(listContainer, personaName, personaDescription, personaGraphic);

				((ToggleButton)findViewById(R.id.subscription_button)).setOnClickListener(this);
				// Read directly into the field, so setSubscribed sees no change and only updates
				// the controls.
				subscribed = personaManager.isSubscribed(String.valueOf(personaId));
				setSubscribed(subscribed);

				// Now populate the list with the stored applications. If there are no items in the
				// catalogue then display the appropriate message
				if (itemCount == 0) {
					View emptyCatalogue = getLayoutInflater().inflate(R.layout.empty_catalogue_item,
							listContainer, false);
					listContainer.addView(emptyCatalogue);

					// Set an appropriate message depending on the type of data connection
					String msg = NetworkUtils.isOperatorNetwork(app)
						? stringProvider.getString("ID aas_empty")
						: stringProvider.getString("ID aas_empty_not_vf");
					((TextView)emptyCatalogue.findViewById(R.id.empty_catalogue)).setText(msg);
				} else {
					listContainer.setVisibility(View.VISIBLE);
					populateList(dataCursor, listContainer);

					// Only add an update all button when there is more than one service
					int available = catalogueManager.getAvailableCount();
					// The footer with update-all is added only for two or more available services.
					// The scroll and layout listeners that drive the separator exist only then.
					if (available > 1) {
						ViewGroup container =
								(ViewGroup)findViewById(R.id.persona_screen_base);
						LayoutInflater inflater = getLayoutInflater();
						View footer = inflater.inflate(R.layout.allservices_footer, container, false);
						TextView updateButton = (TextView)footer.findViewById(R.id.btn_update_all);
						updateButton.setText(sp.getString("ID aas_inst_all"));
						updateButton.setOnClickListener(this);
						container.addView(footer);

						// Allows the separator line to be moved out of the way
						ScrollChangedScrollView scrollView = (ScrollChangedScrollView)findViewById(R.id.scroll_view);
						ViewTreeObserver vto = scrollView.getViewTreeObserver();
						vto.addOnGlobalLayoutListener(new ScrollLayoutListener(this, scrollView));
						scrollView.setOnScrollChangedListener(new ScrollListener(this));
						
						LinearLayout llayout = (LinearLayout)scrollView.findViewById(R.id.list);
						ViewTreeObserver vtoo = llayout.getViewTreeObserver();
						vtoo.addOnGlobalLayoutListener(new  ListLayoutListener(this, llayout));
						
					}
				}

				// Now we have populated our list we can finally close the
				// cursor, which the activity then no longer manages
				if (!dataCursor.isClosed()) {
					stopManagingCursor(dataCursor);
					dataCursor.close();
				}
				listContainer.requestFocus();

				// If there is no data connectivity the display an alert
				if (!getComponentName().getClassName().equals(getClass().getName())) {
					if (!NetworkUtils.isMobileDataEnabled(this) && !NetworkUtils.isWifiConnected(this)) {
						Logger.log("AllEmbeddedServicesActivity: mobile data disabled, showing mobile data disabled dialog");
						if (isFinishing() == false) {
							showDialog(-1);
						}
					}
				}
			}
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		TextView serviceName = (TextView)v.findViewById(R.id.heading);
		menu.setHeaderTitle(serviceName.getText());

		ImageView serviceIcon = (ImageView)v.findViewById(R.id.list_icon);
		menu.setHeaderIcon(serviceIcon.getDrawable());

		// Store the service holder so we don't need to look it up later
		selectedItem = (ServiceHolder)v.getTag();
		// Each status inflates a different menu. An unknown status leaves only the header.
		switch (selectedItem.status) {
			case 0:
				getMenuInflater().inflate(R.menu.menu_application_installed, menu);
				if (selectedItem.allowLaunch) {
					setMenuTitle(menu, R.id.menu_item_launch_service, "ID 01.1_b_opt3_v3");
				} else {
					menu.findItem(R.id.menu_item_launch_service).setVisible(false);
				}
				setMenuTitle(menu, R.id.menu_item_view_details, "ID 01.1_b_opt2");
				break;

			case 1:
				getMenuInflater().inflate(R.menu.menu_application_update, menu);
				if (selectedItem.allowLaunch) {
					setMenuTitle(menu, R.id.menu_item_launch_service, "ID 01.1_b_opt3_v3");
				} else {
					menu.findItem(R.id.menu_item_launch_service).setVisible(false);
				}
				setMenuTitle(menu, R.id.menu_item_install_update, "ID 01.1_b_opt4");
				setMenuTitle(menu, R.id.menu_item_view_details, "ID 01.1_b_opt2");
				break;

			case 2:
				getMenuInflater().inflate(R.menu.menu_application_not_installed, menu);
				setMenuTitle(menu, R.id.menu_item_install_now, "ID 01.1_b_opt1");
				setMenuTitle(menu, R.id.menu_item_view_details, "ID 01.1_b_opt2");
				break;

			default:
				break;
		}
	}

	/** {@inheritDoc} */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Both branches defer to the base class, including the negative id shown by onCreate.
		if (id < 0) { return super.onCreateDialog(id); }

		return super.onCreateDialog(id);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_all_services, menu);

		if (itemCount > 0) {
			setMenuTitle(menu, R.id.menu_item_install, "ID 01.1_b_opt1");
			setMenuTitle(menu, R.id.menu_item_view_details, "ID 01.1_b_opt2");
		}

		setMenuTitle(menu, R.id.menu_item_check_for_updates, "ID 01_x_2");
		setMenuTitle(menu, R.id.menu_item_help, "ID 01_x_3");
		setMenuTitle(menu, R.id.menu_item_exit, "ID 01_x_4");

		return super.onCreateOptionsMenu(menu);
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        // Only a first, non-repeated Back press counts. A repeated key event leaves the other
        // branch to default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
                && notificationFlag.equalsIgnoreCase("0")) {
            Intent intent = new Intent(this, AfterLaunchActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("com.ixvoza.vodafone360updates.intent.extra.FROM_NOTIFICATION", true);
            startActivity(intent);
            finish();
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean selected = false;
		switch (item.getItemId()) {
			case R.id.menu_item_install:
				updateAll();
				selected = true;
				break;

			case R.id.menu_item_view_details:
				if (selectedItem != null) {
					openDetails(selectedItem.id);
				}
				selected = true;
				break;

			case R.id.menu_item_help:
				GuiUtils.showHelp(this, "ID 01_a_v3", "ID 01.1_help_v3");
				selected = true;
				break;

			case R.id.menu_item_check_for_updates:
				checkingForUpdates = true;
				startActivity(new Intent(this, UpdateActivity.class).setAction("com.ixvoza.vodafone360updates.intent.action.CHECK_FOR_UPDATES"));
				selected = true;
				break;

			case R.id.menu_item_exit:
				GuiUtils.exitApplication(this);
				selected = true;
				break;

			default:
				selected = super.onMenuItemSelected(featureId, item);
				break;
		}
		return selected;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Without this check, unregistering a receiver that is not registered throws
		// IllegalArgumentException.
		if (receiverRegistered) {
			unregisterReceiver(updateReceiver);
			receiverRegistered = false;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The focused row decides whether "view details" is offered, and it also becomes
		// selectedItem.
		View focus = listContainer.getFocusedChild();
		if (focus == null) {
			menu.findItem(R.id.menu_item_install).setVisible(false);
			menu.findItem(R.id.menu_item_view_details).setVisible(false);
		} else {
			selectedItem = (ServiceHolder)focus.getTag();
			menu.findItem(R.id.menu_item_install).setVisible(false);
			menu.findItem(R.id.menu_item_view_details).setVisible(true);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (checkingForUpdates) {
			// onResume restarts the screen once the check for updates has completed.
			return;
		}
		Logger.log("AllEmbeddedServicesActivity: Restarting activity to update content.");
		// The activity restarts itself so the list is rebuilt from fresh data. The single-persona
		// mode is passed on so the same layout is used again.
		Intent intent = new Intent(this, AllEmbeddedServicesActivity.class);
		if (singlePersona) {
			intent.putExtra("extra_single_persona", true);
		}
		startActivity(intent);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (active) {
			// After a requested check for updates, the screen relaunches itself instead of
			// registering the receiver. The new instance registers it in its own onResume.
			if (checkingForUpdates) {
				checkingForUpdates = false;

				Logger.log("AllEmbeddedServicesActivity: Restarting activity to update content. Check for updates has completed.");
				Intent intent = new Intent(new Intent(this, this.getClass()));
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} else {
				View info = findViewById(R.id.roaming);
				if (NetworkUtils.isRoaming(this) && NetworkUtils.isOperatorNetwork(this)) {
					Logger.log("AllEmbeddedServicesActivity: Network is roaming. Charges may apply.");
					roaming = true;
					TextView text = (TextView)info.findViewById(R.id.text_roaming);
					text.setText(stringProvider.getString("ID 01_Info_3"));
					info.setVisibility(View.VISIBLE);
				} else {
					Logger.log("MainMenu: No charges apply.");
					roaming = false;
					info.setVisibility(View.GONE);
				}

				Logger.log("AllEmbeddedServicesActivity: Registering broadcast receiver for the gobal request.");
				// This is paired with the unregister call in onPause.
				registerReceiver(updateReceiver, updateFilter);
				receiverRegistered = true;
			}
		}
	}
}
