/*
 * Shows the long description of an application catalogue item under a toolbar coloured by its
 * sub-category. Only the item name goes into the arguments; onCreateView reloads the item from the
 * client registry and the sub-category from the database each time the view is built. When the
 * name resolves to nothing or to a non-application item, no details are bound and onResume pops
 * the fragment off the back stack.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.ApplicationCatalogueItem;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.CatalogueItem;
import com.ixvoza.vodafone360updates.communication.entities.subcategory.SubCategory;
import com.ixvoza.vodafone360updates.common.FragmentAnimations;
import com.ixvoza.vodafone360updates.utils.Helper;

public class ReadMoreFragment extends AbstractFragment {

    private HugoApplication application;

    private ApplicationCatalogueItem catalogueItem;
    private SubCategory subCategory;

    public static ReadMoreFragment newInstance(ApplicationCatalogueItem item) {
        ReadMoreFragment fragment = new ReadMoreFragment();
        Bundle args = new Bundle();
        // Only the name is stored, so item must not be null here, and the screen shows whatever
        // the registry holds when the view is created.
        args.putString("extra_catalog_item_name", item.getName());
        fragment.setArguments(args);
        return fragment;
    }

    public ReadMoreFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.app_details_large_description_frag, container, false);

        application = (HugoApplication) getContext().getApplicationContext();

        // Relies on the arguments set by newInstance; a fragment built with the bare constructor
        // has none.
        String parentName = getArguments().getString("extra_catalog_item_name");
        CatalogueItem item = application.getClientRegistry().loadStaticItem(parentName);
        // Any other CatalogueItem subtype is treated the same as an item that was not found.
        catalogueItem = item instanceof ApplicationCatalogueItem ? (ApplicationCatalogueItem) item : null;
        // The subcategory lookup is skipped when the item is missing. If the item is found but its
        // subcategory is not, bindDetails gives the toolbar the default colour.
        subCategory = catalogueItem == null ? null : application.getDatabaseController().getSubCategoryTableController().findByName(catalogueItem.getSubCategoryName());

        if (catalogueItem != null) {
            bindDetails(v);
        }

        return v;
    }

    private void bindDetails(View v){

        TextView tvUpdatedDate = (TextView) v.findViewById(R.id.small_description);
        TextView tvDescription = (TextView) v.findViewById(R.id.description);

        // set background and top line
        setupToolbar(v, catalogueItem.getDisplayName(), subCategory == null ? 0 : subCategory.getStyle().getBackgroundColor());
        Helper.setTextOrHide(tvUpdatedDate, catalogueItem.getShortDescription());

        // Update items prefer their update notes; a non-update item, or an update with empty
        // notes, shows the general description.
        if (catalogueItem.isUpdate() && !TextUtils.isEmpty(catalogueItem.getUpdateDescription())){
            Helper.setTextOrHide(tvDescription, catalogueItem.getUpdateDescription());
        } else {
            Helper.setTextOrHide(tvDescription, catalogueItem.getDescription());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (catalogueItem == null) {
            // Posted so it runs after the current call returns
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // Pops the top back stack entry of the fragment manager, so a screen with
                    // nothing bound is not left open.
                    getFragmentManager().popBackStack();
                }
            });
        }
    }

    @Override
    public boolean isMainScreen() {
        return true;
    }

    @Override
    public String getFragmentName() {
        return "ReadMore";
    }

    @Override
    public FragmentAnimations getTransition() {
        // Custom animations: 1 custom enter, 1 custom exit, 2 custom back enter & exit
        return new FragmentAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
    }

    @Override
    protected String getLogTag() {
        return "ReadMore";
    }
}
