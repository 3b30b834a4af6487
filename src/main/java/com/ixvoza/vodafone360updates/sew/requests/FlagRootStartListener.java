/*
 * Stores the root element's first attribute on a FlagSetResponse via setCode. FlagSetRequest later
 * checks it against "sw_flag_set".
 */
package com.ixvoza.vodafone360updates.sew.requests;

import android.sax.StartElementListener;

import com.ixvoza.vodafone360updates.sew.data.api.response.setup.FlagSetResponse;

import org.xml.sax.Attributes;

class FlagRootStartListener implements StartElementListener {
    final FlagSetRequest request;

    final FlagSetResponse result;

    FlagRootStartListener(FlagSetRequest request, FlagSetResponse result) {
        this.request = request;
        this.result = result;
    }

    @Override
    public void start(Attributes attrs) {
        // The attribute is taken by position, so its name is never checked; a root with no
        // attributes stores null.
        String version = attrs.getValue(0);
        this.result.setCode(version);
    }

}// FlagRootStartListener
