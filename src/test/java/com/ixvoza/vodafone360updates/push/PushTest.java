package com.ixvoza.vodafone360updates.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.urbanairship.ay;
import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.agent.JobService;
import com.ixvoza.vodafone360updates.installer.InstallerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Operator push commands as the app receives them: the Airship stand-in hands a push to the app's
 * receiver (CustomAirshipReceiver, from the manifest), the push helper parses its command, the
 * command is stored as a job, and the job service hands it to the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private HugoApplication app;
    private ShadowApplication shadowApp;

    @Before
    public void setUp() {
        app = (HugoApplication) RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
        ay.start(app);
        // the database helper is one per process and outlives a test: start from an empty job queue
        app.getDatabaseController().getWritableDatabase().delete("job", null, null);
        clearStartedServices();
    }

    @After
    public void tearDown() {
        ay.reset();
    }

    @Test
    public void installCommandIsQueuedAndRunByTheJobService() throws Exception {
        push(resource("install-anytime.json"));

        List<PushJob> jobs = app.getDatabaseController().getJobController().getIdleJobs();
        assertEquals(1, jobs.size());
        Intent start = nextStarted(JobService.class);
        assertNotNull(start);

        Robolectric.buildIntentService(JobService.class, start).create().handleIntent();

        Intent install = nextStarted(InstallerService.class);
        assertEquals("com.ixvoza.vodafone360updates.action.push.app.install", install.getAction());
        InstallPushCommand command =
                (InstallPushCommand) install.getSerializableExtra("com.ixvoza.vodafone360updates.extra.push.object");
        assertEquals("com.example.game", command.getPackageName());
        assertEquals("c-17", command.getCommandId());
        assertEquals(PushUserAction.USER_NOTIFIED, command.getUserExperience());
        // the job is started once; it is not offered again
        assertTrue(app.getDatabaseController().getJobController().getIdleJobs().isEmpty());
    }

    @Test
    public void wifiOnlyInstallWaitsInTheQueueOffWifi() throws Exception {
        // Robolectric's active network is mobile data
        push(resource("install-wifi.json"));

        assertEquals(1, app.getDatabaseController().getJobController().getIdleJobs().size());
        assertNull(nextStarted(JobService.class));
    }

    @Test
    public void pushesWithoutAValidCommandQueueNothing() {
        push(null);
        push("{\"type\":\"install\",");
        push("{\"type\":\"reboot\",\"id\":\"c-19\"}");

        assertTrue(app.getDatabaseController().getJobController().getIdleJobs().isEmpty());
        assertNull(nextStarted(JobService.class));
    }

    private void clearStartedServices() {
        while (shadowApp.getNextStartedService() != null) {
            // drop what the app started on its own
        }
    }

    private Intent nextStarted(Class<?> service) {
        for (Intent intent = shadowApp.getNextStartedService(); intent != null; intent = shadowApp.getNextStartedService()) {
            if (intent.getComponent() != null && service.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    private String resource(String name) throws Exception {
        try (InputStream in = getClass().getResourceAsStream(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private void push(String command) {
        Bundle extras = new Bundle();
        extras.putString("alert", "New app");
        if (command != null) {
            extras.putString("command", command);
        }
        ay.deliverPush(app, extras);
        ShadowLooper.idleMainLooper();
    }
}
