/*
 * The three user-experience modes, each tied to the lowercase string it is stored and sent as.
 */
package com.ixvoza.vodafone360updates.push;

import java.io.Serializable;

public enum PushUserAction implements Serializable {
    USER_CONFIRMED("user-confirmed"),
    USER_NOTIFIED("user-notified"),
    SILENT("silent");

    private String value;

    PushUserAction(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Makes an exact, case-sensitive match over the constants. "Silent", an unknown value or null
     * returns null rather than throwing.
     */
    public static PushUserAction fromValue(String value) {
        for (PushUserAction action : values()) {
            if (action.getValue().equals(value)) {
                return action;
            }
        }
        return null;
    }
}
