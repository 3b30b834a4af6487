/*
 * Routes catalogue install, update, cancel and self-update requests to a bound InstallerService
 * through a process-wide singleton created by connect. The install, listener and self-update entry
 * points first check the enabled flag and the service reference. If either is unset they do
 * nothing or return false, so calls made before the binding is ready are dropped. Interactive
 * installs pass through checkInstallConditions, which shows a blocking low-storage or low-battery
 * dialog instead of going ahead. Background auto-updates in registerInstallerListener filter the
 * catalogue's updatable apps by network, terms acceptance, duplicate package and retry limit, and
 * report low storage through reportError.
 */
package com.ixvoza.vodafone360updates.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.ServiceConnection;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import com.ixvoza.vodafone360updates.BaseApplication;
import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.communication.entities.Link;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.ApplicationCatalogueItem;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.CatalogItemLinks;
import com.ixvoza.vodafone360updates.communication.entities.introduction.Introduction;
import com.ixvoza.vodafone360updates.database.tables.CatalogItemTableController;
import com.ixvoza.vodafone360updates.gui.activity.MainActivity;
import com.ixvoza.vodafone360updates.gui.fragment.AbstractFragment;
import com.ixvoza.vodafone360updates.gui.fragment.ApplicationDetails;
import com.ixvoza.vodafone360updates.gui.fragment.IntroductionFragment;
import com.ixvoza.vodafone360updates.gui.fragment.SubCategoryList;
import com.ixvoza.vodafone360updates.installer.AppInstallerObject;
import com.ixvoza.vodafone360updates.installer.InstallationInfo;
import com.ixvoza.vodafone360updates.installer.InstallerListener;
import com.ixvoza.vodafone360updates.installer.InstallerListener.InstallationError;
import com.ixvoza.vodafone360updates.installer.InstallerListener.InstallerStatus;
import com.ixvoza.vodafone360updates.installer.InstallerService;
import com.ixvoza.vodafone360updates.installer.InstallerUtils;
import com.ixvoza.vodafone360updates.push.PushUserAction;
import com.ixvoza.vodafone360updates.reporting.SmapiController;
import com.ixvoza.vodafone360updates.utils.helpers.TermsAndConditionsHelper;
import com.ixvoza.vodafone360updates.utils.settings.AppSettings;
import com.ixvoza.vodafone360updates.utils.settings.RemoteSettings2;
import com.ixvoza.vodafone360updates.utils.templates.Translator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AutoUpdateManager extends ActionManager {

  /**
   * Shared instance, replaced on each connect call and null until connect has run.
   */
  private static AutoUpdateManager instance;

  /**
   * Not assigned in this class. Together with installerService it gates the install, listener and
   * self-update methods below; the cancel overload checks only installerService.
   */
  boolean enabled;
  InstallerService installerService;
  /**
   * Binding callback created per instance, so each connect binds a fresh connection tied to the
   * new singleton.
   */
  private ServiceConnection serviceConnection = new InstallerServiceConnection(this);

  /**
   * Creates a new singleton and binds it with BIND_AUTO_CREATE, so the service is created if
   * needed. The service reference arrives asynchronously, so calls made right after connect may
   * find it null and return early.
   */
  public static synchronized void connect(Context context) {
    instance = new AutoUpdateManager();
    Intent intent = new Intent(context, InstallerService.class);
    context.bindService(intent, instance.serviceConnection, Context.BIND_AUTO_CREATE);
  }

  public static AutoUpdateManager getInstance() {
    return instance;
  }

  /**
   * Returns true only for a non-null item that reports itself installed.
   */
  public boolean getLaunchPackageName(ApplicationCatalogueItem applicationCatalogueItem) {
    return applicationCatalogueItem != null && applicationCatalogueItem.isInstalled();
  }

  /**
   * Installable means not installed yet and hasApk is true; a null item yields false.
   */
  public boolean isItemInstallable(ApplicationCatalogueItem applicationCatalogueItem) {
    return applicationCatalogueItem != null && applicationCatalogueItem.isNotInstalled()
        && applicationCatalogueItem.hasApk();
  }

  /**
   * An update needs both the update state and hasApk; a null item yields false.
   */
  public boolean canItemUpdate(ApplicationCatalogueItem applicationCatalogueItem) {
    return applicationCatalogueItem != null && applicationCatalogueItem.isUpdate()
        && applicationCatalogueItem.hasApk();
  }

  @Override
  public void openApplication(Activity activity, ApplicationCatalogueItem applicationCatalogueItem) {
    log("Show application details.");
    // Only a MainActivity can host the details fragment; for any other activity the call just
    // logs.
    if (activity instanceof MainActivity) {
      ((MainActivity) activity).replaceFragment(ApplicationDetails.newInstance(applicationCatalogueItem), new View[0]);
    }
  }

  @Override
  public Map<String, InstallerStatus> getInstallStatuses(Context context, List<String> packageNames) {
    // While disabled or before the service is bound, statuses come from the ActionManager default
    // instead.
    if (!enabled || installerService == null) {
      return super.getInstallStatuses(context, packageNames);
    }
    return installerService.getInstallingApplications(context, packageNames);
  }

  @Override
  public void installApplication(Context context, ApplicationCatalogueItem applicationCatalogueItem, String triggerId,
                                 InstallerListener installerListener) {
    // Returns silently when not ready; the listener is not called in that case.
    if (!enabled || installerService == null) {
      return;
    }

    // Items the user has not confirmed go through the list install as a one-element list.
    // Confirmed items go through installOrUninstallPushApplication with the USER_CONFIRMED action
    // and the item's command and job ids, and uninstall when isUninstall is true.
    if (!applicationCatalogueItem.isUserConfirmed()) {
      List<ApplicationCatalogueItem> applications = new ArrayList<ApplicationCatalogueItem>(1);
      applications.add(applicationCatalogueItem);
      // Passing the application context keeps the long-lived service from holding on to the
      // caller's Activity.
      installerService.installApplications(context.getApplicationContext(), applications, triggerId, installerListener);
    } else {
      installerService.installOrUninstallPushApplication(applicationCatalogueItem, applicationCatalogueItem.getCommandId(),
                                                         PushUserAction.USER_CONFIRMED.getValue(),
                                                         applicationCatalogueItem.isUninstall(), true,
                                                         applicationCatalogueItem.getJobId(), installerListener);
    }
  }

  @Override
  public void installApplications(Context context, List<ApplicationCatalogueItem> applicationCatalogueItems,
                                  String triggerId, InstallerListener installerListener) {
    if (!enabled || installerService == null) {
      return;
    }

    installerService.installApplications(context.getApplicationContext(), applicationCatalogueItems, triggerId,
                                         installerListener);
  }

  @Override
  public void installApplications(Context context, List<ApplicationCatalogueItem> applicationCatalogueItems,
                                  String triggerId, boolean propagate, InstallerListener installerListener) {
    if (!enabled || installerService == null) {
      return;
    }

    // propagate is forwarded unchanged; registerInstallerListener calls this overload with true.
    installerService.installApplications(context.getApplicationContext(), applicationCatalogueItems, triggerId,
                                         propagate, installerListener);
  }

  @Override
  public void installApplication(Context context, ApplicationCatalogueItem applicationCatalogueItem, boolean promote,
                                 String triggerId, InstallerListener installerListener) {
    if (!enabled || installerService == null) {
      return;
    }

    // Same split as the overload without promote, except that promote reaches only the unconfirmed
    // list path; the confirmed path does not receive it.
    if (!applicationCatalogueItem.isUserConfirmed()) {
      List<ApplicationCatalogueItem> applications = new ArrayList<ApplicationCatalogueItem>(1);
      applications.add(applicationCatalogueItem);
      installerService.installApplications(context.getApplicationContext(), applications, promote, triggerId,
                                           installerListener);
    } else {
      installerService.installOrUninstallPushApplication(applicationCatalogueItem, applicationCatalogueItem.getCommandId(),
                                                         PushUserAction.USER_CONFIRMED.getValue(),
                                                         applicationCatalogueItem.isUninstall(), true,
                                                         applicationCatalogueItem.getJobId(), installerListener);
    }
  }

  @Override
  public void installApplications(Context context, List<ApplicationCatalogueItem> applicationCatalogueItems,
                                  boolean promote, String triggerId, InstallerListener installerListener) {
    if (!enabled || installerService == null) {
      return;
    }

    installerService.installApplications(context.getApplicationContext(), applicationCatalogueItems, promote, triggerId,
                                         installerListener);
  }

  @Override
  public void installApplication(Context context, ApplicationCatalogueItem applicationCatalogueItem) {
    // This overload cancels the item's installation through the service. It needs only a bound
    // service, not the enabled flag.
    if (installerService == null) {
      return;
    }

    installerService.cancelInstallation(context, applicationCatalogueItem);
  }

  @Override
  public void addListener(InstallerListener installerListener) {
    if (!enabled || installerService == null) {
      return;
    }

    // Registered through setInstallerListener; removeListener later clears it only if it is still
    // the listener the service returns.
    installerService.setInstallerListener(installerListener);
  }

  @Override
  public void removeListener(InstallerListener installerListener) {
    if (!enabled || installerService == null) {
      return;
    }

    // The null check guards the equals call below. The stored listener is cleared only when it
    // equals the one given, so a listener set later by someone else is not removed.
    if (installerService.getInstallerListener() == null) {
      return;
    }

    if (installerService.getInstallerListener().equals(installerListener)) {
      installerService.setInstallerListener(null);
    }
  }

  /**
   * Returns true only when a low-storage or low-battery dialog was shown. It returns false when
   * not ready, when the link has no href, and also after the install was started directly.
   */
  public boolean startSelfUpdate(final Activity activity, Link link, String triggerId, OnClickListener onClickListener,
                                 InstallerListener systemInstaller) {
    if (!enabled || installerService == null) {
      return false;
    }

    // A null link and a link with an empty href both end here with false.
    String url = link == null ? null : link.getHref();
    if (TextUtils.isEmpty(url)) {
      log("Invalid url for self update!");
      return false;
    }

    log("Starting self update! url: " + url);
    List<ApplicationCatalogueItem> applicationCatalogueItems = new ArrayList<ApplicationCatalogueItem>();
    // Builds a synthetic catalogue item for the app's own package whose APK link is the given
    // link, so the normal list-install path can update the running app.
    ApplicationCatalogueItem applicationCatalogueItem = new ApplicationCatalogueItem();
    applicationCatalogueItem.setName("start-one-self-update-app");
    applicationCatalogueItem.setPackageName(activity.getPackageName());
    applicationCatalogueItem.setLinks(new CatalogItemLinks());
    applicationCatalogueItem.getLinks().setApk(link);
    applicationCatalogueItems.add(applicationCatalogueItem);

    Context context = activity.getApplicationContext();

    // If the low-battery dialog appears, its continue action runs this listener, which holds the
    // item list, trigger id and systemInstaller. onClickListener acts as the negative listener,
    // which the low-storage path calls at once.
    InstallConfirmListener installConfirmListener = new InstallConfirmListener(this, context, applicationCatalogueItems, triggerId, systemInstaller);
    // A warning dialog was shown instead of starting the installation
    if (!showInstallConfirmation(activity, applicationCatalogueItem, triggerId, installConfirmListener, onClickListener)) {
      return true;
    }

    // No dialog was needed, so the install starts immediately with the caller's installer
    // listener.
    installerService.installApplications(context, applicationCatalogueItems, triggerId, systemInstaller);
    return false;
  }

  @Override
  public boolean allowInstall(Context context, String replaceUrl, String triggerId) {
    // Unattended form of self-update: it applies the same readiness and URL checks, but low
    // storage or low battery only log and return false instead of showing a dialog.
    if (!enabled || installerService == null) {
      return false;
    }

    if (TextUtils.isEmpty(replaceUrl)) {
      log("Invalid url for auto self update!");
      return false;
    }

    HugoApplication application = (HugoApplication) context.getApplicationContext();
    if (InstallerUtils.hasLowStorage(context)) {
      log("Cannot start auto self update when the device is on low storage...");
      return false;
    }

    if (InstallerUtils.isLowBattery(application)) {
      log("Cannot start auto self update when the device is on low battery...");
      return false;
    }

    log("Starting auto self update! url: " + replaceUrl);
    List<ApplicationCatalogueItem> applicationCatalogueItems = new ArrayList<ApplicationCatalogueItem>();
    ApplicationCatalogueItem applicationCatalogueItem = new ApplicationCatalogueItem();
    applicationCatalogueItem.setName("start-one-self-update-app");
    applicationCatalogueItem.setPackageName(context.getPackageName());
    applicationCatalogueItem.setLinks(new CatalogItemLinks());
    applicationCatalogueItem.getLinks().setApk(new Link());
    applicationCatalogueItem.getLinks().getApk().setHref(replaceUrl);
    applicationCatalogueItems.add(applicationCatalogueItem);

    // promote is false and no listener is attached, so no caller is notified of the result. A
    // return of true means only that the request was handed to the service.
    installerService.installApplications(context.getApplicationContext(), applicationCatalogueItems, false, triggerId,
                                         null);
    return true;
  }

  @Override
  public void registerInstallerListener(Context context, InstallerListener systemInstaller) {
    log("Checking for auto updates.");
    // get the auto-update setting option
    int autoUpdateSetting = AppSettings.getInt(context, "setting.autoupdate");
    // Defaults to false when never stored, which blocks auto-updates until the terms are accepted.
    boolean tcAccepted = AppSettings.getBooleanOrDefault(context, "setting.application.terms_and_conditions_accepted", false);

    // Check for the user's auto-update option and make sure they're connected
    // to Wi-Fi before allowing silent installation update process
    if (autoUpdateSetting == 0) {
      log("Never perform auto updates.");
    } else if (autoUpdateSetting == 1 || NetworkUtils.isWifiConnected(context)) {
      // Terms are checked only after the network condition passes, so without Wi-Fi the log
      // mentions Wi-Fi rather than terms.
      if (!tcAccepted) {
        log("Never perform auto updates before accepting TCs.");
        return;
      }
      // Begin the auto-update process.
      // Build the ArrayList of Applications ready to be updated
      BaseApplication app = (BaseApplication) context.getApplicationContext();
      CatalogItemTableController catalogItemTableController = app.getDatabaseController().getCatalogItemTableController();
      List<ApplicationCatalogueItem> allUpdatableItems = catalogItemTableController.getAppsToAutoUpdate();
      List<ApplicationCatalogueItem> itemsToUpdate = new ArrayList<ApplicationCatalogueItem>();
      List<String> packageNamesForNotifiedOrRetryLimitReachedApps = new ArrayList<String>();
      int retryLimit = RemoteSettings2.getAutomaticUpdatesRetryLimit(context);

      // Keeps the first eligible item per package name. The list holds both packages already
      // queued and packages whose first-seen item hit the retry limit, so later items with either
      // package are skipped. With retryLimit 3: item A (package p, 3 errors) blocks p, and item B
      // (package p, 0 errors) is then skipped. Had B come first, B would be queued and A skipped.
      for (int i = 0; i < allUpdatableItems.size(); i++) {
        if (packageNamesForNotifiedOrRetryLimitReachedApps.contains(allUpdatableItems.get(i).getPackageName())) {
          log("Another AppCatalogItem with this package name is already on the update list or has reached the retry limit. Skipping auto update for "
              + allUpdatableItems.get(i).getName() + "(" + allUpdatableItems.get(i).getPackageName() + ").");
        } else {
          // Reaching the limit counts: with a limit of 3, errorCount 3 is skipped and 2 is queued.
          if (allUpdatableItems.get(i).getErrorCount() >= retryLimit) {
            packageNamesForNotifiedOrRetryLimitReachedApps.add(allUpdatableItems.get(i).getPackageName());
            log("Automatic Updates Retry Limit Reached for application " + allUpdatableItems.get(i).getName() + "(" + allUpdatableItems.get(i).getPackageName() + ").  Skipping auto update.");
          } else {
            log("Adding application to the update list: " + allUpdatableItems.get(i).getName() + "(" + allUpdatableItems.get(i).getPackageName() + ").");
            itemsToUpdate.add(allUpdatableItems.get(i));
            packageNamesForNotifiedOrRetryLimitReachedApps.add(allUpdatableItems.get(i).getPackageName());
          }
        }
      }

      if (!itemsToUpdate.isEmpty()) {
        String triggerId;
        // Only value 2 gives auto_wifi. Setting 1, or any other value that gets this far, gives
        // auto_mobilenetwork whatever the current network is.
        if (autoUpdateSetting == 2) {
          triggerId = "auto_wifi";
        } else {
          triggerId = "auto_mobilenetwork";
        }

        // Storage is checked after filtering. On low storage nothing is marked notified, and a
        // memory error is reported for the first queued item only.
        if (!InstallerUtils.hasLowStorage(context)) {
          // Execute the auto-update against the application list
          log("Performing auto update to the following applications: " + itemsToUpdate);
          // Mark all items on to be updated as notified
          for (ApplicationCatalogueItem appCatItem : itemsToUpdate) {
            // Each queued item is marked notified in the catalogue table before the install
            // request is made.
            catalogItemTableController.markNotified(appCatItem);
          }
          // Calls this class's propagate overload, so the enabled and service checks apply here
          // too.
          installApplications(context, itemsToUpdate, triggerId, true, systemInstaller);
        } else {
          log("Low storage detected. Skipping auto update");
          reportError(itemsToUpdate, triggerId, InstallationError.MEMORY_ERROR);
        }
      } else {
        log("No applications to perform auto update.");
      }
    } else {
      log("Auto updates only allowed while connected to a Wi-Fi. Postponing auto updates.");
    }
  }

  public boolean isAvailable() {
    // Always true for this manager.
    return true;
  }

  @Override
  public boolean handleInstallResult(HugoApplication app, String packageName, int result) {
    // Delegates to the application's installer manager, which looks the package up on its
    // processed queue with the given result code.
    return app.getInstallerManager().findAppOnProcessedQueue(packageName, result);
  }

  @Override
  public void onInstallFinished(HugoApplication app, String packageName) {
    // Drops the package's processed entry once its installation has finished.
    app.getInstallerManager().removeProcessedInstallation(packageName);
  }

  @Override
  public boolean showInstallConfirmation(Activity activity, ApplicationCatalogueItem applicationCatalogueItem,
                                         String triggerId, OnClickListener positiveListener, OnClickListener negativeListener) {
    List<ApplicationCatalogueItem> applicationCatalogueItems = new ArrayList<ApplicationCatalogueItem>();
    applicationCatalogueItems.add(applicationCatalogueItem);

    // A single item sets installOreUpdate, so the low-battery message can say install or update.
    return checkInstallConditions(activity, applicationCatalogueItems, true, triggerId, positiveListener, negativeListener);
  }

  @Override
  public boolean showInstallConfirmation(Activity activity, List<ApplicationCatalogueItem> applicationCatalogueItems,
                                         String triggerId, OnClickListener positiveListener, OnClickListener negativeListener) {
    // A list always gets the multiple-apps battery message, even when it holds one element.
    return checkInstallConditions(activity, applicationCatalogueItems, false, triggerId, positiveListener, negativeListener);
  }

  @Override
  public InstallationInfo getInstallationInfo(Context context, String packageName) {
    HugoApplication app = (HugoApplication) context.getApplicationContext();
    return app.getInstallerManager().findInstallerInfo(packageName);
  }

  @Override
  public boolean isInstalled(Context context, String packageName) {
    InstallationInfo installationInfo = getInstallationInfo(context, packageName);
    // Installed here means tracked with a callbackClass of exactly AppInstallerObject. The
    // reference comparison does not match subclasses, and a package with no info counts as not
    // installed.
    return installationInfo != null && installationInfo.callbackClass == AppInstallerObject.class;
  }

  /**
   * Returns true when installation may go ahead; otherwise it shows one blocking dialog and
   * returns false. Storage is tested first, so with both low storage and low battery only the
   * storage dialog appears.
   */
  private boolean checkInstallConditions(Activity activity,
                                         List<ApplicationCatalogueItem> applicationCatalogueItems,
                                         boolean installOreUpdate, String triggerId, OnClickListener positiveListener,
                                         OnClickListener negativeListener) {
    if (InstallerUtils.hasLowStorage(activity.getApplicationContext())) {
      showLowStorageDialog(activity, applicationCatalogueItems, triggerId, negativeListener);
      return false;
    }

    HugoApplication application = (HugoApplication) activity.getApplicationContext();
    if (InstallerUtils.isLowBattery(application)) {
      showLowBatteryDialog(activity, applicationCatalogueItems, installOreUpdate, triggerId, positiveListener,
                           negativeListener);
      return false;
    }

    return true;
  }

  private void showLowStorageDialog(Activity activity,
                                    List<ApplicationCatalogueItem> applicationCatalogueItems,
                                    String triggerId, OnClickListener negativeListener) {
    Context context = activity.getApplicationContext();
    String title = Translator.translate(context, "so.dialog.lowspace.title");
    String message = Translator.translate(context, "so.dialog.lowspace.message");
    String negativeButton = Translator.translate(context, "so.dialog.lowspace.left");

    String positiveButton = Translator.translate(context, "so.dialog.lowspace.right");
    // The left label goes with MemoryDialogListener and the right label with
    // StorageSettingsListener, which is given the activity.
    AlertDialog dialog = DialogUtils.createDialog(activity, title, message,
                                                  negativeButton, new MemoryDialogListener(this),
                                                  positiveButton, new StorageSettingsListener(this, activity), null);
    // Not cancelable, even by touching outside, so the dialog closes only through one of its
    // buttons.
    dialog.setCancelable(false);
    dialog.setCanceledOnTouchOutside(false);
    dialog.show();

    // Call the negative listener immediately.
    if (negativeListener != null) {
      // The caller's negative listener runs right away, before the user chooses anything, with a
      // null dialog and a which of 0, so it must tolerate both.
      negativeListener.onClick(null, 0);
    }

    // The failure is reported at once, whichever button the user later picks.
    reportError(applicationCatalogueItems, triggerId, InstallationError.MEMORY_ERROR);
  }

  private void showLowBatteryDialog(Activity activity, List<ApplicationCatalogueItem> applicationCatalogueItems,
                                    boolean installOreUpdate, String triggerId,
                                    OnClickListener positiveListener, OnClickListener negativeListener) {
    // The cancel action gets this listener, which holds the caller's negative listener, the items
    // and the trigger id.
    BatteryErrorListener batteryErrorListener = new BatteryErrorListener(this, negativeListener,
                                                                         applicationCatalogueItems, triggerId);
    Context context = activity.getApplicationContext();
    String title = Translator.translate(context, "so.dialog.lowbattery.title");
    String message;
    if (installOreUpdate) {
      // For a single item, the message depends on whether that item is an update; this reads
      // get(0), so the list must be non-empty.
      if (applicationCatalogueItems.get(0).isUpdate()) {
        message = Translator.translate(context, "so.dialog.lowbattery.message.update");
      } else {
        message = Translator.translate(context, "so.dialog.lowbattery.message.install");
      }
    } else {
      message = Translator.translate(context, "so.dialog.lowbattery.message.multiple");
    }
    String negativeButton = Translator.translate(context, "so.dialog.lowbattery.action.continue");
    String positiveButton = Translator.translate(context, "so.dialog.lowbattery.action.cancel");
    // Labels and listeners are paired across their names: the cancel label goes with
    // batteryErrorListener, and the continue label with the caller's positiveListener, so
    // continuing runs the caller's positive action.
    AlertDialog dialog = DialogUtils.createDialog(activity, title, message,
                                                  positiveButton, batteryErrorListener,
                                                  negativeButton, positiveListener, null);
    dialog.setCancelable(false);
    dialog.setCanceledOnTouchOutside(false);
    dialog.show();
  }

  /**
   * Calls SmapiController.sendAppDownloadDetail when some error happen regarding a list of apps.
   */
  void reportError(List<ApplicationCatalogueItem> applicationCatalogueItems,
                           String triggerId, InstallationError error) {
    // Nothing is sent for a null or empty list.
    if (applicationCatalogueItems == null || applicationCatalogueItems.isEmpty()) {
      return;
    }

    // Only the first item is reported. It must have links with an APK link, or getHref throws a
    // NullPointerException; the self-update items built above carry such a link.
    ApplicationCatalogueItem applicationCatalogueItem = applicationCatalogueItems.get(0);
    SmapiController.getInstance().sendAppDownloadDetail(applicationCatalogueItem.getApplicationIdString(),
                                                    applicationCatalogueItem.getLinks().getApk().getHref(),
                                                    triggerId, applicationCatalogueItem.getPackageName(), error);
  }

  public AbstractFragment getIntroductionFragment(Context context) {
    HugoApplication app = (HugoApplication) context.getApplicationContext();
    Introduction introduction = app.getClientRegistry().getIntroduction();
    // With no introduction or no items, the terms are accepted automatically and the subcategory
    // list screen is returned instead of an introduction screen.
    if (introduction == null || introduction.getItems() == null || introduction.getItems().isEmpty()) {
      TermsAndConditionsHelper.acceptTerms(context, true);
      return SubCategoryList.trackScreen();
    }

    return IntroductionFragment.newInstance(introduction);
  }
}
