package com.ixvoza.vodafone360updates.gui.fragment;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.ixvoza.vodafone360updates.gui.adapter2.CarouselVisibilityCallback;
import com.ixvoza.vodafone360updates.utils.AppLog;

/**
 * Plays a dashboard's video over the card's placeholder. One video plays at a time: showing a new
 * one removes the one before. The player itself is the YouTube player API's, which this host does
 * not have, so the fragment shows an empty player area.
 */
public class YoutubeVideoFragment extends Fragment {

    private static final String TAG = "YoutubeVideoFragment";
    private static final String EXTRA_VIDEO_ID = "extra_video_id";

    /**
     * True while the player is starting or in full screen.
     */
    static boolean initializing;

    /**
     * Static so removeFragment and exitFullscreen can reach the showing video without a reference.
     * It is cleared on removal and in onDestroyView.
     */
    private static YoutubeVideoFragment current;

    CarouselVisibilityCallback videoAdapter;

    private View placeholder;

    public static YoutubeVideoFragment newInstance(String videoId) {
        YoutubeVideoFragment fragment = new YoutubeVideoFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_VIDEO_ID, videoId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Lets video surfaces show through the window.
     */
    public static void setTransparentFormat(Window window) {
        window.setFormat(PixelFormat.TRANSLUCENT);
    }

    public static boolean isInitializing() {
        return initializing;
    }

    public static void exitFullscreen() {
        if (current != null && current.videoAdapter != null) {
            current.videoAdapter.setFullscreen(false);
        }
        // Cleared even when no player is tracked.
        initializing = false;
    }

    public static void pausePlayer() {
        log("pausePlayer");
    }

    /**
     * Removes the video playing, if any.
     */
    public static void removeFragment(FragmentManager fragmentManager) {
        if (current != null && fragmentManager != null && current.isAdded()) {
            fragmentManager.beginTransaction().remove(current).commitAllowingStateLoss();
        }
        // Cleared even when the fragment was never added, so no stale reference remains.
        current = null;
        initializing = false;
    }

    static void log(String message) {
        AppLog.log(TAG + ": " + message);
    }

    /**
     * Puts the player into the placeholder (whose id is containerId).
     */
    public void show(FragmentManager fragmentManager, View placeholder, int containerId, String videoId,
                     CarouselVisibilityCallback adapter, boolean carousel) {
        // The earlier video is removed before current points here, so this new fragment is not the
        // one removed.
        removeFragment(fragmentManager);
        this.placeholder = placeholder;
        this.videoAdapter = adapter;
        if (placeholder != null) {
            placeholder.setVisibility(View.VISIBLE);
        }
        log("show " + videoId + (carousel ? " in carousel" : ""));
        current = this;
        // commitAllowingStateLoss lets this run after state is saved. If the activity is then
        // recreated, the change may be lost.
        fragmentManager.beginTransaction().replace(containerId, this).commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        // An opaque black frame stands where the player would be.
        view.setBackgroundColor(0xFF000000);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Only clears current while it still points here, so a newer video's reference survives.
        if (current == this) {
            current = null;
        }
        super.onDestroyView();
    }
}
