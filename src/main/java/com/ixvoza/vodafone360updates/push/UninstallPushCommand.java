/*
 * Uninstall form of AppPushCommand. execute hands the command, with the application context, to
 * InstallCommandHandler.handleUninstall. getTypeName returns "uninstall", the same key that
 * PushCommandTypeRegistry and PushJob.findPushCommand use to pick this class.
 */
package com.ixvoza.vodafone360updates.push;

import android.content.Context;

import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.ixvoza.vodafone360updates.utils.InstallCommandHandler;

import java.io.Serializable;

@JsonObject
public class UninstallPushCommand extends AppPushCommand implements Serializable
{

    @Override
    public void execute(Context context)
    {
       InstallCommandHandler.handleUninstall(context.getApplicationContext(), this);

    }

    @Override
    public String getTypeName()
    {
        return "uninstall";
    }

    @Override
    public String toString() {
        // getUserExperience() must not return null here, or toString throws NullPointerException.
        return "{UninstallPushCommand: " +
                "user-experience=" + getUserExperience().getValue() +
                ", commandId=" + getCommandId() +
                ", application=" + getPackageName() +
                '}';
    }
}
