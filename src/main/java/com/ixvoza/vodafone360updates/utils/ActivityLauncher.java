package com.ixvoza.vodafone360updates.utils;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.ApplicationCatalogueItem;
import com.ixvoza.vodafone360updates.database.DatabaseHelper;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Utility class to manage activity launches.
 */
public final class ActivityLauncher {

    /**
     * Construct a generic view intent from the given {@link Uri}.
     */
    public static Intent createViewIntent(Uri uri) {
        // Construct the view intent.
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK is needed because callers may pass an application context, which cannot start
        // an activity without it.
        viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        viewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return viewIntent;
    }

    /**
     * Check if an activity exists for the given intent.
     */
    public static boolean canResolveIntent(Context applicationContext, Intent intent) {
        // MATCH_DEFAULT_ONLY limits the match to activities that accept implicit intents, the same
        // ones startActivity would pick.
        PackageManager packageManager = applicationContext.getPackageManager();
        List<ResolveInfo> appList = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return appList.size() > 0;
    }

    /**
     * Launch a generic actions for the given {@link Uri}.
     */
    public static void openUri(Context applicationContext, Uri uri) {
        // Any failure to start is swallowed, so callers get no signal that nothing opened.
        try {
            Intent intent = createViewIntent(uri);
            applicationContext.startActivity(intent);
        } catch (Exception ex) {
            // Only an Activity context can show feedback; an application context fails silently
            // here.
            if (applicationContext instanceof Activity) {
                DialogUtils.ignoreActivity((Activity) applicationContext);
            }
        }
    }

    /**
     * Try to launch activity for the given intent.
     */
    private static boolean tryLaunchIntent(Context applicationContext, Intent intent) {
        // The flags are added to the caller's intent itself, so the caller sees them afterwards.
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Resolving first avoids relying on ActivityNotFoundException; an unresolvable intent
            // returns false without logging.
            if (canResolveIntent(applicationContext, intent)) {
                applicationContext.startActivity(intent);
                return true;
            }
        } catch (Exception ex) {
            logMessage("Could not launch activity for intent: " + intent + " with exception: "
                    + ex.getLocalizedMessage());
        }

        // Reached both when no activity matches and when starting threw.
        return false;
    }

    /**
     * Parse the given {@link Uri} to build new {@link Intent}
     */
    private static Intent parseIntentUri(Uri uri) {
        // Stays null when parsing fails, so callers must null-check before use.
        Intent intent = null;
        try {
            intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
            // Clearing component and selector means a parsed URI can only target activities by
            // action, data and package, never a named class.
            intent.setComponent(null);
            intent.setSelector(null);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } catch (Exception ex) {
            logMessage("Could not find intent to LAUNCH uri: " + uri + " with exception: "
                    + ex.getLocalizedMessage());
        }
        return intent;
    }

    /**
     * Launch an activity for the given {@link Uri}.
     */
    public static boolean launchUri(Activity activity, Uri uri) {
        // The application context is cast to HugoApplication and Application below, so this only
        // works in that application.
        Context applicationContext = activity.getApplicationContext();
        // Attempt #1 to open the given URI: use a generic view intent.
        if (tryLaunchIntent(applicationContext, createViewIntent(uri))) {
            return true;
        }

        // Attempt #2 to open the given URI: parse the URI and try if there is
        // any activity available to handle it.
        Intent intent = parseIntentUri(uri);
        // A null intent here means parsing failed, and attempt #3 is skipped too.
        if (intent != null && tryLaunchIntent(applicationContext, intent)) {
            return true;
        }

        // Attempt #3: if the parsed intent names a package, try to open the
        // application itself.
        if (intent != null) {
            // Attempt #3 only runs when the URI named a package; otherwise the method returns
            // false.
            String packageName = intent.getPackage();
            if (packageName != null) {
                DatabaseHelper databaseHelper = ((HugoApplication) applicationContext)
                        .getDatabaseController();

                boolean disabled = ApplicationUtils.isDisabled(applicationContext, packageName);
                boolean installed = ApplicationUtils.isInstalled((Application) applicationContext, packageName);
                ApplicationCatalogueItem applicationCatalogueItem = databaseHelper
                        .getCatalogItemTableController().getByPackageName(packageName);

                // A disabled app is treated like a missing one, so it goes to the catalogue or the
                // store rather than being launched.
                if (!installed || disabled) {
                    // App probably not installed, try to install it.
                    if (applicationCatalogueItem != null) {
                        // If we can find the application, let the update manager open it.
                        AutoUpdateManager autoUpdateManager = AutoUpdateManager.getInstance();
                        // Returns true without knowing whether the update manager actually opened
                        // anything.
                        autoUpdateManager.openApplication(activity, applicationCatalogueItem);
                        return true;
                    } else {
                        // Not in the catalogue: fall back to the store page for the package.
                        intent = ApplicationUtils.buildMarketIntent(packageName);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        if (tryLaunchIntent(applicationContext, intent)) {
                            return true;
                        }
                    }
                } else {
                    PackageManager pm = applicationContext.getPackageManager();
                    // getLaunchIntentForPackage may return null; tryLaunchIntent then fails inside
                    // its catch and returns false.
                    Intent appIntent = pm.getLaunchIntentForPackage(packageName);
                    if (tryLaunchIntent(applicationContext, appIntent)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Get available labels for action view intents - e.g browsers.
     */
    public static List<String> getBrowserLabels(Context context) {
        List<String> labels = new ArrayList<String>();
        // Query available packages.
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : list) {
            // Concatenating with "" turns the CharSequence label into a String and prints "null"
            // for a null label.
            labels.add("" + info.loadLabel(pm));
        }

        // Try to consider the default one.
        ResolveInfo resolveInfo = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo != null) {
            String itemLabel = "" + resolveInfo.loadLabel(pm);
            // When the default handler is one of the browsers, only its label is returned. If the
            // resolved activity is not a browser, such as a chooser, all labels stay.
            if (labels.contains(itemLabel)) {
                // The singleton list cannot be modified, unlike the ArrayList returned otherwise.
                List<String> newLabels = Collections.singletonList(itemLabel);
                labels = newLabels;
            }
        }

        return labels;
    }

    /**
     * Launch action intent to dial the given number.
     *
     * @param context
     * @param number to dial
     * @return true if intent was fired successfully
     */
    public static boolean dialNumber(Context context, String number) {
        // Fire intent
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // The number must already carry the "tel:" scheme; ActionManager.dialNumber adds it.
        intent.setData(Uri.parse(number));

        boolean dialNumberOk = false;
        try {
            // setFlags replaces all flags, and NEW_TASK is needed because an application context
            // starts the activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.getApplicationContext().startActivity(intent);

            dialNumberOk = true;
            logMessage("SharedActivityActions: Opened call intent for number " + number);
        } catch (ActivityNotFoundException ex) {
            logMessage("SharedActivityActions: Failed to open call intent activity.");
        }
        return dialNumberOk;
    }

    /**
     * Launch action intent to send the SMS.
     *
     * @param context
     * @param number to send SMS to
     * @param smsContent
     */
    public static void sendSms(Context context, String number, String smsContent) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        // Request default SMS application that it should create an SMS from the
        // following content...
        intent.putExtra("address", number);
        // The number is sent both as an extra and in the smsto: URI, so apps reading either one
        // get it.
        intent.putExtra("sms_body", smsContent);
        intent.setData(Uri.parse("smsto:" + number));

        // The caller's context is used without NEW_TASK, so it must be an Activity. If no app
        // handles it, ActivityNotFoundException reaches the caller.
        context.startActivity(intent);
        // The full number and message text are written to the log.
        logMessage("SharedActivityActions: sent SMS {number: " + number + "} {content: "
                + smsContent + "}");
    }

    /**
     * Log message.
     *
     * @param message to log.
     */
    private static void logMessage(String message) {
        // Every message gets this prefix, so some log lines show "SharedActivityActions" twice.
        Logger.log("SharedActivityActions " + message);
    }
}
