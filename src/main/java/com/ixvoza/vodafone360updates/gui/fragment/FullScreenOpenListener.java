/*
 * Screenshot click handler that opens a full-screen media fragment at the clicked position for the
 * details fragment's item, or pops the back stack when no item is loaded.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import com.ixvoza.vodafone360updates.gui.adapter2.ScreenshotClickListener;

class FullScreenOpenListener implements ScreenshotClickListener {
    final ApplicationDetails details;
    FullScreenOpenListener(ApplicationDetails details){
        this.details = details;
    }
    @Override
    public void onScreenshotClick(int position) {
        if (details.item != null) {
            details.getMainActivity().showFragment(FullScreenMediaFragment.newInstance(position, details.item));
        } else {
            details.getFragmentManager().popBackStack();
        }
    }
}
