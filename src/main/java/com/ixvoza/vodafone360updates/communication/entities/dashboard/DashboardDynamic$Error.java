package com.ixvoza.vodafone360updates.communication.entities.dashboard;

/**
 * Failure reasons a dynamic dashboard item can report.
 */
public enum DashboardDynamic$Error {
        NETWORK_ERROR,
        AUTHENTICATION_ERROR,
        SERVER_ERROR,
        DYNAMIC_UNAVAILABLE,
        EXPIRED_ITEM
    }
