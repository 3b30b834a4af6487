/*
 * Displays a single image given by URL inside the full-screen carousel. newInstance stores the URL
 * in the arguments. onCreateView wraps it in a Link and hands it to the app's secondary image
 * loader, which fills the image view at screen width and handles the progress bar.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ixvoza.vodafone360updates.BaseApplication;
import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.communication.entities.Link;
import com.ixvoza.vodafone360updates.gui.utils.images.ImageLoader;

public class ImageFragment extends Fragment {
    private String imageUrl;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance survives activity recreation, such as rotation, instead of being
        // rebuilt.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_fullscreen_media_item, container, false);
        ImageView largeImage = (ImageView) root.findViewById(R.id.iv_large_sample_image);
        ProgressBar progressBar = (ProgressBar) root.findViewById(R.id.pb_large_sample_image);
        ImageLoader loader = ((BaseApplication) getActivity().getApplicationContext()).getSecondaryImageLoader();
        // The key must match the one newInstance writes; without it, the Link gets a null href.
        imageUrl = getArguments().getString("imagefragment_extra_image_url");
        Link imageMedia = new Link();
        imageMedia.setHref(imageUrl);
        // broken_image_vertical is the drawable the loader is given as a fallback for a failed
        // load.
        loader.displayLinkScreenWidth(largeImage, progressBar, imageMedia, R.drawable.broken_image_vertical);

        return root;
    }

    public static ImageFragment newInstance(String imageUrl) {
        ImageFragment imageFragment = new ImageFragment();
        Bundle arguments = new Bundle();
        arguments.putString("imagefragment_extra_image_url", imageUrl);
        imageFragment.setArguments(arguments);
        return imageFragment;
    }
}
