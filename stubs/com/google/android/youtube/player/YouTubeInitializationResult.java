/*
 * Stand-in for the YouTube Android Player API's initialisation result (Google's jar, served by no registry).
 * Written from its caller, YoutubeInitializedListener, which only logs it.
 */
package com.google.android.youtube.player;

/**
 * One constant only; the real enum also has SUCCESS and many failure reasons.
 */
public enum YouTubeInitializationResult {
    /** No YouTube service on this host. */
    SERVICE_UNAVAILABLE
}
