/*
 * Turns a busy-stopped broadcast into message 1 on the handler given at construction, so the
 * reaction runs on that handler's thread.
 */
package com.ixvoza.vodafone360updates.installer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

public class BusyBroadcastReceiver extends BroadcastReceiver {
    private Handler handler;

    public BusyBroadcastReceiver(Handler handle) {
        this.handler = handle;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored; with the constant first, a null action simply fails the
        // check.
        if ("com.ixvoza.vodafone360updates.intent.action.BUSY_STOPPED".equals(intent.getAction())) {
            handler.sendEmptyMessage(1);
        }
    }
}
