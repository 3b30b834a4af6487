/*
 * Click handler that opens the fragment's extra_url argument through the activity launcher.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.ixvoza.vodafone360updates.utils.ActivityLauncher;

class WebViewOpenLinkListener implements View.OnClickListener {
    final WebViewFragment fragment;
    WebViewOpenLinkListener(WebViewFragment fragment){
        this.fragment = fragment;
    }
    @Override
    public void onClick(View view) {
        // With missing arguments or a null or empty URL, the click does nothing.
        if (fragment.getArguments() != null && !TextUtils.isEmpty(fragment.getArguments().getString("extra_url"))) {
            ActivityLauncher.openUri(fragment.getAppContext(), Uri.parse(fragment.getArguments().getString("extra_url")));
        }
    }
}
