/*
 * Performs an implicit login when started with the implicit-login or connectivity-changed action,
 * provided the feature for that action is enabled. With a stored secure token that is no longer
 * half valid, it renews the token through checkAuthorizationWithSspid. Without a token, it tries
 * authorizeWithToken with the stored vfgssotoken. Failing that, it requests a mobile-data network
 * and hands the rest to a LoginNetworkCallback. finishLogin optionally reports the outcome through
 * a login-finished intent and then stops the service.
 */
package com.ixvoza.vodafone360updates.agent;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.communication.entities.SecureToken;
import com.ixvoza.vodafone360updates.communication.entities.home.HomeLinks;
import com.ixvoza.vodafone360updates.utils.NetworkUtils;
import com.ixvoza.vodafone360updates.utils.ServiceStarter;
import com.ixvoza.vodafone360updates.utils.settings.AppSettings;

import java.io.UnsupportedEncodingException;

public class LoginService extends AbstractIntentService {

  HugoApplication app;
  private boolean initialized;
  /**
   * Kept on the instance; while non-null, no second mobile-data request is started.
   */
  ConnectivityManager.NetworkCallback networkCallback;

  public LoginService() {
    super("LoginService");
  }

  @Override
  protected void doWork() {
    if (!initialized) {
      initialized = true;
      logMessage("Initializing...");
      app = (HugoApplication) getApplication();
      logMessage("Initialized!");
    }
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    super.onHandleIntent(intent);

    if (intent != null) {

      // The feature check is keyed by the action string itself. It relies on super.onHandleIntent
      // having set app.
      if (!app.isFeatureEnabled(intent.getAction())) {
        logMessage("Not allowed to sync.");
        return;
      }

      logMessage("called handleCommand() action: " + intent.getAction());
      switch (intent.getAction()) {
        case "com.ixvoza.startone.implicit_login":
        case "com.smartnetwork.action.CONNECTIVITY_CHANGED":
          performImplicitLogin(intent);
          break;
        default:
          logMessage("Received intent: " + intent);
      }
    }
  }

  private void performImplicitLogin(Intent intent) {
    HomeLinks links =
        app.getDatabaseController().getHomeLinkTableController().getHomeLinks();

    SecureToken secureToken = AppSettings.getSecureToken(app);
    if (secureToken != null) {
      // Renewal runs only when the token is no longer half valid. If checkAuthorizationWithSspid
      // returns false, this path calls no finishLogin.
      if (!secureToken.isStillHalfValid()) {
        logMessage("Secure token is not valid anymore. Re-new it");
        if (links != null) {
          if (app.getClientRegistry().checkAuthorizationWithSspid(secureToken,
              links.getCheckAuthorization())) {
            finishLogin(true, true);
          }
        } else {
          logMessage("Home links is null.");
          finishLogin(false, false);
        }
      } else {
        logMessage("Secure token is still valid.");
        finishLogin(false, false);
      }
    } else {
      if (links != null) {
        String vfgSsoToken = AppSettings.getVfgSsoToken(app);
        boolean isCallbackWaiting = false;
        // With no stored vfgssotoken, the flow goes straight to the mobile-data decision below.
        if (vfgSsoToken != null) {
          logMessage("Do login request with vfgssotoken.");
          try {
            isCallbackWaiting =
                app.getClientRegistry().authorizeWithToken(vfgSsoToken,
                    links.getAuthorizeWithToken());

            if (isCallbackWaiting) {
              finishLogin(true, true);
            }
          } catch (UnsupportedEncodingException e) {
            // An encoding error leaves isCallbackWaiting false, so the flow continues to the
            // mobile-data branch.
            logError("Error with encoding URL.", e);
          }
        }

        // Also reached after the notifying finishLogin above, so a true result from
        // authorizeWithToken leads to a second finishLogin call that does not notify.
        if (vfgSsoToken != null && isCallbackWaiting) {
          logMessage("There's a callback running that has not reached the end.");
          finishLogin(false, false);
        } else if (networkCallback == null && NetworkUtils.isMobileDataEnabled(app)) {
          logMessage("Do request with mobile data enabled. ONLY with mobile data channel.");
          networkCallback =
              NetworkUtils.requestMobileDataNetwork(app, 10000, null,
                  new LoginNetworkCallback(this, links), true);
        } else {
          // Reached both when a callback is already pending and when mobile data is off.
          logMessage("There's an already running network request. Do nothing.");
          finishLogin(false, false);
        }
      } else {
        logMessage("Home links is null.");
        finishLogin(false, false);
      }
    }
  }

  void finishLogin(boolean newSecureTokenRetrieved, boolean replyToMainProcess) {
    logMessage("Finished implicit login retry. Send warning to main process? "
        + replyToMainProcess);
    if (replyToMainProcess) {
      Intent intent =
          ServiceStarter.createIpcIntent(app, "com.ixvoza.startone.action.login.finished");
      intent.putExtra("com.ixvoza.startone.extra.new_secure_token_retrieved", newSecureTokenRetrieved);
      // The login-finished intent is built by ServiceStarter.createIpcIntent with the new-token
      // flag attached, and it is started before this service stops.
      app.startService(intent);
    }
    logMessage("Stopping self.");
    // stopSelf() without a start id ends the service even if further intents are queued.
    stopSelf();
  }

  @Override
  protected String getServiceName() {
    return "LoginService";
  }
}
