package com.ixvoza.pollux;

import com.ixvoza.homedoc.HomeDocClient;

/**
 * Version of the Pollux client library the app carries, as the library itself reports it.
 */
public class PolluxBuildInfo {

    /**
     * Reports HomeDocClient's numbers, not this app's own build version.
     */
    public static int getVersionCode() {
        return HomeDocClient.getVersionCode();
    }

    public static String getVersionName() {
        return HomeDocClient.getVersionName();
    }
}
