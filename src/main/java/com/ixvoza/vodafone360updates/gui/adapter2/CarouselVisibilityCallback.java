package com.ixvoza.vodafone360updates.gui.adapter2;

/**
 * The carousel a video card plays in: it stops moving on by itself while a video plays.
 */
public interface CarouselVisibilityCallback {

    boolean isAutoHideEnabled();

    void onHidden();

    void setFullscreen(boolean fullscreen);
}
