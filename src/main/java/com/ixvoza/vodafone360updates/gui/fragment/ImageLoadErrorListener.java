/*
 * Image-load error callback that logs the failing link and, while the details fragment is
 * attached, shows the download-failure dialog; the view, progress bar, orientation and position
 * are not used.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ixvoza.vodafone360updates.communication.entities.Link;
import com.ixvoza.vodafone360updates.gui.utils.images.ErrorCallback;

class ImageLoadErrorListener implements ErrorCallback {
    final ApplicationDetails details;
    ImageLoadErrorListener(ApplicationDetails details){
        this.details = details;
    }
    @Override
    public void onError(Link link, ImageView view, ProgressBar progressBar, boolean portraitImage, int position) {
        // A null link is logged as text rather than dereferenced.
        details.logDebug("Error loading image (" + (link != null ? link.getHref() + ")" : "link is null") + ")");
        // getActivity() returns null once the fragment is detached, and the dialog is shown
        // through the activity.
        if (details.getActivity() != null) {
            details.getMainActivity().showDownloadFailDialog();
        }
    }
}
