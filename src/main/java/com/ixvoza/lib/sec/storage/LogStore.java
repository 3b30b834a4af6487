package com.ixvoza.lib.sec.storage;

import com.ixvoza.lib.sec.Event;
import com.ixvoza.lib.sec.storage.model.LogRecord;

/**
 * Interface for local storage.
 */
public interface LogStore {
    /**
     * Inserts a new event into the local storage.
     * @param event the event to be stored.
     */
    void insert (Event event);

    /**
     * Assigns the provided user to all rows without user assigned.
     * @param username the user to assign.
     */
    void assignUser (String username);

    /**
     * Fetches all unqiue non-NULL users in the database.
     * @return returns an array of all unique non-null users fetched from the database.
     */
    String[] getUsers ();

    /**
     * Fetches all events in the database for the supplied username.
     * @param username the user belonging the data to be fetched.
     * @param limitEvents the limit on the number of events to fetch.
     * @return returns an array of all events fetched from the database.
     */
    LogRecord[] getEventsByUser (String username, int limitEvents);

    /**
     * Fetches all events in the database filtering out any younger than the supplied ttlTimestamp.
     * @param ttlTimestamp the timestamp used to filter out any logs younger than this.
     * @param limitEvents the limit on the number of events to fetch.
     * @return returns an array of all events fetched from the database.
     */
    LogRecord[] getEventsOlderThan (long ttlTimestamp, int limitEvents);

    /**
     * Deletes all events based on the supplied array of records.
     * @param records the records containing IDs to be deleted from the database.
     */
    void delete (LogRecord[] records);

    /**
     * Deletes all log events in the database.
     */
    void clearAll ();

    /**
     * Trims the database to prevent it growing to large.
     * The trimming is based on the maximum event age and the maximum number of events.
     */
    public void trim ();

    /**
     * Ensures that the database is created.
     */
    void ensureCreated ();
}
