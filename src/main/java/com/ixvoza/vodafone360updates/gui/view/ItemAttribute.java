package com.ixvoza.vodafone360updates.gui.view;

/**
 * Enum of the item attributes.
 */
public enum ItemAttribute { LABEL, LABEL_AFTER, STYLE, URL, SMS_TEXT, NUMBER, PICTURE, EVENT_ID }
