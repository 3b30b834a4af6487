package com.ixvoza.homedoc;

public class Logger {

    /**
     * Static and shared by the whole process; null drops every log line.
     */
    private static LogListener listener;

    /**
     * Sets the log listener.
     * @param listener the log listener.
     */
    public static void setListener(LogListener listener) {
        Logger.listener = listener;
    }

    /**
     * Gets the log listener.
     * @return the log listener.
     */
    public static LogListener getListener() {
        return Logger.listener;
    }

    /**
     * Forwards all logs to the log listener (if any).
     * @param level the log level.
     * @param tag the log tag.
     * @param message the message.
     */
    public static void log(int level, String tag, String message) {
        // Reads the field once per call in the check and once in the call, so a concurrent
        // setListener(null) can race between them.
        if (listener != null) {
            listener.onLog(level, tag, message);
        }
    }
}
