/*
 * Decodes one image off the UI thread and hands it to an ImageView, caching decoded bitmaps under
 * the URL passed to execute. doInBackground asks the shared cache first; on a miss it resolves a
 * file path from the constructor or the listener's fallback, fills in a missing dimension,
 * decodes, caches, and optionally applies grayscale. showBitmap, on the UI thread, sets the bitmap
 * only if the view's drawable is still a DownloadingDrawable pointing at this task.
 * cancelPotentialWork uses that same drawable link so a view keeps at most one pending load.
 */
package com.ixvoza.vodafone360updates.gui.utils.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.utils.Helper;
import com.ixvoza.vodafone360updates.utils.AppLog;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Asynchronously loads Bitmaps in background and adds these to given cache.
 * Optionally this task also adjusts the height/width of the objects.
 */
public class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {

    /**
     * The view, progress bar and cache are held weakly, so any of them may be collected mid-load
     * and get() then returns null.
     */
    private final WeakReference<UpdatesBitmapLruCache> cacheRef;
    private final WeakReference<ImageView> imageViewRef;
    private final WeakReference<ProgressBar> progressBarRef;
    private boolean transform;
    private boolean scaleByWidth;
    /**
     * File path to decode; the second constructor leaves it null, so doInBackground takes it from
     * the listener's fallback.
     */
    private String location;
    private int reqHeight;
    private int reqWidth;
    private final boolean adjustWidth;
    /**
     * Height matching the screen width at the file's proportions, set only when scaleByWidth;
     * showBitmap applies it to the view.
     */
    private int decodedHeight;

    private LoadListener listener;
    private final ErrorCallback errorCallback;
    private ImageSource source;
    private boolean fromAssets;
    private final int errorResId;
    /**
     * The URL passed to execute, used as the cache key and compared by cancelPotentialWork; it
     * stays null until doInBackground starts.
     */
    private String currentUrl;

    public BitmapWorkerTask(UpdatesBitmapLruCache cache, ImageView img, String location, int width, int height, ImageSource source, boolean fromAssets) {
        // setDefaultExecutor is static, so it changes the executor execute() uses for every
        // AsyncTask in the process, not only this one.
        setDefaultExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        cacheRef = new WeakReference<>(cache);
        imageViewRef = new WeakReference<>(img);
        this.location = location;
        this.reqWidth = width;
        this.reqHeight = height;
        this.source = source;
        this.fromAssets = fromAssets;
        adjustWidth = false;
        progressBarRef = null;
        this.listener = null;
        errorCallback = null;
        errorResId = R.drawable.ic_broken_image_gray_24dp;
    }

    public BitmapWorkerTask(UpdatesBitmapLruCache cache, ImageView img,
                            ProgressBar prog, int width, int height,
                            boolean transform, boolean scaleByWidth,
                            ImageSource source, LoadListener listener,
                            int placeholderRes, ErrorCallback errorCallback) {
        setDefaultExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        cacheRef = new WeakReference<>(cache);
        imageViewRef = new WeakReference<>(img);
        this.reqWidth = width;
        this.reqHeight = height;
        this.source = source;
        this.listener = listener;
        this.errorCallback = errorCallback;
        errorResId = placeholderRes;
        //also adjust the object measurement
        adjustWidth = true;
        // Only this constructor creates a progress bar reference; the first leaves it null, which
        // onPreExecute checks.
        progressBarRef = new WeakReference<>(prog);
        this.transform = transform;
        this.scaleByWidth = scaleByWidth;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (progressBarRef!= null) {
            ProgressBar progress = progressBarRef.get();
            if (progress != null) {
                progress.setVisibility(View.VISIBLE);
            }
        }

        if (listener != null && imageViewRef != null) {
            listener.onLoadStart(imageViewRef.get(), progressBarRef);
        }
    }

    //very general bitmap load function, returns from cache if available, but reload and add to cache again otherwise
    @Override
    protected Bitmap doInBackground(String... params) {
        Bitmap b = null;
        currentUrl = params[0];
        ImageView imageView = imageViewRef.get();

        try {
            // A cache failure, such as a collected cache reference, is swallowed and treated as a
            // miss.
            b = cacheRef.get().getBitmap(currentUrl);
        } catch (Exception ignored) {}

        // not cached: decode from file
        if (b == null && imageView != null) {
            try {
                if (TextUtils.isEmpty(location) && listener != null) {
                    // LoadCallbacks returns an empty string when it cannot resolve a file, which
                    // the check below treats like no path.
                    location = listener.getFallbackPath(); //try a fallback
                }

                if (!TextUtils.isEmpty(location)) {
                    //sometimes we only get one dimension
                    computeSizes();

                    // SERVICE images go through loadAssetBitmap; every other source, null
                    // included, decodes the file.
                    if (source == ImageSource.SERVICE) {
                        b = loadAssetBitmap(imageView);
                    } else {
                        if (scaleByWidth) {
                            decodedHeight = decodedHeightForFile(location, ImageUtils.getScreenSize().x);
                            b = ImageUtils.loadScaledBitmap(location, reqWidth, decodedHeight);
                        } else {
                            b = ImageUtils.loadScaledBitmap(location, reqWidth, reqHeight);
                        }
                    }

                    // add decoded bitmap to LRU cache
                    if (b != null) {
                        try {
                            // The cache is filled before the grayscale step below runs.
                            cacheRef.get().addBitmap(currentUrl, b);
                        } catch (Exception ignored) {}
                    }
                }
            } catch (Exception e) {
                // Any decode error leaves a null bitmap, which showBitmap routes to the error
                // callback.
                logDebug("Error decoding file at: " + location);
                logError(e);
            }
        }

        //apply the grayscale transformation if requested
        if (transform && location != null && b != null) {
            b = ImageUtils.recreateBitmapThroughFile(location, b, Bitmap.Config.ARGB_8888);
            ImageUtils.applyGrayscale(b);
        }
        return b;
    }

    private Bitmap loadAssetBitmap(ImageView imageView) {
        Bitmap b = null;
        // With fromAssets the location is an asset name opened through the view's context;
        // otherwise it is a file decoded at a fixed width of 250 and the requested height.
        if (fromAssets) {
            try {
                b = ImageUtils.decodeStream(imageView.getContext().getAssets().open(location));
            } catch (IOException e) {
                logDebug("Error decoding asset.");
            }
        } else {
            b = ImageUtils.loadScaledBitmap(location, 250, reqHeight);
        }

        return b;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        showBitmap(bitmap);
    }

    /**
     * Attaches our bitmap to the views. If error occurred then that is where it gets handled so that
     * a default image can be displayed.
     * @param b the loaded bitmap, or null
     */
    protected void showBitmap(Bitmap b) {
        // A cancelled task shows nothing and, due to the isCancelled check on the error branch,
        // reports no error either.
        if (isCancelled()) {
            b = null;
        }

        if (imageViewRef != null && b != null) {
            ImageView imageView = imageViewRef.get();
            BitmapWorkerTask task = getBitmapWorkerTask(imageView);
            if (imageView != null) {
                // The view may have been reused for another URL; only the task its
                // DownloadingDrawable still points at may set the bitmap.
                if (this == task) {
                    if (listener != null) {
                        listener.onLoadFinish(imageView, progressBarRef);
                    }
                    imageView.setImageBitmap(b);
                    //tweens object alpha from 0 to 1 in order for image to fade in instead of hard "pop"
                    Animation anim = new AlphaAnimation(0.0f, 1.0f);
                    anim.setDuration(500L);
                    AnimationSet animationSet = new AnimationSet(false);
                    animationSet.addAnimation(anim);
                    imageView.setAnimation(animationSet);
                    imageView.setVisibility(View.VISIBLE);

                    if (scaleByWidth && decodedHeight > 0 ) {
                        Helper.setViewHeight(imageView, decodedHeight);
                    }
                }
                // some implementations need an automatic width adjustment, this computes and adjusts the width for this particular view.
                if (adjustWidth) {
                    // Runs whenever a bitmap exists and adjustWidth is set, even if the view now
                    // belongs to another task.
                    computeSizes();
                    imageView.getLayoutParams().width = reqWidth;
                }
            }
        } else if (!isCancelled() && imageViewRef != null && errorCallback != null) {
            //handle errors and show a default image for this one
            errorCallback.onError(null, imageViewRef.get(), progressBarRef.get(), transform, errorResId);
        }
    }

    private static int decodedHeightForFile(String path, int desiredWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Only bounds are read; for an 800 x 600 file and desiredWidth 1080 this gives 600 * 1080
        // / 800 = 810, and an unreadable file leaves outWidth 0, giving 0.
        return options.outWidth == 0 ? 0 : (int) (options.outHeight * desiredWidth / options.outWidth + 0.5f);
    }

    public static int scaledHeight(Bitmap original, int desiredWidth) {
        // Same proportion as decodedHeightForFile, taken from a loaded bitmap; ImageLoader uses it
        // for scale-by-width cache hits.
        return original.getHeight() == 0 ? 0 : (int) (original.getHeight() * desiredWidth / original.getWidth() + 0.5f);
    }

    private void computeSizes() {
        // Width is filled first, so when both are below 1 the height is then derived from that
        // computed width.
        if (reqWidth < 1) {
            reqWidth = ImageUtils.getWidthForHeight(location, reqHeight);
        }

        if (reqHeight < 1) {
            reqHeight = ImageUtils.getHeightForWidth(location, reqWidth);
        }
    }

    public static boolean cancelPotentialWork(ImageView imageView, String url) {
        // True means the caller should start a new load: no task is attached, or the attached one
        // was for another URL and is now cancelled. A task not yet in doInBackground has no URL
        // and is always cancelled.
        boolean cancel = true;
        BitmapWorkerTask workerTask = getBitmapWorkerTask(imageView);

        if (workerTask != null) {
            final String bitmapUrl = workerTask.currentUrl;
            if (bitmapUrl == null || !bitmapUrl.equals(url)) {
                workerTask.cancel(true);
            } else {
                // The same URL is already loading, so it is left running.
                cancel = false;
            }
        }

        return cancel;
    }

    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            // Any other drawable, such as a finished bitmap, means no load is pending for this
            // view.
            if (drawable instanceof DownloadingDrawable) {
                final DownloadingDrawable downloadingDrawable = (DownloadingDrawable) drawable;
                return downloadingDrawable.getWorkerTask();
            }
        }
        return null;
    }

    private static void logDebug(String message) {
        AppLog.log("BitmapWorkerTask: " + message);
    }

    private static void logError(Exception e) {
        AppLog.log(e);
    }
}
