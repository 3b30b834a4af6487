package com.ixvoza.vodafone360updates.setupwizard.gui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.sew.database.tables.CopyTextsTableController;
import com.ixvoza.vodafone360updates.sew.event.SmapiReportingController;
import com.ixvoza.vodafone360updates.sew.setupwizard.request.event.AccessEvents;
import com.ixvoza.vodafone360updates.sew.util.SetupWizardUtils;
import com.ixvoza.vodafone360updates.utils.ReportRequestsDispatcher;
import com.ixvoza.vodafone360updates.utils.ServiceStarter;
import com.ixvoza.vodafone360updates.utils.SettingsManager;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Base of every Setup Wizard screen: gives the screens the application, the access-event
 * tracker, the copy texts, logging and the animations they share; closes with the rest of the
 * wizard on the finish broadcast; and posts the resume notification when the user leaves a
 * wizard that is in progress.
 */
public abstract class SetupWizardCommonActivity extends AppCompatActivity {

    /** The id of the wizard notifications, shared with the agent's notification. */
    private static final int NOTIFICATION_ID = 4;

    /** How long a connectivity wait lasts before it gives up. */
    private static final long CONNECTIVITY_TIMEOUT_MS = 30000L;

    /**
     * Set in onCreate and null before it.
     */
    protected HugoApplication app;

    /** Queues the access events the screens report. */
    protected ReportRequestsDispatcher eventTracker;

    /** True while the user is inside the wizard; leaving then posts the resume notification. */
    boolean setupInProgress = false;

    /** Whether the summary list got its footer. */
    boolean footerShown = false;

    private CopyTextsTableController copyTexts;

    private BroadcastReceiver finishReceiver;

    private BroadcastReceiver connectivityReceiver;

    private Handler connectivityHandler;

    public abstract String getLogTag();

    public abstract String getScreenId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (HugoApplication) getApplication();
        eventTracker = app.getSetupWizardController().getReportRequestsDispatcher();
        copyTexts = app.getSetupWizardController().getDatabaseController().getAccessPointTable();

        // Every wizard screen closes on the local finish broadcast.
        finishReceiver = new ActivityFinishReceiver(this);
        IntentFilter filter = new IntentFilter("com.ixvoza.vodafone360updates.intent.action.FINISH_SETUP_WIZARD");
        // With this category the filter also matches a finish broadcast that carries
        // CATEGORY_DEFAULT. One with no category matches either way.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // A local broadcast reaches only this process. It is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, filter);
    }

    @Override
    protected void onResume() {
        // Showing any wizard screen again removes the resume notification.
        super.onResume();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Posted only if the wizard was started, is not done, the stop is not a configuration
        // change, and no app process is in front. Moving between the app's own screens therefore
        // posts nothing.
        if (setupInProgress && !isWizardComplete() && !isChangingConfigurations() && !isAppInForeground()) {
            log("Setup Wizard went to background. Show the resume notification.");
            showResumeWizardNotification();
        }
    }

    @Override
    protected void onDestroy() {
        // A pending wait is stopped so its receiver and timer do not outlive the activity.
        stopConnectivityWait();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
        super.onDestroy();
    }

    public void log(String message) {
        Logger.log(getLogTag() + ": " + message);
    }

    public void logError(String message, Throwable error) {
        Logger.log(getLogTag() + ": " + message, error);
    }

    /**
     * The copy text of the given id, or an empty string when there is none.
     */
    public String localize(String id) {
        String text = copyTexts.getValue(id);
        // Missing ids show as empty text, never null.
        return text == null ? "" : text;
    }

    /**
     * Marks the wizard as in progress and reports that this screen was shown.
     */
    protected void trackWizardStart() {
        setupInProgress = true;
        eventTracker.addReport(AccessEvents.viewPage(app, getScreenId()));
    }

    /**
     * True once the wizard is done.
     */
    protected boolean isWizardComplete() {
        // Status 2 means done. completeSetup stores that same value.
        return SettingsManager.getSetupWizardStatus(app) == 2;
    }

    /**
     * Finishes the Setup Wizard: stores it as done, reports it, closes every wizard screen and
     * starts the sync.
     */
    protected void completeSetup() {
        log("Completing the Setup Wizard.");
        // Cleared first so the onStop after finish() posts no resume notification.
        setupInProgress = false;
        SettingsManager.setBooleanSetting(app, "wizardnotificationsent", true);
        SettingsManager.setSetupWizardViewed(app, true);
        SetupWizardUtils.saveSetupStatus(app, 2);
        eventTracker.addReport(AccessEvents.finishWizard(app));
        SmapiReportingController.sendEvent(SmapiReportingController.finishWizardEvent());
        // This screen receives the broadcast too. finish() below closes it either way.
        SetupWizardUtils.sendFinishBroadcast(this);
        ServiceStarter.startSyncServiceIntent(getApplicationContext());
        finish();
    }

    protected void goToHomeScreen() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    /**
     * Replaces every match of the placeholder with the value; a null text becomes "".
     */
    protected String replaceToken(String text, Matcher placeholder, String value) {
        // A null text gives "". A null value leaves the text unchanged.
        if (text == null) {
            return "";
        }
        if (value == null) {
            return text;
        }
        // reset reuses the matcher on the new text. quoteReplacement keeps $ and \ literal, so the
        // value "$5" is inserted as "$5".
        return placeholder.reset(text).replaceAll(Matcher.quoteReplacement(value));
    }

    /**
     * Opens the terms screen for the given URL; a null title lets it show the default one.
     */
    void openTermsAndConditions(Context context, String url, String title, String screenId) {
        Intent intent = new Intent(context, TermsAndConditionsActivity.class);
        intent.putExtra("com.ixvoza.vodafone360updates.sw.terms_and_conditions_url", url);
        // The title extra is left out when null.
        if (title != null) {
            intent.putExtra("com.ixvoza.vodafone360updates.sw.terms_and_conditions_title", title);
        }
        intent.putExtra("com.ixvoza.vodafone360updates.sw.screen_id", screenId);
        startActivity(intent);
    }

    protected void fadeIn(View view, int durationMs) {
        // Starts fully transparent. setListener(null) drops a listener left on the view's animator
        // by an earlier fadeOut.
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(durationMs).setListener(null);
    }

    /**
     * Fades the view out and then gives it the end visibility.
     */
    protected void fadeOut(final View view, int durationMs, final int endVisibility) {
        view.animate().alpha(0f).setDuration(durationMs).setListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(endVisibility);
                // Alpha is reset after hiding, so making the view visible later does not leave it
                // transparent.
                view.setAlpha(1f);
            }
        });
    }

    /**
     * Slides the view back to its place.
     */
    protected void slideIn(View view, int durationMs, Animator.AnimatorListener listener) {
        // Animates from the current offset back to 0.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, view.getTranslationY(), 0f);
        animator.setDuration(durationMs);
        animator.addListener(listener);
        animator.start();
    }

    /**
     * Slides the view down by the given part of its height (1.0 is the whole view).
     */
    protected void slideOut(View view, int durationMs, Float part, Animator.AnimatorListener listener) {
        // For example, part 0.5 on a 400px view ends 200px down. A null part throws when unboxed.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, view.getTranslationY(),
                view.getHeight() * part);
        animator.setDuration(durationMs);
        animator.addListener(listener);
        animator.start();
    }

    /**
     * Draws the view into a bitmap of its size.
     */
    protected Bitmap captureView(View view) {
        // createBitmap rejects a zero size, as with a view not yet laid out. Such a view gives a
        // 1×1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    protected void setWifiEnabled(WifiManager wifiManager, boolean enabled) {
        log("Setting Wi-Fi enabled: " + enabled);
        wifiManager.setWifiEnabled(enabled);
    }

    /**
     * Switches Wi-Fi off and waits for a mobile data connection: the callback's primary action
     * runs when one comes up; when none does in time, Wi-Fi is switched back on and the secondary
     * action runs.
     */
    protected void startConnectivityWait(final DialogActionListener callback, final int actionId) {
        // Any earlier wait is stopped first, so only one receiver and one timer exist.
        stopConnectivityWait();
        connectivityHandler = new Handler();
        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo info = manager.getActiveNetworkInfo();
                // Only a connected mobile network ends the wait. Wi-Fi and other network types are
                // ignored.
                if (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    log("Mobile connection available.");
                    // Stopped before the callback so the timeout cannot fire as well.
                    stopConnectivityWait();
                    callback.onPrimaryAction(actionId);
                }
            }
        };
        // CONNECTIVITY_ACTION is sticky, so the current state can arrive right away. If mobile is
        // already active, the primary action runs at once.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        connectivityHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                log("No mobile connection in time. Switching Wi-Fi back on.");
                stopConnectivityWait();
                setWifiEnabled((WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE), true);
                callback.onSecondaryAction(actionId);
            }
        }, CONNECTIVITY_TIMEOUT_MS);
        // Wi-Fi goes off last, after the receiver and timeout are in place, so the change it
        // causes is seen.
        setWifiEnabled((WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE), false);
    }

    private void stopConnectivityWait() {
        // Does nothing when no wait is active.
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }
        if (connectivityHandler != null) {
            // A null token removes every pending callback, including the timeout.
            connectivityHandler.removeCallbacksAndMessages(null);
            connectivityHandler = null;
        }
    }

    /**
     * Image files are shown as images; anything else (a folder or a page) is an animation for a
     * web view.
     */
    protected boolean isStaticImage(String url) {
        if (url == null) {
            return false;
        }
        // Case is ignored, so ".PNG" matches. A query after the extension does not, so "a.png?x=1"
        // gives false.
        String lower = url.toLowerCase();
        return lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg")
                || lower.endsWith(".gif") || lower.endsWith(".bmp") || lower.endsWith(".webp");
    }

    /**
     * Loads an image from the assets when its path lies under /sw_data, else from the app's files;
     * null when it cannot be read.
     */
    protected Drawable loadServiceImage(String path) {
        if (path == null) {
            return null;
        }
        try {
            Bitmap bitmap;
            // "/sw_data/img.png" is opened from the assets as "sw_data/img.png". Asset paths are
            // relative, so the first character is dropped.
            if (path.contains("/sw_data")) {
                InputStream in = getAssets().open(path.substring(1));
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } else {
                bitmap = BitmapFactory.decodeFile(new File(getFilesDir(), path).getAbsolutePath());
            }
            // Data that cannot be decoded gives a null bitmap and a null result.
            return bitmap == null ? null : new BitmapDrawable(getResources(), bitmap);
        } catch (Exception e) {
            logError("Unable to load image " + path, e);
            return null;
        }
    }

    /**
     * Shows the service's name and version as the screen title.
     */
    protected void setServiceTitle(String name, String version) {
        // A name and version "2.1" give the name, a space and "2.1". A null or empty version gives
        // the name alone.
        setTitle(version == null || version.length() == 0 ? name : name + " " + version);
    }

    /**
     * True when a process of this app is in the foreground.
     */
    private boolean isAppInForeground() {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        // getRunningAppProcesses may return null. That counts as not in the foreground.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Matched by uid, so any process of this app counts.
                if (process.uid == getApplicationInfo().uid
                        && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The notification that takes the user back into the wizard.
     */
    private void showResumeWizardNotification() {
        Intent intent = new Intent(this, SetupWizardNotificationPressedActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings back an existing instance instead of stacking a new
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent on every call and
        // updates its extras.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notification_icon)
                .setContentTitle(localize("ID sw_notif_mainTitle"))
                .setContentText(localize("ID sw_notif_mainText"))
                .setContentIntent(contentIntent)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
        boolean swipeable = SettingsManager.isResumeNotificationSwipeable(app);
        // A swipeable notification reports its removal through the delete intent. Otherwise
        // FLAG_NO_CLEAR keeps it until onResume cancels it.
        if (swipeable) {
            builder.setDeleteIntent(SetupWizardUtils.createNotificationRemovedIntent(app, "RESUME_WIZARD"));
        }
        Notification notification = builder.build();
        // Assigning flags replaces any the builder set.
        notification.flags = swipeable ? Notification.FLAG_AUTO_CANCEL : Notification.FLAG_NO_CLEAR;

        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
        SmapiReportingController.sendEvent(SmapiReportingController.resumeNotificationShownEvent(app));
    }
}
