/*
 * Holds the label, link URL and mandatory flag of terms and conditions plus whether the user
 * accepted them. The JSON constructor takes the first three from the JSON but always reads
 * acceptance from VariableStore, and the context constructor reads all four from VariableStore, so
 * acceptance is never taken from JSON.
 */
package com.ixvoza.smhs.module;

import android.content.Context;

import com.ixvoza.smhs.database.VariableStore;

import org.json.JSONObject;

public class TermsAndConditions {

    private boolean accepted;
    private String label;
    private String url;
    private boolean mandatory;

    public String getLabel() {
        return label;
    }

    public String getUrl() {
        return url;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public boolean isAccepted() {
        return accepted;
    }

    /**
     * Starts as accepted, with null label and URL and mandatory false.
     */
    public TermsAndConditions() {
        this.accepted = true;
    }

    public TermsAndConditions(String label, String url, boolean mandatory, boolean accepted) {
        this.label = label;
        this.url = url;
        this.mandatory = mandatory;
        this.accepted = accepted;
    }

    public TermsAndConditions(Context context, JSONObject jsonObject) {
        // A missing label or url becomes null, and a missing mandatory flag becomes false.
        this(jsonObject.optString("label", null),
            jsonObject.optString("url", null),
            jsonObject.optBoolean("mandatory", false),
            VariableStore.getBooleanVariable(context, "termsandconditionsaccepted"));
    }

    public TermsAndConditions(Context context) {
        this.label = VariableStore.getStringVariable(context, "termsandconditionslabel", null);
        this.url = VariableStore.getStringVariable(context, "termsandconditionsurl", null);
        this.mandatory = VariableStore.getBooleanVariable(context, "termsandconditionsmandatory");
        this.accepted = VariableStore.getBooleanVariable(context, "termsandconditionsaccepted");
    }
}
