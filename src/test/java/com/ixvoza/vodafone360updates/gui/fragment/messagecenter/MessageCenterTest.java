/*
 * Checks the message center reached from the drawer and from a message deep link. setUp starts the
 * local server, points the main URL at it, calls ay.start and adds two unread messages: msg-1
 * "Your new plan" and msg-2 "Weekend offer". tearDown calls ay.reset. The first test lists, opens,
 * returns, selects and deletes. The second follows the deep-link trampoline into MainActivity
 * after marking the first-run steps done. idle() drains the main looper after each click so
 * fragment changes are in place before asserting.
 */
package com.ixvoza.vodafone360updates.gui.fragment.messagecenter;

import static com.ixvoza.vodafone360updates.gui.ServedAppTest.layOut;
import static com.ixvoza.vodafone360updates.gui.ServedAppTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.urbanairship.ay;
import com.urbanairship.richpush.m;
import com.ixvoza.host.Host;
import com.ixvoza.stubs.LocalServer;
import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.agent.SyncService;
import com.ixvoza.vodafone360updates.gui.ServedAppTest;
import com.ixvoza.vodafone360updates.gui.activity.MainActivity;
import com.ixvoza.vodafone360updates.gui.ua.ParseDeepLinkActivity;
import com.ixvoza.vodafone360updates.utils.SettingsManager;
import com.ixvoza.vodafone360updates.utils.settings.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;

/**
 * The Message Center as the user reaches it: the drawer's "Messages" item lists the messages the
 * Airship stand-in's inbox was handed; a touch opens one, its icon selects it and the toolbar's
 * delete icon deletes it.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest {

   @Rule
   public TemporaryFolder folder = new TemporaryFolder();

   private LocalServer server;
   private HugoApplication app;
   private MainActivity activity;

   @Before
   public void setUp() throws Exception {
      server = new LocalServer(folder.getRoot()).start();
      Host.copyServed(Paths.get(getClass().getResource("server").toURI()), folder.getRoot().toPath(), server.url());
      app = (HugoApplication) RuntimeEnvironment.getApplication();
      AppSettings.setString(app, "main.url", server.url() + "/home");
      // Called before the two messages are added through ay.a().
      ay.start(app);
      // Both messages start unread; the tests assert which one becomes read once it is opened.
      ay.a().q().add(new m("msg-1", "Your new plan", null));
      ay.a().q().add(new m("msg-2", "Weekend offer", null));
      Host.serveBindings(app, SyncService.class);
   }

   @After
   public void tearDown() {
      // Paired with ay.start in setUp, before the server is stopped.
      ay.reset();
      server.stop();
   }

   @Test
   public void inboxMessagesAreListedOpenedAndDeleted() {
      activity = ServedAppTest.startCatalogue(app);
      ServedAppTest.openFromSideMenu(activity, "Messages");
      assertTrue(currentScreen() instanceof EmbeddedMessageCenterFragment);
      View screen = currentScreen().getView();
      // layOut forces a layout pass so the RecyclerView has child views; there is one row for each
      // added message, two in all.
      RecyclerView list = layOut((RecyclerView) screen.findViewById(R.id.crv_messages_list));
      assertEquals(2, list.getChildCount());

      row(list, R.id.tv_message_title, "Your new plan").performClick();
      idle();
      assertTrue(currentScreen() instanceof EmbeddedMessageFragment);
      // Opening "Your new plan" marks msg-1 read and leaves msg-2 unread.
      assertTrue(ay.a().q().b("msg-1").isRead());
      assertFalse(ay.a().q().b("msg-2").isRead());
      // After returning through the drawer, the screen and the list are fetched again from the
      // current fragment; the earlier references are not reused.
      ServedAppTest.openFromSideMenu(activity, "Messages");

      assertTrue(currentScreen() instanceof EmbeddedMessageCenterFragment);
      screen = currentScreen().getView();
      list = layOut((RecyclerView) screen.findViewById(R.id.crv_messages_list));
      // A click on the row's icon selects the message without opening it; the toolbar then gains
      // the action icon that deleteIcon finds.
      row(list, R.id.tv_message_title, "Weekend offer").findViewById(R.id.iv_message_icon).performClick();
      idle();
      // Looked up only after idle(), once the selection has added its icon to the toolbar.
      deleteIcon((Toolbar) screen.findViewById(R.id.toolbar)).performClick();
      idle();

      // Only the unselected msg-1 is left after the delete.
      assertEquals(1, ay.a().q().h().size());
      assertEquals("msg-1", ay.a().q().h().get(0).a());
      // A second layout pass so the RecyclerView's children reflect the deletion.
      layOut(list);
      assertEquals(1, list.getChildCount());
      assertEquals("Your new plan", ((TextView) list.getChildAt(0).findViewById(R.id.tv_message_title)).getText().toString());
   }

   @Test
   public void messageDeepLinkOpensMainActivityOnThatMessage() {
      // The link's data names the message id, msg-2, which the opened screen must show.
      Intent link = new Intent("com.urbanairship.VIEW_RICH_PUSH_INBOX", Uri.parse("message:msg-2"));
      ParseDeepLinkActivity trampoline = Robolectric.buildActivity(ParseDeepLinkActivity.class, link).setup().get();
      Intent started = shadowOf(trampoline).getNextStartedActivity();
      // The trampoline finishes itself once it has started MainActivity.
      assertTrue(trampoline.isFinishing());
      assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());

      // a first run past the introduction: MainActivity syncs the catalogue, then opens the message
      TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
      // The SIM is made ready with an operator and subscriber id and the phone-state permission is
      // granted. Terms, the rooted-device notice and the setup wizard are then marked done, so
      // MainActivity goes straight to its sync.
      shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
      shadowOf(telephony).setSimOperator("26202");
      shadowOf(telephony).setSubscriberId("262021234567890");
      shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
      AppSettings.setBoolean(app, "setting.application.terms_and_conditions_accepted", true);
      AppSettings.setDeviceRootedAccepted(app);
      SettingsManager.setBooleanSetting(app, "setupwizardviewed", true);
      // Built from the intent the trampoline started, so MainActivity receives the message link.
      activity = Robolectric.buildActivity(MainActivity.class, started).setup().get();
      // Runs the sync MainActivity started; idle() then runs the transaction that opens the
      // message.
      runStartedServices();
      idle();
      assertTrue(currentScreen() instanceof EmbeddedMessageFragment);
      assertTrue(ay.a().q().b("msg-2").isRead());
      assertFalse(ay.a().q().b("msg-1").isRead());
   }

   private Fragment currentScreen() {
      return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
   }

   /** The action icon the screen adds to its toolbar while messages are selected. */
   private static View deleteIcon(Toolbar toolbar) {
      // The delete icon is taken to be the first ImageView with a click listener that is not the
      // toolbar's menu icon.
      for (int i = 0; i < toolbar.getChildCount(); i++) {
         View child = toolbar.getChildAt(i);
         if (child instanceof ImageView && child.getId() != R.id.iv_toolbar_menu && child.hasOnClickListeners()) {
            return child;
         }
      }
      // fail throws, so the return below only satisfies the compiler.
      fail("no delete icon");
      return null;
   }

   private void runStartedServices() {
      Intent intent;
      // Drains every queued service start; each polled intent is removed from the queue whether or
      // not it is run.
      while ((intent = shadowOf(app).getNextStartedService()) != null) {
         // a bound service's record (no action) gets no start command, as on Android
         if (intent.getAction() != null && intent.getComponent() != null
               && intent.getComponent().getClassName().equals(SyncService.class.getName())) {
            // A SyncService start is handled on this thread with handleIntent, so the sync has
            // finished before the test continues; other starts are dropped.
            Robolectric.buildIntentService(SyncService.class, intent).create().handleIntent();
         }
      }
   }


   private static void idle() {
      shadowOf(Looper.getMainLooper()).idle();
   }
}
