package com.ixvoza.vodafone360updates.utils;

import com.ixvoza.lib.sec.Environment;

/**
 * Answers questions about the server environment this build talks to.
 */
public final class EnvironmentUtils {

    private EnvironmentUtils() {
    }

    /**
     * True when the detected environment is production (also the fallback when none is detected).
     */
    public static boolean isProduction() {
        // Reads the environment on each call; nothing is cached here.
        return EnvironmentConfig.getEnvironment() == Environment.PROD;
    }
}
