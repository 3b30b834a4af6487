/*
 * Holds the state of one dashboard widget and is the base class for the concrete widget types. It
 * also gives them default hooks: layout, RemoteViews, icon size, play button and action name
 * return -1 or null until a subclass overrides them. A free-form JSON object (jsonData) carries
 * extra values that subclasses read and write by key. A rules string, a JSON object mapping a tag
 * to an array of values, is parsed into TagLists by parseRules. matchesRules then passes only when
 * every rule passes, with "Roaming" and "CustomerLifetime" checked against caller-supplied values
 * instead of user tags. An ActionHandler attached through attachComponent changes how isHidden,
 * setHidden, getComponentState and getButtonLabel behave.
 */
package com.ixvoza.smhs.dashboard.widget;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.ixvoza.smhs.R;
import com.ixvoza.smhs.components.ActionHandler;
import com.ixvoza.smhs.module.GroupList;
import com.ixvoza.smhs.module.ModuleRecord;
import com.ixvoza.smhs.module.TagList;
import com.ixvoza.smhs.events.BaseEvent.ViewType;
import com.ixvoza.smhs.network.HttpDetailException;
import com.ixvoza.smhs.support.Logger;
import com.ixvoza.smhs.support.PackageUtils;

import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class DashboardWidget {

    private boolean visible;
    private String actionType;
    private String actionTarget;
    private boolean clickable;
    private String title;
    private String subtitle;
    private String description;
    private String imageUrl;
    private String key;
    private String url;
    private String category;
    private String tag;
    private String source;
    /**
     * JSON object text such as {"country":["us","ca"]}. It is re-parsed on every matchesRules
     * call, and null means no rules.
     */
    private String rules;
    private int priority;
    private long createdAt;
    /**
     * Compared with System.currentTimeMillis() in isExpired, so this is epoch milliseconds. Left
     * at 0, the widget counts as expired.
     */
    private long expiresAt;
    private String extraInfo;
    private boolean hidden;
    /**
     * Extra key/value store. It stays null until setJsonData or putJsonValue creates it.
     */
    private JSONObject jsonData;
    /**
     * Stays null until attachComponent runs, so every use of it checks for null first.
     */
    protected ActionHandler component;
    private String errorCode;

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setExpiresAt(long expiresAt) {
        this.expiresAt = expiresAt;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public void setActionTarget(String actionTarget) {
        this.actionTarget = actionTarget;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setRules(String rules) {
        this.rules = rules;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public boolean isVisible() {
        return visible;
    }

    public String getActionType() {
        return actionType;
    }

    public String getActionTarget() {
        return actionTarget;
    }

    public boolean isClickable() {
        return clickable;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getKey() {
        return key;
    }

    public String getUrl() {
        return url;
    }

    public String getCategory() {
        return category;
    }

    public String getTag() {
        return tag;
    }

    public String getSource() {
        return source;
    }

    public String getRules() {
        return rules;
    }

    public int getPriority() {
        return priority;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    /**
     * Default hooks that subclasses override. The base values (-1, null, or doing nothing) are
     * what callers get for widget types that don't override them.
     */
    public int getLayoutId(com.ixvoza.smhs.widget.DashboardWidget spec) {
        return -1;
    }

    public RemoteViews createRemoteViews(Context context, com.ixvoza.smhs.widget.DashboardWidget spec) {
        return null;
    }

    public int getIconWidth(Context context) {
        return -1;
    }

    public int getIconHeight(Context context) {
        return -1;
    }

    public void preloadImage(Context context) {
        // override me
    }

    public int getPlayButtonId() {
        return -1;
    }

    public String getActionName() {
        return null;
    }

    /**
     * Resolves the image at this widget type's icon size, which is -1 by -1 unless a subclass
     * overrides the size hooks.
     */
    public Uri getImageUri(Context context, String name) {
        return buildImageUri(context, name, getIconWidth(context), getIconHeight(context));
    }

    public Uri buildImageUri(Context context, String name, int targetWidth, int targetHeight) {
        // A null or empty name returns null without touching the cache. Otherwise PackageUtils
        // resolves it through the application context.
        return !TextUtils.isEmpty(name) ? PackageUtils.resolveCacheUri(context.getApplicationContext(), name, targetWidth, targetHeight) : null;
    }

    public boolean isHidden() {
        // With no component, or with the flag false, this returns the flag itself. With the flag
        // true and a component present, the widget is hidden only while the component reports its
        // package as not installed.
        return component == null || !hidden ? hidden : !component.isPackageInstalled();
    }

    public void setHidden(boolean value) {
        this.hidden = value;
        if (component != null) {
            // Also passes the value to the current component. A component attached later by
            // attachComponent does not receive a value set before it.
            component.setEnabled(value);
        }
    }

    public String getJsonData() {
        return jsonData == null ? null : jsonData.toString();
    }

    /**
     * Any exception, including a missing key or a null jsonData, leaves value null, so callers
     * must handle null.
     */
    public String getJsonValue(String key) {
        String value = null;
        try {
            value = jsonData.getString(key);
        } catch (Exception e) {
        }
        return value;
    }

    public void setJsonData(String data) {
        try {
            jsonData = new JSONObject(data);
        } catch (Exception e) {
            // Text that is null or not a JSON object clears all extra values instead of keeping
            // the old ones.
            jsonData = null;
        }
    }

    /**
     * Creates the object lazily. A value that JSONObject rejects, such as a non-finite double, is
     * silently dropped.
     */
    public void putJsonValue(String key, Object value) {
        if (jsonData == null) {
            jsonData = new JSONObject();
        }
        try {
            jsonData.put(key, value);
        } catch (Exception e) {
        }
    }

    public boolean matchesRules(ModuleRecord[] userTags) throws HttpDetailException {
        // Passing null for both values makes matchesRules skip every Roaming and CustomerLifetime
        // rule.
        return matchesRules(userTags, null, null);
    }

    /**
     * userTags must be non-null whenever a rule other than the two special ones is present. A
     * rules string of "{}" yields no rules, so the result is true. Malformed rules make parseRules
     * throw HttpDetailException.
     */
    public boolean matchesRules(ModuleRecord[] userTags, Boolean roamingStatus, Long firstStartTime) throws HttpDetailException {
        boolean matches = true;
        if (getRules() != null) {
            GroupList rules = parseRules();
            Iterator<TagList> it = rules.iterator();
            while (it.hasNext()) {
                TagList rule = it.next();
                if ("Roaming".equalsIgnoreCase(rule.getTag())) {
                    // Only the first value counts, and Boolean.parseBoolean treats anything other
                    // than "true" (any case) as false. For example, {"Roaming":["true"]} fails
                    // when roamingStatus is false.
                    if (roamingStatus != null && Boolean.parseBoolean(rule.get(0)) != roamingStatus) {
                        matches = false;
                        break;
                    }
                } else if ("CustomerLifetime".equalsIgnoreCase(rule.getTag())) {
                    if (firstStartTime != null && !matchesLifetime(firstStartTime.longValue(), rule)) {
                        matches = false;
                        break;
                    }
                } else if (!matchesRule(userTags, rule)) {
                    matches = false;
                    break;
                }
            }
        }
        return matches;
    }

    /**
     * Passes when any term matches; firstStartTime is the client's first start, in milliseconds.
     */
    private boolean matchesLifetime(long firstStartTime, TagList rule) {
        // Terms must match one of the three lowercase patterns exactly, with an optional plural
        // "s". Terms that match none are ignored. Examples: "less-than-3-weeks" passes under 3
        // whole weeks, "more-than-2-months" at 2 or more, and "2-to-5-days" for 2, 3 or 4 days.
        try {
            Iterator it = rule.iterator();
            while (it.hasNext()) {
                String term = (String) it.next();
                Matcher matcher = LESS_THAN_PATTERN.matcher(term);
                if (matcher.matches()) {
                    if (elapsedUnits(firstStartTime, matcher.group(2)) < Integer.parseInt(matcher.group(1))) {
                        return true;
                    }
                } else {
                    matcher = MORE_THAN_PATTERN.matcher(term);
                    if (matcher.matches()) {
                        if (elapsedUnits(firstStartTime, matcher.group(2)) >= Integer.parseInt(matcher.group(1))) {
                            return true;
                        }
                    } else {
                        matcher = RANGE_PATTERN.matcher(term);
                        if (matcher.matches()) {
                            int elapsed = elapsedUnits(firstStartTime, matcher.group(3));
                            // The lower bound is inclusive and the upper bound is exclusive.
                            if (elapsed < Integer.parseInt(matcher.group(2)) && elapsed >= Integer.parseInt(matcher.group(1))) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // An exception, such as a number too large for int, ends the loop, so later terms are
            // not checked and the result is false.
            Logger.warn("Malformed CustomerLifeTime values");
        }
        return false;
    }

    /**
     * Counts whole units elapsed since timestamp, truncated by integer division. For example, 10
     * days ago in "week" units gives 1. A future timestamp gives zero or a negative count, and any
     * other period throws HttpDetailException.
     */
    private int elapsedUnits(long timestamp, String period) throws HttpDetailException {
        int units;
        if ("day".equals(period)) {
            // 86400000 ms is one day, and 604800000 ms is seven days.
            units = (int) ((System.currentTimeMillis() - timestamp) / 86400000);
        } else if ("week".equals(period)) {
            units = (int) ((System.currentTimeMillis() - timestamp) / 604800000);
        } else if ("month".equals(period)) {
            // a month counts as 30 days
            units = (int) ((System.currentTimeMillis() - timestamp) / 2592000000L);
        } else {
            throw new HttpDetailException();
        }
        return units;
    }

    /**
     * Passes when some user tag whose key equals the rule's tag (ignoring case) has a url equal to
     * any of the rule's values. For example, rule country:[us, ca] matches a tag with key
     * "Country" and url "US".
     */
    private boolean matchesRule(ModuleRecord[] userTags, TagList rule) {
        for (ModuleRecord userTag : userTags) {
            if (rule.getTag().equalsIgnoreCase(userTag.getKey())) {
                Iterator it = rule.iterator();
                while (it.hasNext()) {
                    if (((String) it.next()).equalsIgnoreCase(userTag.getUrl())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void attachComponent(Context context) {
        // Replaces any earlier component, and resolveDescriptor runs at once on the new one.
        component = new ActionHandler(context, this);
        component.resolveDescriptor();
    }

    public void dispatchViewType(ViewType viewType) {
        if (component != null) {
            // Without an attached component this does nothing.
            component.perform(viewType);
        }
    }

    /**
     * Each key of the rules object becomes one TagList whose values are that key's array entries,
     * read as strings. Malformed JSON or a non-array value throws HttpDetailException, and null
     * rules returns null.
     */
    public GroupList parseRules() throws HttpDetailException {
        GroupList result;
        if (rules == null) {
            result = null;
        } else {
            try {
                result = new GroupList();
                JSONObject obj = new JSONObject(rules);
                JSONArray tags = obj.names();
                if (tags != null) {
                    for (int i = 0; i < tags.length(); i++) {
                        TagList tagList = new TagList();
                        tagList.setTag((String) tags.get(i));
                        JSONArray items = obj.getJSONArray(tagList.getTag());
                        for (int j = 0; j < items.length(); j++) {
                            tagList.add(items.getString(j));
                        }
                        result.add(tagList);
                    }
                }
            } catch (Exception ex) {
                throw new HttpDetailException();
            }
        }
        return result;
    }

    public int getComponentState() {
        // -1 when no component is attached. getButtonLabel then falls through to its default case.
        return component == null ? -1 : component.getActionType();
    }

    public String getErrorCode() {
        return errorCode == null ? "error_general" : errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isRemote() {
        return actionType != null && actionType.startsWith("REMOTE_");
    }

    @Override
    public boolean equals(Object widget) {
        // Equality rests on key alone. Calling this on a widget whose key is null throws
        // NullPointerException.
        return widget instanceof DashboardWidget && getKey().equals(((DashboardWidget) widget).getKey());
    }

    public boolean isExpired() {
        return System.currentTimeMillis() > expiresAt;
    }

    protected String getLineSeparator() {
        // An HTML line break, which subclasses use when they join text lines.
        return "<br/>";
    }

    /**
     * Picks the label by component state: 0 uses the description, 1 or 2 use the imageUrl field,
     * and anything else, including -1, uses the subtitle. An empty value falls back to the
     * matching string resource.
     */
    public String getButtonLabel(Context context) {
        String result;
        String label = getImageUrl();
        String subLabel = getDescription();
        String valueLabel = getSubtitle();
        switch (getComponentState()) {
            case 0:
                result = TextUtils.isEmpty(subLabel) ? context.getString(R.string.text_launch) : subLabel;
                break;
            case 1:
            case 2:
                result = TextUtils.isEmpty(label) ? context.getString(R.string.text_fetch) : label;
                break;
            default:
                result = TextUtils.isEmpty(valueLabel) ? context.getString(R.string.text_goto) : valueLabel;
                break;
        }
        return result;
    }

    /**
     * The two tags matchesRules handles itself, compared there ignoring case.
     */
    public static final String[] SPECIAL_RULE_NAMES = new String[]{
            "Roaming",
            "CustomerLifetime"};

    /**
     * Lowercase only. For example, "Less-than-3-days" matches no pattern and is ignored by
     * matchesLifetime.
     */
    private static final Pattern LESS_THAN_PATTERN = Pattern.compile("^less-than-(\\d+)-(day|week|month)[s]?$");
    private static final Pattern MORE_THAN_PATTERN = Pattern.compile("^more-than-(\\d+)-(day|week|month)[s]?$");
    private static final Pattern RANGE_PATTERN = Pattern.compile("^(\\d+)-to-(\\d+)-(day|week|month)[s]?$");
}
