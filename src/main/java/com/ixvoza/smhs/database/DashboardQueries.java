/*
 * Static helpers that read and write dashboard modules, profile rows and status flags through the
 * app's content provider, each reader opening its own query and closing the cursor in a finally
 * block. Module rows come from the dboard URI and are turned into widgets by ModuleFactory; the
 * service-module lists also load the "filter" profile rows and the stored first-start time so each
 * widget can decide whether it qualifies. Most readers swallow failures and return a fallback such
 * as null, -1, false or an empty list, so callers cannot tell an error from an empty result.
 * Writes go straight through the ContentResolver or are queued in a BulkBatch and sent with one
 * execute call.
 */
package com.ixvoza.smhs.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.ixvoza.smhs.database.baseclasses.ProviderUris;
import com.ixvoza.smhs.database.bulk.BulkBatch;
import com.ixvoza.smhs.module.ModuleFactory;
import com.ixvoza.smhs.module.ModuleList;
import com.ixvoza.smhs.module.ModuleRecord;
import com.ixvoza.smhs.dashboard.widget.DashboardWidget;
import com.ixvoza.smhs.dashboard.widget.Top4AppsModule;
import com.ixvoza.smhs.dashboard.widget.VideoWidget;
import com.ixvoza.smhs.support.DeviceInfo;
import com.ixvoza.smhs.support.Logger;
import com.ixvoza.smhs.uri.StatusUris;

public class DashboardQueries {

    // ── Dashboard existence checks ───────────────────────────────────

    /**
     * Check if any dashboard modules exist
     */
    public static boolean hasDashboards(Context ctx) {
        // -1 stays when the query throws or returns no row, so failure, an empty table and a zero
        // count all end as false.
        int count = -1;
        try {
            CursorReader query = new CursorReader(queryDashboardCount(ctx));
            try {
                count = query.moveToFirst() ? query.getInt("dashboardCount") : -1;
            } finally {
                query.close();
            }
        } catch (Exception e) {
        }
        return count > 0;
    }

    /**
     * Sends raw SQL as the selection to the raw-query URI, so the provider is expected to run it
     * as a whole statement rather than as a WHERE clause.
     */
    private static android.database.Cursor queryDashboardCount(Context ctx) {
        return ctx.getContentResolver().query(
                ProviderUris.rawQueryUri(ctx),
                null, "SELECT COUNT(*) AS dashboardCount FROM dboard", null, null);
    }

    /**
     * Get a specific module by ID
     */
    public static DashboardWidget getModule(Context ctx, String moduleId) {
        // Builds the widget with the Context-taking factory method, unlike findModule, which runs
        // the same ModuleID query but builds from the row alone.
        try {
            CursorReader query = new CursorReader(queryModule(ctx, moduleId));
            try {
                // Only the first matching row is used; a missing ID or any exception gives null.
                if (query.moveToFirst()) {
                    return ModuleFactory.createModule(ctx, query);
                }
            } finally {
                query.close();
            }
        } catch (Exception e) {
        }
        return null;
    }

    private static android.database.Cursor queryModule(Context ctx, String moduleId) {
        return ctx.getContentResolver().query(
                ProviderUris.dboardUri(ctx),
                null, "ModuleID = ?", new String[]{moduleId}, null);
    }

    /**
     * Get a module by ID, built from the cursor row alone
     */
    public static DashboardWidget findModule(Context ctx, String moduleId) {
        try {
            CursorReader query = new CursorReader(queryModuleById(ctx, moduleId));
            try {
                if (query.moveToFirst()) {
                    return ModuleFactory.fromRow(query);
                }
            } finally {
                query.close();
            }
        } catch (Exception e) {
        }
        return null;
    }

    private static android.database.Cursor queryModuleById(Context ctx, String moduleId) {
        return ctx.getContentResolver().query(
                ProviderUris.dboardUri(ctx),
                null, "ModuleID = ?", new String[]{moduleId}, null);
    }

    /**
     * Get the launcher (Top4Apps) module
     */
    public static Top4AppsModule getLauncherModule(Context ctx) {
        // Takes the first row whose category is "launcher"; if the factory builds some other
        // widget type for it, null is returned instead of a failed cast.
        try {
            CursorReader query = new CursorReader(queryLauncherModule(ctx));
            try {
                if (query.moveToFirst()) {
                    DashboardWidget module = ModuleFactory.createModule(ctx, query);
                    if (module instanceof Top4AppsModule) {
                        return (Top4AppsModule) module;
                    }
                }
            } finally {
                query.close();
            }
        } catch (Exception e) {
        }
        return null;
    }

    private static android.database.Cursor queryLauncherModule(Context ctx) {
        return ctx.getContentResolver().query(
                ProviderUris.dboardUri(ctx),
                null, "category=?", new String[]{"launcher"}, null);
    }

    // ── Service module queries ────────────────────────────────────────

    /**
     * Get service modules that match the user's service profile
     */
    public static ModuleList getMyServiceModules(Context ctx) {
        return loadFilteredModules(ctx, true);
    }

    /**
     * Get all service modules matching profile (without the isMyServices filter)
     */
    public static ModuleList getAllServiceModules(Context ctx) {
        return loadFilteredModules(ctx, false);
    }

    /**
     * Shared body of the two service-module lists; myServicesOnly only adds the isMyServices
     * clause to the selection, everything else is the same.
     */
    private static ModuleList loadFilteredModules(Context ctx, boolean myServicesOnly) {
        ModuleList modules = new ModuleList();
        // May be null if the profile query fails; it is passed to matchesRules unchanged.
        ModuleRecord[] rules = getServiceUsages(ctx, "filter");

        // 0 when the variable was never stored; acceptTermsAndConditions is what writes it.
        long firstStartTime = VariableStore.getLongVariable(ctx, "clientfirststarttime", 0L);

        try {
            CursorReader query = new CursorReader(queryFilteredModules(ctx, myServicesOnly));
            try {
                // Rows arrive in InsertionOrder, so the returned list keeps that order;
                // getCurrentDashboard indexes into it.
                while (query.moveToNext()) {
                    DashboardWidget module = ModuleFactory.createModule(ctx, query);
                    // Roaming state is read again for every row rather than once before the loop.
                    if (module.matchesRules(rules, DeviceInfo.isInternationalRoaming(ctx), Long.valueOf(firstStartTime))) {
                        modules.add(module);
                    }
                }
            } finally {
                query.close();
            }
        } catch (Exception e) {
            // Any exception, including one from a single row, throws away modules already
            // collected and returns an empty list.
            Logger.logException(e);
            modules = new ModuleList();
        }
        return modules;
    }

    /**
     * For true this yields "isMyServices LIKE 'true' AND category NOT LIKE ? AND (status LIKE ? OR
     * status LIKE ? OR status LIKE ?)"; the four placeholders bind in order to the four values
     * from getModuleStatusArgs, so both must change together.
     */
    private static String buildModuleFilterSelection(boolean myServicesOnly) {
        String prefix = myServicesOnly ? "isMyServices LIKE 'true' AND " : "";
        return prefix
                + "category"
                + " NOT LIKE ? AND ("
                + "status"
                + " LIKE ? OR "
                + "status"
                + " LIKE ? OR "
                + "status"
                + " LIKE ?)";
    }

    private static String[] getModuleStatusArgs() {
        // In LIKE the "_" matches any single character and "%" any run, so "error_%" matches
        // "error" followed by at least one more character, such as "error_timeout".
        return new String[]{"launcher", "ok", "error_%", "partial_data"};
    }

    private static android.database.Cursor queryFilteredModules(Context ctx, boolean myServicesOnly) {
        return ctx.getContentResolver().query(
                ProviderUris.dboardUri(ctx),
                null, buildModuleFilterSelection(myServicesOnly),
                getModuleStatusArgs(), "InsertionOrder");
    }

    // ── Module iteration ──────────────────────────────────────────────

    /**
     * Get all modules sorted by insertion order
     */
    public static ModuleList getModulesInInsertionOrder(Context ctx) {
        // Unlike the other readers there is no catch here, so query or factory exceptions reach
        // the caller.
        CursorReader query = new CursorReader(queryModulesWithUrl(ctx));
        try {
            ModuleList modules = new ModuleList();
            while (query.moveToNext()) {
                DashboardWidget module = ModuleFactory.fromRow(query);
                modules.add(module);
            }
            return modules;
        } finally {
            query.close();
        }
    }

    /**
     * Only rows with a url are listed; updateModuleTypeAndUrl is what sets that column.
     */
    private static android.database.Cursor queryModulesWithUrl(Context ctx) {
        return ctx.getContentResolver().query(
                ProviderUris.dboardUri(ctx),
                null, "url IS NOT NULL", null, "InsertionOrder");
    }

    /**
     * Get the current dashboard module (by currentdashboardindex)
     */
    public static DashboardWidget getCurrentDashboard(Context ctx) {
        // The stored index counts positions in the full service-module list, not module IDs; with
        // index 3 and only two modules, get throws and null is returned.
        int currentIndex = VariableStore.getIntVariable(ctx, "currentdashboardindex", 0);
        ModuleList modules = getAllServiceModules(ctx);
        try {
            return modules.get(currentIndex);
        } catch (Exception e) {
            return null;
        }
    }

    // ── Update operations ─────────────────────────────────────────────

    /**
     * Mark a module as not new
     */
    public static void markModuleNotNew(Context ctx, String moduleId) {
        ContentValues values = new ContentValues();
        // Stored as the text "false", not a boolean value.
        values.put("newdash", "false");
        ctx.getContentResolver().update(
                ProviderUris.dboardUri(ctx),
                values,
                "ModuleID = ?",
                new String[]{moduleId});
    }

    /**
     * Update new flags for modules based on insertion time and badge days
     */
    public static void clearNewModuleBadges(Context ctx) {
        int badgeDays = VariableStore.getIntVariable(ctx, "newmodulebadgedays", 7);
        // With the default of 7 days this is 604,800,000 ms; the long literal keeps the product in
        // long arithmetic.
        long cutoff = 86400000L * badgeDays; // milliseconds per day

        ContentValues values = new ContentValues();
        values.put("newdash", "false");
        // Every row inserted before now minus the cutoff loses its new flag, including rows that
        // were already cleared.
        ctx.getContentResolver().update(
                ProviderUris.dboardUri(ctx),
                values,
                "InsertionTime < ?",
                new String[]{String.valueOf(System.currentTimeMillis() - cutoff)});
    }

    // ── Profile/Service queries ───────────────────────────────────────

    /**
     * Get service usages matching a specific usage filter
     */
    public static ModuleRecord[] getServiceUsages(Context ctx, String usage) {
        try {
            CursorReader query = new CursorReader(queryServiceUsages(ctx, usage));
            try {
                // Sized from the row count up front so each row fills one slot; no rows give an
                // empty array, while a failure gives null.
                ModuleRecord[] records = new ModuleRecord[query.getCount()];
                int i = 0;
                while (query.moveToNext()) {
                    ModuleRecord record = new ModuleRecord();
                    // Profile columns map onto the record as name to key, usage to label, expiry
                    // to timestamp, sequence to count and value to url.
                    record.setKey(query.getString("name"));
                    record.setLabel(query.getString("usage"));
                    record.setTimestamp(query.getLong("expiry").longValue());
                    record.setCount(query.getInt("sequence"));
                    record.setUrl(query.getString("value"));
                    records[i++] = record;
                }
                return records;
            } finally {
                query.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    private static android.database.Cursor queryServiceUsages(Context ctx, String usage) {
        return ctx.getContentResolver().query(
                ProviderUris.profileUri(ctx),
                null, "usage = ?", new String[]{usage}, null);
    }

    /**
     * Get names of expired service usages
     */
    public static String[] getExpiredServiceNames(Context ctx, long currentTime) {
        try {
            CursorReader query = new CursorReader(queryExpiredServices(ctx, currentTime));
            try {
                // Rows whose expiry is below currentTime; the caller supplies the clock, so
                // passing 0 selects only rows with a smaller expiry.
                String[] names = new String[query.getCount()];
                int i = 0;
                while (query.moveToNext()) {
                    names[i++] = query.getString("name");
                }
                return names;
            } finally {
                query.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    private static android.database.Cursor queryExpiredServices(Context ctx, long currentTime) {
        return ctx.getContentResolver().query(
                ProviderUris.profileUri(ctx),
                null, "expiry < ?",
                new String[]{String.valueOf(currentTime)}, null);
    }

    /**
     * Get the maximum profile sequence number
     */
    public static int getMaxSequence(Context ctx) {
        // -1 covers both a failed query and a missing row.
        int maxSeq = -1;
        try {
            CursorReader query = new CursorReader(queryMaxSequence(ctx));
            try {
                maxSeq = query.moveToFirst() ? query.getInt("maxSequence") : -1;
            } finally {
                query.close();
            }
        } catch (Exception e) {
        }
        return maxSeq;
    }

    private static android.database.Cursor queryMaxSequence(Context ctx) {
        return ctx.getContentResolver().query(
                ProviderUris.rawQueryUri(ctx),
                null, "SELECT MAX(sequence) AS maxSequence FROM profile", null, null);
    }

    /**
     * Get a profile setting value by name
     */
    public static String getSettingValue(Context ctx, String name) {
        String value = null;
        try {
            CursorReader query = new CursorReader(querySettingValue(ctx, name));
            try {
                value = query.moveToFirst() ? query.getString("value") : null;
            } finally {
                query.close();
            }
        } catch (Exception e) {
            value = null;
        }
        return value;
    }

    private static android.database.Cursor querySettingValue(Context ctx, String name) {
        // Ordered by sequence ascending, so when several rows share a name the one with the lowest
        // sequence wins.
        return ctx.getContentResolver().query(
                ProviderUris.profileUri(ctx),
                new String[]{"value"}, "name = ?",
                new String[]{name}, "sequence");
    }

    // ── Status checks ─────────────────────────────────────────────────

    /**
     * Check if the device is vanilla
     */
    public static boolean isVanillaDevice(ContentResolver cr) {
        boolean isVanilla = false;
        try {
            CursorReader query = new CursorReader(cr.query(StatusUris.vanillaUri, null, null, null, null));
            try {
                // Defaults to false both when the status provider returns no row and when the
                // query throws.
                isVanilla = query.moveToFirst() ? query.getBoolean("is_vanilla") : false;
            } finally {
                query.close();
            }
        } catch (Exception e) {
        }
        return isVanilla;
    }

    /**
     * Check if AuthLib is available; assumed available when the query fails
     */
    public static boolean isAuthLibAvailable(Context ctx) {
        // Failure yields true, but a successful query with no row yields false, since available is
        // reset to false before querying.
        boolean available;
        try {
            available = false;
            CursorReader query = new CursorReader(queryAuthLibAvailable(ctx));
            try {
                if (query.moveToFirst()) {
                    available = query.getBoolean("has_authlib_available");
                }
            } finally {
                query.close();
            }
        } catch (Exception e) {
            available = true;
        }
        return available;
    }

    private static android.database.Cursor queryAuthLibAvailable(Context ctx) {
        return ctx.getContentResolver().query(StatusUris.authlibUri, null, null, null, null);
    }

    // ── Bulk operations for dashboard management ──────────────────────

    /**
     * Delete profile, dashboard and variable data in one batch
     */
    public static void deleteAllData(Context ctx) {
        // All three deletes pass no selection, so every row of profile, dboard and varmap is
        // removed; they are queued and sent by one execute call.
        BulkBatch batch = new BulkBatch(ProviderUris.globalDataUri(ctx));
        batch.addDelete(ProviderUris.profileUri(ctx), null, null);
        batch.addDelete(ProviderUris.dboardUri(ctx), null, null);
        batch.addDelete(ProviderUris.varMapUri(ctx), null, null);
        batch.execute(ctx.getContentResolver());
    }

    /**
     * Mark terms and conditions as accepted
     */
    public static void acceptTermsAndConditions(Context ctx) {
        BulkBatch batch = new BulkBatch(ProviderUris.globalDataUri(ctx));
        // Both writes are queued as updates through the batch, with none of the insert fallback
        // that setStringVariable has.
        VariableStore.updateBooleanVariable(batch, ctx, "termsandconditionsaccepted", true);
        // This time becomes the first-start value that loadFilteredModules passes to every
        // widget's matchesRules.
        VariableStore.updateLongVariable(batch, ctx, "clientfirststarttime", System.currentTimeMillis());
        batch.execute(ctx.getContentResolver());
    }

    /**
     * Update module type, URL and insertion order
     */
    public static void updateModuleTypeAndUrl(Context ctx, String moduleId, String type, String remoteUrl, int order) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("url", remoteUrl);
        // InsertionOrder drives the sort of both the filtered and the insertion-order module
        // lists.
        values.put("InsertionOrder", order);
        ctx.getContentResolver().update(
                ProviderUris.dboardUri(ctx), values,
                "ModuleID = ?", new String[]{moduleId});
    }

    /**
     * Update a module's extra data
     */
    public static void updateModuleExtra(Context ctx, VideoWidget module) {
        ContentValues values = new ContentValues();
        // The row is matched by module.getKey(), which is assumed to equal its ModuleID.
        values.put("extra", module.getJsonData());
        ctx.getContentResolver().update(
                ProviderUris.dboardUri(ctx), values,
                "ModuleID = ?", new String[]{module.getKey()});
    }
}
