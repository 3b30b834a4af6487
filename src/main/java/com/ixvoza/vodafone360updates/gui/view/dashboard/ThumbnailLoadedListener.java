/*
 * Ends a thumbnail load for a video row, whether the thumbnail arrives or fails. It releases the
 * loader and marks the row's thumbnail view uninitialised, so the holder's next setupPlayer call
 * initialises a new loader instead of using the released one.
 */
package com.ixvoza.vodafone360updates.gui.view.dashboard;

import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.ixvoza.vodafone360updates.R;

class ThumbnailLoadedListener implements YouTubeThumbnailLoader.OnThumbnailLoadedListener {
    final YoutubeInitializedListener owner;
    final YouTubeThumbnailLoader loader;

    ThumbnailLoadedListener(final YoutubeInitializedListener youtubeInitializedListener, final YouTubeThumbnailLoader loader) {
        owner = youtubeInitializedListener;
        this.loader = loader;
    }

    @Override
    public void onThumbnailLoaded(final YouTubeThumbnailView view, final String videoId) {
        loader.release();
        // Looks the thumbnail view up again from the holder's item view and stores it back on the
        // holder before tagging it.
        owner.owner.thumbnailView = (YouTubeThumbnailView) owner.owner.itemView.findViewById(R.id.youtube_thumbnail);
        // 1 = uninitialised
        owner.owner.thumbnailView.setTag(R.id.initialised, 1);
    }

    @Override
    public void onThumbnailError(final YouTubeThumbnailView view, final YouTubeThumbnailLoader.ErrorReason reason) {
        loader.release();
        owner.owner.thumbnailView = (YouTubeThumbnailView) owner.owner.itemView.findViewById(R.id.youtube_thumbnail);
        owner.owner.thumbnailView.setTag(R.id.initialised, 1);
    }
}
