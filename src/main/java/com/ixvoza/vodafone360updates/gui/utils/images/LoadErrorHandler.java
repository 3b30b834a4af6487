package com.ixvoza.vodafone360updates.gui.utils.images;

import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ixvoza.vodafone360updates.communication.entities.Link;
import com.ixvoza.vodafone360updates.utils.AppLog;

/**
 * General handler for load errors during image loading.
 * It logs the error and shows the fallback image.
 */
class LoadErrorHandler implements ErrorCallback {

    /**
     * Uses the loader's context and fallback display so error images match those of null links.
     */
    final ImageLoader loader;

    LoadErrorHandler(ImageLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onError(Link link, ImageView view, ProgressBar progressBar, boolean grayscale, int error) {
        // A null link is logged as "link is null" instead of its href.
        AppLog.log("ImageLoader: Error loading image (" + (link != null ? link.getHref() + ")" : " link is null") + ")");
        loader.showFallbackImage(loader.context, view, grayscale, progressBar, error);
    }
}
