/*
 * Full-screen listener that copies the YouTube player's full-screen state into the fragment's
 * video adapter, when there is one, and into a static flag, then logs it.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import com.google.android.youtube.player.YouTubePlayer;

class YoutubeFullscreenListener implements YouTubePlayer.OnFullscreenListener {
    final YoutubeVideoFragment fragment;
    YoutubeFullscreenListener(YoutubeVideoFragment fragment){
        this.fragment = fragment;
    }
    @Override
    public void onFullscreen(boolean isFullscreen) {
        if (fragment.videoAdapter != null) {
            fragment.videoAdapter.setFullscreen(isFullscreen);
        }
        // The static initializing field is shared by every instance of the fragment class.
        YoutubeVideoFragment.initializing = isFullscreen;
        YoutubeVideoFragment.log("onFullscreen " + isFullscreen);
    }
}
