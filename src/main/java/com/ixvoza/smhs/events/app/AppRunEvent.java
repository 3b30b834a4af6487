/*
 * Builds an app run event that carries the deep link the app was opened through. Both constructors
 * first go through the (id, type) one, which sets a default based on the view type. The (id,
 * deeplinkuri) constructor then overwrites that default. getPayloadMap adds the stored value under
 * deeplink-uri.
 */
package com.ixvoza.smhs.events.app;

import com.ixvoza.smhs.events.BaseEvent.ViewType;
import com.ixvoza.smhs.net.AppConfig;

import java.util.Map;

/**
 * APP : RUN / event
 *
 */
public class AppRunEvent extends AppBaseEvent {

    private static final long serialVersionUID = 946231608926118408L;
    public static final String ACTION = "RUN";
    /**
     * These two constants are the defaults chosen by the view-type constructor when no explicit
     * URI is given.
     */
    public static final String DEEPLINK_WIDGET = "WIDGET";
    public static final String DEEPLINK_LAUNCHER = "LAUNCHER";
    public static final String PAYLOAD_DEEPLINKURI = "deeplink-uri";

    private String deeplinkuri;

    public void setDeeplinkuri(String deeplinkuri) {
        this.deeplinkuri = deeplinkuri;
    }

    public String getDeeplinkuri() {
        return deeplinkuri;
    }

    /**
     * @param[in] id
     * @param[in] type
     */
    public AppRunEvent(final String id, final ViewType type) {
        super(id, type, ACTION);

        // Only the two widget view types give "WIDGET"; every other type, APP included, gives
        // "LAUNCHER".
        setDeeplinkuri(type == ViewType.WIDGET_BIG || type == ViewType.WIDGET_SMALL ?  DEEPLINK_WIDGET : DEEPLINK_LAUNCHER);
    }

    public AppRunEvent(final String id, final String  deeplinkuri) {
        // Delegating with APP first stores "LAUNCHER", and the next line replaces it. The caller's
        // URI wins, even when it is null.
        this(id, ViewType.APP);
        setDeeplinkuri(deeplinkuri);

    }

    @Override
    public Map<String, String> getPayloadMap(final AppConfig config) {
        Map<String, String> result = super.getPayloadMap(config);
        result.put(PAYLOAD_DEEPLINKURI, getDeeplinkuri());
        return result;
    }

}
