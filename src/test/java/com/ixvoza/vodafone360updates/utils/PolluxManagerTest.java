/*
 * Drives one poll end to end under Robolectric. setUp serves a copy of the test's server folder
 * from a local HTTP server, points the app's main URL at it, fakes a ready SIM and phone-state
 * permission, and marks the first-run screens as done. The test opens MainActivity, runs queued
 * SyncService starts by hand, waits for an active HomeDocClient config, then pauses and resumes
 * the activity so the Pollux dialog appears. After the click and an explicit syncPolluxData, the
 * JSON body POSTed to /pollux/votes is checked, with background work awaited through the bounded
 * waitFor loop.
 */
package com.ixvoza.vodafone360updates.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.ixvoza.homedoc.HomeDocClient;
import com.ixvoza.host.Host;
import com.ixvoza.stubs.LocalServer;
import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.agent.SyncService;
import com.ixvoza.vodafone360updates.database.DatabaseHelper;
import com.ixvoza.vodafone360updates.gui.activity.MainActivity;
import com.ixvoza.vodafone360updates.gui.fragment.pollux.PolluxDialogFragment;
import com.ixvoza.vodafone360updates.utils.settings.AppSettings;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Polls inside the app: the catalogue sync stores the home document's pollux/home link, PolluxManager
 * starts the Pollux client on it and fetches the served poll, MainActivity offers it in the Pollux dialog,
 * and the vote reaches the server.
 */
@RunWith(RobolectricTestRunner.class)
public class PolluxManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private LocalServer server;
    private HugoApplication app;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer(folder.getRoot()).start();
        // The server must already be started, since its URL carries the port it picked; the copy
        // is handed that URL along with the target folder.
        Host.copyServed(Paths.get(getClass().getResource("server").toURI()), folder.getRoot().toPath(), server.url());
        app = (HugoApplication) RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e7c0de5a1e7c0");
        // The app's home document is then fetched from this server's /home path rather than any
        // outside host.
        DatabaseHelper.getInstance(app).getClientSettingsTableController().insert("main.url", server.url() + "/home");
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setSimOperator("26202");
        shadowOf(telephony).setSubscriberId("262021234567890");
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        AppSettings.setBoolean(app, "setting.application.terms_and_conditions_accepted", true);
        AppSettings.setDeviceRootedAccepted(app);
        SettingsManager.setBooleanSetting(app, "setupwizardviewed", true);
        Host.serveBindings(app, SyncService.class);
    }

    @After
    public void tearDown() {
        // Each test gets a fresh server on a fresh temporary folder, so recorded requests never
        // leak between tests.
        server.stop();
    }

    @Test
    public void servedPollIsShownAfterStartAndTheVoteIsPosted() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The queue is drained once here, so services started after this call are not run.
        runStartedServices();
        ShadowLooper.idleMainLooper();
        waitFor(() -> HomeDocClient.getActiveConfig(app) != null);
        // "min days 0" passes once a millisecond has gone by, as for any real user
        Thread.sleep(2);

        // a user of the app alone (no widget): the next time MainActivity comes to the front, the poll is offered
        main.pause().resume();
        ShadowLooper.idleMainLooper();
        // If no fragment has this tag, the result is null and the instanceof check fails the test
        // instead of throwing.
        DialogFragment dialog = (DialogFragment) main.get().getSupportFragmentManager().findFragmentByTag("pollux_fragment");
        assertTrue(dialog instanceof PolluxDialogFragment);
        View shown = dialog.getDialog().getWindow().getDecorView();
        assertEquals("Do you like the new catalogue?", ((TextView) shown.findViewById(R.id.tv_content)).getText().toString());
        TextView yes = (TextView) shown.findViewById(R.id.action);
        assertEquals("Yes", yes.getText().toString());

        yes.performClick();
        ShadowLooper.idleMainLooper();
        // The sync is called directly after the click, and waitFor then polls the server's request
        // log until a vote POST appears.
        new PolluxManager().syncPolluxData(app);
        waitFor(() -> !votes().isEmpty());

        // Only the first recorded vote is checked; any later ones are ignored.
        JSONObject vote = new JSONObject(votes().get(0));
        assertEquals("yes", vote.getString("answer"));
        assertEquals("p-17", vote.getString("surveyId"));
    }

    /**
     * Collects bodies of POSTs to /pollux/votes in arrival order; the list is empty until one
     * arrives.
     */
    private List<String> votes() {
        List<String> bodies = new ArrayList<>();
        for (LocalServer.Request request : server.requests()) {
            if (request.method.equals("POST") && request.path.equals("/pollux/votes")) {
                bodies.add(request.body);
            }
        }
        return bodies;
    }

    private interface Condition {
        boolean holds();
    }

    /** Pollux fetches and posts on a thread of its own: wait for it, bounded. */
    private static void waitFor(Condition condition) throws InterruptedException {
        // At most 200 tries of 25 ms each, so about 5 seconds of sleeping; idling the main looper
        // each round lets callbacks posted by the background thread run.
        for (int i = 0; i < 200 && !condition.holds(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        // The condition is checked once more, so a timeout shows up as an assertion failure.
        assertTrue(condition.holds());
    }

    private void runStartedServices() {
        Intent intent;
        // Each call removes the intent it returns from the queue, so the loop ends once the queue
        // is empty.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // a bound service's record (no action) gets no start command, as on Android
            if (intent.getAction() != null && intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(SyncService.class.getName())) {
                // handleIntent runs the service's work on the test thread, so it is done before
                // the loop continues.
                Robolectric.buildIntentService(SyncService.class, intent).create().handleIntent();
            }
        }
    }

}
