/*
 * Poll pages in display order. PollFragment and PolluxDialogFragment use each ordinal as a page
 * index, so reordering changes which view a position builds.
 */
package com.ixvoza.vodafone360updates.gui.fragment.pollux;

public enum PollPage {
    MAIN_PAGE, FEEDBACK_PAGE, THANKS_PAGE
}
