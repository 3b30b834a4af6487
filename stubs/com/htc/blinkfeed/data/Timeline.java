/*
 * Stand-in for the HTC BlinkFeed SDK's timeline (closed SDK, served by no registry). Written from its callers,
 * StartTimelineProvider and SenseSixPlugin; it only collects their stories for the host (FeedHost) to read.
 */
package com.htc.blinkfeed.data;

import java.util.ArrayList;
import java.util.List;

public class Timeline {

    private final List<Story> stories = new ArrayList<>();

    /** Adds a story. */
    public void a(Story story) {
        stories.add(story);
    }

    public List<Story> getStories() {
        return stories;
    }
}
