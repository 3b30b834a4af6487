/*
 * Typed response holding the RemoteSettings document; the request passed in must already have its
 * response, because its code and headers are read during construction.
 */
package com.ixvoza.vodafone360updates.communication.socontroller.http.response;

import com.ixvoza.vodafone360updates.communication.entities.RemoteSettings;
import com.ixvoza.vodafone360updates.communication.socontroller.http.request.HttpRequest;

/**
 * Response to the remote settings request.
 */
public class RemoteSettingsResponse extends ContentResponse<RemoteSettings> {

    public RemoteSettingsResponse(HttpRequest request, RemoteSettings content) {
        super(request, content);
    }
}
