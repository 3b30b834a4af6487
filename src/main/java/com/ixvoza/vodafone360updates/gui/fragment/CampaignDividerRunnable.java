/*
 * UI task that inflates a list divider and appends it to the campaign fragment's content list,
 * logging any failure instead of throwing.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import android.view.View;

import com.ixvoza.vodafone360updates.R;

class CampaignDividerRunnable implements Runnable{
    final CampaignFragment fragment;
    CampaignDividerRunnable(CampaignFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            // Passing false applies the list's layout params without attaching, because addView
            // attaches the divider next.
            View divider = fragment.getLayoutInflater(null).inflate(R.layout.list_divider, fragment.contentList, false);
            fragment.contentList.addView(divider);
        } catch (Exception e) {
            fragment.logError("failed executing UI task", e);
        }
    }
}
