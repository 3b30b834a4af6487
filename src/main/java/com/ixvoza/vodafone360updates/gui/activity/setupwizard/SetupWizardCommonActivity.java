/*
 * Base for setup wizard screens, handling shared lifecycle, network switching, notifications and
 * text helpers. onCreate initialises the application, takes its localised strings and event
 * dispatcher, and registers a local receiver for the finish action that broadcastFinish sends.
 * waitForMobileConnection saves the wifi and mobile states, turns wifi off and mobile data on
 * through reflection, and sets a 5-second timeout for its connectivity receiver;
 * restoreNetworkState later puts the saved states back. onStop posts a notification when the app
 * leaves the foreground mid-wizard, and onResume cancels it. Static helpers substitute cursor
 * column values for regex placeholders.
 */
package com.ixvoza.vodafone360updates.gui.activity.setupwizard;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.controllers.Communication.protocol.requests.events.ExitWizardEvent;
import com.ixvoza.vodafone360updates.controllers.Communication.protocol.requests.events.PageViewEvent;
import com.ixvoza.vodafone360updates.controllers.analytics.Analytics;
import com.ixvoza.vodafone360updates.controllers.analytics.AnalyticsEvent;
import com.ixvoza.vodafone360updates.utils.AppSettings;
import com.ixvoza.vodafone360updates.utils.Logger;
import com.ixvoza.vodafone360updates.utils.NetworkUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;

public abstract class SetupWizardCommonActivity extends Activity {
    protected com.ixvoza.vodafone360updates.utils.CommunicationManager eventDispatcher;
    protected SetupWizardCommonActivity$ConnectivityBroadcastReceiver connectivityReceiver;
    BroadcastReceiver finishReceiver;
    protected com.ixvoza.vodafone360updates.controllers.localisation.LocalisedStrings textStore;

    public static boolean notificationPending = false;
    protected boolean fromNotNow = false;
    /**
     * Static lock shared by every connectivity receiver, so that only one callback delivery
     * happens across instances.
     */
    static final Object connectivityLock = new Object();

    public abstract String getScreenName();

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException for an unknown column, which is turned
     * into an empty string instead of failing the caller.
     */
    private static String readColumn(Cursor cursor, String column) {
        String result = "";
        try {
            return cursor.getString(cursor.getColumnIndexOrThrow(column));
        } catch (IllegalArgumentException e) {
            return result;
        }
    }

    /**
     * Joins one column over all rows. For rows "a" and "b" with separator ", " the result is "a,
     * b". An empty cursor gives "". The separator is added only when another row follows, and the
     * cursor is left after the last row.
     */
    private static String joinColumnValues(Cursor cursor, String column, String separator) {
        String result = "";
        if (cursor.moveToFirst()) {
            while (true) {
                result = String.valueOf(result) + readColumn(cursor, column);
                cursor.moveToNext();
                if (cursor.isAfterLast()) {
                    break;
                }
                result = String.valueOf(result) + separator;
            }
        }
        return result;
    }

    public static String replaceAllWithColumn(String replace, Matcher placeholder, Cursor cursor, String column, String separator) {
        String newReplace = joinColumnValues(cursor, column, separator);
        // When no rows produce text, the placeholder is removed by replacing it with an empty
        // string.
        if (newReplace == null || newReplace.length() == 0) {
            return replaceAllMatches(replace, placeholder, "");
        }
        return replaceAllMatches(replace, placeholder, newReplace);
    }

    /**
     * A null input becomes "". A null replacement leaves the input unchanged. quoteReplacement
     * makes "$" and "\" in column values literal rather than group references. Resetting the
     * caller's Matcher moves its state onto the new input.
     */
    protected static String replaceAllMatches(String replace, Matcher placeholder, String newReplace) {
        if (replace == null) {
            replace = "";
        } else if (newReplace != null) {
            replace = placeholder.reset(replace).replaceAll(Matcher.quoteReplacement(newReplace));
        }
        return replace;
    }

    // Toggles mobile data through hidden platform APIs via reflection
    private void setMobileData(boolean pmobileDataEnabled) {
        // Below API 9 the toggle goes through the telephony service's ITelephony enable or disable
        // methods. From API 9 on, setMobileDataEnabled is called on the ConnectivityManager's
        // internal mService object. Any failure is only logged, so callers carry on as if the
        // switch worked.
        if (Build.VERSION.SDK_INT < 9) {
            try {
                TelephonyManager telephonyService = (TelephonyManager) getSystemService("phone");
                Method getITelephony = Class.forName(telephonyService.getClass().getName()).getDeclaredMethod("getITelephony");
                getITelephony.setAccessible(true);
                Object ITelephony = getITelephony.invoke(telephonyService);
                Method mobileData = null;
                Class<?> ITelephonyClass = Class.forName(ITelephony.getClass().getName());
                if (pmobileDataEnabled) {
                    mobileData = ITelephonyClass.getDeclaredMethod("enableDataConnectivity");
                } else {
                    mobileData = ITelephonyClass.getDeclaredMethod("disableDataConnectivity");
                }
                mobileData.setAccessible(true);
                mobileData.invoke(ITelephony);
            } catch (Exception e) {
                Logger.logDebug("SetupWizardLoginActivity: Problem setting mobile data state to true");
                Logger.logException(e);
            }
        } else if (Build.VERSION.SDK_INT >= 9) {
            try {
                ConnectivityManager conman = (ConnectivityManager) getSystemService("connectivity");
                Class<?> conmanClass = Class.forName(conman.getClass().getName());
                Field iConnectivityManagerField = conmanClass.getDeclaredField("mService");
                iConnectivityManagerField.setAccessible(true);
                Object iConnectivityManager = iConnectivityManagerField.get(conman);
                Class<?> iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName());
                Method setMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
                setMobileDataEnabledMethod.setAccessible(true);
                setMobileDataEnabledMethod.invoke(iConnectivityManager, Boolean.valueOf(pmobileDataEnabled));
            } catch (Exception e2) {
                Logger.logDebug("SetupWizardLoginActivity: Problem setting mobile data state to true");
                Logger.logException(e2);
            }
        }
    }

    /**
     * Reads the flag through the hidden getMobileDataEnabled method and reports false when
     * reflection fails. In that case restoreNetworkState sees a mismatch whenever the saved mobile
     * state is true.
     */
    private static boolean isMobileDataEnabled(ConnectivityManager conman) {
        boolean state = false;
        try {
            Class<?> conmanClass = Class.forName(conman.getClass().getName());
            Method mobileDataClass = conmanClass.getDeclaredMethod("getMobileDataEnabled", new Class[0]);
            mobileDataClass.setAccessible(true);
            state = ((Boolean) mobileDataClass.invoke(conman, new Object[0])).booleanValue();
        } catch (Exception e) {
            Logger.logDebug("SetupWizardLoginActivity: Problem getting mobile data state");
            Logger.logException(e);
        }
        return state;
    }

    /**
     * Like replaceAllWithColumn, but only the first placeholder match is replaced.
     */
    public static String replaceFirstWithColumn(String replace, Matcher placeholder, Cursor cursor, String column, String separator) {
        String newReplace = joinColumnValues(cursor, column, separator);
        if (newReplace == null || newReplace.length() == 0) {
            return replaceFirstMatch(replace, placeholder, "");
        }
        return replaceFirstMatch(replace, placeholder, newReplace);
    }

    private static String replaceFirstMatch(String replace, Matcher placeholder, String newReplace) {
        if (replace == null) {
            replace = "";
        } else if (newReplace != null) {
            replace = placeholder.reset(replace).replaceFirst(Matcher.quoteReplacement(newReplace));
        }
        return replace;
    }

    /**
     * A null name is never valid. Names containing "/sw_data" are read from assets after dropping
     * the first character, so "/sw_data/a.png" opens "sw_data/a.png". Other names are appended to
     * the app files directory, so "/a.png" becomes filesDir + "/a.png". A file counts as valid
     * only if it decodes to a non-null image, and a decoding exception counts as invalid.
     */
    protected final boolean hasValidImage(String filename) {
        if (filename != null) {
            if (filename.contains("/sw_data")) {
                try {
                    return Drawable.createFromStream(getAssets().open(filename.substring(1)), null) != null;
                } catch (Exception e) {
                    return false;
                }
            }
            filename = String.valueOf(getApplication().getFilesDir()) + filename;
            File apkFile = new File(filename);
            if (apkFile.exists()) {
                try {
                    return BitmapFactory.decodeFile(apkFile.getAbsolutePath()) != null;
                } catch (Exception e2) {
                    return false;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * True when any running process with this app's uid has importance 100.
     */
    protected boolean isAppInForeground() {
        boolean result = false;
        ActivityManager activityManager = (ActivityManager) getSystemService("activity");
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        ApplicationInfo activityInfo = getApplicationInfo();
        Iterator<ActivityManager.RunningAppProcessInfo> it = processes.iterator();
        while (true) {
            if (it.hasNext()) {
                ActivityManager.RunningAppProcessInfo processInfo = it.next();
                if (processInfo.uid == activityInfo.uid && processInfo.importance == 100) {
                    result = true;
                    break;
                }
            } else {
                break;
            }
        }
        return result;
    }

    protected final void broadcastFinish() {
        Intent intent = new Intent("com.ixvoza.vodafone360updates.intent.action.FINISH_SETUP_WIZARD");
        Logger.logDebug("CommonActivity: Finishing wizard");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    protected final void reportNoService() {
        sendViewPageEvent(PageViewEvent.SCREEN_NO_SERVICE, "No service", "No version");
    }

    /**
     * Returns true only when the active network is not type 1, NetworkUtils reports a mobile
     * network available and wifi not connected, and the active network is connected.
     */
    protected final boolean isMobileConnectedNoData() {
        Application application = getApplication();
        ConnectivityManager conman = (ConnectivityManager) application.getSystemService("connectivity");
        NetworkInfo activeNetworkInfo = conman.getActiveNetworkInfo();
        boolean isWifi = activeNetworkInfo != null ? activeNetworkInfo.getType() == 1 : false;
        if (!isWifi) {
            conman = (ConnectivityManager) application.getSystemService("connectivity");
            NetworkInfo networkInfo = conman.getActiveNetworkInfo();
            boolean isConnected = networkInfo != null ? networkInfo.isConnected() : false;
            if (!NetworkUtils.isMobileNetworkAvailable(application) || !isConnected || NetworkUtils.isWifiConnected(application)) {
                return false;
            }
            return true;
        }
        return false;
    }

    protected final void goToHomeScreen() {
        Intent startMain = new Intent("android.intent.action.MAIN", null);
        startMain.addCategory("android.intent.category.HOME");
        startActivity(startMain);
    }

    protected final void restoreNetworkState() {
        // Each radio is changed only when its current state differs from the saved one. Both saved
        // states are cleared afterwards.
        if (!AppSettings.isWifiSaved(getApplication()) || !AppSettings.isMobileSaved(getApplication())) {
            WifiManager wifiMan = (WifiManager) getSystemService("wifi");
            ConnectivityManager connCon = (ConnectivityManager) getSystemService("connectivity");
            boolean mobileDataEnabled = isMobileDataEnabled(connCon);
            boolean wifiEnabled = wifiMan.isWifiEnabled();
            boolean savedWifi = AppSettings.getSavedWifiState(getApplication());
            boolean savedMobile = AppSettings.getSavedMobileState(getApplication());
            if (mobileDataEnabled != savedMobile) {
                setMobileData(savedMobile);
            }
            AppSettings.clearSavedWifiState(getApplication());
            if (wifiEnabled != savedWifi) {
                wifiMan.setWifiEnabled(savedWifi);
            }
            AppSettings.clearSavedMobileState(getApplication());
        }
    }

    /**
     * Missing keys give "", so toasts and notifications never get a null string.
     */
    protected final String lookupText(String key) {
        String text = this.textStore.getString(key);
        if (text == null) {
            String result = "";
            return result;
        }
        return text;
    }

    /**
     * The referring page is the subclass's screen name. A null answer from isEventPending is
     * treated the same as pending, so the event is dropped. Otherwise it is stored with the
     * application and then sent.
     */
    protected final void sendViewPageEvent(Integer screenName, String messageType, String mimType) {
        HugoApplication app = (HugoApplication) getApplication();
        String refPage = getScreenName();
        PageViewEvent event = new PageViewEvent("view_page", refPage, screenName, messageType, mimType);
        Boolean pending = app.isEventPending(event);
        if (pending == null || pending.booleanValue()) {
            return;
        }
        app.storeEvent(event);
        this.eventDispatcher.sendEvent(event);
    }

    protected final void waitForMobileConnection(ConnectivityCallback callback, int target) {
        WifiManager wifiMan = (WifiManager) getSystemService("wifi");
        ConnectivityManager connCon = (ConnectivityManager) getSystemService("connectivity");
        boolean savedWifi = AppSettings.isWifiSaved(getApplication());
        boolean savedMobile = AppSettings.isMobileSaved(getApplication());
        // The current wifi and mobile states are recorded only when AppSettings already reports at
        // least one of them as saved.
        boolean isNormalState = savedWifi || savedMobile;
        if (isNormalState) {
            boolean mobileDataEnabled = isMobileDataEnabled(connCon);
            boolean wifiEnabled = wifiMan.isWifiEnabled();
            AppSettings.saveWifiState(getApplication(), wifiEnabled);
            AppSettings.saveMobileState(getApplication(), mobileDataEnabled);
        }
        // The new receiver replaces the field, and it is this field that the receiver unregisters
        // when it delivers its result.
        this.connectivityReceiver = new SetupWizardCommonActivity$ConnectivityBroadcastReceiver(this, target);
        this.connectivityReceiver.setCallback(callback);
        IntentFilter connectivityFilter = new IntentFilter();
        connectivityFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        connectivityFilter.addAction("com.ixvoza.vodafone360updates.intent.action.ACTION_TIMEOUT_CONNECTIVITY");
        // Registration comes before the radios are toggled, so the CONNECTIVITY_CHANGE broadcasts
        // caused by the toggling are not missed.
        registerReceiver(this.connectivityReceiver, connectivityFilter);
        wifiMan.setWifiEnabled(false);
        setMobileData(true);
        // Fire a timeout broadcast if no mobile connection shows up in time
        Context context = getApplicationContext();
        Intent intent = new Intent("com.ixvoza.vodafone360updates.intent.action.ACTION_TIMEOUT_CONNECTIVITY");
        // The trigger is 5000 ms after the current elapsedRealtime reading. If no mobile
        // connection was reported by then, the receiver checks once more and reports either
        // onConnected or onTimeout.
        long triggerTime = SystemClock.elapsedRealtime() + 5000;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 2, intent, 134217728);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService("alarm");
        alarmManager.set(2, triggerTime, pendingIntent);
    }

    @Override // android.app.Activity
    public void onBackPressed() {
        // super is not called, so back never leaves a wizard screen; the user only sees a
        // localised toast.
        Toast.makeText(getApplicationContext(), lookupText("ID sw_on_back_pressed"), 0).show();
        Logger.logDebug("SetupWizardCommonActivity: (caller: " + getScreenName() + ") onBackPressed called");
    }

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((HugoApplication) getApplication()).init();
        this.textStore = ((HugoApplication) getApplication()).getLocalisedStrings();
        this.eventDispatcher = ((HugoApplication) getApplication()).getEventDispatcher();
        // Every wizard screen registers for the same local finish action, so one broadcastFinish
        // call reaches all of them.
        this.finishReceiver = new FinishWizardReceiver(this);
        IntentFilter mainFilter = new IntentFilter();
        mainFilter.addCategory("android.intent.category.DEFAULT");
        mainFilter.addAction("com.ixvoza.vodafone360updates.intent.action.FINISH_SETUP_WIZARD");
        LocalBroadcastManager.getInstance(this).registerReceiver(this.finishReceiver, mainFilter);
        AppSettings.setWizardActive(getApplication(), true);
        // Marks the wizard active and resets the flag that onStop sets after posting its
        // notification.
        AppSettings.setBoolean(getApplication(), "wizardnotificationsent", false);
    }

    @Override // android.app.Activity
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so a destroyed screen no longer receives finish
        // broadcasts.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.finishReceiver);
    }

    @Override // android.app.Activity
    protected void onPause() {
        super.onPause();
    }

    @Override // android.app.Activity
    protected void onResume() {
        super.onResume();
        ((NotificationManager) getSystemService("notification")).cancel(4);
        notificationPending = false;
    }

    @Override // android.app.Activity
    protected void onStop() {
        super.onStop();
        // notificationPending is static and shared by all wizard screens, so only one notification
        // is posted per trip to the background. It is set even when a subclass declines the
        // notification, which suppresses further attempts until onResume.
        if (!isAppInForeground() && !notificationPending && !AppSettings.isWizardFinished(getApplication())) {
            Logger.logDebug("SetupWizardCommonActivity: Setup Wizard went to background. Show notification. ");
            notificationPending = true;
            if (shouldShowNotification()) {
                Intent intent = new Intent(this, SetupWizardNotificationPressedActivity.class);
                intent.putExtra("com.ixvoza.vodafone360updates.intent.extra.FROM_NOTIFICTION", true);
                // The extras tell SetupWizardNotificationPressedActivity that it was opened from
                // this notification, and whether the user had chosen "not now".
                if (this.fromNotNow) {
                    intent.putExtra("com.ixvoza.vodafone360updates.intent.extra.FROM_NOTNOW_NOTIFICATION", true);
                }
                intent.addFlags(603979776);
                NotificationManager nman = (NotificationManager) getSystemService("notification");
                String title = lookupText("ID sw_notif_mainTitle");
                String text = lookupText("ID sw_notif_mainText");
                Notification n = new Notification(R.drawable.update_notification_ic, text, System.currentTimeMillis());
                n.flags = 16;
                n.defaults = 5;
                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 134217728);
                n.setLatestEventInfo(getApplicationContext(), title, text, contentIntent);
                nman.notify(4, n);
                AnalyticsEvent event = Analytics.createEvent();
                // fromNotNow is consumed here, so the next notification reports "leavingWizard"
                // unless the flag is set again.
                if (this.fromNotNow) {
                    Analytics.addParam(event, "type", "notNow");
                    this.fromNotNow = false;
                } else {
                    Analytics.addParam(event, "type", "leavingWizard");
                }
                Analytics.track(event);
                AppSettings.setBoolean(getApplication(), "wizardnotificationsent", true);
                // Posting the notification marks the wizard inactive and sends an exit_wizard
                // event through the dispatcher.
                AppSettings.setWizardActive(getApplication(), false);
                this.eventDispatcher.sendEvent(new ExitWizardEvent("exit_wizard"));
            }
        }
    }

    /**
     * Subclasses can return false to skip the notification, its analytics event and the exit
     * event; the default always shows it.
     */
    protected boolean shouldShowNotification() {
        return true;
    }
}
