/*
 * Runs image downloads in the background: each start intent becomes an ImageDownloadTask on a
 * WorkQueue built once in onCreate, and the queue is started whenever it accepts a task. The
 * service cannot be bound.
 */
package com.ixvoza.smhs.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ixvoza.smhs.Config;
import com.ixvoza.smhs.net.AppConfig;
import com.ixvoza.smhs.support.Logger;
import com.ixvoza.smhs.tasks.ImageDownloadTask;
import com.workqueue.core.pool.WorkQueue;

public class ImageDownloaderService extends Service {

	private WorkQueue downloader;
	private AppConfig imageCache;

	public WorkQueue getDownloader(){
		return downloader;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate(){
		super.onCreate();
		// Fewer download threads when Config.disableParallelRequests is set (1 against 3).
		int numThreads = Config.disableParallelRequests?1:3;
		downloader = new WorkQueue(false, numThreads, new com.ixvoza.smhs.tasks.callbacks.ImageDownloadCallback(this));
		imageCache = new AppConfig(getApplicationContext());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if(intent!=null){
			ImageDownloadCallback cb= new ImageDownloadCallback(this);
			ImageDownloadTask dt = new ImageDownloadTask(getApplicationContext(), intent, cb);
			// The queue is started only when enqueue accepts the task; a refused task is dropped
			// without a log line.
			if(downloader.enqueue(dt)){
				Logger.info("Adding image to download", dt.getUrl());
				downloader.start(false);
			}
		}

		// After the process is killed, the system does not recreate the service to redeliver a
		// null intent.
		return START_NOT_STICKY;
	}

}
