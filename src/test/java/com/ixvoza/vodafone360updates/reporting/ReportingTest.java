package com.ixvoza.vodafone360updates.reporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;

import com.ixvoza.host.Host;
import com.ixvoza.lib.sec.SecLib;
import com.ixvoza.lib.sec.config.LifecycleCache;
import com.ixvoza.lib.sec.storage.LogDatabase;
import com.ixvoza.lib.sec.storage.model.LogRecord;
import com.ixvoza.lib.sec.service.LoggerService;
import com.ixvoza.stubs.LocalServer;
import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.agent.SyncService;
import com.ixvoza.vodafone360updates.database.DatabaseHelper;
import com.ixvoza.vodafone360updates.gui.ServedAppTest;
import com.ixvoza.vodafone360updates.gui.activity.MainActivity;
import com.ixvoza.vodafone360updates.utils.settings.AppSettings;

import org.json.JSONArray;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Usage reporting as the app joins it: a touch on a reporting view of MainActivity (the drawer's settings row)
 * becomes a SmapiController element-touch event, SecLib stores it and schedules its upload service on an alarm,
 * and the service posts it to the submit address kept in SecLib's lifecycle store (here the local server). An upload
 * the server refuses (503) keeps the events and is retried on a later alarm. Events within half an hour of a
 * conversation's start carry its id; a later one starts a new conversation.
 */
@RunWith(RobolectricTestRunner.class)
// SecLib's clock (Clock.now, the wall clock) and the reporting conversation's read Android's clock here, which the
// tests move on by the retry's hour or past the conversation's half hour
@Config(instrumentedPackages = {"com.ixvoza.lib.sec.connectivity",
      "com.ixvoza.vodafone360updates.reporting.entities.user.conversation"})
public class ReportingTest {

   // Holds the served files; each test gets a fresh root.
   @Rule
   public TemporaryFolder folder = new TemporaryFolder();

   private LocalServer server;
   private HugoApplication app;

   @Before
   public void setUp() throws Exception {
      // the home document links the translations (the drawer's row label), which the app's sync fetches
      server = new LocalServer(folder.getRoot()).start();
      // Uses server.url(), so it must follow start(). Links in the copied tree then point back at
      // this server.
      Host.copyServed(Paths.get(getClass().getResource("server").toURI()), folder.getRoot().toPath(), server.url());
      app = (HugoApplication) RuntimeEnvironment.getApplication();
      // The app's sync starts from this home document.
      AppSettings.setString(app, "main.url", server.url() + "/home");
      // Written straight into SecLib's lifecycle preferences. Both addresses point to /events, so
      // posts() and sentEvents() see anonymous and user uploads alike. commit() makes the write
      // finish before the first upload.
      app.getSharedPreferences("seclib_lifecycle", 0).edit()
            .putString("submit_url", server.url() + "/events")
            .putString("submit_anonymous_url", server.url() + "/events")
            .commit();
      Host.serveBindings(app, SyncService.class);
   }

   @After
   public void tearDown() {
      server.stop();
      // the app keeps its reporting and database helper for the life of the process; the next test's app starts its own
      ReflectionHelpers.setStaticField(SmapiController.class, "instance", null);
      ReflectionHelpers.setStaticField(SecLib.class, "service", null);
      ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
   }

   @Test
   public void touchOnADrawerRowReachesTheServerAsAnElementTouchEvent() throws Exception {
      ServedAppTest.openFromSideMenu(ServedAppTest.startCatalogue(app), "Settings");

      // The event is handed to SecLib on its own thread; it is stored, and the upload service scheduled.
      awaitStored("menu_settings_open");
      // and so is the settings screen's element-shown event, the last one before the upload
      awaitStored("settings-screen");
      // The upload service starts when SecLib's alarm fires, as Android fires it; the server refuses the upload.
      server.answerWith(503);
      // posts() counts this refused upload too.
      uploadOnAlarm();
      // The events are kept, and the upload is tried again when SecLib's retry alarm fires an hour later.
      server.answerWith(0);
      // One minute past the hour, so the retry alarm is due.
      ShadowSystemClock.advanceBy(Duration.ofMinutes(61));
      uploadOnAlarm();
      // Two posts of the same event are the refused one and the retry. Together they show that the
      // 503 left the event stored.
      assertEquals(2, posts("menu_settings_open"));

      // The content field is itself a JSON string that holds the event.
      JSONObject event = new JSONObject(sentEvent("menu_settings_open").getString("content")).getJSONObject("event");
      assertEquals("element_touched", event.getString("type"));
      assertEquals("user", event.getString("actor"));
      JSONObject source = event.getJSONObject("source");
      assertEquals("button", source.getString("id"));
      assertEquals("menu_settings_open", source.getString("type"));
      assertEquals("Settings", source.getString("label"));
   }

   @Test
   public void screensShownWithinHalfAnHourShareAConversation() throws Exception {
      MainActivity catalogue = ServedAppTest.startCatalogue(app);
      ServedAppTest.openFromSideMenu(catalogue, "Settings");
      // Each count waits for that many settings-screen shown events and then counts the distinct
      // ids. Three events here give 1, 1 and then 2 conversations.
      assertEquals(1, conversationsOfShown("settings-screen", 1));
      ServedAppTest.openFromSideMenu(catalogue, "Settings");
      assertEquals(1, conversationsOfShown("settings-screen", 2));
      // More than half an hour later the screen is shown in a new conversation.
      ShadowSystemClock.advanceBy(Duration.ofMinutes(31));
      ServedAppTest.openFromSideMenu(catalogue, "Settings");
      assertEquals(2, conversationsOfShown("settings-screen", 3));
   }

   /** SecLib's upload alarm fires, as Android fires it: the upload service starts with the alarm's intent. */
   private void uploadOnAlarm() {
      // If more than one upload alarm is scheduled, the last one found wins.
      Intent started = null;
      for (ShadowAlarmManager.ScheduledAlarm alarm
            : shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
         Intent intent = shadowOf(alarm.operation).getSavedIntent();
         if (intent.getComponent() != null && LoggerService.class.getName().equals(intent.getComponent().getClassName())) {
            started = intent;
         }
      }
      assertNotNull(started);
      // onHandleIntent is called directly, on the test thread.
      Robolectric.buildService(LoggerService.class, started).create().get().onHandleIntent(started);
   }

   private void awaitStored(String value) throws Exception {
      // Bounded at 10 s, polling every 50 ms. The deadline uses the JVM's wall clock in this
      // uninstrumented class, so advancing Android's clock does not shorten it.
      long end = System.currentTimeMillis() + 10000;
      while (System.currentTimeMillis() < end) {
         for (Map<String, String> payload : storedPayloads()) {
            // Matches anywhere in the map's text form, keys included.
            if (String.valueOf(payload).contains(value)) {
               return;
            }
         }
         // SecLib's start-up upload may already have taken it.
         if (received(value) != null) {
            return;
         }
         Thread.sleep(50);
      }
      fail("no event naming " + value + " was stored");
   }

   /** How many conversation ids the element_shown events naming the value carry, once that many are stored or sent. */
   private int conversationsOfShown(String value, int events) throws Exception {
      // Keyed by content, so an event seen both stored and sent is counted once.
      Map<String, String> conversations = new HashMap<>();
      long end = System.currentTimeMillis() + 10000;
      while (System.currentTimeMillis() < end) {
         for (Map<String, String> payload : storedPayloads()) {
            addShown(conversations, payload.get("content"), value);
         }
         // SecLib's start-up upload may already have taken some.
         for (JSONObject sent : sentEvents()) {
            addShown(conversations, sent.optString("content", null), value);
         }
         // Reaching more events than requested fails at once instead of waiting for the deadline.
         if (conversations.size() >= events) {
            assertEquals(events, conversations.size());
            // The number of distinct ids is the number of conversations.
            return new HashSet<>(conversations.values()).size();
         }
         Thread.sleep(50);
      }
      fail(events + " element_shown events naming " + value + " were not stored: " + conversations.size());
      // Never reached after fail(). It is needed only so the method compiles.
      return 0;
   }

   /** Keeps the conversation id of an event's content, by content, when it is an element_shown event naming the value. */
   private static void addShown(Map<String, String> conversations, String content, String value) throws Exception {
      // The cheap text match comes first, so only candidate contents are parsed. Events of other
      // types that name the value are ignored.
      if (content != null && content.contains(value)) {
         JSONObject event = new JSONObject(content);
         if ("element_shown".equals(event.getJSONObject("event").getString("type"))) {
            conversations.put(content, event.getJSONObject("conversation").getString("id"));
         }
      }
   }

   /** The event the server received whose text names the given value, waiting a bounded time for uploads. */
   private JSONObject sentEvent(String value) throws Exception {
      long end = System.currentTimeMillis() + 10000;
      while (System.currentTimeMillis() < end) {
         JSONObject event = received(value);
         if (event != null) {
            return event;
         }
         Thread.sleep(50);
      }
      fail("no event naming " + value + " reached the server: " + server.requests().size() + " requests");
      // Never reached after fail(). It is needed only so the method compiles.
      return null;
   }

   private int posts(String value) {
      int posts = 0;
      for (LocalServer.Request request : server.requests()) {
         // A request counts once, however often its body names the value.
         if ("POST".equals(request.method) && "/events".equals(request.path) && request.body != null && request.body.contains(value)) {
            posts++;
         }
      }
      return posts;
   }

   private JSONObject received(String value) throws Exception {
      for (JSONObject event : sentEvents()) {
         // Searches the event's whole JSON text, including the embedded content string.
         if (event.toString().contains(value)) {
            return event;
         }
      }
      return null;
   }

   /** The payloads of the events SecLib has stored and not yet uploaded. */
   private List<Map<String, String>> storedPayloads() {
      List<Map<String, String>> payloads = new ArrayList<>();
      LogDatabase database = new LogDatabase(app, new LifecycleCache(app));
      try {
         LogRecord[] stored = database.getEventsByUser(null, 100);
         for (int i = 0; stored != null && i < stored.length; i++) {
            payloads.add(stored[i].payload);
         }
      } finally {
         database.close();
      }
      return payloads;
   }

   /** The events the server received in SecLib's uploads. */
   private List<JSONObject> sentEvents() throws Exception {
      List<JSONObject> sent = new ArrayList<>();
      for (LocalServer.Request request : server.requests()) {
         if ("POST".equals(request.method) && "/events".equals(request.path) && request.body != null) {
            // Each POST body must be a JSON array of events. Any other body throws out of the
            // caller.
            JSONArray events = new JSONArray(request.body);
            for (int i = 0; i < events.length(); i++) {
               sent.add(events.getJSONObject(i));
            }
         }
      }
      return sent;
   }
}
