/*
 * Base for the app's receivers: each subclass supplies a tag, and log sends messages to Logger
 * with "tag: " in front.
 */
package com.ixvoza.vodafone360updates.receivers;

import android.content.BroadcastReceiver;

import com.ixvoza.vodafone360updates.utils.logging.Logger;

public abstract class AbstractBroadcastReceiver extends BroadcastReceiver {

    protected abstract String getTag();

    protected void log(String s) {
        Logger.log(getTag() + ": " + s);
    }
}
