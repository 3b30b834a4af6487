/*
 * Shows a catalogue item's carousel full screen in a ViewPager, starting at a given page. Only the
 * item name and start position travel in the arguments, and the item is looked up again by name
 * when the view is built. If the item or its subcategory is not found, the pager is left empty,
 * and onResume posts a FullScreenSubCategoryNavigator when the item is missing.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.ApplicationCatalogueItem;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.CatalogueItem;
import com.ixvoza.vodafone360updates.communication.entities.subcategory.SubCategory;
import com.ixvoza.vodafone360updates.common.FragmentAnimations;

public class FullScreenMediaFragment extends AbstractFragment {
    private HugoApplication application;
    private int position;
    private SubCategory subCategory;
    private ApplicationCatalogueItem catalogueItem;

    /**
     * Stores the name rather than the item, so the argument bundle holds only a string and an int.
     */
    public static FullScreenMediaFragment newInstance(int position, ApplicationCatalogueItem catalogueItem){
        FullScreenMediaFragment fullScreenMediaFragment = new FullScreenMediaFragment();
        Bundle arguments = new Bundle();
        arguments.putString("extra_catalog_item_name", catalogueItem.getName());
        arguments.putInt("extra_image_position_id", position);
        fullScreenMediaFragment.setArguments(arguments);
        return fullScreenMediaFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fullscreen_media, container, false);
        position = getArguments().getInt("extra_image_position_id");
        application = (HugoApplication) getContext().getApplicationContext();
        CatalogueItem item = application.getClientRegistry().loadStaticItem(getArguments().getString("extra_catalog_item_name"));
        // Any registry result that is not an ApplicationCatalogueItem is treated as missing, which
        // leaves both fields null.
        catalogueItem = item instanceof ApplicationCatalogueItem ? (ApplicationCatalogueItem) item : null;
        subCategory = catalogueItem == null ? null : application.getDatabaseController().getSubCategoryTableController().findByName(catalogueItem.getSubCategoryName());
        // The toolbar and pager are set up only when both lookups succeed; the toolbar takes the
        // subcategory's background colour.
        if (catalogueItem != null && subCategory != null) {
            ViewPager carouselViewPager = (ViewPager) view.findViewById(R.id.large_samples);
            setupToolbar(view, catalogueItem.getDisplayName(), subCategory.getStyle().getBackgroundColor());
            carouselViewPager.setAdapter(new LinkPagerAdapter(this, getChildFragmentManager(), catalogueItem.getLinks().getCarousel()));
            carouselViewPager.setCurrentItem(position);
        }
        return view;
    }

    @Override
    protected String getLogTag() {
        return "FullScreenMediaFragment";
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posting to a new Handler runs the navigator after the current main-thread message
        // finishes, not inside onResume itself.
        if (catalogueItem == null) {
            new Handler().post(new FullScreenSubCategoryNavigator(this));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only a request to the runtime to collect garbage once the pager's images are released;
        // it guarantees nothing.
        System.gc();
    }

    @Override
    public boolean isMainScreen() {
        return true;
    }

    @Override
    public String getFragmentName() {
        return "FullScreenMediaFragment";
    }

    @Override
    public FragmentAnimations getTransition() {
        return new FragmentAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
    }
}
