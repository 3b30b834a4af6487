/*
 * Wraps ADM calls; each method builds a new ADM object for its one query or action.
 */
package com.urbanairship.push.adm;

import android.content.Context;

import com.amazon.device.messaging.ADM;
import com.urbanairship.ay;
import com.urbanairship.v;

/**
 * Utilities for ADM
 */
class AdmUtils {

    public static boolean isAdmSupported() {
        try {
            // A RuntimeException from ADM is logged through v.e and reported as unsupported rather
            // than thrown.
            return new ADM(ay.i()).isSupported();
        } catch (RuntimeException e) {
            v.e("Failed to call ADM. Make sure ADM jar is not bundled with the APK.");
            return false;
        }
    }

    public static void startRegistration(Context context) {
        new ADM(context).startRegister();
    }

    public static String getRegistrationId2(Context context) {
        return new ADM(context).getRegistrationId();
    }
}
