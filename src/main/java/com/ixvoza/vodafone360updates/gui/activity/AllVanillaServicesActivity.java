package com.ixvoza.vodafone360updates.gui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.agent.Agent;
import com.ixvoza.vodafone360updates.controllers.Communication.CommunicationController;
import com.ixvoza.vodafone360updates.controllers.Communication.NetworkState;
import com.ixvoza.vodafone360updates.controllers.database.CatalogueTableController;
import com.ixvoza.vodafone360updates.controllers.database.LanguageTableController;
import com.ixvoza.vodafone360updates.installer.CatalogueUpdateBroadcastReceiver;
import com.ixvoza.vodafone360updates.utils.L;
import com.ixvoza.vodafone360updates.utils.NetworkUtils;
import com.ixvoza.vodafone360updates.utils.SettingsManager;

/**
 * Lists all vanilla services from the catalogue and lets the user open their market page.
 */
public class AllVanillaServicesActivity extends ActivityWrapper implements View.OnClickListener, NetworkState
{

	private static final int TYPE_ROAMING_BLOCKED = 2;

	private static final int TYPE_NETWORK = 3;

	private static final int TYPE_APN = 4;

	class ApplicationDetails
	{
		private int id;

		private String name;

		private String version;

		private int state;

		private boolean allowLaunch;

		private String marketURL;
	}

	// UI components
	private ViewGroup mList;

	private Drawable mDefaultIcon;

	/*
	 * State variables
	 */

	private boolean mInRoaming;

	// HugoApplication
	private HugoApplication application;

	// Database connectors
	private LanguageTableController mLanguage;

	private CatalogueTableController mCatalogue;

	private CommunicationController mCommunicationController;

	private Agent mAgent;

	// Handler
	private Handler mHandler;

	// Dialog
	private Dialog mDialog;

	private ProgressDialog mProgressDialog;

	private ApplicationDetails mSelectedApp;

	// Broadcast elements
	private boolean mRegisteredReceiver = true;

	private CatalogueUpdateBroadcastReceiver mCatalogueUpdateBroadcastReceiver;

	private IntentFilter mBroadcastFilter;

	private int mCursorCount;

	// Cursor indices
	private int mCursorIndexId;

	private int mCursorIndexName;

	private int mCursorIndexVersion;

	private int mCursorIndexStatus;

	private int mCursorIndexIcon;

	private int mCursorIndexAllowLaunch;

	private int mCursorIndexMarketUrl;

	// Language variables
	private String mLanguageApplicationName;

	private String mLanguageInstalled;

	private String mLanguageNotInstalled;

	private String mLanguageUpdate;

	// Application States colors
	private int mColorInstalled;

	private int mColorNotInstalled;

	private int mColorUpdate;

	// Flag to check if we are checking for updates
	private boolean mCheckingForUpdates;

	private boolean isNotificationOriginated;

	private AgentServiceBinder mService;

	/*
	 * ACTIVITY MAIN FUNCTIONS
	 */

	/**
	 * Called when the activity is first created.
	 * 
	 * @param savedInstanceState
	 *            reference to Bundle containing the last saved state, or null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Mark the core as installed
		SettingsManager.putBoolean(getApplication(), "coreinstalled", true);

		// mShouldResume comes from ActivityWrapper; when it is false none of the controllers,
		// views or the binder are set up here.
		if (mShouldResume)
		{

			// Set application and get controllers
			this.application = ((HugoApplication) getApplication());
			mLanguage = application.getLanguages();
			mCatalogue = application.getCatalogue();
			mCommunicationController = application.getCommController();

			// Create Handler
			mHandler = new Handler();

			// Create Broadcast Receiver
			mCatalogueUpdateBroadcastReceiver = new CatalogueUpdateBroadcastReceiver(new BroadcastHandler());
			mBroadcastFilter = new IntentFilter();
			mBroadcastFilter.addAction("com.ixvoza.vodafone360updates.intent.action.CATALOGUE_UPDATED");
			mBroadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
			mRegisteredReceiver = true;

			// Check if there is a notification
			isNotificationOriginated = getIntent().getBooleanExtra("com.ixvoza.vodafone360updates.intent.extra.ORIGIN_NOTIFICATION", false);

			// Bind to vanilla service
			mService = new AgentServiceBinder(getApplicationContext());

			// A launcher start with no saved state never shows this screen; it is sent straight on
			// to the busy or update screen and this instance finishes.
			if (getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) && savedInstanceState == null)
			{
				/*
				 * If this activity was launched from the Program Launcher, redirect to the Busy Activity or the Update Activity.
				 */
				Intent intent = null;
				if(SettingsManager.isBusy(application))
				{
					L.log("AllVanillaServicesActivity: Application is busy. Redirecting.");
					intent = new Intent(this, BusyActivity.class);
				}
				else
				{
					intent = new Intent(this, UpdateActivity.class);
					// Set the action to check affected applications
					intent.setAction("com.ixvoza.vodafone360updates.intent.action.INVENTORY_CHECK");
				}
				startActivity(intent);
				finish();
			}
			else
			{
				/*
				 * Set user interface. Load the activity with Catalogue and Language data from the database and set local variables.
				 * Latest, if mobile data is disabled and Wifi is not connected, display the proper information to the user.
				 */
				SettingsManager.putDefaultInt(application, "notificationid");
				SettingsManager.putDefaultBoolean(application, "notificationactive");
				L.log("AllVanillaServicesActivity: Starting.");
				setContentView(R.layout.allservices_screen);
				setupViews();
				// The check compares the component class name with this class, so it is true only
				// when the activity is started under another component name, such as an alias.
				if (!getComponentName().getClassName().equals(getClass().getName()))
				{
				    if(!NetworkUtils.isMobileDataEnabled(this)
				       && !NetworkUtils.isWifiConnected(this)) 
				    {
    					// Mobile Data is disabled.
    					L.log("AllVanillaServicesActivity: mobile data disabled, showing mobile data disabled dialog");
    					showDialog(-1);
				    }
				} 
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (mShouldResume)
		{

			// Hide Progress Dialog
			if (mProgressDialog != null)
			{
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}

			// Check if it has been updating
			if (mCheckingForUpdates)
			{
				/*
				 * If we are resuming from an Update, restart the activity to show the updated content.
				 */
				mCheckingForUpdates = false;

				L.log("AllVanillaServicesActivity | Restarting activity to update content. Check for updates has completed.");
				startActivity(new Intent(this, this.getClass()));
				finish();
			}
			else
			{
				/*
				 * If we are resuming from another activity, just update the user interface.
				 */

				// Roaming warning
				View roaming = (View) findViewById(R.id.roaming);
				if (NetworkUtils.isSimCardReady(this) && NetworkUtils.isNetworkRoaming(this))
				{
					L.log("AllVanillaServicesActivity | Network is roaming. Charges may apply.");
					mInRoaming = true;
					TextView roamingText = (TextView) roaming.findViewById(R.id.text_roaming);
					roamingText.setText(mLanguage.getEntry("ID 01_Info_3"));
					roaming.setVisibility(View.VISIBLE);
				}
				else
				{
					L.log("MainMenu: No charges apply.");
					mInRoaming = false;
					roaming.setVisibility(View.GONE);
				}

				// Register for catalogue updates.
				L.log("ActivityWrapper: Busy screen is active. Registering busy receiver.");
				// Registered in onResume and unregistered in onPause, so catalogue broadcasts are
				// only handled while the screen is in front.
				registerReceiver(mCatalogueUpdateBroadcastReceiver, mBroadcastFilter);
				mRegisteredReceiver = true;
			}
		}
	}

	/**
	 * Any return from the stopped state restarts the activity, which rebuilds the list with fresh
	 * data.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		// After a check for updates, onResume performs the restart itself.
		if (!mCheckingForUpdates)
		{
			L.log("AllVanillaServicesActivity | Restarting activity to update content.");
			startActivity(new Intent(this, AllVanillaServicesActivity.class));
			finish();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// The flag prevents unregistering a receiver that was never registered.
		if (mRegisteredReceiver)
		{
			unregisterReceiver(mCatalogueUpdateBroadcastReceiver);
			mRegisteredReceiver = false;
		}

	}
	
	/**
	 * Releases the binding made in onCreate.
	 */
	@Override
	protected void onDestroy()
	{
	    super.onDestroy();

        // Unbind from our service
        if (mService != null)
        {
            mService.unbind();
        }
	}

	/**
	 * Creates a specific Dialog with the proper message and actions for Roaming Blocked, Network and APN information.
	 * 
	 */
	@Override
	protected Dialog onCreateDialog(int type)
	{
		Dialog dialog = null;
		// Negative types, such as the -1 used for the mobile-data dialog, are left to the
		// wrapper's own dialogs.
		if (type < 0)
		{
			dialog = super.onCreateDialog(type);
		}
		else
		{
			String title = "";
			String text = "";
			String positiveButton = "";
			switch (type)
			{
			case TYPE_ROAMING_BLOCKED:
				// The roaming-blocked dialog has no title.
				title = null;
				text = mLanguage.getEntry("ID RPB_01_a");
				positiveButton = mLanguage.getEntry("ID btn_change");
				break;
			case TYPE_NETWORK:
				title = mLanguage.getEntry("ID Nf_a");
				text = mLanguage.getEntry("ID Nf_b_v3");
				positiveButton = mLanguage.getEntry("ID APN01_z");
				break;
			case TYPE_APN:
				title = mLanguage.getEntry("ID APN01_a");
				text = mLanguage.getEntry("ID APN01_b");
				positiveButton = mLanguage.getEntry("ID APN01_z");
				break;
			default:
				// Do nothing.
			}

			DialogInterface.OnClickListener changeListener = new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					// mProgressDialog is expected to be non-null here because these dialogs are
					// shown only after onDetails has created it.
					mDialog.dismiss();
					mProgressDialog.dismiss();
				}
			};

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(title);
			builder.setMessage(text);
			builder.setPositiveButton(positiveButton, changeListener);

			mDialog = builder.create();
			dialog = mDialog;
		}

		return dialog;
	}

	/*
	 * CATALOGUE VIEW ELEMENT FUNCTIONS
	 */

	/**
	 * Set Header as provided by the abstract class. Get application data from HugoApplication and initialise the list of services, or the
	 * empty view if there are none.
	 */
	private void setupViews()
	{
		// Set Header as provided by the abstract class
		setupHeader("ID 01_a_v3");

		HugoApplication app = (HugoApplication) getApplication();
		LanguageTableController language = app.getLanguages();
		mLanguageApplicationName = language.getEntry("ID 01.1_b");
		mLanguageInstalled = language.getEntry("ID 01.1_b_4");
		mLanguageNotInstalled = language.getEntry("ID 01.1_b_1");
		mLanguageUpdate = language.getEntry("ID 01.1_b_3");

		// Initialise states
		Resources resources = getResources();
		// Initialise default icon
		mDefaultIcon = resources.getDrawable(R.drawable.default_icon);

		// Initialise colors
		mColorInstalled = resources.getColor(R.color.allservices_state_installed);
		mColorNotInstalled = resources.getColor(R.color.allservices_state_not_installed);
		mColorUpdate = resources.getColor(R.color.allservices_state_update);

		// The cursor is managed by the activity, so its lifecycle follows the activity's own.
		Cursor cursor = mCatalogue.getAllVanillaServicesCursor();
		mCursorCount = cursor.getCount();
		startManagingCursor(cursor);

		// Get column indices
		mCursorIndexId = cursor.getColumnIndex("_id");
		mCursorIndexName = cursor.getColumnIndex("display_name");
		mCursorIndexVersion = cursor.getColumnIndex("display_version");
		mCursorIndexStatus = cursor.getColumnIndex("status");
		mCursorIndexIcon = cursor.getColumnIndex("icon_image");
		mCursorIndexAllowLaunch = cursor.getColumnIndex("allow_launch");
		mCursorIndexMarketUrl = cursor.getColumnIndex("marketplace_url");

		// Get UI elements
		mList = (ViewGroup) findViewById(R.id.list);
		View empty = (View) findViewById(R.id.empty);

		// Set elements depending on size
		if (mCursorCount == 0)
		{
			mList.setVisibility(View.GONE);
			empty.setVisibility(View.VISIBLE);
			String message = "";
			if (NetworkUtils.isVodafone(app))
			{
				message = mLanguage.getEntry("ID aas_empty");
			}
			else
			{
				message = mLanguage.getEntry("ID aas_empty_not_vf");
			}
			((TextView) empty.findViewById(R.id.empty_catalogue)).setText(message);
		}
		else
		{
			mList.setVisibility(View.VISIBLE);
			empty.setVisibility(View.GONE);

			// Inflate separator
			getLayoutInflater().inflate(R.layout.footer_separator, mList, false);

			inflateList(cursor, mList);
		}

		mList.requestFocus();
	}

	public void onClick(View v)
	{
		mSelectedApp = (ApplicationDetails) v.getTag();
		onDetails();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		mSelectedApp = (ApplicationDetails) v.getTag();
		onDetails();
	}

	/*
	 * MENUS
	 */

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_all_services, menu);
		// The View Details title is set only when the catalogue has items.
		if (mCursorCount > 0)
		{
			setMenuItemTitle(menu, R.id.menu_item_view_details, "ID 01.1_b_opt2");
		}
		setMenuItemTitle(menu, R.id.menu_item_check_for_updates, "ID 01_x_2");
		setMenuItemTitle(menu, R.id.menu_item_help, "ID 01_x_3");
		setMenuItemTitle(menu, R.id.menu_item_exit, "ID 01_x_4");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// With a focused row the selection follows focus, so a menu action applies to the
		// highlighted service.
		View focusedChild = mList.getFocusedChild();
		if (focusedChild != null)
		{
			mSelectedApp = (ApplicationDetails) focusedChild.getTag();
		
			/*
			 * With a focused item, only View Details is shown; Install and Check For Updates are hidden.
			 */
			menu.findItem(R.id.menu_item_install).setVisible(false);
			menu.findItem(R.id.menu_item_view_details).setVisible(true);
			menu.findItem(R.id.menu_item_check_for_updates).setVisible(false);
		}
		else
		{
			menu.findItem(R.id.menu_item_install).setVisible(false);
			menu.findItem(R.id.menu_item_view_details).setVisible(false);
		}

		// Set Activity Wrapper options, including Exit
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.menu_item_view_details:
		{
			if (mSelectedApp != null)
			{
				onDetails();
			}
			break;
		}

		case R.id.menu_item_help:
		{
			SharedActivityActions.onHelp(this, "ID 01_a_v3", "ID all_vanilla_serv_help");
			break;
		}

		case R.id.menu_item_check_for_updates:
		{
			onCheckForUpdates();
			break;
		}

		case R.id.menu_item_exit:
		{
			SharedActivityActions.onExit(this);
			break;
		}

		default:
		{
			return super.onMenuItemSelected(featureId, item);
		}
		}

		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean value = false;
		
	    // Check if the key event was the Back button and the activity was opened from a notification
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && isNotificationOriginated) {
	    	// Redirecting to the WiFi service screen
	    	Intent intent = new Intent(this, WiFiServiceActivity.class);
			startActivity(intent);
			finish();
	        value = true;
	    } else {
	    	value = super.onKeyDown(keyCode, event);
	    }
	    
	    return value;
	}
	
	/*
	 * PRIVATE METHODS
	 */

	/**
	 * Sets the title of a menu item.
	 * 
	 * @param menu
	 *            reference to Menu object containing the menu item
	 * @param itemId
	 *            int value containing the ID of the menu's item
	 * @param languageCode
	 *            String value with the corresponding language code for the application context
	 */
	private void setMenuItemTitle(Menu menu, int itemId, String languageCode)
	{
		menu.findItem(itemId).setTitle(mLanguage.getEntry(languageCode));
	}

	/**
	 * Shows a progress dialog and validates the connection in the background before accessing the market for the selected application.
	 */
	private void onDetails()
	{
		// Reuses an open progress dialog so repeated taps do not stack several; it is dismissed in
		// onResume or by the positive button of an information dialog.
		if (mProgressDialog == null) {
         mProgressDialog = new ProgressDialog(this);
         mProgressDialog.show();
         mProgressDialog.setContentView(R.layout.check_wifi_auth);
		}
	
		// The connection check runs off the UI thread and reports back through the NetworkState
		// callbacks below; the dialog calls are posted to mHandler from there.
		new Thread()
		{
			@Override
			public void run()
			{
			   // The final argument is passed as false to validateConnection.
			   NetworkUtils.validateConnection(application, AllVanillaServicesActivity.this, false);
			}
		}.start();
	}

	/**
	 * Starts the Update Activity to check for updates.
	 */
	private void onCheckForUpdates()
	{
		mCheckingForUpdates = true;
		startActivity(new Intent(this, UpdateActivity.class).setAction("com.ixvoza.vodafone360updates.intent.action.CHECK_FOR_UPDATES"));
	}

	/**
	 * Wrapper method to inflate the expected list of Vanilla Services.
	 * 
	 * @param cursor
	 *            The cursor we get from the Catalogue Database
	 * @param parent
	 *            The ViewGroup that will contain all the items to be displayed
	 */
	private void inflateList(Cursor cursor, ViewGroup parent)
	{
		// moveToFirst returns false on an empty cursor, so nothing is added.
		if (cursor.moveToFirst())
		{
			int i = 0;
			LayoutInflater inflater = getLayoutInflater();
			do
			{
				View view = inflater.inflate(R.layout.allservices_item, parent, false);
				bindView(view, cursor);
				parent.addView(view);
				i++;
			}
			while (cursor.moveToNext());
		}
	}

	/**
	 * Binds the components of a list item view to the cursor.
	 * 
	 * @param view
	 *            View object to be bound
	 * @param cursor
	 *            Cursor object with the application elements
	 */
	public void bindView(View view, Cursor cursor)
	{
		// Get icon data
		byte[] bIcon = cursor.getBlob(mCursorIndexIcon);

		/*
		 * Set background dynamically; the last item gets the bottom background.
		 */
		int background = R.drawable.list_item_normal;
		// Uses the cursor position, so bindView must be called while the cursor points at the row
		// being bound.
		if (cursor.isLast())
		{
			background = R.drawable.list_item_bottom;
		}

		// Get services details and set object bound to tag
		ApplicationDetails appDetails = new ApplicationDetails();
		appDetails.id = cursor.getInt(mCursorIndexId);
		appDetails.name = cursor.getString(mCursorIndexName);
		appDetails.version = cursor.getString(mCursorIndexVersion);
		appDetails.state = cursor.getInt(mCursorIndexStatus);
		// allow_launch is stored as an integer; only 1 counts as true.
		appDetails.allowLaunch = (cursor.getInt(mCursorIndexAllowLaunch) == 1);
		appDetails.marketURL = cursor.getString(mCursorIndexMarketUrl);

		view.setTag(appDetails);

		// Register listeners
		view.setOnClickListener(this);
		registerForContextMenu(view);

		// Title area
		TextView title = (TextView) view.findViewById(R.id.heading);
		String applicationName = SharedActivityActions.localizeApplicationString(mLanguageApplicationName, cursor);
		title.setText(applicationName);

		// Subtitle area: 0 installed, 1 update, 2 not installed
		TextView subHeading = (TextView) view.findViewById(R.id.sub_heading);
		// Status values: 0 installed, 1 update available, 2 not installed; any other value leaves
		// the subtitle unset.
		switch (appDetails.state)
		{
		case 0:
			subHeading.setText(mLanguageInstalled);
			subHeading.setTextColor(mColorInstalled);
			break;
		case 1:
			subHeading.setText(mLanguageUpdate);
			subHeading.setTextColor(mColorUpdate);
			break;
		case 2:
			subHeading.setText(mLanguageNotInstalled);
			subHeading.setTextColor(mColorNotInstalled);
			break;
		}

		// Set application icon
		Drawable icon = null;
		// A null blob, or bytes that BitmapFactory cannot decode, falls back to the default icon.
		if (bIcon != null)
		{
			Bitmap biconTemp = BitmapFactory.decodeByteArray(bIcon, 0, bIcon.length);
			if (biconTemp != null)
			{
				icon = new BitmapDrawable(biconTemp);
			}
		}
		ImageView listIcon = (ImageView) view.findViewById(R.id.list_icon);
		if (icon != null)
		{
			// Set downloaded icon as retrieved from database
			listIcon.setImageDrawable(icon);
		}
		else
		{
			// Set default application icon
			listIcon.setImageDrawable(mDefaultIcon);
		}

		// Set background
		view.setBackgroundResource(background);
	}

	/**
	 * Shows information to the user. The type depends on whether it is a Network warning, APN warning or Roaming Blocked information to be displayed.
	 */
	private void showInformation(final int type)
	{
		// Callers run on the background connection thread, so showDialog is posted to the Handler
		// created on the UI thread.
		mHandler.post(new Runnable()
		{
			public void run()
			{
				showDialog(type);
			}
		});
	}

	/*
	 * NETWORK STATE
	 */

	public void onNetworkStateError()
	{
		L.log("AllVanillaServices: Network state Error.");
		showInformation(TYPE_NETWORK);
	}

	public void onNetworkStateSuccess()
	{
		L.log("AllVanillaServices: Network state OK.");
		// Runs on the background thread started by onDetails, so the blocking wait in getService
		// does not stall the UI thread.
		mAgent = mService.getService();
		// mSelectedApp is set by onClick, the context menu or the focused item before onDetails
		// starts this check; a false return is reported as a network problem.
		if (!mAgent.accessMarket(mSelectedApp.marketURL, mSelectedApp.id))
		{
			showInformation(TYPE_NETWORK);
		}
	}

	public void onNetworkRoamingBlocked()
	{
		showInformation(TYPE_ROAMING_BLOCKED);
	}

	public void onNoApnAvailable()
	{
		showInformation(TYPE_APN);
	}

	/*
	 * SETTERS
	 */

	public void setNotificationOrigin(boolean value)
	{
		isNotificationOriginated = value;
	}
	
	/*
	 * INNER CLASS
	 */

	private class BroadcastHandler extends Handler
	{
		/**
		 * Main thread intents are received. Are handled according to the message.
		 */
		@Override
		public void handleMessage(Message message)
		{
			switch (message.what)
			{
			// Catalogue updated: restart the activity to show the new content
			case 1:
			{
				L.log("AllVanillaServiceActivity: Got MESSAGE_UPDATE_VIEW message.");
				L.log("AllVanillaServicesActivity | Restarting activity to update content.");
				startActivity(new Intent(AllVanillaServicesActivity.this, AllVanillaServicesActivity.class));
				finish();
				break;
			}
			}
		}
	};
}
