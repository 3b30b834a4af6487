/*
 * Stand-in for the Urban Airship SDK's rich push (Message Center) message (closed SDK, served by no registry).
 * Written from its callers (the message center fragments, ImageSyncManager). Messages are made by a test and
 * handed to the in-memory inbox (ay.a().q().add(..)); none comes from a server.
 */
package com.urbanairship.richpush;

public class m {

    private final String id;
    private final String title;
    private final String imageUrl;
    private volatile boolean read;
    b_2 inbox;

    public m(String id, String title, String imageUrl) {
        this.id = id;
        this.title = title;
        this.imageUrl = imageUrl;
    }

    /** The message id. */
    public String a() {
        return id;
    }

    /** The title. */
    public String c() {
        return title;
    }

    /** Marks the message read. */
    public void i() {
        read = true;
    }

    /** Deletes the message from its inbox. */
    public void j() {
        if (inbox != null) {
            inbox.remove(id);
        }
    }

    /** The message's image URL, or null. */
    public String m() {
        return imageUrl;
    }

    public boolean isRead() {
        return read;
    }
}
