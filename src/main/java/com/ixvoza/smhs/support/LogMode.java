/*
 * Chooses the handler Logger.setUncaughtMode installs; NONE restores the handler captured when
 * Logger loaded.
 */
package com.ixvoza.smhs.support;

public enum LogMode {
    NONE,
    NORMAL,
    SILENT
}
