/*
 * Performs the widget's data sync on a background worker thread when the master app is absent, and
 * otherwise hands the request to SyncService. startRefresh and refreshSingleDashboard pack flags
 * into a DATA intent, onHandleIntent throttles runs to one per five minutes, and performRefresh
 * checks SIM, connectivity and a stored retry-after deadline before building a SyncRequest and
 * running it with retries. Retry state persists between runs in VariableStore keys such as
 * retryaftertime and consecutive_network_fail_num. Each run of performRefresh ends by clearing
 * new-module badges and redrawing all views through Navigation.refreshAll.
 */
package com.ixvoza.smhs.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixvoza.smhs.StartWidget;
import com.ixvoza.smhs.database.DashboardQueries;
import com.ixvoza.smhs.database.VariableStore;
import com.ixvoza.smhs.events.BaseEvent;
import com.ixvoza.smhs.events.SmapiManager;
import com.ixvoza.smhs.net.CookieHelper;
import com.ixvoza.smhs.network.HttpServerException;
import com.ixvoza.smhs.network.NetworkException;
import com.ixvoza.smhs.network.RetryAfterException;
import com.ixvoza.smhs.network.TermsRequiredException;
import com.ixvoza.smhs.support.DeviceInfo;
import com.ixvoza.smhs.support.Logger;
import com.ixvoza.smhs.support.Navigation;
import com.ixvoza.smhs.sync.SyncRequest;
import com.ixvoza.smhs.sync.SyncRequestFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class RefreshService extends IntentService {

    /**
     * Keys are built from the Class object's toString, so they begin with "class ", e.g. "class
     * com.ixvoza.smhs.services.RefreshService.EXTRA_FULL".
     */
    public static final String EXTRA_VIEWTYPE = RefreshService.class + ".EXTRA_VIEWTYPE";
    public static final String EXTRA_FULL = RefreshService.class + ".EXTRA_FULL";
    public static final String EXTRA_MANUAL = RefreshService.class + ".EXTRA_MANUAL";
    public static final String EXTRA_INDIVIDUAL_MODULEID = RefreshService.class + ".EXTRA_INDIVIDUAL_MODULEID";
    public static final String EXTRA_HTC_OR_SAMSUNG_REFRESH = RefreshService.class + ".EXTRA_HTC_OR_SAMSUNG_REFRESH";

	//JobService extra set
    public static final String EXTRA_JOBSERVICE = RefreshService.class + ".EXTRA_JOBSERVICE";
	public static final String EXTRA_JOBSERVICE_NEEDSRESCHEDULE = RefreshService.class + ".EXTRA_JOBSERVICE_NEEDSRESCHEDULE";
	public static final String EXTRA_JOBPARAMETERS = RefreshService.class + ".EXTRA_JOBPARAMETERS";


    /**
     * Per service instance, so the five-minute throttle starts again at zero whenever the service
     * is recreated; as an IntentService it stops itself once its queue is empty.
     */
    private long lastRefreshTime = 0;

    public RefreshService() {
        // The name labels the worker thread that runs onHandleIntent.
        super("DataService");
    }

    /**
     * Runs the sync here when the master app is absent; otherwise passes the request to
     * SyncService, and only when the package is com.ixvoza.smhs.
     */
    public static void startRefresh(Context context, boolean full, boolean htcOrSamsungRefresh, BaseEvent.ViewType viewType, boolean manual) {

        if(!StartWidget.masterIsPresent(context)) {
            Intent i = new Intent(context, RefreshService.class);
            i.setAction("com.ixvoza.smhs.services.action.DATA");
            i.putExtra(EXTRA_VIEWTYPE, viewType.toString());
            i.putExtra(EXTRA_FULL, full);
            i.putExtra(EXTRA_MANUAL, manual);
            i.putExtra(EXTRA_HTC_OR_SAMSUNG_REFRESH, htcOrSamsungRefresh);
            // All three flags travel as extras and are read back in performRefresh with false as
            // the default.
            context.startService(i);

        } else if("com.ixvoza.smhs".equals(context.getPackageName())) {
        	SyncService.dataRefresh(context, full, htcOrSamsungRefresh, viewType, manual);
        }
    }
    /**
     * Rebuilds a DATA intent from the action and extras bundle packed by
     * SyncService.onHandleIntent, so the original intent's keys are reused unchanged.
     */
    public static void startFromBundle(Context context, Bundle args){
        Intent i = new Intent(context, RefreshService.class);
        i.setAction(args.getString(SyncService.EXTRA_ACTION));
        i.putExtras(args.getBundle(SyncService.EXTRA_INTENT));
        context.startService(i);
    }

    public static void refreshSingleDashboard(Context context, String moduleId){

        if(!StartWidget.masterIsPresent(context)) {
            Intent i = new Intent(context, RefreshService.class);
            i.setAction("com.ixvoza.smhs.services.action.DATA");
            // Only the module id is sent; performRefresh then reads full and manual as false and
            // falls back to WIDGET_BIG for the view type.
            i.putExtra(EXTRA_INDIVIDUAL_MODULEID, moduleId);
            context.startService(i);
        } else if("com.ixvoza.smhs".equals(context.getPackageName())) {
        	SyncService.singleDashboardRefresh(context, moduleId);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;

        final String action = intent.getAction();
		Logger.debug(" onHandleIntent action " + action + " --> " + getApplicationContext().getPackageName());
        if ("com.ixvoza.smhs.services.action.DATA".equals(action)) {
            long now = System.currentTimeMillis();
            // 300000 ms is five minutes. The first intent always runs because lastRefreshTime
            // starts at 0; after a run at time T, an intent at T+2 min is dropped and one at T+6
            // min runs. Intents with other actions are ignored.
            if(lastRefreshTime + 300000L <  now) {
                lastRefreshTime = now;
                performRefresh(intent);
            } else {
                Logger.info("Data refresh - dropping refresh since grace time is not elapsed");
            }
        }
    }

    private void performRefresh(Intent intent){
        boolean full = intent.getBooleanExtra(EXTRA_FULL, false);
        boolean manual = intent.getBooleanExtra(EXTRA_MANUAL, false);
        boolean htcOrSamsungRefresh = intent.getBooleanExtra(EXTRA_HTC_OR_SAMSUNG_REFRESH, false);
        String moduleId = intent.getStringExtra(EXTRA_INDIVIDUAL_MODULEID);

        StartWidget.checkAndInitApp(getApplicationContext());
        BaseEvent.ViewType viewType = parseViewType(intent);

        SyncRequest request = null;
        //do data refresh
        if (DeviceInfo.isSimReady(this.getApplicationContext())) {
            if (DeviceInfo.isConnected(this.getApplicationContext())) {

                if(isRetryAllowed(getApplicationContext())) {
                    request = createSyncRequest(getApplicationContext(), viewType, full, moduleId, manual);
                    if(request != null){
                        runSyncWithRetries(getApplicationContext(), request, viewType, manual);
                    }
                }

            } else {
                Logger.warn("Data refresh - Not connected");
            }
        } else {
            Logger.warn("Data refresh - Sim not ready");
        }

        DashboardQueries.clearNewModuleBadges(getApplicationContext());
        boolean hasChanges = request != null && request.hasChanges();

        Navigation.refreshAll(getApplicationContext(), hasChanges, htcOrSamsungRefresh, viewType);
    }

    private BaseEvent.ViewType parseViewType(Intent intent){
        BaseEvent.ViewType viewType;
        try {
            // Enum.valueOf throws NullPointerException when the extra is missing and
            // IllegalArgumentException for an unknown name; both fall back to WIDGET_BIG.
            viewType = BaseEvent.ViewType.valueOf(intent.getStringExtra(EXTRA_VIEWTYPE));
        } catch (Exception e) {
            viewType = BaseEvent.ViewType.WIDGET_BIG;
        }
        return viewType;
    }

    private boolean isRetryAllowed(Context context){
        // retryaftertime holds an absolute wall-clock deadline in ms; the Long.MIN_VALUE default
        // means no stored deadline always allows a refresh.
        long lastRetryAfterTime = VariableStore.getLongVariable(context, "retryaftertime", Long.MIN_VALUE);

        if(System.currentTimeMillis() > lastRetryAfterTime) {
            return true;
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            Logger.warn("Data refresh - No data refresh allowed due to server overload/crash untill: %s",
                    dateFormat.format(new Date(lastRetryAfterTime)));
            return false;
        }
    }

    private SyncRequest createSyncRequest(Context context, BaseEvent.ViewType viewType, boolean fullRefresh, String moduleId, boolean manual){
        int networkType = DeviceInfo.getConnectionType(context);
        return SyncRequestFactory.create(context, viewType, networkType, fullRefresh, moduleId, manual);
    }

    /**
     * Makes retries + 1 attempts (the stored retryattempts, default 3, gives 4), counting i down
     * to 0. Any outcome other than a generic exception sets i to 0 so the loop's decrement ends
     * it. Generic failures retry at once with no delay, and the consecutive-failure bookkeeping
     * runs only when the last attempt fails.
     */
    private void runSyncWithRetries(Context context, SyncRequest request, BaseEvent.ViewType viewType, boolean manual){
        boolean fail = true;
        boolean consecutiveFailureCaptured = false;
        long startTime = System.currentTimeMillis();
        int consecutiveNetworkFailNum = VariableStore.getIntVariable(context, "consecutive_network_fail_num", 0);

        int retries = VariableStore.getIntVariable(context, "retryattempts", 3);

        // Loaded once before the loop; every attempt reuses the same request, which reset() clears
        // before each execute.
        SmapiManager.reloadData(request.getSmapiParams());

        for (int i = retries; i >= 0; i--) {
            Logger.info("Data refresh - retries " + i);
            try{
                request.reset();
                request.execute(context);
                request.finish(startTime, true);
                // fail is cleared only here and on NetworkException; server, terms and retry-after
                // errors leave data_refresh_failed true.
                fail = false;
                i = 0;
                markFullRefreshDone(context);
                Logger.info("Data refresh - Completed");
            } catch(HttpServerException ex) {
                Logger.warn("Data refresh - Unsupported OpCo");
                // Unlike the other handled errors, finish is not called here.
                i = 0;
            } catch(TermsRequiredException ex) {
                Logger.warn("Data refresh - Need to accept terms and conditions");
                request.finish(startTime, false);
                i = 0;

                if(manual) {
                    Navigation.openTermsAndConditions(context);
                }
            } catch(RetryAfterException ex) {
                Logger.warn("Data refresh - Server overload");
                i = 0;
                request.finish(startTime, false);

                // getRetryAfter is taken as seconds: a value of 120 stores now + 120000 ms, which
                // isRetryAllowed then enforces.
                VariableStore.setLongVariable(context, "retryaftertime", System.currentTimeMillis() + ex.getRetryAfter() * 1000L);
            } catch (NetworkException e) {
                fail = false;
                Logger.warn("Data refresh - No refresh to execute");
                i = 0;
            } catch (Exception ex){
                Logger.logExceptionWithMessage(ex, "Data refresh - Failed to sync with the server");
                request.finish(startTime, false);

                // Reached only when the final attempt fails. The first such run just raises the
                // stored counter from 0 to 1; a second consecutive one sets a 6-to-12-hour
                // deadline and, since consecutiveFailureCaptured stays false, the counter is reset
                // to 0 after the loop.
                if (i <= 0) {
                    if(consecutiveNetworkFailNum < 1) {
                        //first consecutive failure: only count it
                        consecutiveNetworkFailNum++;
                        VariableStore.setIntVariable(context, "consecutive_network_fail_num", consecutiveNetworkFailNum);
                        //don't reset the counter in next step
                        consecutiveFailureCaptured = true;
                    } else {
                        Random rand = new Random();
                        //wait a random time between six and twelve hours
                        long retryAfterTime = System.currentTimeMillis() + 1000*60*60*6 + rand.nextInt(1000*60*60*6);
                        VariableStore.setLongVariable(context, "retryaftertime", retryAfterTime);
                      }
                }
            }
        }

        VariableStore.setBooleanVariable(context, "data_refresh_failed", fail);
        // Resets the counter after any run that did not record a new first failure, including a
        // success that follows one failed run.
        if(!consecutiveFailureCaptured && consecutiveNetworkFailNum > 0) {
            VariableStore.setIntVariable(context, "consecutive_network_fail_num", 0);
        }

        // Cookies are flushed after the attempt loop whatever its outcome; a failure is logged,
        // and a failure while logging is itself caught.
        try {
            CookieHelper cookieHelper = new CookieHelper();
            cookieHelper.flushCookies();
        } catch (Exception e) {
            try {
                Logger.error("Cannot load Cookie Manager: %s", e.getMessage());
            } catch (Exception ex) {
                Logger.logExceptionWithMessage(ex, "Data refresh");
            }
        }
    }

    private void markFullRefreshDone(Context context) {
        // The flag is set when the connection state is anything other than
        // ConnectionState.CONNECTED.
        boolean isMobileDataFullRefreshDone = DeviceInfo.getConnectionState(context) != com.ixvoza.smhs.support.ConnectionState.CONNECTED;
        if (isMobileDataFullRefreshDone) {
            VariableStore.setBooleanVariable(context, "mobile_data_full_refresh_done", true);
        }
    }
}
