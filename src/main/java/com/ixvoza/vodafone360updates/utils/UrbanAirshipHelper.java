/*
 * Keeps a single push helper built on AirshipManager and turns incoming push messages into
 * commands. After the base class logs a message, its command string is parsed as JSON into a
 * PushCommandBase and, if it is a PushCommand, run with the stored context. initialize must run
 * before getInstance, which otherwise returns null. Each call to initialize replaces the instance.
 */
package com.ixvoza.vodafone360updates.utils;

import android.content.Context;
import android.text.TextUtils;

import com.bluelinelabs.logansquare.LoganSquare;
import com.urbanairship.push.PushMessage;
import com.ixvoza.vodafone360updates.push.PushCommand;
import com.ixvoza.vodafone360updates.push.PushCommandBase;
import com.ixvoza.vodafone360updates.reporting.SmapiController;
import com.ixvoza.vodafone360updates.utils.helpers.push.AirshipManager;

/**
 * Wrapper class for UrbanAirship setup and push handling.
 */

public class UrbanAirshipHelper extends AirshipManager {

    // Helper singleton instance.
    private static UrbanAirshipHelper instance = null;

    private UrbanAirshipHelper(Context context) {
        super(context);
    }

    public static void initialize(Context context) {
        instance = new UrbanAirshipHelper(context);
    }

    public static UrbanAirshipHelper getInstance() {
        return instance;
    }

    @Override
    public void logPushMessage(PushMessage message) {
        super.logPushMessage(message);

        String commandString = getCommand(message);
        // A null or empty command string means there is nothing to run.
        if (TextUtils.isEmpty(commandString)) {
            log("Push command string is null. Do nothing.");
            return;
        }

        // Create command instances and execute.
        PushCommandBase pushCommand;
        try {
            pushCommand = LoganSquare.parse(commandString, PushCommandBase.class);
        } catch (Exception ex) {
            logError("Error trying to parse command: " + commandString, ex);
            // A command that cannot be parsed is reported to SmapiController with the raw string,
            // then dropped.
            SmapiController.getInstance().sendPushCommandError(
                    "push_invalid_command", commandString, null);
            return;
        }

        log("Push command: " + pushCommand);
        // Parsed objects that are not PushCommand instances are logged but never executed.
        if (pushCommand instanceof PushCommand) {
            ((PushCommand) pushCommand).execute(context);
        }
    }

    @Override
    protected String getLogTag() {
        // Use custom tag for log messages.
        return "UAHelper";
    }
}
