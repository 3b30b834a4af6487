package com.ixvoza.vodafone360updates.gui.view;

/**
 * Enum of button's action type.
 */
public enum ActionType { CALL, SMS, URL, APP, VIDEO }
