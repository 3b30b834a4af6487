/*
 * One side menu entry: title, icon, tracking event, and either a fragment class with optional
 * arguments or a logout flag. createFragment builds the fragment by reflection when the item is
 * selected.
 */
package com.ixvoza.vodafone360updates.common;

import android.os.Bundle;

import com.ixvoza.vodafone360updates.gui.fragment.AbstractFragment;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

public class NavMenuItem {

    private String title;
    private String subtitle;
    private int iconResId;
    private boolean logout;
    private final String trackingEvent;

    private Class fragmentClass;
    private Bundle arguments;

    public NavMenuItem(String title, int iconResId, Class fragmentClass, String trackingEvent) {
        this.title = title;
        this.iconResId = iconResId;
        this.fragmentClass = fragmentClass;
        this.trackingEvent= trackingEvent;
    }
    public NavMenuItem(String title, int iconResId, Class fragmentClass, Bundle arguments, String trackingEvent) {
        this(title, iconResId, fragmentClass, trackingEvent);
        this.arguments = arguments;
    }

    /**
     * Logout constructor: the third argument becomes the tracking event, and fragment class and
     * arguments stay null.
     */
    public NavMenuItem(String title, int iconResId, String logout, boolean lo) {
        this(title, iconResId, null, null, logout);
        this.logout = lo;
    }

    public String getTitle() {
        return title;
    }

    public Class getFragmentClass() {
        return fragmentClass;
    }

    /**
     * Needs a public no-argument constructor on fragmentClass. Any failure is logged and yields
     * null. For a logout item fragmentClass is null, so the call throws inside the try and null is
     * returned.
     */
    public AbstractFragment createFragment() {
        AbstractFragment abstractFragment = null;

        try {
            abstractFragment = (AbstractFragment) fragmentClass.newInstance();
            // Arguments are attached only when given, so fragments built from items without them
            // get none.
            if (arguments != null) {
                abstractFragment.setArguments(arguments);
            }
        } catch (Exception e) {
            Logger.log("NavMenuItem: Error instantiating fragment");
            Logger.log(e);
        }

        return abstractFragment;
    }

    public boolean isLogout() {
        return logout;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getTrackingEvent() {
        return this.trackingEvent;
    }
}
