/*
 * UI task that adds an HTML module, built from the given alignment item and title, to a campaign
 * section view, logging any failure with its exception.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import com.ixvoza.vodafone360updates.gui.view.Alignment;
import com.ixvoza.vodafone360updates.gui.view.SectionView;

class CampaignSectionViewRunnable implements Runnable {
    final CampaignFragment fragment;

    final SectionView section;

    final Alignment sectionItem;

    final String title;
    CampaignSectionViewRunnable(CampaignFragment fragment, SectionView section, Alignment sectionItem, String title){
        this.fragment = fragment;
        this.section = section;
        this.sectionItem = sectionItem;
        this.title = title;
    }
    @Override
    public void run() {
        try {
            // The exception stays inside this task, so a failing module is logged instead of
            // propagating out of run().
            section.addHtmlModule(sectionItem, title);
        } catch (Exception e) {
            fragment.logError("failed executing UI task", e);
        }
    }
}
