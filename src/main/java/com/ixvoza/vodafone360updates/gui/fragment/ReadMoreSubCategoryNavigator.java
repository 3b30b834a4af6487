package com.ixvoza.vodafone360updates.gui.fragment;

/**
 * Simple runnable that performs the navigation from the read more media
 * fragment to the campaign list one.
 */
class ReadMoreSubCategoryNavigator implements Runnable {

    final ReadMoreFragment fragment;

    ReadMoreSubCategoryNavigator(ReadMoreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Opens the tracked campaign list fragment through the main activity.
        this.fragment.getMainActivity().showFragment(SubCategoryList.trackScreen());
    }
}
