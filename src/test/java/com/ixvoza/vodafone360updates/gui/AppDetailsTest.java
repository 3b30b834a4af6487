/*
 * Tests installing an app from its details screen. It builds on ServedAppTest's server, sample
 * copy, SIM and sync binding. Before each test the terms, setup wizard and rooted-device flags are
 * set, the battery is announced, the installer service binding is served, AutoUpdateManager is
 * connected, and an APK is written where the server serves "/apk/backup.apk". Each test opens the
 * "Backup" details through the catalogue screen, presses the action button, and runs the main
 * looper until AutoUpdateManager no longer lists "backup". It then checks the server's requests,
 * the package installer's sessions and, for a failing download, the details texts and notification
 * 11.
 */
package com.ixvoza.vodafone360updates.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInstaller;
import android.view.View;
import android.widget.TextView;

import com.ixvoza.host.Host;
import com.ixvoza.stubs.LocalServer;
import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.gui.activity.MainActivity;
import com.ixvoza.vodafone360updates.gui.fragment.ApplicationDetails;
import com.ixvoza.vodafone360updates.installer.InstallerService;
import com.ixvoza.vodafone360updates.utils.AutoUpdateManager;
import com.ixvoza.vodafone360updates.utils.SettingsManager;
import com.ixvoza.vodafone360updates.utils.settings.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/**
 * An app's details opened from the catalogue, and its install through the bound installer
 * service: the APK is downloaded from the catalogue server and handed to the package installer;
 * a failing download is shown as such.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDetailsTest extends ServedAppTest {

    @Before
    public void readyToInstall() throws Exception {
        // These flags are stored before any activity is built, since openDetails starts
        // MainActivity only afterwards.
        AppSettings.setBoolean(app, "setting.application.terms_and_conditions_accepted", true);
        SettingsManager.setBooleanSetting(app, "setupwizardviewed", true);
        AppSettings.setDeviceRootedAccepted(app);
        Host.announceBattery(app);
        // the app binds its installer service when it is created, before a test can serve the
        // binding: it binds again here, as at its start
        Host.serveBindings(app, InstallerService.class);
        AutoUpdateManager.connect(app);
        // The file is written under the server's root, so the download requests the path that
        // requested() later looks for.
        Host.writeApk(folder.getRoot().toPath().resolve("apk/backup.apk"));
    }

    @Test
    public void installFromDetailsDownloadsTheApkAndHandsItToThePackageInstaller() throws Exception {
        ApplicationDetails details = openDetails("Backup");

        install(details);

        assertTrue(requested("/apk/backup.apk"));
        PackageInstaller installer = app.getPackageManager().getPackageInstaller();
        // Exactly one installer session must exist, and it must carry the package name
        // com.example.backup.
        assertEquals(1, installer.getAllSessions().size());
        assertEquals("com.example.backup", installer.getAllSessions().get(0).getAppPackageName());
    }

    @Test
    public void failingDownloadIsShownOnTheDetailsAndNotified() throws Exception {
        ApplicationDetails details = openDetails("Backup");
        // The status 500 answer is set after the details are open, so the catalogue loads normally
        // and only the APK download fails.
        server.answerWith(500);

        install(details);

        assertTrue(requested("/apk/backup.apk"));
        // A failed download must leave no installer session behind.
        assertTrue(app.getPackageManager().getPackageInstaller().getAllSessions().isEmpty());
        assertEquals("Download failed", ((TextView) details.getView().findViewById(R.id.tv_warning_msg)).getText().toString());
        assertEquals("Try again", ((TextView) details.getView().findViewById(R.id.bt_app_action)).getText().toString());
        // The failure is expected in the notification with ID 11.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(11);
        assertEquals("Download failed", shadowOf(notification).getContentTitle().toString());
    }

    private ApplicationDetails openDetails(String name) {
        MainActivity activity = startMainActivity();
        View card = textView(activity.getWindow().getDecorView(), name);
        // The text view is usually not clickable itself, so the loop climbs to the first ancestor
        // with a click listener. If there is none, the climb reaches a parent that is not a View
        // and the cast fails.
        while (!card.hasOnClickListeners()) {
            card = (View) card.getParent();
        }
        card.performClick();
        // Idling runs the fragment transaction posted by the click, so that findFragmentById sees
        // the details fragment.
        ShadowLooper.idleMainLooper();
        return (ApplicationDetails) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Presses install and lets the installer run until the item has left its queue. */
    private void install(ApplicationDetails details) throws InterruptedException {
        details.getView().findViewById(R.id.bt_app_action).performClick();
        // An empty status list for "backup" is the finish condition. It holds after the APK was
        // handed over and also after a failed download.
        awaitMainLooper(() -> AutoUpdateManager.getInstance()
                .getInstallStatuses(app, Collections.singletonList("backup")).isEmpty());
    }

    private boolean requested(String path) {
        for (LocalServer.Request request : server.requests()) {
            if (request.path.equals(path)) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    private static void awaitMainLooper(BooleanSupplier condition) throws InterruptedException {
        // The loop runs at most 1000 rounds of 10 ms each, about ten seconds plus idle time. It
        // idles the main looper each round because the installer posts its progress there.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // One last idle runs whatever the final round posted, before the condition is asserted, so
        // a timeout fails the test instead of returning quietly.
        ShadowLooper.idleMainLooper();
        assertTrue(condition.getAsBoolean());
    }

    private static TextView textView(View root, String text) {
        ArrayList<View> found = new ArrayList<View>();
        // findViewsWithText matches any text that contains the given one, ignoring case, so the
        // check below keeps only a visible view whose text is exactly equal.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.isShown() && ((TextView) view).getText().toString().equals(text)) {
                return (TextView) view;
            }
        }
        // The error names the missing text, so a failing test shows which label was not on screen.
        throw new AssertionError("no visible " + text);
    }
}
