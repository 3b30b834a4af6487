/*
 * Stand-in for the HTC BlinkFeed SDK's timeline factory (closed SDK, served by no registry). Written from its
 * callers, StartTimelineProvider and SenseSixPlugin.
 */
package com.htc.blinkfeed;

import com.htc.blinkfeed.data.Timeline;

public class a_2 {

    /** A new, empty timeline. */
    public static Timeline a() {
        return new Timeline();
    }
}
