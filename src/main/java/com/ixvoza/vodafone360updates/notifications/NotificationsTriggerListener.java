/*
 * Turns each trigger action into a start of NotificationsEngine. onHandleIntent looks up the
 * action's position in actions, adds the filter extras or the action for that trigger, and starts
 * the engine, which later builds its filters from those extras.
 */
package com.ixvoza.vodafone360updates.notifications;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;

import com.ixvoza.vodafone360updates.utils.Logger;
import com.ixvoza.vodafone360updates.utils.NetworkUtils;

import java.util.Arrays;
import java.util.LinkedList;

public class NotificationsTriggerListener extends IntentService {
    
    /**
     * Each entry's position is its case number in onHandleIntent, so reordering the list changes
     * which extras each action gets.
     */
    private final LinkedList<String> actions = new LinkedList<String>(Arrays.asList(
            "com.ixvoza.vodafone360updates.notifications.action.ROAMING",
            "com.ixvoza.vodafone360updates.notifications.action.SCHEDULED",
            "com.ixvoza.vodafone360updates.notifications.action.PUSH",
            "com.ixvoza.vodafone360updates.notifications.action.HTC_REBOOT"));
    
    private Application application;

    public NotificationsTriggerListener() {
        super("NotificationsTriggerListener");       
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        application = getApplication();
        Intent notificationsEngine = null;
        String action = intent.getAction();
        Logger.log("NotificationsTriggerListener: Intent received with action: " + action);
        notificationsEngine = new Intent(this, NotificationsEngine.class);
        // indexOf returns -1 for a null or unlisted action, so the engine still starts but without
        // extras. E.g. PUSH gives 2, which sets FILTER_PUSH to true for buildFilters to copy.
        switch (actions.indexOf(action)) {
            case 0:
                notificationsEngine.putExtra("com.ixvoza.vodafone360updates.intent.extra.FILTER_SCHEDULED", true);
                notificationsEngine.putExtra("com.ixvoza.vodafone360updates.intent.extra.FILTER_ROAMING",
                        NetworkUtils.isRoaming(application));
                break;
            case 1:
                notificationsEngine.putExtra("com.ixvoza.vodafone360updates.intent.extra.FILTER_ROAMING",
                        NetworkUtils.isRoaming(application));
                break;
            case 2:
                notificationsEngine.putExtra("com.ixvoza.vodafone360updates.intent.extra.FILTER_PUSH", true);
                break;
            case 3:                
                // Unlike the other cases, this passes the trigger on as the intent's action
                // instead of as a filter extra.
                notificationsEngine.setAction("com.ixvoza.vodafone360updates.notifications.action.HTC_REBOOT");
                break;
            default:
                break;
        }
        startService(notificationsEngine);
    }
  
}
