package com.ixvoza.vodafone360updates.utils;

import android.sax.TextElementListener;

import com.ixvoza.vodafone360updates.HugoApplication;

import org.xml.sax.Attributes;

/**
 * Handler for a string setting parsed from settings.xml. This handler is added in
 * {@link SettingsManager#loadSettings(HugoApplication)}
 *
 *
 */
final class SettingStringListener implements TextElementListener {
    /**
     * Name of the setting, extracted from XML file.
     */
    private String settingName;

    /**
     * Reference to the application
     */
    final HugoApplication application;

    /**
     * Constructor.
     *
     * @param app reference to the application
     */
    SettingStringListener(HugoApplication app) {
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
        // Takes the first attribute, whatever its name, so the name attribute must come first in
        // each element.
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
        if (body == null) {
            // An empty element stores "" instead of passing null to the table.
            body = "";
        }
        // The raw text is stored unchanged, without any string-specific conversion.
        application.getSetupWizardController().getDatabaseController().getSetupTable().insertSetting(settingName, body);
    }
}
