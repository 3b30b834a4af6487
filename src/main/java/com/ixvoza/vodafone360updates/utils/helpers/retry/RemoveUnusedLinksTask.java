/*
 * Background job that deletes retry-after entries whose key matches no stored link href, so
 * timestamps for links that left the link table do not remain. RetryAfterManager.removeUnusedLinks
 * runs it on a new thread.
 */
package com.ixvoza.vodafone360updates.utils.helpers.retry;

import android.content.Context;

import com.ixvoza.vodafone360updates.database.DatabaseHelper;
import com.ixvoza.vodafone360updates.database.KeyValueDao;
import com.ixvoza.vodafone360updates.communication.entities.KeyValueEntity;
import com.ixvoza.vodafone360updates.communication.entities.Link;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

import java.util.List;

final class RemoveUnusedLinksTask implements Runnable {
    final Context context;

    RemoveUnusedLinksTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        Logger.log("RetryAfterManager: Removing unused links from the controller...");
        // All links are loaded once, and each saved entry is checked against the full list, giving
        // a nested scan of entries times links.
        List<Link> links = DatabaseHelper.getInstance(context).getLinkTableController().getAllLinks();
        KeyValueDao dao = DatabaseHelper.getInstance(context).getRetryAfterController();
        for (KeyValueEntity savedRetryAfter : dao.getAll()) {
            // An entry counts as orphaned until a link with an equal href is found.
            boolean wasDeleted = true;
            for (Link link : links) {
                if (savedRetryAfter.getKey().equals(link.getHref())) {
                    wasDeleted = false;
                    break;
                }
            }
            if (wasDeleted) {
                Logger.log("RetryAfterManager: link " + savedRetryAfter.getKey() + " no longer exists. Deleting.");
                dao.delete(savedRetryAfter.getKey());
            }
        }
        Logger.log("RetryAfterManager: Removing unused links from the controller finished.");
    }
}
