/*
 * Click listener that hands its stored title and url, together with the activity of the section
 * view's campaign fragment, to ActivityLauncher.sendSms when the view is tapped.
 */
package com.ixvoza.vodafone360updates.gui.view;

import android.view.View;

import com.ixvoza.vodafone360updates.utils.ActivityLauncher;

class ActionClickListener implements View.OnClickListener {
    
    final SectionView sectionView;
    
    final String title;
    
    final String url;
    
    ActionClickListener(SectionView sectionView, String title, String url) {
        this.sectionView = sectionView;
        this.title = title;
        this.url = url;
    }
    
    @Override
    public void onClick(View v) {
        ActivityLauncher.sendSms(sectionView.campaignFragment.getActivity(), title, url);
    }
}
