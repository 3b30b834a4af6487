/*
 * Runs on its own thread as the timeout for one cellular request made by
 * NetworkUtils.requestMobileDataNetwork. It sleeps timeoutMillis and then reads the availability
 * flag it shares with DefaultNetworkCallback. If no network arrived, it unregisters the request.
 * Unless fallbackOnFailure is set, it then runs the caller's callback on the current channel,
 * posted to the Handler as a TimeoutCallbackRunnable or run inline on this thread.
 */
package com.ixvoza.vodafone360updates.utils;

import android.annotation.TargetApi;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import com.ixvoza.vodafone360updates.utils.AppLog;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
final class TimeoutTask implements Runnable {
    final int timeoutMillis;
    final boolean[] availableFlags;
    final ConnectivityManager connectivityManager;
    final ConnectivityManager.NetworkCallback networkCallback;
    final boolean fallbackOnFailure;
    final Handler handler;
    final NetworkChangeCallback callback;

    TimeoutTask(int timeoutMillis, boolean[] available, ConnectivityManager connectivityManager, ConnectivityManager.NetworkCallback connectivityCallback, boolean fallbackOnFailure, Handler handler, NetworkChangeCallback callback) {
        this.timeoutMillis = timeoutMillis;
        this.availableFlags = available;
        this.connectivityManager = connectivityManager;
        this.networkCallback = connectivityCallback;
        this.fallbackOnFailure = fallbackOnFailure;
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(timeoutMillis);
        } catch (InterruptedException e) {
            AppLog.log(e);
        } finally {
            // A set flag means onAvailable already ran the callback, so nothing is done here.
            if (!availableFlags[0]) {
                AppLog.log("NetworkUtils: unregister after timeout.");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    connectivityManager.unregisterNetworkCallback(networkCallback);

                    AppLog.log("NetworkUtils: Timed out.");
                    if (!fallbackOnFailure) {
                        AppLog.log("NetworkUtils: Execute callback after time out.");
                        if (handler != null) {
                            handler.post(new TimeoutCallbackRunnable(this));
                        } else {
                            callback.onExecute();
                            callback.onFinishedExecuting();
                        }
                    }
                }
            }
        }
    }
}
