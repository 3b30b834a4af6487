/*
 * Wraps one call to SectionView.addCarouselModule as a Runnable, so that it can be queued and run
 * later with all its arguments captured at construction. Any exception from the call is caught and
 * passed to the owning CampaignFragment's logError, so it never escapes run().
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import com.ixvoza.vodafone360updates.gui.view.Alignment;
import com.ixvoza.vodafone360updates.gui.view.SectionView;

import java.util.List;

class SectionListUpdateTask implements Runnable {
    final SectionView sectionView;
    final Alignment viewModel;
    final List items;
    final int index;
    final int extra;
    final CampaignFragment campaign;

    SectionListUpdateTask(CampaignFragment fragment, SectionView sectionView, Alignment viewModel, List items, int index,
                          int extra) {
        this.campaign = fragment;
        this.sectionView = sectionView;
        this.viewModel = viewModel;
        this.items = items;
        this.index = index;
        this.extra = extra;
    }

    @Override
    public void run() {
        // Catching Exception here keeps a failing module build from stopping whatever executes
        // this task.
        try {
            sectionView.addCarouselModule(viewModel, items, index, extra);
        } catch (Exception e) {
            campaign.logError("failed executing UI task", e);
        }
    }
}
