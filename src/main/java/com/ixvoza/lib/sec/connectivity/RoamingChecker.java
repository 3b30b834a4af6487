/*
 * Reports whether the device's telephony network is roaming, asking TelephonyManager on each call;
 * without a telephony service it reports false.
 */
package com.ixvoza.lib.sec.connectivity;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class RoamingChecker {
	private static Boolean cache = null;
	
	public static boolean isRoaming(Context context) {
		return queryRoaming(context);
	}
	
	private static boolean queryRoaming(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null) {
			return false;
		}
		return tm.isNetworkRoaming();
	}
}
