package com.ixvoza.vodafone360updates.gui.adapter;

import android.app.Application;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.Display;
import android.view.WindowManager;

import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.utils.BitmapUtils;
import com.ixvoza.vodafone360updates.utils.Logger;

import java.util.List;

/**
 * Pager adapter for app sample images. With fullWidth false it adds one trailing empty page so
 * that the last real image can scroll up to the left edge.
 */
public class SamplesAdapter extends FragmentPagerAdapter {

    // ordered list of sample fragments, one per image path
    private List fragments;

    private Application application;

    private List imagePaths;

    /**
     * Running total of the page widths handed out so far, as fractions of the screen width. The
     * trailing filler page takes whatever is left of 1.0.
     */
    private float widthSum;

    private boolean fullWidth = false;

    /**
     * A value below 0 means not yet computed. It is filled lazily on the first getPageWidth call
     * and then reused for every page.
     */
    private int maxHeight = -1;

    public SamplesAdapter(Application application,
        List imagePaths, FragmentManager fm, List list, boolean fullWidth) {

        super(fm);
        this.fragments = list;
        this.application = application;
        this.imagePaths = imagePaths;
        this.fullWidth = fullWidth;

        this.widthSum = 0;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment result;

        // The extra position exists only in the not-fullWidth mode. It is one past the last real
        // fragment, so it must not index imagePaths.
        if (!fullWidth && position == fragments.size()) {
            // this is last fragment -- empty space
            result = new Fragment();

        } else {

            // assign default data
            Bundle args = new Bundle();
            args.putString("com.ixvoza.vodafone360updates.argument.SAMPLE_IMAGE", (String) imagePaths.get(position));
            args.putInt("com.ixvoza.vodafone360updates.argument.SAMPLE_POSITION", position);

            if (fullWidth) {

                Display display =
                ((WindowManager) application.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();

                int screenWidth = display.getWidth();
                int screenHeight = display.getHeight();

                args.putInt("com.ixvoza.vodafone360updates.argument.SAMPLE_IMAGE_WIDTH", screenWidth);
                args.putInt("com.ixvoza.vodafone360updates.argument.SAMPLE_IMAGE_HEIGHT", screenHeight);
            }

            // The fragments passed in are reused and not created here, so fragments and imagePaths
            // must have the same length and order.
            result = (Fragment) fragments.get(position);

            result.setArguments(args);
        }

        return result;
    }

    @Override
    public int getCount() {
        int result = fragments.size();

        if (!fullWidth) {
            // For example, 3 sample fragments give 4 pages here, and 3 pages in fullWidth mode.
            result++; // will add empty space fragment at the end
        }

        return result;
    }

    @Override
    public float getPageWidth(int position) {
        float result = 0;

        if (!fullWidth) {
            // calculate max height only the first time that this method is called for all the pages
            if (maxHeight < 0) {
                WindowManager windowManager = (WindowManager) application
                        .getSystemService(Context.WINDOW_SERVICE);

                int screenHeight = windowManager.getDefaultDisplay().getHeight();

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;

                // Only the bounds are decoded, so the options object is safely reused and no pixel
                // memory is allocated.
                for (String imagePath : (List<String>) imagePaths) {

                    BitmapFactory.decodeFile(imagePath, options);

                    // find the biggest image height that stays below a third of the screen height
                    if (options.outHeight > maxHeight && options.outHeight < screenHeight / 3) {
                        maxHeight = options.outHeight;
                    }
                }

                // fall back to a third of the screen height when no image fits
                if (maxHeight < 0) {
                    maxHeight = screenHeight / 3;
                }
            }

            Logger.log("SamplesAdapter: position " + position + " widthsum: " + widthSum);

            // The filler width depends on widthSum, so the real pages are measured again here
            // before it is used. If the sum already reaches 1, the width is 0.
            if (position == fragments.size()) {
                widthSum = 0;
                for (int i = 0; i < fragments.size(); i++) {
                    getPageWidth(i);
                }
                // last view will be dummy view
                if (widthSum < 1) {
                    result = 1.0f - widthSum;
                }

            } else {
                WindowManager windowManager = (WindowManager) application
                        .getSystemService(Context.WINDOW_SERVICE);

                Display display = windowManager.getDefaultDisplay();

                float screenWidth = display.getWidth();
                int screenHeight = maxHeight;

                float imageWidth = BitmapUtils.getScaledWidth((String) imagePaths.get(position), screenHeight);

                float right = application.getResources().getDimensionPixelSize(R.dimen.dim_half);
                float left = application.getResources().getDimensionPixelSize(R.dimen.dim_half);

                // The first image gets no left padding. This matches the zero left margin in
                // AppDetSampleFragment.
                left = position == 0 ? left = 0 : left;

                // so eventually each image will have some padding on the right side
                result = (left + right + imageWidth) / screenWidth;
                // This accumulates on every call, including repeated calls for the same position;
                // the filler page resets the sum and measures the real pages once before using it.
                widthSum += result;
            }

        } else {
            // full width for page
            result = 1;
        }

        Logger.log("SamplesAdapter: page width: " + result);
        Logger.log("SamplesAdapter: page width sum : " + widthSum);

        return result;
    }
}
