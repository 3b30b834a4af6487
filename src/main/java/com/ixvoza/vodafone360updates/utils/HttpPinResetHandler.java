package com.ixvoza.vodafone360updates.utils;

import android.content.Context;

import com.ixvoza.vodafone360updates.database.DatabaseHelper;
import com.ixvoza.vodafone360updates.push.ResetHttpPinsPushCommand;
import com.ixvoza.vodafone360updates.utils.logging.Logger;
import com.ixvoza.vodafone360updates.utils.settings.AppSettings;

/**
 * Handles the push command that resets the HTTPS public key pins the client keeps for the
 * catalogue server (setting.public_key_pins, written by HttpRequestEngine).
 */
public final class HttpPinResetHandler {

    private HttpPinResetHandler() {
    }

    /**
     * Stores the command as a job, which the job service runs at once.
     */
    public static void handle(Context context, ResetHttpPinsPushCommand command) {
        // The "anytime" job type is used for this command, unlike installs, which may wait for
        // Wi-Fi.
        InstallCommandHandler.addJob(context, "reset-http-pins-anytime", command.toContentValues());
    }

    /**
     * Removes the stored pins, so the next response's pins are taken as they come, and deletes the
     * job that asked for it.
     */
    public static void resetPins(Context context, long jobId) {
        Logger.log("HttpPinResetHandler: resetting public key pins, job " + jobId);
        // Pins are removed before the job row, so a deleted job always had its pins cleared.
        AppSettings.remove(context, "setting.public_key_pins");
        DatabaseHelper.getInstance(context).getJobController().deleteJob(jobId);
    }
}
