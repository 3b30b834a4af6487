/*
 * Starts the upload service when a connectivity broadcast finds a network of an allowed kind, as
 * set by FlagFiles. WiFi needs the WiFi flag. Mobile needs the mobile flag and also either the
 * roaming flag or a network that RoamingChecker reports as not roaming. When a start happens,
 * LifecycleUtils also gets the roaming flag. Otherwise the receiver only logs that it is waiting.
 */
package com.ixvoza.lib.sec.receiver;

import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixvoza.lib.sec.config.FlagFiles;
import com.ixvoza.lib.sec.connectivity.NetworkState;
import com.ixvoza.lib.sec.connectivity.RoamingChecker;
import com.ixvoza.lib.sec.util.LifecycleUtils;
import com.ixvoza.lib.sec.util.SecLog;

import java.security.InvalidParameterException;

public class ConnectivityReceiver extends BroadcastReceiver {

  @Override
  public final void onReceive(Context context, Intent intent) {

    if (context == null) {
      throw new InvalidParameterException("context must not be NULL");
    }

    if (intent == null) {
      throw new InvalidParameterException("intent must not be NULL");
    }

    // A null state means no active network. The roaming flag is read before the branches so that
    // both starting branches can pass it on.
    NetworkState state = NetworkState.current(context);
    boolean isRoaming = FlagFiles.hasRoamingFlag(context);

    if (state == null) {
      SecLog.trace("Waiting for internet");
    } else if (state.getType() == TYPE_WIFI && FlagFiles.hasWifiFlag(context)) {
      SecLog.trace("Active WiFi connection detected");
      LifecycleUtils.startServiceNow(context);
      LifecycleUtils.updateConnectivity(context, false, false, isRoaming);
    } else if (state.getType() == TYPE_MOBILE && FlagFiles.hasMobileFlag(context) && (
        isRoaming || !RoamingChecker.isRoaming(context))) {
      // Reached when the roaming flag is set, or when it is unset and the network is not roaming.
      // Roaming without the flag falls through to waiting.
      SecLog.trace("Active mobile connection detected");
      LifecycleUtils.startServiceNow(context);
      LifecycleUtils.updateConnectivity(context, false, false, isRoaming);
    } else {
      SecLog.trace("Waiting for right kind of internet");
    }
  }

}
