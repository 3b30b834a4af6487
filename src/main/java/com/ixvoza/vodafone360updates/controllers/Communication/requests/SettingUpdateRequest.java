package com.ixvoza.vodafone360updates.controllers.Communication.requests;

import com.ixvoza.vodafone360updates.controllers.Communication.HttpClientEngine;

/**
 * POST request without a body that only carries a single header.
 */
public class SettingUpdateRequest extends Request {
    
    /**
     * Constructor
     * @param clientHttp A reference to the HTTP client
     * @param headerName The name of the header to be added
     * @param value The value of the header
     */
    public SettingUpdateRequest(HttpClientEngine clientHttp, String headerName, String value) {
        // Uses the POST constructor, so the header goes out with the server URL.
        super(clientHttp);
        addHeader(headerName, value);
    }

    @Override
    public byte[] buildHttpRequest() {
    	// Returns a null body: only the header carries the setting.
    	return null; 
    }
}
