/*
 * Maps a layout name to a Dashboard subclass and builds an instance of it from stored
 * ContentValues by reflection. getDashboard first resolves the class with getDashboardClass, then
 * needs that class to have a public constructor taking ContentValues. The constructor is private,
 * so the class is used only through its static methods.
 */
package com.ixvoza.vodafone360updates.communication.entities.dashboard;

import android.content.ContentValues;

import com.ixvoza.vodafone360updates.utils.logtag.LogTagProvider;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

import java.lang.reflect.Constructor;

public final class DashboardFactory implements LogTagProvider {

    private DashboardFactory(){}

    /**
     * Returns null for an unknown or null layout and for any reflection failure, which is logged.
     * For example, "FULLIMAGE1" resolves to DashboardFullImage and calls its ContentValues
     * constructor. getConstructor throws rather than returning null when no such constructor
     * exists, so the catch covers that case.
     */
    public static Dashboard getDashboard(String layout, ContentValues cv) {
        Dashboard dashboard = null;
        Class dashboardClass = getDashboardClass(layout);
        if(dashboardClass != null) {
            try {
                Constructor constructor = dashboardClass.getConstructor(ContentValues.class);
                if(constructor != null) {
                    dashboard = (Dashboard) constructor.newInstance(cv);
                }
            } catch (Exception e) {
                Logger.log(e);
            }
        }
        return dashboard;
    }



    /**
     * Names are lower-cased first, so matching ignores case and every case label must stay
     * lower-case. Names with no case fall through without a default and give null.
     */
    public static Class getDashboardClass(String layout) {
        Class dashboardClass = null;
        if(layout != null) {
            switch (layout.toLowerCase()) {
                case "imagetitletext1":
                    dashboardClass = DashboardImageTitleText.class;
                    break;
                // Uses the class's own constant, so this case tracks its layout id.
                case DashboardFullImage.LAYOUT_ID:
                    dashboardClass = DashboardFullImage.class;
                    break;
                case "fullimage2":
                    dashboardClass = DashboardFullImage2.class;
                    break;
                case "video1":
                    dashboardClass = DashboardVideo.class;
                    break;
                case "numerictitletext1":
                    dashboardClass = DashboardNumericTitleText1.class;
                    break;
                case "imagetitlegauge1":
                    dashboardClass = DashboardImageTitleGauge1.class;
                    break;
                case "subscriptions1":
                    dashboardClass = DashboardSubscription1.class;
                    break;
            }
        }
        return dashboardClass;
    }

    /**
     * The tag is the simple class name, used by log(String) as the message prefix.
     */
    @Override
    public String getLogTag() {
        return DashboardFactory.class.getSimpleName();
    }

    public void log(String msg) {
        Logger.log(getLogTag() + ": " + msg);
    }

    /**
     * Writes the message line first, then logs the throwable separately.
     */
    public void log(String msg, Throwable t) {
        log(msg);
        Logger.log(t);
    }

    public void log(Throwable t) {
        Logger.log(t);
    }
}
