package com.ixvoza.lib.sec.storage.model;

import java.util.Map;

/**
 * Represents a single row in the database.
 */
public final class LogRecord {
    /** The ID of the record (PRIMARY KEY). */
    public long id;

    /** The timestamp of the record. */
    public long timestamp;

    /** The payload of the record, parsed from JSON. */
    public Map<String, String> payload;
}
