/*
 * A list of widgets whose preloadImages calls preloadImage on each widget in list order; an empty
 * list does nothing.
 */
package com.ixvoza.smhs.module;

import android.content.Context;

import com.ixvoza.smhs.dashboard.widget.DashboardWidget;

import java.util.ArrayList;

public class ModuleList extends ArrayList<DashboardWidget> {

    public void preloadImages(Context context) {
        for (DashboardWidget widget : this) {
            widget.preloadImage(context);
        }
    }

}
