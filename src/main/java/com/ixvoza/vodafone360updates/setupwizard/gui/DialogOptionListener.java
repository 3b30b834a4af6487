/*
 * Callback contract through which a dialog reports the selected option number.
 */
package com.ixvoza.vodafone360updates.setupwizard.gui;

public interface DialogOptionListener {
    public void onOptionSelected(int option);
}
