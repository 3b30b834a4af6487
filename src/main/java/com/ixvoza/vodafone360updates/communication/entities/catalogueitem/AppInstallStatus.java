/*
 * Maps install-state strings to enum constants and back, and string lookup falls back to the
 * not-installed constant.
 */
package com.ixvoza.vodafone360updates.communication.entities.catalogueitem;

/**
 * Enum to represent application install status
 *
 */
public enum AppInstallStatus {
    APP_NOT_INSTALLED("not-installed"), APP_UPDATE("app-update"), APP_INSTALLED("installed");

    private String status;

    private AppInstallStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return this.status;
    }

    /**
     * Compares each constant's string with equals, so matching is case-sensitive; a null or
     * unknown input finds no match and yields APP_NOT_INSTALLED rather than null.
     */
    public static AppInstallStatus getStatus(String status) {
        for (AppInstallStatus appStatus : AppInstallStatus.values()) {
            if (appStatus.getStatus().equals(status)) {
                return appStatus;
            }
        }
        return APP_NOT_INSTALLED;
    }
}
