/*
 * Turns installation and auto-login progress messages into per-service status updates on the
 * activation activity. Each message's obj is read as a package name and looked up in the
 * activity's installer to get its ServiceDetails. The what code then picks the status to set, may
 * start an AutoLoginTask for installs supporting both IDM and auto login, and sends login result
 * events. Message 7 reapplies every recorded status with false as the last argument, then finishes
 * setup once all services are done.
 */
package com.ixvoza.vodafone360updates.setupwizard.gui;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ixvoza.vodafone360updates.sew.model.ServiceDetails;
import com.ixvoza.vodafone360updates.utils.SettingsManager;

import java.util.Map;

/**
 * Message handler for application installation events. Most of the code is relative to the actions
 * for an automatic Universal Login.
 */
final class InstallStatusHandler extends Handler {

    final SetupWizardActivationActivity activity;

    InstallStatusHandler(final SetupWizardActivationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(final Message msg) {
        // Defaults to an empty string, so a missing message or obj still yields a name. An empty
        // name skips the installer lookup and leaves applicationToCheck null.
        String packageName = "";
        if (null != msg && null != msg.obj) {
            packageName = msg.obj.toString();
        }
        final ServiceDetails applicationToCheck = TextUtils.isEmpty(packageName) ? null
            : activity.installer.getServiceByPackageName(packageName);

        // Reading obj above is guarded, so a null message reaches this check and only logs.
        if (null == msg) {
            activity.log("handleMessage(null) " + packageName);
        }
        else {
            activity.log("handleMessage(" + msg.what + ") " + packageName);
            switch (msg.what) {
            case 5: {
                activity.log("Start downloading application. ");
                activity.updateServiceStatus(packageName, 2, true);
                break;
            }
            case 8: {
                activity.log("Download failed for: " + packageName);
                activity.updateServiceStatus(packageName, 7, true);
                break;
            }
            case 2: {
                activity.log("Installation finished failed. ");
                // Without ServiceDetails, no status is set for this package.
                if (applicationToCheck == null) {
                    break;
                }

                // Check if the application is available on the phone.
                try {
                    // Throws NameNotFoundException when the package is absent, which the catch
                    // maps to status 5.
                    activity.getPackageManager().getApplicationInfo(packageName, 0);
                    activity.log("Application available in the device. ");

                    // An installed package whose supports_idm is not 1 (case-insensitive) gets 4;
                    // one whose supports_idm is 1 gets 5, the same as an absent package.
                    if ("1".equalsIgnoreCase(applicationToCheck.supports_idm) == false) {
                        activity.updateServiceStatus(packageName,
                            4, true);
                    }
                    else {
                        activity.log("Application found on the device. Update failed. ");
                        activity.updateServiceStatus(packageName,
                            5, true);
                    }
                }
                catch (PackageManager.NameNotFoundException nnfex) {
                    activity.log("Application not found on device. It is not yet installed or is not selected. ");
                    activity.updateServiceStatus(packageName, 5, true);
                }
                break;
            }
            case 1:
                activity.log("Installation succeeded. Will try Auto Login if possible. ");

                // Call AutoLogin if the package is IDM
                if (SettingsManager.isSwUlaEnabled(activity.getApplication()) == false) {
                    activity.log("ULA is disabled. Don't try to login to the services.");
                    activity.updateServiceStatus(packageName, 4, true);
                }
                else if (null != applicationToCheck) {
                    // Both flags must be 1. For example, supports_idm 1 with supports_auto_login 0
                    // sets 4 and starts no login.
                    if ("1".equalsIgnoreCase(applicationToCheck.supports_idm)
                        && "1".equalsIgnoreCase(applicationToCheck.supports_auto_login)) {
                        activity.log("Trying to AutoLogin Services...");
                        activity.updateServiceStatus(packageName,
                            3, true);
                        // Status 3 is set before the task starts. AutoLoginTask acts only on
                        // action code 2, so this string must stay "2".
                        new AutoLoginTask(activity).execute("2", packageName);
                    }
                    else {
                        activity.log("Auto Login is not available. ");
                        activity.updateServiceStatus(packageName,
                            4, true);
                    }
                }
                break;
            case 6:
                activity.log("Activation finished. ");
                // When we receive this event, all applications have been processed.
                activity.updateServiceStatus(packageName, 4, true);
                break;
            case 3:
                activity.log("Auto Login succeeded. ");

                // Send ULA status report only for logged in services.
                if ("".equals(packageName) == false) {
                    String serviceIdentifier;
                    // This default is kept when no ServiceDetails is found, in which case the
                    // package name itself is reported as the identifier.
                    String version = "No version";

                    if (null != applicationToCheck) {
                        serviceIdentifier = applicationToCheck.idm_service_name;
                        version = applicationToCheck.app_version;
                    }
                    else {
                        serviceIdentifier = packageName;
                    }

                    activity.sendLogInEvent(serviceIdentifier,
                        "success", version);
                }
                activity
                        .updateServiceStatus(packageName, 4, true);
                break;
            case 4:
            // Codes 4 and 10 share this path: an error login event when a package name is known,
            // then status 6.
            case 10:
                activity.log("Auto Login failed or timed out. ");
                if (TextUtils.isEmpty(packageName) == false) {
                    String serviceIdentifier;
                    String version = "No version";

                    if (null != applicationToCheck) {
                        serviceIdentifier = applicationToCheck.idm_service_name;
                        version = applicationToCheck.app_version;
                    }
                    else {
                        serviceIdentifier = packageName;
                    }

                    activity.sendLogInEvent(serviceIdentifier,
                        "error", version);
                }
                activity.updateServiceStatus(packageName, 6, true);
                break;
            case 7: {
                // Iterates the activity's stored map; entries with a null key or value are skipped
                // rather than passed on.
                for (Map.Entry<String, Integer> serviceStatus : activity.serviceStatuses.entrySet()) {
                    final String appId = serviceStatus.getKey();
                    final Integer status = serviceStatus.getValue();
                    if (appId == null || status == null) {
                        continue;
                    }

                    activity.updateServiceStatus(appId, status,
                        false);
                }
                // finishSetup(true) runs only when allServicesDone reports true after the refresh;
                // otherwise the statuses are only reapplied.
                if (activity.allServicesDone()) {
                    activity.finishSetup(true);
                }
                break;
            }
            default:
                break;
            }
        }
    }
}
