package com.ixvoza.vodafone360updates.utils.views;

/**
 * Told each time a ScrollChangedScrollView scrolls.
 */
public interface ScrollListener {

    /**
     * l and t are the new scroll offsets; oldl and oldt are the previous ones.
     */
    void onScrollChanged(ScrollChangedScrollView view, int l, int t, int oldl, int oldt);
}
