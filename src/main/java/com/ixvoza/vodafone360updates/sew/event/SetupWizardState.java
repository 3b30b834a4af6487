/*
 * Lists the setup wizard states none, ready and finished; each prints as its lowercase string
 * value.
 */
package com.ixvoza.vodafone360updates.sew.event;

public enum SetupWizardState {

    NONE("none"),
    READY("ready"),
    FINISHED("finished");

    private final String value;
    
    SetupWizardState(String value) {
        this.value = value;
    }
    
    @Override
    public String toString() {
        return value;
    }
}
