package com.ixvoza.smhs.events.top4;

import com.ixvoza.smhs.net.AppConfig;
import com.ixvoza.smhs.events.BaseEvent;
import com.ixvoza.smhs.events.BaseEvent.ViewType;

import java.util.Locale;
import java.util.Map;

/**
 * Base for "TOP4" events. Adds a dashboard name built from the app number, the label and the
 * target URI to the payload.
 */
public abstract class Top4BaseEvent extends BaseEvent {

	private static final long serialVersionUID = 6110854998041678546L;
	
    /**
     * EVENT_TYPE
     */
    public static final String EVENT_TYPE = "TOP4";

    /**
     * The app number fills %d. For example, 2 gives "TOP4APPS:2".
     */
    public static final String DASHBOARDNAME_FORMAT = "TOP4APPS:%d";

    public static final String PAYLOAD_DASHBOARDNAME = "dashboard-name";

	private int top4AppNumber;
	private String label;
	private String targetUri;
	
	/**
	 * @param label the label to set
	 */
	public void setLabel(String label) {
		this.label = label;
	}
	
	/**
	 * @param targetUri
	 */
	public void setTargetUri(String targetUri) {
		this.targetUri = targetUri;
	}
	
	/**
	 * @param top4AppNumber
	 */
	public void setTop4AppNumber(int top4AppNumber) {
		this.top4AppNumber = top4AppNumber;
	}

	/**
	 * @return the Top 4 App number
	 */
	public int getTop4AppNumber() {
		return top4AppNumber;
	}
	
	/**
	 * @return the label
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * @return the targetUri
	 */
	public String getTargetUri() {
		return targetUri;
	}

	/**
     * Callbacks payload - "label"
     */
    public static final String PAYLOAD_LABEL = "label";

    /**
     * Callbacks payload - "target-uri"
     */
    public static final String PAYLOAD_TARGETURI = "target-uri";

	/**
	 * @param screen
	 * @param viewType
	 * @param action
	 * @param top4AppNumber
	 * @param label
	 * @param targetUri
	 */
	protected Top4BaseEvent(String screen, ViewType viewType, String action, int top4AppNumber, String label, String targetUri) {
		// The event type is fixed. Subclasses supply only the action.
		super(screen, viewType,EVENT_TYPE, action);
		this.top4AppNumber = top4AppNumber;
		this.label = label;
		this.targetUri = targetUri;
	}

	/* (non-Javadoc)
	 * @see com.ixvoza.smhs.events.BaseEvent#getPayloadMap(AppConfig)
	 */
	@Override
	public Map<String, String> getPayloadMap(AppConfig appConfig) {
		Map<String, String> map = super.getPayloadMap(appConfig);
		// Locale.US keeps the number in ASCII digits whatever the device locale is.
		map.put(PAYLOAD_DASHBOARDNAME, String.format(Locale.US, DASHBOARDNAME_FORMAT, getTop4AppNumber()));
		// The label and target URI are stored as given, so null values become null map entries.
		map.put(PAYLOAD_LABEL, getLabel());
		map.put(PAYLOAD_TARGETURI, getTargetUri());
		return map;
	}

}
