package com.ixvoza.vodafone360updates.gui.view;

/**
 * Enum of supported alignments.
 */
public enum Alignment { FULL, LEFT, RIGHT }
