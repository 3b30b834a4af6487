/*
 * Connects the activity to SyncService. On connect it copies the service out of the binder into
 * the activity's fields and marks it bound. On disconnect it clears both fields, so listener
 * forwarding stops.
 */
package com.ixvoza.vodafone360updates.gui.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ixvoza.vodafone360updates.agent.SyncBinder;

class MainActivityServiceConnection implements ServiceConnection {

    final MainActivity activity;

    MainActivityServiceConnection(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The cast assumes SyncService returns a SyncBinder from onBind.
        SyncBinder binder = (SyncBinder) iBinder;
        activity.syncService = binder.getService();
        activity.syncServiceBound = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        activity.syncServiceBound = false;
        activity.syncService = null;
    }
}
