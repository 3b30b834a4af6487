package com.ixvoza.vodafone360updates.sew.requests;

import android.sax.EndTextElementListener;

import com.ixvoza.vodafone360updates.sew.data.api.response.setup.CopyTextsResponse;

/**
 * Stores the full text of the version element once it ends.
 */
class VersionEndListener implements EndTextElementListener {
    final CopyTextsRequest request;

    final CopyTextsResponse result;

    VersionEndListener(CopyTextsRequest request, CopyTextsResponse result) {
        this.request = request;
        this.result = result;
    }
    
    @Override
    public void end(String body) {
        // Called only if a version element is present; otherwise format keeps its default.
        this.result.setFormat(body);
    }
    
}// VersionEndListener
