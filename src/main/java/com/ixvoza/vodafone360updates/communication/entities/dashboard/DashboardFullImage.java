/*
 * Dashboard model for the "fullimage1" layout, shown through FullImageHeaderViewHolder.
 * DashboardFactory matches this class's LAYOUT_ID.
 */
package com.ixvoza.vodafone360updates.communication.entities.dashboard;

import android.content.ContentValues;

import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.ixvoza.vodafone360updates.gui.view.dashboard.FullImageHeaderViewHolder;

@JsonObject
public class DashboardFullImage extends Dashboard {

    final public static String LAYOUT_ID = "fullimage1";

    public DashboardFullImage(){

    }

    /**
     * DashboardFactory finds this constructor by reflection, so it must stay public and keep its
     * single ContentValues parameter.
     */
    public DashboardFullImage(ContentValues cv) {
        super(cv);
    }

    @Override
    public String getLayoutId() {
        return LAYOUT_ID;
    }

    @Override
    public Class getViewHolderClass() {
        return FullImageHeaderViewHolder.class;
    }

    @Override
    public String toString() {
        return "DashboardFullImage{" +
                super.toString() +
                '}';
    }
}
