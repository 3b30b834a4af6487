/*
 * Reports each opening and closing of a drawer through the event tracker held by the
 * DrawerLayoutEvent. It sets the tracker's action before each report.
 */
package com.ixvoza.vodafone360updates.utils.views;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

class DrawerEventListener extends DrawerLayout.SimpleDrawerListener {
    final DrawerLayoutEvent drawerLayout;

    DrawerEventListener(DrawerLayoutEvent drawerLayout) {
        this.drawerLayout = drawerLayout;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // The action is set on the shared tracker before reporting, so the report carries it
        // together with whatever label the tracker holds.
        drawerLayout.eventTracker.setAction("menu_open");
        drawerLayout.eventTracker.reportLabel();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        drawerLayout.eventTracker.setAction("menu_close");
        drawerLayout.eventTracker.reportLabel();
    }
}
