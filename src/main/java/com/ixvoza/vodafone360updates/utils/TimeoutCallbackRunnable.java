/*
 * Runs the timed-out request's NetworkChangeCallback on the Handler's thread. onExecute is
 * guarded, so a thrown exception is only logged and onFinishedExecuting still follows.
 */
package com.ixvoza.vodafone360updates.utils;

import com.ixvoza.vodafone360updates.utils.AppLog;

class TimeoutCallbackRunnable implements Runnable {
    final TimeoutTask networkTimeoutTask;

    TimeoutCallbackRunnable(TimeoutTask networkTimeoutTask) {
        this.networkTimeoutTask = networkTimeoutTask;
    }

    @Override
    public void run() {
        try {
            networkTimeoutTask.callback.onExecute();
        } catch (Exception e) {
            AppLog.log("NetworkUtils: There was an error executing the callback");
            AppLog.log(e);
        }
        networkTimeoutTask.callback.onFinishedExecuting();
    }
}
