/*
 * Watches the cellular network requested by NetworkUtils.requestMobileDataNetwork; on the first
 * onAvailable it binds the process to that network and runs the caller's NetworkChangeCallback.
 * The availableFlags array is shared with the request's TimeoutTask, which skips its timeout work
 * once the flag is set. With a Handler the callback is posted as a CallbackRunnable, and the
 * binding lasts until onLost or NetworkUtils.resetNetworkToDefault. Without a Handler the callback
 * runs inline and unregister follows at once.
 */
package com.ixvoza.vodafone360updates.utils;

import android.annotation.TargetApi;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Handler;
import com.ixvoza.vodafone360updates.utils.AppLog;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
final class DefaultNetworkCallback extends ConnectivityManager.NetworkCallback {
    /**
     * Only element 0 is used; it starts false and flips to true once.
     */
    final boolean[] availableFlags;
    final NetworkChangeCallback callback;
    final ConnectivityManager connectivityManager;
    final Handler handler;

    /**
     * Makes unregister run at most once, so an onLost after the no-handler path in onAvailable
     * does not unbind or unregister a second time.
     */
    private boolean unregistered = false;

    DefaultNetworkCallback(ConnectivityManager connectivityManager, boolean[] available, Handler handler, NetworkChangeCallback callback) {
        this.connectivityManager = connectivityManager;
        this.availableFlags = available;
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public void onAvailable(Network network) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppLog.log("NetworkUtils: onAvailable | network: " + connectivityManager.getNetworkCapabilities(network));
        }

        // Only the first onAvailable acts; later calls are ignored, so this method never runs the
        // callback twice.
        if (!availableFlags[0]) {
            availableFlags[0] = true;
            // Binding before the callback runs makes the network traffic the callback starts go
            // over the cellular network even while Wi-Fi is the default.
            bindToNetwork(network);
            if (handler != null) {
                handler.post(new CallbackRunnable(this));
            } else {
                callback.onExecute();
                callback.onFinishedExecuting();

                unregister();
            }
        }
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppLog.log("NetworkUtils: onCapabilitiesChanged | network: " +
                    connectivityManager.getNetworkCapabilities(network));
        }
    }

    @Override
    public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppLog.log("NetworkUtils: onLinkPropertiesChanged | network: " +
                    connectivityManager.getNetworkCapabilities(network));
        }
    }

    @Override
    public void onLosing(Network network, int maxMsToLive) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppLog.log("NetworkUtils: onLosing | maxMsToLive: " +
                    maxMsToLive + " | network: " + connectivityManager.getNetworkCapabilities(network));
        }
    }

    @Override
    public void onLost(Network network) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppLog.log("NetworkUtils: onLost | network: " + connectivityManager.getNetworkCapabilities(network));
        }

        unregister();
    }

    /**
     * API 21 and 22 use the static setProcessDefaultNetwork, while API 23 and later use
     * bindProcessToNetwork; passing a null network clears the binding.
     */
    private void bindToNetwork(Network network) {
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.M)) {
            ConnectivityManager.setProcessDefaultNetwork(network);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            connectivityManager.bindProcessToNetwork(network);
        }
    }

    private void unregister() {
        if (!unregistered) {
            AppLog.log("NetworkUtils: unregister.");
            unregistered = true;

            bindToNetwork(null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                connectivityManager.unregisterNetworkCallback(this);
            }
        }
    }
}
