/*
 * Stand-in for Amazon Device Messaging (Amazon ships it as a compile-only jar; no registry serves it). Written from
 * its callers, com.urbanairship.push.adm.AdmUtils and AdmPushProvider (which probes this class by name). This host
 * is no Amazon device and no ADM service is reached: isSupported() is false, there is no registration id, and
 * startRegister() starts nothing.
 */
package com.amazon.device.messaging;

import android.content.Context;

public class ADM {

    public ADM(Context context) {
    }

    public boolean isSupported() {
        // Always false in this stub; the real ADM reports whether the device supports ADM.
        return false;
    }

    public void startRegister() {
    }

    public String getRegistrationId() {
        return null;
    }
}
