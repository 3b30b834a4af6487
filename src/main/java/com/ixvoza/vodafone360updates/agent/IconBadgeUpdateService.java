/*
 * Sets or clears the launcher icon badge from a count carried in the intent's extras. A count of
 * zero removes the badge, and any other value is shown.
 */
package com.ixvoza.vodafone360updates.agent;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.ixvoza.vodafone360updates.utils.badges.BadgeProviderManager;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

public class IconBadgeUpdateService extends IntentService {

  public IconBadgeUpdateService() {
    super("IconBadgeUpdateService");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent == null) {
      logMessage("Received null intent");
      return;
    }

    Bundle bundle = intent.getExtras();
    // The extra must be present as an Integer; it is unboxed directly without a check.
    int badgeNumber = (Integer) bundle.get("receivers.IconBadgeBroadcastReceiver.number");

    logMessage("Received update for icon badge " + badgeNumber);
    // Zero clears the badge rather than displaying 0; every non-zero value, negatives included,
    // goes to setBadge.
    if (badgeNumber == 0) {
      BadgeProviderManager.removeBadge(getApplicationContext());
    } else {
      BadgeProviderManager.setBadge(getApplicationContext(), badgeNumber);
    }
  }

  private void logMessage(String message) {
    Logger.log("IconBadgeUpdateService: " + message);
  }
}
