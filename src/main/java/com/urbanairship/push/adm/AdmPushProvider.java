/*
 * Supplies ADM-backed push behaviour through q. It delegates registration queries to AdmUtils and
 * wraps received extras in a PushMessage. a(Context) starts ADM registration when no ID exists
 * yet, and otherwise passes the current ID to r.a.
 */
package com.urbanairship.push.adm;

import android.content.Context;
import android.os.Bundle;

import com.urbanairship.push.PushMessage;
import com.urbanairship.push.q;
import com.urbanairship.push.r;

/**
 * Amazon Device Messaging Push Provider is responsible for ADM registration.
 */
public class AdmPushProvider implements q {

    /**
     * Caches whether the ADM class is on the classpath; null means it has not been checked yet.
     */
    private static Boolean admAvailable;

    @Override
    public int a() {
        return 1;
    }

    @Override
    public boolean a(Context context, String appKey) {
        // Returns true when the stored registration ID differs from the given key; a null ID is
        // reported as a change.
        String registrationId = AdmUtils.getRegistrationId2(context);
        return registrationId == null || !registrationId.equals(appKey);
    }

    @Override
    public void a(Context context) {
        String registrationId = AdmUtils.getRegistrationId2(context);

        if (registrationId == null) {
            AdmUtils.startRegistration(context);
        } else {
            r.a(context, AdmPushProvider.class, registrationId);
        }
    }

    @Override
    public boolean b(Context context) {
        return true;
    }

    public boolean isAdmAvailable(Context context) {
        if (admAvailable == null) {
            try {
                // A ClassNotFoundException here records the class as absent for the life of the
                // process.
                Class.forName("com.amazon.device.messaging.ADM");
                admAvailable = true;
            } catch (ClassNotFoundException e) {
                admAvailable = false;
            }
        }

        // Only the class lookup is cached; isAdmSupported is asked again on every call.
        return admAvailable ? AdmUtils.isAdmSupported() : false;
    }

    @Override
    public PushMessage a(Context context, Bundle extras) {
        return new PushMessage(extras);
    }

    @Override
    public String toString() {
        return "Adm Push Provider";
    }
}
