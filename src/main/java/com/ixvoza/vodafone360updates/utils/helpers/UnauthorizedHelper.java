/*
 * Handles an unauthorized response. Outside the login process it clears the stored secure token;
 * during login it sends an unauthorized-response IPC intent to a service instead.
 */
package com.ixvoza.vodafone360updates.utils.helpers;

import android.content.Context;

import com.ixvoza.vodafone360updates.BaseApplication;
import com.ixvoza.vodafone360updates.utils.ServiceStarter;
import com.ixvoza.vodafone360updates.utils.settings.AppSettings;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

public class UnauthorizedHelper {
    public static void handleUnauthorized(Context context) {
        // The context must be the BaseApplication instance; any other Context fails this cast.
        if (!((BaseApplication) context).isLoginProcess()) {
            logMessage("Unauthorized request. Remove secure token.");
            AppSettings.clearSecureToken(context);
            return;
        }
        context.startService(ServiceStarter.createIpcIntent(context, "com.ixvoza.startone.action.unauthorized_response"));
    }

    private static void logMessage(String msg) {
        Logger.log("UnauthorizedHelper: " + msg);
    }
}
