/*
 * Signals the StartTimelineProvider.getTimeline call that created it, through their shared lock,
 * when a feed_refresh_terminated broadcast arrives, and then removes itself from the context.
 */
package com.ixvoza.smhs.htcfeed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixvoza.smhs.support.Logger;

class StartTimelineRefreshReceiver extends BroadcastReceiver {

    final StartTimelineProvider m_provider;
    final Object m_eventsLock;

    StartTimelineRefreshReceiver(StartTimelineProvider startTimelineProvider, Object eventsLock) {
        super();
        m_provider = startTimelineProvider;
        m_eventsLock = eventsLock;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info("Feed refresh Terminated.");
        synchronized (m_eventsLock) {
            // Wakes the one thread waiting on this lock; a notify after that wait timed out has no
            // effect.
            m_eventsLock.notify();
            context.unregisterReceiver(this);
        }
    }
}
