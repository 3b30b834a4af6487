/*
 * Reaches the co-existence provider through the app's ContentResolver as if from another app.
 * callFrom sets the Binder's calling uid and maps it to a package in the package manager. The
 * tests read four shared keys and write one through CoexistenceProviderClient and
 * CoExistenceHelper. A key outside that set reads as null and its write returns -1, and an
 * unlisted package gets a SecurityException. tearDown removes each key in
 * CoExistenceHelper.allowedKeys.
 */
package com.ixvoza.vodafone360updates.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;

import com.ixvoza.vodafone360updates.utils.CoexistenceProviderClient;
import com.ixvoza.vodafone360updates.utils.helpers.CoExistenceHelper;
import com.ixvoza.vodafone360updates.utils.settings.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

/**
 * The co-existence provider (manifest authority com.ixvoza.smhs.coexistence) as the widget app reaches it:
 * through a ContentResolver, with the framework naming the calling package from the Binder's calling uid.
 */
@RunWith(RobolectricTestRunner.class)
public class CoExistenceProviderTest {

   /**
    * Used only by anotherPackageIsRefused, which queries the resolver directly rather than through
    * the client.
    */
   private static final Uri URI = Uri.parse("content://com.ixvoza.smhs.coexistence");
   private Application app;

   @Before
   public void setUp() {
      app = RuntimeEnvironment.getApplication();
   }

   /** The app's database helper outlives the test in this process: leave no flags behind for the next one. */
   @After
   public void tearDown() {
      // Only the keys in allowedKeys are removed; setting.autoupdate keeps its default "2", which
      // keysOutsideTheSharedFourAreNeitherReadNorWritten reads back.
      for (String key : CoExistenceHelper.allowedKeys) {
         AppSettings.remove(app, key);
      }
   }

   @Test
   public void widgetReadsTheFourSharedFlagsAndRaisesOne() throws Exception {
      // Stored in the app's settings before the query; booleans come back through the provider as
      // the strings "true" and "false".
      AppSettings.setBoolean(app, "setting.application.terms_and_conditions_accepted", true);
      AppSettings.setString(app, "setting.application.client_name", "Anna");
      AppSettings.setBoolean(app, "setting.dialog.zerorating.shown", false);
      AppSettings.setBoolean(app, "setting.device_rooted_accepted", true);
      callFrom("com.ixvoza.smhs", 10077);

      CoexistenceProviderClient client = new CoexistenceProviderClient(app.getContentResolver());
      assertEquals("true", CoExistenceHelper.getValue(client, "setting.application.terms_and_conditions_accepted"));
      assertEquals("Anna", CoExistenceHelper.getValue(client, "setting.application.client_name"));
      assertEquals("false", CoExistenceHelper.getValue(client, "setting.dialog.zerorating.shown"));
      assertEquals("true", CoExistenceHelper.getValue(client, "setting.device_rooted_accepted"));

      // setValue returns 1 for the one value written. The client is released before the stored
      // boolean is read back from the app's settings.
      assertEquals(1, CoExistenceHelper.setValue(client, "setting.dialog.zerorating.shown", "true"));
      client.release();
      assertTrue(AppSettings.getBooleanOrDefault(app, "setting.dialog.zerorating.shown", false));
   }

   @Test
   public void keysOutsideTheSharedFourAreNeitherReadNorWritten() throws Exception {
      callFrom("com.ixvoza.smhs", 10077);
      CoexistenceProviderClient client = new CoexistenceProviderClient(app.getContentResolver());

      // A key outside the shared set yields null both from the raw query and from getValue.
      assertNull(client.query("setting.autoupdate"));
      assertNull(CoExistenceHelper.getValue(client, "setting.autoupdate"));
      // The refused write returns -1, and the stored value stays "2".
      assertEquals(-1, CoExistenceHelper.setValue(client, "setting.autoupdate", "0"));
      client.release();
      assertEquals("2", AppSettings.getString(app, "setting.autoupdate"));
   }

   @Test
   public void anotherPackageIsRefused() {
      AppSettings.setString(app, "setting.application.client_name", "Anna");
      callFrom("com.example.other", 10099);
      try {
         // The selection argument carries the setting key; the call must throw before it returns
         // anything.
         app.getContentResolver().query(URI, null, "setting.application.client_name", null, null);
         fail("an unlisted caller must be refused");
      } catch (SecurityException expected) {
         // The refusal must explain itself with a non-empty message.
         assertFalse(expected.getMessage().isEmpty());
      }
   }

   /** What the framework does for a call from another app: the Binder reports its uid, installed with its package. */
   private void callFrom(String packageName, int uid) {
      // The calling uid is set first; the package manager then maps that same uid to the package
      // both as its package list and as its name.
      ShadowBinder.setCallingUid(uid);
      shadowOf(app.getPackageManager()).setPackagesForUid(uid, packageName);
      shadowOf(app.getPackageManager()).setNameForUid(uid, packageName);
   }
}
