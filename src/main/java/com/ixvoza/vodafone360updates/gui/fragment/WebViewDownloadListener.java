/*
 * Download listener that hands files requested by the web view to the system DownloadManager. If
 * the fragment's own starting URL is the file itself, the fragment first goes back. The file is
 * then queued with a notification that stays after completion. Nothing happens while the fragment
 * is detached.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * DownloadListener for webviewfragment.
 */
class WebViewDownloadListener implements DownloadListener {

    final WebViewFragment fragment;

    WebViewDownloadListener(WebViewFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Actually start the download for the given file, calling DownloadManager and letting the embedded browser
     * be freed.
     */
    @Override
    public void onDownloadStart(String url,
                                String userAgent,
                                String contentDisposition,
                                String mimetype,
                                long contentLength) {
        fragment.logDebug("WebView Download start detected: URL = " + url);
        // A null activity means the fragment is detached, so the download event is dropped.
        Activity activity = fragment.getActivity();
        if (activity != null) {
            // The comparison ignores case, so a URL that differs only in letter case still counts
            // as the original.
            String originalUrl = fragment.getArguments().getString("extra_url");
            if (originalUrl != null && originalUrl.equalsIgnoreCase(url)) {
                fragment.logDebug("Original URL points directly to a file.");
                fragment.goBack();
            }
            try {
                // Any failure while getting the service, parsing the URL or enqueueing is only
                // logged, and no download starts.
                DownloadManager DM = (DownloadManager) fragment.getAppContext().getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                // VISIBLE_NOTIFY_COMPLETED shows the notification while downloading and keeps it
                // after completion.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                DM.enqueue(request);
                fragment.logDebug("Downloading file through DownloadManager.");
            } catch (Exception e) {
                fragment.logDebug("There was an error trying to download the file in: " + url);
            }
        }
    }
}
