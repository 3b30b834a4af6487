/*
 * Wakes the thread blocked in SenseSixPlugin.getTimeline when a feed_refresh_terminated broadcast
 * arrives, then unregisters itself so later broadcasts do not reach it.
 */
package com.ixvoza.smhs.htcfeed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixvoza.smhs.support.Logger;

class SenseSixRefreshReceiver extends BroadcastReceiver {

    final SenseSixPlugin m_plugin;
    final Object m_eventsLock;

    SenseSixRefreshReceiver(SenseSixPlugin senseSixPlugin, Object eventsLock) {
        super();
        m_plugin = senseSixPlugin;
        m_eventsLock = eventsLock;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info("Feed refresh Terminated.");
        // Taking the lock waits until the blocked thread has released it inside wait; if that wait
        // already timed out, the notify wakes no one.
        synchronized (m_eventsLock) {
            m_eventsLock.notify();
            context.unregisterReceiver(this);
        }
    }
}
