/*
 * Checks SecLib's rules against a local server that serves files from the package's server
 * resource folder. DefaultHttpClient.send is made to post a token request, and the test reads
 * either the action carried by the SecProtocolException it throws or what LifecycleCache stored
 * from the answer. BlacklistFilter is built from a JSON rule list and asked about single events.
 * Client settings are passed in as a ready HttpResult, with no server involved.
 */
package com.ixvoza.lib.sec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixvoza.lib.sec.blacklist.BlacklistFilter;
import com.ixvoza.lib.sec.config.LifecycleCache;
import com.ixvoza.lib.sec.connectivity.HttpResult;
import com.ixvoza.lib.sec.exception.Action;
import com.ixvoza.lib.sec.exception.DefaultHttpClient;
import com.ixvoza.lib.sec.exception.SecProtocolException;
import com.ixvoza.lib.sec.exception.TokenRequest;
import com.ixvoza.stubs.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.ServerSocket;

/**
 * The rules SecLib's upload rests on: what each server answer makes it do, how it keeps the
 * OAuth token, which events the blacklist drops and how client settings are bounded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SecLibRulesTest {

   private LocalServer server;
   private Application app;

   @Before
   public void setUp() throws Exception {
      // A resource name without a leading slash is looked up relative to this class's package.
      server = new LocalServer(new File(getClass().getResource("server").toURI())).start();
      app = RuntimeEnvironment.getApplication();
   }

   @After
   public void tearDown() {
      server.stop();
   }

   @Test
   public void serverAnswersTellWhatToDoNext() throws Exception {
      // Status 0 lets the server serve its file, and status 418 also makes send throw nothing, so
      // both give null.
      assertNull(actionFor(0));
      assertNull(actionFor(418));
      assertEquals(Action.RESET, actionFor(404));
      assertEquals(Action.RESET_APIX_TOKEN, actionFor(403));
      assertEquals(Action.WAIT, actionFor(500));
      assertEquals(Action.WAIT, actionFor(503));
      // Nothing listens on a port just closed: no answer at all.
      int closedPort;
      // Port 0 takes any free port; the socket closes at the end of the block, so a later
      // connection to that port is refused.
      try (ServerSocket socket = new ServerSocket(0)) {
         closedPort = socket.getLocalPort();
      }
      assertEquals(Action.WAIT_FOR_INTERNET, actionAt("http://127.0.0.1:" + closedPort));
   }

   @Test
   public void tokenIsStoredWithItsTypeAndRenewedAQuarterHourEarly() {
      long before = System.currentTimeMillis();
      // The secret holds a space, which shows how the form body encodes it.
      HttpResult answer = new DefaultHttpClient().send(app, new TokenRequest("client", "s3 cret"), server.url() + "/token");
      LifecycleCache cache = new LifecycleCache(app);
      cache.setAuthToken(answer);

      // The request is form-encoded, so the space in "s3 cret" is sent as "+".
      assertEquals("grant_type=client_credentials&client_id=client&client_secret=s3+cret", server.requests().get(0).body);
      // The stored token joins its type and its value with a space.
      assertEquals("Bearer abc123", cache.getClientCredentialsToken());
      long renewAt = cache.getClientCredentialsTimestamp();
      // renewAt must lie 45 minutes after some moment between the start of the test and now, so
      // the check holds however long the request took.
      assertTrue(renewAt >= before + 45 * 60000L && renewAt <= System.currentTimeMillis() + 45 * 60000L);
   }

   @Test
   public void blacklistDropsEventsMatchingAPattern() {
      BlacklistFilter filter = new BlacklistFilter("[{\"event-action\":\"tap*\"},"
            + "{\"event-action\":\"open\",\"event-context\":\"*settings\"},"
            + "{\"event-action\":\"scroll\",\"event-tags\":\"feed\"}]");

      // "tap*" is a prefix pattern, so "tap-tile" matches; "*settings" is a suffix pattern, so
      // "app-settings" matches, while the same action with context "home" does not.
      assertTrue(filter.isBlacklisted(Event.createClientEvent("tap-tile", "home", null)));
      assertTrue(filter.isBlacklisted(Event.createClientEvent("open", "app-settings", null)));
      assertFalse(filter.isBlacklisted(Event.createClientEvent("open", "home", null)));
      // A rule that names tags never matches.
      assertFalse(filter.isBlacklisted(Event.createClientEvent("scroll", "home", "feed")));
      // A null rule list blacklists nothing.
      assertFalse(new BlacklistFilter(null).isBlacklisted(Event.createClientEvent("tap", "home", null)));
   }

   @Test
   public void blacklistPatternOfAWildcardAloneMatchesEverything() {
      BlacklistFilter filter = new BlacklistFilter("[{\"event-action\":\"open\",\"event-context\":\"*\"},"
            + "{\"event-action\":\"*\",\"event-context\":\"home\"}]");

      assertTrue(filter.isBlacklisted(Event.createClientEvent("open", "app-settings", null)));
      assertTrue(filter.isBlacklisted(Event.createClientEvent("tap-tile", "home", null)));
      // Every field a rule names must match: the first rule needs action "open" and the second
      // needs context "home", so this event passes both.
      assertFalse(filter.isBlacklisted(Event.createClientEvent("tap-tile", "app-settings", null)));
   }

   @Test
   public void clientSettingsAreBoundedAndMissingOnesFallBack() throws SecProtocolException {
      LifecycleCache cache = new LifecycleCache(app);
      SecConfig config = new SecConfig("android:app", "1.0[1]", Environment.PROD, null, null, false, false);
      cache.setClientSettings(new HttpResult(null,
            "{\"max_number_of_events\":10000,\"service_start_delay\":0,\"max_events_in_database\":100}", 200), config);

      // The sent values come back bounded: 10000 as 4000, 0 as 60000 and 100 as 500, while the
      // event age, which the answer leaves out, falls back to ten days.
      assertEquals(4000L, cache.getMaxEvents());
      assertEquals(60000L, cache.getServiceStartDelay());
      assertEquals(500, cache.getMaxEventsInDb());
      assertEquals(10L * LifecycleCache.DAY_MS, cache.getMaxEventAge());

      // The return inside the catch ends the test on the expected path; reaching the throw below
      // means no exception was raised.
      try {
         cache.setClientSettings(new HttpResult(null, "not json", 200), config);
      } catch (SecProtocolException e) {
         assertEquals(Action.SLEEP, e.getAction());
         return;
      }
      throw new AssertionError("unreadable settings must put the library to sleep");
   }

   /** The action DefaultHttpClient throws for an answer with this status (0: the served file), or null. */
   private Action actionFor(int status) {
      server.answerWith(status);
      return actionAt(server.url());
   }

   private Action actionAt(String base) {
      try {
         new DefaultHttpClient().send(app, new TokenRequest("client", "secret"), base + "/token");
         // send returned normally, so there is no action to report.
         return null;
      } catch (Exception e) {
         // Any other exception type fails this cast, and so fails the test.
         return ((SecProtocolException) e).getAction();
      }
   }
}
