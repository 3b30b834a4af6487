/*
 * Records acceptance of the terms and conditions, and turns template text with terms and policy
 * link tags into TextView text with clickable link spans. Acceptance runs in this order: it stores
 * the flag in AppSettings, starts the take-off, reports network status, mirrors the flag through
 * the coexistence provider, and starts NotificationService with a reminder-cancel action.
 * applyLinks trims whitespace inside each tag pair and drops the tags of links that cannot be
 * shown. It then works out span bounds in the tag-free text, renders the HTML, and attaches a
 * TermsLinkSpan and a PolicyLinkSpan whose clicks go to the given listeners.
 */
package com.ixvoza.vodafone360updates.utils.helpers;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.agent.NotificationService;
import com.ixvoza.vodafone360updates.reporting.SmapiController;
import com.ixvoza.vodafone360updates.utils.CoexistenceProviderClient;
import com.ixvoza.vodafone360updates.utils.TakeOffManager;
import com.ixvoza.vodafone360updates.utils.settings.AppSettings;
import com.ixvoza.vodafone360updates.utils.templates.TemplatePatterns;
import com.ixvoza.vodafone360updates.utils.logging.Logger;
import com.ixvoza.vodafone360updates.utils.views.ClickableSpanMovementMethod;

public class TermsAndConditionsHelper {
    /**
     * Interactive acceptance: canShowDialog is passed on to the network-status report, which is
     * sent as not silent.
     */
    public static void acceptTerms(Context context, boolean canShowDialog) {
        performAcceptance(context, canShowDialog, false);
    }

    /**
     * Acceptance with no dialog allowed and the network-status report flagged as silent.
     */
    public static void acceptTermsSilently(Context context) {
        performAcceptance(context, false, true);
    }

    private static void performAcceptance(Context context, boolean canShowDialog, boolean isSilent) {
        logMessage("Accepting terms and conditions");
        AppSettings.setBoolean(context, "setting.application.terms_and_conditions_accepted", true);
        TakeOffManager.getInstance().takeOff();
        SmapiController.getInstance().sendNetworkStatus(canShowDialog, isSilent);
        notifyCoExistence(context);
        Intent cancelReminderIntent = new Intent(context, NotificationService.class);
        cancelReminderIntent.setAction("com.ixvoza.startone.action.cancel.tc_reminder");
        context.startService(cancelReminderIntent);
    }

    /**
     * Defaults to false when the flag was never stored, so an unset flag counts as not accepted.
     */
    public static boolean isAccepted(Context context) {
        return AppSettings.getBooleanOrDefault(context, "setting.application.terms_and_conditions_accepted", false);
    }

    /**
     * Mirrors the accepted flag as the string "true" under the same key through the coexistence
     * content provider. A positive count from setValue is only logged, and the client is released
     * whether or not anything was updated.
     */
    private static void notifyCoExistence(Context context) {
        CoexistenceProviderClient coExistance = new CoexistenceProviderClient(context.getContentResolver());
        if (CoExistenceHelper.setValue(coExistance, "setting.application.terms_and_conditions_accepted", "true") > 0) {
            logMessage("CoExistence: T&C updated on com.ixvoza.vodafone360updates");
        }
        coExistance.release();
    }

    /**
     * Trims whitespace just inside the first startTag/endTag pair. With tags "S" and "E", "xS ab
     * E" (start 1, end 6) becomes "xSabE". The text comes back unchanged when the start tag is
     * missing, or the end tag is missing or not after it.
     */
    private static String trimBetween(String source, String startTag, String endTag) {
        int start = source.indexOf(startTag);
        int end = source.indexOf(endTag);
        return (start <= -1 || end <= start) ? source : source.substring(0, startTag.length() + start) + source.substring(startTag.length() + start, end).trim() + source.substring(end);
    }

    /**
     * Returns false when both URLs are empty or the HTML renders to empty text, and true once the
     * text is set. The view is made visible before the empty-text check, so it stays visible on
     * that false return. A link gets a span only when its URL is non-empty and both of its tags
     * occur.
     */
    public static boolean applyLinks(Context context, TextView view, String termsConditionsUrl, String policyPrivacyUrl, String html, LinkClickListener termsListener, LinkClickListener policyListener, boolean dontAllowTermsOverPolicy) {
        boolean isSet = false;
        if (TextUtils.isEmpty(policyPrivacyUrl) && TextUtils.isEmpty(termsConditionsUrl)) {
            return false;
        }
        view.setVisibility(View.VISIBLE);
        String text = Html.fromHtml(html).toString();
        if (!TextUtils.isEmpty(text)) {
            int termsStart = -1;
            int termsEnd;
            int policyStart;
            int policyEnd;
            int skipLength;
            int lengthOffset;
            String termsStartTag = TemplatePatterns.getPlaceholderText(TemplatePatterns.termsLinkStartMatcher);
            String termsStopTag = TemplatePatterns.getPlaceholderText(TemplatePatterns.termsLinkEndMatcher);
            String policyStartTag = TemplatePatterns.getPlaceholderText(TemplatePatterns.policyLinkStartMatcher);
            String policyStopTag = TemplatePatterns.getPlaceholderText(TemplatePatterns.policyLinkEndMatcher);
            String trimmedText = trimBetween(trimBetween(text, termsStartTag, termsStopTag), policyStartTag, policyStopTag);
            boolean containsTearsTagsInClickableForm = trimmedText.contains(termsStartTag) && trimmedText.contains(termsStopTag);
            boolean containsPolicyTagsInClickableForm = trimmedText.contains(policyStartTag) && trimmedText.contains(policyStopTag);
            String displayText;
            // A link whose URL is empty, or whose tags are not both present, keeps its label as
            // plain text; only its tags are removed.
            if (!TextUtils.isEmpty(termsConditionsUrl) && containsTearsTagsInClickableForm) {
                displayText = trimmedText;
            } else {
                displayText = trimmedText.replace(termsStartTag, "").replace(termsStopTag, "");
            }
            if (TextUtils.isEmpty(policyPrivacyUrl) || !containsPolicyTagsInClickableForm) {
                displayText = displayText.replace(policyStartTag, "").replace(policyStopTag, "");
            }
            // A space is appended when the text ends on a closing tag, so a character always
            // follows the last link.
            if (displayText.endsWith(policyStopTag) || displayText.endsWith(termsStopTag)) {
                displayText = displayText + " ";
            }
            // Span bounds are counted without the link tags that come before them
            if (!TextUtils.isEmpty(termsConditionsUrl) && containsTearsTagsInClickableForm && (termsStart = displayText.indexOf(termsStartTag)) > -1) {
                int startTagLength = 0 + termsStartTag.length();
                // Example: a 3-character terms start tag at index 5 and a stop tag at 13 give
                // termsStart 5, termsEnd 10 and lengthOffset 7. Those 7 tag characters must be
                // subtracted from the bounds of a policy link that comes after them.
                termsEnd = displayText.indexOf(termsStopTag) - startTagLength;
                lengthOffset = termsEnd > -1 ? startTagLength + termsStopTag.length() : startTagLength;
                // skipLength adds seven characters, the length of "<u></u>", for each link whose
                // bounds were set. It is weighed against the length change from HTML rendering
                // below.
                skipLength = 0 + "<u></u>".length();
            } else {
                skipLength = 0;
                lengthOffset = 0;
                termsEnd = -1;
            }
            if (!TextUtils.isEmpty(policyPrivacyUrl) && containsPolicyTagsInClickableForm) {
                // When the policy link comes first, the terms bounds subtract the policy tag
                // lengths instead, and the policy bounds need no offset.
                if (termsStart > displayText.indexOf(policyStartTag)) {
                    lengthOffset = 0;
                    termsStart -= policyStartTag.length() + policyStopTag.length();
                    termsEnd -= policyStartTag.length() + policyStopTag.length();
                }
                // Continuing the example: a 3-character policy start tag at 22 and a stop tag at
                // 31 give policyStart 15 and policyEnd 21. These match "policy" in the plain text
                // "Read terms and policy".
                policyStart = displayText.indexOf(policyStartTag) - lengthOffset;
                if (policyStart > -1) {
                    int policyOffset = policyStartTag.length() + lengthOffset;
                    policyEnd = displayText.indexOf(policyStopTag) - policyOffset;
                    skipLength += "<u></u>".length();
                } else {
                    policyEnd = -1;
                }
            } else {
                policyEnd = -1;
                policyStart = -1;
            }
            String underlinedText = TemplatePatterns.underline(TemplatePatterns.underline(displayText, TemplatePatterns.termsLinkStartMatcher, TemplatePatterns.termsLinkEndMatcher), TemplatePatterns.policyLinkStartMatcher, TemplatePatterns.policyLinkEndMatcher);
            Spanned formattedText = Html.fromHtml(underlinedText);
            // Adjust the bounds by the length change of rendering the HTML
            int shiftLeft = skipLength + formattedText.toString().length() - underlinedText.length();
            if (shiftLeft != 0) {
                policyEnd += shiftLeft;
                policyStart += shiftLeft;
                termsEnd += shiftLeft;
                termsStart += shiftLeft;
            }
            Spannable spanned = Spannable.Factory.getInstance().newSpannable(formattedText);
            int installFastLinkColor = context.getResources().getColor(R.color.catalogue_red);
            if (!TextUtils.isEmpty(termsConditionsUrl) && termsStart > -1) {
                // An out-of-range or reversed bound makes setSpan throw. The error is logged, and
                // the text is still shown without that link.
                try {
                    // The span gets trimmedText, which still holds both tags, so its click handler
                    // can cut out the label. dontAllowTermsOverPolicy goes to the superclass's
                    // clickable flag.
                    spanned.setSpan(new TermsLinkSpan(view.getCurrentTextColor(), installFastLinkColor, 0, dontAllowTermsOverPolicy, termsListener, trimmedText, termsStartTag, termsStopTag), termsStart, termsEnd, 18);
                } catch (IndexOutOfBoundsException e) {
                    logError("Error setting TC URL span.", e);
                }
            }
            if (!TextUtils.isEmpty(policyPrivacyUrl) && policyStart > -1) {
                try {
                    spanned.setSpan(new PolicyLinkSpan(view.getCurrentTextColor(), installFastLinkColor, 0, dontAllowTermsOverPolicy, policyListener, trimmedText, policyStartTag, policyStopTag), policyStart, policyEnd, 18);
                } catch (IndexOutOfBoundsException e2) {
                    logError("Error setting Policy URL span.", e2);
                }
            }
            view.setText(spanned);
            // A movement method is installed only when a link start was found, because clickable
            // spans in a TextView receive taps only through one.
            if (termsStart > -1 || policyStart > -1) {
                view.setMovementMethod(new ClickableSpanMovementMethod());
            }
            view.setHighlightColor(0);
            isSet = true;
        }
        return isSet;
    }

    private static void logMessage(String msg) {
        Logger.log("TermsAndConditionsHelper: " + msg);
    }

    private static void logError(String msg, Exception e) {
        Logger.log("TermsAndConditionsHelper: " + msg);
        Logger.log(e);
    }
}
