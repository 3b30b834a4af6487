/*
 * Bridges the widget package com.ixvoza.smhs and the master package com.ixvoza.vodafone360updates,
 * acting differently according to which package it runs in. The static helpers send explicit
 * intents to the other package's AppSyncService, and each acts only when run in its expected
 * package. onHandleIntent handles two actions: the update action redraws widgets in the widget
 * package, and in the master package the DATA action is repacked into a Bundle and run locally
 * through RefreshService.startFromBundle.
 */
package com.ixvoza.smhs.services;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixvoza.smhs.StartWidget;
import com.ixvoza.smhs.events.BaseEvent;
import com.ixvoza.smhs.support.Logger;
import com.ixvoza.smhs.support.Navigation;
import com.ixvoza.smhs.widget.DashboardWidget;

public class SyncService extends IntentService {
    /**
     * Bundle keys that carry the original action and extras from onHandleIntent into
     * RefreshService.startFromBundle.
     */
    public static final String EXTRA_ACTION = "com.ixvoza.smhs.services.extra.ACTION";
    public static final String EXTRA_INTENT ="com.ixvoza.smhs.services.extra.INTENT";

	public SyncService() {
		super("SyncService");
	}

	/**
	 * Acts only inside the master package, and forwards the intent to a component in
	 * com.ixvoza.smhs; intent.getExtras() must be non-null for putExtras.
	 */
	public static void graphicRefresh(Context context, Intent intent){
        Logger.debug("SyncService.graphicRefresh");
        if("com.ixvoza.vodafone360updates".equals(context.getPackageName())) {
            Logger.debug("SyncService.graphicRefresh send intent to Snow action");
            Intent i = new Intent();
            i.setComponent(new ComponentName("com.ixvoza.smhs", "com.ixvoza.vodafone360updates.snow.services.AppSyncService"));
            i.setAction(intent.getAction());
            i.putExtras(intent.getExtras());
            context.startService(i);
        }
	}

	/**
	 * The check on this package, plus master presence, means only com.ixvoza.smhs forwards to
	 * the master app's AppSyncService.
	 */
	public static void dataRefresh(Context context, boolean full, boolean htcOrSamsungRefresh, BaseEvent.ViewType viewType, boolean manual){
        Logger.debug("SyncService.dataRefresh");
        if("com.ixvoza.smhs".equals(context.getPackageName()) && StartWidget.masterIsPresent(context.getApplicationContext())) {
            Logger.debug("SyncService.dataRefresh send intent to katniss");
            Intent i = new Intent("com.ixvoza.smhs.services.action.DATA");
            i.setComponent(new ComponentName("com.ixvoza.vodafone360updates", "com.ixvoza.vodafone360updates.katniss.services.AppSyncService"));
            // The extras use the same keys that RefreshService.performRefresh reads from a DATA
            // intent.
            i.putExtra(RefreshService.EXTRA_VIEWTYPE, viewType.toString());
            i.putExtra(RefreshService.EXTRA_FULL, full);
            i.putExtra(RefreshService.EXTRA_MANUAL, manual);
            i.putExtra(RefreshService.EXTRA_HTC_OR_SAMSUNG_REFRESH, htcOrSamsungRefresh);
            context.startService(i);
        }
	}

	/**
	 * Same routing as dataRefresh, but only the module id is sent.
	 */
	public static void singleDashboardRefresh(Context context, String moduleId){
        Logger.debug("SyncService.singleDashboardRefresh");
        if("com.ixvoza.smhs".equals(context.getPackageName()) && StartWidget.masterIsPresent(context.getApplicationContext())) {
            Logger.debug("SyncService.singleDashboardRefresh send intent to katniss");
            Intent i = new Intent("com.ixvoza.smhs.services.action.DATA");
            i.setComponent(new ComponentName("com.ixvoza.vodafone360updates", "com.ixvoza.vodafone360updates.katniss.services.AppSyncService"));

            i.putExtra(RefreshService.EXTRA_INDIVIDUAL_MODULEID, moduleId);
            context.startService(i);
        }
	}

	@Override
	protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();

		Logger.debug("SyncService.onHandleIntent " + action);

        // Any other action, or a matching action in the other package, does nothing.
        if ("com.ixvoza.smhs.SMHS_ACTION_UPDATE_SERVICE".equals(action)) {
            //for datarefreshfinished
            if("com.ixvoza.smhs".equals(getApplicationContext().getPackageName()) && DashboardWidget.hasWidgets(getApplicationContext())) {
				Logger.debug("SyncService.onHandleIntent dataRefreshFinished ");
                Navigation.refreshAll(getApplicationContext(), true, false, BaseEvent.ViewType.WIDGET_BIG);
            }

        } else if ("com.ixvoza.smhs.services.action.DATA".equals(action)) {
            //for data refresh
            if("com.ixvoza.vodafone360updates".equals(getApplicationContext().getPackageName())) {
				Logger.debug("SyncService.onHandleIntent startMyService");

                Bundle args = new Bundle();
                args.putString(EXTRA_ACTION, intent.getAction());
                args.putBundle(EXTRA_INTENT, intent.getExtras());

                RefreshService.startFromBundle(getApplicationContext(), args);

            }
        }
	}
}
