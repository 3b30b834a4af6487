package com.ixvoza.vodafone360updates.utils;

import android.content.ContentValues;
import android.content.Context;

import com.ixvoza.vodafone360updates.database.DatabaseHelper;
import com.ixvoza.vodafone360updates.push.InstallPushCommand;
import com.ixvoza.vodafone360updates.push.UninstallPushCommand;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

/**
 * Turns install and uninstall push commands into stored jobs. The job service runs them (PushJob
 * hands them to the installer service), and the installer service deletes a job's row once its
 * command is dealt with.
 */
public final class InstallCommandHandler {

    private InstallCommandHandler() {
    }

    /**
     * Stores the install command as a job that may run at any time or only on Wi-Fi, as the command
     * says, and starts the jobs that can run now.
     */
    public static void handle(Context context, InstallPushCommand command) {
        // The job type decides when the job may run. Install commands pick "install-anytime" or
        // "install-wifi" from the command's own flag.
        addJob(context, command.isAnytime() ? "install-anytime" : "install-wifi", command.toContentValues());
    }

    /**
     * Stores the uninstall command as a job and starts the jobs that can run now.
     */
    public static void handleUninstall(Context context, UninstallPushCommand command) {
        addJob(context, "uninstall-anytime", command.toContentValues());
    }

    /**
     * Deletes the job that holds a command; the command's row id is its job id.
     */
    public static void deleteCommand(Context context, long rowId) {
        DatabaseHelper.getInstance(context).getJobController().deleteInstallJob(rowId);
    }

    /**
     * Called when an installation leaves the installer queue. A push installation carries the row
     * id of its command as its notification id (InstallerService passes it so); that command is
     * done now and its job is deleted. Other installations carry -1, which deletes nothing.
     */
    public static void clearNotification(Context context, long notificationId) {
        // This deletes the same job row that deleteCommand does. Here the notification id stands
        // in for the row id.
        DatabaseHelper.getInstance(context).getJobController().deleteInstallJob(notificationId);
    }

    /**
     * Package-private because HttpPinResetHandler stores its reset jobs through it too.
     */
    static void addJob(Context context, String jobType, ContentValues values) {
        Logger.log("InstallCommandHandler: storing " + jobType + " job: " + values);
        // The row is inserted before the jobs are started, so the started run sees the new job.
        DatabaseHelper.getInstance(context).getJobController().insertJob(jobType, values);
        ServiceStarter.startJobs(context);
    }
}
