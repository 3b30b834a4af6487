/*
 * Opens the stored url with an ACTION_VIEW intent when a section button is tapped, started from
 * the section view's context with NEW_TASK set.
 */
package com.ixvoza.vodafone360updates.gui.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ixvoza.vodafone360updates.utils.DialogUtils;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

class UrlClickListener implements View.OnClickListener {
    
    final SectionView sectionView;
    
    final String url;
    
    UrlClickListener(SectionView sectionView, String url) {
        this.sectionView = sectionView;
        this.url = url;
    }
    
    @Override
    public void onClick(View v) {
        // Uri.parse does not validate, so a malformed url surfaces as a failure of startActivity
        // below.
        Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
        try {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                sectionView.context.startActivity(intent);
            } catch (Exception e) {
                // A failed start is handed to DialogUtils.ignoreActivity with the fragment's
                // activity; the instanceof test also rules out a null activity, such as from a
                // fragment no longer attached.
                if (sectionView.campaignFragment.getActivity() instanceof Activity) {
                    DialogUtils.ignoreActivity(sectionView.campaignFragment.getActivity());
                }
            }
            Logger.log("SectionView: open browser application {url: " + url + "}");
        } catch (ActivityNotFoundException e) {
            Logger.log("SectionView: failed to open browser application");
        }
    }
}
