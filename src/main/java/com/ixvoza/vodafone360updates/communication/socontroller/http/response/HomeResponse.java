/*
 * Wraps the parsed Home document with the response code and headers taken from the request inside
 * the inherited constructor.
 */
package com.ixvoza.vodafone360updates.communication.socontroller.http.response;

import com.ixvoza.vodafone360updates.communication.entities.home.Home;
import com.ixvoza.vodafone360updates.communication.socontroller.http.request.HttpRequest;

/**
 * Response to the home document request.
 */
public class HomeResponse extends ContentResponse<Home> {

    public HomeResponse(HttpRequest request, Home content) {
        super(request, content);
    }
}
