/*
 * Runs application start-up and manages the per-install identity. init enables logging from the
 * debug config, prints device details, and caches whether the companion package is present. It
 * then runs checkAndInitApp before starting events, scheduling activation retries and, when no
 * dashboards exist, a first refresh. checkAndInitApp chooses between first-start setup, a full
 * data wipe when the stored IMSI differs from the current one, and restoring a missing stored
 * uuid. The uuid is kept both as a stored variable and as an x-ssp-uuid cookie, and the cookie
 * helpers here only log CookieHelper failures.
 */
package com.ixvoza.smhs;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.CookieSyncManager;

import com.common.core.util.UuidGenerator;
import com.common.core.time.ExpiryDate;
import com.ixvoza.homedoc.HomeDocClient;
import com.ixvoza.smhs.database.DashboardQueries;
import com.ixvoza.smhs.database.VariableStore;
import com.ixvoza.smhs.events.BaseEvent.ViewType;
import com.ixvoza.smhs.events.SmapiManager;
import com.ixvoza.smhs.net.AppConfig;
import com.ixvoza.smhs.net.CookieHelper;
import com.ixvoza.smhs.receivers.ActivationRetryReceiver;
import com.ixvoza.smhs.services.RefreshService;
import com.ixvoza.smhs.support.DebugConfig;
import com.ixvoza.smhs.support.DeviceInfo;
import com.ixvoza.smhs.support.Logger;
import com.ixvoza.smhs.support.PackageUtils;

import java.util.Calendar;
import java.util.Locale;

public class StartWidget {
    private static final String LOG_SEPARATOR = " / ";
    private static final String LOG_FILEPATH = Environment.getExternalStorageDirectory() + "/smhs_debug_log";

    /**
     * Cached result of checkMasterIsPresent; null means not yet checked, and
     * masterIsPresent(Context) fills it on first use.
     */
    private static Boolean masterIsPresent = null;

    /**
     * Initializes logging, stored settings, cookies and events, and starts a refresh when there are no dashboards yet.
     */
    public static void init(Context context, boolean enableSmapi) {
        // The work below uses the application context; only the package-name test and the presence
        // check use the context passed in.
        final Context applicationContext = context.getApplicationContext();

        // Before API 21 the platform cookie sync manager must be created before cookies are used,
        // so this runs ahead of any CookieHelper call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(applicationContext);
        }

        final String tag;
        if ("com.ixvoza.vodafone360updates".equals(context.getPackageName())) {
            tag = "Start_Master";
        } else {
            tag = "Start_Slave";
        }

        Logger.enable(tag);

        DebugConfig debugConfig = new DebugConfig(applicationContext);
        final int configLoadStatus = debugConfig.getLoadStatus();

        // A load status of -1 is only logged, and start-up continues.
        if (configLoadStatus == -1) {
            Logger.error("Error while loading the debug config file: %s",
                debugConfig.getErrorMessage());
        }
        
        // Logging is enabled above so that config-load errors are reported, and is switched off
        // here unless Config.logsEnabled is true.
        if (!Config.logsEnabled) {
            Logger.disable();
        }

        Logger.info(debugConfig.getDebugLog());
        Logger.info("START>>>>>>>>>>>>>>>>>>>>>>>>>");

        String imsi = DeviceInfo.getImsi(applicationContext);
        // Any failure while printing start-up details is caught, so it cannot stop initialization.
        try {
            Locale defLocale = Locale.getDefault();

            Logger.info("###");
            Logger.info("### SMHS");
            Logger.info("### Version: %s [%d]", PackageUtils.getVersionName(applicationContext),
                PackageUtils.getVersionCode(applicationContext));
            Logger.info("### Useragent: %s", DeviceInfo.getUserAgent(applicationContext));
            Logger.info("### TAC: %s", DeviceInfo.getTac(applicationContext));
            Logger.info("### IMSI: %s", imsi);
            Logger.info("### OpCo: %s", DashboardQueries.getSettingValue(applicationContext, "OpCo"));
            Logger.info("### Device: %s-%s", defLocale.getLanguage(), defLocale.getCountry());
            Logger.info("### BE Version: %s", Config.beVersion);
            Logger.info("### WIFI: %s", DeviceInfo.getConnectionState(applicationContext).name());
            Logger.info("### Bearer: %s", DeviceInfo.getBearer(applicationContext));
            Logger.info("### International roaming: %s", String.valueOf(DeviceInfo.isInternationalRoaming(applicationContext)));
            Logger.info("### Pollux version: %s", HomeDocClient.getVersionName());
            Logger.info("###");
        } catch (Exception e) {
            Logger.logExceptionWithMessage(e, "Error while printing startup info");
        }

        // Pre-generate the User Agent String
        VariableStore.setStringVariable(applicationContext, "user_agent", DeviceInfo.getUserAgent(applicationContext));

        // The presence flag is cached before checkAndInitApp and before any later caller of
        // masterIsPresent.
        setMasterIsPresent(checkMasterIsPresent(context));

        checkAndInitApp(applicationContext);

        // Stored again after checkAndInitApp, because its wipe path calls
        // DashboardQueries.deleteAllData.
        VariableStore.setStringVariable(applicationContext, "user_agent", DeviceInfo.getUserAgent(applicationContext));

        SmapiManager.init(applicationContext, enableSmapi);

        ActivationRetryReceiver.scheduleRetry(applicationContext);

        if (!DashboardQueries.hasDashboards(applicationContext)) {
            RefreshService.startRefresh(applicationContext, false, false, ViewType.WIDGET_BIG, false);
        }
    }

    public static boolean checkMasterIsPresent(Context context) {
        Logger.debug("checkMasterIsPresent");
        boolean result = false;
        // Only the package named com.ixvoza.smhs looks for the other one; in any other package
        // this is always false.
        if ("com.ixvoza.smhs".equals(context.getPackageName())
            && PackageUtils.isPackageInstalled(context, "com.ixvoza.vodafone360updates")) {

            // A null result is treated as not enabled.
            Boolean isAppEnabled = PackageUtils.getPackageEnabled(
                context.getPackageManager(), "com.ixvoza.vodafone360updates");

            Logger.debug("checkMasterIsPresent isAppEnabled " + isAppEnabled);
            if (isAppEnabled != null && isAppEnabled) {
                try {
                    int versionCode = PackageUtils.getUpdatesVersionCode(context.getPackageManager());

                    // Only version codes of at least 7000000 count; a lower code or a failed
                    // version lookup leaves the result false.
                    if (versionCode >= 7000000) {
                        Logger.debug("checkMasterIsPresent version update > 7");
                        result = true;
                    } else {
                        Logger.debug("checkMasterIsPresent version update < 7");
                    }
                } catch (PackageManager.NameNotFoundException e) {
                }
            }
        }

        return result;
    }

    /**
     * Check and initialize the app for first start.
     */
    public static void checkAndInitApp(Context context) {
        final String imsi = DeviceInfo.getImsi(context);
        final String lastImsi = VariableStore.getStringVariable(context, "imsi", null);

        // Long.MIN_VALUE is the default for an absent value, so this branch runs while
        // clientfirststarttime has never been stored; nothing in this method stores it.
        if (VariableStore.getLongVariable(context, "clientfirststarttime", Long.MIN_VALUE) == Long.MIN_VALUE) {
            DashboardQueries.acceptTermsAndConditions(context);

            setUuid(context);
            setPollux(context);

        } else if ((imsi != null) && (lastImsi != null) && !imsi.equals(lastImsi)) {
            clearDB(context);
        } else {
            fixUuid(context);
        }

        // The IMSI is saved only when non-empty, so an empty or null reading keeps the previous
        // value for the next comparison.
        if (!TextUtils.isEmpty(imsi)) {
            VariableStore.setStringVariable(context, "imsi", imsi);
        }
    }

    /**
     * Clears cookies, deletes all data, then repeats the first-start steps: accepting the terms, a
     * new uuid and fresh poll times. A cookie failure is logged and does not stop the wipe.
     */
    private static void clearDB(Context context) {
        Logger.info("Clearing cookies");
        try {
            CookieHelper cookieHelper = new CookieHelper();
            cookieHelper.clearCookies();
        } catch (Exception e) {
            Logger.error("Cannot load Cookie Manager: %s", e.getMessage());
        }

        Logger.info("Wiping DB");

        DashboardQueries.deleteAllData(context);
        DashboardQueries.acceptTermsAndConditions(context);

        setUuid(context);
        setPollux(context);
    }

    /**
     * Acts only when no uuid is stored. It reuses the uuid cookie value from the HTTP API URL,
     * expires that cookie on every configured URL, sets it again on the shared domain, and stores
     * it. Any exception is logged, and then the uuid is not stored.
     */
    private static void fixUuid(Context context) {
        try {
            CookieHelper cookieHelper = new CookieHelper();

            if (VariableStore.getStringVariable(context, "uuid", null) == null) {
                AppConfig appConfig = new AppConfig(context);
                String uuid = cookieHelper.getCookieValue(appConfig.getHttpUrl(context), "x-ssp-uuid");
                // An empty or absent cookie value means a new uuid is generated.
                if (TextUtils.isEmpty(uuid)) {
                    uuid = UuidGenerator.generate();
                }

                if (!TextUtils.isEmpty(appConfig.getHttpUrl(context))) {
                    cookieHelper.expireCookie(appConfig.getHttpUrl(context), "x-ssp-uuid");
                }
                if (!TextUtils.isEmpty(appConfig.getHttpsUrl(context))) {
                    cookieHelper.expireCookie(appConfig.getHttpsUrl(context), "x-ssp-uuid");
                }

                if (!TextUtils.isEmpty(appConfig.getWebUrl())) {
                    cookieHelper.expireCookie(appConfig.getWebUrl(), "x-ssp-uuid");
                }

                cookieHelper.setCookie(".portal.example", "x-ssp-uuid", uuid, "Sat, 01-Jan-2050 00:00:01 GMT", false, false);

                VariableStore.setStringVariable(context, "uuid", uuid);
            }
        } catch (Exception e) {
            Logger.error("Cannot load Cookie Manager: %s", e.getMessage());
        }
    }

    /**
     * Always generates a new uuid. It is stored even when setting the cookie fails, because the
     * store call is outside the try.
     */
    private static void setUuid(Context context) {
        String uuid = UuidGenerator.generate();

        try {
            CookieHelper cookieHelper = new CookieHelper();

            cookieHelper.setCookie(".portal.example", "x-ssp-uuid", uuid, "Sat, 01-Jan-2050 00:00:01 GMT", false, false);
        } catch (Exception e) {
            Logger.error("Cannot load Cookie Manager: %s", e.getMessage());
        }

        VariableStore.setStringVariable(context, "uuid", uuid);
    }

    private static void setPollux(Context context) {
        // Both poll timestamps get the same instant.
        long now = System.currentTimeMillis();
        VariableStore.setLongVariable(context, "pollux_timeLastPoll", now);
        VariableStore.setLongVariable(context, "pollux_timelastaction", now);
    }

    public static boolean masterIsPresent(final Context context) {
        if (masterIsPresent == null) {
            masterIsPresent = checkMasterIsPresent(context);
        }

        return masterIsPresent;
    }

    /**
     * Passing null forces the next masterIsPresent call to check again.
     */
    public static void setMasterIsPresent(Boolean masterIsPresent) {
        StartWidget.masterIsPresent = masterIsPresent;
    }

    public static String getVersion() {
        return "6.0.3";
    }

    /**
     * Same wipe as clearDB, followed by restoring the user agent and starting a refresh.
     */
    public static void wipeDB(Context context) {
        clearDB(context);

        VariableStore.setStringVariable(context, "user_agent",
            DeviceInfo.getUserAgent(context));

        RefreshService.startRefresh(context.getApplicationContext(), false, false, ViewType.WIDGET_BIG, false);
    }

    public static void addCookie(String domain, String key, String value, String expires, boolean secure, boolean httpOnly) {
        try {
            CookieHelper cookieHelper = new CookieHelper();
            cookieHelper.setCookie(domain, key, value, expires, secure, httpOnly);
        } catch (Exception e) {
            Logger.error("Cannot load Cookie Manager: %s", e.getMessage());
        }
    }

    public static void addCookie(String domain, String key, String value, Calendar expiryDate, boolean secure, boolean httpOnly) {
        // The Calendar is converted before the try, so a null expiryDate throws here instead of
        // being logged.
        ExpiryDate expires = new ExpiryDate(expiryDate.getTimeInMillis());

        try {
            CookieHelper cookieHelper = new CookieHelper();
            cookieHelper.setCookie(domain, key, value, expires, secure, httpOnly);
        } catch (Exception e) {
            Logger.error("Cannot load Cookie Manager: %s", e.getMessage());
        }
    }

    public static void delCookie(String domain, String key) {
        try {
            CookieHelper cookieHelper = new CookieHelper();
            cookieHelper.expireCookie(domain, key);
        } catch (Exception e) {
            Logger.error("Cannot load Cookie Manager: %s", e.getMessage());
        }
    }
}
