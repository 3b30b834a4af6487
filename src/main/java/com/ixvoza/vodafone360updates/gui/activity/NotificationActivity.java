/*
 * Turns a notification intent into either a two-button dialog (force-quit, terms, no-memory) or a
 * direct jump to a details or list screen. onCreate maps the intent action to a type and drops
 * intents whose timestamp was already processed, comparing against stored one-shot or ongoing
 * timestamps. It then checks the extras and, for dialog types, fills DialogData, which onResume
 * and onCreateDialog turn into an AlertDialog. Button, cancel and focus-loss handling all end in
 * acceptNotification, sendResponse or dismissOnFocusLoss. Shared state is the handled flag,
 * notificationType, and the settings keys notificationactive, notificationid and the two processed
 * timestamps.
 */
package com.ixvoza.vodafone360updates.gui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.controllers.data.AppDatabase;
import com.ixvoza.vodafone360updates.controllers.data.StringProvider;
import com.ixvoza.vodafone360updates.utils.AppSettings;
import com.ixvoza.vodafone360updates.utils.Logger;

import java.util.ArrayList;

public class NotificationActivity extends CommonActivity {
	/**
	 * Set true once the notification has been acted on; onResume shows the dialog and
	 * onWindowFocusChanged auto-dismisses only while it is false.
	 */
	boolean handled;

	/**
	 * Holds one of the byte constants below and doubles as the dialog id passed to showDialog and
	 * removeDialog; it stays 0 until onCreate matches an action.
	 */
	int notificationType;
	/**
	 * String ids from the IDS extra; SERVICES_UPDATES never reads them, so the field stays null
	 * for that type.
	 */
	private ArrayList notificationIds;
	private int totalNotifications;
	/**
	 * Built in onCreate only once the extras check out, so it stays null on every early-exit path;
	 * onCreateDialog finishes instead of building a dialog in that case.
	 */
	private DialogData dialogData;

	private StringProvider lookup;
	private AppDatabase catalogue;

	private String resolveText(final String tag) {
		return lookup.getString(tag);
	}

	/**
	 * Positive answer. For HS_NEM, handled stays false and the activity keeps running, so the same
	 * dialog is shown again by onResume when the user returns from the storage screen. The default
	 * case marks handled but does not finish.
	 */
	void acceptNotification() {
		removeDialog(notificationType);

		switch (notificationType) {
		case HS_FQ:
		case HS_TC:
			handled = true;
			// Copying the original action and every extra lets the service receive the same ids
			// and timestamp, with the answer added on top.
			final Intent response = new Intent(getIntent().getAction());
			response.putExtras(getIntent().getExtras());
			response.putExtra(
					"com.ixvoza.vodafone360updates.intent.extra.notification.RESPONSE", true);
			recordProcessedTimestamp();
			setNotificationActive(false);
			startService(response);
			finish();
			break;
		case HS_NEM:
			handled = false;
			// Open the system storage management screen
			final Intent storageIntent = new Intent("android.intent.action.MANAGE_PACKAGE_STORAGE");
			storageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			storageIntent.putExtra(
					"com.ixvoza.vodafone360updates.intent.extra.FROM_NOTIFICATION", true);
			startActivity(storageIntent);
			break;
		case HS_ONWARDS:
		case SERVICES_UPDATES:
		case UPDATES:
			handled = true;
			recordProcessedTimestamp();
			setNotificationActive(false);
			final Intent servicesIntent = new Intent();
			servicesIntent.putExtra(
					"com.ixvoza.vodafone360updates.intent.extra.ORIGIN_NOTIFICATION", true);
			servicesIntent.setClassName(this,
					"com.ixvoza.vodafone360updates.gui.activity.AllServicesActivity");
			// CLEAR_TOP reuses an existing list screen in the task instead of stacking a second
			// copy.
			servicesIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			servicesIntent.putExtra(
					"com.ixvoza.vodafone360updates.intent.extra.FROM_NOTIFICATION", true);
			startActivity(servicesIntent);
			finish();
			break;
		default:
			handled = true;
			break;
		}
	}

	/**
	 * Clearing the flag also drops the notificationid that the HS_NEM setup in onCreate stores.
	 */
	private void setNotificationActive(final boolean active) {
		AppSettings.putBoolean(getApplication(), "notificationactive", active);

		if (!active) {
			AppSettings.remove(getApplication(), "notificationid");
		}
	}

	/**
	 * Returns true only for a non-empty IDS list; otherwise it marks the notification processed
	 * and finishes, so a caller must stop as soon as it gets false.
	 */
	private boolean readNotificationIds() {
		notificationIds = getIntent().getStringArrayListExtra(
				"com.ixvoza.vodafone360updates.intent.extra.notification.IDS");
		if (null != notificationIds && 0 != notificationIds.size()) {
			return true;
		} else {
			Logger.log("NotificationActivity: Application identifiers are invalid. Finishing.");
			recordProcessedTimestamp();
			setNotificationActive(false);
			finish();
		}
		return false;
	}

	/**
	 * A missing TOTAL_NOTIFY extra defaults to 0 and is treated as nothing to show.
	 */
	private boolean readTotalNotify() {
		totalNotifications = getIntent().getIntExtra(
				"com.ixvoza.vodafone360updates.intent.extra.notification.TOTAL_NOTIFY", 0);
		if (0 == totalNotifications) {
			Logger.log("NotificationActivity: Total is 0. Finishing.");
			recordProcessedTimestamp();
			setNotificationActive(false);
			finish();
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Always records, clears the active flag and finishes. HS_FQ and HS_TC send the original
	 * intent back with RESPONSE false, while HS_NEM sends RESPONSE true; other types send nothing.
	 */
	final void sendResponse() {
		handled = true;
		removeDialog(notificationType);

		recordProcessedTimestamp();
		setNotificationActive(false);

		switch (notificationType) {
		case HS_FQ:
		case HS_TC:
			final Intent response = new Intent(getIntent().getAction());
			response.putExtras(getIntent().getExtras());
			response.putExtra(
					"com.ixvoza.vodafone360updates.intent.extra.notification.RESPONSE", false);
			startService(response);
			break;
		case HS_NEM:
			final Intent responseYes = new Intent(getIntent().getAction());
			responseYes.putExtras(getIntent().getExtras());
			responseYes.putExtra(
					"com.ixvoza.vodafone360updates.intent.extra.notification.RESPONSE", true);
			startService(responseYes);
			break;
		default:
			break;
		}

		finish();
	}

	/**
	 * A missing timestamp extra is stored as 0. HS_FQ, HS_TC and HS_NEM write ongoingtimestamp,
	 * and every other value writes oneshottimestamp, including 0 before onCreate has set a type.
	 * onCreate compares new intents against these two keys.
	 */
	final void recordProcessedTimestamp() {
		final long timestamp = getIntent().getLongExtra(
				"com.ixvoza.vodafone360updates.intent.extra.timestamp", 0);
		// Finished with one shot notification
		if (HS_FQ != notificationType && HS_TC != notificationType
				&& HS_NEM != notificationType) {
			Logger.log("NotificationActivity: Processed ONE SHOT with timestamp: " + timestamp);
			AppSettings.putLong(getApplication(), "oneshottimestamp", timestamp);
		}
		// Finished with ongoing notification
		else {
			Logger.log("NotificationActivity: Processed ONGOING with timestamp: " + timestamp);
			AppSettings.putLong(getApplication(), "ongoingtimestamp", timestamp);
		}
	}

	/**
	 * For HS_FQ and HS_TC, sendResponse repeats the record and clear steps, then reports RESPONSE
	 * false and finishes. For HS_NEM, only handled is set and the dialog removed.
	 */
	public final void dismissOnFocusLoss() {
		handled = true;
		removeDialog(notificationType);

		switch (notificationType) {
		case HS_FQ:
		case HS_TC:
			recordProcessedTimestamp();
			setNotificationActive(false);
			sendResponse();
			break;
		case HS_NEM:
			break;
		default:
			recordProcessedTimestamp();
			setNotificationActive(false);
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(final Bundle state) {
		super.onCreate(state);
		Logger.log("NotificationActivity: Starting");
		((HugoApplication) getApplication()).initialize();

		final String action = getIntent().getAction();
		final long timestamp = getIntent().getLongExtra(
				"com.ixvoza.vodafone360updates.intent.extra.timestamp", 0);
		Logger.log("NotificationActivity: Starting notification for action => " + action
				+ ", timestamp => " + timestamp);

		// An intent with no action and no timestamp, while an ongoing memory notification is
		// recorded, is turned into a fresh NO_MEMORY intent for the pending application id.
		if (null == action && 0 == timestamp && AppSettings.hasOngoingMemoryNotification(getApplication())) {
			Logger.log("NotificationActivity: Resetting ongoing memory notification's data.");

			final int idToView = AppSettings.getPendingApplicationId(getApplication());
			// An id of 0 or below counts as absent.
			if (0 >= idToView) {
				Logger.log("NotificationActivity: There is no available application id. Redirecting to main menu.");
				recordProcessedTimestamp();
				setNotificationActive(false);

				ActivityNavigator.openMainMenu(this, 0);

				finish();
			} else {
				setNotificationActive(false);
				// The ongoing timestamp is reset before relaunching, so the new NO_MEMORY intent
				// is not compared against the old stored value.
				AppSettings.reset(getApplication(), "ongoingtimestamp");

				final Intent intent = new Intent(this, NotificationActivity.class);
				intent.setAction("com.ixvoza.vodafone360updates.intent.action.NO_MEMORY");
				intent.putExtra("com.ixvoza.vodafone360updates.intent.extra.timestamp",
						AppSettings.getCurrentTimestamp(getApplication()));

				final ArrayList<String> ids = new ArrayList<String>();
				ids.add(String.valueOf(idToView));
				intent.putStringArrayListExtra(
						"com.ixvoza.vodafone360updates.intent.extra.notification.IDS", ids);
				intent.putExtra(
						"com.ixvoza.vodafone360updates.intent.extra.FROM_NOTIFICATION", true);
				startActivity(intent);
				finish();
			}
		} else {
			boolean sameTimestamp;
			// Force-quit, terms and no-memory are ongoing notifications; every other action,
			// including null, is checked as a one-shot.
			if (!"com.ixvoza.vodafone360updates.intent.action.FORCE_QUIT".equals(action)
					&& !"com.ixvoza.vodafone360updates.intent.action.TERMS".equals(action)
					&& !"com.ixvoza.vodafone360updates.intent.action.NO_MEMORY".equals(action)) {
				// One-shot intents pass only if strictly newer: with 500 stored, 400 and 500 are
				// dropped and 501 is processed.
				final long lastTimestamp = AppSettings.getOneShotTimestamp(getApplication());
				Logger.log("NotificationActivity: timestamp: " + timestamp + " - lastTimestamp: "
						+ lastTimestamp);
				// Filter notifications that have already been processed
				sameTimestamp = timestamp <= lastTimestamp;
			}
			else {
				final long lastTimestamp = AppSettings.getOngoingTimestamp(getApplication());
				Logger.log("NotificationActivity: timestamp: " + timestamp + " - lastTimestamp: "
						+ lastTimestamp);
				// Ongoing intents are dropped only on an exact match, so an older ongoing intent
				// is handled again.
				sameTimestamp = timestamp == lastTimestamp;
			}
			if (sameTimestamp) {
				Logger.log("NotificationActivity: Notification has already been processed. Redirecting to main menu.");
				ActivityNavigator.openMainMenu(this, Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				finish();
			} else {

				// The notification is marked active and its timestamp stored before the extras are
				// checked; each failing check clears the flag again.
				setNotificationActive(true);
				AppSettings.remove(getApplication(), "notificationid");
				AppSettings.putLong(getApplication(), "currenttimestamp", timestamp);

				// NEW_SERVICES and UPDATES need both a non-empty id list and a non-zero total,
				// SERVICES_UPDATES needs only the total, and the dialog types need only the ids.
				boolean process;
				if ("com.ixvoza.vodafone360updates.intent.action.FORCE_QUIT".equals(action)) {
					notificationType = HS_FQ;
					process = readNotificationIds();
				} else if ("com.ixvoza.vodafone360updates.intent.action.TERMS".equals(action)) {
					notificationType = HS_TC;
					process = readNotificationIds();
				} else if ("com.ixvoza.vodafone360updates.intent.action.NO_MEMORY".equals(action)) {
					notificationType = HS_NEM;
					process = readNotificationIds();
				} else if ("com.ixvoza.vodafone360updates.intent.action.NEW_SERVICES"
						.equals(action)) {
					notificationType = HS_ONWARDS;
					process = readNotificationIds();
					if (process) {
						process = readTotalNotify();
					}
				} else if ("com.ixvoza.vodafone360updates.intent.action.SERVICES_UPDATES"
						.equals(action)) {
					notificationType = SERVICES_UPDATES;
					process = readTotalNotify();
				} else if ("com.ixvoza.vodafone360updates.intent.action.UPDATES".equals(action)) {
					notificationType = UPDATES;
					process = readNotificationIds();
					if (process) {
						process = readTotalNotify();
					}
				} else {
					Logger.log("NotificationActivity: Could not match any notification type. Quitting.");
					recordProcessedTimestamp();
					setNotificationActive(false);
					finish();
					return;
				}

				// A false result means a reader has already recorded the notification and called
				// finish.
				if (!process) {
					Logger.log("NotificationActivity: No valid result. Stopping.");
					return;
				}

				lookup = ((HugoApplication) getApplication()).getStringProvider();
				catalogue = ((HugoApplication) getApplication()).getAppDatabase();
				// Leaving handled false lets onResume show the dialog built below.
				handled = false;
				dialogData = new DialogData();
				String fragment;
				switch (notificationType) {
				case HS_FQ:
					// The message uses the separate FQ_IDS list, although the IDS list must also
					// be non-empty to reach this point.
					final ArrayList intentIds = getIntent().getStringArrayListExtra(
							"com.ixvoza.vodafone360updates.intent.extra.notification.FQ_IDS");
					if (null == intentIds || 0 == intentIds.size()) {
						Logger.log("NotificationActivity: Found no ids to report force quit.");
						recordProcessedTimestamp();
						setNotificationActive(false);
						finish();
						return;
					}
					// One id fills a template with that catalogue entry; several ids fill a
					// different template with the list of names.
					if (1 == intentIds.size()) {
						fragment = resolveText("ID HS_FQ_b");
						final Cursor data = catalogue.getEntry((String) intentIds.get(0));
						if (null == data || !data.moveToFirst()) {
							Logger.log("NotificationActivity: Found no catalogue entry for id: "
									+ (String) intentIds.get(0));
							recordProcessedTimestamp();
							setNotificationActive(false);
							finish();
							return;
						}
						fragment = ActivityNavigator.formatWithEntry(fragment, data);
						data.close();
					} else {
						fragment = resolveText("ID HS_FQ_c");
						final String[] names = catalogue.getNames(intentIds);
						if (null == names) {
							Logger.log("NotificationActivity: Found no names for ids: " + intentIds);
							recordProcessedTimestamp();
							setNotificationActive(false);
							finish();
							return;
						}
						fragment = ActivityNavigator.formatWithNames(fragment, names);
					}
					dialogData.title = resolveText("ID HS_FQ_a_v3");
					dialogData.message = fragment;
					dialogData.positiveText = resolveText("ID HS_FQ_x");
					dialogData.negativeText = resolveText("ID HS_FQ_z");
					break;
				case HS_TC:
					fragment = resolveText("ID HS_TC_b");
					// Terms changes use only the first IDS entry.
					final Cursor c = catalogue.getEntry((String) notificationIds.get(0));
					if (null == c || !c.moveToFirst()) {
						Logger.log("NotificationActivity: Found no id to report terms and conditions.");
						recordProcessedTimestamp();
						setNotificationActive(false);
						finish();
						return;
					}
					fragment = ActivityNavigator.formatWithEntry(fragment, c);
					c.close();
					dialogData.title = resolveText("ID HS_TC_a_v3");
					dialogData.message = fragment;
					dialogData.positiveText = resolveText("ID HS_TC_x");
					dialogData.negativeText = resolveText("ID HS_TC_z");
					break;
				case HS_NEM:
					fragment = resolveText("ID HS_NEM_b");
					final Cursor d = catalogue.getEntry((String) notificationIds.get(0));
					if (null == d || !d.moveToFirst()) {
						Logger.log("NotificationActivity: Found no id for out of memory warning.");
						recordProcessedTimestamp();
						setNotificationActive(false);
						finish();
						return;
					}
					// The id is kept as an int until setNotificationActive(false) removes it;
					// Integer.valueOf throws NumberFormatException if the id is not numeric.
					AppSettings.putInt(getApplication(), "notificationid",
							Integer.valueOf((String) notificationIds.get(0)));
					fragment = ActivityNavigator.formatWithEntry(fragment, d);
					// The entry's install_size column fills the template after the entry fields.
					fragment = ActivityNavigator.formatTemplate(fragment, "",
							d.getString(d.getColumnIndex("install_size")));
					d.close();
					dialogData.title = resolveText("ID HS_NEM_a_v3");
					dialogData.message = fragment;
					dialogData.positiveText = resolveText("ID HS_NEM_x");
					dialogData.negativeText = resolveText("ID HS_NEM_z");
					break;

				/*
				 * These cases match those relating to the Home Screen
				 * notification
				 */
				case HS_ONWARDS:
				case SERVICES_UPDATES:
				case UPDATES:

					// These types never show a dialog: one item opens its details screen, more
					// than one opens the full list. With a total of 1 but no id list, as
					// SERVICES_UPDATES does not read one, the full list opens as well.
					final int total = totalNotifications;
					String fragmentId = null;
					switch (notificationType) {
					case HS_ONWARDS:
						fragmentId = (1 == total) ? "ID HS_b_v3" : "ID HS_c_v3";
						break;
					case SERVICES_UPDATES:
						fragmentId = "ID HS_d_v3";
						break;
					case UPDATES:
						fragmentId = (1 == total) ? "ID HS_e_v3" : "ID HS_f_v3";
						break;
					}
					ActivityNavigator.formatTemplate(resolveText(fragmentId), null, String.valueOf(total));
					// UPDATES with total 1 and ids ["42"] opens the details screen with entryId
					// 42. SERVICES_UPDATES with total 1 has no id list, so it goes to the list
					// below.
					if (total == 1 && null != notificationIds && 0 != notificationIds.size()) {
						// reset the navigation flag, processed timestamp and
						// notification active state
						handled = true;
						recordProcessedTimestamp();
						setNotificationActive(false);

						final Intent appDetailsintent = new Intent();
						appDetailsintent.putExtra(
								"com.ixvoza.vodafone360updates.intent.extra.ORIGIN_NOTIFICATION",
								true);
						Logger.log("NotificationActivity: Creating intent with AllEmbeddedServicesActivity class. ");
						appDetailsintent.setClassName(this,
								"com.ixvoza.vodafone360updates.gui.activity.ApplicationDetailsActivity");
						appDetailsintent.putExtra("entryId",
								Integer.parseInt((String) notificationIds.get(0)));

						appDetailsintent.putExtra(
								"com.ixvoza.vodafone360updates.intent.extra.FROM_NOTIFICATION",
								true);

						startActivity(appDetailsintent);
						finish();
						// This break leaves the outer switch case, skipping the list-screen code
						// below.
						break;
					} // else - fall through to below code and jump
						// to the all services list
					handled = true;
					recordProcessedTimestamp();
					setNotificationActive(false);

					final Intent listIntent = new Intent();
					listIntent.putExtra(
							"com.ixvoza.vodafone360updates.intent.extra.ORIGIN_NOTIFICATION",
							true);
					Logger.log("NotificationActivity: Creating intent with AllEmbeddedServicesActivity class. ");
					listIntent.setClassName(this,
							"com.ixvoza.vodafone360updates.gui.activity.AllEmbeddedServicesActivity");
					// CLEAR_TOP brings an existing list screen forward rather than adding another
					// one.
					listIntent
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					listIntent.putExtra(
							"com.ixvoza.vodafone360updates.intent.extra.FROM_NOTIFICATION", true);

					startActivity(listIntent);
					finish();

					break;

				default:
					recordProcessedTimestamp();
					setNotificationActive(false);
					finish();
					break;
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		if (dialogData == null) {
			Logger.log("NotificationActivity: No dialog data to present.");
			finish();
			return null;
		}

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(0);
		builder.setTitle(dialogData.title);
		builder.setMessage(dialogData.message);
		builder.setPositiveButton(dialogData.positiveText, new PositiveListener(this));
		builder.setNegativeButton(dialogData.negativeText, new NegativeListener(this));
		builder.setOnCancelListener(new CancelListener(this));
		if (id == HS_NEM) {
			builder.setCancelable(false);
		}
		return builder.create();
	}

	@Override
	public boolean onKeyDown(final int i, final KeyEvent event) {
		boolean isKeyConsumed;
		// Only the back key during a no-memory notification goes to handleBack; every other key
		// and type uses the default handling.
		if (KeyEvent.KEYCODE_BACK != i || HS_NEM != notificationType) {
			isKeyConsumed = super.onKeyDown(i, event);
		} else {
			ActivityNavigator.handleBack(this);
			isKeyConsumed = true;
		}

		return isKeyConsumed;
	}

	@Override
	public void onResume() {
		super.onResume();

		if (!handled && !isFinishing()) {
			showDialog(notificationType);
		}
	}

	@Override
	public void onWindowFocusChanged(final boolean focus) {
		super.onWindowFocusChanged(focus);
		// Losing focus answers any dialog type except HS_NEM, which must survive leaving for the
		// storage screen.
		if (!focus && !handled && HS_NEM != notificationType) {
			Logger.log("NotificationActivity: Lost focus. Cancelling the current notification.");
			dismissOnFocusLoss();
		}
	}

	/**
	 * Type codes run from 1 to 6, with HS_NEM as 2 and HS_TC as 3; 0 means no type has been
	 * matched yet.
	 */
	private static final byte HS_FQ = 1; // Home
											// Screen
											// Force-Quit
	private static final byte HS_TC = 3; // Home
											// Screen
											// Terms
											// Changed
	private static final byte HS_NEM = 2; // Home
											// Screen
											// No
											// Memory

	private static final byte HS_ONWARDS = 4; // Home
												// screen
												// (Notifications)
												// Onwards
	private static final byte SERVICES_UPDATES = 5; // Services
													// (Notifications)
													// Updates
	private static final byte UPDATES = 6; // triggered
											// by
											// notification
}
