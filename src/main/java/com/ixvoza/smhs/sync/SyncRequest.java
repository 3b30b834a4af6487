/*
 * Runs one data refresh and reports how it went. execute either refreshes one stored dashboard or
 * works through a fixed chain. It refetches the profile when forced or expired, then stops on
 * unaccepted mandatory terms or an unserved operator. It refetches services when forced, expired
 * or the profile changed. Last, it refreshes every remote dashboard that is forced, expired or
 * failed last time. The dashboard tasks share one batch that is written in a single call. The
 * changes flag records whether any step stored data until reset clears it, and finish logs the
 * timing and sends a manual or automatic refresh event.
 */
package com.ixvoza.smhs.sync;

import android.content.Context;

import com.facebook.device.yearclass.YearClass;
import com.ixvoza.smhs.dashboard.widget.DashboardWidget;
import com.ixvoza.smhs.database.DashboardQueries;
import com.ixvoza.smhs.database.VariableStore;
import com.ixvoza.smhs.database.baseclasses.ProviderUris;
import com.ixvoza.smhs.database.bulk.BulkBatch;
import com.ixvoza.smhs.database.mapper.ConfigUpdateTask;
import com.ixvoza.smhs.database.mapper.ProfileMapper;
import com.ixvoza.smhs.events.BaseEvent.ViewType;
import com.ixvoza.smhs.events.SmapiManager;
import com.ixvoza.smhs.events.refr.RefrArefrEvent;
import com.ixvoza.smhs.events.refr.RefrMrefrEvent;
import com.ixvoza.smhs.module.ModuleRecord;
import com.ixvoza.smhs.module.TermsAndConditions;
import com.ixvoza.smhs.net.AppConfig;
import com.ixvoza.smhs.net.HttpResponse;
import com.ixvoza.smhs.net.request.ProfileRequest;
import com.ixvoza.smhs.net.request.ServicesRequest;
import com.ixvoza.smhs.network.HttpServerException;
import com.ixvoza.smhs.network.NetworkException;
import com.ixvoza.smhs.network.TermsRequiredException;
import com.ixvoza.smhs.support.DeviceInfo;
import com.ixvoza.smhs.support.Logger;
import com.ixvoza.smhs.tasks.DashboardTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One data refresh of the widget against its API server: the profile ("profile/<mcc>"), then the
 * services document ("services/<profile urls>") with the dashboards, then each remote dashboard
 * from its own URL. A request for a single module refreshes only that dashboard.
 */
public class SyncRequest {

    private final ViewType viewType;
    private final int networkType;
    private final boolean full;
    private final String moduleId;
    private final boolean manual;
    private final AppConfig config;
    private final Context context;

    /**
     * Set by execute and refreshDashboards whenever they store data. Only reset clears it, so
     * after a failed attempt it can still be true from the steps that had already succeeded.
     */
    private boolean changes;

    SyncRequest(Context context, ViewType viewType, int networkType, boolean full, String moduleId, boolean manual) {
        this.viewType = viewType;
        this.networkType = networkType;
        this.full = full;
        this.moduleId = moduleId;
        this.manual = manual;
        // Keeps the application context, which lives as long as the process, rather than whatever
        // context the caller passed; finish uses it after execute has returned.
        this.context = context.getApplicationContext();
        this.config = new AppConfig(context, manual);
    }

    /**
     * @return the request context, which the event logger reads its headers from
     */
    public AppConfig getSmapiParams() {
        return config;
    }

    /**
     * Readies the request for another attempt.
     */
    public void reset() {
        changes = false;
    }

    /**
     * @return true when the last attempt stored new profile, services or dashboard data
     */
    public boolean hasChanges() {
        return changes;
    }

    /**
     * @throws TermsRequiredException  the profile asks for terms that are not accepted
     * @throws HttpServerException     the operator of the SIM is not served ("OpCo" XX)
     * @throws NetworkException        a single-module refresh for a module that is not stored
     * @throws IOException             a failed request, a bad response (RetryAfterException on 503)
     */
    public void execute(Context context) throws IOException, TermsRequiredException, NetworkException {
        // A single-module refresh skips the profile, terms, operator and services steps and goes
        // straight to that module's dashboard.
        if (moduleId != null) {
            DashboardWidget module = DashboardQueries.findModule(context, moduleId);
            if (module == null) {
                throw new NetworkException();
            }
            List<DashboardWidget> modules = new ArrayList<DashboardWidget>();
            modules.add(module);
            refreshDashboards(context, modules);
            return;
        }

        // One timestamp serves both expiry checks below. A stored expire time defaults to 0, so
        // with nothing stored any current time is later and the fetch runs.
        long now = System.currentTimeMillis();
        boolean profileChanged = false;
        if (full || now > VariableStore.getLongVariable(context, "profile_expire_time", 0L)) {
            // The stored etag goes with the request so the server can answer not-modified instead
            // of resending the profile.
            HttpResponse response = new ProfileRequest(context, config, viewType,
                    VariableStore.getStringVariable(context, "profile_etag", null)).execute(context);
            ProfileMapper profile = new ProfileMapper(response, context, config);
            // On not-modified only the preferences are saved and profileChanged stays false, so
            // the services step below runs only if forced or expired.
            if (response.isNotModified()) {
                profile.saveProfileToPrefs(context);
            } else {
                profile.validate();
                profile.saveToDatabase(context);
                profileChanged = true;
                changes = true;
            }
        }

        // Checked after the profile step and even when that step was skipped, so terms stored by
        // an earlier refresh still stop this one.
        TermsAndConditions terms = new TermsAndConditions(context);
        if (terms.isMandatory() && !terms.isAccepted()) {
            throw new TermsRequiredException(terms);
        }
        if ("XX".equalsIgnoreCase(DashboardQueries.getSettingValue(context, "OpCo"))) {
            throw new HttpServerException();
        }

        config.loadAll(context);
        ModuleRecord[] services = DashboardQueries.getServiceUsages(context, "url");
        // A changed profile forces the services request before its expiry time, e.g. with the
        // expiry still an hour ahead but a new profile stored above.
        if (full || profileChanged || now > VariableStore.getLongVariable(context, "configurationexpiretime", 0L)) {
            HttpResponse response = new ServicesRequest(context, config,
                    services == null ? new ModuleRecord[0] : services, viewType).execute(context);
            if (!response.isNotModified()) {
                ConfigUpdateTask task = new ConfigUpdateTask(response, context);
                task.validate();
                // The update is collected into a batch and applied in one execute call; changes is
                // set only after that call returns.
                BulkBatch batch = new BulkBatch(ProviderUris.globalDataUri(context));
                task.checkCanWriteDatabase(batch);
                batch.execute(context.getContentResolver());
                changes = true;
            }
        }

        List<DashboardWidget> remote = new ArrayList<DashboardWidget>();
        // A dashboard is picked only if it is remote and has an action target, and then only when
        // forced, expired or its last error code is not "ok".
        for (DashboardWidget module : DashboardQueries.getModulesInInsertionOrder(context)) {
            if (module.isRemote() && module.getActionTarget() != null
                    && (full || module.isExpired() || !"ok".equals(module.getErrorCode()))) {
                remote.add(module);
            }
        }
        refreshDashboards(context, remote);
    }

    private void refreshDashboards(Context context, List<DashboardWidget> modules) {
        if (modules.isEmpty()) {
            return;
        }
        // Service URLs and filters are read once and shared by every task, which all add to the
        // same batch.
        ModuleRecord[] services = DashboardQueries.getServiceUsages(context, "url");
        ModuleRecord[] filters = DashboardQueries.getServiceUsages(context, "filter");
        BulkBatch batch = new BulkBatch(ProviderUris.globalDataUri(context));
        for (DashboardWidget module : modules) {
            new DashboardTask(batch, config, context, services, filters, module, viewType).run();
        }
        // Written only when some task queued an operation, so a run in which no dashboard produced
        // data leaves changes untouched.
        if (batch.hasOperations()) {
            batch.execute(context.getContentResolver());
            changes = true;
        }
    }

    /**
     * Records the refresh: its time when it succeeded, and a refresh event (manual or automatic).
     */
    public void finish(long startTime, boolean success) {
        // The duration runs from the caller's start time to now and goes into the event and the
        // log whether or not the refresh succeeded.
        long duration = System.currentTimeMillis() - startTime;
        if (success) {
            // The success time is read anew rather than derived from startTime plus duration.
            VariableStore.setLongVariable(context, "last_refresh_time", System.currentTimeMillis());
        }
        String bearer = DeviceInfo.getBearer(context);
        // The automatic event also carries the device year class.
        if (manual) {
            SmapiManager.addEvent(new RefrMrefrEvent(bearer, viewType, duration, success));
        } else {
            SmapiManager.addEvent(new RefrArefrEvent(bearer, YearClass.get(context), viewType, duration, success));
        }
        Logger.info("Data refresh - finished in %d ms, success: %s, network type: %d", duration, success, networkType);
    }
}
