/*
 * Queue task that refreshes one dashboard widget. When the widget's rules match the given link
 * records, it sends a RefreshRequest and hands the response to a DashboardMapper. On a
 * not-modified response it only updates cache metadata; otherwise it validates and checks whether
 * the batch can be written to the database. The request time is reported as a loaded event, and
 * any exception marks the task failed while still letting the mapper record the error. Two tasks
 * are equal when their widgets are equal.
 */
package com.ixvoza.smhs.tasks;

import android.content.Context;

import com.facebook.device.yearclass.YearClass;
import com.task.queue.core.QueueTask;
import com.ixvoza.smhs.database.bulk.BulkBatch;
import com.ixvoza.smhs.database.mapper.DashboardMapper;
import com.ixvoza.smhs.events.BaseEvent;
import com.ixvoza.smhs.events.SmapiManager;
import com.ixvoza.smhs.events.dboard.DboardLoadedEvent;
import com.ixvoza.smhs.module.ModuleRecord;
import com.ixvoza.smhs.dashboard.widget.DashboardWidget;
import com.ixvoza.smhs.net.AppConfig;
import com.ixvoza.smhs.net.HttpResponse;
import com.ixvoza.smhs.net.request.RefreshRequest;
import com.ixvoza.smhs.support.DeviceInfo;
import com.ixvoza.smhs.support.Logger;

public class DashboardTask extends QueueTask {
    private DashboardWidget widget;
    private AppConfig client;
    private BulkBatch batch;
    private Context ctx;
    /**
     * Records passed to the widget's matchesRules check; run does nothing more when they do not
     * match.
     */
    private ModuleRecord[] links;
    private ModuleRecord[] modules;
    private BaseEvent.ViewType type;

    public void setContext(final Context context) {
        ctx = context;
    }

    public void setSession(final DashboardWidget session) {
        this.widget = session;
    }

    public void setClient(final AppConfig client) {
        this.client = client;
    }

    public void setStore(final BulkBatch store) {
        this.batch = store;
    }

    public void setViewType(final BaseEvent.ViewType viewType) {
        this.type = viewType;
    }

    public void setElements(final ModuleRecord[] elements) {
        this.modules = elements;
    }

    public void setLinks(final ModuleRecord[] links) {
        this.links = links;
    }

    public BulkBatch getStore() {
        return this.batch;
    }

    public ModuleRecord[] getLinks() {
        return this.links;
    }

    public DashboardWidget getSession() {
        return this.widget;
    }

    public AppConfig getClient() {
        return this.client;
    }

    public Context getContext() {
        return this.ctx;
    }

    /**
     * Before it executes, run reads the session, links, client, context, store and view type set
     * here.
     */
    public DashboardTask(final BulkBatch store, final AppConfig client, final Context context, final ModuleRecord[] elements, final ModuleRecord[] links, final DashboardWidget session, final BaseEvent.ViewType viewType) {
        super(false);
        this.setStore(store);
        this.setElements(elements);
        this.setLinks(links);
        this.setSession(session);
        this.setClient(client);
        this.setContext(context);
        this.setViewType(viewType);
    }

    @Override
    public boolean equals(final Object obj) {
        // Equality depends only on the widget, so getSession() must be non-null on this task.
        return obj instanceof DashboardTask && ((DashboardTask) obj).getSession().equals(getSession());
    }

    @Override
    public void run() {
        // Declared outside the try so the catch can still hand the mapper to handleFailure; it
        // stays null if the DashboardMapper constructor itself threw.
        DashboardMapper mapper = null;
        try {
            // Create a mapper for the provided dashboard session and context.
            mapper = new DashboardMapper(getSession(), getContext());

            if (getSession().matchesRules(getLinks())) {
                // Fetch dashboards from service, measuring completion time.
                long startTime = System.currentTimeMillis();
                final HttpResponse result = new RefreshRequest(getClient(), getSession(), type).execute(getContext());

                mapper.setConfig(result);

                // The end time is taken after setConfig, so the reported duration also covers
                // loading the response into the mapper.
                long endTime = System.currentTimeMillis();

                // If the data was not modified, only update the cache metadata.
                if (result.isNotModified()) {
                    mapper.updateCacheMetadata(getStore());
                } else {
                    mapper.validate();

                    // Unauthorized responses still go through validate and the database check, but
                    // the error status key is set first.
                    if (result.isUnauthorized()) {
                        mapper.setStatusKey("error_unauthorized");
                    }

                    mapper.checkCanWriteDatabase(getStore());
                }

                // Reached only on the matching-rules path with no exception; for example, a start
                // at 5000 and an end at 6200 are sent as "1200".
                recordLoadTime(endTime - startTime);
            }
        } catch (Exception ex) {
            handleFailure(mapper, ex);
        }
    }

    /**
     * Stores the exception on the task through setError, then, if a mapper exists, lets it record
     * the error and still runs the database write check before logging the session key.
     */
    private void handleFailure(final DashboardMapper mapper, final Exception ex) {
        setError(ex);
        if (mapper != null) {
            mapper.handleError(ex);
            mapper.checkCanWriteDatabase(getStore());
        }
        Logger.error("Dashboard failed [%s]: %s", getSession().getKey(), ex.getMessage());
    }

    private void recordLoadTime(final long time) {
        // The event combines the session id, the device's YearClass value, the view type, the
        // widget and the duration string.
        BaseEvent e = new DboardLoadedEvent(DeviceInfo.getSessionId(ctx), YearClass.get(ctx), type, widget, String.valueOf(time));
        SmapiManager.addEvent(e);
    }
}
