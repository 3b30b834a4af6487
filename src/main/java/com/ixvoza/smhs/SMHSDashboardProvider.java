/*
 * App widget provider for the dashboard widget. On update and delete it compares the stored widget
 * count with the live count, queues add or delete events, and enables the package broadcast
 * receiver only while widgets exist. Updates start a refresh through RefreshService, flagged as a
 * full refresh when the device is connected, its state is not CONNECTED and no such refresh has
 * been recorded yet. Every broadcast first re-checks the companion package and clears the provider
 * URI cache. A launcher resize broadcast is turned into new size options, which are stored per
 * widget id in VariableStore, as are sizes from normal option changes.
 */
package com.ixvoza.smhs;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.ixvoza.smhs.database.VariableStore;
import com.ixvoza.smhs.database.baseclasses.ProviderUris;
import com.ixvoza.smhs.events.BaseEvent.ViewType;
import com.ixvoza.smhs.events.SmapiManager;
import com.ixvoza.smhs.events.widget.WidgetAddEvent;
import com.ixvoza.smhs.events.widget.WidgetDelEvent;
import com.ixvoza.smhs.receivers.PackageBroadcastReceiver;
import com.ixvoza.smhs.services.RefreshService;
import com.ixvoza.smhs.support.DeviceInfo;
import com.ixvoza.smhs.support.ConnectionState;
import com.ixvoza.smhs.support.Logger;
import com.ixvoza.smhs.support.Navigation;
import com.ixvoza.smhs.widget.DashboardWidget;
import com.ixvoza.smhs.widget.WidgetDimensions;

public class SMHSDashboardProvider extends AppWidgetProvider {

    /**
     * Builds a new RemoteViews on main_layout on each call, so callers never share an instance.
     */
    public static RemoteViews getRemoteView(final Context context) {
        return new RemoteViews(context.getPackageName(), R.layout.main_layout);
    }

    public static float getWidgetRatio() {
        return 1.62f;
    }

    @Override
    public void onEnabled(final Context context) {
        super.onEnabled(context);

        Logger.info("--->Enabled");

    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);

        Logger.info("-->onDisabled");

        // Runs when the last instance of this provider is removed and queues a delete event
        // whatever the stored count is.
        SmapiManager.addEvent(new WidgetDelEvent(DeviceInfo.getBearer(context), ViewType.WIDGET_BIG));
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        Logger.info("-->onDeleted");

        // The count is reconciled before widget_count is written below, because syncWidgetCount
        // compares against the previously stored value.
        syncWidgetCount(context);
        setReceiverEnabled(context);

        // Stores the live count every time, so the stored value matches DashboardWidget even when
        // syncWidgetCount saw no difference and wrote nothing.
        VariableStore.setIntVariable(context, "widget_count", DashboardWidget.getWidgetCount(context));

        // Removes all four stored sizes for each deleted id, so no sizes remain for these ids.
        for (int widgetId : appWidgetIds) {
            VariableStore.removeVariable(context, WidgetDimensions.landscapeHeightKey(widgetId));
            VariableStore.removeVariable(context, WidgetDimensions.portraitHeightKey(widgetId));
            VariableStore.removeVariable(context, WidgetDimensions.landscapeWidthKey(widgetId));
            VariableStore.removeVariable(context, WidgetDimensions.portraitWidthKey(widgetId));
        }

        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Logger.info("-->Update");

        syncWidgetCount(context);
        setReceiverEnabled(context);

        // The second argument comes from the pending full-refresh check; the other flags are
        // passed as false, with the big-widget view type.
        RefreshService.startRefresh(context,
                isMobileDataRefreshPending(context),
                false,
                ViewType.WIDGET_BIG,
                false);
    }

    /**
     * Checks whether a full refresh is still due: none has been done over mobile data yet,
     * and the device is connected while its connection state is not CONNECTED.
     *
     * @param context the context
     * @return true if the full refresh should be done now
     */
    private boolean isMobileDataRefreshPending(Context context) {
        boolean mobileDataFullRefreshDone = VariableStore.getBooleanVariable(context, "mobile_data_full_refresh_done");
        if (!mobileDataFullRefreshDone) {
            boolean connected = DeviceInfo.isConnected(context);
            // Any state other than CONNECTED counts as mobile here, so this flags the
            // non-CONNECTED case and does not test for a cellular link.
            boolean mobile = DeviceInfo.getConnectionState(context) != ConnectionState.CONNECTED;

            Logger.info("mobileDataFullRefreshDone: %s, connected: %s, mobile: %s",
                    mobileDataFullRefreshDone, connected, mobile);

            if (connected && mobile) {
                Logger.info("Performing full refresh (finally on mobile)");
                return true;
            }
        }

        // Reached when the full refresh is already recorded, or when the device is not both
        // connected and in a non-CONNECTED state.
        Logger.info("mobileDataFullRefreshDone: %s", mobileDataFullRefreshDone);
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info("-->onReceive");

        // Re-evaluated on every broadcast and written into the StartWidget cache, so later
        // masterIsPresent calls see the current package state.
        StartWidget.setMasterIsPresent(StartWidget.checkMasterIsPresent(context));

        ProviderUris.clearCache();

        // A null intent only triggers a feed refresh and is handed to super without any resize or
        // UI-refresh handling.
        if (intent == null) {
            Navigation.refreshFeed(context, ViewType.WIDGET_BIG);
        } else {
            if ("com.sec.android.widgetapp.APPWIDGET_RESIZE".contentEquals(intent.getAction())) {
                // Resize handling needs the widget options API, which exists only from API 16.
                if (Build.VERSION.SDK_INT >= 16) {
                    applyWidgetResize(context, intent);
                }
            }

            // Runs for every non-null intent, after any resize handling, and passes the intent's
            // extras along.
            Navigation.startUiRefresh(context, intent.getExtras(), ViewType.WIDGET_BIG);
        }

        // The base class dispatches the standard widget actions to onUpdate, onDeleted and the
        // other callbacks after the custom handling above.
        super.onReceive(context, intent);
    }

    /**
     * Turns a resize broadcast carrying widgetId and cell spans into size options. Each of the
     * four dimensions that differs from the value last stored for the widget is snapped to a whole
     * multiple of its span; all four are then stored and passed to onAppWidgetOptionsChanged.
     */
    @TargetApi(16)
    protected void applyWidgetResize(Context context, Intent intent) {
        final AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(context);

        final int widgetId = intent.getIntExtra("widgetId", AppWidgetManager.INVALID_APPWIDGET_ID);

        final int spanx = intent.getIntExtra("widgetspanx", 0);
        final int spany = intent.getIntExtra("widgetspany", 0);

        if (mAppWidgetManager == null) {
            return;
        }

        final Bundle oldOptions = mAppWidgetManager.getAppWidgetOptions(widgetId);

        // Missing extras default to an invalid id or zero spans and end here. The zero-span check
        // also keeps snapToStep from dividing by zero.
        if (widgetId <= 0 || spanx <= 0 || spany <= 0) {

            return;
        }

        final Bundle mNewOptions = new Bundle();
        int minw = oldOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int maxh = oldOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
        int maxw = oldOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
        int minh = oldOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

        // Pairing used throughout: portrait width is the minimum width, portrait height the
        // maximum height, landscape width the maximum width and landscape height the minimum
        // height. A value equal to the stored one is kept as it is.
        if (minw != VariableStore.getIntVariable(context, WidgetDimensions.portraitWidthKey(widgetId), 0)) {
            minw = snapToStep(spanx, minw);
        }

        if (maxh != VariableStore.getIntVariable(context, WidgetDimensions.portraitHeightKey(widgetId), 0)) {
            maxh = snapToStep(spany, maxh);
        }

        if (maxw != VariableStore.getIntVariable(context, WidgetDimensions.landscapeWidthKey(widgetId), 0)) {
            maxw = snapToStep(spanx, maxw);
        }

        if (minh != VariableStore.getIntVariable(context, WidgetDimensions.landscapeHeightKey(widgetId), 0)) {
            minh = snapToStep(spany, minh);
        }
        mNewOptions.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, maxh);
        mNewOptions.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, minw);
        mNewOptions.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, minh);
        mNewOptions.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, maxw);
        // The values are stored before the call below. The portrait width there then equals minw,
        // so its width check passes and it writes the same four values again.
        VariableStore.setIntVariable(context, WidgetDimensions.portraitHeightKey(widgetId), maxh);
        VariableStore.setIntVariable(context, WidgetDimensions.portraitWidthKey(widgetId), minw);
        VariableStore.setIntVariable(context, WidgetDimensions.landscapeHeightKey(widgetId), minh);
        VariableStore.setIntVariable(context, WidgetDimensions.landscapeWidthKey(widgetId), maxw);

        onAppWidgetOptionsChanged(context, mAppWidgetManager, widgetId, mNewOptions);
    }

    // Divides value into at least step cells of at most 110 each and returns the size of step such cells.
    private int snapToStep(int step, int value) {
        int threshold = 110;

        // Example with step 4 and value 500: k is 125, above 110, so cellSize becomes 5 and k 100;
        // the result is 100 * 4 = 400. With step 3 and value 301, k is 100 at once and the result
        // is 300, because integer division drops the remainder.
        int k = value / step;
        int cellSize = step;

        while (k > threshold) {
            k = value / ++cellSize;
        }

        cellSize = (value / cellSize) * step;
        return cellSize;
    }

    @Override
    @TargetApi(16)
    public void onAppWidgetOptionsChanged(Context context,
                                          AppWidgetManager appWidgetManager,
                                          int appWidgetId,
                                          Bundle newOptions) {
        // Null options skip the storage and go straight to the base class.
        if (newOptions != null) {
            if (Build.VERSION.SDK_INT >= 16) {
                int currentWidth = VariableStore.getIntVariable(context,
                        WidgetDimensions.portraitWidthKey(appWidgetId),
                        0);

                final int width = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);

                // Sizes are stored only the first time (stored width 0) or when the minimum width
                // does not grow. For example, with 300 stored, a new width of 250 is written, but
                // 350 leaves all four stored values as they were.
                if ((currentWidth == 0) || (width <= currentWidth)) {
                    VariableStore.setIntVariable(context, WidgetDimensions.portraitWidthKey(appWidgetId), width);

                    final int height = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
                    VariableStore.setIntVariable(context, WidgetDimensions.portraitHeightKey(appWidgetId), height);

                    final int maxWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
                    VariableStore.setIntVariable(context, WidgetDimensions.landscapeWidthKey(appWidgetId), maxWidth);

                    // The minimum height is stored as the landscape height, the same pairing that
                    // applyWidgetResize uses.
                    final int maxHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
                    VariableStore.setIntVariable(context, WidgetDimensions.landscapeHeightKey(appWidgetId), maxHeight);

                }
            }
        }

        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * Compares the stored widget_count with the live count and, on any difference, stores the live
     * count and queues a single add or delete event. Equal counts do nothing.
     */
    private void syncWidgetCount(Context context) {
        int oldCount = VariableStore.getIntVariable(context, "widget_count", 0);
        int count = DashboardWidget.getWidgetCount(context);

        Logger.info("dbWidgetCount: %d, widgetCount: %d", oldCount, count);

        // Example: stored 0, live 3 makes oldCount 1, which is still below 3, so an add event is
        // queued and 3 is stored.
        if (oldCount < 1 && count > 1) {
            Logger.info("preembedded");
            oldCount = 1;
        }

        // One event per call however large the gap, so going from 1 to 4 widgets queues a single
        // add event.
        if (oldCount < DashboardWidget.getWidgetCount(context)) {
            Logger.info("Adding WIDGET/ADD event");
            VariableStore.setIntVariable(context, "widget_count", count);
            SmapiManager.addEvent(new WidgetAddEvent(DeviceInfo.getBearer(context), ViewType.WIDGET_BIG));
        } else if (oldCount > DashboardWidget.getWidgetCount(context)) {
            Logger.info("Adding WIDGET/DEL event");
            VariableStore.setIntVariable(context, "widget_count", count);
            SmapiManager.addEvent(new WidgetDelEvent(DeviceInfo.getBearer(context), ViewType.WIDGET_BIG));
        }
    }

    private void setReceiverEnabled(Context context) {

        // The receiver is enabled only while at least one widget exists. DONT_KILL_APP keeps the
        // process running while the component state changes.
        int state = DashboardWidget.hasWidgets(context) ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        ComponentName extraWidget = new ComponentName(context, PackageBroadcastReceiver.class);

        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(extraWidget, state, PackageManager.DONT_KILL_APP);

    }
}
