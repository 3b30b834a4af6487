package com.ixvoza.vodafone360updates.utils;

/**
 * Static logging entry point used across the app. Every call goes to the app's
 * {@link com.ixvoza.vodafone360updates.utils.logging.Logger}; {@link AppLog.Logger} is the same
 * entry point under the nested name some callers use.
 */
public final class AppLog {

    private AppLog() {
    }

    public static void log(String message) {
        com.ixvoza.vodafone360updates.utils.logging.Logger.log(message);
    }

    public static void log(Throwable throwable) {
        com.ixvoza.vodafone360updates.utils.logging.Logger.log(throwable);
    }

    public static void log(String message, Throwable throwable) {
        com.ixvoza.vodafone360updates.utils.logging.Logger.log(message, throwable);
    }

    /**
     * This is the same as log; there is no separate info level.
     */
    public static void i(String message) {
        log(message);
    }

    public static void logException(Throwable throwable) {
        log(throwable);
    }

    /**
     * Inside AppLog this nested name hides the logging package's Logger, which is why the outer
     * methods use the fully qualified name.
     */
    public static final class Logger {

        private Logger() {
        }

        public static void log(String message) {
            // Calls go back through AppLog, so both names share a single path to the logger.
            AppLog.log(message);
        }

        public static void log(Throwable throwable) {
            AppLog.log(throwable);
        }

        public static void log(String message, Throwable throwable) {
            AppLog.log(message, throwable);
        }
    }
}
