/*
 * Queue task that downloads one image with Picasso at a requested size, re-encodes it as PNG and
 * saves it through ImageFiles under the MD5 hex of the URL. It then has Navigation refresh all
 * views for the view type. An optional ImageCallback receives true on success, or false after the
 * exception is stored with setError. Tasks are equal when URL, width and height match.
 */
package com.ixvoza.smhs.tasks;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.common.hash.Hashing;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.task.queue.core.QueueTask;
import com.ixvoza.smhs.events.BaseEvent;
import com.ixvoza.smhs.support.ImageFiles;
import com.ixvoza.smhs.support.Logger;
import com.ixvoza.smhs.support.Navigation;
import com.ixvoza.smhs.support.PackageUtils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

public class ImageDownloadTask extends QueueTask {
    private Context context;
    private String url;
    private int width;
    private int height;
    private BaseEvent.ViewType viewType;
    private ImageCallback listener = null;

    public String getUrl() {
        return url;
    }

    public ImageDownloadTask(final Context context, final String url, final int width, final int height, final BaseEvent.ViewType viewType) {
        super(false);
        this.context = context;
        this.url = url;
        this.width = width;
        this.height = height;
        this.viewType = viewType;
    }

    public void setListener(ImageCallback listener) {
        this.listener = listener;
    }

    /**
     * Reads the parameters from intent extras: width and height default to -1, and the view type
     * defaults to WIDGET_BIG when its extra is missing, while an unknown view type name makes
     * valueOf throw IllegalArgumentException.
     */
    public ImageDownloadTask(final Context context, final Intent intent){
        this(
                context,
                intent.getStringExtra("imagerunnable_uri"),
                intent.getIntExtra("imagerunnable_width", -1),
                intent.getIntExtra("imagerunnable_height", -1),
                (intent.getStringExtra("imagerunnable_viewtype") == null? BaseEvent.ViewType.WIDGET_BIG : BaseEvent.ViewType.valueOf(intent.getStringExtra("imagerunnable_viewtype")))
        );
    }

    public ImageDownloadTask(final Context context, final Intent intent, final ImageCallback listener){
        this(context, intent);
        setListener(listener);
    }

    @Override
    public boolean equals(final Object obj) {
        // The view type and listener play no part in equality.
        return obj instanceof ImageDownloadTask && PackageUtils.equalsSafe(this.url, ((ImageDownloadTask) obj).url) && this.width == ((ImageDownloadTask) obj).width && this.height == ((ImageDownloadTask) obj).height;
    }

    @Override
    public void run() {
        try {
            final Picasso picasso = Picasso.with(context);
            // Picasso logging is switched on only when the app's Logger is enabled.
            if (Logger.isEnabled()) {
                picasso.setLoggingEnabled(true);
            }
            // The size is appended as query parameters, using "&" when the URL already has a
            // query; for example, "a.png?v=2" at 100x50 becomes "a.png?v=2&width=100&height=50".
            RequestCreator center = picasso.load(
                    new StringBuilder()
                            .append(this.url)
                            .append(this.url.contains("?")?
                                    "&" : "?")
                            .append("width=")
                            .append(this.width)
                            .append("&height=")
                            .append(this.height)
                            .toString()
            );
            // Picasso's get() loads the bitmap synchronously and blocks the calling thread until
            // it arrives or fails.
            Bitmap bitmap = center.get();
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            final byte[] imgData = baos.toByteArray();

            // The file name hashes the URL without the size parameters, so different sizes of the
            // same URL share one saved file.
            ImageFiles.saveImage(context, imgData,
                    Hashing.md5().hashString(url, Charset.defaultCharset()).toString()
            );

            // The refresh and the success callback run only after the file is saved; any failure
            // above skips both and reports false instead.
            Navigation.refreshAll(context, false, false, viewType);
            if(listener != null){
                listener.onImageResult(this, true);
            }
        } catch (final Exception e) {
            setError(e);
            if(listener != null){
                listener.onImageResult(this, false);
            }
        }
    }
}
