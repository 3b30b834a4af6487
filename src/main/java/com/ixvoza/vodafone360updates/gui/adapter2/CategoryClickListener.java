package com.ixvoza.vodafone360updates.gui.adapter2;

import android.view.View;

import com.ixvoza.vodafone360updates.communication.entities.subcategory.SubCategory;

/**
 * Told when the card of a sub-category is tapped.
 */
public interface CategoryClickListener {

    void onCategoryClicked(int position, SubCategory subCategory, View itemView);
}
