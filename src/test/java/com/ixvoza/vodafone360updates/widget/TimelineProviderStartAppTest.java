package com.ixvoza.vodafone360updates.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.htc.blinkfeed.FeedHost;
import com.htc.blinkfeed.data.Story;
import com.htc.blinkfeed.data.Timeline;
import com.ixvoza.smhs.StartWidget;
import com.ixvoza.smhs.htcfeed.HtcClickReceiverActivity;
import com.ixvoza.smhs.services.RefreshService;
import com.ixvoza.stubs.LocalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * HTC BlinkFeed asks the app's registered timeline provider for its stories: the provider refreshes the
 * widget's data from the widget API server (the stand-in serving the widget test's documents) and turns
 * the user's service cards into stories.
 */
@RunWith(RobolectricTestRunner.class)
public class TimelineProviderStartAppTest {

    private LocalServer server;

    @After
    public void tearDown() {
        // Runs even after a failed assertion, so the server's thread and port are released.
        server.stop();
    }

    @Test
    public void blinkFeedListsTheServedServiceCards() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = new LocalServer(new File(getClass().getResource("/com/ixvoza/smhs/server").toURI())).start();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setSimOperator("26202");
        // try-with-resources closes the writer, so the file is complete before StartWidget.init
        // starts.
        try (FileWriter debugConfig = new FileWriter(new File(Environment.getExternalStorageDirectory(), "smhs_debug_config"))) {
            debugConfig.write("apiurl: " + server.url() + "/ssp/api\n");
        }
        // the widget part starts with its config file present and loads its first data
        StartWidget.init(app, false);
        runStartedServices(app);

        // the feed host asks on its own thread; the provider waits there for the refresh it starts
        ExecutorService host = Executors.newSingleThreadExecutor();
        // Run off the test thread: the provider blocks until its refresh is done, and only this
        // thread runs refreshes and the main looper.
        Future<Timeline> asked = host.submit(() -> FeedHost.loadTimeline(app, TimelineProviderStartApp.class, null));
        // 20 s at most; after that get() below waits just 1 s more and then throws
        // TimeoutException.
        long deadline = System.currentTimeMillis() + 20000L;
        while (!asked.isDone() && System.currentTimeMillis() < deadline) {
            // Refreshes the provider starts while it waits are run here, as started services run
            // nowhere else.
            runStartedServices(app);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        List<Story> stories = asked.get(1, TimeUnit.SECONDS).getStories();
        host.shutdown();

        // the news card becomes a story; the numeric plan card has no story form
        assertEquals(1, stories.size());
        assertEquals("News - Fresh news", stories.get(0).getTitle());
        Intent click = stories.get(0).getIntent();
        assertEquals(HtcClickReceiverActivity.class.getName(), click.getComponent().getClassName());
        // BlinkFeed, another app, starts it on a tap: Android lets it only if the activity is exported
        assertTrue(app.getPackageManager().getActivityInfo(click.getComponent(), 0).exported);
    }

    /** Runs the refreshes started, as Android would. */
    private static void runStartedServices(Application app) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Only RefreshService is run; any other started service is dropped from the queue.
            if (intent.getComponent().getClassName().equals(RefreshService.class.getName())) {
                Robolectric.buildIntentService(RefreshService.class, intent).create().handleIntent();
            }
        }
    }
}
