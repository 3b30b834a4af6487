/*
 * Stores the client user name in local AppSettings, then writes it under the same key through the
 * coexistence content provider.
 */
package com.ixvoza.vodafone360updates.utils.helpers;

import android.content.Context;

import com.ixvoza.vodafone360updates.utils.CoexistenceProviderClient;
import com.ixvoza.vodafone360updates.utils.settings.AppSettings;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

public class UserNameHelper {
    public static void updateClientName(Context context, String clientName) {
        logMessage("Updating client user name to " + clientName);
        AppSettings.setString(context, "setting.application.client_name", clientName);
        saveClientName(context, clientName);
    }

    /**
     * A positive count from setValue is only logged. The provider client is released whether or
     * not anything was updated.
     */
    private static void saveClientName(Context context, String clientName) {
        CoexistenceProviderClient coExistence = new CoexistenceProviderClient(context.getContentResolver());
        if (CoExistenceHelper.setValue(coExistence, "setting.application.client_name", clientName) > 0) {
            logMessage("Client user name updated on com.ixvoza.vodafone360updates");
        }
        coExistence.release();
    }

    private static void logMessage(String msg) {
        Logger.log("UserNameHelper: " + msg);
    }
}
