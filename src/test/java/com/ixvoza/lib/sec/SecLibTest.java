/*
 * Checks SecLib end to end against a LocalServer: logged events land in its log database, and a
 * flush starts LoggerService, which posts them as one JSON array to the submit URL written into
 * the lifecycle preferences before init. One test covers an upload that empties the store; the
 * other covers a refused upload that keeps the events until the stored time is moved back.
 */
package com.ixvoza.lib.sec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.ixvoza.lib.sec.config.LifecycleCache;
import com.ixvoza.lib.sec.service.LoggerService;
import com.ixvoza.lib.sec.storage.LogDatabase;
import com.ixvoza.lib.sec.storage.model.LogRecord;
import com.ixvoza.stubs.LocalServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

/**
 * SecLib as the app uses it: init without API credentials, log events, flush; the flush starts
 * LoggerService, which uploads to the submit address a home document gave earlier (kept in
 * SecLib's lifecycle store, here pointing at the local server).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SecLibTest {

   private LocalServer server;
   private Application app;

   @Before
   public void setUp() throws Exception {
      server = new LocalServer(new File(getClass().getResource("server").toURI())).start();
      app = RuntimeEnvironment.getApplication();
      // SecLib keeps its service for the life of the process; each test is a fresh process.
      Field service = SecLib.class.getDeclaredField("service");
      service.setAccessible(true);
      service.set(null, null);
      // commit writes synchronously, so both submit keys are set before init runs. Both name the
      // same /events path, so the path assertion holds whichever key the library uses.
      app.getSharedPreferences("seclib_lifecycle", 0).edit()
            .putString("submit_url", server.url() + "/events")
            .putString("submit_anonymous_url", server.url() + "/events")
            .commit();
      SecLib.init(app, Environment.PROD, null, null, true, false);
   }

   @After
   public void tearDown() {
      server.stop();
   }

   @Test
   public void loggedEventsAreStoredThenFlushPostsBoth() throws Exception {
      logTwoEvents();
      // stored() reads up to ten records for a null user, so a length of 2 means both events are
      // waiting.
      assertEquals(2, stored().length);

      flushAndRunService();

      List<LocalServer.Request> requests = server.requests();
      assertEquals(1, requests.size());
      assertEquals("POST", requests.get(0).method);
      assertEquals("/events", requests.get(0).path);
      JSONArray sent = new JSONArray(requests.get(0).body);
      assertEquals(2, sent.length());
      assertEquals("open", sent.getJSONObject(0).getString("event-action"));
      assertEquals("tap", sent.getJSONObject(1).getString("event-action"));
      // After a successful upload the database answers null rather than an empty array.
      assertNull(stored());
   }

   @Test
   public void eventsRefusedWith500StayStoredAndGoOutOnTheNextUpload() throws Exception {
      logTwoEvents();
      server.answerWith(500);

      flushAndRunService();

      assertEquals(1, server.requests().size());
      assertEquals(2, stored().length);
      // The library waits an hour before it sends again.
      assertTrue(new LifecycleCache(app).isSleeping());

      // Moving the stored time to one millisecond before now lets the next flush upload, as the
      // second request below shows.
      app.getSharedPreferences("seclib_lifecycle", 0).edit().putLong("time", System.currentTimeMillis() - 1).commit();
      server.answerWith(0);
      flushAndRunService();

      assertEquals(2, server.requests().size());
      assertEquals(2, new JSONArray(server.requests().get(1).body).length());
      assertNull(stored());
   }

   private void logTwoEvents() {
      SecLib.logEvent(Event.createClientEvent("open", "home", null));
      SecLib.logEvent(Event.createClientEvent("tap", "tile", null));
   }

   /**
    * flush only asks Android to start LoggerService, and Robolectric records that start instead of
    * running it. The helper checks that the started service is LoggerService and calls
    * onHandleIntent on the test thread, so the upload is done before the assertions.
    */
   private void flushAndRunService() {
      SecLib.flush();
      Intent started = shadowOf(app).getNextStartedService();
      assertEquals(LoggerService.class.getName(), started.getComponent().getClassName());
      Robolectric.buildService(LoggerService.class, started).create().get().onHandleIntent(started);
   }

   /**
    * Opens its own LogDatabase on the app and closes it in finally, even when the read throws.
    */
   private LogRecord[] stored() {
      LogDatabase database = new LogDatabase(app, new LifecycleCache(app));
      try {
         return database.getEventsByUser(null, 10);
      } finally {
         database.close();
      }
   }
}
