/*
 * Receives the result of initialising a holder's thumbnail view and keeps the holder's tag state
 * in step. On success the view is marked initialised and the loader is stored for later binds. On
 * failure any stored loader is released and the view returns to uninitialised, so the next
 * setupPlayer call tries again.
 */
package com.ixvoza.vodafone360updates.gui.view.dashboard;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.utils.Helper;

class YoutubeInitializedListener implements YouTubeThumbnailView.OnInitializedListener {
    final YoutubeVideoViewHolder owner;

    YoutubeInitializedListener(final YoutubeVideoViewHolder owner) {
        this.owner = owner;
    }

    @Override
    public void onInitializationSuccess(final YouTubeThumbnailView thumbnailView, final YouTubeThumbnailLoader loader) {
        // 3 = initialised
        owner.thumbnailView.setTag(R.id.initialised, 3);
        owner.thumbnailView.setTag(R.id.thumbnailloader, loader);
        loader.setOnThumbnailLoadedListener(new ThumbnailLoadedListener(this, loader));
        // Reads the holder's videoId when the callback runs rather than when initialisation
        // started, so a holder rebound during initialisation loads the latest item's thumbnail.
        if (owner.videoId != null && !Helper.isBlank(owner.videoId)) {
            loader.setVideo(owner.videoId);
        }
    }

    @Override
    public void onInitializationFailure(final YouTubeThumbnailView thumbnailView, final YouTubeInitializationResult errorReason) {
        owner.log("youtubeThumbnailView: onInitializationFailure " + errorReason);
        final YouTubeThumbnailLoader loader = (YouTubeThumbnailLoader) owner.thumbnailView.getTag(R.id.thumbnailloader);
        if (loader != null) {
            loader.release();
            owner.thumbnailView.setTag(R.id.thumbnailloader, null);
        }
        // 1 = uninitialised
        owner.thumbnailView.setTag(R.id.initialised, 1);
    }
}
