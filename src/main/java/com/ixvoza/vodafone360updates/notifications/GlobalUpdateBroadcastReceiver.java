package com.ixvoza.vodafone360updates.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/**
 * GlobalUpdateBroadcastReceiver class used for forwarding global update broadcasts to a handler.
 */
public class GlobalUpdateBroadcastReceiver extends BroadcastReceiver {

    /**
     * Target of every forwarded update; set once in the constructor and never replaced.
     */
    private Handler handler;

    /**
     * Class constructor.
     * 
     * @param handler the handler notified when a global update is received
     */
    public GlobalUpdateBroadcastReceiver(Handler handler) {
        super();
        this.handler = handler;
    }

    /**
     * Notifies the handler when a global update is received.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // The receiver ignores every other action, so registering it for a wider filter only adds
        // no-op calls.
        if ("com.ixvoza.vodafone360updates.intent.action.GLOBAL_UPDATED".equals(intent.getAction())) {
            // The handler receives a bare message with what = 1; no intent data is passed on.
            handler.sendEmptyMessage(1);
        }
    }

}
