/*
 * Stand-in for the Urban Airship SDK's rich push inbox (closed SDK, served by no registry). Written from its callers
 * (the message center fragments, ParseDeepLinkActivity, HomeSyncManager, ImageSyncManager). It holds in memory the
 * messages a test hands it (add) and never answers as if a push server were there: a fetch (a) always reports that
 * the inbox could not be brought up to date, since there is no server; what was handed in is listed at once (h).
 */
package com.urbanairship.richpush;

import android.os.Handler;
import android.os.Looper;

import com.urbanairship.p;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class b_2 {

    private final Map<String, m> messages = new LinkedHashMap<>();

    /** Adds (or replaces, by id) a message. */
    public synchronized void add(m message) {
        message.inbox = this;
        messages.put(message.a(), message);
    }

    synchronized void remove(String id) {
        messages.remove(id);
    }

    /**
     * Fetch: the callback is called later on the main thread with false (no server to fetch from), unless the
     * returned request is cancelled first.
     */
    public p a(final i callback) {
        final p request = new p();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!request.isCancelled()) {
                    callback.a(false);
                }
            }
        });
        return request;
    }

    /** The message with this id, or null. */
    public synchronized m b(String id) {
        return messages.get(id);
    }

    /** Deletes the messages with these ids. */
    public synchronized void b(Set ids) {
        for (Object id : ids) {
            messages.remove(id);
        }
    }

    /** The ids of all messages. */
    public synchronized Set<String> g() {
        return new LinkedHashSet<>(messages.keySet());
    }

    /** All messages, in the order they were handed in; a new list each call. */
    public synchronized List<m> h() {
        return new ArrayList<>(messages.values());
    }
}
