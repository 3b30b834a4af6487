/*
 * Text callback that parseResponse attaches to each command's userExperienceType child; its end
 * method receives the element text and leaves the request unchanged.
 */
package com.ixvoza.vodafone360updates.sew.request;

import android.sax.EndTextElementListener;

class UserExperienceTypeListener implements EndTextElementListener {
    final ActionResultRequest request;

    UserExperienceTypeListener(ActionResultRequest request) {
        this.request = request;
    }

    @Override
    public void end(String body) {
    }
}
