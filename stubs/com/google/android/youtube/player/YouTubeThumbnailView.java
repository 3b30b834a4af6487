/*
 * Stand-in for the YouTube Android Player API's thumbnail view (Google's jar, served by no registry). Written from
 * its callers, YoutubeVideoViewHolder (which finds it in a layout) and YoutubeInitializedListener. It is a plain
 * ImageView; there is no YouTube service on this host, so initialize() reports failure at once and no thumbnail or
 * video is ever loaded.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class YouTubeThumbnailView extends ImageView {

    public YouTubeThumbnailView(Context context) {
        super(context);
    }

    public YouTubeThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YouTubeThumbnailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void initialize(String developerKey, OnInitializedListener listener) {
        // Synchronous here; the real view binds to the YouTube service and reports later.
        listener.onInitializationFailure(this, YouTubeInitializationResult.SERVICE_UNAVAILABLE);
    }

    public interface OnInitializedListener {
        void onInitializationSuccess(YouTubeThumbnailView view, YouTubeThumbnailLoader loader);

        void onInitializationFailure(YouTubeThumbnailView view, YouTubeInitializationResult result);
    }
}
