package com.ixvoza.vodafone360updates.gui.adapter;

import com.ixvoza.vodafone360updates.gui.fragment.AbstractFragment;

/**
 * Receives menu clicks: option rows call openFragment, and the header icon calls
 * onActionButtonClicked.
 */
public interface NavigationMenuListener {

    void openFragment(AbstractFragment fragment, String source, boolean logOut);

    void onActionButtonClicked();

}
