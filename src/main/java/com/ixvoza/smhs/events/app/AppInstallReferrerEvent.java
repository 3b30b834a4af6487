/*
 * Builds the payload for an app install referral event. The two-argument constructor fixes the
 * view type to APP and stores the referrer and package name. getPayloadMap then adds the operator
 * country, product name, those two strings and a receipt timestamp to the base payload.
 */
package com.ixvoza.smhs.events.app;

import com.common.core.time.ExpiryDate;
import com.ixvoza.smhs.events.BaseEvent.ViewType;
import com.ixvoza.smhs.net.AppConfig;

import java.util.Map;

/**
 * APP : INSTALL / event
 * 
 */
public class AppInstallReferrerEvent extends AppBaseEvent {

	private static final long serialVersionUID = 946231608926118408L;
	public static final String ACTION = "INSTALL";
	public static final String PAYLOAD_COUNTRY = "country";
	public static final String PAYLOAD_EVENT_TYPE = "event-type";
	public static final String PAYLOAD_REFERRER = "referrer";
	public static final String PAYLOAD_SERVICE_NAME = "service-name";
	public static final String PAYLOAD_PACKAGE_NAME = "package-name";
	public static final String PAYLOAD_TIMESTAMP = "received-timestamp";

	/**
	 * Both fields stay null when the (id, type) constructor is used, so their payload entries are
	 * then null.
	 */
	public String mReferrer, mPackagename;

	/**
	 * @param[in] id
	 * @param[in] type
	 */
	public AppInstallReferrerEvent(final String id, final ViewType type) {
		super(id, type, ACTION);
	}
	public AppInstallReferrerEvent(final String id,final String referrer , final String packageName) {
		this(id, ViewType.APP);
		mReferrer = referrer;
		mPackagename = packageName;
		}
	
	@Override
	public Map<String, String> getPayloadMap(final AppConfig config) {
		Map<String, String> result = super.getPayloadMap(config);
		// The country comes from the config at payload time, not from the event itself.
		result.put(PAYLOAD_COUNTRY, config.getOpCo());
		// Every instance reports the same literal event type, whatever its view type.
		result.put(PAYLOAD_EVENT_TYPE, "REFERRAL");
		result.put(PAYLOAD_REFERRER, mReferrer); 
		result.put(PAYLOAD_SERVICE_NAME, config.getProductName()); 
		result.put(PAYLOAD_PACKAGE_NAME, mPackagename);
		// A new ExpiryDate is made on each call, so this value is not stored in the event.
		result.put(PAYLOAD_TIMESTAMP, new ExpiryDate().getTimestamp());
		
	
		return result;
	}

}
