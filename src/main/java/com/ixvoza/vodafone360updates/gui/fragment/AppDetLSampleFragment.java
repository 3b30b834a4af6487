/*
 * Builds the page for one full-size sample image: it inflates a layout, reads the image path and
 * the box size from the fragment arguments, and shows a bitmap in its image view. Bitmaps are
 * looked up first in the cache kept by ActivityNavigator, keyed by the image path, or by "Default"
 * when no path was given. Newly built bitmaps are stored there, so later pages with the same key
 * skip decoding. A freshly decoded image is resized to fit inside the width and height box while
 * keeping its aspect ratio.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.gui.activity.ActivityNavigator;
import com.ixvoza.vodafone360updates.utils.BitmapUtils;
import com.ixvoza.vodafone360updates.utils.Logger;

public class AppDetLSampleFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        LinearLayout result = null;

        // Without a container no view is built and null is returned, so the arguments are never
        // read.
        if (container != null) {
            result =
                    (LinearLayout) inflater.inflate(R.layout.app_details_large_sample_frag,
                        container, false);

            // The cache calls below are given the application context, not the activity.
            Context context = getActivity().getApplicationContext();

            if (getArguments() != null) {

                // read arguments and assign default data
                String imageUrl = getArguments().getString("com.ixvoza.vodafone360updates.argument.SAMPLE_IMAGE");
                // In full-width mode SamplesAdapter puts the screen size here; when a key is
                // missing, getInt yields 0.
                int screenWidth = getArguments().getInt("com.ixvoza.vodafone360updates.argument.SAMPLE_IMAGE_WIDTH");
                int screenHeight = getArguments().getInt("com.ixvoza.vodafone360updates.argument.SAMPLE_IMAGE_HEIGHT");

                Bitmap bitmap = null;

                if (imageUrl != null) {

                    // first check if bitmap is cached
                    bitmap = ActivityNavigator.getCachedBitmap(context, imageUrl);

                    // Runs exactly once; each break skips the rest and leaves bitmap as it is at
                    // that point: the cached bitmap, null after a failed decode, or the resized
                    // result.
                    do {

                        if (bitmap != null) {
                            // already have cached bitmap so we can stop execution
                            break;
                        }

                        bitmap = BitmapUtils.decodeScaled(imageUrl, screenWidth, screenHeight);

                        if (bitmap == null) {
                            Logger.log("AppDetLSampleFragment: getView - decoded bitmap '"
                                    + imageUrl + "' is null");
                            break;
                        }

                        // make sure that it fits in max height / width box
                        int[] newSize = new int[2];

                        // Only the bounds are read, so the ratio comes from the file's own pixel
                        // size, not from the size of the bitmap decoded above.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(imageUrl, options);
                        int outWidth = options.outWidth;
                        int outHeight = options.outHeight;

                        // Width the image would have if scaled to the full box height; integer
                        // division truncates.
                        int scaleBasedOnWidth = screenHeight * outWidth / outHeight;

                        // Example with a 480x800 box and a 600x400 image: 800*600/400 = 1200 is
                        // more than 480, so the else branch gives 480 wide and 480*400/600 = 320
                        // high.
                        if (screenWidth >= scaleBasedOnWidth) {
                            newSize[0] = scaleBasedOnWidth;
                            newSize[1] = screenHeight;

                        } else {
                            int scaleBasedOnHeight = screenWidth * outHeight / outWidth;
                            newSize[0] = screenWidth;
                            newSize[1] = scaleBasedOnHeight;
                        }

                        // Filtering is off, so the resize uses nearest-neighbour sampling.
                        Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, newSize[0], newSize[1],
                            false);

                        // createScaledBitmap can return the source itself when the size is
                        // unchanged, so the source is recycled only when it is a different object
                        // from the one to be shown.
                        if (bitmap != newBitmap) {
                            bitmap.recycle();
                        }

                        // The resized bitmap is cached, so a later cache hit needs no decode and
                        // no resize.
                        ActivityNavigator.cacheBitmap(context, imageUrl, newBitmap);

                        bitmap = newBitmap;

                    } while (false);

                } else {
                    // get default
                    bitmap = ActivityNavigator.getCachedBitmap(context, "Default");

                    // A single default bitmap is built for the first page without a path, then
                    // shared through the cache by every later page without one.
                    if (bitmap == null) {

                        bitmap =
                                BitmapUtils.getDefaultBitmap(getResources(), screenWidth,
                                    screenHeight);

                        ActivityNavigator.cacheBitmap(context, "Default", bitmap);
                    }

                    Logger.log("AppDetLSampleFragment: getView - image URL is null; setting default bitmap");
                }

                // now set the bitmap
                ImageView imageView = (ImageView) result.findViewById(R.id.sample_image);
                // bitmap is still null here when decoding failed.
                imageView.setImageBitmap(bitmap);
            }

        }

        return result;
    }

}
