/*
 * Shows the details of one catalogue app found through AppDetailsLoader. onCreate loads the
 * cursor, loadDetails copies the row into appDetails and closes the cursor, and populateViews
 * binds it to the screen; onRestart repeats the load and bind. populateViews also stores an action
 * code in the title button's tag and sets launchLabel and removeLabel, which onPrepareOptionsMenu
 * reads to show or hide menu items; clicks and menu choices then reach requestAction, launchApp or
 * finish. accessType, taken from intent extras, decides the action bar's up target, the action
 * sent by requestAction and the back-key behaviour, while onPause and onResume carry the sample
 * pager's state across a rebuild.
 */
package com.ixvoza.vodafone360updates.gui.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.controllers.analytics.Analytics;
import com.ixvoza.vodafone360updates.controllers.analytics.AnalyticsEvent;
import com.ixvoza.vodafone360updates.controllers.data.AppDatabase;
import com.ixvoza.vodafone360updates.controllers.data.EntryDatabase;
import com.ixvoza.vodafone360updates.controllers.data.StringProvider;
import com.ixvoza.vodafone360updates.gui.adapter.SamplesAdapter;
import com.ixvoza.vodafone360updates.gui.fragment.AppDetSampleFragment;
import com.ixvoza.vodafone360updates.utils.Logger;
import com.ixvoza.vodafone360updates.utils.NetworkUtils;

import java.io.File;
import java.util.List;
import java.util.Vector;

/**
 * Application details activity.
 */
public class ApplicationDetailsActivity extends ActivityWrapper implements View.OnClickListener {

	/**
	 * The database for translations.
	 */
	private StringProvider stringProvider;

	/**
	 * The application details.
	 */
	private AppDetails appDetails;

	/**
	 * The application details loader.
	 */
	AppDetailsLoader loader;

	/**
	 * The access type - one of [all embedded, from campaign, notification].
	 */
	private int accessType = 1;
	/**
	 * Label key of the launch menu item; the item is hidden when null.
	 */
	private String launchLabel;

	/**
	 * Label key of the remove menu item; the item is hidden when null.
	 */
	private String removeLabel;

	/**
	 * The database for app details and images.
	 */
	AppDatabase appDatabase;
	/**
	 * The entry database.
	 */
	private EntryDatabase entryDatabase;

	/**
	 * The samples adapter.
	 */
	private SamplesAdapter samplesAdapter;

	/**
	 * The saved state of the samples pager.
	 */
	private Parcelable pagerState;

	/**
	 * Whether the activity should restart itself when resumed.
	 */
	boolean launchPending = false;

	/**
	 * Whether the activity is currently resumed.
	 */
	boolean resumed;

	/**
	 * Registered receiver instance.
	 */
	private BroadcastReceiver receiver;
	/**
	 * Registration hint for receiver.
	 */
	private boolean receiverRegistered;

	/**
	 * Gets a translated string.
	 * 
	 * @param id
	 *            the identifier of the string
	 * @return the string
	 */
	private String translate(final String id) {
		// Every label key in this class, such as "ID irs_launch", is resolved through the shared
		// StringProvider here.
		return stringProvider.getString(id);
	}

	/**
	 * Sets up the activity data.
	 */
	private void populateViews() {
		final AppDetails details = appDetails;
		// Campaign access (2) gets no up target; notification access (0) and the default (1) both
		// point up to AllEmbeddedServicesActivity.
		switch (accessType) {
		case 2:
			setActionBar(details.name, null, false, null);
			break;
		default:
			setActionBar(details.name, null, false, AllEmbeddedServicesActivity.class);
			break;

		}

		TextView textView = (TextView) findViewById(R.id.persona_header_name);
		textView.setText(details.name);
		textView = (TextView) findViewById(R.id.title_subheading);
		textView.setText(details.version);

		// load the description
		TextView descTextView = (TextView) findViewById(R.id.description);
		// A non-empty description from the loader takes precedence over the formatted one built in
		// loadDetails.
		if (loader.description != null && loader.description.length() > 0) {
			descTextView.setText(loader.description);
		} else {
			descTextView.setText(appDetails.description);
		}

		// Part for loading pictures. **********
		final List<Fragment> fragments = new Vector<Fragment>();
		ViewPager pager = (ViewPager) super.findViewById(R.id.sample_images);
		List<String> mPaths = new Vector<String>();

		// The app row is queried again only to get entryId, which names the per-entry images
		// sub-directory.
		Cursor cursor = appDatabase.queryApp(appDetails.id);
		final int entryId = cursor.getInt(cursor.getColumnIndex("entryId"));
		cursor.close();

		final AppDetails detailsCopy = details;
		final Context context = getApplicationContext();
		// Each detail name becomes a path such as filesDir/apps_images/apps_42/shot1.png for
		// entryId 42 and name "shot1"; only files that exist add a fragment and a path, so the two
		// lists stay the same length and index-aligned for the adapter.
		for (final String imageName : (List<String>) detailsCopy.details) {
			final String mPath = context.getFilesDir() + "/apps_images/apps_" + entryId + File.separator + imageName + ".png";
			final File file = new File(mPath);
			if (file.exists()) {
				Logger.log("ApplicationDetails: Sample image " + mPath + ".png is available. Loading image. ");
				fragments.add(new AppDetSampleFragment());
				mPaths.add(mPath);
			} else {
				Logger.log("ApplicationDetails: Sample image " + mPath + ".png is not available. ");
			}
		}

		// If there are no samples hide the corresponding display.
		if (mPaths.isEmpty()) {
			Logger.log("ApplicationDetails: There is no sample available.");
			// With no sample on disk the pager is hidden and no new adapter is set.
			pager.setVisibility(View.GONE);
		} else {
			samplesAdapter = new SamplesAdapter(getApplication(), mPaths, super.getSupportFragmentManager(), fragments, false);
			pager.setAdapter(samplesAdapter);
			pager.setVisibility(View.VISIBLE);
			pager.setOnTouchListener(new SampleTouchListener(this));
			pager.setOnPageChangeListener(new SamplePageListener(this, pager));
		}

		// The terms link appears only when both the URL and the translated label are non-empty and
		// loader.action is not "uninstall" in any letter case; nothing here hides it again on a
		// later rebuild.
		final String tcLabel = translate("ID 01.1.1-n_b_4");
		if (!TextUtils.isEmpty(details.termsUrl) && !TextUtils.isEmpty(tcLabel)
				&& (loader.action == null || !loader.action.equalsIgnoreCase("uninstall"))) {
			final TextView tView = (TextView) findViewById(R.id.title_tc);
			tView.setVisibility(View.VISIBLE);
			tView.setFocusable(true);
			tView.setText(tcLabel);
			// OR-ing the flag keeps the paint's existing flags and adds the underline.
			tView.getPaint().setFlags(tView.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
			tView.setOnClickListener(this);
		}

		// decodeByteArray yields null for data it cannot decode, and then the layout's logo is
		// left as it is.
		Bitmap icon = null;
		if (details.icon != null) {
			icon = BitmapFactory.decodeByteArray(details.icon, 0, details.icon.length);
		}
		if (icon != null) {
			ImageView iView = (ImageView) findViewById(R.id.title_logo);
			iView.setImageBitmap(icon);
		}

		// Both labels are cleared on each rebuild so that a status change picked up in onRestart
		// leaves no stale menu items.
		launchLabel = null;
		removeLabel = null;
		String label;
		// The code stored in the button's tag is read by onClick: 0 asks for install or update, 1
		// removes, 2 launches and 3 closes. For example, status 0 with launching allowed and no
		// uninstall action gives a launch button with code 2 and a remove menu item.
		int intent = 0;
		switch (details.status) {
		// For status 0 the button removes the app unless launching is allowed and the screen is
		// not in uninstall mode.
		case 0:
			if (loader.action != null && loader.action.equalsIgnoreCase("uninstall")) {
				label = "ID 01.1.1-n_x_1";
				intent = 1;
			} else {
				if (details.allowLaunch) {
					label = "ID irs_launch";
					removeLabel = "ID 01.1.1-n_x_1";
					intent = 2;
				} else {
					label = "ID 01.1.1-n_x_1";
					intent = 1;
				}
			}
			break;
		// Outside uninstall mode status 1 keeps code 0, which onClick turns into requestAction(3).
		// Launch and remove go to the menu unless the package is this app itself.
		case 1:
			if (loader.action != null && loader.action.equalsIgnoreCase("uninstall")) {
				label = "ID 01.1.1-n_x_1";
				intent = 1;
			} else {
				label = "ID 01.1_b_opt4";
			}
			if (details.allowLaunch && !isOwnPackage(details)) {
				launchLabel = "ID irs_launch";
			}

			if (!isOwnPackage(details)) {
				removeLabel = "ID 01.1.1-n_x_1";
			}
			break;
		// In uninstall mode the button only closes the screen (code 3); otherwise code 0 leads to
		// requestAction(1).
		case 2:
			if (loader.action != null && loader.action.equalsIgnoreCase("uninstall")) {
				label = "ID irs_close";
				intent = 3;
			} else {
				label = "ID 01.1_b_opt1";
			}
			break;
		default:
			// An unknown status sets no label, so the title button keeps whatever text, tag and
			// listener it already had.
			label = null;
			intent = -1;
			break;
		}
		if (label != null) {
			final TextView titleButton = (TextView) findViewById(R.id.title_button);
			titleButton.setText(translate(label));
			titleButton.setTag(intent);
			titleButton.setOnClickListener(this);
		}

		// give the title button the initial focus
		findViewById(R.id.title_button).requestFocus();
	}

	/**
	 * Loads application details.
	 * 
	 * @param cursor
	 *            cursor of the app database.
	 * @param event
	 *            the analytics event.
	 */
	private void loadDetails(final Cursor cursor, final AnalyticsEvent event) {
		final AppDetails details = new AppDetails();
		// Reads the row the loader's cursor is already positioned on; onRestart calls this with a
		// null event.
		details.id = cursor.getInt(cursor.getColumnIndex("_id"));

		final int entryId = cursor.getInt(cursor.getColumnIndex("entryId"));
		Analytics.setEventParam(event, "application_id", String.valueOf(entryId));

		details.status = cursor.getInt(cursor.getColumnIndex("status"));
		details.icon = cursor.getBlob(cursor.getColumnIndex("icon_image"));
		// Only the value 1 counts as launch allowed.
		details.allowLaunch = cursor.getInt(cursor.getColumnIndex("allow_launch")) == 1;
		details.packageName = ActivityNavigator.readColumn(cursor, "package_name");
		Analytics.setEventParam(event, "package_name", details.packageName);

		details.termsUrl = ActivityNavigator.readColumn(cursor, "terms_conditions_url");
		// Name and version are translated templates that formatText fills from the cursor's
		// columns.
		details.name = ActivityNavigator.formatText(translate("ID 01.1.1-n_a"), cursor);
		Analytics.setEventParam(event, "display_name", details.name);

		details.version = ActivityNavigator.formatText(details.status == 1 ? translate("ID ads_updversion")
				: translate("ID ads_appversion"), cursor);
		final String appDescription = translate("ID ads_appdesc");
		// For status 1 the update description is appended to the app description after a blank
		// line.
		details.description = ActivityNavigator.formatText(details.status == 1 ? appDescription.concat("\n\n").concat(
				translate("ID ads_upddesc")) : appDescription, cursor);

		details.details = entryDatabase.getDetails(String.valueOf(entryId));

		// The cursor is closed here, so callers cannot reuse it; onRestart gets a fresh one from
		// the loader.
		cursor.close();

		appDetails = details;
	}

	private boolean isOwnPackage(AppDetails details) {
		// A case-insensitive match with this app's own package name keeps the launch and remove
		// menu items from being offered for itself.
		if (details.packageName.equalsIgnoreCase(this.getPackageName())) {
			return true;
		}
		return false;
	}

	/**
	 * Initiates launch of application.
	 */
	private void launchApp() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_INFO);
		intent.setPackage(appDetails.packageName);
		// Tries ACTION_MAIN with CATEGORY_INFO in the target package first, then falls back to
		// CATEGORY_LAUNCHER; if neither resolves, nothing is started.
		List<ResolveInfo> infos = getPackageManager().queryIntentActivities(intent, 0);

		if (infos == null || infos.size() <= 0) {
			// try again, but set to 'launcher' category
			intent.removeCategory(Intent.CATEGORY_INFO);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setPackage(appDetails.packageName);
			infos = getPackageManager().queryIntentActivities(intent, 0);
		}

		if (infos != null && infos.size() > 0) {
			final Intent intentClone = new Intent(intent);
			intentClone.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The first match becomes an explicit component, and NEW_TASK makes the target run in
			// its own task.
			intentClone.setClassName(infos.get(0).activityInfo.packageName, infos.get(0).activityInfo.name);
			startActivity(intentClone);
		}
	}

	/**
	 * Initiates a request action.
	 * 
	 * @param actionId
	 *            the action identifier
	 */
	private void requestAction(final int actionId) {
		int action;
		// The request action is 5 for campaign access and 1 otherwise, while actionId carries the
		// install, update or remove choice; the screen finishes once the request is handed to
		// ActivityNavigator.
		switch (accessType) {
		case 2:
			action = 5;
			break;
		default:
			action = 1;
			break;

		}

		final int[] ids = { appDetails.id };
		ActivityNavigator.requestAction(this, ids, action, actionId);
		finish();
	}

	/**
	 * Launches the large samples activity.
	 * 
	 * @param position
	 *            the position
	 */
	public final void openLargeSample(final int position) {
		Logger.log("ApplicationDetails: Showing large sample position:[" + position + "].");
		Intent intent = new Intent(this, AppDetLargeSamplesActivity.class);
		intent.putExtra("_id", appDetails.id);
		// AppDetLargeSamplesActivity reads this extra and opens the pager at that page, so the
		// large view starts on the tapped sample.
		intent.putExtra("com.ixvoza.vodafone360updates.extra.POSITION", position);
		startActivity(intent);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onClick(final View view) {
		if (view.getId() == R.id.title_tc) {
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			String url = appDetails.termsUrl;
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				url = "http://" + url;
			}
			intent.setData(Uri.parse(url));
			startActivity(intent);
		} else {
			// Any other clicked view is the title button, whose Integer tag is set in
			// populateViews.
			switch (((Integer) view.getTag()).intValue()) {
			case 0:
				requestAction(appDetails.status == 1 ? 3 : 1);
				break;
			case 1:
				requestAction(2);
				break;
			case 2:
				launchApp();
				break;
			case 3:
				finish();
				break;
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final AnalyticsEvent event = Analytics.newEvent();

		Logger.log("ApplicationDetailsActivity: Starting.");
		launchLabel = null;
		removeLabel = null;

		appDatabase = ((HugoApplication) getApplication()).getAppDatabase();
		stringProvider = ((HugoApplication) getApplication()).getStringProvider();
		entryDatabase = ((HugoApplication) getApplication()).getEntryDatabase();

		// The extras are checked in order, so when both are true, from_campaign wins and
		// accessType ends as 2.
		if (getIntent().getBooleanExtra("com.ixvoza.vodafone360updates.intent.extra.FROM_NOTIFICATION", false)) {
			accessType = 0;
		}

		if (getIntent().getBooleanExtra("from_campaign", false)) {
			accessType = 2;
		}

		Logger.log("ApplicationDetailsActivity: Access type:" + accessType + ". ");

		loader = new AppDetailsLoader(this, getIntent());
		final Cursor cursor = loader.loadCursor();
		// The layout is set only when the loader is valid and returned a cursor; otherwise the
		// activity finishes with no content.
		if (loader.isValid() && cursor != null) {
			getWindow().setFormat(PixelFormat.RGBA_8888);
			setContentView(R.layout.application_details_screen);
			loadDetails(cursor, event);

			// The analytics event is sent once, at creation; onRestart reloads without one.
			Analytics.send(event);

			populateViews();

			receiver = new CatalogueUpdateReceiver(this);
			final IntentFilter filter = new IntentFilter();
			filter.addAction("com.ixvoza.vodafone360updates.intent.action.CATALOGUE_UPDATED");
			registerReceiver(receiver, filter);
			// The receiver is registered only on the success path, and this flag stops onDestroy
			// from unregistering one that never was.
			receiverRegistered = true;

			// show mobile data disabled dialog when started through an alias and no data is available
			if (!this.getComponentName().getClassName().equals(this.getClass().getName()) && !NetworkUtils.isMobileDataEnabled(this)
					&& !NetworkUtils.isWifiConnected(this)) {
				// Reached when the component that was launched has a class name other than this
				// class and neither mobile data nor Wi-Fi is on; dialog id -1 goes through
				// onCreateDialog.
				Logger.log("ApplicationDetails: mobile data disabled, showing mobile data disabled dialog");
				if (!this.isFinishing()) {
					this.showDialog(-1);
				}
			}
		} else {
			finish();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		// Every id, including the -1 for the mobile-data dialog, is handed to ActivityWrapper.
		if (id >= 0) {
			return super.onCreateDialog(id);
		} else {
			return super.onCreateDialog(id);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_application_details, menu);

		MenuItem exitItem = menu.findItem(R.id.menu_item_exit);
		// Only the exit title is set at inflation; the launch and remove titles depend on the
		// current labels and are set in onPrepareOptionsMenu.
		exitItem.setTitle(translate("ID 01_x_4"));
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiverRegistered) {
			unregisterReceiver(receiver);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean handled = true;
		// On the first Back press after notification access, AllEmbeddedServicesActivity is shown
		// with CLEAR_TOP and the notification extra instead of returning to the previous screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && accessType == 0) {
			final Intent intent = new Intent(this, AllEmbeddedServicesActivity.class);
			// clear the activities above AllEmbeddedServicesActivity from the back stack
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("com.ixvoza.vodafone360updates.intent.extra.FROM_NOTIFICATION", true);
			startActivity(intent);
			finish();
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// b marks the items handled here; every other item goes to the superclass.
		boolean b = false;
		boolean onOptionItemSelected = true;

		switch (item.getItemId()) {
		case R.id.menu_item_launch_service:
			b = true;
			launchApp();
			break;
		case R.id.menu_item_exit:
			b = true;
			ActivityNavigator.exit(this);
			break;
		case R.id.menu_item_remove:
			b = true;
			requestAction(2);
			break;
		}

		if (b) {
			return onOptionItemSelected;
		} else {
			return super.onMenuItemSelected(featureId, item);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;

		// Save the state of the samples pager.
		ViewPager pager = (ViewPager) super.findViewById(R.id.sample_images);
		if (pager != null) {
			// The pager state is kept in a field because onRestart's populateViews sets a fresh
			// adapter, and onResume, which runs after it, restores the page.
			pagerState = pager.onSaveInstanceState();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem launchItem = menu.findItem(R.id.menu_item_launch_service);
		MenuItem removeItem = menu.findItem(R.id.menu_item_remove);

		// A null label hides its item; otherwise its title is translated on each prepare.
		if (launchLabel != null) {
			launchItem.setVisible(true);
			launchItem.setTitle(translate(launchLabel));
		} else {
			launchItem.setVisible(false);
		}
		if (removeLabel != null) {
			removeItem.setVisible(true);
			removeItem.setTitle(translate(removeLabel));
		} else {
			removeItem.setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		// If the loader no longer yields a cursor, the screen finishes instead of rebuilding.
		Cursor cursor = loader.loadCursor();
		if (cursor == null) {
			finish();
		} else {
			loadDetails(cursor, null);
			populateViews();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;

		// If flagged, restart this activity with its own intent
		if (launchPending) {
			// When launchPending is set, the activity relaunches its own intent and finishes so
			// that the new instance loads from scratch; the flag is cleared only when there is no
			// intent to relaunch.
			Intent intent = getIntent();
			if (intent != null) {
				startActivity(intent);
				this.finish();
				return;
			}
			launchPending = false;
		}

		// Restore the saved state of the samples pager, if any.
		final ViewPager pager = (ViewPager) super.findViewById(R.id.sample_images);
		// Restoring here, after any rebuild done in onRestart, puts the pager back on the page
		// saved in onPause.
		if (pagerState != null && pager != null) {
			pager.onRestoreInstanceState(pagerState);
		}
	}
}
