package com.ixvoza.lib.sec.util;

import android.os.Build;

/**
 * Helper class for determining correct SDK support.
 */
public final class SdkChecker {

    /**
     * Checks if the current Android OS (SDK) is supported by the library.
     * @param logging the flag indicating whether logging should be used.
     * @return returns true if unsupported, otherwise false (supported).
     */
    public static boolean isUnsupportedSdk (boolean logging) {
        // Build.VERSION.SDK is the string form of the API level, parsed by the overload below.
        return isUnsupportedSdk(logging, Build.VERSION.SDK);
    }

    /**
     * Checks if the supplied SDK version is supported by the library.
     * @param logging the flag indicating whether logging should be used.
     * @param sdk the sdk to check if supported.
     * @return returns true if unsupported, otherwise false (supported).
     */
    public static boolean isUnsupportedSdk (boolean logging, String sdk) {
        // Defaults to unsupported, so an unparsable version string counts as unsupported.
        boolean result = true;
        try {
            Integer value = Integer.parseInt(sdk);
            // API level 7 or higher is supported; anything lower is logged only when logging is
            // set.
            if (value >= 7)
                result = false;
            else
                SecLog.logIf("SDK verison [" + sdk + "] is not supported", logging);
        } catch (NumberFormatException e) {
            SecLog.logIf("SDK verison [" + sdk + "] is not recgonised", logging);
        }
        return result;
    }
}
