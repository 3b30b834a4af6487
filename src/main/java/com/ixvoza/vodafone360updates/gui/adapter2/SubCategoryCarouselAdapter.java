/*
 * Pages a ViewPager through its own copy of a list of catalogue items. Each page shows the view
 * holder that the item's dashboard supplies, or a zero-height holder when there is none. With two
 * or more items, getCount() reports Integer.MAX_VALUE and every page position is reduced modulo
 * the real count, so with 3 items page 7 shows item 1. Cards are recorded by that real position,
 * so refreshApplicationItems can rebind them. Hiding the carousel or going fullscreen stops the
 * pager's auto-scroll.
 */
package com.ixvoza.vodafone360updates.gui.adapter2;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.ApplicationCatalogueItem;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.CatalogueItem;
import com.ixvoza.vodafone360updates.gui.view.WrappingViewPager;
import com.ixvoza.vodafone360updates.gui.view.dashboard.DashboardItemListener;
import com.ixvoza.vodafone360updates.gui.view.dashboard.DashboardViewHolder;
import com.ixvoza.vodafone360updates.gui.view.dashboard.YoutubeVideoViewHolder;
import com.ixvoza.vodafone360updates.gui.view.dashboard.ZeroHeightViewHolder;
import com.ixvoza.vodafone360updates.installer.InstallerListener.InstallerStatus;
import com.ixvoza.vodafone360updates.utils.views.InfiniteAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The pages of a carousel: one dashboard card per catalogue item. With more than one item the
 * pages repeat without end, so the carousel can be swiped both ways.
 */
public class SubCategoryCarouselAdapter extends PagerAdapter implements CarouselVisibilityCallback, InfiniteAdapter {

    private final Context context;
    /**
     * A copy, so changes to the caller's list reach the pager only through replaceItems.
     */
    private final List<CatalogueItem> items = new ArrayList<>();
    /**
     * Keyed by real position. Two page positions can map to the same item, and the card put last
     * replaces the earlier entry.
     */
    private final SparseArray<DashboardViewHolder> holders = new SparseArray<>();
    private Map<String, InstallerStatus> installerStatuses;
    private final DashboardItemListener listener;
    private final FragmentManager fragmentManager;
    /**
     * Taken from the container passed to instantiateItem, so onHidden can stop its auto-scroll. It
     * stays null until a page is built inside a WrappingViewPager.
     */
    private WrappingViewPager pager;
    private boolean fullscreen;

    public SubCategoryCarouselAdapter(Context context, List<CatalogueItem> items, Map<String, InstallerStatus> installerStatuses,
                                      DashboardItemListener listener, FragmentManager fragmentManager) {
        this.context = context;
        if (items != null) {
            this.items.addAll(items);
        }
        this.installerStatuses = installerStatuses;
        this.listener = listener;
        this.fragmentManager = fragmentManager;
    }

    public CatalogueItem getItem(int position) {
        return items.get(position);
    }

    public int getTotalItemCount() {
        return items.size();
    }

    @Override
    public int getRealCount() {
        return getTotalItemCount();
    }

    /**
     * The card shown for the item at this position, if it has been built.
     */
    public DashboardViewHolder getViewHolder(int position) {
        return holders.get(position);
    }

    @Override
    public int getCount() {
        // One item gives a single page with no wrap-around, and an empty list gives no pages.
        return items.size() > 1 ? Integer.MAX_VALUE : items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (container instanceof WrappingViewPager) {
            pager = (WrappingViewPager) container;
        }
        int realPosition = position % items.size();
        CatalogueItem item = items.get(realPosition);
        // A dashboard may yield no holder; the fallback still gives every page position a view to
        // add.
        DashboardViewHolder holder = item.getDashboard() != null ? item.getDashboard().getViewHolder(container, context) : null;
        if (holder == null) {
            holder = new ZeroHeightViewHolder(LayoutInflater.from(context).inflate(ZeroHeightViewHolder.LAYOUT_ID, container, false), context);
        }
        holder.setCarouselMode(true);
        holder.setListener(listener);
        holder.setInstallerStatuses(installerStatuses);
        holder.bindItem(realPosition, item);
        // Video cards get the fragment manager for their player and this adapter as the carousel
        // visibility callback it implements.
        if (holder instanceof YoutubeVideoViewHolder) {
            ((YoutubeVideoViewHolder) holder).setupPlayer(fragmentManager, this);
        }
        container.addView(holder.itemView);
        holders.put(realPosition, holder);
        return holder;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        DashboardViewHolder holder = (DashboardViewHolder) object;
        container.removeView(holder.itemView);
        // The empty check avoids a modulo by zero when replaceItems has emptied the list before
        // the old pages are torn down.
        int realPosition = items.isEmpty() ? position : position % items.size();
        // The entry is removed only while it still points at this holder. A newer page for the
        // same item may have replaced it, and dropping that entry would leave a visible card out
        // of refreshApplicationItems.
        if (holders.get(realPosition) == holder) {
            holders.remove(realPosition);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((DashboardViewHolder) object).itemView;
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page counts as gone on notifyDataSetChanged, so replaceItems makes the pager
        // destroy and rebuild all pages instead of keeping old cards.
        return POSITION_NONE;
    }

    public void setInstallerStatuses(Map<String, InstallerStatus> installerStatuses) {
        this.installerStatuses = installerStatuses;
    }

    public void replaceItems(List<CatalogueItem> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        // The old cards belong to the old list's positions; the pages rebuilt after
        // notifyDataSetChanged fill the map again.
        holders.clear();
        notifyDataSetChanged();
    }

    /**
     * Binds the cards of applications again, whose install state may have changed.
     */
    public void refreshApplicationItems() {
        for (int i = 0; i < holders.size(); i++) {
            DashboardViewHolder holder = holders.valueAt(i);
            int position = holders.keyAt(i);
            // Keys can outlive a list that has shrunk, so the bounds check keeps get() in range.
            // Cards for items that are not applications are left as they are.
            if (position < items.size() && items.get(position) instanceof ApplicationCatalogueItem) {
                holder.setInstallerStatuses(installerStatuses);
                holder.bindItem(position, items.get(position));
            }
        }
    }

    @Override
    public boolean isAutoHideEnabled() {
        // Auto-hide applies only when the carousel really pages, that is with two or more items.
        return items.size() > 1;
    }

    @Override
    public void onHidden() {
        if (pager != null) {
            pager.stopAutoScroll();
        }
    }

    @Override
    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
        // Going fullscreen stops auto-scroll in the same way hiding does; leaving fullscreen does
        // not restart it here.
        if (fullscreen) {
            onHidden();
        }
    }

    public boolean isFullscreen() {
        return fullscreen;
    }
}
