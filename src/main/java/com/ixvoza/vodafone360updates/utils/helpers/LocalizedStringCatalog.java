package com.ixvoza.vodafone360updates.utils.helpers;

import android.content.Context;

import com.ixvoza.vodafone360updates.utils.templates.Translator;

/**
 * The texts shown to the user, looked up by key in the client translations the server sends, with
 * their ${...} placeholders filled in (see Translator).
 */
public final class LocalizedStringCatalog {

    private LocalizedStringCatalog() {
    }

    /**
     * The translation of the key, or "" when there is none.
     */
    public static String translate(Context context, String key) {
        // A missing key gives "" rather than null, so callers can concatenate the result without a
        // check.
        return Translator.translate(context, key);
    }

    /**
     * Fills ${appname}.
     */
    public static String translateAppName(String text, String appName) {
        return Translator.replaceAppName(text, appName);
    }

    /**
     * Fills ${counter} and ${total}.
     */
    public static String translateCounterAndTotal(String text, String counter, String total) {
        // Counter and total are passed as strings, so callers format the numbers themselves.
        return Translator.replaceCounterAndTotal(text, counter, total);
    }

    /**
     * Fills ${dashboardtitle}.
     */
    public static String translateDashboardTitle(String text, String dashboardTitle) {
        // Each translate method fills only its own placeholders. Other ${...} markers in the text
        // are left to the other calls.
        return Translator.replaceDashboardTitle(text, dashboardTitle);
    }
}
