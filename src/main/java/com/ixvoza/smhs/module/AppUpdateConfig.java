/*
 * Holds update settings: whether the update is mandatory, a reminder interval in minutes and a
 * market version. The no-argument and JSON constructors share the same defaults, false, 1440
 * minutes (one day) and -1, and there are no setters, so values are fixed once built.
 */
package com.ixvoza.smhs.module;

import org.json.JSONObject;

public class AppUpdateConfig {

    private boolean mandatory;
    private int reminderIntervalMins;
    private int marketVersion;

    public boolean isMandatory() {
        return mandatory;
    }

    public int getReminderIntervalMins() {
        return reminderIntervalMins;
    }

    public int getMarketVersion() {
        return marketVersion;
    }

    public AppUpdateConfig() {
        this.mandatory = false;
        this.reminderIntervalMins = 1440;
        this.marketVersion = -1;
    }

    public AppUpdateConfig(boolean mandatory, int reminderIntervalMins, int marketVersion) {
        this.mandatory = mandatory;
        this.reminderIntervalMins = reminderIntervalMins;
        this.marketVersion = marketVersion;
    }

    public AppUpdateConfig(JSONObject jsonObject) {
        this(jsonObject.optBoolean("mandatory", false),
            jsonObject.optInt("reminderIntervalMins", 1440),
            jsonObject.optInt("marketVersion", -1));
    }
}
