/*
 * Plays the video url of the AddModImageTask that created it. It checks whether the YouTube
 * package is installed; if so and the url holds the http YouTube watch prefix, the video id is
 * sent through the vnd.youtube scheme. Otherwise the url is opened with a mime type guessed from
 * its extension.
 */
package com.ixvoza.vodafone360updates.gui.view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.ixvoza.vodafone360updates.utils.logging.Logger;

class VideoClickListener implements View.OnClickListener {
    
    final AddModImageTask task;
    
    VideoClickListener(AddModImageTask task) {
        this.task = task;
    }
    
    @Override
    public void onClick(View v) {
        String url = task.videoUrl;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Open YouTube links in the YouTube app when it is installed,
        // otherwise open the video url by its mime type.
        boolean checkIfYoutubeExists = true;
        try {
            // Only the exception matters here: NameNotFoundException means the package is absent
            // and turns the flag off.
            task.sectionView.context.getPackageManager().getPackageInfo("com.google.android.youtube",
                    PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.log("SectionView: Youtube is not available");
            checkIfYoutubeExists = false;
        }
        // The exact http prefix is matched; an address not containing it, such as one using https,
        // falls to the mime type branch.
        if (checkIfYoutubeExists && task.videoUrl.contains("http://www.youtube.com/watch?v=")) {
            url = "vnd.youtube://"
                    + task.videoUrl.replace("http://www.youtube.com/watch?v=", "");
            intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
        }
        else {
            String extension = MimeTypeMap.getFileExtensionFromUrl(url);
            String mimeType = MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(extension);
            Logger.log("SectionView: mimetype: " + mimeType
                    + " extension: " + extension);
            intent.setDataAndType(Uri.parse(url), mimeType);
        }
        try {
            // NEW_TASK because the intent is started from the section view's context rather than
            // from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Logger.log("SectionView: video application launched: " + url);
            task.sectionView.context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.log("SectionView: Failed to open video player application");
        }
    }
}
