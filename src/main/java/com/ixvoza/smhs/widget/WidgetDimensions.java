package com.ixvoza.smhs.widget;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.ixvoza.smhs.R;
import com.ixvoza.smhs.database.VariableStore;
import com.ixvoza.smhs.support.Logger;

import java.util.Locale;

@SuppressLint("NewApi")
public class WidgetDimensions {

	private boolean portrait;
	private int portraitWidth;
	private int portraitHeight;
	private int landscapeWidth;
	private int landscapeHeight;

	private final Context context;

	public WidgetDimensions(final Context context, final int widgetId) {
		this.context = context;
		loadDimensions(widgetId);
	}

	/**
	 * Widget Options are not supported on API versions before Jelly Bean.
	 * @return true if we might have Widget Dimensions
	 */
	public static boolean supportsWidgetOptions() {
		return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	/**
	 * Load orientation specific dimensions from the DB; if none are stored yet,
	 * calculate them and save them to the DB.
	 * @param widgetId
	 */
	public void loadDimensions(final int widgetId) {
        // Orientation comes from a resource boolean, so it follows the configuration at
        // construction time, not later rotations.
        portrait  = context.getResources().getBoolean(R.bool.portrait);

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

		// read saved dimensions from the DB store
		portraitWidth = VariableStore.getIntVariable(context, portraitWidthKey(widgetId), 0);
		// A stored width of 0 means "not yet saved"; a real width of 0 would be recalculated each
		// time.
		if (portraitWidth == 0) {

			Logger.info("DB was empty... really calculating and saving");

			// get real dimensions
			Bundle widgetOptions = null;
			if (supportsWidgetOptions()) {
				// Widget Options were only introduced with Jelly Bean:
				// if not supported, we won't get any dimensions back from this call
				widgetOptions = appWidgetManager.getAppWidgetOptions(widgetId);
			}

			// Options with a min width of 0 are treated as absent, and the code falls back to the
			// provider info.
			if(widgetOptions != null && widgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) > 0) {
				// portrait: min width and max height; landscape: max width and min height
				portraitWidth  = widgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
				// Portrait uses min width with max height and landscape the reverse, matching how
				// launchers report the options.
				portraitHeight = widgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
				landscapeWidth  = widgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
				landscapeHeight = widgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
			} else {
				// use general info from the widget info object
				AppWidgetProviderInfo widgetInfo = appWidgetManager.getAppWidgetInfo(widgetId);
				// Provider info has one size, so both orientations get the same minimum width and
				// height.
				portraitWidth   = widgetInfo.minWidth;
				portraitHeight  = widgetInfo.minHeight;
				landscapeWidth  = widgetInfo.minWidth;
				landscapeHeight = widgetInfo.minHeight;
			}

			Logger.info("Calculating new portraitWidth %d, portraitHeight %d", portraitWidth, portraitHeight);


			// All four values are saved under this widget ID, so later constructions read them
			// instead of querying the manager again.
			VariableStore.setIntVariable(context, portraitWidthKey(widgetId), portraitWidth);
			VariableStore.setIntVariable(context, portraitHeightKey(widgetId), portraitHeight);
			VariableStore.setIntVariable(context, landscapeWidthKey(widgetId), landscapeWidth);
			VariableStore.setIntVariable(context, landscapeHeightKey(widgetId), landscapeHeight);

			Logger.info("Saved w=%d", portraitWidth);
			Logger.info("Saved h=%d", portraitHeight);

		} else {
			// Missing height or landscape entries fall back to 0 even when the portrait width was
			// found.
			portraitHeight = VariableStore.getIntVariable(context, portraitHeightKey(widgetId), 0);
			landscapeWidth = VariableStore.getIntVariable(context, landscapeWidthKey(widgetId), 0);
			landscapeHeight = VariableStore.getIntVariable(context, landscapeHeightKey(widgetId), 0);

			Logger.info("Found w=%d", portraitWidth);
			Logger.info("Found h=%d", portraitHeight);
		}
	}

	public int getWidth() {
		return portrait ? portraitWidth : landscapeWidth;
	}

	public int getHeight() {
		return portrait ? portraitHeight : landscapeHeight;
	}

	public static String portraitHeightKey(final int widgetId) {
		// Locale.US keeps the digits ASCII so keys match across locales, e.g.
		// "widget_height_portrait-12".
		return String.format(Locale.US, "%s-%d", "widget_height_portrait",
				widgetId);
	}

	public static String portraitWidthKey(final int widgetId) {
		return String.format(Locale.US, "%s-%d", "widget_width_portrait",
				widgetId);
	}

	public static String landscapeHeightKey(final int widgetId) {
		return String.format(Locale.US, "%s-%d", "widget_height_landscape",
				widgetId);
	}

	public static String landscapeWidthKey(final int widgetId) {
		return String.format(Locale.US, "%s-%d", "widget_width_landscape",
				widgetId);
	}
}
