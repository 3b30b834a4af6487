package com.ixvoza.vodafone360updates.utils;

import android.app.Application;
import android.content.SharedPreferences;
import android.sax.Element;
import android.sax.RootElement;
import android.text.TextUtils;
import android.util.Xml;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.utils.AppLog;

import java.io.File;
import java.io.InputStream;
import java.util.Map;
import java.util.Set;

/**
 * SettingsManager is responsible for storing and retrieving values/setting from /from the
 * permanent database. If needed, it also converts old preferences scheme to
 * the new one.
 * This class also retrieves the list of settings located inside /res/raw/settings.xml
 * and stores them in the settings table.
 *
 */
public final class SettingsManager {

    public static String defaultValue = "";

    /**
     * Copies the values of the old "hugoPreferences" shared preferences into
     * the settings table.
     *
     * @param application reference to the application
     */
    private static void migrateOldPreferences(HugoApplication application) {
        // Mode 0 is MODE_PRIVATE.
        SharedPreferences preferences = application.getSharedPreferences("hugoPreferences", 0);
        Map<String, ?> oldPreferences = preferences.getAll();
        Set<String> keys = oldPreferences.keySet();
        for (String key : keys) {
            // Every value, whatever its type, is stored as its String.valueOf form, for example
            // true as "true" and 5 as "5".
            application.getSetupWizardController().getDatabaseController().getSetupTable().insertSetting(key, String.valueOf(oldPreferences.get(key)));
        }
    }

    /**
     * Loads startone settings from res/raw/settings.xml and adds them to the
     * database.
     *
     * @param application reference to the application
     */
    public static void loadSettings(HugoApplication application) {
        RootElement root = new RootElement("map");
        Element mapStringChild = root.getChild("string");

        Element mapIntegerChild = root.getChild("integer");

        Element mapBooleanChild = root.getChild("boolean");

        Element mapLongChild = root.getChild("long");

        // The file path is built by hand from the files dir parent, which is where the app's
        // shared preferences are stored on disk.
        File oldPrefs = new File(application.getFilesDir().getParent() + "/shared_prefs/hugoPreferences.xml");
        if (oldPrefs.exists()) {
            AppLog.log("SettingsManager: Old preferences file exists. Loading those preferences first.");
            migrateOldPreferences(application);
            // Deleting after the migration keeps it from running again on the next load, even
            // though the migrated keys stay in the table.
            oldPrefs.delete();
        }else{
            AppLog.log("SettingsManager: Old preferences file does not exist.");
        }

        // Listeners must be registered before Xml.parse, or those elements are ignored.
        mapStringChild.setTextElementListener(new SettingStringListener(
                application));
        mapIntegerChild.setTextElementListener(new SettingIntegerListener(
                application));
        mapBooleanChild.setTextElementListener(new SettingBooleanListener(
                application));

        mapLongChild.setTextElementListener(new SettingLongListener(
                application));
        try {

            InputStream input = application.getResources().openRawResource(R.raw.settings);
            Xml.parse(input, Xml.Encoding.UTF_8, root.getContentHandler());

            input.close();
            AppLog.log("SettingsManager: Settings loaded.");
        } catch (Exception e) {
            AppLog.log("SettingsManager: Failed to parse settings.xml.");
            AppLog.logException(e);
        }

    }

    /**
     * Checks if there is a setting for a given former settings key.
     *
     * @param app application object
     * @param key former settings key for which to check settings.
     * @return boolean indicator whether setting exists
     */
    public static boolean hasSetting(Application app, String key) {
        return ((HugoApplication) app).getSetupWizardController().getDatabaseController().getSetupTable().containsSetting(key);
    }

    /**
     * Clears flag, by setting it to false.
     *
     * @param app application object
     * @param name name of the flag
     */
    public static void clearFlag(Application app, String name) {
        setBooleanSetting(app, name, false);
    }

    /**
     * Sets the value of the integer setting with given name.
     *
     * @param app application object
     * @param name name of the setting
     * @param val integer value to be set
     */
    public static void setIntSetting(Application app, String name, int val) {
        ((HugoApplication) app).getSetupWizardController().getDatabaseController().getSetupTable().updateSetting(name, String.valueOf(val));
    }

    /**
     * Sets the value of the string setting with given name.
     *
     * @param app application
     * @param name name of the setting
     * @param val string value of the setting
     */
    public static void setStringSetting(Application app, String name, String val) {
        ((HugoApplication) app).getSetupWizardController().getDatabaseController().getSetupTable().updateSetting(name, val);
    }

    /**
     * Sets the value of the boolean setting with given name.
     *
     * @param app application object
     * @param name name of the setting
     * @param val boolean value of the setting
     */
    public static void setBooleanSetting(Application app, String name, boolean val) {
        ((HugoApplication) app).getSetupWizardController().getDatabaseController().getSetupTable().updateSetting(name, String.valueOf(val));
    }

    /**
     * Sets the value of the long setting with given name.
     *
     * @param app application object
     * @param name name of the setting
     * @param val long value of the setting
     */
    public static void setLongSetting(Application app, String name, long val) {
        ((HugoApplication) app).getSetupWizardController().getDatabaseController().getSetupTable().updateSetting(name, String.valueOf(val));
    }

    /**
     * Returns value of the setting with given name as an integer.
     *
     * @param app application object
     * @param name name of the integer setting
     * @param defaultVal default value that will be returned if setting is not
     * found
     * @return value of the given setting
     */
    public static int getIntSetting(Application app, String name, int defaultVal) {
        return ((HugoApplication) app).getSetupWizardController().getDatabaseController().getSetupTable().getIntOrDefault(name, defaultVal);
    }

    /**
     * Returns value of the setting with given name as an integer.
     *
     * @param app application object
     * @param name name of the integer setting
     * @return value of the given setting
     */
    public static int getIntValue(Application app, String name) {
        return ((HugoApplication) app).getSetupWizardController().getDatabaseController().getSetupTable().getInt(name);
    }

    /**
     * Returns value of the setting with given name as a String.
     *
     * @param app application object
     * @param name name of the string setting
     * @return value of the given setting
     */
    public static String getStringSetting(Application app, String name) {
        return ((HugoApplication) app).getSetupWizardController().getDatabaseController().getSetupTable().getString(name);
    }

    /**
     * Returns value of the setting with given name as a boolean.
     *
     * @param app application object
     * @param name name of the boolean setting
     * @return value of the given setting
     */
    public static boolean getBooleanSetting(Application app, String name) {
        return ((HugoApplication) app).getSetupWizardController().getDatabaseController().getSetupTable().getBoolean(name);
    }

    /**
     * Returns value of the setting with given name as a long.
     *
     * @param app application object
     * @param name name of the long setting
     * @return value of the given setting
     */
    public static long getLongSetting(Application app, String name) {
        return ((HugoApplication) app).getSetupWizardController().getDatabaseController().getSetupTable().getLong(name);
    }

    // -------------------- Syntax Sugar
    // --------------------//

    /**
     * Get timeout value for connect http calls.
     *
     * @param app application context
     * @return time for timeout
     */
    public static int getHttpConnTimeout(Application app) {
        // Throws NumberFormatException if the stored value is empty or not numeric.
        return Integer.parseInt(getStringSetting(app,
                "setting.httpconntimeout"));
    }

    /**
     * Get number of retries for http failures before giving up.
     *
     * @param app application context
     * @return number of retries
     */
    public static int getHttpRetries(Application app) {
        return Integer.parseInt(getStringSetting(app,
                "setting.httpretries"));
    }

    /**
     * Has the OEM wizard finished.
     *
     * @param app application context
     * @return status
     */
    public static boolean isOemWizardFinished(Application app) {
        return getBooleanSetting(app,
                "oemwizardfinished");
    }



    /**
     * Returns the core install flag.
     *
     * @param app Application context
     * @return status
     */
    public static boolean isCoreInstall(Application app) {
        return getBooleanSetting(app, "coreinstall");
    }



    /**
     * Is the wizard notification sent.
     *
     * @param app Application context
     * @return status
     */
    public static boolean isWizardNotificationSent(Application app) {
        return getBooleanSetting(app, "wizardnotificationsent");
    }

    /**
     * Is the core installed on the phone.
     *
     * @param app Application context
     * @return status
     */
    public static boolean isCoreInstalled(Application app) {
        return getBooleanSetting(app, "coreinstalled");
    }



    /**
     * Return local installation status.
     *
     * @param app Application context
     * @return status
     */
    public static String getLocalInstallation(Application app) {
        return getStringSetting(app, "localinstallation");
    }

    /**
     * Set the local installation status.
     *
     * @param app Application context
     * @param status Installation status
     */
    public static void setLocalInstallation(Application app, String status) {
        setStringSetting(app, "localinstallation", status);
    }



    /**
     *
     * Checks if it's an update installation.
     *
     * @param application application object
     * @return true if it's an update installation
     */
    public static boolean isUpdateInstallation(Application application) {
        return getBooleanSetting(application,
                "updateinstallation");
    }



    /**
     * Has the setup wizard been viewed before.
     *
     * @param app Application context
     * @return status
     */
    public static boolean isSetupWizardViewed(Application app) {
        return getBooleanSetting(app, "setupwizardviewed");
    }

    /**
     * Sets the status of the setup wizard.
     *
     * @param app Application context
     * @param status of the setup wizard
     */
    public static void setSetupWizardViewed(Application app, boolean status) {
        setBooleanSetting(app, "setupwizardviewed", status);
    }



    //--------------OEM Specific-----------------//


    /**
     * Checks if it's preloaded auto update.
     *
     * @param application application object
     * @return true if it's preloaded autoupdate
     */
    public static boolean isPreloadedAutoUpdate(Application application) {
        return getBooleanSetting(application, "preloadedautoupdate");
    }

    /**
     * Checks if there is check for silent update.
     *
     * @param application application object
     * @return true if it's silent auto update
     */
    public static boolean isSilentAutoUpdate(Application application) {
        return getBooleanSetting(application, "silentautoupdate");
    }

    /**
     * Sets the preloaded auto update flag.
     *
     * @param application application object
     * @param preloadedAutoUpdate
     */
    public static void setPreloadedAutoUpdate(Application application, boolean preloadedAutoUpdate) {
        setBooleanSetting(application, "preloadedautoupdate", preloadedAutoUpdate);
    }

    /**
     * Sets flag if is silent update.
     *
     * @param application application object
     * @param isSilentUpdate
     */
    public static void setSilentAutoUpdate(Application application, boolean isSilentUpdate) {
        setBooleanSetting(application, "silentautoupdate", isSilentUpdate);
    }

    /**
     * Checks if global switch is on.
     *
     * @param app application context
     * @return true if turned on, false otherwise.
     */
    public static boolean isGlobalSwitchOn(Application app) {
        // Accepts "1" as well as whatever readBoolean treats as true, so both numeric and boolean
        // forms of the value work.
        return "1".equals(getStringSetting(app,
                "global_switch_on")) || getBooleanSetting(app, "global_switch_on");

    }

    /**
     * Checks if mark to upgrade application automatically.
     *
     * @param app application context
     * @return true if the app should be auto upgrade, false otherwise.
     */
    public static boolean isAutoUpgrade(Application app) {
        return "1".equals(getStringSetting(app,
                "auto_upgrade")) || getBooleanSetting(app, "auto_upgrade");
    }

    /**
     * Checks if flag set for downloading set has finished.
     *
     * @param app application context
     * @return true if download finished, false otherwise.
     */
    public static boolean isFlagSetDownloadFinished(Application app) {
        return getBooleanSetting(app,
                "flag_set_download_finished");

    }

    /**
     * Sets flag if download flag set finished.
     *
     * @param app application context
     * @param status indicates whether download has finished
     */
    public static void setFlagSetDownloadFinished(Application app,
                                                  boolean status) {
        setBooleanSetting(app,
                "flag_set_download_finished", status);
    }

    /**
     * Checks if flag set for copy texts has finished.
     *
     * @param app application context
     * @return true if download finished, false otherwise.
     */
    public static boolean isCopyTextsDownloadFinished(Application app) {
        return getBooleanSetting(app,
                "copy_texts_download_finished");

    }

    /**
     * Sets flag if download copy texts finished.
     *
     * @param app application context
     * @param status indicates whether download has finished
     */
    public static void setCopyTextsDownloadFinished(Application app,
                                                    boolean status) {
        setBooleanSetting(app,
                "copy_texts_download_finished", status);
    }

    /**
     * Checks if flag set for downloading ingredients is done.
     *
     * @param app application context
     * @return true if download finished, false otherwise.
     */
    public static boolean isIngredientsDownloadFinished(Application app) {
        return getBooleanSetting(app,
                "ingredients_download_finished");

    }

    /**
     * Sets flag if download ingredients finished.
     *
     * @param app application context
     * @param status indicates whether download has finished
     */
    public static void setIngredientsDownloadFinished(Application app,
                                                      boolean status) {
        setBooleanSetting(app,
                "ingredients_download_finished", status);
    }

    /**
     * Checks if flag set for downloading service content is done.
     *
     * @param app application context
     * @return true if download finished, false otherwise.
     */
    public static boolean isServiceContentDownloadFinished(Application app) {
        return getBooleanSetting(app,
                "service_content_download_finished");

    }

    /**
     * Sets flag if download service content finished.
     *
     * @param app application context
     * @param status indicates whether download has finished
     */
    public static void setServiceContentDownloadFinished(Application app,
                                                         boolean status) {
        setBooleanSetting(app,
                "service_content_download_finished", status);
    }

    /**
     * Checks if flag set for downloading contents file is done.
     *
     * @param app application context
     * @return true if download finished, false otherwise.
     */
    public static boolean isContentsFileParsed(Application app) {
        return getBooleanSetting(app,
                "contents_file_parsed");

    }

    /**
     * Sets flag if download contents file finished.
     *
     * @param app application context
     * @param status indicates whether download has finished
     */
    public static void setContentsFileParsed(Application app,
                                             boolean status) {
        setBooleanSetting(app,
                "contents_file_parsed", status);
    }

    /**
     * Gets OEM intents value from settings.
     *
     * @param app
     * @return String array
     */
    public static String[] getOemWizardIntents(Application app) {
        String intentsList = getStringSetting(app,
                "oem_wizard_intents");
        // An empty or null value gives null, not an empty array, so callers must check for null.
        return intentsList != null && intentsList.length() != 0
                ? intentsList.split(",") : null;
    }

    /**
     * Logic for giving the boolean value for "Is notification swipeable" setting.
     * Gets the value from local settings and
     * compares with value "1"
     *
     * @param app # the application context
     * @return boolean value of "Is swipeable" setting
     */
    public static boolean isNonHappyPathNotificationSwipeable(Application app) {
        return "1".equals(getStringSetting(app, "sew_non_happy_path_notification_swipeable")) ||
                getBooleanSetting(app, "sew_non_happy_path_notification_swipeable");
    }

    /**
     * Logic for giving the boolean value for "Is notification swipeable" setting.
     * Gets the value from local settings and
     * compares with value "1"
     *
     * @param app # the application context
     * @return boolean value of "Is swipeable" setting
     */
    public static boolean isResumeNotificationSwipeable(Application app) {
        return "1".equals(getStringSetting(app, "sew_resume_notification_swipeable")) ||
                getBooleanSetting(app, "sew_resume_notification_swipeable");
    }

    /**
     * Getter for white hour start value.
     *
     * @param app # context of application
     * @return white hour start
     */
    public static String getWhiteHourStart(Application app) {
        return getStringSetting(app, "sew_white_hour_start");
    }

    /**
     * Getter for white hour end value.
     *
     * @param app # context of application
     * @return white hour end
     */
    public static String getWhiteHourEnd(Application app) {
        return getStringSetting(app, "sew_white_hour_end");
    }

    /**
     * Checks whether the given reminder index is outside of the stored
     * reminders list.
     *
     * @param app # the application context
     * @return boolean value of reminder index out of range
     */
    public static boolean isReminderIndexOutOfRange(Application app, int currentIndex) {
        // With no stored list the length is 0, so every index is reported out of range.
        return currentIndex >= getRemindersList(app).length;
    }

    /**
     * Returns the number of stored reminder intervals.
     *
     * @param app # the application context
     * @return number of reminders to be shown
     */
    public static int getReminderCount(Application app) {
        return getRemindersList(app).length;
    }

    /**
     * Returns the timeout value starting from current index.
     *
     * @param context      # the application context
     * @param currentIndex # reminder index
     * @return timeout for the current reminder
     */
    public static int getReminderTimeout(Application context, int currentIndex) {
        int timeout = -1;
        String[] timeouts = getRemindersList(context);
        // The index is 1-based: index 1 maps to the first timeout, and 0 or less gives -1.
        currentIndex = currentIndex - 1;

        if (currentIndex >= 0 && currentIndex < timeouts.length) {
            // A non-numeric entry throws NumberFormatException. Entries are not trimmed, so "5,
            // 10" fails on " 10".
            timeout = Integer.parseInt(timeouts[currentIndex]); // get the timeout from the current index
        }

        return timeout;
    }

    /**
     * Returns the stored list of reminders as array.
     * Empty array if no reminders were set.
     * May be used as prevention of NullPointerException.
     *
     * @param application # the application context
     * @return the list of reminders
     */
    private static String[] getRemindersList(Application application) {
        String reminders = getStringSetting(application, "sew_reminders_list");
        // An empty or null value gives an empty array, never null, so callers can read length
        // directly.
        return TextUtils.isEmpty(reminders) ? new String[0] : reminders.split(",");
    }

    /**
     * Method checks in settings if 'NonHappyPath' is enabled.
     *
     * @param context the application context
     * @return boolean value if 'nonHappyPath' is enabled
     */
    public static boolean isNonHappyPathEnabled(Application context) {
        return "1".equals(getStringSetting(context, "enable_non_happy_path")) ||
                getBooleanSetting(context, "enable_non_happy_path");
    }

    /**
     * Returns the max welcome page timeout.
     *
     * @param context # the application context
     * @return the max welcome page timeout if available from installation settings, default as 1
     */
    public static int getWelcomePageMaxTimeout(Application context) {
        return getIntSetting(context, "welcome_page_max_timeout", 1);
    }

    /**
     * Returns the maximum number of days allowed for SW.
     *
     * @param context # the application context
     * @return avaiable swDayLimit
     */
    public static int getSwDayLimit(Application context) {
        return getIntValue(context, "sw_day_limit");
    }

    /**
     * Returns a ula value.
     *
     * @param context # the application context
     * @return ula value
     */
    public static boolean isSwUlaEnabled(Application context) {
        String enableUla = getStringSetting(context, "sw_enable_ula");

        return "1".equals(enableUla) ||
                getBooleanSetting(context, "sw_enable_ula");
    }


    /**
     * Sets invalid_token of user to true/false depending on what value was passed.
     *
     * @param app        # context of application
     * @param isAccepted # valid (false)/invalid (true) token
     */
    public static void setInvalidToken(Application app, boolean isAccepted) {
        setBooleanSetting(app, "invalid_token", isAccepted);
    }

    /**
     * Checks if the token was marked as invalid.
     *
     * @param app # context of application
     * @return true if the token is invalid, false otherwise.
     */
    public static boolean isInvalidToken(Application app) {
        return getBooleanSetting(app, "invalid_token");
    }

    /**
     * Get the setup wizard status: 1 - in case of completion, 2 - in case of
     * pending.
     *
     * @param app Application context
     * @return status
     */
    public static int getSetupWizardStatus(Application app) {
        int status = getIntValue(app, "setupwizardstatus");
        AppLog.log("SettingsManager: current Setup Wizard status: " + status);
        return status;
    }

    /**
     * Sets the setup wizard status: 1 - in case of completion, 2 - in case of
     * pending.
     *
     * @param app Application context
     * @param status status of the setup wizard
     */
    public static void setSetupWizardStatus(Application app, int status) {
        setIntSetting(app, "setupwizardstatus", status);
    }

    /**
     * Checks if the setup wizard was completed.
     *
     * @param app Application context
     * @return true if the wizard was completed, false otherwise.
     */
    public static boolean isSetupWizardCompleted(Application app) {
        return getSetupWizardStatus(app) == 1;
    }

    /**
     * Checks if the setup wizard was active.
     *
     * @param app Application context
     * @return true if the wizard was pending, false otherwise.
     */
    public static boolean isSetupWizardPending(Application app) {
        return getSetupWizardStatus(app) == 2;
    }

    /**
     * Checks if the final version of setup wizard status report was sent.
     *
     * @param app Application context
     * @return true if the report was sent, false otherwise.
     */
    public static boolean isSetupWizardStatusReportSent(Application app) {
        return getBooleanSetting(app, "setup_wizar_status_report_sent");
    }

    /**
     * Sets the setup wizard status report.
     *
     * @param app Application context
     * @param status status of the setup wizard
     */
    public static void setSetupWizardStatusReportSent(Application app, boolean status) {
        setBooleanSetting(app, "setup_wizar_status_report_sent", status);
    }

    /**
     * Increments current Setup Wizard retry setting.
     *
     * @param app Application context
     */
    public static void incrementSwRetry(Application app) {
        int swRetry = getIntValue(app, "currentswretry");
        // A missing value counts from whatever readIntValue returns by default.
        setIntSetting(app, "currentswretry", ++swRetry);
    }

    /**
     * Get the current Setup Wizard retry setting.
     *
     * @param app Application context
     * @return status
     */
    public static int getCurrentSwRetry(Application app) {
        return getIntValue(app, "currentswretry");
    }

    /**
     * Sets the setup wizard screen type: happy or non-happy path. Can only be set once,
     * except that it can always be changed to happy path.
     *
     * @param app Application context
     * @param type type of the setup wizard
     */
    public static void setSewCurrentType(Application app, String type) {
        String current = getStringSetting(app, "sew_current_type");
        // Throws NullPointerException if readString returns null. Any type is accepted while the
        // value is empty, but afterwards only "happyPath" can replace it.
        if ("happyPath".equals(type) || current.length() == 0) {
            setStringSetting(app, "sew_current_type", type);
        }
    }

    /**
     * Gets the setup wizard screen type: happy or non-happy path.
     *
     * @param app Application context
     * @return Happy or Non-happy path type
     */
    public static String getSewCurrentType(Application app) {
        return getStringSetting(app, "sew_current_type");
    }

    public static void setSwIniDmAccountList(Application app, boolean hide) {
        setBooleanSetting(app, "swinidmaccountlist", hide);
    }

    public static void setSwHideSkipNotification(Application app, boolean status) {
        setBooleanSetting(app, "sw_hide_skip_notification", status);
    }

    public static boolean isSwHideSkipNotification(Application app) {
        return getBooleanSetting(app, "sw_hide_skip_notification");
    }

    public static void markSwCheckStarted(Application app) {
        setBooleanSetting(app, "sw_check_start_status", true);
    }

    public static boolean isSwCheckStartStatus(Application app) {
        return getBooleanSetting(app, "sw_check_start_status");
    }

    /**
     * Getting last imsi value.
     *
     * @param app application
     * @return value of last imsi as String
     */
    public static String getSwImsiValue(Application app) {
        return getStringSetting(app, "swimsivalue");
    }

    /**
     * Setter of last imsi value.
     *
     * @param app application
     * @param imsi # value of imsi
     */
    public static void setSwImsiValue(Application app, String imsi) {
        setStringSetting(app, "swimsivalue", imsi);
    }

    /**
     * Get the value of last saved hash code for Device Information.
     *
     * @param app Application context
     */
    public static long getDeviceInfoHashCode(Application app) {
        return getLongSetting(app, "deviceinfohashcode");
    }

    /**
     * Set the value of hash code for the Device Information.
     *
     * @param app Application context
     * @param hashCode Hash code number
     */
    public static void setDeviceInfoHashCode(Application app, long hashCode) {
        setLongSetting(app, "deviceinfohashcode", hashCode);
    }

    /**
     * Gets the value of last saved hash code for the Application List.
     *
     * @param app Application context
     */
    public static long getListOfApplicationHashCode(Application app) {
        return getLongSetting(app, "listofapplicationhashcode");
    }

    /**
     * Set the hash code for the Application List.
     *
     * @param app Application context
     * @param hashCode Hash code number
     */
    public static void setListOfApplicationHashCode(Application app, long hashCode) {
        setLongSetting(app, "listofapplicationhashcode", hashCode);
    }

    /**
     * Returns the swRetryInterval number in string.
     *
     * @param app Application context
     * @return current value of swRetryInterval
     */
    public static String getSwRetryInterval(Application app) {
        String interval = getStringSetting(app, "swretryinterval");

        // Throws NullPointerException if readString returns null. An empty value is returned as
        // "0".
        if (interval.isEmpty()) {
            interval = "0";
        }

        return interval;
    }

    /**
     * Updates the swRetryInterval with new value.
     *
     * @param app Application context
     * @param interval new swRetryInterval value
     */
    public static void setSwRetryInterval(Application app, String interval) {
        setStringSetting(app, "swretryinterval", interval);
    }


    /**
     * Sets the login backed flag.
     *
     * @param app
     * @param isBacked new value of the flag
     */
    public static void setLoginBacked(Application app, boolean isBacked) {
        setBooleanSetting(app, "login_backed", isBacked);
    }

    /**
     * Gets the login backed flag.
     *
     * @param app
     * @return value of the flag
     */
    public static boolean isLoginBacked(Application app) {
        return getBooleanSetting(app, "login_backed");
    }

    public static void setKeepAliveRemoved(Application app, boolean wasRemoved) {
        setBooleanSetting(app, "keep_alive_removed", wasRemoved);
    }

    public static boolean isKeepAliveRemoved(Application app) {
        return getBooleanSetting(app, "keep_alive_removed");
    }

    public static boolean isWifiEnabled(Application app) {
        int wifiEnabled = getIntValue(app, "wifienabled");
        boolean result;
        switch (wifiEnabled) {
            // Inverted encoding: 0 means enabled, 1 means disabled and -1 means unset, so unset
            // reads as disabled.
            case 0:
                result = true;
                break;
            default:
                result = false;
        }
        return result;
    }

    public static boolean isWifiSettingUnset(Application app) {
        return getIntValue(app, "wifienabled") == -1;
    }

    public static void resetWifiEnabled(Application app) {
        setIntSetting(app, "wifienabled", -1);
    }

    public static void setWifiEnabled(Application app, boolean value) {
        // Writes 0 for enabled, matching the inverted encoding read by isWifiEnabled.
        setIntSetting(app, "wifienabled", value ? 0 : 1);
    }

    public static boolean isDataEnabled(Application app) {
        int dataEnabled = getIntValue(app, "dataenabled");
        boolean result;
        switch (dataEnabled) {
            // Same inverted encoding as wifienabled: 0 means enabled and -1 means unset.
            case 0:
                result = true;
                break;
            default:
                result = false;
        }
        return result;
    }

    public static boolean isDataSettingUnset(Application app) {
        return getIntValue(app, "dataenabled") == -1;
    }

    public static void setDataEnabled(Application app, boolean value) {
        setIntSetting(app, "dataenabled", value ? 0 : 1);
    }

    public static void resetDataEnabled(Application app) {
        setIntSetting(app, "dataenabled", -1);
    }

    public static String getFinishDialogPackageName(Application app) {
        return getStringSetting(app, "finish_dialog_package_name");
    }

    /**
     * Handles the settings used by the sew finish dialog.
     *
     * @param app # the application
     */
    public static void clearFinishDialogSettings(Application app) {
        // Each call only checks whether the key exists and discards the result, so nothing is
        // removed here.
        hasSetting(app, "finish_dialog_title");
        hasSetting(app, "finish_dialog_text");
        hasSetting(app, "finish_dialog_package_name");
        hasSetting(app, "finish_dialog_image_id");
        hasSetting(app, "finish_dialog_open");
        hasSetting(app, "finish_dialog_close");
    }


}
