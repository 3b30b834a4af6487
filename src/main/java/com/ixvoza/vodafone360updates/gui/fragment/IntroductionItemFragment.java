/*
 * Shows one tutorial carousel page for the IntroductionItem passed through newInstance under the
 * "page" argument. onCreateView loads the item's image, scaled to screen width, and its icon
 * through the application's secondary image loader, showing each view only when its link has an
 * href. The item text is rendered as HTML, prefixed by a translated greeting when a client name is
 * stored. The image area gets a minimum height of a third of the longer screen side, and the
 * loader's cache is cleared when the fragment is destroyed.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvoza.vodafone360updates.BaseApplication;
import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.communication.entities.Link;
import com.ixvoza.vodafone360updates.communication.entities.introduction.IntroductionItem;
import com.ixvoza.vodafone360updates.gui.utils.images.ImageLoader;
import com.ixvoza.vodafone360updates.gui.utils.images.ImageUtils;
import com.ixvoza.vodafone360updates.utils.Helper;
import com.ixvoza.vodafone360updates.utils.settings.AppSettings;
import com.ixvoza.vodafone360updates.utils.templates.Translator;

public class IntroductionItemFragment extends AbstractFragment {

    private ImageLoader imageLoader;

    private IntroductionItem item;

    /**
     * Minimum height of the image area in pixels; 0 means not yet computed, so it is worked out
     * once per instance.
     */
    private int imageHeight;

    public static IntroductionItemFragment newInstance(IntroductionItem item) {
        IntroductionItemFragment fragment = new IntroductionItemFragment();

        Bundle args = new Bundle();
        // The item travels as a Serializable in the arguments, so the page can be rebuilt from
        // them when the fragment is recreated.
        args.putSerializable("page", item);

        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected boolean isRatingEnabled() {
        return false;
    }

    @Override
    protected boolean isInterstitialEnabled() {
        return false;
    }

    @Override
    protected String getLogTag() {
        return "IntroductionItemFragment";
    }

    public IntroductionItemFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            item = (IntroductionItem) getArguments().getSerializable("page");
        }
        imageLoader = ((BaseApplication)getContext().getApplicationContext()).getSecondaryImageLoader();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_introduction_item, container, false);

        ImageView ivImage = (ImageView) v.findViewById(R.id.iv_intro_item_image);
        ImageView ivIcon = (ImageView) v.findViewById(R.id.iv_intro_item_icon);

        if (imageHeight == 0) {

            // A 1080 by 1920 screen gives 1920 and an imageHeight of 640, the same in portrait and
            // landscape.
            int l = Math.max(ImageUtils.getScreenSize().x, ImageUtils.getScreenSize().y);

            imageHeight = l / 3;
        }

        if (item != null) {

            if (item.getLinks() != null) {
                Link image = item.getLinks().getImage();
                Link icon = item.getLinks().getIcon();

                // Each view is hidden when its link or href is missing, yet the loader is still
                // called with the possibly null link.
                Helper.setVisibleIfNotEmpty(ivImage, image == null ? null : image.getHref());
                imageLoader.displayLinkScreenWidth(ivImage, null, image, getResources().getDisplayMetrics().widthPixels);

                Helper.setVisibleIfNotEmpty(ivIcon, icon == null ? null : icon.getHref());
                imageLoader.displayLink(ivIcon, icon);
            }

            TextView tvText = (TextView) v.findViewById(R.id.intro_item_text);
            if(!TextUtils.isEmpty(item.getText())) {
                String username = "";
                String userNameKey = AppSettings.getString(getAppContext(), "setting.application.client_name");
                if(!TextUtils.isEmpty(userNameKey)) {
                    // The greeting, with the client name filled in, is prepended before
                    // Html.fromHtml, so it may carry markup too. With no stored client name the
                    // item text is shown alone.
                    username = Translator.replaceUsername(Translator.translate(getAppContext(), "so.intro.carousel.item.username"), userNameKey);
                }
                tvText.setText(Html.fromHtml(username + item.getText()));
                tvText.setVisibility(View.VISIBLE);
            } else {
                tvText.setVisibility(View.GONE);
            }
        }

        View imagesContainer = v.findViewById(R.id.intro_images_container);
        if (imagesContainer != null) {
            // Shown only when an icon or image link exists; a null item or null links hide the
            // whole area.
            if (item != null && item.getLinks() != null && (item.getLinks().getIcon() != null || item.getLinks().getImage() != null)) {
                imagesContainer.setVisibility(View.VISIBLE);
                imagesContainer.setMinimumHeight(imageHeight);

            } else {
                imagesContainer.setVisibility(View.GONE);
            }
        }


        return v;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        if (imageLoader != null) {
            // Clears the cache of the loader taken from the application in onCreate.
            imageLoader.clearCache();
        }
    }

    @Override
    public boolean isMainScreen() {
        return false;
    }

    @Override
    public String getFragmentName() {
        return null;
    }
}
