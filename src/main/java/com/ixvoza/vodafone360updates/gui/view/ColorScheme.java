package com.ixvoza.vodafone360updates.gui.view;

/**
 * Enum of available color schemes.
 */
public enum ColorScheme { NONE, RED, LIGHTGREY }
