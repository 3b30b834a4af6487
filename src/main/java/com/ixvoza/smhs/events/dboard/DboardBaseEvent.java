/*
 * Base for dashboard events. It copies a dashboard widget's identifying data into the event when
 * the event is constructed. The constructor reads the widget's key, its URL as the layout id, and
 * its hidden flag as the is-new marker. It also derives a display name by parsing the widget's
 * source as JSON. getPayloadMap adds these four values to the base payload. Later changes to the
 * widget are not reflected, because only copies are kept.
 */
package com.ixvoza.smhs.events.dboard;

import com.ixvoza.smhs.dashboard.widget.DashboardWidget;
import com.ixvoza.smhs.events.BaseEvent;
import com.ixvoza.smhs.events.BaseEvent.ViewType;
import com.ixvoza.smhs.events.SmapiManager;
import com.ixvoza.smhs.net.AppConfig;
import com.ixvoza.smhs.support.Logger;

import java.util.Map;

import org.json.JSONObject;

/**
 * DBOARD SUPPORTING  PAYLOAD EXTRA BASED EVENT
 * 
 */
public abstract class DboardBaseEvent extends BaseEvent {

	private static final long serialVersionUID = 7962713286121434692L;
	public static final String EVENT_TYPE = "DBOARD";
	public static final String PAYLOAD_DASHBOARDID = "dashboard-id";
	public static final String PAYLOAD_DASHBOARDNAME = "dashboard-name";
	public static final String PAYLOAD_LAYOUTID = "layout-id";
	public static final String PAYLOAD_ISNEW = "is-new";

	/**
	 * The moduleId value is sent as dashboard-id and moduleName as dashboard-name in the payload.
	 */
	private String moduleId, moduleName, layoutId;
	private boolean newdash;

	public void setLayoutId(String layoutId) {
		this.layoutId = layoutId;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public void setNewdash(boolean newdash) {
		this.newdash = newdash;
	}

	public String getModuleId() {
		return moduleId;
	}

	public String getModuleName() {
		return moduleName;
	}

	public String getLayoutId() {
		return layoutId;
	}

	public boolean isNewdash() {
		return newdash;
	}

	/**
	 * @param[in] id
	 * @param[in] type
	 * @param[in] ws
	 */
	protected DboardBaseEvent(final String id, final ViewType type, final String action, final DashboardWidget ws) {
		super(id, type, EVENT_TYPE, action);
		setModuleId(ws.getKey());
		// The name falls back in order: the JSON "title" first, then "serviceName", and null if
		// the source cannot be parsed.
		String moduleName = null;
		try {
			JSONObject json = new JSONObject(ws.getSource());
			// A null fallback is passed here, so a missing title shows up as null and triggers the
			// serviceName lookup.
			moduleName = json.optString("title", null);
			if(moduleName == null){
				// With no fallback argument, org.json gives an empty string when serviceName is
				// also missing. The name is then "" rather than null.
				moduleName = json.optString("serviceName");
			}
		} catch (Exception e) {
			moduleName = null;
		}
		Logger.info("Module name: %s", moduleName);
		setModuleName(moduleName);
		setLayoutId(ws.getUrl());
		// The widget's hidden flag is what the payload reports as is-new.
		setNewdash(ws.isHidden());
	}

	@Override
	public Map<String, String> getPayloadMap(AppConfig config) {
		Map<String, String> result = super.getPayloadMap(config);
		result.put(PAYLOAD_DASHBOARDID, getModuleId());
		result.put(PAYLOAD_DASHBOARDNAME, getModuleName());
		result.put(PAYLOAD_LAYOUTID, getLayoutId());
		// The boolean goes through SmapiManager.format rather than String.valueOf to become text.
		result.put(PAYLOAD_ISNEW, SmapiManager.format(isNewdash()));

		return result;
	}

}
