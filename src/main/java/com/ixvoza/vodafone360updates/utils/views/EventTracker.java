/*
 * Holds the category, action, label and screen of an analytics event and sends them to the
 * SmapiController singleton. The setters change this state between reports, and each report method
 * sends whatever the fields hold at that moment. Callers supply the sent value either as the
 * stored label or as free text.
 */
package com.ixvoza.vodafone360updates.utils.views;

import com.ixvoza.vodafone360updates.reporting.SmapiController;

public class EventTracker {

    private String category;
    private String action;
    private String label;
    private String screen;

    public EventTracker(String category, String action, String label) {
        this.category = category;
        this.action = action;
        this.label = label;
    }

    /**
     * This constructor leaves action, label and screen null until their setters are called.
     */
    public EventTracker(String category) {
        this.category = category;
    }

    /**
     * The category, action and screen are read at call time, so a setter called just before a
     * report changes that report.
     */
    public void reportEvent(String value) {
        SmapiController.getInstance().sendElementTouchDetail(category, action, value, screen);
    }

    public void reportText(CharSequence text) {
        // A null text is sent as the string "null", because String.valueOf treats it as a null
        // object.
        reportEvent(String.valueOf(text));
    }

    public void reportLabel() {
        // A null label is likewise sent as the string "null".
        reportEvent(String.valueOf(label));
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public void setCategoryLabelScreen(String category, String label, String screen) {
        this.category = category;
        this.label = label;
        this.screen = screen;
    }
}
