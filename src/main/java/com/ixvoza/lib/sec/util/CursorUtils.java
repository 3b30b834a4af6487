package com.ixvoza.lib.sec.util;

import android.database.Cursor;

import java.io.PrintWriter;

/**
 * Utility class for cursor use.
 */
public final class CursorUtils {
    /**
     * Closes the cursor quitely.
     * @param cursor the cursor to close.
     */
    public static void closeQuietly (Cursor cursor) {
        // A null cursor is skipped, so callers can pass a cursor that was never assigned.
        if (cursor != null)
            cursor.close();
    }

    /**
     * Closes the print writer quitely.
     * @param printWriter the print writer to close.
     */
    public static void closeQuietly (PrintWriter printWriter) {
        if (printWriter != null)
            printWriter.close();
    }
}
