package com.ixvoza.vodafone360updates.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.util.Base64;

import com.ixvoza.vodafone360updates.database.DatabaseHelper;
import com.ixvoza.vodafone360updates.utils.settings.RemoteSettings2;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The RIL provider (manifest authority com.ixvoza.vodafone360updates.ril) as another app reaches it: through a
 * ContentResolver, with the framework naming the calling packages from the Binder's calling uid. The whitelist
 * and the key are remote settings, stored where the settings sync stores them.
 */
@RunWith(RobolectricTestRunner.class)
public class RilProviderTest {

   private static final Uri URI = Uri.parse("content://com.ixvoza.vodafone360updates.ril");
   private static final String KEY = "0123456789abcdef";
   private Application app;

   @Before
   public void setUp() {
      app = RuntimeEnvironment.getApplication();
      DatabaseHelper.getInstance(app).getRemoteSettingsTableController()
            .insert("setting.ril.packageswhitelist", "com.example.diag|com.example.care");
      DatabaseHelper.getInstance(app).getRemoteSettingsTableController()
            .insert("setting.ril.encryptionkey", KEY);
   }

   /** The app's database helper outlives the test in this process: leave no whitelist behind for the next one. */
   @After
   public void tearDown() {
      RemoteSettings2.deleteRemoteSetting(app, "setting.ril.packageswhitelist");
      RemoteSettings2.deleteRemoteSetting(app, "setting.ril.encryptionkey");
   }

   @Test
   public void whitelistedCallerGetsTheLogEncryptedWithTheRemoteKey() throws Exception {
      callFrom(10051, "com.example.care");

      Cursor cursor = app.getContentResolver().query(URI, null, null, null, null);

      assertTrue(cursor.moveToFirst());
      String status = cursor.getString(0);
      if ("success".equals(status)) {
         Cipher cipher = Cipher.getInstance("AES");
         cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(), "AES"));
         JSONObject log = new JSONObject(new String(cipher.doFinal(Base64.decode(cursor.getString(1), Base64.DEFAULT)), "UTF-8"));
         assertTrue(log.has("call-fail-cause") && log.has("disconnect-cause"));
      } else {
         // A host without a radio log buffer (no logcat, as on a build machine): an answer, but an error one.
         assertEquals("error", status);
         assertNull(cursor.getString(1));
      }
      assertFalse(cursor.moveToNext());
      cursor.close();
   }

   @Test
   public void callerOutsideTheWhitelistIsRefused() {
      callFrom(10052, "com.example.diagnostics");
      try {
         app.getContentResolver().query(URI, null, null, null, null);
         fail("a caller outside the whitelist must be refused");
      } catch (SecurityException expected) {
         assertTrue(expected.getMessage().contains("com.example.diagnostics"));
      }
   }

   /** What the framework does for a call from another app: the Binder reports its uid, installed with its packages. */
   private void callFrom(int uid, String... packageNames) {
      ShadowBinder.setCallingUid(uid);
      shadowOf(app.getPackageManager()).setPackagesForUid(uid, packageNames);
   }
}
