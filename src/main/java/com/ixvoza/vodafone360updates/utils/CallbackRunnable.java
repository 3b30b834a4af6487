/*
 * Runs the wrapped network callback's onExecute on the thread of the Handler it is posted to,
 * logging any exception so that onFinishedExecuting is still called afterwards.
 */
package com.ixvoza.vodafone360updates.utils;

import com.ixvoza.vodafone360updates.utils.AppLog;

class CallbackRunnable implements Runnable {
    final DefaultNetworkCallback networkCallback;

    CallbackRunnable(DefaultNetworkCallback networkCallback) {
        this.networkCallback = networkCallback;
    }

    @Override
    public void run() {
        try {
            networkCallback.callback.onExecute();
        } catch (Exception e) {
            AppLog.log("NetworkUtils: There was an error executing the callback");
            AppLog.log(e);
        }
        networkCallback.callback.onFinishedExecuting();
    }
}
