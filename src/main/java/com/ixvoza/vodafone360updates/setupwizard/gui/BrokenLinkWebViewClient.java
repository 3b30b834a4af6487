/*
 * Swaps a failing WebView for a fallback image. When a page fails to load, it logs the error code,
 * description and URL through the service activity. It then shows the error image, hides the web
 * view and sets the image to the default icon drawable.
 */
package com.ixvoza.vodafone360updates.setupwizard.gui;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.ixvoza.vodafone360updates.R;

class BrokenLinkWebViewClient extends WebViewClient {
    
    private final ImageView errorImage;
    
    private final WebView webView;
    
    private final SetupWizardServiceActivity activity;
    
    BrokenLinkWebViewClient(final SetupWizardServiceActivity activity, final ImageView errorImage, final WebView webView) {
        this.activity = activity;
        this.errorImage = errorImage;
        this.webView = webView;
    }
    
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        
        activity.log("ERROR CODE(" + errorCode + ") DESCRIPTION(" + description + ") URL(" + failingUrl + ")");
        
        activity.log("Displaying default broken link image.");
        
        this.errorImage.setVisibility(View.VISIBLE);
        // GONE rather than INVISIBLE means the hidden web view takes no layout space, so the error
        // image can use its area.
        this.webView.setVisibility(View.GONE);
        
        this.errorImage.setImageDrawable(activity.getApplicationContext().getResources()
                .getDrawable(R.drawable.default_icon));
    }
    
}
