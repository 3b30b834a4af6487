package com.ixvoza.vodafone360updates.communication.entities;

/**
 * One row of a key/value table (settings, translations); filled from the cursor by BaseDao through
 * its setters.
 */
public class KeyValueEntity {

    private String key;

    private String value;

    /**
     * Used when the fields are filled through the setters.
     */
    public KeyValueEntity() {
    }

    public KeyValueEntity(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // Missing parts print as "null", e.g. "key=null".
        return key + "=" + value;
    }
}
