package com.ixvoza.vodafone360updates.utils.views;

/**
 * A pager adapter whose pages repeat without end: getRealCount() is the number of distinct pages.
 */
public interface InfiniteAdapter {

    /**
     * Positions repeat every getRealCount() pages. For example, with 3 real pages, position 7
     * shows page 1.
     */
    int getRealCount();
}
