/*
 * Watches for a mobile data connection on behalf of
 * SetupWizardCommonActivity.waitForMobileConnection and reports the outcome once through a
 * ConnectivityCallback. Network changes and the timeout broadcast both check the active network. A
 * connected or connecting mobile network yields onConnected with the stored target. Only the
 * timeout broadcast can yield onTimeout. Each delivery unregisters the activity's current receiver
 * and clears the callback under the shared static lock, so one registration gives at most one
 * result.
 */
package com.ixvoza.vodafone360updates.gui.activity.setupwizard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixvoza.vodafone360updates.utils.Logger;

public class SetupWizardCommonActivity$ConnectivityBroadcastReceiver extends BroadcastReceiver {
    /**
     * Opaque value supplied at construction and handed back unchanged to onConnected.
     */
    private int target = -1;
    /**
     * Stays null until setCallback is called; set back to null after a delivery, so later
     * broadcasts do nothing.
     */
    private ConnectivityCallback callback = null;
    final SetupWizardCommonActivity activity;

    public SetupWizardCommonActivity$ConnectivityBroadcastReceiver(SetupWizardCommonActivity setupwizardcommonactivity, int target) {
        activity = setupwizardcommonactivity;
        this.target = target;
    }

    public final void setCallback(ConnectivityCallback callback) {
        this.callback = callback;
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        boolean mobile;
        if (intent != null) {
            String action = intent.getAction();
            // A change event with no active network, or with a network that is not mobile and
            // connecting, returns silently and leaves the receiver waiting for the timeout.
            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
                NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
                if (networkInfo != null) {
                    // Only network type 0 counts as mobile here; any other type takes the
                    // non-mobile path.
                    if (networkInfo.getType() == 0) {
                        mobile = true;
                    } else {
                        mobile = false;
                    }
                    boolean connectedOrConnecting = networkInfo.isConnectedOrConnecting();
                    Logger.logDebug("SetupWizardLoginActivity: Received connectivity change Mobile(" + mobile + ") Connected(" + connectedOrConnecting + ")");
                    if (mobile && connectedOrConnecting && this.callback != null) {
                        synchronized (SetupWizardCommonActivity.connectivityLock) {
                            // The null check is repeated inside the lock so that two broadcasts
                            // racing past the outer check cannot both unregister and notify.
                            if (this.callback != null) {
                                activity.unregisterReceiver(activity.connectivityReceiver);
                                this.callback.onConnected(this.target);
                                this.callback = null;
                            }
                        }
                        return;
                    }
                    return;
                }
                return;
            } else if ("com.ixvoza.vodafone360updates.intent.action.ACTION_TIMEOUT_CONNECTIVITY".equals(action)) {
                Logger.logDebug("SetupWizardLoginActivity: Received timeout");
                NetworkInfo networkInfo2 = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
                if (networkInfo2 != null) {
                    if (networkInfo2.getType() == 0) {
                        mobile = true;
                    } else {
                        mobile = false;
                    }
                    boolean connectedOrConnecting2 = networkInfo2.isConnectedOrConnecting();
                    Logger.logDebug("SetupWizardLoginActivity: Mobile(" + mobile + ") Connected(" + connectedOrConnecting2 + ")");
                    if (mobile && connectedOrConnecting2 && this.callback != null) {
                        synchronized (SetupWizardCommonActivity.connectivityLock) {
                            if (this.callback != null) {
                                activity.unregisterReceiver(activity.connectivityReceiver);
                                this.callback.onConnected(this.target);
                                this.callback = null;
                            }
                        }
                    } else if (this.callback != null) {
                        synchronized (SetupWizardCommonActivity.connectivityLock) {
                            if (this.callback != null) {
                                activity.unregisterReceiver(activity.connectivityReceiver);
                                this.callback.onTimeout();
                                this.callback = null;
                            }
                        }
                    }
                } else if (this.callback != null) {
                    synchronized (SetupWizardCommonActivity.connectivityLock) {
                        if (this.callback != null) {
                            activity.unregisterReceiver(activity.connectivityReceiver);
                            this.callback.onTimeout();
                            this.callback = null;
                        }
                    }
                }
                return;
            } else {
                Logger.logDebug("SetupWizardLoginActivity: Received unknown intent(" + action + ")");
                return;
            }
        }
        Logger.logDebug("SetupWizardLoginActivity: Received broadcast with empty intent");
    }
}
