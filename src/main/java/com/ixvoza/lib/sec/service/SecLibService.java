/*
 * Implements the public API over one LifecycleCache shared by a LogDatabase store and an
 * EventUploader, all built in the constructor. An event must pass the enablement, throttling and
 * blacklist checks. It then gets a use-case id and an "event-bearer" attribute, is stored, and
 * schedules a delayed service start. Uploads run in blockingLogUpload, which does nothing until
 * setConfiguration has been called.
 */
package com.ixvoza.lib.sec.service;

import android.content.Context;

import com.ixvoza.lib.sec.Event;
import com.ixvoza.lib.sec.SecConfig;
import com.ixvoza.lib.sec.blacklist.BlacklistFilter;
import com.ixvoza.lib.sec.config.LifecycleCache;
import com.ixvoza.lib.sec.storage.LogDatabase;
import com.ixvoza.lib.sec.storage.LogStore;
import com.ixvoza.lib.sec.util.LifecycleUtils;
import com.ixvoza.lib.sec.util.PhoneIdentity;
import com.ixvoza.lib.sec.util.SecLog;

public final class SecLibService implements SecLibApi {

  private Context context;
  private LifecycleCache lifecycleCache;
  private SecConfig configuration;
  /**
   * Holds the LogStore and is package-private so that StartupUploadThread can reach it.
   */
  LogStore uploader;
  private LogSender sender;

  public SecLibService(Context context) {

    this.context = context;

    lifecycleCache = new LifecycleCache(context);
    uploader = new LogDatabase(context, lifecycleCache);
    sender = new EventUploader(lifecycleCache, context);

    // Store setup runs on its own thread, so the constructor can return before ensureCreated
    // finishes.
    new StartupUploadThread(this).start();
  }

  @Override
  public void setConfiguration(SecConfig config) {
    this.configuration = config;
  }

  @Override
  public void setUser(String identifier, String name) {

    SecLog.trace("SecLib.setUser() [" + identifier + "][" + name + "]", configuration);

    // Read before updateUser so that, on a change, the records logged so far are assigned to the
    // previous user.
    String oldUser = lifecycleCache.getUser();

    if (lifecycleCache.updateUser(identifier, name)) {
      SecLog.trace("Change in user.  Archiving events for user[" + oldUser + "]", configuration);
      uploader.assignUser(oldUser);
    }

    // A delayed start is scheduled whether or not the user changed.
    LifecycleUtils.startServiceLater(context, lifecycleCache.getServiceStartDelay());
  }

  @Override
  public void setToken(String token) {
    // The token is kept as the cache's region, which the upload requests send.
    lifecycleCache.setRegion(token);
  }

  @Override
  public void logEvent(Event event) {

    if (!lifecycleCache.isStateUser()) {
      SecLog.trace("SecLib.logEvent() Logging Disabled", configuration);
      return;
    }

    if (lifecycleCache.isThrottled(event)) {
      SecLog.trace("SecLib.logEvent() Deduplicating event", configuration);
      return;
    }

    // Filter
    BlacklistFilter blacklistFilter = lifecycleCache.getBlackList();

    if (blacklistFilter != null && blacklistFilter.isBlacklisted(event)) {
      SecLog.trace("SecLib.logEvent() Event is blacklisted", configuration);
      return;
    }

    // Enrichment runs only after every filter passes, so dropped events never query the network
    // state.
    event.addUseCaseId(lifecycleCache);
    event.addAttribute("event-bearer", PhoneIdentity.getActiveSimSummary(context));
    SecLog.trace("SecLib.logEvent() " + event, configuration);
    uploader.insert(event);

    LifecycleUtils.startServiceLater(context, lifecycleCache.getServiceStartDelay());
  }

  @Override
  public void flush() {

    if (!lifecycleCache.isStateUser()) {
      SecLog.trace("SecLib.flush() Logging Disabled", configuration);
      return;
    }

    SecLog.trace("SecLib.flush()", configuration);
    LifecycleUtils.startServiceNow(context);
  }

  @Override
  public void setDisabledFields(boolean imeiDisabled, boolean imsiDisabled,
                                boolean tacDisabled, boolean androidIdDisabled) {

    SecLog.trace("SecLib.setDisabledFields() imei[" + imeiDisabled +
                 "], imsi[" + imsiDisabled + "], tac[" + tacDisabled +
                 "], androidId[" + androidIdDisabled + "]",
                 configuration);

    lifecycleCache.setDisabledIdentifiers(imeiDisabled, imsiDisabled, tacDisabled, androidIdDisabled);
  }

  @Override
  public void blockingLogUpload() {

    // Checks run in order: missing configuration, disabled logging, then an active sleep. Any one
    // of them skips the upload.
    if (configuration == null) {

      SecLog.logError("Not configured yet", null);
    } else if (!lifecycleCache.isStateUser()) {

      SecLog.trace("SecLib.blockingLogUpload() Logging Disabled", configuration);
    } else if (lifecycleCache.isSleeping()) {

      SecLog.trace("SecLib.blockingLogUpload() SecLib is sleeping due to [" + lifecycleCache.getSleepReason() + "]", configuration);
    } else {

      sender.sendLogs(uploader, configuration);
    }
  }
}
