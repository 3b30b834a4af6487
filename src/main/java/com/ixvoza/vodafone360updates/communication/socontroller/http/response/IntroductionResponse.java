/*
 * Returns the Introduction document from getContent, typed, together with the status code and
 * headers that ContentResponse copies from the request when built.
 */
package com.ixvoza.vodafone360updates.communication.socontroller.http.response;

import com.ixvoza.vodafone360updates.communication.entities.introduction.Introduction;
import com.ixvoza.vodafone360updates.communication.socontroller.http.request.HttpRequest;

/**
 * Response to the introduction request.
 */
public class IntroductionResponse extends ContentResponse<Introduction> {

    public IntroductionResponse(HttpRequest request, Introduction content) {
        super(request, content);
    }
}
