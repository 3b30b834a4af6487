package com.ixvoza.vodafone360updates.gui.utils.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ixvoza.vodafone360updates.BaseApplication;
import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.communication.entities.Link;
import com.ixvoza.vodafone360updates.imagesync.ImageSyncManager;
import com.ixvoza.vodafone360updates.utils.Helper;

/**
 * Image loader used to display cached images in our views.
 * NOTE: If URL is null then only placeholder is attached to the ImageView.
 */
public class ImageLoader {

    Context context;
    ImageSyncManager imageSyncManager;
    private UpdatesBitmapLruCache cache;
    /**
     * Default error handler shared by every display call that does not pass its own callback.
     */
    private ErrorCallback errorListener = new LoadErrorHandler(this);

    public ImageLoader (BaseApplication baseApplication) {
        context = baseApplication.getApplicationContext();
        imageSyncManager = baseApplication.getCommunicationManager();
        // The cache is per loader, sized from the device memory class.
        cache = UpdatesBitmapLruCache.newInstanceForMemoryClass(baseApplication);
    }

    /**
     * Shows hidden (if any) primary placeholder.
     * @param imageView the view to load the picture into
     * @param link the association that has the href to the source image, if null a patterned placeholder will be shown
     */
    public void displayLinkWithPlaceholder(ImageView imageView, Link link) {
        if (imageView != null) {
            // Hides the view when the link or its href is null.
            Helper.setVisibleIfNotEmpty(imageView, (link == null ? null : link.getHref()));
            displayLinkWithProgress(imageView, null, link, imageView.getLayoutParams().width);
        }
    }

    public void displayLinkScreenWidthDefault(ImageView imageView, ProgressBar progressBar, Link link) {
        // Height -1 means unknown, so the task derives it from the width and the file's aspect
        // ratio.
        displayLinkInternal(imageView, progressBar, link, -1, screenWidth(), false, false, R.drawable.broken_image_horizontal, errorListener);
    }

    public void displayLinkScreenWidth(ImageView imageView, ProgressBar progressBar, Link link, int errorResId) {
        displayLinkInternal(imageView, progressBar, link, -1, screenWidth(), false, false, errorResId, errorListener);
    }

    public void displayLinkWithProgress(ImageView imageView, ProgressBar progressBar, Link link, int width) {
        displayLinkInternal(imageView, progressBar, link, -1, width, false, false, R.drawable.ic_broken_image_gray_24dp, errorListener);
    }

    public void displayLinkSized(ImageView imageView, ProgressBar progressBar, Link link, int desiredHeight, int desiredWidth, int errorResId) {
        displayLinkInternal(imageView, progressBar, link, desiredHeight, desiredWidth, false, false, errorResId, errorListener);
    }

    public void displayLinkFullWidth(ImageView imageView, ProgressBar progressBar, Link link) {
        displayLinkInternal(imageView, progressBar, link, -1, ImageUtils.getScreenSize().x, false, true, R.drawable.broken_image_horizontal, errorListener);
    }

    // displays the image in grayscale filter
    public void displayLinkProcessed(ImageView imageView, Link link) {
        if (imageView != null) {
            // The width comes from layout params and may be a negative constant such as
            // MATCH_PARENT, which the task then derives from height.
            displayLinkInternal(imageView, null, link, -1, imageView.getLayoutParams().width, true, false, R.drawable.ic_broken_image_gray_24dp, errorListener);
        }
    }

    public void displayLinkWithErrorCallback(ImageView imageView, ProgressBar progressBar, Link link, int width, ErrorCallback errorCallback) {
        displayLinkInternal(imageView, progressBar, link, -1, width, false, false, R.drawable.broken_image_horizontal, errorCallback);
    }

    /**
     * Displays the image of the link at the view's current width.
     * @param imageView the view to load the picture into
     * @param link the association that has the href to the source image, if null a placeholder will be shown
     */
    public void displayLink(ImageView imageView, Link link) {
        if (imageView != null) {
            displayLinkInternal(imageView, null, link, -1, imageView.getLayoutParams().width, false, false, R.drawable.ic_broken_image_gray_24dp, errorListener);
        }
    }

    /**
     * Low level display function; primary objective and purpose is to display bitmaps in the ImageView as specified by various parameters.
     * It handles the exceptions, caching and loading.
     *
     * @param imageView    the view to display the image in
     * @param progressBar  if not null it's set to visible during image loading, otherwise not used
     * @param link         if null or if href is null it triggers a fallback where the error drawable is displayed
     * @param desiredHeight the height to scale and crop the loaded bitmap to
     * @param desiredWidth the width to scale and crop the loaded bitmap to
     * @param grayscale    if true applies a grayscale filter to the loaded bitmap
     * @param scaleWidth   if true scales it to desiredWidth and height based on the width, otherwise uses width/height given
     * @param errorResId    resource id for placeholder error image to display in case of error
     * @param errorCallback error handler for image loading
     */
    public void displayLinkInternal(ImageView imageView, ProgressBar progressBar, Link link,
                                    int desiredHeight, int desiredWidth,
                                    boolean grayscale, boolean scaleWidth, int errorResId,
                                    ErrorCallback errorCallback) {
        if (imageView != null) {
            if (link != null && link.getHref() != null) {
                String path = link.getHref();
                // When the same URL is already loading for this view nothing more is done.
                boolean cancelAttachment = BitmapWorkerTask.cancelPotentialWork(imageView, path);
                if (cancelAttachment) {
                    Bitmap bitmap = cache.getBitmap(path);
                    if (bitmap != null) {
                        hideProgressBar(progressBar);
                        if (grayscale) {
                            // The cached bitmap is copied before filtering so the colour version
                            // in the cache is not changed.
                            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                            ImageUtils.applyGrayscale(bitmap);
                            imageView.setImageBitmap(bitmap);
                        } else if (scaleWidth) {
                            imageView.setImageBitmap(bitmap);
                            // The view height is set from the cached bitmap so it matches the size
                            // a fresh load would give.
                            int height = BitmapWorkerTask.scaledHeight(bitmap, ImageUtils.getScreenSize().x);
                            Helper.setViewHeight(imageView, height);
                        } else {
                            imageView.setImageBitmap(bitmap);
                        }
                    } else {
                        LoadCallbacks callbacks = new LoadCallbacks(this, link);
                        // The task is linked to the view through a DownloadingDrawable before
                        // execute, so showBitmap and cancelPotentialWork can find it.
                        BitmapWorkerTask task = new BitmapWorkerTask(cache, imageView, progressBar, desiredWidth, desiredHeight, grayscale, scaleWidth, null, callbacks, errorResId, errorCallback);
                        DownloadingDrawable asyncDrawable = new DownloadingDrawable(context.getResources(), task);
                        imageView.setImageDrawable(asyncDrawable);
                        task.execute(path);
                    }
                }
            } else { //null link: show the error image and notify the error callback
                // The fallback is shown here and the callback may show it again; the default
                // handler does the same thing twice.
                showFallbackImage(context, imageView, grayscale, progressBar, errorResId);
                if (errorCallback != null) {
                    errorCallback.onError(link, imageView, progressBar, grayscale, errorResId);
                }
            }
        }
    }

    public Bitmap thumbnailForLink(Link link) {
        String thumbPath = imageSyncManager.getLocalPath(link);
        // Thumbnails are decoded at up to 150x150 from the synced local file.
        return ImageUtils.loadScaledBitmap(thumbPath, 150,150);
    }

    void showFallbackImage(Context ctx, ImageView imageView, boolean grayscale, ProgressBar progressBar, int error) {
        if (imageView != null) {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }

            //remove scale type if it breaks the picture we display
            if (imageView.getScaleType() == ImageView.ScaleType.FIT_XY) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            if (grayscale) {
                Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(), error);
                // Resource bitmaps are copied to a mutable ARGB_8888 bitmap so the grayscale
                // filter can change them.
                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                ImageUtils.applyGrayscale(bitmap);
                imageView.setImageBitmap(bitmap);
            } else {
                imageView.setImageDrawable(ctx.getResources().getDrawable(error));
            }
        }
    }

    void hideProgressBar(ProgressBar progressBar) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private int screenWidth() {
        return ImageUtils.getScreenSize().x;
    }

    public void clearCache() {
        if (cache != null) {
            cache.evictAll();
        }
    }
}
