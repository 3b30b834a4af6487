/*
 * Hooks BitmapWorkerTask calls: a fallback path when none was given, plus start and finish notices
 * for progress.
 */
package com.ixvoza.vodafone360updates.gui.utils.images;

import android.widget.ImageView;
import android.widget.ProgressBar;

import java.lang.ref.WeakReference;

public interface LoadListener {
    String getFallbackPath();
    void onLoadStart(ImageView imageView, WeakReference<ProgressBar> progressBarRef);
    void onLoadFinish(ImageView imageView, WeakReference<ProgressBar> progressBarRef);
}
