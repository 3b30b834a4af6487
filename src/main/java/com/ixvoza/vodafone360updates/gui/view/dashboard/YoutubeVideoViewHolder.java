/*
 * Binds a dashboard row that shows a video thumbnail and plays the video on tap. setupPlayer takes
 * the video ID from the item's video link, then drives a tag state on the thumbnail view (1
 * uninitialised, 2 initialising, 3 initialised). It starts initialisation from state 1, reuses the
 * stored loader in state 3, and only logs in state 2. YoutubeInitializedListener and
 * ThumbnailLoadedListener move that state forward and back, and YoutubeClickListener uses the
 * placeholder and showDownloading when the thumbnail is tapped.
 */
package com.ixvoza.vodafone360updates.gui.view.dashboard;

import android.content.Context;
import android.net.UrlQuerySanitizer;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.communication.entities.Link;
import com.ixvoza.vodafone360updates.gui.adapter2.CarouselVisibilityCallback;
import com.ixvoza.vodafone360updates.utils.Helper;

public class YoutubeVideoViewHolder extends DashboardViewHolder {

    private static final int UNINITIALISED = 1;
    private static final int INITIALISING = 2;
    private static final int INITIALISED = 3;

    public static final int LAYOUT_ID = R.layout.dashboard_item_video;
    /**
     * Field initialisers run after the super constructor, so itemView is already set here;
     * ThumbnailLoadedListener may later replace this reference.
     */
    YouTubeThumbnailView thumbnailView = (YouTubeThumbnailView) itemView.findViewById(R.id.youtube_thumbnail);
    final RelativeLayout placeholder;
    /** The video of the item bound last; a loader that finishes initialising sets this one. */
    String videoId;

    public YoutubeVideoViewHolder(final View v, final Context context) {
        super(v, context);
        thumbnailView.setTag(R.id.initialised, UNINITIALISED);
        placeholder = (RelativeLayout) v.findViewById(R.id.youtube_placeholder);
        // Gives each holder's placeholder its own ID, because every inflated row would otherwise
        // share the layout's ID; this ID is passed to the video fragment along with the
        // placeholder.
        placeholder.setId(ViewIdGenerator.generateId());
    }

    public void setupPlayer(final FragmentManager childFragmentManager, final CarouselVisibilityCallback adapter) {
        if (getItem() != null && getItem().getDashboardObject() != null && getItem().getDashboardObject().getLinks() != null
                && getItem().getDashboardObject().getLinks().getVideo() != null
                && !TextUtils.isEmpty(getItem().getDashboardObject().getLinks().getVideo().getHref())) {
            // Below API 21 the placeholder gets the item view's left padding on both its left and
            // right sides.
            if (itemView != null && Build.VERSION.SDK_INT < 21) {
                final int paddingLeft = itemView.getPaddingLeft();
                placeholder.setPadding(paddingLeft, 0, paddingLeft, 0);
            }

            final Link link = getItem() == null ? null : getItem().getDashboardObject().getLinks().getVideo();
            videoId = extractVideoId(link.getHref());
            log("SetupYoutubePlayer: " + getItem().getName() + " " + link.getHref());
            // The state tag stays with the thumbnail view across rebinds, so a recycled holder
            // does not initialise twice.
            final int init = (Integer) thumbnailView.getTag(R.id.initialised);
            if (init == INITIALISED) {
                log("youtubeThumbnailView already initialised. Video ID " + videoId + " for item " + getItem().getName());
                final YouTubeThumbnailLoader loader = (YouTubeThumbnailLoader) thumbnailView.getTag(R.id.thumbnailloader);
                if (loader != null && videoId != null && !Helper.isBlank(videoId)) {
                    loader.setVideo(videoId);
                }
            } else if (init == UNINITIALISED) {
                // Marking the view as initialising before the call stops a rebind that comes
                // before the callback from starting a second initialisation.
                thumbnailView.setTag(R.id.initialised, INITIALISING);
                // The listener sets the video of the item bound when the loader is ready.
                thumbnailView.initialize("YOUR_YOUTUBE_API_KEY", new YoutubeInitializedListener(this));
            } else {
                log("youtubeThumbnailView already initialising for item " + getItem().getName());
            }

            // Only an adapter with auto-hide enabled makes the row count as a carousel for
            // reporting and playback.
            final boolean carousel = adapter != null && adapter.isAutoHideEnabled();
            if (thumbnailView != null) {
                thumbnailView.setOnClickListener(new YoutubeClickListener(this, carousel, link, adapter, videoId, childFragmentManager));
            }
        } else {
            log("Cannot setup youTube Player for a null item, null dashboard or dashboard with no video link");
        }
    }

    final void showDownloading() {
        // Updates the new badge only when markItemViewed returns true.
        if (((HugoApplication) context.getApplicationContext()).getClientRegistry().markItemViewed(getItem())) {
            updateNewBadge(getItem().getName(), getItem());
        }
    }

    /**
     * Returns the trimmed string unchanged unless it starts with http, in which case it returns
     * the URL's v query value; for example, a query of v=abc gives abc. A URL without v gives
     * null, and a null input gives an empty string.
     */
    private String extractVideoId(String videoID) {
        if (videoID == null) {
            videoID = "";
        } else {
            videoID = videoID.trim();
            if (videoID.startsWith("http") || videoID.startsWith("https")) {
                final UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(videoID);
                videoID = sanitizer.getValue("v");
            }

        }
        return videoID;
    }
}
