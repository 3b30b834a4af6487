/*
 * Part of the Urban Airship stand-in (closed SDK, served by no registry): what ay.a().p() returns to
 * CustomAirshipReceiver. Holds in memory the registration token a push provider handed over (push.r); null until
 * then. No push server is asked for one. It also keeps in memory the channel's tags by group ("" for tags outside a
 * group) that AirshipManager sets; they go to no server.
 */
package com.urbanairship.push;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PushRegistration {

    private volatile String token;
    private final Map<String, Set<String>> tagGroups = new HashMap<>();

    /** The registration token, or null. */
    public String z() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /** Replaces all tags of the channel with these, by group. */
    public synchronized void setTagGroups(Map<String, Set<String>> groups) {
        tagGroups.clear();
        for (Map.Entry<String, Set<String>> group : groups.entrySet()) {
            tagGroups.put(group.getKey(), new HashSet<>(group.getValue()));
        }
    }

    public synchronized void addTag(String group, String tag) {
        Set<String> tags = tagGroups.get(group);
        if (tags == null) {
            tags = new HashSet<>();
            tagGroups.put(group, tags);
        }
        tags.add(tag);
    }

    public synchronized void removeTag(String group, String tag) {
        Set<String> tags = tagGroups.get(group);
        if (tags != null) {
            tags.remove(tag);
        }
    }
}
