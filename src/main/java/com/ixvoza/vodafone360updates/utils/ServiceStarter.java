package com.ixvoza.vodafone360updates.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ixvoza.vodafone360updates.BaseApplication;
import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.agent.IPCService;
import com.ixvoza.vodafone360updates.agent.JobService;
import com.ixvoza.vodafone360updates.agent.LoginService;
import com.ixvoza.vodafone360updates.agent.NotificationService;
import com.ixvoza.vodafone360updates.agent.SyncService;
import com.ixvoza.vodafone360updates.communication.entities.SecureToken;
import com.ixvoza.vodafone360updates.utils.helpers.TermsAndConditionsHelper;
import com.ixvoza.vodafone360updates.utils.settings.AppSettings;
import com.ixvoza.vodafone360updates.utils.settings.RemoteSettings2;

import java.util.Calendar;
import java.util.Date;

/**
 * ServiceStarter class is responsible for starting and initializing
 * services.
 *
 */
public class ServiceStarter {

    /**
     * Starts SyncService.
     *
     * @param context
     */
    public static void startSyncService(Context context) {
        Intent intent = new Intent(context.getApplicationContext(), SyncService.class);
        intent.setAction("com.ixvoza.startone.action.sync");
        context.startService(intent);
    }

    /**
     * Starts manual sync.
     *
     * @param context
     */
    public static void startManualSync(Context context) {
        Intent intent = new Intent(context.getApplicationContext(), SyncService.class);
        intent.setAction("com.ixvoza.startone.action.manual.sync");
        context.startService(intent);
    }

    /**
     * Starts SyncService.
     *
     * @param context
     */
    public static void startSyncServiceIntent(Context context) {
        Intent service = new Intent("com.ixvoza.vodafone360updates.intent.action.SERVICE");
        service.setClass(context, SyncService.class);
        context.getApplicationContext().startService(service);
    }

    /**
     * Starts LoginService.
     *
     * @param context
     * @param loginUrl
     */
    public static void startLoginService(Context context, String loginUrl) {

        // The attempt time is recorded before the service starts, so isTimeToRefresh blocks
        // another implicit login for 12 hours even if this one fails.
        AppSettings.setLastImplicitLoginTry(context, System.currentTimeMillis());

        Intent intent = new Intent(context.getApplicationContext(), LoginService.class);
        // The login URL travels as the intent action, not as an extra.
        intent.setAction(loginUrl);
        context.startService(intent);
    }

    /**
     * A check to start log-in service or not.
     *
     * @param context
     * @param isManualSync whether the sync was started manually
     * @return canNotify
     */
    public static boolean canSync(Context context, boolean isManualSync) {

        boolean canNotify;
        BaseApplication manager = (BaseApplication) context.getApplicationContext();
        SecureToken secureToken = AppSettings.getSecureToken(manager);

        canNotify = AppSettings.isTermsAndConditionsAccepted(context);
        canNotify = canNotify && manager.getClientRegistry().hasAuthorizationLinks();
        canNotify = canNotify && ServiceStarter.isTimeToRefresh(manager);
        // With a token, sync is allowed only for a manual sync whose token is no longer half
        // valid. Without a token, it needs either mobile data with no Wi-Fi (or API 21 and up), or
        // a stored SSO token.
        canNotify = canNotify && (isManualSync && secureToken != null && !secureToken.isStillHalfValid()
                || secureToken == null
                && (NetworkUtils.isMobileDataEnabled(manager) && (!NetworkUtils.isWifiConnected(manager)
                || Build.VERSION.SDK_INT >= 21)
                || AppSettings.getVfgSsoToken(manager) != null));
        return canNotify;
    }

    /**
     * Checks if a terms and conditions reminder can be shown.
     *
     * @param context
     * @return result of isReminderDue
     */
    public static boolean canShowReminder(Context context) {
        return isReminderDue(context, null, null);
    }

    /**
     * A null index or list is read from stored settings. Example: index 2 with 3 reminders is due,
     * and index 3 is not. The default index of -1 counts as due whenever reminders exist.
     */
    public static boolean isReminderDue(Context context, Integer currentReminderIndex, int[] reminders) {
        if (Helper.isSmhsBuild()) {
            return false;
        }

        if (currentReminderIndex == null) {
            currentReminderIndex = AppSettings.getIntOrDefault(context, "setting.tc.reminder.notification.current.index", -1);
        }
        if (reminders == null) {
            reminders = RemoteSettings2.getTcNotAcceptedReminders(context);
        }

        // Casts the context itself, not its application context, to HugoApplication, so callers
        // must pass the application object.
        return !TermsAndConditionsHelper.isAccepted(context) && ((HugoApplication) context).isSystemClient()
                && reminders != null && currentReminderIndex < reminders.length;
    }

    /**
     * Checks if the setup wizard can be launched.
     *
     * @param context
     * @return true if the setup wizard can be launched, false otherwise.
     */
    public static boolean canRunSetupWizard(Context context) {
        // Casts the context itself to HugoApplication, so an Activity or Service context would
        // throw ClassCastException.
        return !AppSettings.isSubcategoryOpened(context) && (Helper.isSmhsBuild() || ((HugoApplication) context)
                .isSystemClient())
                && !AppSettings.isWelcomeNotificationShown(context);
    }

    /**
     * A check for when the login service should be started again.
     *
     * @param context
     * @return true if it will start again, false otherwise.
     */
    public static boolean isTimeToRefresh(Context context) {

        long time = AppSettings.getLastImplicitLoginTry(context);
        Calendar last = null;

        // A stored time of 0 means no login was ever tried, so it counts as time to refresh.
        if (time != 0) {
            last = Calendar.getInstance();
            last.setTime(new Date(time));
            // Example: a last try at 08:00 allows a refresh only after 20:00 the same day.
            last.add(Calendar.HOUR, 12);
        }

        return (null == last || last.getTime().before(new Date()));
    }

    /**
     * Starts notifications check immediately.
     *
     * @param context
     */
    public static void startNotificationsCheck(Context context) {
        Intent intent = new Intent(context, NotificationService.class);
        intent.setAction("com.ixvoza.startone.action.notifications_check");
        context.startService(intent);
    }

    /**
     * Starts the terms and conditions reminder check if a reminder can be shown.
     *
     * @param context
     */
    public static void startTcReminderCheck(Context context) {
        if (ServiceStarter.canShowReminder(context)) {
            Intent intent = new Intent(context, NotificationService.class);
            intent.setAction("com.ixvoza.startone.action.tc_reminder.check");
            context.startService(intent);
        }
    }

    public static void startTcReminderLaterNoEvent(Context context) {
        Intent intent = new Intent(context, NotificationService.class);
        intent.setAction("com.ixvoza.startone.action.tc_reminder.later.no.event");
        context.startService(intent);
    }

    /**
     * Start IPCService to set retry afer for a specific href.
     *
     * @param context
     * @param href
     * @param time
     */
    public static void setRetryAfter(Context context, String href, long time) {
        Intent intent = new Intent(context, IPCService.class);
        intent.setAction("com.ixvoza.startone.set_retry_after");
        intent.putExtra("com.ixvoza.startone.retry_after_href", href);
        intent.putExtra("com.ixvoza.startone.retry_after_ms", time);
        context.startService(intent);
    }

    /**
     * Creates intent for IPCService.
     *
     * @param context
     * @param action
     * @return intent
     */
    public static Intent createIpcIntent(Context context, String action) {
        Intent intent = new Intent(context.getApplicationContext(), IPCService.class);
        intent.setAction(action);
        return intent;
    }

    /**
     * Starts job service by given context.
     *
     * @param context app context.
     */
    public static void startJobs(final Context context) {
        // The service starts only when there is work, which avoids an empty service start.
        if (JobService.hasJobsToRun(context)) {
            Intent jobServiceIntent = new Intent(context, JobService.class);
            jobServiceIntent.setAction("com.ixvoza.vodafone360updates.action.start.jobs");
            context.startService(jobServiceIntent);
        }
    }

}
