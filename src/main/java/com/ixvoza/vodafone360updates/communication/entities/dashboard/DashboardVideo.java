/*
 * Dashboard card of layout "video1" with no fields of its own. Both constructors defer entirely to
 * Dashboard; the class differs only in its layout key and in pairing with YoutubeVideoViewHolder.
 */
package com.ixvoza.vodafone360updates.communication.entities.dashboard;

import android.content.ContentValues;

import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.ixvoza.vodafone360updates.gui.view.dashboard.YoutubeVideoViewHolder;

@JsonObject
public class DashboardVideo extends Dashboard {
    public static final String LAYOUT_ID = "video1";

    /**
     * Required for JSON deserialization
     */
    public DashboardVideo() {
    }

    public DashboardVideo(ContentValues values) {
        super(values);
    }

    @Override
    public String getLayoutId() {
        return LAYOUT_ID;
    }

    @Override
    public Class getViewHolderClass() {
        return YoutubeVideoViewHolder.class;
    }
}
