/*
 * Puts a sub-category's name, its optional background colour and a badge for unviewed items into
 * the row's views, and works with layouts that lack the title or the badge. The badge counts the
 * CatalogueItem entries whose isViewed() is false, and it is hidden when that count is 0.
 */
package com.ixvoza.vodafone360updates.gui.adapter2;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.CatalogueItem;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.CatalogueItemBase;
import com.ixvoza.vodafone360updates.communication.entities.subcategory.SubCategory;
import com.ixvoza.vodafone360updates.gui.view.dashboard.DashboardViewHolder;

/**
 * The row of one sub-category in the catalogue: its title and a badge with the number of items
 * not viewed yet.
 */
public class SubCategoryViewHolder extends RecyclerView.ViewHolder {

    protected final TextView title;
    protected final TextView badge;
    /**
     * Kept from the last bind, so refreshBadge can recount the items without a new bind.
     */
    protected SubCategory subCategory;

    public SubCategoryViewHolder(View itemView) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.tv_subcategory_title);
        badge = (TextView) itemView.findViewById(R.id.tv_subcategory_badge);
    }

    public void bind(SubCategory subCategory) {
        this.subCategory = subCategory;
        if (title != null) {
            title.setText(subCategory.getName());
            // The colour is applied only when the style has a colour value; otherwise the title's
            // background is left as it was.
            if (subCategory.getStyle() != null && subCategory.getStyle().getBackgroundColorValue() != null) {
                title.setBackgroundColor(subCategory.getStyle().getBackgroundColor());
            }
        }
        refreshBadge();
    }

    /**
     * Number of items of the sub-category not viewed yet.
     */
    protected int countBadges() {
        int count = 0;
        if (subCategory != null && subCategory.getCatalogItems() != null) {
            for (CatalogueItemBase item : subCategory.getCatalogItems()) {
                // For example, three entries with one viewed and one that is not a CatalogueItem
                // give a count of 1.
                if (item instanceof CatalogueItem && !((CatalogueItem) item).isViewed()) {
                    count++;
                }
            }
        }
        return count;
    }

    public void refreshBadge() {
        if (badge != null) {
            int count = countBadges();
            badge.setText(String.valueOf(count));
            // At 0 the badge is set to GONE, so it takes no space in the row.
            badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The card of the named item, if this row shows it now.
     */
    public DashboardViewHolder findItemHolder(String itemName) {
        // Returns null: this row holds no item cards of its own.
        return null;
    }
}
