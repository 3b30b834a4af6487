/*
 * Concrete push command of type install. When executed, it hands itself to InstallCommandHandler
 * with the application context.
 */
package com.ixvoza.vodafone360updates.push;

import android.content.Context;

import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.ixvoza.vodafone360updates.utils.InstallCommandHandler;

import java.io.Serializable;

@JsonObject
public class InstallPushCommand extends AppPushCommand implements Serializable {
    @Override
    public String getTypeName() {
        return "install";
    }

    @Override
    public void execute(Context context) {
        InstallCommandHandler.handle(context.getApplicationContext(), this);
    }

    @Override
    public String toString() {
        // Calls getValue on the user experience, so that value must be set before toString is
        // used.
        return "{InstallPushCommand: " +
                "user-experience=" + this.getUserExperience().getValue() +
                ", commandId=" + getCommandId() +
                ", application=" + this.getPackageName() + "}";
    }
}
