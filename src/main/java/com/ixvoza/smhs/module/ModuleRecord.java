/*
 * Plain mutable holder for a module's label, key, URL, timestamp, count and enabled flag, with no
 * validation. Values are stored as given, and fields never set keep Java defaults: null, zero or
 * false.
 */
package com.ixvoza.smhs.module;

public class ModuleRecord {

    private String label;
    private String key;
    private String url;
    private long timestamp;
    private int count;
    private boolean enabled;

    public void setCount(int count) {
        this.count = count;
    }

    public void setTimestamp(long millis) {
        timestamp = millis;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public String getUrl() {
        return url;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getCount() {
        return count;
    }
}
