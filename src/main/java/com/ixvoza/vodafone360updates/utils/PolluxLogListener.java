/*
 * Receives log callbacks from the HomeDocClient library and writes each one to the app log at info
 * level. Each entry is prefixed with "Polluxlib: " followed by the priority number, the tag and
 * the message.
 */
package com.ixvoza.vodafone360updates.utils;

import com.ixvoza.homedoc.LogListener;
import com.ixvoza.vodafone360updates.utils.AppLog;

/**
 * Forwards the Pollux library logs to the app log.
 */
class PolluxLogListener implements LogListener {
    final PolluxManager polluxManager;

    PolluxLogListener(PolluxManager polluxManager) {
        this.polluxManager = polluxManager;
    }

    @Override
    public void onLog(int priority, String tag, String message) {
        AppLog.i("Polluxlib: " + priority + " " + tag + " " + message);
    }
}
