package com.ixvoza.smhs.database.mapper;

import android.content.Context;

import com.ixvoza.smhs.database.bulk.BulkBatch;
import com.ixvoza.smhs.net.HttpResponse;
import com.ixvoza.smhs.network.HttpRedirectException;
import com.ixvoza.smhs.network.HttpStatusException;
import com.ixvoza.smhs.network.RetryAfterException;

import java.net.HttpURLConnection;

/**
 * {@link UpdateTask} is the abstract class which represents the fundament for the update implementations.
 * They have to validate the data got by {@link #validate()} and set it into the database.
 */
public abstract class UpdateTask {
    private HttpResponse config;
    private Context context;
    private UpdateStatus status;

    public void setContext(Context context) {
        this.context = context;
    }

    public void setStatus(UpdateStatus status) {
        this.status = status;
    }

    public UpdateStatus getStatus() {
        return status;
    }

    public HttpResponse getConfig() {
        return config;
    }

    public Context getContext() {
        return context;
    }

    /**
     * setConfig() sets the status to READY, so a new task is always READY.
     */
    public UpdateTask(HttpResponse config, Context context) {
        this.setConfig(config);
        this.setContext(context);
    }

    /**
     * Sets the {@link HttpResponse}. If it is not a valid one will be signaled in {@link #validate()}.
     *
     * @param config - The {@link HttpResponse} to use
     */
    public void setConfig(HttpResponse config) {
        // Setting a new response resets the status, so a task left in ERROR can be validated
        // again.
        this.setStatus(UpdateStatus.READY);
        this.config = config;
    }

    /**
     * Validates the status code of the {@link HttpResponse}. Implementations parse its data here.
     *
     * @throws HttpStatusException Invalid status code
     * @throws UnsupportedOperationException Lack of implementation of the logic that needs a particular status
     */
    public void validate() throws HttpStatusException {
        // Only ERROR is ordered below READY, so this fails only after a failed validation.
        if (this.getStatus().ordinal() < UpdateStatus.READY.ordinal())
            throw new UnsupportedOperationException("Bad status: " + this.getStatus().toString());

        // A null response passes this check.
        if (this.getConfig() != null) {
            if (this.getConfig().getStatusCode() == HttpURLConnection.HTTP_NOT_MODIFIED)
                throw new HttpRedirectException();
            else if (this.getConfig().getStatusCode() == HttpURLConnection.HTTP_UNAVAILABLE)
                throw new RetryAfterException(this.getConfig().getRetryAfter());
            else if (this.getConfig().getStatusCode() == HttpURLConnection.HTTP_OK || this.getConfig().getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                // Do nothing!
            } else
                throw new HttpStatusException(this.getConfig().getStatusCode());
        }
    }

    /**
     * This method is there to be implemented.
     * That condition if(this.getStatus().ordinal() < UpdateStatus.DATA_PROCESSING_COMPLETED.ordinal()) can be removed in the implementation
     * so the check of the status is moved there
     *
     * @param bulkBatch The current {@link BulkBatch} you shall write to. Call addInsert* method to write to the database
     * @throws UnsupportedOperationException Lack of implementation of the logic that needs a particular status
     */
    public void checkCanWriteDatabase(BulkBatch bulkBatch) {
        // Writing is allowed only after the data has been processed, that is at
        // DATA_PROCESSING_COMPLETED or DATABASE_UPDATED.
        if (this.getStatus().ordinal() < UpdateStatus.DATA_PROCESSING_COMPLETED.ordinal())
            throw new UnsupportedOperationException("Bad status: " + this.getStatus().toString());
    }
}
