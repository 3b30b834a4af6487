/*
 * Airship receiver that keeps the push channel id in step with the app and logs push events. When
 * a channel id arrives through b or a(Context, String), it is saved in AppSettings, set as
 * SmapiController's identifier and used to refresh the registration token. A failed registration
 * is reported to SmapiController as an error. Messages that carry an app command go to
 * UrbanAirshipHelper for logging, and the notification handlers only write log lines.
 */
package com.ixvoza.vodafone360updates.receivers;

import android.content.Context;

import com.urbanairship.AirshipReceiver;
import com.urbanairship.ay;
import com.urbanairship.i;
import com.urbanairship.j;
import com.urbanairship.push.PushMessage;
import com.ixvoza.vodafone360updates.reporting.SmapiController;
import com.ixvoza.vodafone360updates.utils.UrbanAirshipHelper;
import com.ixvoza.vodafone360updates.utils.helpers.push.AirshipManager;
import com.ixvoza.vodafone360updates.utils.settings.AppSettings;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

public class CustomAirshipReceiver extends AirshipReceiver {

    @Override
    protected void b(final Context context, final String channelId) {
        log("Channel created. Channel Id: " + channelId);
        AppSettings.setString(context, "setting.urbanairship.channelid", channelId);
        SmapiController.getInstance().setIdentifier(channelId);
        updateRegistrationToken(channelId);
    }

    @Override
    protected void a(final Context context, final String channelId) {
        log("Channel updated. Channel Id: " + channelId);
        AppSettings.setString(context, "setting.urbanairship.channelid", channelId);
        SmapiController.getInstance().setIdentifier(channelId);
        updateRegistrationToken(channelId);
    }

    @Override
    protected void a(Context context) {
        log("Channel registration failed.");
        // Reports the failure with fixed codes; nothing else is done here.
        SmapiController.getInstance().sendUaRegistrationSimple("error_ua", "ua_registration_failed");
    }

    @Override
    protected void a(Context context, PushMessage message, boolean posted) {
        log("Received push message. Alert: " + message.e() + ". posted notification: " + posted);
        // A message without a command produces only the log line above.
        if (AirshipManager.hasCommand(message)) {
            log("An app push command was received. Delegate it.");
            UrbanAirshipHelper.getInstance().logPushMessage(message);
        }
    }

    @Override
    protected void a(Context context, j notification) {
        log("Notification posted. Alert: " + notification.a().e()
                + ". NotificationId: " + notification.b());
    }

    @Override
    protected boolean b(Context context, j notification) {
        log("Notification opened. Alert: " + notification.a().e()
                + ". NotificationId: " + notification.b());
        // This handler and the action button handler both return false after logging.
        return false;
    }

    @Override
    protected boolean a(Context context, j notification, i actionButton) {
        log("Notification action button opened. Button ID: "
                + actionButton.a()
                + ". NotificationId: " + notification.b());
        return false;
    }

    @Override
    protected void c(Context context, j notification) {
        log("Notification dismissed. Alert: " + notification.a().e() + ". Notification ID: " + notification.b());
    }

    protected void log(String logMsg) {
        Logger.log(getTag() + ": " + logMsg);
    }

    protected String getTag() {
        return "CustomAirshipReceiver";
    }

    /**
     * Synchronized on the receiver instance, so overlapping calls from the two channel handlers
     * run one at a time. The lookup runs only for a non-null id and when ay.j() returns true.
     */
    private synchronized void updateRegistrationToken(String channelId) {
        if (channelId != null && ay.j()) {
            try {
                String registrationToken = ay.a().p().z();
                log("Update UA Registration Token: " + registrationToken);
                SmapiController.getInstance().setLocale(registrationToken);
            } catch (Throwable e) {
                log("Unable to retrieve registration token from UA.");
            }
        }
    }
}
