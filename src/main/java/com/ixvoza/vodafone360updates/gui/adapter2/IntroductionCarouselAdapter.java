/*
 * Pages through introduction items, making a new IntroductionItemFragment for an item when the
 * pager asks for its position. As a FragmentStatePagerAdapter it may destroy pages out of view and
 * keep only their saved state.
 */
package com.ixvoza.vodafone360updates.gui.adapter2;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ixvoza.vodafone360updates.communication.entities.introduction.IntroductionItem;
import com.ixvoza.vodafone360updates.gui.fragment.IntroductionItemFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the introduction: one page per introduction item.
 */
public class IntroductionCarouselAdapter extends FragmentStatePagerAdapter {

    private final List<IntroductionItem> items;

    public IntroductionCarouselAdapter(FragmentManager fragmentManager, List<IntroductionItem> items) {
        super(fragmentManager);
        // A null list gives zero pages.
        this.items = items != null ? items : new ArrayList<IntroductionItem>();
    }

    @Override
    public Fragment getItem(int position) {
        return IntroductionItemFragment.newInstance(items.get(position));
    }

    @Override
    public int getCount() {
        return items.size();
    }
}
