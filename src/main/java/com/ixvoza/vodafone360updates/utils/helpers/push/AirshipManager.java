package com.ixvoza.vodafone360updates.utils.helpers.push;

import android.content.Context;
import android.text.TextUtils;

import com.urbanairship.ay;
import com.urbanairship.push.PushMessage;
import com.ixvoza.vodafone360updates.BaseApplication;
import com.ixvoza.vodafone360updates.communication.entities.ua.GroupTags;
import com.ixvoza.vodafone360updates.communication.entities.ua.NotInstalledTag;
import com.ixvoza.vodafone360updates.communication.entities.ua.UATag;
import com.ixvoza.vodafone360updates.utils.logging.Logger;
import com.ixvoza.vodafone360updates.utils.settings.RemoteSettings2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Urban Airship set-up: starts the SDK with the push keys of the remote settings, keeps the
 * channel's tags in line with the group tags, and reads the app command a push carries.
 */
public class AirshipManager {

    /**
     * Key of the push extra that holds the app command (JSON of a PushCommandBase).
     */
    public static final String EXTRA_COMMAND = "command";

    protected final Context context;

    public AirshipManager(Context context) {
        this.context = context;
    }

    /**
     * The app command of a push, or null when it carries none.
     */
    public static String getCommand(PushMessage message) {
        // getExtra returns null when the push has no "command" extra.
        return message.getExtra(EXTRA_COMMAND);
    }

    public static boolean hasCommand(PushMessage message) {
        // An empty command counts as no command, the same as null.
        return !TextUtils.isEmpty(getCommand(message));
    }

    public void logPushMessage(PushMessage message) {
        log("Push message received. Alert: " + message.e() + ". Command: " + getCommand(message));
    }

    /**
     * Starts UA when the remote settings hold an app key and secret; without them UA stays down.
     */
    public void reloadSettings() {
        String appKey = RemoteSettings2.getRemoteString(context, "urbanAirshipAppKey");
        String appSecret = RemoteSettings2.getRemoteString(context, "urbanAirshipAppSecret");
        // The sender id is only logged; a missing one does not stop the start.
        String gcmSenderId = RemoteSettings2.getRemoteString(context, "gcmSenderId");
        // Both key and secret are required; either one missing leaves the SDK unstarted.
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
            log("UA app key or secret missing. UA is not started.");
            return;
        }
        log("Starting UA. App key: " + appKey + ". GCM sender id: " + gcmSenderId);
        ay.start(context);
    }

    /**
     * Removes every tag this app set on the channel.
     */
    public void reset() {
        if (!ay.j()) {
            log("UA is not flying. No tags to reset.");
            return;
        }
        log("Reset UA tags.");
        // Passing an empty map, rather than skipping the call, is what clears the tags.
        ay.a().p().setTagGroups(new HashMap<String, Set<String>>());
    }

    /**
     * Replaces the channel's tags with the given group tags.
     */
    public void setupTags(GroupTags groupTags) {
        if (!ay.j()) {
            log("UA is not flying. Tags are not set.");
            return;
        }
        // The map is built from scratch on each call, so only the given group tags are passed on.
        Map<String, Set<String>> tagGroups = new HashMap<>();
        addTags(tagGroups, groupTags.getNotInstalledTag());
        addTags(tagGroups, groupTags.getDevicePropertiesTag());
        addTags(tagGroups, groupTags.getEligibilityTag());
        log("Setting UA tags: " + tagGroups);
        ay.a().p().setTagGroups(tagGroups);
    }

    /**
     * The "not-installed" tags of a package apply while it is not installed: they are added when
     * it is removed and removed when it is installed.
     */
    public void updatePackageTag(Context app, String packageName, boolean removed) {
        if (!ay.j()) {
            log("UA is not flying. Package tags are not updated.");
            return;
        }
        // The application context must be a BaseApplication, or this cast throws.
        List<NotInstalledTag> tags = ((BaseApplication) app.getApplicationContext()).getClientRegistry()
                .getNotInstalledTags(packageName);
        for (NotInstalledTag tag : tags) {
            log((removed ? "Adding" : "Removing") + " UA tag " + tag);
            if (removed) {
                ay.a().p().addTag(tag.getGroup(), tag.getTag());
            } else {
                ay.a().p().removeTag(tag.getGroup(), tag.getTag());
            }
        }
    }

    private void addTags(Map<String, Set<String>> tagGroups, List<? extends UATag> tags) {
        // A null list adds nothing, so any of the three tag lists may be absent.
        if (tags == null) {
            return;
        }
        for (UATag tag : tags) {
            // Tags without a group are filed under "", so no null key enters the map.
            String group = tag.getGroup() == null ? "" : tag.getGroup();
            Set<String> groupTags = tagGroups.get(group);
            if (groupTags == null) {
                groupTags = new HashSet<>();
                tagGroups.put(group, groupTags);
            }
            // The HashSet drops duplicates. Two tags "a" in group "g", even from different lists,
            // give {"g": {"a"}}.
            groupTags.add(tag.getTag());
        }
    }

    /**
     * Subclasses override this to change the prefix of their log lines.
     */
    protected String getLogTag() {
        return "AirshipManager";
    }

    protected void log(String message) {
        Logger.log(getLogTag() + ": " + message);
    }

    protected void logError(String message, Exception e) {
        Logger.log(getLogTag() + ": " + message, e);
    }
}
