/*
 * Stand-in for the Urban Airship SDK's logger (closed SDK, served by no registry). Written from its one caller,
 * AdmUtils.
 */
package com.urbanairship;

import android.util.Log;

public class v {

    /** Logs an error. */
    public static void e(String message) {
        Log.e("Airship", message);
    }
}
