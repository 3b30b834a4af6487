/*
 * Ends any active search in the list whenever the adapter reports a category toggle, whatever the
 * category number or default flag.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import com.ixvoza.vodafone360updates.gui.adapter2.CategoryToggleListener;

class SubCategoryAdapterListener implements CategoryToggleListener
{
    final SubCategoryList	list;

    SubCategoryAdapterListener(final SubCategoryList list)
    {
        this.list = list;
    }

    @Override
    public void onCategoryToggled(final int category, final boolean isDefault)
    {
        if (list.hasSearchFocus())
        {
            list.endSearch();
        }
    }
}
