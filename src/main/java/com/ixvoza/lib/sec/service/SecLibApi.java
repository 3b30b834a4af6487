package com.ixvoza.lib.sec.service;

import com.ixvoza.lib.sec.Event;
import com.ixvoza.lib.sec.SecConfig;

/**
 * Public entry points of the library.
 */
public interface SecLibApi {

  /**
   * Sets the authenticated user.
   * <p/>
   * When the user changes, the events logged so far are archived for the previous user, so
   * events of different users are sent separately.
   *
   * @param identifier The user identifier to check
   * @param name       The name of the user
   */
  void setUser(String identifier, String name);

  /**
   * Sets a freeform token.
   *
   * @param token The token to use
   */
  void setToken(String token);

  /**
   * Logs an event.
   * <p>
   * The event is dropped if logging is disabled, if it duplicates an earlier event or if it is
   * blacklisted; otherwise it is stored and uploaded to the server later.
   * </p>
   *
   * @param event The event to log.
   */
  void logEvent(Event event);

  /**
   * Forces an upload of pending events to the server.
   */
  void flush();

  /**
   * Sets the configuration required to run the library.
   *
   * @param config The configuration to use
   */
  void setConfiguration(SecConfig config);

  /**
   * Explicitly forces a send to the server, this method blocks until the send completes.
   */
  void blockingLogUpload();

  /**
   * Allows the fields imeiDisabled, tacDisabled, and androidIdDisabled, imsiDisabled to be
   * disabled.
   *
   * @param imeiDisabled      If true, any attempt to upload an IMEI will be only be uploaded as
   *                          "[REDACTED]"
   * @param tacDisabled       if true, any attempt to upload an TAC will be only be uploaded as
   *                          "[REDACTED]"
   * @param androidIdDisabled if true, any attempt to upload an Android-ID will be only be
   *                          uploaded as "[REDACTED]"
   * @param imsiDisabled      If true, any attempt to upload an IMSI will only be uploaded as
   *                          "[REDACTED]"
   */
  void setDisabledFields(boolean imeiDisabled, boolean imsiDisabled,
                         boolean tacDisabled, boolean androidIdDisabled);
}
