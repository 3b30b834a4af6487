/*
 * Stand-in for the YouTube Android Player API's thumbnail loader (Google's jar, served by no registry). Written from
 * its callers, YoutubeVideoViewHolder, YoutubeInitializedListener and ThumbnailLoadedListener. The stand-in's
 * thumbnail view never hands one out, as no YouTube service is there.
 */
package com.google.android.youtube.player;

public interface YouTubeThumbnailLoader {

    void setVideo(String videoId);

    void release();

    void setOnThumbnailLoadedListener(OnThumbnailLoadedListener listener);

    interface OnThumbnailLoadedListener {
        void onThumbnailLoaded(YouTubeThumbnailView view, String videoId);

        /**
         * ErrorReason has no constants here, unlike the real API's enum.
         */
        void onThumbnailError(YouTubeThumbnailView view, ErrorReason reason);
    }

    /** Why a thumbnail failed (never reported here). */
    enum ErrorReason {
    }
}
