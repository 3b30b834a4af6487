package com.ixvoza.smhs.sync;

import android.content.Context;

import com.ixvoza.smhs.events.BaseEvent.ViewType;

/**
 * Builds the {@link SyncRequest} for one data refresh.
 */
public class SyncRequestFactory {

    /**
     * Not instantiated; create() is the only way in.
     */
    private SyncRequestFactory() {
    }

    /**
     * @param networkType ConnectivityManager type of the network the refresh runs on
     * @param full        fetch profile, services and dashboards even when they have not expired
     * @param moduleId    refresh only this dashboard, or null for everything
     * @param manual      asked for by the user (sent as refresh=manual)
     */
    public static SyncRequest create(Context context, ViewType viewType, int networkType, boolean full, String moduleId, boolean manual) {
        // When moduleId is set, execute() ignores full and every expiry time.
        return new SyncRequest(context, viewType, networkType, full, moduleId, manual);
    }
}
