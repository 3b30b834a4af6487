/*
 * Keeps the first navigation-menu row lined up with the toolbar menu icon while the drawer slides
 * and once it has opened. It works only when the drawer view is a RecyclerView, and it reads the
 * activity's drawer layout width on each callback.
 */
package com.ixvoza.vodafone360updates.gui.activity;

import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.ixvoza.vodafone360updates.R;

class MainActivityDrawerListener extends DrawerLayout.SimpleDrawerListener {

    final MainActivity activity;

    /**
     * Looked up lazily on first use, because the toolbar icon is found through the activity's view
     * hierarchy.
     */
    private ImageView menuIcon = null;

    MainActivityDrawerListener(MainActivity activity) {
        this.activity = activity;
    }

    private ImageView getMenuIcon() {
        if (menuIcon == null) {
            menuIcon = (ImageView) activity.findViewById(R.id.iv_toolbar_menu);
        }
        return menuIcon;
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {//keeps the first menu item aligned with the toolbar menu icon
        if (drawerView instanceof RecyclerView) {
            View menuItemImage = ((RecyclerView) drawerView).getLayoutManager().findViewByPosition(0);
            // The offset is the layout width minus the visible part of the drawer. For example,
            // with a layout 1080 wide, a drawer 800 wide and a slide offset of 0.5, the offset is
            // 680. The row's X becomes the icon's X minus 680 plus the drawer's left padding.
            float drawerViewOffset = activity.drawerLayout.getWidth() - (drawerView.getWidth() * slideOffset);
            menuItemImage.setX(getMenuIcon().getX() - drawerViewOffset + drawerView.getPaddingLeft());
        }
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        if (drawerView instanceof RecyclerView) {
            View menuItemImage = ((RecyclerView) drawerView).getLayoutManager().findViewByPosition(0);
            // This is the slide formula with the offset at 1, which gives the fully open position.
            float drawerViewOffset = activity.drawerLayout.getWidth() - drawerView.getWidth();
            ViewCompat.setX(menuItemImage, getMenuIcon().getX() - drawerViewOffset + drawerView.getPaddingLeft());
        }
    }
}
