/*
 * Stand-in for the YouTube Android Player API's player (Google's jar, served by no registry). Written from its one
 * caller, YoutubeFullscreenListener, which implements the fullscreen listener. Nothing is played.
 */
package com.google.android.youtube.player;

/**
 * Only the fullscreen listener; the real interface also declares the playback methods.
 */
public interface YouTubePlayer {

    interface OnFullscreenListener {
        void onFullscreen(boolean fullscreen);
    }
}
