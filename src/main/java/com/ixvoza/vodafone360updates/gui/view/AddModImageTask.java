/*
 * Sizes and fills a video button container, then places it in the section view. run() takes either
 * an image file under the app's files directory or, when fileName is null, the bundled
 * bg_video_button drawable. It gets a scaled height from ImageUtils using maxHeight, writes it
 * into the layout params, sizes the play icon from the width and decodes a bitmap at that size
 * into the frame view. Last, it attaches a VideoClickListener that reads videoUrl and sectionView
 * back from this task.
 */
package com.ixvoza.vodafone360updates.gui.view;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.gui.utils.images.ImageUtils;
import com.ixvoza.vodafone360updates.imagesync.ImageSyncManager;
import com.ixvoza.vodafone360updates.utils.logging.Logger;
import com.ixvoza.vodafone360updates.utils.views.RelativeLayoutEvent;

import java.io.File;

class AddModImageTask implements Runnable {
    
    final SectionView sectionView;
    
    final Alignment alignment;
    
    /**
     * Name of a synced image file, or null to fall back to the bundled drawable.
     */
    final String fileName;
    
    /**
     * Not used by run(); VideoClickListener reads it when the container is tapped.
     */
    final String videoUrl;
    
    final int maxHeight;
    
    /**
     * The caller sets the width; run() overwrites only the height before applying these params to
     * the container.
     */
    final LinearLayout.LayoutParams layoutParams;
    
    final RelativeLayoutEvent container;
    
    AddModImageTask(SectionView sectionView, String fileName, int maxHeight, LinearLayout.LayoutParams layoutParams,
            RelativeLayoutEvent container, String videoUrl, Alignment alignment) {
        this.sectionView = sectionView;
        this.fileName = fileName;
        this.maxHeight = maxHeight;
        this.layoutParams = layoutParams;
        this.container = container;
        this.videoUrl = videoUrl;
        this.alignment = alignment;
    }
    
    @Override
    public void run() {
        // Any exception in the steps below ends run() with nothing logged, and the container is
        // then not placed by this task.
        try {
            Bitmap bitmap;
            if (fileName != null) {
                // Path is the files dir, then ImageSyncManager.IMAGES_PATH, then fileName, joined
                // with the platform separator.
                String path = sectionView.context.getFilesDir() + File.separator + ImageSyncManager.IMAGES_PATH
                        + File.separator + fileName;
                // Height is settled before decoding so the bitmap below is scaled to the
                // container's final size.
                float height = ImageUtils.getScaledHeight(path, maxHeight);
                layoutParams.height = (int) height;
                container.setLayoutParams(layoutParams);
                
                ImageView imgPlayIcon = (ImageView) container.findViewById(R.id.play_icon);
                // The play icon is square with a side of 0.28125 of the container width: a width
                // of 320 px gives (int) 90.0 = 90 px.
                int iconSize = (int) (layoutParams.width * 0.28125F);
                imgPlayIcon.getLayoutParams().width = iconSize;
                imgPlayIcon.getLayoutParams().height = iconSize;
                
                bitmap = ImageUtils.loadScaledBitmap(path, layoutParams.width, layoutParams.height);
                
                // A failed decode is only logged; the frame view keeps its previous state and the
                // button is still wired and placed below.
                if (bitmap == null) {
                    Logger.log("SectionView: addModImage - decoded bitmap '" + bitmap
                            + "' is null");
                }
                else {
                    ImageView imgView = (ImageView) container.findViewById(R.id.frame);
                    imgView.setImageBitmap(bitmap);
                    imgView.setVisibility(View.VISIBLE);
                }
            }
            else {
                Logger.log("SectionView: There's no image for the video button. Resort to the default.");
                
                // Same sizing steps as the file branch, applied to the bundled drawable resource.
                float height = ImageUtils.getScaledResourceHeight(sectionView.getResources(), R.drawable.bg_video_button, maxHeight);
                layoutParams.height = (int) height;
                container.setLayoutParams(layoutParams);
                
                ImageView imgPlayIcon = (ImageView) container.findViewById(R.id.play_icon);
                int iconSize = (int) (layoutParams.width * 0.28125F);
                imgPlayIcon.getLayoutParams().width = iconSize;
                imgPlayIcon.getLayoutParams().height = iconSize;
                
                bitmap = ImageUtils.loadScaledResourceBitmap(sectionView.getResources(), R.drawable.bg_video_button, layoutParams.width, layoutParams.height);
                
                if (bitmap == null) {
                    Logger.log("SectionView: addModImage - decoded bitmap '" + bitmap
                            + "' is null");
                }
                else {
                    ImageView imgView = (ImageView) container.findViewById(R.id.frame);
                    imgView.setImageBitmap(bitmap);
                    imgView.setVisibility(View.VISIBLE);
                }
            }
            // The listener keeps this task so it can read videoUrl at click time.
            container.setOnClickListener(new VideoClickListener(this));
            // Placement comes after sizing, so the container enters the layout with its final
            // height.
            sectionView.placeView(alignment, container);
        } catch (Exception e) {

        }
    }
}
