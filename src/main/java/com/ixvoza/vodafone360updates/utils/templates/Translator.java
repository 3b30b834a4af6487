/*
 * Looks up display text by key in the client translations table and fills "${...}" tokens in that
 * text using the shared matchers from TemplatePatterns. A key that is missing or null is logged
 * and gives an empty string rather than null. Each replace helper first turns a null value, and
 * for most of them an empty one, into "", so the token is removed rather than left in the output.
 */
package com.ixvoza.vodafone360updates.utils.templates;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.ixvoza.vodafone360updates.database.DatabaseHelper;
import com.ixvoza.vodafone360updates.utils.AppLog;

import java.util.regex.Matcher;

public class Translator {

    public static void setTranslatedText(TextView textView, String key) {
        if (textView != null) {
            // The view's own context is used for the database lookup, and a null view is ignored.
            textView.setText(translate(textView.getContext(), key));
        }
    }


    public static String translate(Context context, String key) {
        // A null key skips the lookup and falls through to the "not found" log and the empty
        // result.
        String text = key == null ? null :
                DatabaseHelper.getInstance(context).getClientTranslationsTableController().getValue(key);
        if(text == null) {
            AppLog.log("Translator: Key " + key + " was not found.");
        }
        return text == null ? "" : text;
    }

    public static String replaceAppName(String source, String name) {
        // Unlike the other helpers, only null is turned into "" here, so an empty name is passed
        // through as it is, and both cases remove the token.
        String value = name == null ? "" : name;
        return replacePlaceholder(source, TemplatePatterns.appNameMatcher, value);
    }

    public static String replaceDashboardTitle(String source, String name) {
        String value = TextUtils.isEmpty(name) ? "" : name;
        return replacePlaceholder(source, TemplatePatterns.dashboardTitleMatcher, value);
    }

    public static String replaceCounterAndTotal(String source, String counter, String total) {
        String counterValue = counter == null ? "" : counter;
        String totalValue = total == null ? "" : total;
        // Counter is replaced before total. For example, "${counter} of ${total}" with "2" and "5"
        // gives "2 of 5".
        String result = replacePlaceholder(source, TemplatePatterns.counterMatcher, counterValue);
        return replacePlaceholder(result, TemplatePatterns.totalMatcher, totalValue);
    }

    public static String replaceUsername(String source, String name) {
        String value = TextUtils.isEmpty(name) ? "" : name;
        return replacePlaceholder(source, TemplatePatterns.usernameMatcher, value);
    }

    public static String replaceAppVersion(String source, String appVersion) {
        String value = TextUtils.isEmpty(appVersion) ? "" : appVersion;
        return replacePlaceholder(source, TemplatePatterns.appVersionMatcher, value);
    }

    /**
     * Has the same rules as substitute in TemplatePatterns: a null source gives "", and the value
     * is inserted literally through quoteReplacement.
     */
    private static String replacePlaceholder(String source, Matcher placeholder, String value) {
        String result = source == null ? "" : source;
        if (source != null && value != null) {
            result = placeholder.reset(source).replaceAll(Matcher.quoteReplacement(value));
        }
        return result;
    }
}
