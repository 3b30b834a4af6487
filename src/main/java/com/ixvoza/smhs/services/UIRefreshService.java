/*
 * Redraws the dashboard home-screen widgets in response to start intents. onStartCommand drops
 * null intents and stops early when no widget is placed, loads the dashboard list and launcher
 * module once per service instance, and then, for the update action only, walks parallel arrays of
 * event actions and arguments. Clicks navigate, open screens or play video, slot clicks notify the
 * launcher module, and newData or an empty event list may auto-rotate. updateWidgets then renders
 * every widget with the current dashboard and the one navigated away from. The current index and
 * the last rotation time are kept in VariableStore and shared by all navigation methods.
 */
package com.ixvoza.smhs.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import com.ixvoza.homedoc.HomeDocClient;
import com.ixvoza.smhs.Config;
import com.ixvoza.smhs.StartWidget;
import com.ixvoza.smhs.module.ModuleList;
import com.ixvoza.smhs.dashboard.widget.DashboardWidget;
import com.ixvoza.smhs.dashboard.widget.Top4AppsModule;
import com.ixvoza.smhs.dashboard.widget.VideoWidget;
import com.ixvoza.smhs.database.CursorCsvExporter;
import com.ixvoza.smhs.database.DashboardQueries;
import com.ixvoza.smhs.database.VariableStore;
import com.ixvoza.smhs.database.baseclasses.ProviderUris;
import com.ixvoza.smhs.net.CookieHelper;
import com.ixvoza.smhs.support.DeviceInfo;
import com.ixvoza.smhs.support.ConnectionState;
import com.ixvoza.smhs.support.Logger;
import com.ixvoza.smhs.support.Navigation;
import com.ixvoza.smhs.events.BaseEvent;
import com.ixvoza.smhs.events.BaseEvent.ViewType;
import com.ixvoza.smhs.events.SmapiManager;
import com.ixvoza.smhs.events.dboard.DboardNavlEvent;
import com.ixvoza.smhs.events.dboard.DboardNavrEvent;

/**
 * Service to handle UI refreshing
 */
public class UIRefreshService extends Service {
	/**
	 * Built from the Class object's string form, so the value starts with "class " before the
	 * qualified name.
	 */
	public static final String ACTION_EVENT_NAME = UIRefreshService.class + ".ACTION_EVENT";

	private RefreshScope refreshScope;
	/**
	 * Null until the first accepted start command triggers reloadDashboards, and indexed by the
	 * stored current index.
	 */
	private ModuleList dashboards;

	private boolean displayRefreshTime;
	private long lastRefreshTime;
	/**
	 * True from onCreate until the first start command that passes the intent and widget checks,
	 * so loading happens lazily once per service instance.
	 */
	private boolean needsReload;

	/**
	 * Reloaded together with the dashboards; top-four slot clicks go to it and every widget
	 * renderer receives it.
	 */
	private Top4AppsModule dashboardRefresher;

	/**
	 * Epoch milliseconds of the last auto-rotation, mirrored in VariableStore.
	 */
	private long autoRotationLastTime;

	/**
	 * Returning null means the service can only be started, not bound.
	 */
	@Override
    public IBinder onBind(Intent intent) {
        return null;
    }

	@Override
	public void onCreate() {
		super.onCreate();

		refreshScope = RefreshScope.NONE;
		needsReload = true;
	}

	private ModuleList getDashboards() {
		return dashboards;
	}

	/**
	 * Returns the dashboard shown before a move, for the slide animation: after LEFT the index
	 * went down, so it takes index + 1, and after RIGHT index - 1, both wrapping. With 3
	 * dashboards and index 2, LEFT gives 0 and RIGHT gives 1. NONE, or any exception such as a
	 * null list, yields null.
	 */
	private DashboardWidget getNeighbourDashboard(NavDirection direction) {
		DashboardWidget dashboard = null;
		try {
			switch (direction) {
			case LEFT:
				int nidx = getCurrentIndex() + 1;
				if (nidx >= dashboards.size())
					nidx = 0;
				dashboard = dashboards.get(nidx);
				break;
			case RIGHT:
				nidx = getCurrentIndex() - 1;
				if (nidx < 0)
					nidx = dashboards.size() - 1;
				dashboard = dashboards.get(nidx);
				break;
			default:
				dashboard = null;
			}
		} catch (Exception e) {
		}
		return dashboard;
	}

	private void goToPreviousDashboard() {
		// For example index 0 of 4 dashboards wraps to 3, and index 2 becomes 1.
		int newIndex = getCurrentIndex();
		// The index only moves when dashboards are loaded
		setCurrentIndex((dashboards != null && --newIndex < 0) ? dashboards.size() - 1 : newIndex);
	}

	private void goToNextDashboard() {
		// Mirrors goToPreviousDashboard: index 3 of 4 wraps to 0, and with a null list the
		// unchanged index is written back.
		int newIndex = getCurrentIndex();
		if (dashboards != null) {
			newIndex++;
			if (newIndex >= dashboards.size()) {
				newIndex = 0;
			}
		}
		setCurrentIndex(newIndex);
	}

	private void setCurrentIndex(int newIndex) {
		// The index lives in VariableStore under this key rather than in a field; reloadDashboards
		// also writes the same key directly.
		VariableStore.setIntVariable(getApplicationContext(), "currentdashboardindex", newIndex);

	}

	private int getCurrentIndex() {
		return VariableStore.getIntVariable(getApplicationContext(), "currentdashboardindex", 0);
	}

	private DashboardWidget getCurrentDashboard() {
		// The stored index is used unchecked, so this relies on reloadDashboards keeping it inside
		// the list.
		return (getDashboards() == null || getDashboards().isEmpty()) ? null : getDashboards().get(getCurrentIndex());
	}

	private void reloadDashboards() {
		Logger.info("UI reload");

		dashboardRefresher = DashboardQueries.getLauncherModule(getApplicationContext());

		// Size of the previous list, 0 when none, so a first load can be told apart below.
		int before = dashboards != null ? dashboards.size() : 0;

		dashboards = DashboardQueries.getAllServiceModules(getApplicationContext());
		// The index is reset when an earlier non-empty list changed size. A first load keeps
		// the stored index unless it points past the end of the list.
		if ((before > 0 && before != dashboards.size()) || getCurrentIndex() >= dashboards.size()) {
			// For example, a list growing from 3 to 4 resets index 2 to 0, and a first load of 4
			// dashboards with stored index 5 also resets.
			VariableStore.setIntVariable(getApplicationContext(), "currentdashboardindex", 0);
		}
		displayRefreshTime = VariableStore.getBooleanVariable(getApplicationContext(), "displayrefreshtime");
		lastRefreshTime = VariableStore.getLongVariable(getApplicationContext(), "last_refresh_time", -1L);
		// Long.MAX_VALUE as the default keeps autoRotate from firing until a rotation time has
		// been stored.
		autoRotationLastTime = VariableStore.getLongVariable(getApplicationContext(), "autorotation_last_time", Long.MAX_VALUE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system passes a null intent when it restarts a sticky service; such a call does no
		// work.
		if (intent == null) {
			Logger.warn("Bad intent");
			return START_STICKY_COMPATIBILITY;
		}

		// Without a placed widget nothing is rendered, and START_NOT_STICKY keeps the system from
		// recreating the service.
		if (!com.ixvoza.smhs.widget.DashboardWidget.hasWidgets(getApplicationContext())) {
			Logger.info("No widget on screen");
			return START_NOT_STICKY;
		}

		// A count of -1 marks a list that has not been loaded yet.
		Logger.info("Action: %s, Dashboard count: %d", intent.getAction(), dashboards == null ? -1 : dashboards.size());

		if (needsReload) {
			reloadDashboards();
			this.needsReload = false;
			// An empty list right after loading starts a data refresh, but only in this package
			// name and when a master is reported present.
			if (dashboards.size() <= 0 && "com.ixvoza.smhs".equals(getPackageName()) && StartWidget.masterIsPresent(getApplicationContext())) {
				SyncService.dataRefresh(getApplicationContext(), false, false, BaseEvent.ViewType.WIDGET_BIG, false);
			}
		}

		// Only this action handles events and redraws widgets; any other action only causes the
		// lazy load above.
		if ("com.ixvoza.smhs.SMHS_ACTION_UPDATE_SERVICE".equals(intent.getAction())) {
			NavDirection rotated = NavDirection.NONE;

			// Lets handle various clicks
			String[] actions = intent.getStringArrayExtra("extraEventAction");
			// Parallel to actions: actionValues[i] is the argument of actions[i].
			String[] actionValues = intent.getStringArrayExtra("extraEventArg");

			ViewType viewType;
			// A missing extra makes valueOf throw on the null name, and an unknown name throws
			// too; both fall back to the big widget view type.
			try {
				viewType = BaseEvent.ViewType.valueOf(intent.getStringExtra("viewtype"));
			} catch (Exception ex) {
				viewType = BaseEvent.ViewType.WIDGET_BIG;
			}

			final String deviceId = DeviceInfo.getDeviceId(getApplicationContext());

			// With no actions the intent acts as a timer tick that may only auto-rotate.
			if (actions == null) {
				rotated = autoRotate();
			} else
				for (int i = 0; i < actions.length; i++) {
					Logger.info("Arg %s - %s", actions[i], actionValues == null ? "no values" : actionValues[i]);
					if ("click".equals(actions[i])) {
						rotated = handleClick(actionValues[i], viewType, deviceId);
						SyncService.graphicRefresh(getApplicationContext(), intent);
					} else if ("top4click".equals(actions[i])) {
						// Integer.valueOf throws NumberFormatException for a non-numeric slot
						// value, which ends the start command.
						handleTop4Click(Integer.valueOf(actionValues[i]), viewType);
					} else if ("newData".equals(actions[i])) {
						// Rotation runs before the optional reload, so reloadDashboards can still
						// reset the moved index if the list size changed.
						rotated = autoRotate();
						boolean reload = Boolean.parseBoolean(actionValues[i]);
						if (reload) {
							reloadDashboards();
						}
					}
				}

			// Runs once after all actions, so widgets show the final index and direction.
			updateWidgets(intent, rotated);

		}

		return START_NOT_STICKY;
	}

	/**
	 * Process a click event
	 * 
	 * @param action
	 *            what to do
	 * @param type
	 *            the source of this event
	 * @param deviceId
	 *            the id of the device
	 */
	private NavDirection handleClick(String action, ViewType type, String deviceId) {
		// The user action is recorded before dispatch, whatever the action turns out to be.
		HomeDocClient.recordUserAction(getBaseContext());
		return dispatchClick(action, type, deviceId);
	}

	/**
	 * Maps an action name to its effect and returns LEFT or RIGHT only for the arrow actions;
	 * unknown names do nothing and return NONE.
	 */
	private NavDirection dispatchClick(String action, ViewType type, String deviceId) {
		NavDirection rotate = NavDirection.NONE;

		Logger.info("Received click intent: %s", action);
		if ("iconappname".equals(action)) {
			Navigation.openUpdatesOrApp(getApplicationContext(), type);
			// With Config.dumpDb set, the profile, variable and dashboard tables go to CSV files
			// under external storage; a failure is logged and the click still completes.
			if (Config.dumpDb) {
				Logger.info("Dumping database");
				CursorCsvExporter dbdump = new CursorCsvExporter(getContentResolver());
				try {
					dbdump.exportToCsv(ProviderUris.profileUri(getApplicationContext()), Environment.getExternalStorageDirectory()
									+ "/smhs_debug_dbdump_profile");
					dbdump.exportToCsv(ProviderUris.varMapUri(getApplicationContext()), Environment.getExternalStorageDirectory()
									+ "/smhs_debug_dbdump_variables");
					dbdump.exportToCsv(ProviderUris.dboardUri(getApplicationContext()), Environment.getExternalStorageDirectory()
									+ "/smhs_debug_dbdump_dashboards");
				} catch (Exception e) {
					Logger.logExceptionWithMessage(e, "Cannot dump database");
				}
			}
		} else if ("leftarrow".equals(action)) {
			navigateLeft(type);
			rotate = NavDirection.LEFT;
		} else if ("rightarrow".equals(action)) {
			navigateRight(type);
			rotate = NavDirection.RIGHT;
		} else if ("dashboard".equals(action)) {
			final DashboardWidget dashboard = getCurrentDashboard();
			if (dashboard != null) {
				dashboard.dispatchViewType(type);
				markDashboardViewed(dashboard);
			}
		} else if ("playvideo".equals(action)) {
			final DashboardWidget dashboard = getCurrentDashboard();
			// The cast to VideoWidget relies on this URL check; only a dashboard with URL video1
			// is treated as a video.
			if (dashboard != null && "video1".equals(dashboard.getUrl())) {
				((VideoWidget) getCurrentDashboard()).playVideo(getApplicationContext(), type);
				markDashboardViewed(dashboard);
			}
		} else if ("selfupdate".equals(action)) {
			Navigation.openSelfUpdatePopup(getApplicationContext());
		}

		else if ("recovery_refresh".equals(action)) {
			RefreshService.startRefresh(getApplicationContext(), false, false, BaseEvent.ViewType.WIDGET_BIG, true);
		}

		return rotate;

	}

	/**
	 * dashboardRefresher must already be set by reloadDashboards; the slot number is passed
	 * through unchanged.
	 */
	private void handleTop4Click(int itemNumber, ViewType type) {
		HomeDocClient.recordUserAction(getBaseContext());
		dashboardRefresher.notifySlotView(itemNumber, type);
	}

	private void updateWidgets(Intent intent, NavDirection navigationDirection) {
		try {
			// Swipe is offered only with two or more dashboards.
			final boolean hasSwipe = getDashboards() != null && getDashboards().size() > 1;
			int[] ids = com.ixvoza.smhs.widget.DashboardWidget.getWidgetIds(getApplicationContext());
			// Any exception stops the loop, leaving the remaining widgets as they were.
			for (int forWidget : ids) {
				com.ixvoza.smhs.widget.DashboardWidget widget = new com.ixvoza.smhs.widget.DashboardWidget(getApplicationContext(), forWidget, dashboardRefresher);
				if (widget.hasWidgetInstances()) {
					// Render the widget layout after navigation, once per widget instance
					widget.refreshDashboard(hasSwipe, getCurrentDashboard(), getNeighbourDashboard(navigationDirection), navigationDirection);
					widget.pushUpdate();
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Current is read before the index changes, so the navigation event records the dashboard
	 * being left; nothing moves when no dashboard exists.
	 */
	public void navigateRight(ViewType type) {
		DashboardWidget current = getCurrentDashboard();
		if (current != null) {
			goToNextDashboard();
			SmapiManager.addEvent(new DboardNavrEvent(DeviceInfo.getDeviceId(getApplicationContext()), type, current));
			refreshCurrentDashboard();
		}
	}

	/**
	 * Same as navigateRight in the other direction, recorded with a DboardNavlEvent.
	 */
	public void navigateLeft(ViewType type) {
		DashboardWidget current = getCurrentDashboard();
		if (current != null) {
			goToPreviousDashboard();
			SmapiManager.addEvent(new DboardNavlEvent(DeviceInfo.getDeviceId(getApplicationContext()), type, current));
			refreshCurrentDashboard();
		}
	}

	/**
	 * Only a hidden dashboard is unhidden and marked not new, so repeated views write the store
	 * once.
	 */
	private void markDashboardViewed(DashboardWidget dashboard) {
		if (dashboard != null && dashboard.isHidden()) {
			dashboard.setHidden(false);
			DashboardQueries.markModuleNotNew(getApplicationContext(), dashboard.getKey());
		}
	}

	private void refreshCurrentDashboard() {
		DashboardWidget currentDashboard = getCurrentDashboard();
		// Refresh current dashboard if needed
		if (currentDashboard != null && currentDashboard.isRemote() && (currentDashboard.isExpired() || !"ok".equals(currentDashboard.getErrorCode()))) {
			// A remote dashboard that is expired or has an error code other than ok is refreshed
			// only when it has an action target and hasValidCookie returns true.
			if (currentDashboard.getActionTarget() != null && hasValidCookie(getApplicationContext(), currentDashboard.getActionTarget())) {
				RefreshService.refreshSingleDashboard(getApplicationContext(), currentDashboard.getKey());
			} else {
				Logger.info("Checking current dashboard: No url, no mobile connection or valid wifi cookie");
			}
		} else if (currentDashboard == null) {
			Logger.info("Current dashboard has probably an error");
		} else {
			Logger.info("Checking current dashboard: No refresh [%s] (both must be true) dynamic=%s expired=%s", currentDashboard.getKey(),
							currentDashboard.isRemote(), currentDashboard.isExpired());
		}
	}

	/**
	 * Any connection state other than CONNECTED returns true without a check; only CONNECTED
	 * requires the SSPID cookie, and a CookieHelper failure counts as no cookie.
	 */
	private boolean hasValidCookie(Context context, String url) {
		if (ConnectionState.CONNECTED == DeviceInfo.getConnectionState(context)) {
			try {
				return new CookieHelper().hasCookie(url, "SSPID");
			} catch (Exception ex) {
				Logger.error("Cannot load Cookie Manager: %s", ex.getMessage());
				return false;
			}
		} else {
			return true;
		}
	}

	/**
	 * Rotates to the next dashboard once more than 30 minutes have passed since the stored time,
	 * then stores now in VariableStore and the field; a rotation 31 minutes ago rotates again, 29
	 * minutes ago returns NONE.
	 */
	private NavDirection autoRotate() {

		final long now = System.currentTimeMillis();

		/** Rotate if more than 30 minutes */
		if (autoRotationLastTime < (now - 30 * 60L * 1000L)) {
			Logger.info("Auto Rotating");
			goToNextDashboard();
			VariableStore.setLongVariable(this.getApplicationContext(), "autorotation_last_time", now);
			this.autoRotationLastTime = now;
			return NavDirection.RIGHT;
		}
		return NavDirection.NONE;
	}

}
