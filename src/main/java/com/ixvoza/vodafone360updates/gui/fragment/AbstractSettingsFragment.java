/*
 * Inflates the shared settings layout and titles its toolbar with the translated
 * "so.settings.title" label. It then hands the root view to setupViews so the subclass can fill in
 * the rows. It counts as a main screen and is reported as "settings-screen" when resumed.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvoza.vodafone360updates.R;

/**
 * Base of the settings screen: the screen's layout and toolbar; subclasses fill in the rows.
 */
public abstract class AbstractSettingsFragment extends AbstractFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.settings_fragment, container, false);
        setupToolbar(root, getLabel("so.settings.title"));
        // Called after setupToolbar, so the toolbar is already set up when subclasses fill in the
        // view.
        setupViews(root);
        return root;
    }

    protected abstract void setupViews(View root);

    @Override
    public boolean isMainScreen() {
        return true;
    }

    @Override
    protected boolean shouldTrackScreen() {
        return true;
    }

    @Override
    protected String getScreenName() {
        return "settings-screen";
    }

    @Override
    protected String getScreenTitle() {
        return getLabel("so.settings.title");
    }
}
