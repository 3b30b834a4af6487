/*
 * Click handler that opens the read-more fragment for the details fragment's item, or pops the
 * back stack when no item is loaded.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import android.view.View;

class ReadMoreClickListener implements View.OnClickListener {
    final ApplicationDetails details;
    ReadMoreClickListener(ApplicationDetails details){
        this.details = details;
    }
    @Override
    public void onClick(View v) {
        if (details.item != null) {
            details.getMainActivity().showFragment(ReadMoreFragment.newInstance(details.item));
        } else {
            details.getFragmentManager().popBackStack();
        }
    }
}
