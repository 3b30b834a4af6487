/*
 * Dashboard model for the "dynamic" layout, shown through DynamicItemViewHolder. It also defines
 * the error kinds a dynamic item can report.
 */
package com.ixvoza.vodafone360updates.communication.entities.dashboard;

import android.content.ContentValues;

import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.ixvoza.vodafone360updates.gui.view.dashboard.DynamicItemViewHolder;

@JsonObject
public class DashboardDynamic extends Dashboard {

    /**
     * Returned by getLayoutId, so toContentValues stores it under the "layout" key.
     */
    public final static String LAYOUT_ID = "dynamic";

    public DashboardDynamic() {

    }

    /**
     * Delegates to Dashboard, which reads the shared text and style keys; nothing specific to this
     * layout is stored.
     */
    public DashboardDynamic(ContentValues cv) {
        super(cv);
    }

    @Override
    public String getLayoutId() {
        return LAYOUT_ID;
    }

    @Override
    public Class getViewHolderClass() {
        return DynamicItemViewHolder.class;
    }

    @Override
    public String toString() {
        return "DashboardDynamic{" +
                super.toString() +
                '}';
    }

    public enum Error {
        NETWORK_ERROR,
        AUTHENTICATION_ERROR,
        SERVER_ERROR,
        DYNAMIC_UNAVAILABLE,
        EXPIRED_ITEM
    }
}
