package com.ixvoza.vodafone360updates.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.net.Uri;
import android.util.Base64;

import com.ixvoza.vodafone360updates.gui.ServedAppTest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBinder;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The RIL provider (manifest authority com.ixvoza.vodafone360updates.ril) as another app reaches it: through a
 * ContentResolver, with the framework naming the calling packages from the Binder's calling uid. The whitelist
 * and the key are remote settings, served by the stand-in server and stored by the app's sync on its alarm.
 */
@RunWith(RobolectricTestRunner.class)
public class RilProviderTest extends ServedAppTest {

   /**
    * The query goes to the bare authority, with no path segment.
    */
   private static final Uri URI = Uri.parse("content://com.ixvoza.vodafone360updates.ril");
   /**
    * Sixteen ASCII characters give a 16-byte key, which is AES-128. The test decrypts with this
    * literal, so it must stay equal to the key served in syncRemoteSettings.
    */
   private static final String KEY = "0123456789abcdef";
   private static final String[] RADIO_LOG = {
         "--------- beginning of radio",
         "03-14 09:26:53.421 D/RILJ    ( 1021): [4711]< GET_CURRENT_CALLS  {[id=1,ALERTING,toa=129,norm,mo,0,voc,noevp,,cli=1,,3] }",
         "03-14 09:27:01.002 D/GsmCdmaConnection( 1021): update: parent=ACTIVE, connectTime=1394789221002",
         "03-14 09:27:40.310 D/RILJ    ( 1021): [4725]< LAST_CALL_FAIL_CAUSE 16",
         "03-14 09:27:40.318 D/GsmCdmaConnection( 1021): onDisconnect: cause=NORMAL",
         "03-14 09:27:40.320 D/RILJ    ( 1021): [UNSL]< UNSOL_RESPONSE_CALL_STATE_CHANGED"};

   /**
    * The provider takes the whitelist and key from what the sync stored, so both are served and
    * synced before any query.
    */
   @Before
   public void syncRemoteSettings() throws Exception {
      // Packages are separated by '|'. The refusal test calls from com.example.diagnostics, which
      // begins with com.example.diag but is not listed, so a prefix match would let it in and fail
      // that test.
      serve("settings", "{ \"scalars\": { \"setting.ril.packageswhitelist\": \"com.example.diag|com.example.care\","
            + " \"setting.ril.encryptionkey\": \"" + KEY + "\" }, \"vectors\": {} }");
      syncOnAlarm();
   }

   @Test
   public void whitelistedCallerGetsTheLogEncryptedWithTheRemoteKey() throws Exception {
      // The provider reads the packages of the calling uid, so they must be set before the query.
      callFrom(10051, "com.example.care");

      // the device's radio log buffer, which the stand-in logcat prints
      Files.write(Paths.get(System.getenv("RADIO_LOG")), (String.join("\n", RADIO_LOG) + "\n").getBytes(StandardCharsets.UTF_8));

      Cursor cursor = app.getContentResolver().query(URI, null, null, null, null);

      assertTrue(cursor.moveToFirst());
      // Column 0 holds the status and column 1 the Base64 ciphertext.
      assertEquals("success", cursor.getString(0));
      // The bare "AES" transformation takes no IV, so this decrypts only if the answer was
      // encrypted with the same default transformation and key.
      Cipher cipher = Cipher.getInstance("AES");
      cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(), "AES"));
      JSONObject log = new JSONObject(new String(cipher.doFinal(Base64.decode(cursor.getString(1), Base64.DEFAULT)), "UTF-8"));
      // Each name must hold exactly one raw line. The header line and the unsolicited state-change
      // line fall under none of these names.
      assertEquals(RADIO_LOG[3], only(log, "call-fail-cause"));
      assertEquals(RADIO_LOG[4], only(log, "disconnect-cause"));
      assertEquals(RADIO_LOG[2], only(log, "connect-time"));
      assertEquals(RADIO_LOG[1], only(log, "alerting-time"));
      // The answer has exactly one row.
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
         // The refusal message must name the calling package.
         assertTrue(expected.getMessage().contains("com.example.diagnostics"));
      }
   }

   /** The one line of the log that the answer lists under this name. */
   private static String only(JSONObject log, String name) throws Exception {
      assertEquals(1, log.getJSONArray(name).length());
      return log.getJSONArray(name).getString(0);
   }

   /** What the framework does for a call from another app: the Binder reports its uid, installed with its packages. */
   private void callFrom(int uid, String... packageNames) {
      ShadowBinder.setCallingUid(uid);
      shadowOf(app.getPackageManager()).setPackagesForUid(uid, packageNames);
   }
}
