/*
 * Callback contract that receives an action id for primary or secondary dialog actions.
 */
package com.ixvoza.vodafone360updates.setupwizard.gui;

public interface DialogActionListener {
    public void onSecondaryAction(int actionId);

    public void onPrimaryAction(int actionId);
}
