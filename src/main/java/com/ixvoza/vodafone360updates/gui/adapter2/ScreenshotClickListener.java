package com.ixvoza.vodafone360updates.gui.adapter2;

/**
 * Told when a screenshot of an application is tapped.
 */
public interface ScreenshotClickListener {

    /**
     * The position is the index into the application's carousel links.
     */
    void onScreenshotClick(int position);
}
