package com.ixvoza.lib.sec.service;

import com.ixvoza.lib.sec.SecConfig;
import com.ixvoza.lib.sec.storage.LogStore;

/**
 * LogSender will check that all the required preconditions have been met for the transmission of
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

public interface LogSender {

  /**
   * Sends the records of <code>database</code> using <code>configuration</code>.
   *
   * @param database      the <code>LogStore</code> to obtain the records to send.
   * @param configuration the <code>SecConfig</code>s parameters as configured on the device.
   */
  void sendLogs(LogStore database, SecConfig configuration);
}
