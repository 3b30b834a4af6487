/*
 * Shows the app's name followed by the versionName read from the package manager, under a toolbar
 * titled with the translated "so.about.title" label. It counts as a main screen and is tracked as
 * "about-screen".
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvoza.vodafone360updates.R;

/**
 * The about screen: the app's name and version.
 */
public class AboutFragment extends AbstractFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.about_screen, container, false);
        setupToolbar(view, getLabel("so.about.title"));
        // Starts empty so that a failed lookup or a null versionName leaves only the app name and
        // a trailing space.
        String version = "";
        try {
            version = getAppContext().getPackageManager().getPackageInfo(getAppContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            logError("Own package not found", e);
        }
        ((TextView) view.findViewById(R.id.tv_about_version)).setText(getString(R.string.app_name) + " " + (version != null ? version : ""));
        return view;
    }

    @Override
    public boolean isMainScreen() {
        // Being a main screen keeps it on the back stack through keepInBackStack.
        return true;
    }

    @Override
    public String getFragmentName() {
        return "AboutFragment";
    }

    @Override
    protected String getLogTag() {
        return "AboutFragment";
    }

    @Override
    protected boolean shouldTrackScreen() {
        return true;
    }

    @Override
    protected String getScreenName() {
        return "about-screen";
    }

    @Override
    protected String getScreenTitle() {
        return getLabel("so.about.title");
    }
}
