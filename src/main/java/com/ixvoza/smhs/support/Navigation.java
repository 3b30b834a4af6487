/*
 * Static helpers that build and dispatch Intents: starting the image download and UI refresh
 * services, opening this app's screens, a market page, arbitrary URLs, and screens of a separate
 * updates package. Widget refresh requests go to UIRefreshService only when
 * DashboardWidget.hasWidgets reports widgets, while SyncService.graphicRefresh is always given a
 * refresh intent. Several openers go through buildIntent so FLAG_ACTIVITY_NEW_TASK is set, which
 * startActivity needs when the Context is not an Activity. Launches into the updates package fall
 * back to that package's launcher intent when the explicit screen cannot be started.
 */
package com.ixvoza.smhs.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.ixvoza.smhs.Config;
import com.ixvoza.smhs.activities.SelfUpdateTextPopUpActivity;
import com.ixvoza.smhs.activities.TermCondActivity;
import com.ixvoza.smhs.activities.YoutubeActivity;
import com.ixvoza.smhs.events.BaseEvent;
import com.ixvoza.smhs.services.ImageDownloaderService;
import com.ixvoza.smhs.services.SyncService;
import com.ixvoza.smhs.services.UIRefreshService;
import com.ixvoza.smhs.widget.DashboardWidget;

import java.util.Locale;

public class Navigation {

    public static void startImageDownload(Context context, String uri, int width, int height) {
        Intent imageIntent = new Intent(context, ImageDownloaderService.class);
        // The three "imagerunnable_" extra keys must match what ImageDownloaderService reads.
        imageIntent.putExtra("imagerunnable_uri", uri);
        imageIntent.putExtra("imagerunnable_width", width);
        imageIntent.putExtra("imagerunnable_height", height);
        context.startService(imageIntent);
    }

    public static Intent buildIntent(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        // setFlags replaces any flags rather than adding to them; NEW_TASK lets a service,
        // receiver or widget Context start an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static void runOnMainThread(Context context, int message) {
        try {
            Handler handler = new Handler(Looper.getMainLooper());
            // Posts a ToastRunnable to the main looper so it runs on the UI thread no matter which
            // thread calls this; any failure while posting is swallowed.
            handler.post(new ToastRunnable(context, message));
        } catch (Throwable throwable) {
        }
    }

    public static void openTermsAndConditions(Context context) {
        context.startActivity(buildIntent(context, TermCondActivity.class));
    }

    public static void openYoutube(Context context, String vSearchId) {
        Intent youtubeIntent = buildIntent(context, YoutubeActivity.class);
        // The search id travels under the extra key "moduleId".
        youtubeIntent.putExtra("moduleId", vSearchId);
        context.startActivity(youtubeIntent);
    }

    public static void openTermsForResult(Activity activity, int requestCode, BaseEvent.ViewType viewtype) {
        Intent termCondIntent = new Intent(activity, TermCondActivity.class);
        // Started from the Activity itself, without NEW_TASK, so the result returns to that
        // Activity's onActivityResult with requestCode; a null viewtype throws
        // NullPointerException from toString().
        termCondIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        termCondIntent.putExtra("viewtype", viewtype.toString());
        activity.startActivityForResult(termCondIntent, requestCode);
    }

    public static void openUpdatesOrApp(Context context, BaseEvent.ViewType viewtype) {
        // Opens the updates package's services screen when PackageUtils.isUpdateVersionOk accepts
        // it, otherwise relaunches this app.
        if (PackageUtils.isUpdateVersionOk(context, context.getPackageManager())) {
            Navigation.openVfUpdatesServices(context);
        } else {
            Navigation.openApp(context, viewtype);
        }
    }

    public static void openApp(Context context, BaseEvent.ViewType viewtype) {
        // Uses the package manager's launch intent for this app's own package, i.e. its launcher
        // entry point.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        context.startActivity(intent);
    }

    public static void openSelfUpdatePopup(Context context) {
        context.startActivity(buildIntent(context, SelfUpdateTextPopUpActivity.class));
    }

    public static void refreshFeed(Context context, BaseEvent.ViewType viewtype) {
        // Same as startUiRefresh with no extra bundle.
        startUiRefresh(context, null, viewtype);
    }

    public static void startUiRefresh(Context context, Bundle extras, BaseEvent.ViewType viewtype) {
        if (DashboardWidget.hasWidgets(context)) {
            Intent serviceIntent = new Intent(context, UIRefreshService.class);
            serviceIntent.setAction("com.ixvoza.smhs.SMHS_ACTION_UPDATE_SERVICE");
            serviceIntent.putExtra("viewtype", viewtype.toString());
            if (extras != null) {
                // Extras are merged after "viewtype", so a "viewtype" key in the bundle replaces
                // the one just set.
                serviceIntent.putExtras(extras);
            }
            context.startService(serviceIntent);
        }
    }

    public static void refreshAll(Context context, boolean newData, boolean sendRefreshDone, BaseEvent.ViewType viewType) {
        if (DashboardWidget.hasWidgets(context)) {
            // The service intent carries the caller's newData flag, but the intent passed to
            // graphicRefresh below always carries "true".
            context.startService(buildRefreshIntent(context, newData, viewType));
        }
        SyncService.graphicRefresh(context, Navigation.buildRefreshIntent(context, true, viewType));
        if (sendRefreshDone) {
            // The "feed_refresh_terminated" broadcast is sent only on request, after both refresh
            // calls have been issued.
            context.sendBroadcast(new Intent("feed_refresh_terminated"));
        }
    }

    private static Intent buildRefreshIntent(Context context, boolean newData, BaseEvent.ViewType viewType) {
        Intent serviceIntent = new Intent(context, UIRefreshService.class);
        serviceIntent.setAction("com.ixvoza.smhs.SMHS_ACTION_UPDATE_SERVICE");
        serviceIntent.putExtra("viewtype", viewType.toString());
        // extraEventAction and extraEventArg are parallel arrays: the single action "newData" is
        // paired with its argument "true" or "false".
        serviceIntent.putExtra("extraEventAction", new String[]{"newData"});
        serviceIntent.putExtra("extraEventArg", new String[]{String.valueOf(newData)});
        return serviceIntent;
    }

    public static void openVfUpdatesDetails(Context context, int entryId) {
        try {
            Intent openDetailsIntent = new Intent(Intent.ACTION_MAIN);
            // Explicit component in another package; if startActivity throws, for example because
            // the activity is not exported or not installed, the catch falls back to that
            // package's launcher.
            openDetailsIntent.setClassName("com.ixvoza.vodafone360updates", "com.ixvoza.vodafone360updates.activity.ApplicationDetails");
            openDetailsIntent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            openDetailsIntent.putExtra("entryId", entryId);
            context.startActivity(openDetailsIntent);
        } catch (Exception e) {
            Logger.debug("Permission to show VFUpdates activity is denied");
            Intent runVfUpdateIntent = context.getPackageManager().getLaunchIntentForPackage("com.ixvoza.vodafone360updates");
            // A null launch intent means the package is not installed, and nothing is opened.
            if (runVfUpdateIntent != null) {
                runVfUpdateIntent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(runVfUpdateIntent);
            }
        }
    }

    public static void openVfUpdatesServices(Context context) {
        try {
            Intent servicesIntent = new Intent(Intent.ACTION_MAIN);
            // Same explicit launch and launcher fallback as openVfUpdatesDetails, aimed at the
            // all-services screen.
            servicesIntent.setClassName("com.ixvoza.vodafone360updates", "com.ixvoza.vodafone360updates.activity.AllServices");
            servicesIntent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(servicesIntent);
        } catch (Exception e) {
            Logger.debug("Permission to show VFUpdates activity is denied");
            Intent runVfUpdateIntent = context.getPackageManager().getLaunchIntentForPackage("com.ixvoza.vodafone360updates");
            if (runVfUpdateIntent != null) {
                runVfUpdateIntent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(runVfUpdateIntent);
            }
        }
    }

    public static void openMarketPage(Context context) {
        String packageName = Config.marketPackage == null ? context.getPackageName() : Config.marketPackage;
        String marketUrl = String.format(Locale.US, "market://details?id=%s", packageName);
        openUrl(context, marketUrl);
    }

    public static void openUrl(Context context, String url) {
        // A null URL is ignored; other strings are handed to whatever app handles ACTION_VIEW for
        // that Uri.
        if (url != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
