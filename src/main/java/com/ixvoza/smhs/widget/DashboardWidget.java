package com.ixvoza.smhs.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.net.Uri;
import android.widget.RemoteViews;

import com.ixvoza.smhs.R;
import com.ixvoza.smhs.SMHSDashboardProvider;
import com.ixvoza.smhs.dashboard.widget.ErrorModule;
import com.ixvoza.smhs.dashboard.widget.Top4AppsModule;
import com.ixvoza.smhs.database.DashboardQueries;
import com.ixvoza.smhs.support.DeviceInfo;
import com.ixvoza.smhs.support.Logger;
import com.ixvoza.smhs.support.SelfUpdatePolicy;
import com.ixvoza.smhs.events.BaseEvent.ViewType;
import com.ixvoza.smhs.services.UIRefreshService;
import com.ixvoza.smhs.services.NavDirection;
import com.ixvoza.smhs.database.VariableStore;

/**
 * This class represents a whole dashboard
 */
public class DashboardWidget {
	private ComponentName componentName;
	private int           widgetId;
	protected Context     context;
	protected RemoteViews views;

	private WidgetDimensions dimensions;
	private Top4AppsModule callback;

	/**
	 * Constructs a new dashboard
	 * 
	 * @param context
	 *            {@link Context} object hosting this dashboard
	 * @param widgetId
	 *            ID number (unique id used in the App Widget Manager) for this
	 *            dashboard
	 * @param callback
	 *            Top 4 Apps module that fills its views into the dashboard,
	 *            may be null
	 */
	public DashboardWidget(Context context, int widgetId,
			Top4AppsModule callback) {
		this.context = context;
		this.widgetId = widgetId;
		this.componentName = new ComponentName(context,
				SMHSDashboardProvider.class);

		// RemoteViews come from the provider and are only published once pushUpdate is called.
		views = SMHSDashboardProvider.getRemoteView(context);
		this.callback = callback;

		// Loading dimensions reads from, and may write to, the variable store for this widget ID.
		dimensions = new WidgetDimensions(context, widgetId);
	}

	/**
	 * @return View type for the widget, which should be {@link ViewType#WIDGET_BIG}
	 */
	public ViewType getViewType() {
		return ViewType.WIDGET_BIG;
	}
	
	/**
	 * @return Returns an array of the widget IDs used by the Smart Home Screen
	 *         dashboard widget registered with the AppWidgetManager. The array
	 *         length is the number of widget instances on the homescreen.
	 */
	public static int[] getWidgetIds(Context context) {
		int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(
				new ComponentName(context, SMHSDashboardProvider.class));
		return ids;
	}

	/**
	 * @return true if there are any Smart Home Screen Dashboard Widgets on the
	 *         home screen, false otherwise
	 */
	public static boolean hasWidgets(Context context) {
		return getWidgetIds(context).length > 0;
	}

	/**
	 * @return the number of Smart Home Screen Dashboard Widgets on the home
	 *         screen (or dock screen)
	 */
	public static int getWidgetCount(Context context) {
		return getWidgetIds(context).length;
	}
	
	/**
	 * @return name of the view type
	 */
	public String getViewTypeName() {
		return getViewType().toString();
	}

	/**
	 * @return true if there are any Smart Home Screen Dashboard Widgets
	 *         registered with the App Widget Manager
	 */
	public boolean hasWidgetInstances() {
		int[] widgetIds = AppWidgetManager.getInstance(context)
				.getAppWidgetIds(componentName);
		return widgetIds.length > 0;
	}

	/**
	 * Publish the views to the App Widget Manager
	 */
	public void pushUpdate() {
		// Sends every change collected in views since construction to the home screen in one
		// update.
		AppWidgetManager.getInstance(context).updateAppWidget(widgetId, views);
	}

	/**
	 * Set Click Handler in Remote Views
	 */
	public void setClickAction(int viewId, String actionName) {
		Intent intent = new Intent(context, SMHSDashboardProvider.class);
		intent.setAction(UIRefreshService.ACTION_EVENT_NAME);
		// The data URI makes intents for different actions differ in filterEquals, so
		// FLAG_UPDATE_CURRENT does not merge their extras.
		intent.setData(Uri.parse(actionName));
		intent.putExtra("extraEventAction", new String[] {"click"});
		intent.putExtra("viewtype", getViewTypeName());  		
		intent.putExtra("extraEventArg", new String[] {actionName});
		
		// The view ID doubles as the PendingIntent request code, giving each clickable view its
		// own pending intent.
		views.setOnClickPendingIntent(viewId,
				PendingIntent.getBroadcast(context, viewId, intent,
						PendingIntent.FLAG_UPDATE_CURRENT));
	}

	/**
	 * Refresh the whole dashboard
	 */
	public void refreshDashboard(boolean animate,
			com.ixvoza.smhs.dashboard.widget.DashboardWidget newDash,
			com.ixvoza.smhs.dashboard.widget.DashboardWidget prevDash,
			NavDirection direction) {
		// Layout, arrows and dashboard go first; the error state is applied last so its visibility
		// settings win over the main layer.
		updateSpacers();
		updateAppName();
		updateArrows(animate);

		// NONE shows the new dashboard directly; any other direction adds both the previous and
		// next dashboards for the slide.
		if (NavDirection.NONE == direction) {
			showDashboard(newDash);
		} else {
			animateDashboard(newDash, prevDash, direction);
		}

		notifyCallback();
		updateSelfUpdate();
		updateErrorState();
	}

	/**
	 * Empty background for Top and Bottom spacers, designed to center the
	 * dashboard for widgets whose aspect ratio is different than the tablet
	 * aspect ratio.
	 */
	public void updateSpacers() {
		if (WidgetDimensions.supportsWidgetOptions()) {
			// Height the dashboard would need at the widget's current width to keep
			// SMHSDashboardProvider's ratio.
			int optimalHeight = (int) (dimensions.getWidth() / SMHSDashboardProvider
					.getWidgetRatio());

			// A negative value means the widget is shorter than the ratio asks for, and no spacer
			// is drawn.
			int totalSpacersHeight = dimensions.getHeight() - optimalHeight;

			int bitmapHeightDp = -1;
			// A gap of 0 or 1 leaves the spacers untouched, because Bitmap.createBitmap rejects a
			// height of zero.
			if (totalSpacersHeight > 1) {
				// Integer division halves the gap before scaling by density, so an odd gap loses
				// one unit; with a gap of 41 and density 2.0 each spacer becomes 40 pixels high.
				bitmapHeightDp = (int) (totalSpacersHeight / 2 * context.getResources().getDisplayMetrics().density);
				Bitmap bmp = Bitmap.createBitmap(1, bitmapHeightDp,
						Config.ARGB_8888);
				views.setImageViewBitmap(R.id.widget_topspacer, bmp);
				views.setImageViewBitmap(R.id.widget_bottomspacer, bmp);
			}

			Logger.info("Widget Spacers: "
							+ "widgetOptions.getWidth(): %d, "
							+ "widgetOptions.getHeight(): %d, " 
							+ "optimalHeight: %d, "
							+ "totalSpacersHeight: %d, "
							+ "bitmapHeightDp: %d",
							dimensions.getWidth(),
							dimensions.getHeight(),
							optimalHeight,
							totalSpacersHeight,
							bitmapHeightDp);
		}
	}

	/**
	 * Shows or hides the error layer.
	 */
	public void updateErrorState() {
		if (DashboardQueries.hasDashboards(context)) {
			// there are Dashboard data: no loading screen, no recovery error messages
			views.setViewVisibility(R.id.widget_loadinglayer,
					android.view.View.GONE);
			views.setViewVisibility(R.id.widget_main,
					android.view.View.VISIBLE);
			views.setViewVisibility(R.id.widget_error, android.view.View.GONE);
		} else {
			views.setViewVisibility(R.id.widget_loadinglayer,
					android.view.View.GONE);
			views.setViewVisibility(R.id.widget_main, android.view.View.GONE);
			views.setViewVisibility(R.id.widget_error,
					android.view.View.VISIBLE);

			// The SIM check comes first, so a device without a SIM shows that message even when
			// offline.
			if (!DeviceInfo.hasSimCard(context)) {
				// No SIM card error message
				views.setTextViewText(R.id.widget_error_msg,
                        context.getString(R.string.text_error_no_sim));
			} else if ("XX".equalsIgnoreCase(DashboardQueries.getSettingValue(context, "OpCo"))) {
				views.setTextViewText(R.id.widget_error_msg,
						context.getString(R.string.text_error_unsupported_opco));
			} else if (DeviceInfo.isOnline(context)) {
				if (VariableStore.getBooleanVariable(context, "data_refresh_failed"))
				{
					views.setTextViewText(R.id.widget_error_msg,
                        context.getString(R.string.text_error_server));
				}
				else
				{
					// Online with no failed refresh counts as still loading, so the loading layer
					// replaces the error layer.
					views.setViewVisibility(R.id.widget_loadinglayer, android.view.View.VISIBLE);
					views.setViewVisibility(R.id.widget_main, android.view.View.GONE);
					views.setViewVisibility(R.id.widget_error, android.view.View.GONE);
				}
			} else {
				// lost internet connection
				views.setTextViewText(R.id.widget_error_msg,
                        context.getString(R.string.text_error_no_conn));
			}

		}

		// Both the loading and error layers trigger a recovery refresh, whichever of them ends up
		// visible.
		setClickAction(R.id.widget_loadinglayer,
				"recovery_refresh");
		setClickAction(R.id.widget_error,
				"recovery_refresh");
	}

	/**
	 * Sets the click action of the app icon and name
	 */
	public void updateAppName() {
		setClickAction(R.id.widget_appiconname, "iconappname");
	}

	/**
	 * Layout and configure the arrows for updating the Dashboard.
	 */
	public void updateArrows(boolean show) {
		if (show) {
			views.setViewVisibility(R.id.dashboards_arrow_left,
					android.view.View.VISIBLE);
			views.setViewVisibility(R.id.dashboards_arrow_right,
					android.view.View.VISIBLE);
			setClickAction(R.id.dashboards_arrow_left, "leftarrow");
			setClickAction(R.id.dashboards_arrow_right, "rightarrow");
		} else {
			views.setViewVisibility(R.id.dashboards_arrow_left,
					android.view.View.INVISIBLE);
			views.setViewVisibility(R.id.dashboards_arrow_right,
					android.view.View.INVISIBLE);
		}
	}

	/**
	 * Populate a new dashboard
	 */
	public void showDashboard(com.ixvoza.smhs.dashboard.widget.DashboardWidget dashboard) {
		// remove everything
		views.removeAllViews(R.id.widget_dashboardscontainer);

		// without a dashboard, fall back to the ErrorModule
		if (dashboard == null) {
			// A null dashboard is replaced by an ErrorModule, so everything below can call it
			// without null checks.
			dashboard = new ErrorModule();
		}

		// append the layout of the new dashboard into the RemoteViews hierarchy
		views.addView(R.id.widget_dashboardscontainer, dashboard
				.createRemoteViews(context, this));

		// show or hide the new-dashboard badge
		views.setViewVisibility(R.id.widget_newdashboardbadge,
				dashboard.isHidden() ? android.view.View.VISIBLE
						: android.view.View.INVISIBLE);

		// click action for the whole dashboard container
		setClickAction(R.id.widget_dashboardscontainer, "dashboard");

		// Set the action for the dashboard play-button
		if (dashboard.getPlayButtonId() >= 0) {
			// A negative play button ID means the dashboard has no play button and no click action
			// is set.
			setClickAction(dashboard.getPlayButtonId(), dashboard.getActionName());
		}
	}

	/**
	 * Populate the dashboard container with an animated change from the
	 * previous to the next dashboard
	 */
	public void animateDashboard(
			com.ixvoza.smhs.dashboard.widget.DashboardWidget nextDash,
			com.ixvoza.smhs.dashboard.widget.DashboardWidget prevDash,
			NavDirection direction) {
		// remove everything
		views.removeAllViews(R.id.widget_dashboardscontainer);

		// Fix nullness of arguments
		if (nextDash == null) {
			nextDash = new ErrorModule();
		}
		if (prevDash == null) {
			prevDash = new ErrorModule();
		}

		// animation two states:
		// 1) show the previous dashboard and scroll it out to left (right
		// arrow) or right (left arrow)
		// 2) scroll new dashboard in from right (right arrow) or left (left
		// arrow)

		RemoteViews anim;

		// Any direction other than RIGHT, LEFT included, uses the left-pressed layouts.
		if (direction == NavDirection.RIGHT) {
			// /////////////////////////////////////////////////
			// Must create a fake previous-dashboard
			anim = new RemoteViews(context.getPackageName(),
					R.layout.widgets_dashboardanim_rightpressed_prevdash);

			anim.addView(R.id.widget_dashboardanim_prevdash_container,
					prevDash.createRemoteViews(context, this));
			anim.setViewVisibility(R.id.widget_dashboardanim_prevdash_newdash,
					prevDash.isHidden() ? android.view.View.VISIBLE
							: android.view.View.INVISIBLE);
			// The previous dashboard is added before the current one; the animation layouts rely
			// on this child order.
			views.addView(R.id.widget_dashboardscontainer, anim);

			// /////////////////////////////////////////////////
			// Must create the fake current-dashboard
			anim = new RemoteViews(context.getPackageName(),
					R.layout.widgets_dashboardanim_rightpressed_currdash);

			anim.addView(R.id.widget_dashboardanim_currdash_container, nextDash
					.createRemoteViews(context, this));
			anim.setViewVisibility(R.id.widget_dashboardanim_currdash_newdash,
					nextDash.isHidden() ? android.view.View.VISIBLE
							: android.view.View.INVISIBLE);
			views.addView(R.id.widget_dashboardscontainer, anim);
		} else {
			// /////////////////////////////////////////////////
			// Must create a fake previous-dashboard
			anim = new RemoteViews(context.getPackageName(),
					R.layout.widgets_dashboardanim_leftpressed_prevdash);

			anim.addView(R.id.widget_dashboardanim_prevdash_container,
					prevDash.createRemoteViews(context, this));
			anim.setViewVisibility(R.id.widget_dashboardanim_prevdash_newdash,
					prevDash.isHidden() ? android.view.View.VISIBLE
							: android.view.View.INVISIBLE);
			views.addView(R.id.widget_dashboardscontainer, anim);

			// /////////////////////////////////////////////////
			// Must create the fake current-dashboard
			anim = new RemoteViews(context.getPackageName(),
					R.layout.widgets_dashboardanim_leftpressed_currdash);

			anim.addView(R.id.widget_dashboardanim_currdash_container, nextDash
					.createRemoteViews(context, this));
			anim.setViewVisibility(R.id.widget_dashboardanim_currdash_newdash,
					nextDash.isHidden() ? android.view.View.VISIBLE
							: android.view.View.INVISIBLE);
			views.addView(R.id.widget_dashboardscontainer, anim);
		}

		// the outer new-dashboard badge stays hidden during the animation
		views.setViewVisibility(R.id.widget_newdashboardbadge,
				android.view.View.INVISIBLE);

		// click action for the whole dashboard container
		setClickAction(R.id.widget_dashboardscontainer, "dashboard");

		// Set the action for the dashboard play-button
		if (nextDash.getPlayButtonId() >= 0) {
			setClickAction(nextDash.getPlayButtonId(), nextDash.getActionName());
		}

	}

	/**
	 * Refresh the Top 4 Apps area
	 */
	public void notifyCallback() {
		// The callback may be null, in which case the Top 4 Apps area is left as it is.
		if (callback != null) {
			callback.fillViews(context, views);
		}
	}

	/**
	 * Refresh the self-update overlay
	 */
	public void updateSelfUpdate() {
		if (SelfUpdatePolicy.shouldShowSelfUpdate(context)) {
			views.setViewVisibility(R.id.widget_selfupdatelayer,
					android.view.View.VISIBLE);
			setClickAction(R.id.widget_selfupdatelayer, "selfupdate");
		} else {
			views.setViewVisibility(R.id.widget_selfupdatelayer,
					android.view.View.GONE);
		}
	}
}
