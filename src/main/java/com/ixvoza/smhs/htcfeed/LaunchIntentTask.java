/*
 * Runs the activity's processIntent on a background thread, then on the main thread starts the
 * resulting intent and finishes the activity. An HttpDetailException is logged and treated as a
 * null result.
 */
package com.ixvoza.smhs.htcfeed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.AsyncTask;

import com.ixvoza.smhs.R;
import com.ixvoza.smhs.network.HttpDetailException;
import com.ixvoza.smhs.support.Logger;
import com.ixvoza.smhs.support.Navigation;

class LaunchIntentTask extends AsyncTask {

    final HtcClickReceiverActivity activity;

    LaunchIntentTask(HtcClickReceiverActivity htcclickreceiveractivity) {
        super();
        activity = htcclickreceiveractivity;
    }

    @Override
    protected Object doInBackground(Object aobj[]) {
        return processIntentInBackground((Intent[]) aobj);
    }

    @Override
    protected void onPostExecute(Object obj) {
        launchResult((Intent) obj);
    }

    protected Intent processIntentInBackground(Intent intent[]) {
        Intent intent1 = null;
        try {
            // Only the first intent in the array is processed.
            intent1 = activity.processIntent(intent[0]);
        } catch (HttpDetailException e) {
            Logger.logException(e);
        }
        return intent1;
    }

    protected void launchResult(Intent intent) {
        super.onPostExecute(intent);
        if (intent != null) {
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Logger.warn("HTC Feed is launching a non existent Activity.");
            }
            // The activity finishes after any launch attempt, even when no activity matched the
            // intent.
            activity.finish();
        } else {
            // On a null result the activity stays open and the expired-context string is handed to
            // Navigation instead.
            Navigation.runOnMainThread(activity, R.string.htc_context_expired);
        }
    }
}
