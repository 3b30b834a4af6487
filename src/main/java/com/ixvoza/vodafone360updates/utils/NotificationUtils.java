/*
 * Builds and posts the app's system notifications and cancels them by id. showNotification
 * delegates to showNotificationWithDelete, and the T&C reminder goes through
 * showNotificationWithActions. The reminder's three actions are PendingIntents: one to
 * MainActivity and two to NotificationService, which handles later and no thanks.
 * restoreTcReminderNotification re-posts the reminder from stored index and timestamp settings.
 * The self-update notification uses the fixed id 12, and cancelSelfUpdateNotification removes it
 * by that id. The reminder uses id 14, both in its intent extra and when posted.
 */
package com.ixvoza.vodafone360updates.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.agent.NotificationService;
import com.ixvoza.vodafone360updates.agent.NotificationType;
import com.ixvoza.vodafone360updates.gui.activity.MainActivity;
import com.ixvoza.vodafone360updates.reporting.SmapiController;
import com.ixvoza.vodafone360updates.utils.helpers.TermsAndConditionsHelper;
import com.ixvoza.vodafone360updates.utils.settings.AppSettings;
import com.ixvoza.vodafone360updates.utils.settings.RemoteSettings2;
import com.ixvoza.vodafone360updates.utils.templates.Translator;
import com.ixvoza.vodafone360updates.utils.AppLog;

/**
 * Utils class for showing different native notifications
 * 
 */

public class NotificationUtils {

    /**
     * Adds 1000 to the id; for example 5 becomes 1005.
     */
    public static int offsetNotificationId(final int id) {

        return id + 1000;
    }

    /**
     * Shows a notification in the device's top bar.
     */
    public static void showNotification(final Context context, final int notificationId,
            final String title, final String text, final String contentInfo, final long when,
            final int defaultLargeIcon, final Bitmap iconLarge, final PendingIntent contentIntent,
            final String extraText, final PendingIntent actionIntent, final String actionTitle) {

        // Passes a null delete intent, so no delete intent is set on the notification.
        showNotificationWithDelete(context, notificationId, title, text, contentInfo, when,
                defaultLargeIcon, iconLarge, contentIntent, extraText, actionIntent, actionTitle,
                null);
    }

    /* Restore T&C Reminder Notification */
    public static void restoreTcReminderNotification(Context context) {

        // Nothing is restored once the terms are accepted.
        if (!TermsAndConditionsHelper.isAccepted(context)) {

            // A stored index of -1, which is also the default when nothing is stored, is logged as
            // the first reminder not yet shown.
            int remindersIndex = AppSettings.getIntOrDefault(context,
                    "setting.tc.reminder.notification.current.index", -1);

            if (remindersIndex == -1) {

                logNotificationMessage("RestoreTCReminderNotification: Still has to show the first notification");
            } else {

                int[] reminders = RemoteSettings2.getTcNotAcceptedReminders(context);

                // A null reminder array, or an index at or past its length, falls into the
                // already-shown-and-dismissed branch.
                if (reminders != null && remindersIndex < reminders.length) {

                    long notificationTimestamp = AppSettings.getLong(context,
                            "setting.tc.reminder.notification.current.timestamp");

                    long notificationShownTimestamp = AppSettings.getLong(context,
                            "setting.tc.reminder.notification.timestamp.shown");

                    boolean isNotificationRestored = false;

                    // The reminder is re-posted only when the shown timestamp is not -1 and equals
                    // the current reminder timestamp.
                    if (notificationShownTimestamp != -1
                            && notificationShownTimestamp == notificationTimestamp) {

                        isNotificationRestored = true;
                    }

                    if (isNotificationRestored) {

                        logNotificationMessage("RestoreTCReminderNotification: Restoring notification");

                        // The stored index is zero-based and the counter is one-based. Stored
                        // index 0 with 3 reminders shows " (1/3)". Stored index 2 of 3 gives 3 >=
                        // 3, so the no-thanks button replaces later.
                        showTcReminderNotification(context, remindersIndex + 1, reminders.length);
                    }
                } else {

                    logNotificationMessage("RestoreTCReminderNotification: Last notification already shown and dismissed");
                }
            }
        }
    }

    /**
     * Shows a notification in the device's top bar.
     */
    public static void showNotificationWithDelete(final Context context,
            final int notificationId, final String title, final String text,
            final String contentInfo, final long when, final int defaultLargeIcon,
            final Bitmap iconLarge, final PendingIntent contentIntent, final String extraText,
            final PendingIntent actionIntent, final String actionTitle,
            final PendingIntent deleteIntent) {

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // build the notification and its contents
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context)
                        .setContentTitle(title)
                        .setContentText(text)
                        .setContentIntent(contentIntent)
                        .setAutoCancel(true)
                        .setDefaults(21).setContentInfo(contentInfo)
                        .setWhen(when);

        // The expanded big-text style is applied only when extraText is non-empty.
        if (!TextUtils.isEmpty(extraText)) {
            builder.setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(extraText));

        }
        // On API 21 and later, iconLarge and defaultLargeIcon are ignored in favour of the app
        // icon and colour. Below 21, defaultLargeIcon becomes the small icon only when it is
        // positive.
        if (Build.VERSION.SDK_INT >= 21) {
            builder.setSmallIcon(R.drawable.ic_notification_icon);
            builder.setColor(context.getResources().getColor(R.color.catalogue_red));
        } else {
            builder.setLargeIcon(iconLarge);
            if (defaultLargeIcon > 0) {
                builder.setSmallIcon(defaultLargeIcon);
            }
        }

        // The action is added only when both the intent and the title are present; the title gets
        // a leading space.
        if (actionIntent != null && !TextUtils.isEmpty(actionTitle)) {

            builder.addAction(0, " " + actionTitle, actionIntent);
        }

        if (deleteIntent != null) {

            builder.setDeleteIntent(deleteIntent);
        }

        Notification n = builder.build();
        // The small icon field is set after build on every API level, replacing any small icon
        // chosen above.
        n.icon = R.drawable.ic_notification_icon;

        // send the notification to the "Latest Notifications" panel
        notificationManager.notify(notificationId, n);
    }

    /**
     * Shows a notification with up to two actions in the device's top bar.
     * 
     */
    public static void showNotificationWithActions(final Context context,
            final int notificationId, final String title, final String text,
            final String contentInfo, final long when, final int defaultLargeIcon,
            final Bitmap iconLarge, final PendingIntent contentIntent, final String extraText,
            final PendingIntent actionIntent, final String actionTitle,
            final PendingIntent deleteIntent, final String secondActionTitle,
            final PendingIntent secondActionIntent, final PendingIntent thirdActionIntent,
            final String thirdActionTitle, final boolean useThirdAction, final boolean clearable) {

        // Built the same way as showNotificationWithDelete, except for the choice of actions and
        // the clearable flag.
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // build the notification and its contents
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context)
                        .setContentTitle(title)
                        .setContentText(text)
                        .setContentIntent(contentIntent)
                        .setAutoCancel(true)
                        .setDefaults(21).setContentInfo(contentInfo)
                        .setWhen(when);

        if (!TextUtils.isEmpty(extraText)) {
            builder.setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(extraText));
        }
        if (Build.VERSION.SDK_INT >= 21) {
            builder.setSmallIcon(R.drawable.ic_notification_icon);
            builder.setColor(context.getResources().getColor(R.color.catalogue_red));
        } else {
            builder.setLargeIcon(iconLarge);
            if (defaultLargeIcon > 0) {
                builder.setSmallIcon(defaultLargeIcon);
            }
        }

        // The first action is added only when both its intent and its title are present.
        if (actionIntent != null && !TextUtils.isEmpty(actionTitle)) {

            builder.addAction(0, "" + actionTitle, actionIntent);
        }

        // Only one of the second and third actions is added, chosen by useThirdAction, so at most
        // two actions appear.
        if (!useThirdAction) {

            if (secondActionIntent != null && !TextUtils.isEmpty(secondActionTitle)) {

                builder.addAction(0, "" + secondActionTitle, secondActionIntent);
            }
        } else {

            if (thirdActionIntent != null && !TextUtils.isEmpty(thirdActionTitle)) {

                builder.addAction(0, "" + thirdActionTitle, thirdActionIntent);
            }

        }

        if (deleteIntent != null) {

            builder.setDeleteIntent(deleteIntent);
        }

        Notification notification = builder.build();
        notification.icon = R.drawable.ic_notification_icon;

        // When not clearable, the ongoing and no-clear flags stop the notification from being
        // swiped away or removed by clear-all.
        if (!clearable) {
            notification.flags |= Notification.FLAG_ONGOING_EVENT
                    | Notification.FLAG_NO_CLEAR;
        }

        // send the notification to the "Latest Notifications" panel
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Builds the self update notification. Clicking on it opens the
     * {@link MainActivity} with the update dialog.
     * 
     * @param context
     *            The {@link Context}.
     * @param mandatory
     *            whether the mandatory update texts are used
     */
    public static void showSelfUpdateNotification(Context context, boolean mandatory) {

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // A when of 0 is passed to setWhen as the notification time.
        long when = 0;
        String title;
        String message;
        // The request code is the current time in milliseconds cast to int, which keeps its low 32
        // bits. FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent that already
        // exists.
        PendingIntent selfUpdateActivityPendingIntent = PendingIntent.getActivity(context,
                (int)System.currentTimeMillis(), 
                new Intent(context, MainActivity.class)
                    .putExtra("com.ixvoza.startone.extra.show.update.dialog", true)
                    .putExtra("com.ixvoza.startone.extra.from_notification", true)
                    .putExtra("com.ixvoza.startone.extra.notification_type", NotificationType.SELF_UPDATE)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK),
                PendingIntent.FLAG_UPDATE_CURRENT);

        // The mandatory flag only selects which translation keys are used for the title and
        // message.
        if (mandatory) {

            title = Translator.translate(
                    context, "so.notification.selfupdate.mandatory.title");
            message = Translator.translate(
                    context, "so.notification.selfupdate.mandatory.message");
        } else {

            title = Translator.translate(
                    context, "so.notification.selfupdate.title");
            message = Translator.translate(
                    context, "so.notification.selfupdate.message");

        }

        // build the notification and its contents
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context)
                        .setContentTitle(title)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(message))
                        .setContentText(message)
                        .setContentIntent(selfUpdateActivityPendingIntent)
                        .setAutoCancel(true)
                        .setDefaults(21).setWhen(when);

        if (!TextUtils.isEmpty(message)) {

            builder.setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(message));
        }

        // Both branches set the same small icon; the colour is added only on API 21 and later.
        if (Build.VERSION.SDK_INT < 21) {
            builder.setSmallIcon(R.drawable.ic_notification_icon);
        } else {
            builder.setSmallIcon(R.drawable.ic_notification_icon).setColor(
                    context.getResources().getColor(R.color.catalogue_red));
        }

        Notification n = builder.build();
        n.icon = R.drawable.ic_notification_icon;

        // Id 12 is the same id cancelSelfUpdateNotification cancels, so posting again replaces the
        // previous self-update notification.
        notificationManager.notify(12, n);
    }

    /**
     * Shows the T&C reminder notification with accept, later and no thanks actions.
     * 
     * @param context
     *            The {@link Context}.
     * @param remindersIndex
     * @param remindersCount
     */

    public static void showTcReminderNotification(Context context, int remindersIndex,
            int remindersCount) {

        // The large icon comes from ic_header_start when SDK_INT > 19, otherwise from
        // ic_notification_icon. The drawable must be a BitmapDrawable or the cast throws.
        // showNotificationWithActions uses it only below API 21.
        Bitmap largeIcon = ((BitmapDrawable) context.getResources().getDrawable(
                Build.VERSION.SDK_INT > 19 ? R.drawable.ic_header_start
                        : R.drawable.ic_notification_icon)).getBitmap();

        // This value is passed as clearable; the default false makes the reminder ongoing and not
        // clearable.
        boolean swipeableNotification = RemoteSettings2.getRemoteBooleanOrDefault(context,
                "tcNotAcceptedSwipeable", false);

        // True once the one-based index reaches the count. For example, 3 of 3 shows no thanks
        // instead of later.
        boolean useThirdButton = remindersIndex >= remindersCount;

        String title = Translator.translate(context, "so.tc.reminder.title.label");

        String textLong = Translator.translate(context, "so.tc.reminder.text.label");

        String acceptButtonLabel = Translator.translate(context,
                "so.tc.reminder.accept.button.label");

        String laterButtonLabel = Translator.translate(context,
                "so.tc.reminder.later.button.label");

        String noThanksButtonLabel = Translator.translate(context,
                "so.tc.reminder.nothanks.button.label");

        // For example, index 2 and count 3 give " (2/3)".
        String laterTextSuffix = formatReminderCounter(remindersIndex, remindersCount);

        // text passed with the intents and reported as shown
        String fullNotificationText = joinTitleAndText(title, textLong + laterTextSuffix);

        long when = 0;

        // The same explicit activity intent backs both the notification tap and the accept button.
        Intent acceptActivityIntent = new Intent(context.getApplicationContext(),
                MainActivity.class);
        acceptActivityIntent.setAction("com.ixvoza.startone.action.notification_normal");
        acceptActivityIntent.putExtra("com.ixvoza.startone.extra.from_notification", true);
        // 14 matches the id the notification is posted under below.
        acceptActivityIntent.putExtra("com.ixvoza.startone.extra.notification_id", 14);
        acceptActivityIntent.putExtra("com.ixvoza.startone.extra.notification_type",
                NotificationType.SHOW_TC_REMINDER);
        acceptActivityIntent.putExtra("com.ixvoza.startone.extra.notification_text", fullNotificationText);
        acceptActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

       // This is the content intent, opened when the notification body is tapped.
       PendingIntent acceptPendingIntent = PendingIntent.getActivity(context.getApplicationContext(),
                (int)System.currentTimeMillis(), 
                acceptActivityIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // the accept action is only added when its label is not empty
        PendingIntent acceptActionPendingIntent = !TextUtils.isEmpty(acceptButtonLabel)
                ? PendingIntent.getActivity(context.getApplicationContext(),
                        (int)System.currentTimeMillis(), acceptActivityIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT) : null;

        /* Swipe Pending Intent */
        Intent swipeDismissIntent = new Intent(context.getApplicationContext(),
                NotificationService.class);
        // The three service intents share request code 0 but differ in action, so they resolve to
        // separate PendingIntents.
        swipeDismissIntent.setAction("com.ixvoza.startone.action.tc_reminder.dismiss");
        swipeDismissIntent.putExtra("com.ixvoza.startone.extra.start.tc_reminder.reschedule", true);
        // The swipe text is the full reminder text with " - swipe" appended.
        swipeDismissIntent.putExtra("com.ixvoza.startone.extra.notification_text", fullNotificationText
                + " - swipe");

        PendingIntent swipeDismissPendingIntent = PendingIntent.getService(
                context.getApplicationContext(), 0, swipeDismissIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        /* Later Pending Intent */
        Intent laterIntent = new Intent(context.getApplicationContext(),
                NotificationService.class);
        laterIntent.setAction("com.ixvoza.startone.action.tc_reminder.later");
        laterIntent.putExtra("com.ixvoza.startone.extra.start.tc_reminder.reschedule", true);
        // The reported text is the later label followed by the counter, for example the label plus
        // " (2/3)".
        laterIntent.putExtra("com.ixvoza.startone.extra.notification_text", laterButtonLabel + laterTextSuffix);

        PendingIntent laterPendingIntent = PendingIntent.getService(
                context.getApplicationContext(), 0, laterIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        /* No thanks Pending Intent */
        Intent noThanksIntent = new Intent(context.getApplicationContext(),
                NotificationService.class);
        noThanksIntent.setAction("com.ixvoza.startone.action.tc_reminder.finish");
        // No thanks sets the finish extra, whereas swipe and later set the reschedule extra.
        noThanksIntent.putExtra("com.ixvoza.startone.extra.start.tc_reminder.finish", true);
        noThanksIntent.putExtra("com.ixvoza.startone.extra.notification_text", noThanksButtonLabel
                + laterTextSuffix);

        PendingIntent noThanksPendingIntent = PendingIntent.getService(
                context.getApplicationContext(), 0, noThanksIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // The swipe intent becomes the delete intent, later the second action and no thanks the
        // third. textLong is both the content text and the big text. The platform email icon is
        // the small icon only below API 21.
        showNotificationWithActions(context.getApplicationContext(),
                14, title, textLong, null, when,
                android.R.drawable.ic_dialog_email, largeIcon, acceptPendingIntent, textLong,
                acceptActionPendingIntent, acceptButtonLabel, swipeDismissPendingIntent, laterButtonLabel,
                laterPendingIntent, noThanksPendingIntent, noThanksButtonLabel, useThirdButton,
                swipeableNotification);

        // The shown event is reported after posting, with the same full text the accept intent
        // carries.
        SmapiController.getInstance().sendElementShown("notification",
                "tc_reminder_notification", fullNotificationText);
    }

    public static final void cancelNotification(Context context, int id) {

        // Cancelling an id that is not showing has no visible effect.
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(id);
    }

    public static final void cancelSelfUpdateNotification(Context context) {

        // 12 is the id showSelfUpdateNotification posts under.
        cancelNotification(context, 12);
    }

    public static void dismissNotification(Context context, int notificationId) {

        // Broadcasting CLOSE_SYSTEM_DIALOGS before cancelling collapses system dialogs such as the
        // notification shade.
        context.sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"));

        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(notificationId);
    }

    /**
     * Joins a title and a text, separated by " - " when both are non-empty.
     * A null value counts as empty.
     * 
     * @param title
     *            The title of the notification
     * @param text
     *            The text of the notification
     */
    public static String joinTitleAndText(String title, String text) {

        // ("A", "B") gives "A - B", ("A", null) gives "A", and (null, "B") gives "B".
        String titlePath = title == null ? "" : title;
        String textPath = text == null ? "" : text;

        return titlePath + (!titlePath.isEmpty() && !textPath.isEmpty() ? " - " : "") + textPath;
    }

    private static String formatReminderCounter(int remindersIndex, int remindersCount) {

        // The leading space lets the counter be appended straight after a label or text.
        return " (" + remindersIndex + "/" + remindersCount + ")";
    }

    private static void logNotificationMessage(String text) {

        // Prefixes each message with "NotificationUtils: " and logs it at info level.
        AppLog.i("NotificationUtils: " + text);
    }

}
