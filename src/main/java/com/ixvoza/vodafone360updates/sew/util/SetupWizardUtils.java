package com.ixvoza.vodafone360updates.sew.util;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.sew.data.api.response.TextResponse;
import com.ixvoza.vodafone360updates.sew.event.EventWrapper;
import com.ixvoza.vodafone360updates.sew.event.SetupWizardState;
import com.ixvoza.vodafone360updates.sew.event.SmapiReportingController;
import com.ixvoza.vodafone360updates.sew.service.SetupWizardAgent;
import com.ixvoza.vodafone360updates.utils.ApplicationUtils;
import com.ixvoza.vodafone360updates.utils.NetworkUtils;
import com.ixvoza.vodafone360updates.utils.SettingsManager;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

import java.util.Calendar;

/**
 * Helpers shared by the Setup Wizard agent and screens: the wizard status, its time window and
 * reminders, and the intents that reach the SetupWizardAgent.
 */
public class SetupWizardUtils {

	/**
	 * 86,400,000 ms. Because it is a long, dayLimit * DAY_MILLIS is computed in long and cannot
	 * overflow int.
	 */
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	private static void log(String message) {
		Logger.log("SetupWizardUtils: " + message);
	}

	/**
	 * Stores the wizard status (0 none, 1 ready, 2 finished) and reports it.
	 */
	public static void saveSetupStatus(Application app, int status) {
		log("Setting Setup Wizard status to " + status);
		SettingsManager.setSetupWizardStatus(app, status);

		// The status is stored before it is reported, so the stored value stands even if reporting
		// throws.
		EventWrapper event = SmapiReportingController.wizardStatusSetEvent();
		// status is used as an index into SetupWizardState.values(), so it must be a valid
		// ordinal, and the enum's order matters.
		SmapiReportingController.addPayload(event, "status", SetupWizardState.values()[status].toString());
		SmapiReportingController.sendEvent(event);
	}

	/**
	 * True when the first boot is recorded and more days than the wizard's day limit have passed
	 * since then. Without a recorded first boot or a day limit the wizard does not expire.
	 */
	public static boolean isSetupWizardExpired(Application app) {
		long firstBootTime = SettingsManager.getLongSetting(app, "firstboottime");
		int dayLimit = SettingsManager.getSwDayLimit(app);
		// A missing or non-positive setting turns expiry off.
		if (firstBootTime <= 0 || dayLimit <= 0) {
			return false;
		}
		// For example, with a 7-day limit the wizard expires once more than 604,800,000 ms have
		// passed since first boot; exactly at the limit it has not expired.
		boolean expired = System.currentTimeMillis() - firstBootTime > dayLimit * DAY_MILLIS;
		log("First boot: " + firstBootTime + ", day limit: " + dayLimit + ", expired: " + expired);
		return expired;
	}

	/**
	 * True when the user asked to be reminded later at least once.
	 */
	public static boolean hasReminder(Application app) {
		// Zero or a negative count means no reminder was asked for.
		return SettingsManager.getIntValue(app, "current_reminder_number") > 0;
	}

	/**
	 * The time of the pending reminder, or -1 when none is stored.
	 */
	public static long getReminderTimestamp(Application app) {
		long timestamp = SettingsManager.getLongSetting(app, "current_reminder_timestamp");
		// Zero or negative stored values count as no reminder.
		return timestamp > 0 ? timestamp : -1;
	}

	/**
	 * The time the given number of days from now, moved to the start of the white hours when it
	 * falls outside them.
	 */
	public static long computeReminderTime(Application app, int days) {
		Calendar reminder = Calendar.getInstance();
		// Only the date moves; the current time of day is kept.
		reminder.add(Calendar.DAY_OF_YEAR, days);

		int start = parseHour(SettingsManager.getWhiteHourStart(app));
		int end = parseHour(SettingsManager.getWhiteHourEnd(app));
		// Unless both white-hour settings can be read, the time is left as it is.
		if (start >= 0 && end >= 0 && !isHourInWindow(reminder.get(Calendar.HOUR_OF_DAY), start, end)) {
			// A time past the window's start moves to the next day's start; an earlier one moves
			// to that day's start. With 9 to 21, 22:30 becomes 09:00 the next day and 07:00
			// becomes 09:00 the same day.
			if (reminder.get(Calendar.HOUR_OF_DAY) >= start) {
				reminder.add(Calendar.DAY_OF_YEAR, 1);
			}
			reminder.set(Calendar.HOUR_OF_DAY, start);
			reminder.set(Calendar.MINUTE, 0);
			reminder.set(Calendar.SECOND, 0);
			reminder.set(Calendar.MILLISECOND, 0);
		}
		log("Reminder in " + days + " days: " + reminder.getTimeInMillis());
		return reminder.getTimeInMillis();
	}

	/**
	 * True when no reminder is pending, or when its time has come and the current hour is inside
	 * the white hours.
	 */
	public static boolean isReminderTimeReached(Application app) {
		long reminderTimestamp = getReminderTimestamp(app);
		// With no reminder pending the wizard may show at any hour, and the white hours are not
		// checked.
		if (!hasReminder(app) || reminderTimestamp == -1) {
			return true;
		}
		if (System.currentTimeMillis() < reminderTimestamp) {
			return false;
		}
		int start = parseHour(SettingsManager.getWhiteHourStart(app));
		int end = parseHour(SettingsManager.getWhiteHourEnd(app));
		// White hours that cannot be read do not block the reminder.
		return start < 0 || end < 0
				|| isHourInWindow(Calendar.getInstance().get(Calendar.HOUR_OF_DAY), start, end);
	}

	/**
	 * Reads the hour of a "HH" or "HH:mm" value; -1 when it is empty or not a number.
	 */
	private static int parseHour(String value) {
		if (TextUtils.isEmpty(value)) {
			return -1;
		}
		try {
			// "09:30" gives 9 and the minutes are ignored; a value such as "9am" gives -1.
			return Integer.parseInt(value.split(":")[0].trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * A window whose end is before its start runs over midnight.
	 */
	private static boolean isHourInWindow(int hour, int start, int end) {
		// The start is inclusive and the end exclusive: 9 to 21 covers 09:00 to 20:59, and 22 to 6
		// covers 22:00 to 05:59. An equal start and end cover no hour.
		return start <= end ? hour >= start && hour < end : hour >= start || hour < end;
	}

	/**
	 * True when an IMSI is stored and the current SIM card has a different one.
	 */
	public static boolean hasImsiChanged(Application app) {
		String stored = SettingsManager.getSwImsiValue(app);
		String current = NetworkUtils.getSubscriberId(app);
		// If either IMSI is missing it counts as unchanged, so a first run or an unreadable SIM
		// does not trigger this.
		return !TextUtils.isEmpty(stored) && !TextUtils.isEmpty(current) && !stored.equals(current);
	}

	/**
	 * The version of the Start application installed on the device, or null.
	 */
	public static String getStartVersion(Application app) {
		return ApplicationUtils.getVersionName(app, "com.ixvoza.smhs", null);
	}

	/**
	 * Registers the receiver of the OEM wizard's finished broadcasts for the actions the flag set
	 * configured.
	 */
	public static void loadOemIntents(Application app) {
		((HugoApplication) app).getSetupWizardController().registerFinishedActions(SettingsManager.getOemWizardIntents(app));
	}

	/**
	 * Closes the notification shade and other system dialogs.
	 */
	public static void closeSystemDialogs(Context context) {
		context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	/**
	 * Tells every open wizard screen to finish.
	 */
	public static void sendFinishBroadcast(Context context) {
		Intent intent = new Intent("com.ixvoza.vodafone360updates.intent.action.FINISH_SETUP_WIZARD");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// A local broadcast reaches only receivers in this process.
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * The intent the agent receives when the user swipes away a wizard notification.
	 */
	public static PendingIntent createNotificationRemovedIntent(Context context, String notificationType) {
		Intent intent = new Intent(context, SetupWizardAgent.class);
		intent.setAction("com.ixvoza.vodafone360updates.intent.action.ACTION_NOTIFICATION_REMOVED");
		intent.putExtra("com.ixvoza.vodafone360updates.intent.extra.NOTIFICATION_TYPE", notificationType);
		// The type's hash is the request code, so each notification type keeps its own pending
		// intent, and FLAG_UPDATE_CURRENT refreshes only that one's extras.
		return PendingIntent.getService(context, notificationType.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Asks the agent to remove its keep-alive notification.
	 */
	public static void removeKeepAlive(Context context) {
		Intent intent = new Intent(context, SetupWizardAgent.class);
		intent.setAction("com.ixvoza.vodafone360upadtes.intent.action.ACTION_REMOVE_KEEP_ALIVE");
		context.startService(intent);
	}

	/**
	 * Runs the agent's wizard processing now, as its retry alarm would.
	 */
	public static void triggerAlarm(Context context) {
		Intent intent = new Intent(context, SetupWizardAgent.class);
		intent.setAction("com.ixvoza.vodafone360updates.intent.action.SW_ALARM");
		// This is false so that a manual run is not counted as a retry.
		intent.putExtra("com.ixvoza.vodafone360updates.intent.extra.INCREASE_RETRIES", false);
		context.startService(intent);
	}

	/**
	 * Detects the MSISDN through the wizard server and stores it with the IDM information; the
	 * detection request reports its outcome itself.
	 */
	public static void reportMsisdn(Application app) {
		// The detection request runs on the calling thread; reportMsisdnAsync is for callers that
		// must not wait for it.
		TextResponse response = ((HugoApplication) app).getSetupWizardController().getSetupWizardCommController().detectMsisdn();
		// A null or empty answer leaves any stored MSISDN untouched.
		if (response != null && !TextUtils.isEmpty(response.getText())) {
			log("MSISDN detected.");
			((HugoApplication) app).getSetupWizardController().getDatabaseController().getIdmInfoTable()
					.setValue("msisdn", response.getText());
		} else {
			log("MSISDN could not be detected.");
		}
	}

	/**
	 * Same as reportMsisdn, on a thread of its own.
	 */
	public static void reportMsisdnAsync(final Application app) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				reportMsisdn(app);
			}
		}, "SetupWizardMsisdn").start();
	}
}
