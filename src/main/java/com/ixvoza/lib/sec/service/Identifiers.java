package com.ixvoza.lib.sec.service;

/**
 * The identities of device, install and SIM that every request to the server carries.
 */
public final class Identifiers {

  private final String deviceId;
  private final String installId;
  private final String simId;
  private final String simRoaming;

  /**
   * Values are stored as given without checks, so any of them may be null.
   */
  public Identifiers(String deviceId, String installId, String simId, String simRoaming) {
    this.deviceId = deviceId;
    this.installId = installId;
    this.simId = simId;
    this.simRoaming = simRoaming;
  }

  public String getDeviceId() {
    return deviceId;
  }

  public String getInstallId() {
    return installId;
  }

  public String getSimId() {
    return simId;
  }

  /**
   * The roaming operator, or null when the SIM is not roaming.
   */
  public String getSimRoaming() {
    return simRoaming;
  }
}
