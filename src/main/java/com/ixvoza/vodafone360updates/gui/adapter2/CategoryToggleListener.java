package com.ixvoza.vodafone360updates.gui.adapter2;

/**
 * Told when a sub-category card is expanded or collapsed; isDefault is set when no card is left
 * expanded.
 */
public interface CategoryToggleListener {

    void onCategoryToggled(int category, boolean isDefault);
}
