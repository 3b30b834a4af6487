/*
 * Plays a dashboard video when its thumbnail is tapped. It sends a reporting event, marks the item
 * viewed, tells a carousel adapter the carousel is hidden, then shows a YoutubeVideoFragment
 * inside the holder's placeholder. All inputs are fixed when setupPlayer creates the listener, so
 * a tap plays the video bound at that time.
 */
package com.ixvoza.vodafone360updates.gui.view.dashboard;

import android.support.v4.app.FragmentManager;
import android.view.View;

import com.ixvoza.vodafone360updates.communication.entities.Link;
import com.ixvoza.vodafone360updates.gui.adapter2.CarouselVisibilityCallback;
import com.ixvoza.vodafone360updates.gui.fragment.YoutubeVideoFragment;
import com.ixvoza.vodafone360updates.reporting.SmapiController;

class YoutubeClickListener implements View.OnClickListener {

    final YoutubeVideoViewHolder owner;
    final boolean carousel;
    final Link link;
    final CarouselVisibilityCallback adapter;
    final String videoId;
    final FragmentManager fragmentManager;

    YoutubeClickListener(final YoutubeVideoViewHolder youtubeVideoViewHolder, final boolean carousel, final Link link,
            final CarouselVisibilityCallback adapter, final String videoId, final FragmentManager fragmentManager) {
        owner = youtubeVideoViewHolder;

        this.carousel = carousel;
        this.link = link;
        this.adapter = adapter;
        this.videoId = videoId;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void onClick(final View view) {
        // The event label differs only by whether the row sits in an auto-hiding carousel, and the
        // link's href is sent with it.
        SmapiController.getInstance().sendAppDownloadSimple(owner.getItem().getName(),
                carousel ? "dashboard_carousel_video_play" : "dashboard_video_play", link.getHref());
        owner.showDownloading();
        if (adapter != null) {
            adapter.onHidden();
        }
        YoutubeVideoFragment.newInstance(videoId)
                .show(fragmentManager, owner.placeholder, owner.placeholder.getId(), videoId, adapter, carousel);
    }
}
