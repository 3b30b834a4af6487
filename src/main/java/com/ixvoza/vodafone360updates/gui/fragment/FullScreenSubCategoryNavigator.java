package com.ixvoza.vodafone360updates.gui.fragment;

/**
 * Simple runnable that performs the navigation from the full screen media
 * fragment to the campaign list one.
 */
class FullScreenSubCategoryNavigator implements Runnable {

    /**
     * The fragment whose main activity performs the navigation.
     */
    final FullScreenMediaFragment fragment;

    FullScreenSubCategoryNavigator(FullScreenMediaFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Replaces the current screen with the tracked campaign list fragment.
        this.fragment.getMainActivity().showFragment(SubCategoryList.trackScreen());
    }
}
