package com.ixvoza.vodafone360updates.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.SystemClock;

import com.ixvoza.vodafone360updates.database.DatabaseHelper;
import com.ixvoza.vodafone360updates.utils.settings.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * J2: a sync that brings new apps notifies them only inside the allowed hours (the
 * "notificationsWhiteHours" remote setting) and not before the first day after the first boot.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationRulesTest extends StandInCatalogue {

    /**
     * One day in milliseconds, 24 * 60 * 60 * 1000 = 86 400 000.
     */
    static final long DAY = 24 * 60 * 60 * 1000L;
    static final String CHECK = "com.ixvoza.startone.action.notifications_check";

    /**
     * Puts the first boot two days back and marks it settled, with the first notification marked
     * skipped, so the first-day rule does not hold back the tests that check the allowed hours.
     */
    @Before
    public void deviceInUseForDays() {
        AppSettings.setLong(app, "setting.controller.firstboottimestamp", System.currentTimeMillis() - 2 * DAY);
        AppSettings.setBoolean(app, "setting.controller.firstboottimestamp.settled", true);
        AppSettings.setBoolean(app, "setting.first_notification_skipped", true);
    }

    @Test
    public void newAppsAndLaterAnUpdateAreNotifiedInsideTheAllowedHours() throws Exception {
        int now = minuteOfDay();
        // The window runs from an hour before now to an hour after, and Math.max keeps its start
        // from going below midnight. At 00:30 (minute 30) this writes "00:00-01:30".
        allowHours(Math.max(0, now - 60), now + 60);

        alarmSync();
        Intent check = startedCheck();
        assertNotNull(check);
        run(NotificationService.class, check);

        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        // The two new apps come as one notification.
        assertEquals(1, shown.size());
        // both apps are marked notified
        assertEquals(0, app.getClientRegistry().getAllCatalogueItems().size());

        // the phone has an older News Reader than the catalogue's: the next sync notifies its update
        PackageInfo older = new PackageInfo();
        older.packageName = "org.example.newsreader";
        shadowOf(app.getPackageManager()).installPackage(older);
        // Because of the installed older package, this sync counts news-reader as an update.
        alarmSync();
        run(NotificationService.class, startedCheck());

        Notification update = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
        // The content intent names the notified items, and here that is only the updated one.
        assertEquals("[news-reader]", shadowOf(update.contentIntent).getSavedIntent()
                .getStringArrayListExtra("com.ixvoza.startone.extra.catalog_item_names").toString());
    }

    @Test
    public void nothingIsNotifiedOutsideTheAllowedHours() throws Exception {
        int now = minuteOfDay();
        // If it fits before midnight, the window lies wholly after now. Otherwise it ends an hour
        // before now: at 23:00 (minute 1380) it is "00:00-22:00".
        if (now + 120 < 24 * 60) {
            allowHours(now + 60, now + 120);
        } else {
            allowHours(0, now - 60);
        }

        alarmSync();

        // No check is started, and both items stay unnotified.
        assertNull(startedCheck());
        assertEquals(2, app.getClientRegistry().getAllCatalogueItems().size());
    }

    @Test
    public void noNotificationsInTheFirstDayAfterFirstBoot() {
        int now = minuteOfDay();
        allowHours(Math.max(0, now - 60), now + 60);
        // a day has not passed since the first boot
        AppSettings.setLong(app, "setting.controller.firstboottimestamp", System.currentTimeMillis() - DAY / 2);
        assertFalse(app.canShowNotifications());
        // the first boot timestamp is not final in the first five minutes after it
        AppSettings.setLong(app, "setting.controller.firstboottimestamp", System.currentTimeMillis() - 2 * DAY);
        AppSettings.setBoolean(app, "setting.controller.firstboottimestamp.settled", false);
        // The elapsed time at first boot is set to now, so no time has passed since it and the
        // timestamp is not yet settled.
        AppSettings.setLong(app, "setting.controller.firstbootelapsedtime", SystemClock.elapsedRealtime());
        assertFalse(app.canShowNotifications());
    }

    static int minuteOfDay() {
        Calendar now = Calendar.getInstance();
        // Minutes since local midnight, 0 to 1439. For example, 14:05 gives 845.
        return now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
    }

    /** The allowed hours as the server sets them, "HH:mm-HH:mm" in minutes of the day. */
    void allowHours(int from, int to) {
        // Locale.ROOT keeps the digits ASCII whatever the default locale is. For example, 845
        // gives "14:05".
        String hours = String.format(Locale.ROOT, "%02d:%02d-%02d:%02d", from / 60, from % 60, to / 60, to % 60);
        DatabaseHelper.getInstance(app).getRemoteSettingsTableController().update("notificationsWhiteHours", hours);
    }

    /** The notifications check the sync asked for, if any. */
    Intent startedCheck() {
        // This drains the started-service queue and drops other services on the way, so a later
        // call sees only services started after this one.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (CHECK.equals(started.getAction())) {
                return started;
            }
        }
        return null;
    }
}
