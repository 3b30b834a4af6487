package com.ixvoza.vodafone360updates.gui.fragment.messagecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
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
import com.ixvoza.vodafone360updates.database.DatabaseHelper;
import com.ixvoza.vodafone360updates.gui.activity.MainActivity;
import com.ixvoza.vodafone360updates.utils.settings.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;

/**
 * The Message Center as the user reaches it: the drawer's "Messages" item lists the messages the
 * Airship stand-in's inbox was handed; a touch opens one, its icon selects it and the toolbar's
 * delete icon deletes it.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest {

   private LocalServer server;
   private HugoApplication app;
   private MainActivity activity;

   @Before
   public void setUp() throws Exception {
      server = new LocalServer(Files.createTempDirectory("messages").toFile()).start();
      app = (HugoApplication) RuntimeEnvironment.getApplication();
      AppSettings.setString(app, "main.url", server.url() + "/home");
      DatabaseHelper.getInstance(app).getClientTranslationsTableController().insert("so.messagecenter.title", "Messages");
      ay.start(app);
      ay.a().q().add(new m("msg-1", "Your new plan", null));
      ay.a().q().add(new m("msg-2", "Weekend offer", null));
      Host.serveBindings(app, SyncService.class);
   }

   @After
   public void tearDown() {
      ay.reset();
      server.stop();
   }

   @Test
   public void inboxMessagesAreListedOpenedAndDeleted() {
      activity = Robolectric.buildActivity(MainActivity.class).setup().get();
      idle();
      activity.setDrawerEnabled(true);
      openMessagesFromTheDrawer();
      assertTrue(currentScreen() instanceof EmbeddedMessageCenterFragment);
      View screen = currentScreen().getView();
      RecyclerView list = layOut((RecyclerView) screen.findViewById(R.id.crv_messages_list));
      assertEquals(2, list.getChildCount());

      row(list, R.id.tv_message_title, "Your new plan").performClick();
      idle();
      assertTrue(currentScreen() instanceof EmbeddedMessageFragment);
      assertTrue(ay.a().q().b("msg-1").isRead());
      assertFalse(ay.a().q().b("msg-2").isRead());
      openMessagesFromTheDrawer();

      assertTrue(currentScreen() instanceof EmbeddedMessageCenterFragment);
      screen = currentScreen().getView();
      list = layOut((RecyclerView) screen.findViewById(R.id.crv_messages_list));
      row(list, R.id.tv_message_title, "Weekend offer").findViewById(R.id.iv_message_icon).performClick();
      idle();
      deleteIcon((Toolbar) screen.findViewById(R.id.toolbar)).performClick();
      idle();

      assertEquals(1, ay.a().q().h().size());
      assertEquals("msg-1", ay.a().q().h().get(0).a());
      layOut(list);
      assertEquals(1, list.getChildCount());
      assertEquals("Your new plan", ((TextView) list.getChildAt(0).findViewById(R.id.tv_message_title)).getText().toString());
   }

   private void openMessagesFromTheDrawer() {
      activity.openDrawer();
      idle();
      RecyclerView menu = layOut((RecyclerView) activity.findViewById(R.id.navigation_menu));
      row(menu, R.id.tv_title_menu, "Messages").findViewById(R.id.nav_container).performClick();
      idle();
   }

   private Fragment currentScreen() {
      return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
   }

   /** The action icon the screen adds to its toolbar while messages are selected. */
   private static View deleteIcon(Toolbar toolbar) {
      for (int i = 0; i < toolbar.getChildCount(); i++) {
         View child = toolbar.getChildAt(i);
         if (child instanceof ImageView && child.getId() != R.id.iv_toolbar_menu && child.hasOnClickListeners()) {
            return child;
         }
      }
      fail("no delete icon");
      return null;
   }

   private static RecyclerView layOut(RecyclerView list) {
      list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
      list.layout(0, 0, 480, 1600);
      return list;
   }

   private static View row(RecyclerView list, int textId, String text) {
      layOut(list);
      for (int i = 0; i < list.getChildCount(); i++) {
         TextView title = (TextView) list.getChildAt(i).findViewById(textId);
         if (title != null && text.contentEquals(title.getText())) {
            return list.getChildAt(i);
         }
      }
      fail("no row " + text);
      return null;
   }

   private static void idle() {
      shadowOf(Looper.getMainLooper()).idle();
   }
}
