/*
 * Result callback for an image download task, given true on success and false on failure.
 */
package com.ixvoza.smhs.tasks;

public interface ImageCallback {
    void onImageResult(ImageDownloadTask task, Boolean okay);
}
