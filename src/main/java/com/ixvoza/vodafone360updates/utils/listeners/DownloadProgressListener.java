package com.ixvoza.vodafone360updates.utils.listeners;

/**
 * Receives the progress of a file download.
 */
public interface DownloadProgressListener {

    /**
     * @param progress the percentage downloaded so far
     * @param timeDeviation the seconds by which the estimated download time deviates from the
     *            time elapsed
     * @param totalSize the size of the whole file in bytes
     */
    void onDownloadProgressUpdate(int progress, long timeDeviation, long totalSize);
}
