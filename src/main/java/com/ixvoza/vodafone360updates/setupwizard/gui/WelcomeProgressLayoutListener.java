/*
 * One-shot layout callback that starts the welcome progress once the views are measured. It
 * unregisters itself first, so it runs once. It then sets the progress text and places it
 * vertically from the measured height. Finally it starts a clip animation of maxSeconds seconds
 * and registers ProgressCompleteListener, which enables the welcome buttons when the animation
 * completes.
 */
package com.ixvoza.vodafone360updates.setupwizard.gui;

import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixvoza.vodafone360updates.utils.views.ClipTextImageView;

/**
 * Layout listener to allow the size of the ImageView to be know.
 */
class WelcomeProgressLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    
    private final ClipTextImageView progressView;
    
    private final int maxSeconds;
    
    /**
     * Package-visible so that ProgressCompleteListener can reach the activity.
     */
    final SetupWizardWelcomeActivity welcomeActivity;
    
    private final RelativeLayout rootLayout;
    
    WelcomeProgressLayoutListener(final SetupWizardWelcomeActivity welcomeActivity,
            final RelativeLayout rootLayout, final ClipTextImageView progressView,
            final int maxSeconds) {
        this.welcomeActivity = welcomeActivity;
        this.rootLayout = rootLayout;
        this.progressView = progressView;
        this.maxSeconds = maxSeconds;
    }
    
    @Override
    public void onGlobalLayout() {
        rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        progressView.setScaleType(ImageView.ScaleType.FIT_START);
        
        progressView.setText(welcomeActivity.localize("ID sw_welc_progress_text_r3"));
        // Places the text at five eighths of the height using integer division; for example,
        // height 160 gives 80 + 20 = 100.
        progressView.setTextY(progressView.getHeight() / 2 + progressView.getHeight() / 2 / 4);
        progressView.startAnimation(maxSeconds * 1000);
        progressView.setClipListener(new ProgressCompleteListener(this));
    }
    
}
