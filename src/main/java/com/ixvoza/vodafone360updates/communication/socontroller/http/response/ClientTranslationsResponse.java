/*
 * Gives the client translations document a typed getContent, while the status code and headers are
 * copied from the request when the constructor runs.
 */
package com.ixvoza.vodafone360updates.communication.socontroller.http.response;

import com.ixvoza.vodafone360updates.communication.entities.ClientTranslations;
import com.ixvoza.vodafone360updates.communication.socontroller.http.request.HttpRequest;

/**
 * Response to the client translations request.
 */
public class ClientTranslationsResponse extends ContentResponse<ClientTranslations> {

    public ClientTranslationsResponse(HttpRequest request, ClientTranslations content) {
        super(request, content);
    }
}
