/*
 * Authenticated request whose path is chosen per instance rather than fixed by the class. The
 * constructor can attach a session value as a cookie and always adds a notification-id header read
 * from app settings. The base processResponse then turns the cookie into the Cookie header when
 * the request is sent.
 */
package com.ixvoza.vodafone360updates.communication.socontroller.http.request;

import android.content.Context;
import android.text.TextUtils;

import com.ixvoza.vodafone360updates.communication.entities.Link;
import com.ixvoza.vodafone360updates.communication.http.HttpRequestEngine;
import com.ixvoza.vodafone360updates.utils.settings.AppSettings;

public class AuthorizationRequest extends HttpRequest {

    /**
     * Returned by getPath, so error reports name whatever path the caller passed in.
     */
    private final String path;
    private final String requestName;

    private static final String SSPID_COOKIE = "SSPID";
    private static final String HEADER_NOTIFICATION_ID="x-vf-start-notification-id";

    public AuthorizationRequest(Context context, HttpRequestEngine dispatcher, Link link, String path, String sspid, String sspiHeaderName) {

        super(context, dispatcher, link, true);
        requestName = "AuthorizationRequest";

        setAuthenticated(true);

        this.path = path;

        if (sspid != null) {
            // When sspiHeaderName is null or empty the cookie name falls back to "SSPID". For
            // example, a null name with sspid "abc" gives the Cookie header "SSPID=abc". A null
            // sspid adds no cookie at all.
            putCookie(TextUtils.isEmpty(sspiHeaderName) ? SSPID_COOKIE : sspiHeaderName, sspid);
        }

        // This header is added even when the setting is missing, in which case its value is the
        // empty string.
        putHeader(HEADER_NOTIFICATION_ID, AppSettings.getStringOrDefault(context, "setting.urbanairship.channelid",""));
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    protected String getRequestName() {
        return requestName;
    }
}
