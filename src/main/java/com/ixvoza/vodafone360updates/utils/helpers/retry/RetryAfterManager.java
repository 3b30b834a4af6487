/*
 * Keeps a retry-after timestamp for each link href in the database's retry-after key-value store.
 * scheduleRetry writes the timestamp, and canRetry lets a request through only once the current
 * time is past it. removeUnusedLinks prunes entries whose links are gone.
 */
package com.ixvoza.vodafone360updates.utils.helpers.retry;

import android.content.Context;

import com.ixvoza.vodafone360updates.BaseApplication;
import com.ixvoza.vodafone360updates.database.DatabaseHelper;
import com.ixvoza.vodafone360updates.communication.entities.Link;
import com.ixvoza.vodafone360updates.utils.ServiceStarter;
import com.ixvoza.vodafone360updates.utils.helpers.SettingsHelper;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

public class RetryAfterManager {
    /**
     * A null link or href gives 0, which any current time exceeds.
     */
    private static long getScheduledTime(Context context, Link link) {
        if (link != null && link.getHref() != null) {
            return SettingsHelper.getLong(DatabaseHelper.getInstance(context).getRetryAfterController(), link.getHref());
        }
        return 0;
    }

    public static boolean canRetry(Context context, Link link) {
        boolean canPass = false;
        long scheduledTime = getScheduledTime(context, link);
        long now = System.currentTimeMillis();
        Logger.log("RetryAfterManager: Current timestamp: " + now);
        Logger.log("RetryAfterManager: Scheduled timestamp for link " + link.toString() + ": " + scheduledTime);
        // Only strictly later times pass, so a request at exactly the scheduled millisecond is
        // still refused.
        if (now > scheduledTime) {
            Logger.log("RetryAfterManager: Request can pass.");
            canPass = true;
        } else {
            Logger.log("RetryAfterManager: Scheduled time hasn't come yet. Do not allow.");
        }
        return canPass;
    }

    /**
     * During the login process the timestamp goes through ServiceStarter instead of being written
     * directly. The context must be the BaseApplication instance.
     */
    public static void scheduleRetry(Context context, String linkHref, long timestamp) {
        if (((BaseApplication) context).isLoginProcess()) {
            ServiceStarter.setRetryAfter(context, linkHref, timestamp);
        } else {
            SettingsHelper.putLong(DatabaseHelper.getInstance(context).getRetryAfterController(), linkHref, timestamp);
        }
    }

    /**
     * Runs the pruning on a new plain thread and returns at once; callers get no signal when it
     * finishes.
     */
    public static void removeUnusedLinks(Context context) {
        new Thread(new RemoveUnusedLinksTask(context)).start();
    }
}
