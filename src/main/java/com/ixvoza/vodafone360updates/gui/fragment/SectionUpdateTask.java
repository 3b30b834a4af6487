/*
 * Wraps one call to SectionView.addImageModule, keyed by a String, as a Runnable with every
 * argument fixed at construction. Any exception it throws is logged through the owning
 * CampaignFragment rather than thrown out of run().
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import com.ixvoza.vodafone360updates.gui.view.Alignment;
import com.ixvoza.vodafone360updates.gui.view.SectionView;

class SectionUpdateTask implements Runnable {
    final SectionView sectionView;
    final Alignment viewModel;
    final String key;
    final int index;
    final int extra;
    final CampaignFragment campaign;

    SectionUpdateTask(CampaignFragment fragment, SectionView sectionView, Alignment viewModel, String key, int index,
                      int extra) {
        this.campaign = fragment;
        this.sectionView = sectionView;
        this.viewModel = viewModel;
        this.key = key;
        this.index = index;
        this.extra = extra;
    }

    @Override
    public void run() {
        // A failure in addImageModule is only logged, so the section is left without this module.
        try {
            sectionView.addImageModule(viewModel, key, index, extra);
        } catch (Exception e) {
            campaign.logError("failed executing UI task", e);
        }
    }
}
