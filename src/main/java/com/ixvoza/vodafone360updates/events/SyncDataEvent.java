/*
 * Event describing the outcome of one data sync. It records whether it failed with a
 * CommunicationError, its trigger, whether data changed, whether the sync and its dynamic part
 * finished, and how long since the given start time.
 */
package com.ixvoza.vodafone360updates.events;

import com.ixvoza.vodafone360updates.agent.SyncTrigger;
import com.ixvoza.vodafone360updates.communication.socontroller.CommunicationError;

public class SyncDataEvent {

    private boolean success;
    private CommunicationError error;
    private SyncTrigger requestType;
    private long requestTime;
    private boolean finished;
    private boolean dataModified;
    /**
     * Only the six-argument constructor changes this; the others leave it true.
     */
    private boolean dynamicFinished = true;


    public SyncDataEvent(CommunicationError error, SyncTrigger requestType, long previousRequestMilis, boolean finished) {
        // success is derived solely from the error: any non-null error makes the event a failure.
        this.success = (error == null);
        this.error = error;
        this.requestType = requestType;
        // previousRequestMilis is a start timestamp, not a duration; with a start of 10,000 and a
        // current time of 10,500 the stored value is 500 ms.
        this.requestTime = System.currentTimeMillis() - previousRequestMilis;
        this.finished = finished;
    }

    public SyncDataEvent(CommunicationError error, SyncTrigger requestType, boolean dataModified, long previousRequestMilis, boolean finished, boolean dynamicFinished) {
        this.success = (error == null);
        this.error = error;
        this.requestType = requestType;
        this.dataModified = dataModified;
        this.requestTime = System.currentTimeMillis() - previousRequestMilis;
        this.finished = finished;
        this.dynamicFinished = dynamicFinished;
    }

    public SyncDataEvent(CommunicationError error, SyncTrigger requestType, long previousRequestMilis) {
        // Without an explicit flag the sync counts as finished.
        this(error, requestType, previousRequestMilis, true);
    }

    public SyncDataEvent(CommunicationError error, SyncTrigger requestType, boolean dataModified, long previousRequestMilis) {
        this(error, requestType, previousRequestMilis, true);
        // Set after chaining because the delegated constructor leaves dataModified false.
        this.dataModified = dataModified;
    }

    public boolean isSuccess() {
        return success;
    }

    public CommunicationError getError() {
        return error;
    }

    public SyncTrigger getRequestType() {
        return requestType;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isDataModified() {
        return dataModified;
    }

    public boolean isDynamicFinished() {
        return dynamicFinished;
    }

    @Override
    public String toString() {
        return "SyncDataEvent{" +
                "success=" + success +
                ", error=" + error +
                ", requestType=" + requestType +
                ", requestTime=" + requestTime +
                ", finished=" + finished +
                ", isDataModified=" + dataModified +
                ", dynamicFinished=" + dynamicFinished +
                '}';
    }
}
