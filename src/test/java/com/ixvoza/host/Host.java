package com.ixvoza.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;

/**
 * Host part: what Android does for the app and Robolectric leaves to the caller.
 */
public final class Host {

    private Host() {
    }

    /** Binds the app's own services as Android does: the service is created and its onBind answer handed on. */
    @SafeVarargs
    public static void serveBindings(Application app, Class<? extends Service>... services) {
        for (Class<? extends Service> type : services) {
            Intent intent = new Intent(app, type);
            Service service = Robolectric.buildService(type, intent).create().get();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type),
                    service.onBind(intent));
        }
    }
}
