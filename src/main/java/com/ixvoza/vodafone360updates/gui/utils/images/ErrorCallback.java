/*
 * Declares the callback that receives a failed image load so the caller can show a placeholder.
 */
package com.ixvoza.vodafone360updates.gui.utils.images;

import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ixvoza.vodafone360updates.communication.entities.Link;

/**
 * General callback for image loading errors.
 */
public interface ErrorCallback {
    void onError(Link link, ImageView view, ProgressBar progressBar, boolean grayscale, int errorResId);
}
