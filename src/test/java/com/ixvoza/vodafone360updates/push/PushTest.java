package com.ixvoza.vodafone360updates.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.urbanairship.ay;
import com.ixvoza.lib.sec.SecLib;
import com.ixvoza.lib.sec.config.LifecycleCache;
import com.ixvoza.lib.sec.storage.LogDatabase;
import com.ixvoza.lib.sec.storage.model.LogRecord;
import com.ixvoza.vodafone360updates.agent.JobService;
import com.ixvoza.vodafone360updates.gui.ServedAppTest;
import com.ixvoza.vodafone360updates.installer.InstallerService;
import com.ixvoza.vodafone360updates.reporting.SmapiController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Operator push commands as the app receives them: the Airship stand-in hands a push to the app's
 * receiver (CustomAirshipReceiver, from the manifest), the push helper parses its command, the
 * command is stored as a job, and the job service hands it to the installer, which removes a
 * catalogue app (the catalogue served by the stand-in server) on an uninstall command.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends ServedAppTest {

    private ShadowApplication shadowApp;

    @Before
    public void startPush() {
        // Kept so later helpers can drain the services the app started.
        shadowApp = shadowOf(app);
        ay.start(app);
        // the database helper is one per process and outlives a test: start from an empty job queue
        app.getDatabaseController().getWritableDatabase().delete("job", null, null);
        // Drops the services the app's start-up launched, so nextStarted sees only those the push
        // causes.
        clearStartedServices();
    }

    @After
    public void resetPush() {
        ay.reset();
        // the app keeps its reporting for the life of the process; the next test's app starts its own
        ReflectionHelpers.setStaticField(SmapiController.class, "instance", null);
        ReflectionHelpers.setStaticField(SecLib.class, "service", null);
    }

    @Test
    public void installCommandIsQueuedAndRunByTheJobService() throws Exception {
        push(resource("install-anytime.json"));

        // The command is queued as an idle job before any service runs.
        List<PushJob> jobs = app.getDatabaseController().getJobController().getIdleJobs();
        assertEquals(1, jobs.size());
        // The push starts JobService by itself. A null here means the job was held back, as in the
        // Wi-Fi test.
        Intent start = nextStarted(JobService.class);
        assertNotNull(start);

        // handleIntent runs the job on the test thread.
        Robolectric.buildIntentService(JobService.class, start).create().handleIntent();

        Intent install = nextStarted(InstallerService.class);
        assertEquals("com.ixvoza.vodafone360updates.action.push.app.install", install.getAction());
        InstallPushCommand command =
                (InstallPushCommand) install.getSerializableExtra("com.ixvoza.vodafone360updates.extra.push.object");
        assertEquals("com.example.game", command.getPackageName());
        assertEquals("c-17", command.getCommandId());
        // install-anytime.json must carry package com.example.game, id c-17 and a user-notified
        // experience.
        assertEquals(PushUserAction.USER_NOTIFIED, command.getUserExperience());
        // the job is started once; it is not offered again
        assertTrue(app.getDatabaseController().getJobController().getIdleJobs().isEmpty());
    }

    @Test
    public void uninstallCommandRemovesTheApp() throws Exception {
        // the catalogue, synced on its alarm, lists the installed Backup app
        syncOnAlarm();
        // Installed before the push, so the uninstall has a package to remove.
        PackageInfo backup = new PackageInfo();
        backup.packageName = "com.example.backup";
        shadowOf(app.getPackageManager()).installPackage(backup);
        push(resource("uninstall.json"));
        Robolectric.buildIntentService(JobService.class, nextStarted(JobService.class)).create().handleIntent();

        Robolectric.buildIntentService(InstallerService.class, nextStarted(InstallerService.class)).create().handleIntent();
        // the installer asks on its own thread; Android answers the delete request
        for (int i = 0; i < 500 && isInstalled("com.example.backup"); i++) {
            // This allows up to 500 rounds of 20 ms, 10 s in all. The callbacks run every round
            // because the installer's delete request can arrive at any point.
            Thread.sleep(20);
            shadowOf(app.getPackageManager()).doPendingUninstallCallbacks();
        }
        assertFalse(isInstalled("com.example.backup"));
        // the report is handed to SecLib on its own thread, which stores it for upload
        String report = "\"type\":\"app_uninstall\",\"value\":\"success\"";
        // The same 10 s bound. stored() opens the log database anew on each pass.
        for (int i = 0; i < 500 && !stored(report); i++) {
            Thread.sleep(20);
        }
        assertTrue(stored(report));
    }

    @Test
    public void wifiOnlyInstallWaitsInTheQueueOffWifi() throws Exception {
        // Robolectric's active network is mobile data
        push(resource("install-wifi.json"));

        // Off Wi-Fi the job stays queued and idle, and JobService is never started.
        assertEquals(1, app.getDatabaseController().getJobController().getIdleJobs().size());
        assertNull(nextStarted(JobService.class));
    }

    @Test
    public void pushesWithoutAValidCommandQueueNothing() {
        // There are three pushes to reject: one with no command extra, one with truncated JSON,
        // and one with an unknown type. None may throw, and none may queue a job.
        push(null);
        push("{\"type\":\"install\",");
        push("{\"type\":\"reboot\",\"id\":\"c-19\"}");

        assertTrue(app.getDatabaseController().getJobController().getIdleJobs().isEmpty());
        assertNull(nextStarted(JobService.class));
    }

    private boolean stored(String text) {
        LogDatabase database = new LogDatabase(app, new LifecycleCache(app));
        try {
            // At most 100 records are read. A null result counts as no records.
            LogRecord[] records = database.getEventsByUser(null, 100);
            for (LogRecord record : records != null ? records : new LogRecord[0]) {
                if (String.valueOf(record.payload).contains(text)) {
                    return true;
                }
            }
            return false;
        } finally {
            // Closed on every poll, so repeated polling opens no lasting connections.
            database.close();
        }
    }

    private boolean isInstalled(String packageName) {
        try {
            app.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void clearStartedServices() {
        // The body is empty because getNextStartedService removes each intent it returns.
        while (shadowApp.getNextStartedService() != null) {
            // drop what the app started on its own
        }
    }

    /**
     * Consumes every started intent up to and including the match, so a later call never sees them
     * again. Returns null when none matches, after the queue is drained.
     */
    private Intent nextStarted(Class<?> service) {
        for (Intent intent = shadowApp.getNextStartedService(); intent != null; intent = shadowApp.getNextStartedService()) {
            if (intent.getComponent() != null && service.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    private String resource(String name) throws Exception {
        // The relative name resolves against this class's package, so the JSON files sit beside
        // the test. A missing file gives a null stream and throws.
        try (InputStream in = getClass().getResourceAsStream(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private void push(String command) {
        Bundle extras = new Bundle();
        // The alert is always set and only the command varies. A null command leaves the extra out
        // entirely.
        extras.putString("alert", "New app");
        if (command != null) {
            extras.putString("command", command);
        }
        ay.deliverPush(app, extras);
        // Runs the main-looper work the delivery posted, so the job is queued before the caller
        // checks.
        ShadowLooper.idleMainLooper();
    }
}
