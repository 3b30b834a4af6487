/*
 * Implements LoadListener for ImageLoader, resolving a fallback file for one link and showing or
 * hiding its progress bar.
 */
package com.ixvoza.vodafone360updates.gui.utils.images;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ixvoza.vodafone360updates.communication.entities.Link;

import java.lang.ref.WeakReference;

/**
 * Specific callback implementations for image loading for our use case.
 * These are used when we are loading images normally through the ImageLoader.
 */
class LoadCallbacks implements LoadListener {


    final ImageLoader loader;
    final Link link;

    LoadCallbacks(ImageLoader loader, Link link) {
        this.loader = loader;
        this.link = link;
    }

    @Override
    public String getFallbackPath() {
        // A null sync id yields an empty path, which BitmapWorkerTask skips, leaving a null bitmap
        // and triggering the error callback.
        String syncId = loader.imageSyncManager.resolveImage(link);
        if (syncId != null) {
            return loader.imageSyncManager.getFile(syncId).getAbsolutePath();
        } else {
            return "";
        }
    }

    @Override
    public void onLoadStart(ImageView imageView, WeakReference<ProgressBar> progressBarRef) {
        if (progressBarRef != null) {
            // The progress bar is held weakly by the task and may already be collected, hence the
            // null check.
            ProgressBar progressBar = progressBarRef.get();
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onLoadFinish(ImageView imageView, WeakReference<ProgressBar> progressBarRef) {
        if (progressBarRef != null) {
            ProgressBar progressBar = progressBarRef.get();
            // hideProgressBar accepts null, so a collected progress bar is simply ignored.
            loader.hideProgressBar(progressBar);
        }
    }
}
