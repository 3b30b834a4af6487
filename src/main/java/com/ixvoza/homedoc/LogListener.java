/*
 * Receives each message Logger.log forwards while this listener is set.
 */
package com.ixvoza.homedoc;

public interface LogListener {
    void onLog(int level, String tag, String message);
}
