/*
 * Uploads stored log records in one pass. It first builds device and subscriber identifiers, then
 * refreshes the OAuth token if needed, and fetches remote configuration and client settings when
 * the cache asks for them. It then sends records in batches of up to ten: first per archived user,
 * then the store's records older than the no-user age under "Unknown", then records with no user
 * under the current user. Each batch is deleted from the store once it is sent. A
 * SecProtocolException from any step ends the pass, and its Action decides whether to wait for a
 * network, retry later, clear cached state, or sleep.
 */
package com.ixvoza.lib.sec.service;

import android.content.Context;
import android.text.TextUtils;

import com.ixvoza.lib.sec.SecConfig;
import com.ixvoza.lib.sec.config.LifecycleCache;
import com.ixvoza.lib.sec.exception.Action;
import com.ixvoza.lib.sec.exception.ConfigRequest;
import com.ixvoza.lib.sec.exception.DefaultHttpClient;
import com.ixvoza.lib.sec.exception.EventsRequest;
import com.ixvoza.lib.sec.exception.HttpClient;
import com.ixvoza.lib.sec.exception.SecProtocolException;
import com.ixvoza.lib.sec.exception.TokenRequest;
import com.ixvoza.lib.sec.exception.TokenRequest2;
import com.ixvoza.lib.sec.storage.LogStore;
import com.ixvoza.lib.sec.storage.model.LogRecord;
import com.ixvoza.lib.sec.util.ConnectionGuard;
import com.ixvoza.lib.sec.util.LifecycleUtils;
import com.ixvoza.lib.sec.util.PhoneIdentity;
import com.ixvoza.lib.sec.util.SecLog;

import java.security.InvalidParameterException;

/**
 * EventUploader will check that all the required preconditions have been met for the
 * transmission of
 * logs.
 * <ul>
 * <li>
 * It will first load the homedoc page from the remote url server.
 * </li>
 * <li>
 * It will next load the client settings required from the configured url.
 * </li>
 * <li>
 * If all is good, it will then load the events from the Database and send them to the correct
 * URL server.
 * </li>
 * </ul>
 */

public final class EventUploader implements LogSender {

  /**
   * NUM_EVENTS_IN_BATCH defines how many Events are sent per batch.
   */
  private static final int NUM_EVENTS_IN_BATCH = 10;

  private Context context;
  /**
   * Rebuilt at the start of every sendLogs call. sendBatch and checkRemoteConfig read it, so they
   * must run after it is set.
   */
  private Identifiers settings;
  private LifecycleCache lifecycleCache;
  /**
   * Created in the constructor; every request in this class goes through this one client.
   */
  private HttpClient transport;
  /**
   * The batch in flight, set by setPendingEvents so each loop can fetch, test and reuse it in one
   * condition.
   */
  private LogRecord[] pendingEvents;

  /**
   * Instantiates a new Uploader with the given lifecycleCache.
   *
   * @param lifecycleCache the maintained state
   */
  public EventUploader(LifecycleCache lifecycleCache, Context context) {

    if (lifecycleCache == null) {
      throw new InvalidParameterException("lifecycleCache must not be NULL");
    }

    if (context == null) {
      throw new InvalidParameterException("context must not be NULL");
    }

    this.lifecycleCache = lifecycleCache;
    this.context = context;
    this.transport = new DefaultHttpClient();
  }

  @Override
  public void sendLogs(LogStore database, SecConfig configuration) {

    if (database == null) {
      throw new InvalidParameterException("database must not be NULL");
    }

    if (configuration == null) {
      throw new InvalidParameterException("configuration must not be NULL");
    }

    // Setup identifiers

    settings = new Identifiers(
        PhoneIdentity.getDeviceIdentity(
            context,
            lifecycleCache.isImeiDisabled(),
            lifecycleCache.isTacDisabled(),
            lifecycleCache.isAndroidIdDisabled()),
        lifecycleCache.getInstallId(),
        PhoneIdentity.getSubscriberIdentity(
            context,
            lifecycleCache.isImsiDisabled()),
        PhoneIdentity.getRoamingOperator(context));

    // Token refresh, config check and every send share one try block, so the first protocol
    // failure stops the rest of the pass. Batches already sent have already been deleted.
    try {

      // With forceReload false, a new token is fetched only when the stored credentials timestamp
      // is not in the future.
      refreshOAuthToken(configuration, false);

      checkRemoteConfig(configuration);

      SecLog.trace("SecLib is sending logs", configuration);

      // Sending out events from the database

      database.trim();

      int totalSent = 0;

      // Each inner loop fetches up to ten records for the user, sends them, deletes them, and
      // repeats until the store returns null for that user.
      for (String user : database.getUsers()) {

        while (setPendingEvents(database.getEventsByUser(user, NUM_EVENTS_IN_BATCH))) {

          SecLog.logWarning("Sending [" + pendingEvents.length +
                            "] events for user [" + user + "]");

          sendBatch(user, pendingEvents, configuration);
          // Deletion follows the send, so a batch whose send throws stays stored and is fetched
          // again in a later pass.
          database.delete(pendingEvents);
          totalSent += pendingEvents.length;
        }
      }

      // Runs before the loop below, so records this age query returns are labelled "Unknown"
      // rather than with the current user.
      while (setPendingEvents(database.getEventsOlderThan(
          lifecycleCache.getNoUserIdEventAge(), NUM_EVENTS_IN_BATCH))) {

        SecLog.logWarning("Sending [" + pendingEvents.length +
                          "] events for unknown user");

        sendBatch("Unknown", pendingEvents, configuration);
        database.delete(pendingEvents);
        totalSent += pendingEvents.length;
      }

      // Records queried with a null user are sent under the user currently held by the cache.
      while (setPendingEvents(database.getEventsByUser(null, NUM_EVENTS_IN_BATCH))) {

        SecLog.logWarning("Sending [" + pendingEvents.length +
                          "] new events");

        sendBatch(lifecycleCache.getUser(), pendingEvents, configuration);
        database.delete(pendingEvents);
        totalSent += pendingEvents.length;
      }

      SecLog.trace("Total of [" + totalSent + "] events sent", configuration);

    } catch (SecProtocolException e) {

      // The two wait cases report connectivity to LifecycleUtils and differ only in the third
      // argument. WAIT schedules a retry, and the two reset cases clear cached credentials or
      // submit URLs.
      switch (e.getAction()) {

        case WAIT_FOR_INTERNET:
          SecLog.trace("Waiting for an Internet connection", configuration);
          LifecycleUtils.updateConnectivity(context, true, true,
                                            lifecycleCache.isRoaming());
          break;

        case WAIT_FOR_MOBILE_INTERNET:
          SecLog.trace("Waiting for a Mobile Internet connection", configuration);
          LifecycleUtils.updateConnectivity(context, true, false,
                                            lifecycleCache.isRoaming());
          break;

        case WAIT:
          scheduleRetry(e, configuration);
          break;

        case RESET_APIX_TOKEN:
          lifecycleCache.clearClientCredentials();
          break;

        case RESET:
          lifecycleCache.clearSubmitUrls();
          break;

        // Any other action discards every stored record and sleeps for the server's retry-after
        // value, so these records are never resent.
        default:
          SecLog.trace("SecLib going to sleep due to unexpected behaviour", configuration);
          database.clearAll();
          lifecycleCache.setSleep(e.getRetryAfter(), e.getDetail());
          break;
      }
    }
  }

  /**
   * Uses the server's retry-after value when it is present, otherwise the cache's next backoff
   * delay. A value of -1 from either source gives up without sleeping. Example: a retry-after of
   * 30000 sets a 30000 ms sleep and schedules the service to start again after 30000 ms.
   */
  private void scheduleRetry(SecProtocolException e, SecConfig configuration) {

    long delay;

    if (e.getRetryAfter() != null) {
      delay = e.getRetryAfter();
    } else {
      delay = lifecycleCache.nextRetryDelay();
    }

    if (delay != -1) {

      SecLog.trace("Server is not able to process the logs at the moment, " +
                   "will sleep and resend after [" + delay + "ms]", configuration);

      lifecycleCache.setSleep(delay, e.getDetail());
      LifecycleUtils.startServiceLater(context, delay);
    } else {
      SecLog.trace("Unable to send logs", configuration);
    }
  }

  /**
   * Only a null array ends a loop that calls this; an empty array keeps it going.
   */
  public boolean setPendingEvents(LogRecord[] events) {
    pendingEvents = events;
    return pendingEvents != null;
  }

  // Helpers

  public void sendBatch(String userId, LogRecord[] events, SecConfig configuration)
      throws SecProtocolException {

    // The connection check gets whether this user lacks a submit URL, plus the roaming state, so
    // any exception it raises comes before the counter changes.
    ConnectionGuard.checkConnection(context, lifecycleCache.isSubmitUrlMissing(userId),
                                    lifecycleCache.isRoaming());

    // Counted before the request is sent, so a send that throws still adds its records to the
    // counter.
    lifecycleCache.incrementEventCounter(events.length);

    EventsRequest request =
        new EventsRequest(events, configuration, settings,
                          userId, lifecycleCache.getClientCredentialsToken(),
                          lifecycleCache.getRegion(), lifecycleCache.getComponent());

    String url = lifecycleCache.getSubmitUrl(userId);
    transport.send(context, request, url);

    // Reached only when send returns normally, so each successful batch resets the retry backoff.
    lifecycleCache.clearRetryDelay();
  }

  /**
   * Does nothing unless the cache reports apix use for this configuration. Otherwise the token
   * comes from the environment URL from urlFor(true, …), whose second argument negates that same
   * apix check. Example: a timestamp 1000 ms after now gives left = 1000, so no fetch happens and
   * the wait is logged; left of 0 or less triggers a fetch.
   */
  public void refreshOAuthToken(SecConfig configuration, boolean forceReload) {

    if (!lifecycleCache.isUsingApix(configuration)) {
      return;
    }

    if (forceReload) {

      lifecycleCache.setAuthToken(
          transport.send(context,
                         new TokenRequest(configuration.getClientId(),
                                          configuration.getClientSecret()),
                         configuration.getEnvironment().urlFor(true,
                                                               !lifecycleCache
                                                                   .isUsingApix(configuration))));
    } else {

      long checkTime = lifecycleCache.getClientCredentialsTimestamp();
      long current = System.currentTimeMillis();
      long left = checkTime - current;

      if (left <= 0) {

        SecLog.logWarning("OAuth-token outdated. Fetching new token.");

        lifecycleCache.setAuthToken(
            transport.send(context,
                           new TokenRequest(configuration.getClientId(),
                                            configuration.getClientSecret()),
                           configuration.getEnvironment().urlFor(true,
                                                                 !lifecycleCache
                                                                     .isUsingApix(configuration))));
      } else {
        SecLog.logWarning("OAuth-Token will be refetched in " + left + "ms.");
      }
    }
  }

  /**
   * Skipped unless the cache asks for new config. Otherwise it checks the connection, stores the
   * remote configuration from urlFor(false, …), and then fetches client settings if that
   * configuration yields a settings URL. A RESET from the settings request is swallowed so the
   * upload can continue; any other action propagates.
   */
  public void checkRemoteConfig(SecConfig configuration) throws SecProtocolException {

    if (!lifecycleCache.needsNewConfig()) {
      return;
    }

    ConnectionGuard.checkConnection(context, false, lifecycleCache.isRoaming());

    SecLog.trace("Uploader.checkHomedoc() Remote configuration", configuration);

    lifecycleCache.setRemoteConfig(
        transport.send(context, new TokenRequest2(configuration, settings,
                                                   lifecycleCache.getUser(),
                                                   lifecycleCache.getClientCredentialsToken(),
                                                   lifecycleCache.getRegion()),
                       configuration.getEnvironment().urlFor(false,
                                                             !lifecycleCache
                                                                 .isUsingApix(configuration))));

    // Read after setRemoteConfig, so it reflects the configuration just stored. This local name
    // shadows the field, so the request below uses this.settings for the identifiers.
    String settings = lifecycleCache.getSettingsUrl();

    if (!TextUtils.isEmpty(settings)) {

      try {

        lifecycleCache.setClientSettings(
            transport.send(
                context,
                new ConfigRequest(configuration, this.settings, lifecycleCache.getUser(),
                                  lifecycleCache.getRegion(),
                                  lifecycleCache.getClientCredentialsToken()),
                settings),
            configuration);
      } catch (SecProtocolException e) {
        if (e.getAction() != Action.RESET) {
          throw e;
        }
      }
    }
  }
}
