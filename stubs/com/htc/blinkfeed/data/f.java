/*
 * Stand-in for the HTC BlinkFeed SDK's story type (closed SDK, served by no registry). Written from its callers,
 * StartTimelineProvider and SenseSixPlugin.
 */
package com.htc.blinkfeed.data;

public enum f {
    PHOTO
}
