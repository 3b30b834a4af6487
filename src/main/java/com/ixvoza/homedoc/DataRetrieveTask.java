/*
 * Runs one background sync: it posts any stored vote URL, reads the home document to find the
 * next-item URL, fetches that document along with the vote outcome, and stores it.
 * HomeDocClient.refreshData starts it on a new thread, and only after init. Any exception ends the
 * run at the step that failed, so the later steps are skipped, and the error is only logged.
 */
package com.ixvoza.homedoc;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ixvoza.homedoc.net.PolluxClient;
import com.ixvoza.homedoc.net.model.NextItem;
import com.ixvoza.homedoc.storage.PreferencesHelper;

class DataRetrieveTask implements Runnable {

    private Context context;

    DataRetrieveTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        try {
            Logger.log(Log.INFO, "RetrieveDataRunnable", "Downloading data");
            NextItem item;
            boolean successVote = false;

            String voteUrl = PreferencesHelper.createPreferences(context).
                    getString(PreferencesHelper.PREF_USER_VOTE);
            if (!TextUtils.isEmpty(voteUrl)) {
                Logger.log(Log.INFO, TAG, "Posting vote");
                // successVote stays false when no vote is stored or the submit fails, and that
                // flag is then passed to getDocument.
                successVote = PolluxClient.submitVote(context, voteUrl);
            }

            Logger.log(Log.INFO, TAG, "Getting home-doc");
            String myNextItemUrl = PolluxClient.getHomeDocument(context).getUrl();

            Logger.log(Log.INFO, TAG, "Getting my-next-item");
            item = PolluxClient.getDocument(context, myNextItemUrl, successVote);

            PolluxClient.storeDocument(context, item);
            Logger.log(Log.INFO, TAG, "Data saved");
        } catch (Exception e) {
            Logger.log(Log.INFO, TAG, "Cannot download the data: " + e.getMessage());
        }
    }

    private static final String TAG = "RetrieveDataRunnable";
}
