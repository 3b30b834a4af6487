/*
 * Turns a configuration HTTP response into app settings and dashboard entries, and queues their
 * database writes into a BulkBatch. validate parses the JSON body into fields and moves the status
 * to DATA_PROCESSING_COMPLETED. checkCanWriteDatabase, which the base class refuses before that
 * status, then writes settings, the entity tag and expiry, the dashboards, and a delete of
 * dashboards no longer listed. getModules reads the same parsed mappers together with stored
 * dashboard rows, so it too needs validate to have filled services.
 */
package com.ixvoza.smhs.database.mapper;

import android.content.Context;

import com.ixvoza.smhs.database.DashboardQueries;
import com.ixvoza.smhs.database.VariableStore;
import com.ixvoza.smhs.database.baseclasses.ProviderUris;
import com.ixvoza.smhs.database.bulk.BulkBatch;
import com.ixvoza.smhs.module.AppUpdateConfig;
import com.ixvoza.smhs.module.ModuleList;
import com.ixvoza.smhs.module.ModuleRecord;
import com.ixvoza.smhs.dashboard.widget.DashboardWidget;
import com.ixvoza.smhs.net.HttpResponse;
import com.ixvoza.smhs.network.HttpDetailException;
import com.ixvoza.smhs.network.HttpStatusException;
import com.ixvoza.smhs.support.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigUpdateTask extends UpdateTask {
    private int retryAttempts;
    private int badgeDays;
    private boolean displayRefreshTime;
    private boolean autorotation;
    private AppUpdateConfig updatePopupPolicy;
    private boolean hideIcon;

    private DashboardMapper[] services;

    public ConfigUpdateTask(HttpResponse config, Context context) {
        super(config, context);
    }

    @Override
    public void validate() throws HttpStatusException {
        // Status-code checks run outside the try below, so their exceptions reach the caller
        // without resetting the fields.
        super.validate();

        try {
            JSONObject rawConfig = new JSONObject(this.getConfig().getBodyAsString());

            try {
                // A missing updatePopupPolicy object, or any JSONException while reading it, falls
                // back to the default AppUpdateConfig instead of failing the whole parse.
                this.updatePopupPolicy = new AppUpdateConfig(rawConfig.getJSONObject("updatePopupPolicy"));
            } catch (JSONException exception) {
                this.updatePopupPolicy = new AppUpdateConfig();
            }

            // Absent keys default to 3 attempts and 7 badge days; the two booleans default to
            // false.
            this.retryAttempts = rawConfig.optInt("retryAttempts", 3);
            this.badgeDays = rawConfig.optInt("badgeDays", 7);
            this.displayRefreshTime = rawConfig.optBoolean("displayRefreshTime");
            this.autorotation = rawConfig.optBoolean("autorotation");

            // getJSONArray throws when services is missing or not an array, which sends control to
            // the outer catch and marks the task ERROR.
            JSONArray services = rawConfig.getJSONArray("services");
            
            this.hideIcon = rawConfig.optBoolean("hideIcon", true);

            // With an empty array, services keeps its previous value, or becomes empty if it had none.
            if (services.length() > 0 || this.services == null) {
                this.services = new DashboardMapper[services.length()];
                for (int i = 0; i < services.length(); i++) {
                    try {
                        JSONObject data = services.getJSONObject(i);
                        // A mapper whose constructor throws leaves a null slot that is dropped
                        // below. One that fails validate is already stored, gets handleError and
                        // is kept.
                        this.services[i] = new DashboardMapper(data, this.getContext(), this.getConfig().isUnauthorized());
                        this.services[i].setStatusCode(i);
                        this.services[i].validate();
                    } catch (Exception exception) {
                        if (this.services[i] != null) {
                            this.services[i].handleError(exception);
                        }
                        Logger.error("Bad static dashboard: number %d", i);
                    }
                }
                // Compacts the array so writeServices and getModules never meet a null slot.
                List<DashboardMapper> parsed = new ArrayList<DashboardMapper>();
                for (DashboardMapper mapper : this.services) {
                    if (mapper != null) {
                        parsed.add(mapper);
                    }
                }
                this.services = parsed.toArray(new DashboardMapper[parsed.size()]);
            }

            this.setStatus(UpdateStatus.DATA_PROCESSING_COMPLETED);
        } catch (Exception e) {
            // Any parse failure leaves updatePopupPolicy and services null. The base check in
            // checkCanWriteDatabase rejects the ERROR status, because it ranks below
            // DATA_PROCESSING_COMPLETED.
            this.retryAttempts = 3;
            this.displayRefreshTime = false;
            this.updatePopupPolicy = null;
            this.services = null;
            this.setStatus(UpdateStatus.ERROR);
            throw new HttpDetailException("Configuration mapper failed [" + e.getMessage() + "]");
        }
    }

    public void writeConfigEtagAndExpiry(BulkBatch bulkBatch) {
        // Records the response's entity tag and its age under the configuration variable names.
        VariableStore.updateStringVariable(bulkBatch, this.getContext(), "configurationetag", this.getConfig().getEtag());
        VariableStore.updateLongVariable(bulkBatch, this.getContext(), "configurationexpiretime", this.getConfig().getAge());

        this.setStatus(UpdateStatus.DATABASE_UPDATED);
    }

    @Override
    public void checkCanWriteDatabase(BulkBatch bulkBatch) {
        // Throws UnsupportedOperationException unless validate has completed.
        super.checkCanWriteDatabase(bulkBatch);

        this.writeConfigEtagAndExpiry(bulkBatch);

        VariableStore.updateIntVariable(bulkBatch, this.getContext(), "retryattempts", this.retryAttempts);
        VariableStore.updateIntVariable(bulkBatch, this.getContext(), "newmodulebadgedays", this.badgeDays);
        VariableStore.updateBooleanVariable(bulkBatch, this.getContext(), "displayrefreshtime", this.displayRefreshTime);

        // Long.MAX_VALUE marks autorotation as off. When on, an existing timestamp is kept, and
        // the current time is written only if the stored value, read through the context rather
        // than the batch, is still that marker. When off, the marker is written back.
        if (this.autorotation) {
            if (VariableStore.getLongVariable(this.getContext(), "autorotation_last_time", Long.MAX_VALUE) == Long.MAX_VALUE) {
                VariableStore.updateLongVariable(bulkBatch, this.getContext(), "autorotation_last_time", System.currentTimeMillis());
            }
        } else {
            VariableStore.updateLongVariable(bulkBatch, this.getContext(), "autorotation_last_time", Long.MAX_VALUE);
        }

        // A remindertime of -1 stands for a mandatory update; otherwise the policy's reminder
        // interval in minutes is stored.
        VariableStore.updateIntVariable(bulkBatch, this.getContext(), "remindertime", this.updatePopupPolicy.isMandatory() ? -1 : this.updatePopupPolicy.getReminderIntervalMins());
        VariableStore.updateIntVariable(bulkBatch, this.getContext(), "marketversion", this.updatePopupPolicy.getMarketVersion());

        this.writeServices(bulkBatch);

        this.setStatus(UpdateStatus.DATABASE_UPDATED);
    }

    private void writeServices(BulkBatch bulkBatch) {
        for (DashboardMapper mapper : this.services) {
            DashboardWidget newDModule = mapper.getDashboard();
            // Remote dashboards already stored only get their action type, target and priority
            // refreshed, through a direct DashboardQueries call rather than the batch. New or
            // non-remote ones are written by their own mapper.
            if (mapper.getDashboard().isRemote() && DashboardQueries.findModule(getContext(), newDModule.getKey()) != null) {
                DashboardQueries.updateModuleTypeAndUrl(getContext(), newDModule.getKey(), newDModule.getActionType(), newDModule.getActionTarget(), newDModule.getPriority());
            } else {
                mapper.checkCanWriteDatabase(bulkBatch);
            }
        }

        String deleteWhereClause = "";
        List<String> deleteWhereArgs = new ArrayList<String>();
        try {
            // With no services, no delete is queued and stored dashboards are left in place.
            if (services.length > 0) {
                deleteWhereClause += "ModuleID NOT IN (";
                for (DashboardMapper mapper : services) {
                    deleteWhereClause += "?, ";
                    deleteWhereArgs.add(mapper.getDashboard().getKey());
                }
                // Drops the trailing ", " and closes the list. For keys a and b, the clause is
                // ModuleID NOT IN (?, ?) with arguments {a, b}, matching rows whose ModuleID is
                // not among the configured keys.
                deleteWhereClause = deleteWhereClause.substring(0, deleteWhereClause.length() - 2) + ")";

                String[] currentRows = deleteWhereArgs.toArray(new String[deleteWhereArgs.size()]);
                bulkBatch.addDelete(ProviderUris.dboardUri(this.getContext()), deleteWhereClause, currentRows);
            }
        } catch (Exception exception) {
            Logger.logException(exception);
        }
    }

    public ModuleList getModules() {
        ModuleList moduleList = new ModuleList();
        // A remote module already in the database is returned as the stored record, with the
        // configuration's action type, target and priority applied, matching what writeServices
        // writes. All other modules are returned as parsed.
        for (DashboardMapper mapper : this.services) {
            DashboardWidget module = mapper.getDashboard();
            if (module.isRemote()) {
                DashboardWidget dbModule = DashboardQueries.findModule(getContext(), module.getKey());
                if (dbModule == null) {
                    moduleList.add(module);
                } else {
                    dbModule.setActionType(module.getActionType());
                    dbModule.setActionTarget(module.getActionTarget());
                    dbModule.setPriority(module.getPriority());
                    moduleList.add(dbModule);
                }
            } else {
                moduleList.add(module);
            }
        }
        return moduleList;
    }

    public String[] getModuleIds(ModuleRecord[] records) {
        if (this.getStatus().ordinal() >= UpdateStatus.DATA_PROCESSING_COMPLETED.ordinal()) {
            ArrayList<String> ids = new ArrayList<String>();

            return ids.toArray(new String[ids.size()]);
        } else {
            return null;
        }
    }
}
