package com.ixvoza.vodafone360updates.gui.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.provider.Settings;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.gui.data.LanguageIdentifiers;
import com.ixvoza.vodafone360updates.utils.L;
import com.ixvoza.vodafone360updates.utils.SettingsManager;

import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers for starting activities and filling language templates whose tags are matched by
 * LanguageIdentifiers matchers.
 */
public final class SharedActivityActions {

    /* Intent's actions */
    public static final String /* @formatter:off */

    /*
     * Action set on the intent that opens the main list activity.
     */
    ACTION_SHARED_ACTIVITY = "com.ixvoza.vodafone360updates.intent.action.SHARED_ACTIVITY" /* @formatter:on */;

    /**
     * Indices into the split version string; MAJOR is also used as the substring start offset 0.
     */
    private static final int MAJOR = 0;
    private static final int MINOR = 1;
    private static final int BUILD = 2;
    /**
     * API level 16; the phone settings class to open depends on it.
     */
    private static final int JELLY_BEAN = 16;

    private static final String VERSION_SEPARATOR = ".";
    private static final String ENTRY_SEPARATOR = " - ";
    
    /**
     * The character used to identify a line break
     */
    public static final String LINE_BREAK = "\n";
    
    /**
     * The characters used to designate a three-dot ellipsis (...)
     */
    public static final String ELLIPSIS = "...";
    
    /**
     * The length of the summary
     */
    public static final int SUMMARY_LENGTH = 100;

    // Don't instantiate
    private SharedActivityActions() {
    }

    /**
     * Opens the UpdateActivity with the check for updates action.
     * 
     * @param context
     */
    public static void onCheckForUpdates(Context context) {
        Intent i = new Intent(context, UpdateActivity.class);
        i.setAction("com.ixvoza.vodafone360updates.intent.action.CHECK_FOR_UPDATES");
        context.startActivity(i);
    }

    /**
     * Launches a Help menu for the user's request.
     * 
     * @param context
     * @param titleTag The language tag for the title to be displayed
     * @param textTag The language tag for the question text to be displayed
     */
    public static void onHelp(Context context, String titleTag, String textTag) {
        Intent help = new Intent(context, HelpActivity.class);
        help.putExtra("title", titleTag);
        help.putExtra("text", textTag);
        context.startActivity(help);
    }

    /**
     * Starts the given list activity
     * 
     * @param context
     * @param activity
     */
    public static void doStartListActivity(Context context, Class<?> activity) {
        Intent i = new Intent(context, activity);
        // The extra key is the ACTION_VIEW string with value 0; nothing here sets an intent
        // action.
        i.putExtra(Intent.ACTION_VIEW, 0);
        context.startActivity(i);
    }

    /**
     * Moves the application's task to the back
     * 
     * @param context
     */
    public static void onExit(Context context) {
        ((Activity) context).moveTaskToBack(true);
    }

    /**
     * Extra keys and value meanings must match what InstallationActivity reads.
     */
    public static void doStartInstallationActivity(Context context, int[] applications, int origin,
            int operation) {
        Intent i = new Intent(context, InstallationActivity.class);
        i.putExtra("com.ixvoza.vodafone360updates.intent.extra.INSTALL_IDS", applications);
        i.putExtra("com.ixvoza.vodafone360updates.intent.extra.ORIGIN", origin);
        i.putExtra("com.ixvoza.vodafone360updates.intent.extra.OPERATION_TYPE", operation);
        context.startActivity(i);
    }

    /**
     * Verifies if a date is within the number of days an application is
     * shown as new
     * 
     * @param time
     * @return
     * @see SettingsManager#getAppDaysAsNew
     */
    public static boolean isNew(Application application, long time) {
        // First we get the time of now
        final Calendar calendar = Calendar.getInstance();

        /*
         * Discount the user's setting of how many days an application should
         * appear as a new one on the application's list
         */
        calendar.add(Calendar.DATE, -SettingsManager.getAppDaysAsNew(application));

        // The cutoff is now minus the configured days, so with 7 days an item is new only if its
        // time is later than exactly seven days ago; the comparison is strict.
        final Date dateNow = calendar.getTime();

        // And now we get the provided date's time
        calendar.setTimeInMillis(time);

        final Date dateProvided = calendar.getTime();

        // And now we compare
        return dateNow.before(dateProvided);
    }

    /**
     * If there's no column in the cursor with that name an empty string will
     * be returned
     * 
     * @param cursor
     * @param catalogueIdentifier
     * @return
     */
    public static String getCursorString(Cursor cursor, String catalogueIdentifier) {
        // A column that exists but holds null still gives null, so callers also check for null.
        String catalogueValue = "";
        try {
            catalogueValue = cursor.getString(cursor.getColumnIndexOrThrow(catalogueIdentifier));
        } catch (IllegalArgumentException e) {
            /*
             * If the entry's field does not exist, we keep everything as an
             * empty string
             */
        }
        return catalogueValue;
    }

    /**
     * If there's no column in the cursor with that name an integer with value 0
     * will be returned
     * 
     * @param cursor
     * @param catalogueIdentifier
     * @return
     */
    public static int getCursorInt(Cursor cursor, String catalogueIdentifier) {
        int catalogueValue = 0;
        try {
            catalogueValue = cursor.getInt(cursor.getColumnIndexOrThrow(catalogueIdentifier));
        } catch (IllegalArgumentException e) {
            /* If the entry's field does not exist, we keep everything as 0 */
        }
        return catalogueValue;
    }

    /**
     * Processes a given template string and replaces all tags by their
     * respective values found on the cursor data
     * 
     * @param template The template to be processed
     * @param data The application's technical data
     * @return The processed template with all tags replaced by their respective
     *         values
     */
    public static String localizeApplicationString(final String template, Cursor data) {

        // This is the base used for processing and this is certainly the
        // initial value
        String replacedString = template;

        /*
         * Replace the application's name tag with the application's display
         * name
         */
        replacedString =
                replaceByCursor(replacedString, LanguageIdentifiers.TAG_NAME, data,
                        "display_name");

        /*
         * The display version, when present, is used for both version tags.
         */
        String displayVersion = getCursorString(data, "display_version");
        // A non-empty display_version fills both version tags, and the other version columns are
        // never read.
        if (displayVersion != null && !displayVersion.equals("")) {
            replacedString =
                replaceVersion(replacedString, LanguageIdentifiers.TAG_UPDATE_VERSION, data,
                        "display_version");
            replacedString =
                replaceVersion(replacedString, LanguageIdentifiers.TAG_VERSION, data,
                        "display_version");
        } else {
            /*
             * If display version is empty, the local version is used first
             */
            replacedString =
                replaceVersion(replacedString, LanguageIdentifiers.TAG_VERSION, data,
                        "local_version");
            
            /*
             * Then the catalogue version
             */
            replacedString =
                replaceVersion(replacedString, LanguageIdentifiers.TAG_UPDATE_VERSION, data,
                        "version");
            // TAG_VERSION is tried twice; replaceVersion leaves the tag unchanged when
            // local_version is empty, so this second call falls back to the catalogue version.
            replacedString =
                replaceVersion(replacedString, LanguageIdentifiers.TAG_VERSION, data,
                        "version");
        }

        /*
         * Replace the application's description tag with the application's
         * user friendly description
         */
        replacedString =
                replaceByCursor(replacedString, LanguageIdentifiers.TAG_DESCRIPTION, data,
                        "description");

        replacedString =
                replaceByCursor(replacedString, LanguageIdentifiers.TAG_UPDATE_DESCRIPTION, data,
                        "update_description");

        // Description tags are replaced before summary tags, so the summary sees the template
        // after those have already been filled.
        replacedString =
                replaceSummary(replacedString, LanguageIdentifiers.TAG_SUMMARY, data,
                        "description");
        replacedString =
                replaceSummary(replacedString, LanguageIdentifiers.TAG_UPDATE_SUMMARY, data,
                        "update_description");

        /*
         * Replace the application's terms and conditions tag with user
         * friendly terms and conditions
         */
        replacedString =
                replaceByCursor(replacedString, LanguageIdentifiers.TAG_TERMS, data,
                        "terms");

        /*
         * Replace the application's size description tag with user friendly
         * size
         */
        replacedString =
                replaceByCursor(replacedString, LanguageIdentifiers.TAG_SIZE, data,
                        "install_size");

        // And finally return the processed template
        return replacedString;
    }
    
    /**
     * Each entry becomes " - name\n"; for ["A","B"] the list is " - A\n - B\n", with a leading
     * "\n" unless the template starts with "${".
     */
    public static String localizeApplicationList(final String template, String[] applications) {
        String applicationsList = flattenToString(applications, ENTRY_SEPARATOR, LINE_BREAK);
        
        /*
         * Inserts a line break before the list unless the template starts with a tag
         */
        if (!template.startsWith("${")) {
            applicationsList = LINE_BREAK.concat(applicationsList);
        }
        
        return replace(template, LanguageIdentifiers.TAG_APPLICATIONS_LIST, applicationsList);
    }

    /**
     * An empty array gives an empty string; a null entry is appended as "null".
     */
    public static String flattenToString(final String[] data, final String startWith, final String endWith) {
        StringBuilder processed = new StringBuilder();
        
        for (String entry : data) {
            processed.append(startWith);
            processed.append(entry);
            processed.append(endWith);
        }
        
        return processed.toString();
    }
    
    /**
     * Processes a given counter template (for progress purposes) and replaces the tags with the
     * provided strings.
     * 
     * @param template The template to be processed
     * @param currentCounterValue
     * @param totalValue
     * @return the processed template
     */
    public static String localizeCounterString(final String template, String currentCounterValue,
            String totalValue) {

        /* Null values are treated as empty strings */
        if (currentCounterValue == null) {
            // Empty strings remove the tags; replace() would leave them in place for a null
            // replacement.
            currentCounterValue = "";
        }
        if (totalValue == null) {
            totalValue = "";
        }

        // This is the base used for processing and this is certainly the
        // initial value
        String replacedString = template;

        replacedString = replace(replacedString, LanguageIdentifiers.TAG_COUNTER, currentCounterValue);
        replacedString = replace(replacedString, LanguageIdentifiers.TAG_TOTAL, totalValue);

        return replacedString;
    }

    /**
     * Processes a given date template string and replaces all tags by their
     * respective values given the source date in milliseconds from Java epoch.
     * For all date templates the day number or month number will contain a
     * prepending zero if their length is of just one digit. As in "01", "02",
     * "03" ... "08", "09", "10", "11" ...
     * 
     * @param template The template to be processed
     * @return The processed template with all tags replaced by their respective
     *         values
     */
    public static String localizeDateString(final String template, long dateInMillis) {

        /* First we instantiate a calendar and set it's time to the parameter */
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateInMillis);

        /* And finally get the numeric values for day, month and year */
        int year = calendar.get(Calendar.YEAR);
        /* The + 1 below is because January is 0 on the Java API */
        int month = calendar.get(Calendar.MONTH) + 1;
        // Month and day are padded to two digits below, so 5 March gives month "03" and day "05".
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        return localizeDateString(template, String.valueOf(year), String.valueOf(month),
                String.valueOf(day));
    }

    /**
     * Processes a given date template string and replaces all tags by their
     * given respective values. For all date templates the day number or month
     * number will contain a prepending zero if their length is of just one
     * digit. As in "01", "02", "03" ... "08", "09", "10", "11" ...
     * 
     * @param template The template to be processed
     * @param year Today's year
     * @param month Today's month. Be careful, January starts with 1 not 0 as in
     *            java.util.Calendar
     * @param day Today's day
     * @return The processed template with all tags replaced by their respective
     *         values
     */
    private static String localizeDateString(String template, String year, String month,
            String day) {
        // This is the base used for processing and this is certainly the
        // initial value
        String replacedString = template;

        // Now we fix the day and month in case they have a length of just one
        // digit
        if (month.length() == 1) {
            month = "0".concat(month);
        }
        if (day.length() == 1) {
            day = "0".concat(day);
        }

        // And finally replace the year, month and day tags
        replacedString = replace(replacedString, LanguageIdentifiers.TAG_DATE_YEAR, year);
        replacedString = replace(replacedString, LanguageIdentifiers.TAG_DATE_MONTH, month);
        replacedString = replace(replacedString, LanguageIdentifiers.TAG_DATE_DAY, day);

        // And now we return the processed string
        return replacedString;
    }

    /**
     * The shared Matcher is reset on each string, so these helpers are not safe to run
     * concurrently with the same tag; a null input turns into "", a null replacement leaves it
     * unchanged.
     */
    private static String replace(String processString, Matcher tag, String replacement) {
        // ...and replace anything that matches the pattern
        if (processString == null) {
            processString = "";
        }

        else if (replacement != null) {
            // quoteReplacement stops "$" or "\" in catalogue text from being read as group
            // references.
            processString = tag.reset(processString).replaceAll(Matcher.quoteReplacement(replacement));
        }
        return processString;
    }

    /**
     * Replaces the given pattern with the value on the fetched data.
     * 
     * @param processString The String to be processed
     * @param tag The identification to look for in the processString
     * @param data The Cursor containing the application detailed information
     * @param columnName The name of the column this method will process
     * @return The processed processString with the localized text replaced
     */
    private static String replaceByCursor(String processString, Matcher tag,
                                             Cursor data, String columnName) {
        String catalogueValue = getCursorString(data, columnName);
        // Empty and null column values both remove the tag, so the output never shows a raw tag.
        if (catalogueValue != null && catalogueValue.length() != 0) {
            return replace(processString, tag, catalogueValue);
        } else {
            return replace(processString, tag, "");
        }
    }
    
    /**
     * Replaces the given pattern with the summary value on the fetched data.
     * The summary is used in place of a description that is long
     * (hence longer than 100 characters)
     * 
     * @param processString The String to be processed
     * @param tag The identification to look for in the processString
     * @param data The Cursor containing the application detailed information
     * @param columnName - The name of the column this method will process
     * @return The processed processString with the localized text replaced
     */
    private static String replaceSummary(String processString, Matcher tag,
    		Cursor data, String columnName) {
        String summaryDescription = getCursorString(data, columnName);
        if (summaryDescription != null && summaryDescription.length() != 0) {
        	if (summaryDescription.length() > SUMMARY_LENGTH) {
        		// Same 100 character cut as the info screen: 150 characters become the first 100
        		// plus "...".
        		summaryDescription = summaryDescription.substring(MAJOR, 100).concat(ELLIPSIS);
        	}
            return replace(processString, tag, summaryDescription);
        } else {
            return replace(processString, tag, "");
        }
    }
    
    private static String replaceVersion(String processString, Matcher tag, Cursor data,
            String columnName) {

        /*
         * First of all, let's verify if the string contains the desired tag here.
         * If not, there's nothing for us to do
         */
        tag.reset(processString);
        // Calling find() here moves the matcher, but replaceAll resets it, so every occurrence is
        // still replaced.
        if (!tag.find()) {
            return processString;
        }

        String catalogueValue = getCursorString(data, columnName);
        // An empty or blank version keeps the tag in place so a later fallback call can still fill
        // it.
        if (catalogueValue == null || catalogueValue.trim().equals("")) {
            return processString;
        }

        String[] literal = catalogueValue.split(Pattern.quote(VERSION_SEPARATOR));
        String catalogueValueFormated = "";

        if (literal.length > 0 && literal[MAJOR] != null && !literal[MAJOR].equals("")) {
            catalogueValueFormated = catalogueValueFormated.concat(literal[MAJOR]);
            if (literal.length > 1 && literal[MINOR] != null && !literal[MINOR].equals("")) {
                catalogueValueFormated =
                        catalogueValueFormated.concat(VERSION_SEPARATOR.concat(literal[MINOR]));
                if (literal.length > 2 && literal[BUILD] != null && !literal[BUILD].equals("")) {
                    catalogueValueFormated =
                            catalogueValueFormated
                                    .concat(VERSION_SEPARATOR.concat(literal[BUILD]));
                }
            }
        }
        // Unlike replace(), the replacement is not quoted; version parts are used as given.
        return tag.replaceAll(catalogueValueFormated);
    }
    
    public static void showNativePhoneSettingsActivity(Context context) {
        L.log("SharedActivityActions | Opening phone settings...");

        Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);

        final String className;
        // Build.VERSION.SDK is a string and parseInt throws if it is not numeric.
        if (Integer.parseInt(Build.VERSION.SDK) < JELLY_BEAN) {
            className = "com.android.phone.Settings";
        } else {
            className = "com.android.phone.MobileNetworkSettings";
        }

        intent.setClassName("com.android.phone", className);

        // Needed because the application context used below is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.getApplicationContext().startActivity(intent);
    }

    /**
     * Opens the main list activity with the given intent flags
     * 
     * @param context
     */
    public static void showMainActivity(Context context, int flags) {
        L.log("SharedActivityActions | Opening main activity screen...");

        Intent i;
        // System clients open the embedded services list; others open the Wi-Fi list with the
        // shared action set.
        if (((HugoApplication) context.getApplicationContext()).isSystemClient()) {
            i = new Intent(context, AllEmbeddedServicesActivity.class);
        } else {
            i = new Intent(context, WiFiServiceActivity.class);
            i.setAction(SharedActivityActions.ACTION_SHARED_ACTIVITY);
        }

        // Replaces any flags on the intent; callers pass 0 for none.
        i.setFlags(flags);

        context.startActivity(i);
    }
}
