/*
 * Holds one precompiled matcher for each "${...}" placeholder token used in translated templates,
 * and substitutes values into those tokens. Each token is passed through Pattern.quote so that
 * "$", "{" and "}" match literally. Each matcher starts on an empty input and is pointed at real
 * text with reset at every use, so the static matchers are shared, changing state. underline
 * replaces a start and end link token pair with "<u>" and "</u>". getPlaceholderText recovers the
 * raw token text from a matcher.
 */
package com.ixvoza.vodafone360updates.utils.templates;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TemplatePatterns {

    public static final Matcher appNameMatcher;
    public static final Matcher appVersionMatcher;
    public static final Matcher updVersionMatcher;
    public static final Matcher appDescriptionMatcher;
    public static final Matcher updDescriptionMatcher;
    public static final Matcher appSummaryMatcher;
    public static final Matcher updSummaryMatcher;
    public static final Matcher termsAndConditionsMatcher;
    public static final Matcher appSizeMatcher;
    public static final Matcher dayMatcher;
    public static final Matcher monthMatcher;
    public static final Matcher yearMatcher;
    public static final Matcher counterMatcher;
    public static final Matcher totalMatcher;
    public static final Matcher appListMatcher;
    public static final Matcher personasMatcher;
    public static final Matcher dashboardTitleMatcher;
    public static final Matcher usernameMatcher;
    public static final Matcher defaultBrowserMatcher;

    public static final Matcher termsLinkStartMatcher;
    public static final Matcher termsLinkEndMatcher;
    public static final Matcher policyLinkStartMatcher;
    public static final Matcher policyLinkEndMatcher;

    static {
        // Pattern.quote wraps the token as "\Q${appname}\E", and that quoted form is what
        // getPlaceholderText later strips.
        appNameMatcher = Pattern.compile(Pattern.quote("${appname}")).matcher("");
        appVersionMatcher = Pattern.compile(Pattern.quote("${appversion}")).matcher("");
        updVersionMatcher = Pattern.compile(Pattern.quote("${updversion}")).matcher("");
        appDescriptionMatcher = Pattern.compile(Pattern.quote("${appdescription}")).matcher("");
        updDescriptionMatcher = Pattern.compile(Pattern.quote("${upddescription}")).matcher("");
        appSummaryMatcher = Pattern.compile(Pattern.quote("${appsummary}")).matcher("");
        updSummaryMatcher = Pattern.compile(Pattern.quote("${updsummary}")).matcher("");
        termsAndConditionsMatcher = Pattern.compile(Pattern.quote("${termsnconditions}")).matcher("");
        appSizeMatcher = Pattern.compile(Pattern.quote("${appsize}")).matcher("");
        dayMatcher = Pattern.compile(Pattern.quote("${day}")).matcher("");
        monthMatcher = Pattern.compile(Pattern.quote("${month}")).matcher("");
        yearMatcher = Pattern.compile(Pattern.quote("${year}")).matcher("");
        counterMatcher = Pattern.compile(Pattern.quote("${counter}")).matcher("");
        totalMatcher = Pattern.compile(Pattern.quote("${total}")).matcher("");
        appListMatcher = Pattern.compile(Pattern.quote("${applist}")).matcher("");
        personasMatcher = Pattern.compile(Pattern.quote("${personas}")).matcher("");
        dashboardTitleMatcher = Pattern.compile(Pattern.quote("${dashboardtitle}")).matcher("");
        usernameMatcher = Pattern.compile(Pattern.quote("${username}")).matcher("");
        defaultBrowserMatcher = Pattern.compile(Pattern.quote("${defaultbrowser}")).matcher("");

        // These four tokens come in start and end pairs that are meant to be passed together to
        // underline.
        termsLinkStartMatcher = Pattern.compile(Pattern.quote("${link_termscond}")).matcher("");
        termsLinkEndMatcher = Pattern.compile(Pattern.quote("${/link_termscond}")).matcher("");
        policyLinkStartMatcher = Pattern.compile(Pattern.quote("${link_policy}")).matcher("");
        policyLinkEndMatcher = Pattern.compile(Pattern.quote("${/link_policy}")).matcher("");
    }

    /**
     * Removes the quoting markers from the pattern text, so for appNameMatcher the pattern
     * "\Q${appname}\E" gives back "${appname}".
     */
    public static String getPlaceholderText(Matcher matcher) {
        return matcher.pattern().pattern().replace("\\Q", "").replace("\\E", "");
    }

    /**
     * The start token is replaced first and the end token second. For example, "Read
     * ${link_termscond}terms${/link_termscond}" becomes "Read <u>terms</u>". A null source gives
     * "".
     */
    public static String underline(String source, Matcher startMatcher, Matcher endMatcher) {
        String underlined = replacePlaceholder(source, startMatcher, "<u>");
        underlined = replacePlaceholder(underlined, endMatcher, "</u>");
        return underlined;
    }

    private static String replacePlaceholder(String source, Matcher placeholder, String value) {
        return substitute(source, placeholder, value);
    }

    private static String substitute(String source, Matcher p, String value) {
        // A null source gives "", and a null value leaves the source unchanged with its tokens
        // still in place.
        String result = source == null ? "" : source;
        if (source != null && value != null) {
            // quoteReplacement makes "$" and "\" in the value literal, so a value like "$5" is
            // inserted as written and not read as a group reference.
            result = p.reset(source).replaceAll(Matcher.quoteReplacement(value));
        }
        return result;
    }

}
