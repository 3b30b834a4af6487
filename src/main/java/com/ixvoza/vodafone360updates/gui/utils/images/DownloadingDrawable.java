package com.ixvoza.vodafone360updates.gui.utils.images;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

/**
 * Custom Drawable associated with a Bitmap Task
 * Allow to "ask" the BitmapWorkerTask to stop when the ImageView no more needs the Bitmap
 */
public class DownloadingDrawable extends BitmapDrawable {

    /**
     * Held weakly so this drawable, attached to the view, does not keep a finished or abandoned
     * task alive; getWorkerTask can return null.
     */
    private final WeakReference<BitmapWorkerTask> taskRef;

    public DownloadingDrawable(Resources res, BitmapWorkerTask bitmapWorkerTask) {
        super(res);
        taskRef = new WeakReference<>(bitmapWorkerTask);
    }

    public BitmapWorkerTask getWorkerTask() {
        return taskRef.get();
    }
}
