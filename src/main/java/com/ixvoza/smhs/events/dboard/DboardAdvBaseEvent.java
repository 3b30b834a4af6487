/*
 * Dashboard event base that adds a target URI to the dashboard payload. Subclasses pass a flag
 * telling the constructor which widget field to copy into the target URI. getPayloadMap adds the
 * value under target-uri.
 */
package com.ixvoza.smhs.events.dboard;

import com.ixvoza.smhs.dashboard.widget.DashboardWidget;
import com.ixvoza.smhs.events.BaseEvent.ViewType;
import com.ixvoza.smhs.net.AppConfig;

import java.util.Map;

/**
 * DBOARD (OTHER) EXTRA PAYLOAD BASED EVENT
 * 
 */
public abstract class DboardAdvBaseEvent extends DboardBaseEvent {

	private static final long serialVersionUID = 2430027015932475880L;
	public static final String PAYLOAD_TARGETURI = "target-uri";

	private String targetUri;

	public void setTargetUri(String targetUri) {
		this.targetUri = targetUri;
	}

	public String getTargetUri() {
		return targetUri;
	}

	/**
	 * @param[in] id
	 * @param[in] type
	 * @param[in] ws
	 */
	protected DboardAdvBaseEvent(final String id, final ViewType type, final String action, final DashboardWidget ws,
			boolean isInstallOrUpdate) {
		super(id, type, action, ws);
		// Install and update events, which pass true, take the widget's category. All other
		// subclasses take its tag.
		String strTargetUri = isInstallOrUpdate ? ws.getCategory() : ws.getTag();
		setTargetUri(strTargetUri);

	}

	@Override
	public Map<String, String> getPayloadMap(AppConfig config) {
		Map<String, String> result = super.getPayloadMap(config);
		// The value read here is the current one, so a setTargetUri call after construction
		// replaces the constructor's choice.
		result.put(PAYLOAD_TARGETURI, getTargetUri()); 
			return result;
	}

}
