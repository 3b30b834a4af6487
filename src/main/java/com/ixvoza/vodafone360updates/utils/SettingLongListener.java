package com.ixvoza.vodafone360updates.utils;

import android.sax.TextElementListener;

import com.ixvoza.vodafone360updates.HugoApplication;

import org.xml.sax.Attributes;

/**
 * Handler for a long setting parsed from settings.xml.
 *
 *
 */
final class SettingLongListener implements TextElementListener {
    /**
     * Name of setting, taken from parsed xml file.
     */
    private String settingName;

    /**
     * Reference to the application.
     */
    final HugoApplication application;

    /**
     * Constructor.
     *
     * @param app reference to the application
     */
    SettingLongListener(HugoApplication app) {
        this.application = app;
    }

    /**
     * Retrieves setting name from parsed file.
     *
     * @param attr attributes, that inside settings.xml file are equal to
     * "name"
     */
    @Override
    public void start(Attributes attr) {
        // Only the first attribute is read, so the name must be the first attribute.
        settingName = attr.getValue(0);
    }

    /**
     * Callback which is called when parsing of settings string element is
     * finished; adds new setting to the database.
     *
     * @param body body of the string element it's the value of the setting
     */
    @Override
    public void end(String body) {
        if (null == body) {
            body = "";
        }
        // The value is stored as text without being parsed as a long, so a bad number only fails
        // when readLong reads it.
        application.getSetupWizardController().getDatabaseController().getSetupTable().insertSetting(settingName, body);
    }

}
