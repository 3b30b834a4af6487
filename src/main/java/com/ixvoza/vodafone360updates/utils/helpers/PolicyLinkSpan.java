/*
 * Clickable, underlined span for the privacy-policy link. On a click it gives the listener the
 * label found between the policy tags in the tagged text it keeps.
 */
package com.ixvoza.vodafone360updates.utils.helpers;

import android.view.View;

import com.ixvoza.vodafone360updates.utils.views.UnderlineClickSpan;

final class PolicyLinkSpan extends UnderlineClickSpan {
    final LinkClickListener listener;
    final String text;
    final String startTag;
    final String stopTag;

    PolicyLinkSpan(int textColor, int linkColor, int flags, boolean isPrivacyPolicyLinkClickable, LinkClickListener listener, String text, String startTag, String stopTag) {
        super(textColor, linkColor, flags, isPrivacyPolicyLinkClickable);
        this.listener = listener;
        this.text = text;
        this.startTag = startTag;
        this.stopTag = stopTag;
    }

    @Override
    public void onClick(View widget) {
        if (this.listener != null) {
            // The label is cut from the kept tagged text, not from the displayed text. For
            // example, with tags "S" and "E", the text "xSabEy" gives the listener "ab".
            this.listener.onLinkClicked(this.text.substring(this.text.indexOf(this.startTag) + this.startTag.length(), this.text.indexOf(this.stopTag)));
        }
    }
}
