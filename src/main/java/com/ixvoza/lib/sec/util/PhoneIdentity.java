/*
 * Builds identity strings for uploads from the telephony service, secure settings and network
 * state. The device and subscriber summaries are cached in static fields. A summary is rebuilt
 * when the phone-state permission result changes, when its suppression flags differ from the
 * previous call, or when its cache is null. Suppressed parts appear as "[REDACTED]" and missing
 * values as "Unknown". The roaming operator and network summary are computed fresh on each call.
 */
package com.ixvoza.lib.sec.util;

import static android.net.ConnectivityManager.TYPE_WIFI;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ixvoza.lib.sec.connectivity.NetworkState;

import java.security.InvalidParameterException;
import java.util.Set;

public final class PhoneIdentity {

  /**
   * Both are set to null by permissionStateChanged, which forces a rebuild in whichever getter
   * runs next.
   */
  private static String cachedDeviceIdentity;
  private static String cachedSubscriberIdentity;
  /**
   * Starts false, so the first check on a device that holds the permission counts as a change.
   */
  private static boolean phoneStatePermissionGranted;
  private static boolean imeiDisabled;
  private static boolean tacDisabled;
  private static boolean androidIdDisabled;
  private static boolean imsiDisabled;

  /**
   * Description of this device's current Network State.
   *
   * @param context The context to use
   * @return The type name for WiFi networks, else the subtype name, followed by the subtypes as
   *     (type|type|type...) if there are any; "NONE_ACTIVE" if there is no active network.
   */
  public static String getActiveSimSummary(Context context) {

    NetworkState state = NetworkState.current(context);

    if (state == null) {
      return "NONE_ACTIVE";
    }

    // Example: a mobile state with subtype name "LTE" and subtypes a and b gives "LTE(a|b)"; with
    // no subtypes it gives just "LTE".
    String type = state.getType() == TYPE_WIFI ? state.getTypeName() : state.getSubtypeName();
    StringBuilder name = new StringBuilder();
    name.append(type);

    Set<String> subtypes = state.getSubtypes();

    if (subtypes.size() > 0) {

      name.append("(");

      int index = 0;
      for (String subtype : subtypes) {

        // index only marks the first entry, so "|" goes between names and never before the first
        // one.
        if (index != 0) {
          name.append("|");
        }
        name.append(subtype);
        index++;
      }
      name.append(")");
    }

    return name.toString();
  }

  /**
   * Get a summary of this device's identifying information (IMEI, TAC, Android-ID).
   * @param context The context to use
   * @param imeiDisabled Should this data point be suppressed?
   * @param tacDisabled Should this data point be suppressed?
   * @param androidIdDisabled Should this data point be suppressed?
   * @return A summary of this device's identities
   */
  public static String getDeviceIdentity(Context context, boolean imeiDisabled, boolean tacDisabled,
                                   boolean androidIdDisabled) {

    if (context == null) {
      throw new InvalidParameterException("context must not be NULL");
    }

    // The || checks run left to right, so updateDisabledFields is skipped after a permission
    // change. The stored flags then keep their old values, and the next call with the same flags
    // rebuilds once more.
    if (permissionStateChanged(context) ||
        updateDisabledFields(imeiDisabled, tacDisabled, androidIdDisabled) ||
        cachedDeviceIdentity == null) {

      TelephonyManager manager =
          (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

      // Returns null and leaves the cache unchanged, so a later call tries again.
      if (manager == null) {
        return null;
      }

      // Without the permission the IMEI counts as absent, so both the IMEI and the TAC print
      // "Unknown" unless suppressed.
      String imeiPlain = phoneStatePermissionGranted ?
          manager.getDeviceId() : null;

      StringBuilder result = new StringBuilder();

      result.append("imei:");
      if (!imeiDisabled) {
        result.append(orUnknown(imeiPlain));
      } else {
        result.append("[REDACTED]");
      }

      result.append(",");
      result.append("tac:");
      if (!tacDisabled) {
        // The TAC comes from the unredacted IMEI, so it can appear while the IMEI itself is
        // redacted.
        result.append(orUnknown(getTac(imeiPlain)));
      } else {
        result.append("[REDACTED]");
      }

      result.append(",");
      result.append("android-id:");
      if (!androidIdDisabled) {
        String androidId =
            Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        result.append(orUnknown(androidId));
      } else {
        result.append("[REDACTED]");
      }

      cachedDeviceIdentity = result.toString();
    }

    return cachedDeviceIdentity;
  }

  /**
   * @param plainImei An unencrypted IMEI.
   * @return The TAC component (first eight characters) of an IMEI.
   */
  public static String getTac(String plainImei) {

    String tac = null;

    if (plainImei != null && plainImei.length() != 0) {
      // Example: a 15-character IMEI gives its first 8 characters; a 5-character value is returned
      // whole.
      tac = plainImei.length() >= 8 ? plainImei.substring(0, 8) : plainImei;
    }

    return tac;
  }

  /**
   * Builds "mcc:…,mnc:…,imsi:…" and caches it under the same rules as getDeviceIdentity. MCC and
   * MNC are derived from the IMSI even when disabled is true, so only the full IMSI is redacted.
   */
  public static String getSubscriberIdentity(Context context, boolean disabled) {

    if (context == null) {
      throw new InvalidParameterException("context must not be NULL");
    }

    if (permissionStateChanged(context) ||
        updateImsiDisabled(disabled) ||
        cachedSubscriberIdentity == null) {

      TelephonyManager manager =
          (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

      if (manager == null) {
        return null;
      }

      String imsi = phoneStatePermissionGranted ?
          manager.getSubscriberId() : null;

      StringBuilder result = new StringBuilder();

      result.append("mcc:");
      result.append(orUnknown(getMcc(imsi)));
      result.append(",");
      result.append("mnc:");
      result.append(orUnknown(getMnc(imsi)));
      result.append(",");
      result.append("imsi:");
      if (!disabled) {
        result.append(orUnknown(imsi));
      } else {
        result.append("[REDACTED]");
      }

      cachedSubscriberIdentity = result.toString();
    }

    return cachedSubscriberIdentity;
  }

  /**
   * Returns null when there is no telephony service or the network is not roaming. Example:
   * operator "12345" gives "mcc:123,mnc:45", and an operator shorter than five characters gives
   * "mcc:Unknown,mnc:Unknown".
   */
  public static String getRoamingOperator(Context context) {

    String result = null;

    if (context == null) {
      throw new InvalidParameterException("context must not be NULL");
    }

    TelephonyManager manager =
        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

    if (manager != null && manager.isNetworkRoaming()) {

      String operator = manager.getNetworkOperator();
      result =
          "mcc:" + orUnknown(getMcc(operator)) + ",mnc:" + orUnknown(getMnc(operator));
    }

    return result;
  }

  /**
   * @param imsi An IMSI set.
   * @return Just the MCC component of imsi.
   */
  public static String getMcc(String imsi) {
    // Inputs shorter than five characters give null even though three would cover the MCC, so MCC
    // and MNC are present or null together. Example: "12345678" gives "123".
    return imsi == null || imsi.length() == 0 || imsi.length() < 5 ? null : imsi.substring(0, 3);
  }

  /**
   * @param imsi An IMSI set.
   * @return Just the MNC component of imsi.
   */
  public static String getMnc(String imsi) {
    // Always takes the characters at indexes 3 and 4. Example: "12345678" gives "45".
    return imsi == null || imsi.length() == 0 || imsi.length() < 5 ? null : imsi.substring(3, 5);
  }

  /**
   * @param text The String to check.
   * @return Returns text if it is a non-empty String, else the String "Unknown".
   */
  private static String orUnknown(String text) {
    return text == null || text.length() == 0 ? "Unknown" : text;
  }

  /**
   * Compares the live permission result with the stored one. On a difference it stores the new
   * value and clears both caches, so the getter that sees the change rebuilds, and the other
   * getter finds its cache null and rebuilds too.
   */
  private static boolean permissionStateChanged(Context context) {

    boolean newPhoneStatePermission = hasPhoneStatePermission(context);
    boolean permissionStateChanged = false;

    if (phoneStatePermissionGranted != newPhoneStatePermission) {
      permissionStateChanged = true;
      phoneStatePermissionGranted = newPhoneStatePermission;
      cachedDeviceIdentity = null;
      cachedSubscriberIdentity = null;
    }

    return permissionStateChanged;
  }

  /**
   * Stores the three flags and returns true when any of them differs from the previous call.
   */
  private static boolean updateDisabledFields(boolean imeiDisabled,
                                              boolean tacDisabled, boolean androidIdDisabled) {

    boolean changed = false;

    if (PhoneIdentity.imeiDisabled != imeiDisabled ||
        PhoneIdentity.tacDisabled != tacDisabled ||
        PhoneIdentity.androidIdDisabled != androidIdDisabled) {

      changed = true;
      PhoneIdentity.imeiDisabled = imeiDisabled;
      PhoneIdentity.tacDisabled = tacDisabled;
      PhoneIdentity.androidIdDisabled = androidIdDisabled;
    }

    return changed;
  }

  private static boolean updateImsiDisabled(boolean disabled) {

    boolean changed = false;

    if (PhoneIdentity.imsiDisabled != disabled) {

      changed = true;
      PhoneIdentity.imsiDisabled = disabled;
    }

    return changed;
  }

  /**
   * Either READ_PHONE_STATE or the privileged variant counts as granted. Below API 23
   * PackageManager is asked about the package; from API 23 on checkSelfPermission is used, which
   * is reached only on those versions, hence the NewApi suppression.
   */
  @SuppressLint("NewApi")
  private static boolean hasPhoneStatePermission(Context context) {

    boolean result = false;

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

      PackageManager packageManager = context.getPackageManager();
      result =
            packageManager.checkPermission(Manifest.permission.READ_PHONE_STATE,
                                           context.getPackageName())
                == PackageManager.PERMISSION_GRANTED ||
            packageManager.checkPermission("android.permission.READ_PRIVILEGED_PHONE_STATE",
                                           context.getPackageName())
                == PackageManager.PERMISSION_GRANTED;

      SecLog.logWarning("PhoneState-permission is granted for <M-device: " + result);
    } else {

      result =
          context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
              == PackageManager.PERMISSION_GRANTED ||
          context.checkSelfPermission("android.permission.READ_PRIVILEGED_PHONE_STATE")
              == PackageManager.PERMISSION_GRANTED;

      SecLog.logWarning("PhoneState-permission is granted for >=M-device: " + result);
    }

    return result;
  }
}
