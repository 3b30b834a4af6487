/*
 * Base for serializable jobs identified by a database row id, carrying a type, a status and a
 * creation time given in seconds. Subclasses supply only a log tag, which log puts in front of
 * every message. runResetHttpPins reads the job's stored row through the application's database
 * controller. When that row holds an "hpkp-reset" command, it removes the stored public key pins
 * setting, reports the command id, and then hands the job id to the pin reset handler.
 */
package com.ixvoza.vodafone360updates.common;

import android.content.ContentValues;
import android.content.Context;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.push.PushCommand;
import com.ixvoza.vodafone360updates.push.ResetHttpPinsPushCommand;
import com.ixvoza.vodafone360updates.reporting.SmapiController;
import com.ixvoza.vodafone360updates.utils.HttpPinResetHandler;
import com.ixvoza.vodafone360updates.utils.logging.Logger;
import com.ixvoza.vodafone360updates.utils.settings.AppSettings;

import java.io.Serializable;
import java.util.Date;

public abstract class AbstractJob implements Serializable {

    protected String jobType;
    protected long jobId;
    protected String jobStatus;
    protected Date jobCreationDate;

    public AbstractJob(long id, String type, String status, long jobCreationSeconds) {
        this.jobType = type;
        this.jobId = id;
        this.jobStatus = status;
        // Date takes milliseconds, so the seconds value is scaled in long arithmetic; for example,
        // 1,500 seconds becomes 1,500,000 ms.
        this.jobCreationDate = new Date(jobCreationSeconds * 1000);
    }

    protected abstract String getLogTag();

    protected boolean runResetHttpPins(Context context) {
        log("Running reset http pins. Job id:" + jobId + " " + toString());
        boolean ret = false;
        // The cast holds because findPushCommand returns either a ResetHttpPinsPushCommand or
        // null. Null means the row had another type, and the method then returns false.
        ResetHttpPinsPushCommand pushCommand = (ResetHttpPinsPushCommand) findPushCommand(context,jobId);
        if (null != pushCommand) {
            ret = true;
            log("Removing key pins");
            // The stored pins are removed before the command is reported and the reset handler
            // runs. The result is true once the command is found, whatever those calls do.
            AppSettings.remove(context,"setting.public_key_pins");
            SmapiController.getInstance().sendPushCommand(null, null, pushCommand.getCommandId(), "reset_http_pin");
            HttpPinResetHandler.resetPins(context, jobId);
        } else {
            log("Could not retrieve http pins push command");
        }
        return ret;
    }

    /**
     * The context must be the HugoApplication instance, or the cast throws. The row is read by the
     * job id, and only its "type" column picks the command class.
     */
    private PushCommand findPushCommand(Context context, long rowId) {
        HugoApplication app = (HugoApplication) context;

        ContentValues contentValues = app.getDatabaseController().getJobItemController().readValues(rowId);
        String type = contentValues.getAsString("type");

        ResetHttpPinsPushCommand pushCommand = null;
        switch (type) {
            case "hpkp-reset":
                pushCommand = new ResetHttpPinsPushCommand();
                pushCommand.readContentValues(rowId, contentValues);
                break;
            default:
                break;
        }
        return pushCommand;
    }


    @Override
    public String toString() {
        return "AbstractJob{" +
                "jobType='" + jobType + '\'' +
                ", jobId=" + jobId +
                ", jobStatus='" + jobStatus + '\'' +
                ", jobCreationDate=" + jobCreationDate +
                '}';
    }

    protected void log(String msg) {
        Logger.log(getLogTag() + ": " + msg);
    }
}
