/*
 * Builds the page for one small sample image in a horizontal strip. It reads the image path and
 * position from the arguments, decodes the image at a fixed height taken from resources and at the
 * width that keeps its ratio, and shows it in an image view. Every page after the first gets a
 * left margin, and a tap on the image goes to a SampleClickListener built with this fragment and
 * its position. Nothing is cached, so each view creation decodes the file again.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.utils.BitmapUtils;
import com.ixvoza.vodafone360updates.utils.Logger;

public class AppDetSampleFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout result = null;

        if (container != null) {

            result = (LinearLayout) inflater.inflate(R.layout.app_details_sample_frag, container, false);

            if (getArguments() != null) {

                // read arguments and assign default data
                String imageUrl = getArguments().getString("com.ixvoza.vodafone360updates.argument.SAMPLE_IMAGE");
                // A missing position yields 0, which gives the page no left margin.
                int position = getArguments().getInt("com.ixvoza.vodafone360updates.argument.SAMPLE_POSITION");

                // define image size
                int imageHeight = getResources().getDimensionPixelSize(R.dimen.app_details_screen_sample_height);
                // This width is also used for the default bitmap when there is no path.
                int imageWidth = (int) BitmapUtils.getScaledWidth(imageUrl, imageHeight);

                // image to be displayed in imageview
                Bitmap bitmap = null;

                // Runs once; a break leaves bitmap either as the default image or as null after a
                // failed decode.
                do {

                    if (imageUrl == null) {
                        bitmap = BitmapUtils.getDefaultBitmap(getResources(), imageWidth, imageHeight);
                        Logger.log("AppDetSampleFragment: getView - image URL is null; setting default bitmap");
                        break;
                    }

                    bitmap = BitmapUtils.decodeScaled(imageUrl, imageWidth, imageHeight);

                    if (bitmap == null) {
                        Logger.log("AppDetSampleFragment: getView - decoded bitmap '" + imageUrl + "' is null");
                        break;
                    }

                } while (false);

                // scaled bitmap shown in the image view
                Bitmap newBitmap = null;

                // use the decoded bitmap to create bitmap with correct width/height
                if (bitmap != null) {
                    // The bitmap is forced to exactly imageWidth by imageHeight. newBitmap stays
                    // null when nothing was decoded, and the image view then gets null.
                    newBitmap = Bitmap.createScaledBitmap(bitmap, imageWidth, imageHeight, false);

                    // The source is recycled only when createScaledBitmap returned a new object,
                    // so the shown bitmap is never recycled here.
                    if (bitmap != newBitmap) {
                        bitmap.recycle();
                    }
                }

                ImageView imageView = (ImageView) result.findViewById(R.id.sample_image);
                imageView.setImageBitmap(newBitmap);

                // setup spaces between images
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                // Margins go only on the left, so the first image lines up with the edge and the
                // gap sits between neighbours.
                if (position == 0) {
                    // left side; no margin applied
                    layoutParams.setMargins(0, 0, 0, 0);

                } else {

                    // define left width
                    int left = (int) getResources().getDimensionPixelSize(R.dimen.dim_main);
                    layoutParams.setMargins(left, 0, 0, 0);
                }

                // assign layout params
                imageView.setLayoutParams(layoutParams);
                // The listener is given the position so a tap can tell which sample was chosen.
                imageView.setOnClickListener(new SampleClickListener(AppDetSampleFragment.this, position));
            }
        }

        // null when there was no container.
        return result;
    }
}
