/*
 * Queue callback that, on completion, casts the object to ImageDownloaderService and calls finish
 * on its downloader. Any failure, including an object of the wrong type, is logged instead of
 * propagated.
 */
package com.ixvoza.smhs.tasks.callbacks;

import com.task.queue.core.QueueCallback;
import com.ixvoza.smhs.services.ImageDownloaderService;
import com.ixvoza.smhs.support.Logger;

public class ImageDownloadCallback extends QueueCallback {
    public ImageDownloadCallback(final ImageDownloaderService object) {
        super(object);
    }

    @Override
    public void onComplete(final Object obj) {
        try {
            Logger.info("Image download list completed");
            final ImageDownloaderService imageDownloaderService = (ImageDownloaderService) obj;
            imageDownloaderService.getDownloader().finish();
        } catch (final Exception e) {
            Logger.logExceptionWithMessage(e, "Image download list failed");
        }
    }
}
