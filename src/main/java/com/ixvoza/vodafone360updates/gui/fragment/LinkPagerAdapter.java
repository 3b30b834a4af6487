package com.ixvoza.vodafone360updates.gui.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ixvoza.vodafone360updates.communication.entities.Link;

import java.util.List;

/**
 * Standard adapter used by the View pager in order to display media content.
 * Each item is merely an ImageFragment.
 */
class LinkPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * The owning fragment, which is not used when building pages.
     */
    final FullScreenMediaFragment fragment;
    /**
     * Page order follows this list. Each position maps to the link at the same index.
     */
    private final List<Link> links;

    public LinkPagerAdapter(FullScreenMediaFragment fragment,
                            FragmentManager fm, List<Link> links) {
        super(fm);

        this.fragment = fragment;
        this.links = links;
    }

    @Override
    public Fragment getItem(int position) {
        // The position must lie in [0, getCount()), which the pager guarantees.
        String href = this.links.get(position).getHref();

        return ImageFragment.newInstance(href);
    }

    @Override
    public int getCount() {
        // An empty list yields a pager with no pages.
        return this.links.size();
    }
}
