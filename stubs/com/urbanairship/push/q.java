/*
 * Stand-in for the Urban Airship SDK's push provider interface (closed SDK, served by no registry). Written from
 * its one implementation in the project, com.urbanairship.push.adm.AdmPushProvider.
 */
package com.urbanairship.push;

import android.content.Context;
import android.os.Bundle;

public interface q {

    /** The platform the provider serves. */
    int a();

    /** Whether the registration must be renewed for the given key. */
    boolean a(Context context, String key);

    /** Starts (or completes) the registration. */
    void a(Context context);

    /** Whether the provider can be used. */
    boolean b(Context context);

    /** The push message made from a provider's extras. */
    PushMessage a(Context context, Bundle extras);
}
