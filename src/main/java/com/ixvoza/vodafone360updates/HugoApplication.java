/*
 * Extends the shared application startup with setup wizard, installer and launcher icon handling.
 * onCreate runs the base startup first. Outside the ":login" process it then initialises setup
 * wizard state, logs device details and records the elapsed realtime of the first start once.
 * Every process then checks the "com.ixvoza.smhs" package to show or hide the AllServicesActivity
 * launcher entry, and disables the legacy entry activity. Notification permission adds a
 * boot-settle wait and a minimum time since first boot on top of the base white-hours check, and
 * the service lists include SetupWizardAgent until the setup wizard is completed.
 */
package com.ixvoza.vodafone360updates;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.SystemClock;

import com.ixvoza.vodafone360updates.agent.SyncService;
import com.ixvoza.vodafone360updates.installer.InstallerManager;
import com.ixvoza.vodafone360updates.installer.InstallerService;
import com.ixvoza.vodafone360updates.sew.controller.SetupWizardController;
import com.ixvoza.vodafone360updates.sew.controller.state.SetupWizardState;
import com.ixvoza.vodafone360updates.sew.service.SetupWizardAgent;
import com.ixvoza.vodafone360updates.utils.ApplicationUtils;
import com.ixvoza.vodafone360updates.utils.EnvironmentUtils;
import com.ixvoza.vodafone360updates.utils.NetworkUtils;
import com.ixvoza.vodafone360updates.utils.PackageManagerUtils;
import com.ixvoza.vodafone360updates.utils.SettingsManager;
import com.ixvoza.vodafone360updates.utils.TypefaceUtil;
import com.ixvoza.vodafone360updates.utils.logging.Logger;
import com.ixvoza.vodafone360updates.utils.logtag.LogTagProvider;
import com.ixvoza.vodafone360updates.utils.rules.DefaultRule;
import com.ixvoza.vodafone360updates.utils.rules.DeviceRule;
import com.ixvoza.vodafone360updates.utils.rules.NetworkRule;
import com.ixvoza.vodafone360updates.utils.rules.OperatorRule;
import com.ixvoza.vodafone360updates.utils.rules.Rule;
import com.ixvoza.vodafone360updates.utils.settings.AppSettings;
import com.ixvoza.vodafone360updates.utils.smartnetwork.JobSmartNetworkChange;
import com.ixvoza.vodafone360updates.utils.smartnetwork.LoginSmartNetworkChange;
import com.ixvoza.vodafone360updates.utils.smartnetwork.SetupWizardSmartNetworkChange;
import com.ixvoza.vodafone360updates.utils.smartnetwork.SmartNetworkChange;
import com.ixvoza.vodafone360updates.utils.smartnetwork.SyncSmartNetworkChange;

public class HugoApplication extends BaseApplication implements LogTagProvider {
   private SetupWizardController setupWizardController;
   private InstallerManager installerManager;
   private final String allServicesActivity = "com.ixvoza.vodafone360updates.AllServicesActivity";
   /**
    * getRules returns this same array, not a copy, in this order.
    */
   private final Rule[] rules = new Rule[]{new OperatorRule(), new DeviceRule(), new NetworkRule(), new DefaultRule()};
   /**
    * The services a connectivity change may start; each decides for itself in shouldFire.
    */
   private final SmartNetworkChange[] startupTasks = new SmartNetworkChange[]{new SyncSmartNetworkChange(), new LoginSmartNetworkChange(), new JobSmartNetworkChange(), new SetupWizardSmartNetworkChange()};

   @Override
   void initLogging() {
      // Initialises Logger with the tag "katniss"; the base onCreate calls this before its own log
      // lines.
      Logger.init(this, "katniss");
   }

   @Override
   public void onCreate() {
      this.log("HugoApplication instance is starting up...");
      // Runs the base startup first, so the login-process flag and the database are ready before
      // the steps below.
      super.onCreate();
      if(!this.isLoginProcess()) {
         SetupWizardState.init((Context)this);
         this.getSetupWizardController().initialize();
         this.logDeviceInfo();
         // Stored only once: a zero value means nothing is recorded yet, so the realtime of this
         // start is saved and later starts keep it. getElapsedSinceFirstBoot measures from it.
         long firstBootElapsed = AppSettings.getLong(this, "setting.controller.firstbootelapsedtime");
         if(firstBootElapsed == 0L) {
            long elapsedRealtime = SystemClock.elapsedRealtime();
            this.log("Setting first boot elapsed time: " + elapsedRealtime);
            AppSettings.setLong(this, "setting.controller.firstbootelapsedtime", elapsedRealtime);
         }
      }

      if(Build.VERSION.SDK_INT < 21) {
         TypefaceUtil.setTypefaceField(this.getApplicationContext(), "SERIF", "fonts/Roboto-Medium.ttf");
      }

      // Re-checks the widget package at every start, with no action, as if it had just changed.
      this.onPackageChanged("com.ixvoza.smhs", (String)null);
      this.log("HugoApplication instance has started!");
   }

   public synchronized InstallerManager getInstallerManager() {
      if(this.installerManager == null) {
         this.log("The Installer Controller is null. Create new one.");
         this.installerManager = new InstallerManager(this);
      }

      return this.installerManager;
   }

   public synchronized SetupWizardController getSetupWizardController() {
      if(this.setupWizardController == null) {
         this.log("The Setup Wizard Controller is null. Create a new one.");
         this.setupWizardController = new SetupWizardController(this);
      }

      return this.setupWizardController;
   }

   /**
    * For the widget package: when compareVersions against "7.0.0" gives zero or more, the
    * AllServicesActivity launcher entry is disabled; otherwise it is enabled. When no package info
    * is found, the entry is re-enabled only if it is currently disabled. Badges are refreshed only
    * when a component state actually changed. For any package name, the legacy entry activity is
    * disabled whenever it is found enabled.
    */
   public void onPackageChanged(String packageName, String action) {
      if("com.ixvoza.smhs".equals(packageName)) {
         boolean changed = false;
         PackageInfo widgetInfo = PackageManagerUtils.getPackageInfo2(this, "com.ixvoza.smhs");
         if(widgetInfo != null) {
            String versionName = widgetInfo.versionName;
            if(ApplicationUtils.compareVersions(versionName, "7.0.0") >= 0) {
               this.log("Hide launcher icon.");
               changed = PackageManagerUtils.disableComponent(this, "com.ixvoza.vodafone360updates.AllServicesActivity");
            } else {
               this.log("Show launcher icon.");
               changed = PackageManagerUtils.enableComponent(this, "com.ixvoza.vodafone360updates.AllServicesActivity");
            }
         } else if(!PackageManagerUtils.isComponentEnabled(this, "com.ixvoza.vodafone360updates.AllServicesActivity")) {
            this.log("Launcher was hidden and it shouldn\'t be. Show it.");
            changed = PackageManagerUtils.enableComponent(this, "com.ixvoza.vodafone360updates.AllServicesActivity");
         }

         if(changed) {
            this.log("Launcher component changed, refreshing icon badges ");
            Context context = this.getApplicationContext();
            ((BaseApplication)context).refreshBadges();
         }

         this.hideWidgetIconIfNeeded(action);
      }

      String legacyActivity = this.getPackageName() + ".gui.activity.LegacyEntryActivity";
      if(PackageManagerUtils.isComponentEnabled(this, legacyActivity)) {
         this.log("Disabling Legacy Icon.");
         PackageManagerUtils.disableComponent(this, legacyActivity);
      }

   }

   // True while the first boot timestamp may still change (first 5 minutes after boot).
   private boolean isWaitingForBootSettle() {
      // Returns true during the first 300000 ms of elapsed time since the recorded first start
      // while the settled flag is unset. The first check after that stores the flag, so later
      // calls return false at once without timing.
      boolean waiting = true;
      boolean settled = AppSettings.getBooleanOrDefault(this, "setting.controller.firstboottimestamp.settled", false);
      if(!settled && this.getElapsedSinceFirstBoot() < 300000L) {
         this.log("Waiting for 5 minutes after boot to show notifications in case of time changes");
      } else {
         if(!settled) {
            this.log("Waited 5 minutes after boot, first boot timestamp is now final");
            AppSettings.setBoolean(this, "setting.controller.firstboottimestamp.settled", true);
         }

         waiting = false;
      }

      return waiting;
   }

   /**
    * Allows notifications only when three checks pass in order: the boot timestamp has settled,
    * the wait period has passed since the stored first-boot timestamp, and the base white-hours
    * check. The wait is 86400000 ms (24 hours) in production and 600000 ms (10 minutes) otherwise.
    * Outside production, firstBoot 1000000 with now 1500000 gives a gap of 500000, under 600000,
    * so it returns false.
    */
   @Override
   public boolean canShowNotifications() {
      boolean allowed = false;
      long now = System.currentTimeMillis();
      long waitMillis;
      if(EnvironmentUtils.isProduction()) {
         waitMillis = 86400000L;
      } else {
         waitMillis = 600000L;
      }

      long firstBoot = AppSettings.getLong(this, "setting.controller.firstboottimestamp");
      boolean waiting = this.isWaitingForBootSettle();
      StringBuilder builder = new StringBuilder();
      boolean timestampFinal = !waiting;
      StringBuilder part = builder.append("Is firstboot timestamp final? ").append(timestampFinal).append(" - Check if (minutes:");
      // Used only for the log message, which shows 1440 minutes in production and 10 otherwise.
      long waitSeconds = waitMillis / 1000L;
      StringBuilder message = part.append(waitSeconds / 60L).append(" millis:").append(waitMillis).append(") have passed between firstboot (").append(firstBoot).append(") and now (").append(now).append(") to allow the notifications to be sent.");
      String text = message.toString();
      this.log(text);
      if(waiting) {
         this.log("Timestamp not final. Waiting for the correct boot timestamp");
      } else if(now - firstBoot < waitMillis) {
         this.log("The number of minutes to wait until we\'re allowed to show Updates notifications still hasn\'t passed. Do nothing.");
      } else {
         allowed = super.canShowNotifications();
      }

      return allowed;
   }

   /**
    * Reads completion from SettingsManager instead of the base class's fixed false.
    */
   @Override
   public boolean isSetupWizardCompleted() {
      Application application = (Application)this.getApplicationContext();
      return SettingsManager.isSetupWizardCompleted(application);
   }

   /**
    * Logs the subscriber and device identifiers, core app and setup wizard status, and client type
    * before the base device log. The client type is "preloaded" when the system-client check is
    * true, otherwise "vanilla".
    */
   @Override
   public void logDeviceInfo() {
      String imsi = NetworkUtils.getSubscriberId(this);
      String clientType;
      if(!this.isSystemClient()) {
         clientType = "vanilla";
      } else {
         clientType = "preloaded";
      }

      String imsiText;
      if(imsi != null) {
         imsiText = imsi;
      } else {
         imsiText = "N/A";
      }

      this.log("System - IMSI: " + imsiText);
      this.log("System - IMEI: " + NetworkUtils.getImei(this));
      this.log("Locals - core applications installed: " + SettingsManager.isCoreInstalled(this));
      this.log("Locals - Setup Wizard status: " + SettingsManager.getSetupWizardStatus(this));
      this.log("Locals - client type: " + clientType);
      super.logDeviceInfo();
   }

   /**
    * Until the setup wizard is completed, SetupWizardAgent is listed after InstallerService; after
    * that only InstallerService is listed.
    */
   @Override
   public Class[] getInstallServiceClasses() {
      Class[] classes;
      if(SettingsManager.isSetupWizardCompleted(this)) {
         classes = new Class[]{InstallerService.class};
      } else {
         classes = new Class[]{InstallerService.class, SetupWizardAgent.class};
      }

      return classes;
   }

   /**
    * Same rule as getInstallServiceClasses, with SyncService in place of InstallerService.
    */
   @Override
   public Class[] getSyncServiceClasses() {
      Class[] classes;
      if(SettingsManager.isSetupWizardCompleted(this)) {
         classes = new Class[]{SyncService.class};
      } else {
         classes = new Class[]{SyncService.class, SetupWizardAgent.class};
      }

      return classes;
   }

   public Rule[] getRules() {
      return this.rules;
   }

   public SmartNetworkChange[] getStartupTasks() {
      return this.startupTasks;
   }

   // Asks older widget versions (below 7000000) to hide their own icon.
   private void hideWidgetIconIfNeeded(String action) {
      // Does nothing for a PACKAGE_REMOVED action. Otherwise the version code counts as 0 when the
      // widget has no application info, is disabled or has no package info, so the broadcast is
      // sent in those cases too.
      boolean hasAppInfo = true;
      if(action == null || !action.equals("android.intent.action.PACKAGE_REMOVED")) {
         ApplicationInfo appInfo = PackageManagerUtils.getApplicationInfo2(this.getApplicationContext(), "com.ixvoza.smhs");
         Context context = this.getApplicationContext();
         PackageInfo packageInfo = PackageManagerUtils.getPackageInfo2(context, "com.ixvoza.smhs");
         if(appInfo == null) {
            hasAppInfo = false;
         }

         int versionCode = 0;
         if(hasAppInfo) {
            boolean enabled = appInfo.enabled;
            if(enabled && packageInfo != null) {
               versionCode = packageInfo.versionCode;
            }
         }

         // An enabled widget with version code 6500000 gets the REMOVE_ICON broadcast with
         // hideIcon set to true; one with 7000000 does not.
         if(versionCode < 7000000) {
            StringBuilder message = (new StringBuilder()).append("Sending broadcast intent: com.ixvoza.smhs.REMOVE_ICON when ").append(versionCode).append(" < ");
            int minVersionCode = 7000000;
            String text = message.append(minVersionCode).toString();
            this.log(text);
            Intent intent = new Intent("com.ixvoza.smhs.REMOVE_ICON");
            intent.addFlags(32);
            intent.putExtra("hideIcon", true);
            this.sendBroadcast(intent);
         }
      }

   }

   /**
    * Returns milliseconds of elapsed realtime since the stored first-start value, or the full
    * elapsed realtime when nothing is stored. A stored 40000 with elapsedRealtime 340000 gives
    * 300000, the point at which isWaitingForBootSettle stops waiting.
    */
   public long getElapsedSinceFirstBoot() {
      long firstBootElapsed = AppSettings.getLong(this, "setting.controller.firstbootelapsedtime");
      long elapsed;
      if(firstBootElapsed == 0L) {
         elapsed = SystemClock.elapsedRealtime();
      } else {
         elapsed = SystemClock.elapsedRealtime() - firstBootElapsed;
      }

      return elapsed;
   }
}
