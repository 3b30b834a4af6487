/*
 * Receives the result of an image download task and logs the task's URL as downloaded or failed.
 * The success flag is a boxed Boolean, so a null value throws when unboxed.
 */
package com.ixvoza.smhs.services;

import com.ixvoza.smhs.tasks.ImageCallback;
import com.ixvoza.smhs.tasks.ImageDownloadTask;
import com.ixvoza.smhs.support.Logger;

/**
 * A callback strategy class to provide a handler for image download results
 */
class ImageDownloadCallback implements ImageCallback {
	final ImageDownloaderService service;

	ImageDownloadCallback(ImageDownloaderService service) {
		this.service = service;
	}

	@Override
	public void onImageResult(ImageDownloadTask task, Boolean success) {
		if (success) {
			Logger.info("Image downloaded [%s]", task.getUrl());
		} else {
			Logger.info("Image download failed [%s]", task.getUrl());
		}
	}
}
