/*
 * A stored job that turns a saved push command into work. run records the job as "started" in the
 * job table and then branches on jobType. The install types and the uninstall type rebuild the
 * command from the job item's saved values and send it to InstallerService, and the pin reset type
 * calls runResetHttpPins. canRun is the check made before run: it refuses a job whose loaded
 * status is "started" and otherwise decides by type, with "install-wifi" needing an active Wi-Fi
 * link. findPushCommand serves both enqueue paths and picks the command class from the stored
 * "type" value.
 */
package com.ixvoza.vodafone360updates.push;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.common.AbstractJob;
import com.ixvoza.vodafone360updates.database.DatabaseHelper;
import com.ixvoza.vodafone360updates.installer.InstallerService;
import com.ixvoza.vodafone360updates.utils.NetworkUtils;

import java.io.Serializable;

public class PushJob extends AbstractJob implements Serializable
{
    public PushJob(final long id, final String type, final String status, final long time) {
        super(id, type, status, time);
    }

    @Override
    protected String getLogTag() {
        return "JobBase";
    }

    /**
     * The context must be a HugoApplication instance, because it is cast directly. The status is
     * written before the branch, so an unknown job type still ends up marked "started" with
     * nothing done. The method returns false on every path.
     */
    public boolean run(Context context) {
        log("Running " + this.toString());
        final HugoApplication hugoApplication = (HugoApplication)context;
        DatabaseHelper.getInstance(hugoApplication).getJobController().setJobStatus(this.jobId, "started");
        final String jobType = this.jobType;
        switch (jobType) {
            case "install-anytime":
            case "install-wifi":
                this.enqueueInstall(context);
                break;
            case "uninstall-anytime":
                this.enqueueUninstall(context);
                break;
            case "reset-http-pins-anytime":
                this.runResetHttpPins(context);
                break;
            default:
                break;
        }
        return false;
    }

    public boolean canRun(Context context) {
        boolean b = false;
        // A null or empty status, or any status other than "started", lets the type decide, and an
        // unknown type stays false. For example, status "pending" with type "install-wifi" and
        // Wi-Fi off gives false, while the same status with "uninstall-anytime" gives true.
        if (TextUtils.isEmpty(super.jobStatus) || super.jobStatus.compareTo("started") != 0) {
            final String jobType = super.jobType;
            switch (jobType) {
                case "install-wifi":
                    b = NetworkUtils.isWifiActive(context);
                    break;
                case "install-anytime":
                case "reset-http-pins-anytime":
                case "uninstall-anytime":
                    b = true;
                    break;
            }
        }
        return b;
    }

    private boolean enqueueInstall(final Context context) {
        log("Adding id:" + super.jobId + " to the install queue " + this.toString());
        // The stored item's type must be "install" here. An "uninstall" item fails the cast with
        // ClassCastException, while an unknown type gives null and takes the logging branch.
        final InstallPushCommand pushCommand = (InstallPushCommand) this.findPushCommand(context, super.jobId);
        boolean b = false;
        if (pushCommand != null) {
            b = true;
            final Intent intent = new Intent(context, InstallerService.class);
            intent.setAction("com.ixvoza.vodafone360updates.action.push.app.install");
            intent.putExtra("com.ixvoza.vodafone360updates.extra.push.object", pushCommand);
            context.startService(intent);
        }
        else {
            log("Could not retrieve install push command");
        }
        return b;
    }

    private boolean enqueueUninstall(final Context context) {
        log("Adding id:" + super.jobId + " to the (un)install queue " + this.toString());
        // Same flow as enqueueInstall; the stored type must be "uninstall" for this cast to
        // succeed.
        final UninstallPushCommand pushCommand = (UninstallPushCommand) this.findPushCommand(context, super.jobId);
        boolean b = false;
        if (pushCommand != null) {
            b = true;
            final Intent intent = new Intent(context, InstallerService.class);
            intent.setAction("com.ixvoza.vodafone360updates.action.push.app.uninstall");
            intent.putExtra("com.ixvoza.vodafone360updates.extra.push.object", pushCommand);
            context.startService(intent);
        }
        else {
            log("Could not retrieve uninstall push command");
        }
        return b;
    }

    private PushCommand findPushCommand(final Context context, final long id) {
        final ContentValues values = DatabaseHelper.getInstance(context).getJobItemController().readValues(id);
        PushCommand pushCommand = null;
        final String type = values.getAsString("type");
        // A null "type" throws NullPointerException in this switch. An unknown type leaves the
        // command null and unfilled.
        switch (type) {
            case "hpkp-reset":
                pushCommand = new ResetHttpPinsPushCommand();
                break;
            case "uninstall":
                pushCommand = new UninstallPushCommand();
                break;
            case "install":
                pushCommand = new InstallPushCommand();
                break;
        }
        if (pushCommand != null) {
            pushCommand.readContentValues(id, values);
        }
        return pushCommand;
    }
}
