/*
 * Drives a RecyclerView over a list of sub-categories that the caller owns, picking one of four
 * view types per row. A row is a carousel when its style's item layout is CAROUSEL, an expanded
 * card at the single selectedPosition, and a plain card otherwise; a footer follows the last row
 * when a footer view is set. Tapping a row that is not a carousel toggles selectedPosition and
 * notifies the old and new rows, so their view type swaps between plain and expanded. Each row's
 * items are filtered once into cachedItems and handed to a new carousel or item adapter on every
 * bind.
 */
package com.ixvoza.vodafone360updates.gui.adapter2;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvoza.vodafone360updates.BaseApplication;
import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.communication.entities.CatalogueLayout;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.CatalogueItem;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.CatalogueItemBase;
import com.ixvoza.vodafone360updates.communication.entities.subcategory.SubCategory;
import com.ixvoza.vodafone360updates.gui.utils.images.ImageLoader;
import com.ixvoza.vodafone360updates.gui.view.dashboard.DashboardItemListener;
import com.ixvoza.vodafone360updates.installer.InstallerListener.InstallerStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The catalogue: one row per sub-category. A row is a card that opens to show its items' cards
 * (one open at a time), or a carousel of them; a footer view may follow the last row.
 */
public class SubCategoryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_CARD = 0;
    private static final int TYPE_EXPANDED = 1;
    private static final int TYPE_CAROUSEL = 2;
    private static final int TYPE_FOOTER = 3;

    private final Context context;
    private final FragmentManager fragmentManager;
    /**
     * Not copied: removeSubCategory removes entries from the caller's list itself.
     */
    private final List<SubCategory> subCategories;
    private Map<String, InstallerStatus> installerStatuses;
    private final CategoryClickListener clickListener;
    /**
     * -1 keeps the height set in the layout; any other value is forced onto plain card rows when
     * they are created.
     */
    private int itemHeight;
    private final DashboardItemListener itemListener;
    private final CategoryToggleListener toggleListener;
    private final CarouselScrollListener scrollListener;
    /**
     * Keyed by adapter position, so it has to be cleared whenever rows shift, as removeSubCategory
     * does.
     */
    private final SparseArray<List<CatalogueItem>> cachedItems = new SparseArray<>();
    private int selectedPosition = -1;
    private View footerView;

    public SubCategoryListAdapter(Context context, FragmentManager fragmentManager, List<SubCategory> subCategories,
                                  Map<String, InstallerStatus> installerStatuses, CategoryClickListener clickListener,
                                  int itemHeight, DashboardItemListener itemListener, CategoryToggleListener toggleListener,
                                  CarouselScrollListener scrollListener) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.subCategories = subCategories;
        this.installerStatuses = installerStatuses;
        this.clickListener = clickListener;
        this.itemHeight = itemHeight;
        this.itemListener = itemListener;
        this.toggleListener = toggleListener;
        this.scrollListener = scrollListener;
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the name's hash, so rows keep their identity across notifyDataSetChanged.
        // The footer position gets Long.MIN_VALUE.
        return position < subCategories.size() ? subCategories.get(position).getName().hashCode() : Long.MIN_VALUE;
    }

    @Override
    public int getItemCount() {
        return subCategories.size() + (footerView != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // A position past the sub-categories can only be the footer, because getItemCount adds
        // that one slot only when a footer view is set.
        if (position >= subCategories.size()) {
            return TYPE_FOOTER;
        }
        SubCategory subCategory = subCategories.get(position);
        // The carousel check comes first, so a carousel row never becomes an expanded card even if
        // selectedPosition points at it.
        if (subCategory.getStyle() != null && subCategory.getStyle().getItemLayout() == CatalogueLayout.CAROUSEL) {
            return TYPE_CAROUSEL;
        }
        return position == selectedPosition ? TYPE_EXPANDED : TYPE_CARD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_FOOTER:
                // A view can have only one parent, so the footer is detached from any earlier
                // parent before it is wrapped again.
                if (footerView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) footerView.getParent()).removeView(footerView);
                }
                return new RecyclerView.ViewHolder(footerView) { };
            case TYPE_CAROUSEL:
                CarouselViewHolder carousel = new CarouselViewHolder(inflater.inflate(R.layout.subcategory_item_carousel, parent, false));
                carousel.getViewPager().addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageScrollStateChanged(int state) {
                        if (scrollListener != null) {
                            scrollListener.onScrollStateChanged(state);
                        }
                    }
                });
                return carousel;
            case TYPE_EXPANDED:
                return new ExpandedCardViewHolder(inflater.inflate(R.layout.subcategory_item_expanded, parent, false));
            default:
                View view = inflater.inflate(R.layout.subcategory_item, parent, false);
                if (itemHeight != -1) {
                    view.getLayoutParams().height = itemHeight;
                }
                return new SubCategoryViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The footer's holder is a plain RecyclerView.ViewHolder and needs no binding.
        if (!(holder instanceof SubCategoryViewHolder)) {
            return;
        }
        final SubCategory subCategory = subCategories.get(position);
        ((SubCategoryViewHolder) holder).bind(subCategory);
        // A new child adapter is built on every bind from the cached items, so a recycled holder
        // never keeps the previous row's items and picks up the current installerStatuses.
        if (holder instanceof CarouselViewHolder) {
            ((CarouselViewHolder) holder).setAdapter(new SubCategoryCarouselAdapter(context, getItems(position),
                    installerStatuses, itemListener, fragmentManager));
        } else if (holder instanceof ExpandedCardViewHolder) {
            ((ExpandedCardViewHolder) holder).setAdapter(new CatalogueItemAdapter(context, getItems(position),
                    installerStatuses, itemListener));
        }
        // Carousel rows cannot be opened, so they get no tap listener.
        if (!(holder instanceof CarouselViewHolder)) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int clicked = holder.getAdapterPosition();
                    if (clicked == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Tapping the open card closes it, and tapping another card opens that one
                    // instead. For example, with row 2 open, tapping row 2 sends (2, true) to the
                    // toggle listener, and tapping row 4 sends (4, false).
                    if (clicked == selectedPosition) {
                        clearSelection();
                    } else {
                        selectPosition(clicked);
                    }
                    if (toggleListener != null) {
                        toggleListener.onCategoryToggled(clicked, selectedPosition == -1);
                    }
                    if (clickListener != null) {
                        clickListener.onCategoryClicked(clicked, subCategory, v);
                    }
                }
            });
        }
    }

    /**
     * The catalogue items of the sub-category at this position, kept until clearCachedPositions().
     */
    private List<CatalogueItem> getItems(int position) {
        List<CatalogueItem> items = cachedItems.get(position);
        if (items == null) {
            items = new ArrayList<>();
            // Only CatalogueItem entries are kept; other CatalogueItemBase kinds are skipped, and
            // a null list gives an empty result.
            List<CatalogueItemBase> all = subCategories.get(position).getCatalogItems();
            if (all != null) {
                for (CatalogueItemBase item : all) {
                    if (item instanceof CatalogueItem) {
                        items.add((CatalogueItem) item);
                    }
                }
            }
            cachedItems.put(position, items);
        }
        return items;
    }

    /**
     * Drops the sub-categories that have no catalogue item left to show.
     */
    public void removeSubCategory() {
        // Walking backwards keeps the indices still to be checked valid while rows are removed.
        // For example, with row 3 selected and rows 4 and 1 empty, removing row 4 leaves the
        // selection alone and removing row 1 moves it to 2.
        for (int i = subCategories.size() - 1; i >= 0; i--) {
            if (getItems(i).isEmpty()) {
                subCategories.remove(i);
                if (selectedPosition == i) {
                    selectedPosition = -1;
                } else if (selectedPosition > i) {
                    selectedPosition--;
                }
            }
        }
        // The cache keys are old positions that have now shifted, so the whole cache filled by
        // getItems during the loop is dropped.
        cachedItems.clear();
        notifyDataSetChanged();
    }

    public void clearCachedPositions() {
        cachedItems.clear();
    }

    public void clearImageCache() {
        // Clears the primary loader, not the secondary one that the screenshot images load
        // through.
        ImageLoader imageLoader = ((BaseApplication) context.getApplicationContext()).getImageLoader();
        if (imageLoader != null) {
            imageLoader.clearCache();
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public boolean hasExpandedItem() {
        return selectedPosition != -1;
    }

    /**
     * Opens the card at this position and closes the one open before.
     */
    public void selectPosition(int position) {
        // Both rows are notified so each one queries getItemViewType again and swaps layout; a -1
        // on either side skips that notify.
        int previous = selectedPosition;
        selectedPosition = position;
        if (previous != -1) {
            notifyItemChanged(previous);
        }
        if (position != -1) {
            notifyItemChanged(position);
        }
    }

    public void clearSelection() {
        selectPosition(-1);
    }

    public void setFooterView(View footerView) {
        // The footer changes the item count, so the whole list is refreshed.
        this.footerView = footerView;
        notifyDataSetChanged();
    }

    public void setInstallerStatuses(Map<String, InstallerStatus> installerStatuses) {
        // Child adapters made by later binds get the new map; the ones already made keep the map
        // they were given.
        this.installerStatuses = installerStatuses;
    }

    public void setItemHeight(int itemHeight) {
        // Read only when plain card views are created, so rows already created keep their height.
        this.itemHeight = itemHeight;
    }
}
