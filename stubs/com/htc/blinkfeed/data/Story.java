/*
 * Stand-in for the HTC BlinkFeed SDK's story (closed SDK, served by no registry). Written from its callers,
 * StartTimelineProvider and SenseSixPlugin; it only holds what they set. The meaning of the boolean they set is
 * not visible from the callers; it is kept as given.
 */
package com.htc.blinkfeed.data;

import android.content.Intent;

public class Story {

    private final Publisher publisher = new Publisher();
    private final Images images = new Images();
    private boolean flag;
    private long time;
    private String id;
    private String title;
    private Intent intent;
    private f type;

    public void a(boolean flag) {
        this.flag = flag;
    }

    /** The story's time (ms). */
    public void a(long time) {
        this.time = time;
    }

    /** The story's id. */
    public void a(String id) {
        this.id = id;
    }

    /** What a click on the story starts. */
    public void a(Intent intent) {
        this.intent = intent;
    }

    public void a(f type) {
        this.type = type;
    }

    public void b(String title) {
        this.title = title;
    }

    public Publisher a() {
        return publisher;
    }

    public Images b() {
        return images;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Intent getIntent() {
        return intent;
    }

    /** The story's publisher. */
    public static class Publisher {
        private String name;

        public void a(String name) {
            this.name = name;
        }
    }

    /** The story's pictures. */
    public static class Images {
        private String image;
        private String thumbnail;

        /** The full-width image's URL. */
        public void a(String url) {
            image = url;
        }

        /** The square thumbnail's URL. */
        public void b(String url) {
            thumbnail = url;
        }
    }
}
