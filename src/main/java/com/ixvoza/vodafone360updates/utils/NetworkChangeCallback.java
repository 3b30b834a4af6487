package com.ixvoza.vodafone360updates.utils;

/**
 * Implemented by callers of requestMobileDataNetwork. With fallbackOnFailure true, neither method
 * may be called.
 */
public interface NetworkChangeCallback {
    /**
     * Called when the requested mobile data network is available, when no network request
     * is needed, or after a failed request or time out if falling back to the current channel.
     */
    void onExecute();

    /**
     * Called after onExecute() to tell that the execution has ended.
     */
    void onFinishedExecuting();
}
