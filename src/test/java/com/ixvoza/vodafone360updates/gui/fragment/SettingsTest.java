/*
 * Drives MainActivity under Robolectric through its navigation drawer to check the settings, help,
 * about and legal screens against a local server. setUp fills a temporary folder with served
 * files, points the app's main URL at that server and removes both legal addresses. Each test then
 * starts on the catalogue, opens a drawer item, clicks the screen's views and drains the main
 * looper with idle() before asserting. Clicks post fragment transactions and dialog work to that
 * looper. tearDown clears the stored terms address and the static database helper so that nothing
 * reaches the next test.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import static com.ixvoza.vodafone360updates.gui.ServedAppTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoza.host.Host;
import com.ixvoza.stubs.LocalServer;
import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.agent.SyncService;
import com.ixvoza.vodafone360updates.database.DatabaseHelper;
import com.ixvoza.vodafone360updates.gui.ServedAppTest;
import com.ixvoza.vodafone360updates.gui.activity.MainActivity;
import com.ixvoza.vodafone360updates.utils.settings.AppSettings;
import com.ixvoza.vodafone360updates.utils.settings.RemoteSettings2;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The drawer's settings, help, legal and about screens inside MainActivity, reached as the user reaches them:
 * the drawer item is touched, the screen's own views are touched. Labels come from the server's translations.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

   /**
    * Each test gets a fresh root that the local server serves from, so a file written by one test,
    * such as the settings document, is gone before the next one runs.
    */
   @Rule
   public TemporaryFolder folder = new TemporaryFolder();

   private LocalServer server;
   private HugoApplication app;
   private MainActivity activity;

   @Before
   public void setUp() throws Exception {
      // the server's home document links its translations and remote settings, which the app's sync fetches
      server = new LocalServer(folder.getRoot()).start();
      // Copies the "server" resource directory beside this class into the served folder; it runs
      // after start() because it is given server.url().
      Host.copyServed(Paths.get(getClass().getResource("server").toURI()), folder.getRoot().toPath(), server.url());
      app = (HugoApplication) RuntimeEnvironment.getApplication();
      // Set before any activity starts, so the first sync reads the local server's home document
      // and not a shipped address.
      AppSettings.setString(app, "main.url", server.url() + "/home");
      // Both legal addresses are removed before each test, so the drawer has no Legal item unless
      // a test serves one; legalIsLeftOutOfTheDrawerWithoutItsAddresses depends on this.
      RemoteSettings2.deleteRemoteSetting(app, "tcUrl");
      RemoteSettings2.deleteRemoteSetting(app, "privacyPolicyUrl");
      Host.serveBindings(app, SyncService.class);
   }

   @After
   public void tearDown() {
      // Removed again because helpLegalAndAboutOpenFromTheDrawer has the sync store tcUrl from its
      // served settings document.
      RemoteSettings2.deleteRemoteSetting(app, "tcUrl");
      server.stop();
      // the app keeps its database helper in a static; the next test's app opens its own, with the shipped settings
      ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
   }

   @Test
   public void autoUpdateChoiceIsPickedInTheDialogAndStored() {
      startWithDrawer();
      touchMenuItem("Settings");
      View screen = currentScreen().getView();
      // A new install updates over Wi-Fi only.
      assertEquals(2, AppSettings.getInt(app, "setting.autoupdate"));
      assertEquals("Wi-Fi only", subtitle(screen));

      // The list position chosen in the dialog is the value stored: position 1 stores 1 ("Any
      // network") and position 0 stores 0 ("Never").
      AlertDialog dialog = openAutoUpdateDialog(screen);
      pick(dialog, 1);
      // Only the positive button commits the pick; idle() lets the posted click work finish before
      // the stored value is read.
      dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
      idle();

      assertEquals(1, AppSettings.getInt(app, "setting.autoupdate"));
      assertEquals("Any network", subtitle(screen));

      // getLatestDialog returns the newly opened dialog, so the second pick does not reuse the
      // first, already confirmed, dialog.
      dialog = openAutoUpdateDialog(screen);
      pick(dialog, 0);
      dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
      idle();

      assertEquals(0, AppSettings.getInt(app, "setting.autoupdate"));
      assertEquals("Never", subtitle(screen));
   }

   @Test
   public void aPickLeftWithoutConfirmingChangesNothing() {
      startWithDrawer();
      touchMenuItem("Settings");
      View screen = currentScreen().getView();

      AlertDialog dialog = openAutoUpdateDialog(screen);
      pick(dialog, 0);
      // Cancelling after a pick must leave both the stored 2 and the "Wi-Fi only" subtitle
      // untouched.
      dialog.cancel();
      idle();

      assertEquals(2, AppSettings.getInt(app, "setting.autoupdate"));
      assertEquals("Wi-Fi only", subtitle(screen));
   }

   @Test
   public void helpLegalAndAboutOpenFromTheDrawer() throws Exception {
      // Written before startWithDrawer so that the sync at start serves a tcUrl; with it the
      // drawer lists Legal and its Terms row opens server.url() + "/terms".
      Files.write(folder.getRoot().toPath().resolve("settings"),
            ("{ \"scalars\": { \"tcUrl\": \"" + server.url() + "/terms\" }, \"vectors\": {} }").getBytes(StandardCharsets.UTF_8));
      startWithDrawer();

      touchMenuItem("Help");
      assertTrue(currentScreen() instanceof HelpWidgetFragment);
      // The title text is expected from the served translations, not from the app's own resources.
      assertEquals("Add the widget", ((TextView) currentScreen().getView().findViewById(R.id.title)).getText().toString());

      touchMenuItem("About");
      assertTrue(currentScreen() instanceof AboutFragment);
      // The version line is only checked to begin with the app name from resources; the rest of
      // the text is left unchecked.
      assertTrue(((TextView) currentScreen().getView().findViewById(R.id.tv_about_version)).getText().toString()
            .startsWith(app.getString(R.string.app_name)));

      touchMenuItem("Legal");
      assertTrue(currentScreen() instanceof LegalFragment);
      RecyclerView legal = (RecyclerView) currentScreen().getView().findViewById(R.id.legal_list);
      // row finds the legal list row whose title view reads "Terms".
      View terms = row(legal, R.id.tv_legal_title, "Terms");
      terms.performClick();
      idle();
      assertTrue(currentScreen() instanceof WebViewFragment);
      WebView page = (WebView) currentScreen().getView().findViewById(R.id.webview);
      // The WebView must have loaded exactly the tcUrl written at the start of this test.
      assertEquals(server.url() + "/terms", shadowOf(page).getLastLoadedUrl());
      // Back on the page returns to the screen that opened it
      activity.onBackPressed();
      idle();
      assertTrue(currentScreen() instanceof LegalFragment);
   }

   @Test
   public void legalIsLeftOutOfTheDrawerWithoutItsAddresses() {
      startWithDrawer();
      RecyclerView menu = ServedAppTest.openSideMenu(activity);
      // Finding About first shows that the menu has rows, so the Legal check below cannot pass
      // merely because the list is empty.
      assertNotNull(row(menu, R.id.tv_title_menu, "About"));
      // Only the rows the RecyclerView has laid out as children are checked.
      for (int i = 0; i < menu.getChildCount(); i++) {
         TextView title = (TextView) menu.getChildAt(i).findViewById(R.id.tv_title_menu);
         assertFalse(title != null && "Legal".contentEquals(title.getText()));
      }
   }

   /** MainActivity from the launcher on the catalogue, whose menu icon opens the drawer. */
   private void startWithDrawer() {
      activity = ServedAppTest.startCatalogue(app);
   }

   private void touchMenuItem(String title) {
      ServedAppTest.openFromSideMenu(activity, title);
   }

   /**
    * Clicks the auto-update row and drains the looper so the dialog is shown. getLatestDialog then
    * returns the most recently shown dialog; the cast fails if that is not an AlertDialog.
    */
   private AlertDialog openAutoUpdateDialog(View screen) {
      screen.findViewById(R.id.rl_setting_auto_update_container).performClick();
      idle();
      return (AlertDialog) ShadowDialog.getLatestDialog();
   }

   private static void pick(AlertDialog dialog, int position) {
      ListView list = dialog.getListView();
      // performItemClick needs a row view, so the adapter builds one for the position; the
      // position is passed as both position and id.
      list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
      idle();
   }

   /**
    * Always read from the same screen view, so the assertions see that fragment's subtitle change
    * in place after each dialog.
    */
   private static String subtitle(View screen) {
      return ((TextView) screen.findViewById(R.id.tv_setting_auto_update_subtitle)).getText().toString();
   }

   private Fragment currentScreen() {
      // The fragment that fills fragment_container is the screen the user currently sees.
      return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
   }

   private static void idle() {
      // Runs every task due on the main looper; without it, posted fragment transactions and click
      // results would not have happened when the assertions run.
      shadowOf(Looper.getMainLooper()).idle();
   }
}
