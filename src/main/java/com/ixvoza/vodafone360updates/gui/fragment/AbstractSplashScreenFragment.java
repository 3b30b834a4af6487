package com.ixvoza.vodafone360updates.gui.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Base of the first screens: a busy indicator while the start-up checks run. The checks move on
 * step by step, starting at getFirstStep().
 */
public abstract class AbstractSplashScreenFragment extends AbstractFragment {

    /**
     * Step that checks the network connection.
     */
    public static final int STEP_NETWORK_CHECK = 0;

    /**
     * Step that downloads the setup wizard's flag set.
     */
    public static final int STEP_FLAG_DOWNLOAD = 1;

    /**
     * Start-up begins here. VanillaSplashScreen.runStep acts only on the two STEP_ constants and
     * ignores any other value.
     */
    public static int getFirstStep() {
        return STEP_NETWORK_CHECK;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built in code as a frame with one centred spinner, so no layout resource is
        // needed.
        FrameLayout root = new FrameLayout(inflater.getContext());
        ProgressBar progress = new ProgressBar(inflater.getContext());
        root.addView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }

    @Override
    public boolean isMainScreen() {
        return true;
    }

    @Override
    public String getFragmentName() {
        return "AbstractSplashScreenFragment";
    }

    @Override
    protected String getLogTag() {
        return "AbstractSplashScreenFragment";
    }
}
