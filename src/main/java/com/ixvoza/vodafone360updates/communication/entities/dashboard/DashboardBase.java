/*
 * Common root for dashboard models that turns a model into its view holder by reflection.
 * Subclasses name a layout id and a view holder class. getViewHolder reads that class's static
 * LAYOUT_ID, inflates the layout against the parent and calls the holder's (View, Context)
 * constructor.
 */
package com.ixvoza.vodafone360updates.communication.entities.dashboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvoza.vodafone360updates.gui.view.dashboard.DashboardViewHolder;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

import java.lang.reflect.Constructor;

public abstract class DashboardBase {
    /**
     * Matches the "layout" key under which Dashboard.toContentValues stores getLayoutId.
     */
    public final static String SUB_TYPE_IDENTIFIER = "layout";

    public abstract String getLayoutId();

    public abstract Class getViewHolderClass();

    /**
     * Any failure, such as a missing LAYOUT_ID field or constructor, is logged with the layout id
     * reached so far and null is returned. The id is still -1 if the field lookup itself failed.
     * The view is inflated with attachToRoot false, so attaching it is left to the caller.
     */
    public DashboardViewHolder getViewHolder(ViewGroup parent, Context ctx) {
        int layoutId = -1;
        DashboardViewHolder viewHolder = null;
        try {
            // The view holder class exposes its layout resource in a static LAYOUT_ID field
            layoutId = getViewHolderClass().getField("LAYOUT_ID").getInt(null);
            View view = LayoutInflater.from(ctx).inflate(layoutId, parent, false);
            Constructor constructor = getViewHolderClass().getDeclaredConstructor(View.class, Context.class);
            viewHolder = (DashboardViewHolder) constructor.newInstance(view, ctx);
        } catch (Exception e) {
            Logger.log(getClass().getSimpleName() + ": Error inflating dashboard ViewHolder with layout_id '" + layoutId + "'.", e);
        }
        return viewHolder;
    }
}
