/*
 * Checked exception that stores a TermsAndConditions object and always uses the same fixed
 * message.
 */
package com.ixvoza.smhs.network;

import com.ixvoza.smhs.module.TermsAndConditions;

public class TermsRequiredException extends Exception {
    private TermsAndConditions terms;
    public TermsRequiredException(final TermsAndConditions terms) {
        super("NetworkTermsAndConditionsRequiredException");
        this.terms = terms;
    }
}
