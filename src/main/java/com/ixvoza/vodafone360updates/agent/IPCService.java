/*
 * Handles commands sent as intents and routes each action string to a handler. The handlers clear
 * or save tokens, schedule a retry, refresh the widget cookie after login, or react to an
 * unauthorized response. The first intent triggers doWork's one-time capture of the application
 * object, which every handler then uses.
 */
package com.ixvoza.vodafone360updates.agent;

import android.content.Intent;
import android.text.TextUtils;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.communication.entities.SecureToken;
import com.ixvoza.vodafone360updates.utils.Helper;
import com.ixvoza.vodafone360updates.utils.helpers.UnauthorizedHelper;
import com.ixvoza.vodafone360updates.utils.helpers.retry.RetryAfterManager;
import com.ixvoza.vodafone360updates.utils.settings.AppSettings;

public class IPCService extends AbstractIntentService {

  private HugoApplication app;
  private boolean initialized;

  public IPCService() {
    super("IPCService");
  }

  @Override
  protected void doWork() {
    // The flag persists while the IntentService instance stays alive across queued intents, so
    // getApplication is read only once per instance.
    if (!initialized) {
      initialized = true;
      logMessage("Initializing...");
      app = (HugoApplication) getApplication();
      logMessage("Initialized!");
    }
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    // Must run before the switch so that app is set before any handler touches it.
    super.onHandleIntent(intent);
    if (intent != null) {

      logMessage("called handleCommand() action: " + intent.getAction());
      switch (intent.getAction()) {
        case "com.ixvoza.startone.set_retry_after":
          handleRetryAfter(intent);
          break;
        case "com.ixvoza.startone.action.remove_vfgssotoken":
          handleRemoveToken();
          break;
        case "com.ixvoza.startone.action.login.finished":
          handleLoginFinished(intent);
          break;
        case "com.ixvoza.startone.action.set_secure_token":
          handleSecureToken(intent);
          break;
        case "com.ixvoza.startone.action.unauthorized_response":
          handleUnauthorized();
          break;
        default:
          logMessage("Received unknown action intent: " + intent);
      }
    }
  }

  private void handleRemoveToken() {
    logMessage("Handling remove of vfgssotoken.");
    AppSettings.clearVfgSsoToken(app);
  }

  private void handleRetryAfter(Intent intent) {
    String href = intent.getStringExtra("com.ixvoza.startone.retry_after_href");
    // -1 marks a missing duration. A retry is scheduled only when href is non-empty and a duration
    // was supplied; an explicit -1 is treated as missing too.
    long msAfter = intent.getLongExtra("com.ixvoza.startone.retry_after_ms", -1);
    logMessage("Handling retry after: " + href + " " + msAfter + " ms.");
    if (!TextUtils.isEmpty(href) && msAfter != -1) {
      RetryAfterManager.scheduleRetry(app, href, msAfter);
    }
  }

  private void handleLoginFinished(Intent intent) {
    logMessage("Login process finished.");
    boolean newSecureTokenRetrieved =
        intent.getBooleanExtra("com.ixvoza.startone.extra.new_secure_token_retrieved", false);
    // The extra defaults to false, so the widget cookie is refreshed only when the sender says a
    // new token was obtained.
    if (newSecureTokenRetrieved) {
      Helper.updateWidgetCookie(app);
    }
  }

  private void handleSecureToken(Intent intent) {
    logMessage("Handling set of the secure token.");
    SecureToken secureToken =
        (SecureToken) intent.getSerializableExtra("com.ixvoza.startone.extra.login.secure.token");
    // A missing token leaves the stored one untouched.
    if (secureToken != null) {
      AppSettings.saveSecureToken(app, secureToken);
    }
  }

  private void handleUnauthorized() {
    logMessage("Handling unauthorized response.");
    UnauthorizedHelper.handleUnauthorized(app);
  }

  @Override
  protected String getServiceName() {
    return "IPCService";
  }
}
