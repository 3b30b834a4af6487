package com.ixvoza.vodafone360updates.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ixvoza.vodafone360updates.utils.AppLog;

/**
 * Utils class for various package manager related methods.
 * 
 */
public class PackageManagerUtils {

    
    /**
     * Disables a component. Does not disable the app as whole but only the component
     * to where the name is given.
     * 
     * @param context
     *            the application context
     * @param frameworkComponentName
     *            name of the component to be disabled
     * @return <code>true</code> if something was done, e.g. if component
     *         was disabled.
     */
    public static boolean disableComponent(final Context context,
            final String frameworkComponentName)
    {
        // Uses DONT_KILL_APP, so the running app is not stopped by the change.
        return disableComponentInternal(context, frameworkComponentName, false);
    }

    /**
     * Disables a component. Does not disable the app as whole but only the
     * component to where the name is given.
     * 
     * @param context
     *            the application context
     * @param frameworkComponentName
     *            name of the component to be disabled
     * @param killApp
     *            <code>true</code> if the app may be killed.
     *            <code>false</code> if the app should NOT be killed.
     * @return <code>true</code> if something was done, e.g. if component was
     *         disabled.
     */
    private static boolean disableComponentInternal(
            final Context context,
            final String frameworkComponentName,
            final boolean killApp)
    {
        AppLog.i("PackageManagerUtils: Disable component: " + frameworkComponentName);

        boolean somethingHappened = false;

        // A null name does nothing and returns false.
        if (frameworkComponentName != null)
        {
            final ComponentName component = new ComponentName(context,
                    frameworkComponentName);

            final int state = context.getPackageManager().getComponentEnabledSetting(
                    component);
            // Any state other than disabled, including the default, is changed, so calling again
            // returns false.
            if (state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED)
            {
                context.getPackageManager().setComponentEnabledSetting(
                        component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        killApp ? 0 : PackageManager.DONT_KILL_APP);
                somethingHappened = true;
            }
        }
        return somethingHappened;
    }

    /**
     * Enables the given component
     * 
     * @param context
     *            the application context
     * @param frameworkComponentName
     *            name of the component to be enabled
     * @return <code>true</code> if something was done, e.g. if component was
     *         enabled.
     */
    public static boolean enableComponent(
            final Context context,
            final String frameworkComponentName)
    {
        return enableComponentInternal(context, frameworkComponentName, false);
    }

    /**
     * Enables the given component
     * 
     * @param context
     *            the application context
     * @param frameworkComponentName
     *            name of the component to be enabled
     * @param killApp
     *            <code>true</code> if the app may be killed.
     *            <code>false</code> if the app should NOT be killed.
     * @return <code>true</code> if something was done, e.g. if component was
     *         enabled.
     */
    private static boolean enableComponentInternal(
            final Context context,
            final String frameworkComponentName,
            final boolean killApp)
    {
        AppLog.i("PackageManagerUtils: Enable component: " + frameworkComponentName);

        boolean somethingHappened = false;

        if (frameworkComponentName != null)
        {
            final ComponentName component = new ComponentName(context,
                    frameworkComponentName);

            final int state = context.getPackageManager().getComponentEnabledSetting(
                    component);
            // The default state counts as not enabled here, so the component is set to enabled
            // explicitly.
            if (state != PackageManager.COMPONENT_ENABLED_STATE_ENABLED)
            {
                context.getPackageManager().setComponentEnabledSetting(
                        component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        killApp ? 0 : PackageManager.DONT_KILL_APP);
                somethingHappened = true;
            }
        }
        return somethingHappened;
    }

    /**
     * Checks whether component is enabled or not.
     * 
     * @param context
     *            the application context
     * @param frameworkComponentName the component name
     * @return <code>true</code> if the component is enabled. <code>false</code>
     *         otherwise.
     */
    public static boolean isComponentEnabled(
            final Context context,
            final String frameworkComponentName)
    {
        final ComponentName component = new ComponentName(context,
                frameworkComponentName);

        final int state = context.getPackageManager().getComponentEnabledSetting(
                component);
        // Only an explicit disabled state counts as off; the default and the disabled-by-user
        // states count as enabled.
        return (state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    /**
     * Represents {@link PackageManager#getPackageInfo(String, int)} without the exception.
     */
    public static PackageInfo getPackageInfo2(
            final Context context, final String packageName)
    {
        PackageInfo info = null;
        try
        {
            // A package that is not found returns null instead of throwing, so callers must check
            // for null.
            info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        }
        catch (PackageManager.NameNotFoundException e)
        {
        }
        return info;
    }

    /**
     * Represents {@link PackageManager#getApplicationInfo(String, int)} without the exception.
     *
     * <p>See {@link #getPackageInfo2(Context, String)}
     */
    public static ApplicationInfo getApplicationInfo2(
            final Context context, final String packageName)
    {
        ApplicationInfo info = null;
        try
        {
            info = context.getPackageManager().getApplicationInfo(
                    packageName,
                    0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // Empty
        }
        return info;
    }

    /**
     * Checks if given package is installed on the system.
     * 
     * @param context
     *            {@link Context} to query
     * @param packageName
     *            name of the package
     * @return <code>true</code> if given package is installed, <code>false</code> otherwise. 
     */
    public static boolean isPackageInstalled(Context context, String packageName)
    {
        try
        {
            // The result is not used; only whether the lookup throws matters.
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
        }
        return false;
    }

    
    /**
     * See {@link #getPackageInfo2(Context, String)}
     * @param context
     * @param packageName
     * @return package version or null 
     */
    public static String getPackageVersionName(final Context context, final String packageName)
    {
        String version = null;
        
        PackageInfo packageInfo = getPackageInfo2(context, packageName);
        if (packageInfo != null)
        {
            version = packageInfo.versionName;
        }

        return version; 
    }
    
} // PackageManagerUtils
