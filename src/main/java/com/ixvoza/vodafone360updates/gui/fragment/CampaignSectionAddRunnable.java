/*
 * UI task that appends an already built section view to the campaign fragment's content list.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import com.ixvoza.vodafone360updates.gui.view.SectionView;

class CampaignSectionAddRunnable implements Runnable {
    final CampaignFragment fragment;

    final SectionView section;
    CampaignSectionAddRunnable(CampaignFragment fragment, SectionView section){
        this.fragment = fragment;
        this.section = section;
    }
    @Override
    public void run() {
        try {
            fragment.contentList.addView(section);
        } catch (Exception e) {
            // Any exception, such as adding a view that already has a parent, is swallowed and
            // only its message logged.
            fragment.logDebug("failed executing UI task" + e.getMessage());
        }
    }
}
