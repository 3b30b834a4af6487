/*
 * Click listener that prefixes the stored phone number with "tel:" and passes it with the section
 * view's context to ActivityLauncher.dialNumber; the number is not checked or reformatted.
 */
package com.ixvoza.vodafone360updates.gui.view;

import android.view.View;

import com.ixvoza.vodafone360updates.utils.ActivityLauncher;

class DialClickListener implements View.OnClickListener {
    
    final SectionView sectionView;
    
    final String phoneNumber;
    
    DialClickListener(SectionView sectionView, String phoneNumber) {
        this.sectionView = sectionView;
        this.phoneNumber = phoneNumber;
    }
    
    @Override
    public void onClick(View v) {
        ActivityLauncher.dialNumber(sectionView.context, "tel:" + phoneNumber);
    }
}
