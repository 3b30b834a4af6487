package com.ixvoza.vodafone360updates.gui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ixvoza.vodafone360updates.utils.AppLog;

public abstract class BaseActivity extends Activity {

    /**
     * Used as both the extra key and its value, so only its presence carries meaning.
     */
    public static String EXTRA_START_SIGN = "START_SIGN";

    /**
     * Returns null when context is null; otherwise an intent for MainActivity carrying the
     * start-sign extra.
     */
    public static Intent createIntent(Context context) {
        Intent intent = null;
        if (context != null) {
            intent = new Intent(context, MainActivity.class);
            intent.putExtra(EXTRA_START_SIGN, EXTRA_START_SIGN);
        }
        return intent;
    }

    /**
     * Writes a message to the app's log.
     *
     * @param msg Message to be written to the log
     */
    protected void logMessage(String msg) {
        // Prefixes each line with the subclass tag so entries can be traced to their activity.
        AppLog.log(getLogTag() + ": " + msg);
    }

    /**
     * Returns a tag that can be used to identify this class in log messages.
     *
     * @return Log tag
     */
    protected abstract String getLogTag();

    /**
     * Writes a message and then the contents of a Throwable to the app's log.
     *
     * @param msg Message to be written to the log
     * @param t Throwable whose contents should be written to the log
     */
    protected void logError(String msg, Throwable t) {
        // The message is logged first so it precedes the throwable in the log.
        logMessage(msg);
        AppLog.log(t);
    }
}
