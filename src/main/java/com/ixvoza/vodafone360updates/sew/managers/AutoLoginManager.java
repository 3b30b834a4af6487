/*
 * Sends auto login credentials to a service app and reports the outcome to registered listeners.
 * sendAutoLoginRequest starts the target's service, records the package as pending and posts a
 * LoginTimeoutTask for thirty seconds later. Whichever comes first, the result broadcast caught by
 * the inner receiver or the timeout task, removes the package from the pending list and notifies
 * listeners; the later one then finds nothing pending and stays silent. autoLoginForPackage puts a
 * version check in front of the request, and the static helpers read and report a result intent
 * and compare version strings.
 */
package com.ixvoza.vodafone360updates.sew.managers;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.ixvoza.setupwizard.Credentials;
import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.sew.crypto.AesCipher;
import com.ixvoza.vodafone360updates.sew.database.IdmInfoTableController;
import com.ixvoza.vodafone360updates.sew.event.EventWrapper;
import com.ixvoza.vodafone360updates.sew.event.SmapiReportingController;
import com.ixvoza.vodafone360updates.sew.model.ServiceDetails;
import com.ixvoza.vodafone360updates.utils.DigestTools;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AutoLoginManager {
    /**
     * Registered by the constructor for the login result action; the package extra decides which
     * pending request a broadcast answers.
     */
    public class AutoLoginResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String app = intent.getStringExtra("package");
            if (null != app) {
                // removePending returns false when it has just removed the package, meaning the
                // request was still open. The removal happens before the listener check, so a
                // result that arrives with no listeners still closes the request.
                if (!removePending(app)) {
                    if (!listeners.isEmpty()) {
                        log("Called onLoginResult(" + app + ")");
                        notifyListeners(context, intent);
                    } else {
                        log("Received result of service(" + app + ") but no callback was set");
                    }
                } else {
                    log("Received result of service(" + app + ") after already having executed");
                }
            } else {
                log("Received result with no packageName. Extras were: " + intent.getExtras());
            }
        }
    }

    /**
     * Backed by a ConcurrentHashMap, so listeners can be added or removed while another thread
     * iterates without a ConcurrentModificationException.
     */
    Set<AutoLoginListener> listeners = Collections.newSetFromMap(new ConcurrentHashMap<AutoLoginListener, Boolean>());
    private AutoLoginResultReceiver resultReceiver = new AutoLoginResultReceiver();
    /**
     * Packages whose request was sent but neither answered nor timed out. A package sent twice
     * appears twice, and each removal takes one entry.
     */
    private ArrayList<String> pendingPackages = new ArrayList<String>();
    /**
     * Created on the thread that builds the manager, which must have a Looper; the timeout tasks
     * run on that thread.
     */
    private Handler handler = new Handler();

    public AutoLoginManager(Context context) {
        resultReceiver = new AutoLoginResultReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ixvoza.setupwizard.LOGINRESULT");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        context.registerReceiver(resultReceiver, filter);
    }

    private void notifyListeners(Context context, Intent intent) {
        for (AutoLoginListener listener : listeners) {
            if (null != listener) {
                listener.onLoginResult(context, intent);
            }
        }
    }

    void notifyTimeout(Context context, String packageName) {
        for (AutoLoginListener listener : listeners) {
            if (null != listener) {
                listener.onLoginTimeout(context, packageName);
            }
        }
    }

    public boolean addListener(AutoLoginListener listener) {
        log("Registering listener for auto login response");
        return listeners.add(listener);
    }

    public boolean removeListener(AutoLoginListener listener) {
        log("Removing listener for auto login response");
        return listeners.remove(listener);
    }

    /**
     * Looks up the service of the given package and sends it an auto login request if its installed version supports
     * auto login. Otherwise the listeners get an error result.
     */
    public void autoLoginForPackage(Context context, String appPackage) {
        Application application = (Application) context.getApplicationContext();
        ServiceDetails serviceDetails = ((HugoApplication) application).getSetupWizardController().getDatabaseController().getServiceListTable()
                .getServiceByPackageName(appPackage);
        // An unknown package does nothing: no request is sent and listeners get no result.
        if (null != serviceDetails) {
            // compareVersions(min, installed) <= 0 means the installed version is at least the
            // minimum. Example: a minimum of 2.1 and an installed 2.10 normalize to "  2.  1.  0"
            // and "  2. 10.  0", the result is negative, and the request is sent. A null or empty
            // minimum also passes, but a missing installed version fails against a set minimum.
            if (compareVersions(serviceDetails.auto_login_min_version, serviceDetails.installed_version) <= 0) {
                // The PIN is sent as an empty string on this path.
                sendAutoLoginRequest(application, serviceDetails.package_name, "", serviceDetails.idm_security_token);
            } else {
                log("Installed service version is lower than minimum version that supports autologin");

                String errorDesc = "Installed service version is lower than minimum version that supports autologin";

                // Built like a broadcast result so listeners handle both the same way. It goes
                // straight to the listeners and never touches the pending list or the timeout.
                Intent returnIntent = new Intent();
                returnIntent.putExtra("package", serviceDetails.package_name);
                returnIntent.putExtra("result", "ERROR");
                returnIntent.putExtra("result_code", String.valueOf(1));
                returnIntent.putExtra("result_desc", errorDesc);

                notifyListeners(context, returnIntent);
            }
        }
    }

    /**
     * Reads MSISDN and email from the internal database, encrypts and hashes them together with the PIN and token, and
     * starts the auto login service of the given package with these credentials.
     */
    public boolean sendAutoLoginRequest(Context context, String packageName, String pin, String tokenString) {
        String msisdn;
        String email;

        Application application = (Application) context.getApplicationContext();
        log("Sending the request for auto login");

        IdmInfoTableController idmTable = ((HugoApplication) application).getSetupWizardController().getDatabaseController().getIdmInfoTable();
        msisdn = idmTable.getValue("msisdn");
        email = idmTable.getValue("email_address");
        log("Values received for Autologin");
        log("PackageName(" + packageName + ")");
        log("MSISDN(***)");
        log("Email(***)");
        log("PIN(***)");
        log("TOKEN(***)");

        // Each value, with null replaced by the empty string, is AES-encrypted with the argument 1
        // and then MD5-hashed. The logs below print the MSISDN and email digests but mask the PIN
        // and token.
        msisdn = DigestTools.md5(AesCipher.encrypt((null != msisdn ? msisdn : ""), 1));
        email = DigestTools.md5(AesCipher.encrypt((null != email ? email : ""), 1));
        pin = DigestTools.md5(AesCipher.encrypt((null != pin ? pin : ""), 1));
        tokenString = DigestTools.md5(AesCipher.encrypt(null != tokenString ? tokenString : "", 1));
        log("Values sent to AutoLogin intent service");
        log("PackageName(" + packageName + ")");
        log("MSISDN(" + msisdn + ")");
        log("Email(" + email + ")");
        log("PIN(***)");
        log("TOKEN(***)");

        Credentials credentials = new Credentials(msisdn, tokenString, email, pin);

        Intent intent = new Intent("com.ixvoza.setupwizard.AutoLogin");
        // Targets the named service class inside packageName explicitly.
        intent.setClassName(packageName, "com.ixvoza.setupwizard.AutoLogin");
        intent.putExtra("object", credentials);
        // Use the Application context's package name, instead of the package
        // name of this class.
        intent.putExtra("package", application.getPackageName());
        application.startService(intent);
        // The package is marked pending after startService, and the timeout is posted for 30000
        // ms. The method returns true on every path that reaches its end.
        pendingPackages.add(packageName);
        handler.postDelayed(new LoginTimeoutTask(this, packageName, context), 30000L);
        return true;
    }

    /**
     * Break the intent into (app package name, result, result code, and result description), log them all and report the autologin event to smapi using
     * the SmapiReportingController class.
     */
    public static boolean isSuccessResult(Intent result) {
        String packageName = result.getStringExtra("package");
        String resultString = result.getStringExtra("result");
        // Read untyped, so whatever type the sender used is accepted; it is turned into text for
        // the report below.
        Object resultCode = result.getExtras().get("result_code");
        String resultDesc = result.getStringExtra("result_desc");

        log("Auto Login result_code " + resultCode + " for application " + packageName + " result " + resultString + " result_desc " + resultDesc);

        EventWrapper event = SmapiReportingController.autologinEvent();
        SmapiReportingController.addPayload(event, "package_name", packageName);
        SmapiReportingController.addPayload(event, "result", resultString);
        SmapiReportingController.addPayload(event, "result_code", (resultCode != null) ? resultCode.toString() : "");
        SmapiReportingController.addPayload(event, "result_desc", resultDesc);
        SmapiReportingController.sendEvent(event);

        // Case-insensitive, so "success" also counts; a null or missing result gives false. The
        // event is reported on every call, whatever the outcome.
        return "SUCCESS".equalsIgnoreCase(resultString);
    }

    /**
     * Retrieve the package name from the intent.
     */
    public static String getPackageFromIntent(Intent result) {
        return result.getStringExtra("package");
    }

    /**
     * Compares two version strings (actually numbers with eventually letters at the end).
     */

    public static int compareVersions(String left, String right) {
        // Empty strings are treated like null, so "" and null compare as equal, and both sort
        // below any real version.
        left = (left != null && left.length() == 0) ? null : left;
        right = (right != null && right.length() == 0) ? null : right;
        
        log("Compare version: " + left + " with version: " + right);

        String nleft = normalizeVersion(left);
        String nright = normalizeVersion(right);

        // Null sorts first. Otherwise the normalized strings compare character by character;
        // spaces sort below digits, so padding makes the order numeric for parts of up to three
        // digits. Example: "1.9" becomes "  1.  9.  0" and "1.10" becomes "  1. 10.  0", so 1.9 is
        // the smaller.
        return (nleft == null && nright == null) ? 0
               : nleft == null ? -1
               : nright == null ? 1
               : nleft.compareTo(nright);
    }

    /**
     * Normalizes a version (removes letters and pads the first three parts to three characters, missing parts become "0").
     */

    public static String normalizeVersion(String value) {
        return formatVersion(value, "%3s.%3s.%3s");
    }

    private static String formatVersion(String value, String format) {

        if (value == null) {
            return null;
        }

        value = stripLetters(value);

        String[] parts = value.split("\\.");

        return String.format(format
                , parts.length == 0 ? "0" : parts[0]
                , parts.length <= 1 ? "0" : parts[1]
                , parts.length <= 2 ? "0" : parts[2]);
    }

    /**
     * Strips all letters from the version.
     */

    private static String stripLetters(String value) {
        // Removes ASCII letters anywhere in the string, so "2b.1" and "2.1" normalize the same.
        return value.replaceAll("[a-zA-Z]", "");
    }

    /**
     * Returns true when app was not pending, and false when it was and has now been removed. It is
     * synchronized, so the receiver and the timeout task cannot both remove the same single entry.
     */
    public synchronized boolean removePending(String app) {
        return !pendingPackages.remove(app);
    }

    private static String getLogTag() {
        return "AutoLoginManager";
    }

    /**
     * Package-visible so that LoginTimeoutTask logs with the same prefix.
     */
    static void log(String string) {
        Logger.log(getLogTag() + ": " + string);
    }
}
