/*
 * A dashboard holder for the zero-height layout; it calls the view-only superclass constructor, so
 * no child views, context or image loader are bound.
 */
package com.ixvoza.vodafone360updates.gui.view.dashboard;

import android.content.Context;
import android.view.View;

import com.ixvoza.vodafone360updates.R;

public class ZeroHeightViewHolder extends DashboardViewHolder {

    public static final int LAYOUT_ID = R.layout.dashboard_item_zero_height;

    public ZeroHeightViewHolder(View itemView, Context context) {
        super(itemView);
    }
}
