/*
 * Base for network-change rules. Each subclass picks a service class and overrides shouldFire.
 * startService sends that service an intent with the shared connectivity action and the connection
 * subtype name as an extra.
 */
package com.ixvoza.vodafone360updates.utils.smartnetwork;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;

public abstract class SmartNetworkChange {

    protected Class serviceClass;

    public SmartNetworkChange(Class serviceClass) {
        this.serviceClass = serviceClass;
    }

    public void startService(Context context, NetworkInfo info) {
        Intent allowedService = new Intent(context, serviceClass);
        allowedService.setAction(getAction());
        // info must be non-null here, since its subtype name is read for the extra.
        allowedService.putExtra(getTypeExtraName(), info.getSubtypeName());
        context.startService(allowedService);
    }

    /**
     * The default never fires, so a subclass that does not override this reports false.
     */
    public boolean shouldFire(Context context, NetworkInfo info) {
        return false;
    }

    public String getAction() {
        return "com.smartnetwork.action.CONNECTIVITY_CHANGED";
    }

    public String getTypeExtraName() {
        return "com.smartnetwork.intent.extra.TYPE_OF_CONNECTION";
    }
}
