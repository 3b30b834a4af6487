/*
 * Feeds a RecyclerView with a navigation menu. Position 0 is an action-button header, and the
 * other positions map to the NavMenuItem list shifted by one. View type 0 creates an
 * ActionButtonViewHolder and type 1 an OptionViewHolder. Holders read context, items and listener
 * directly from this adapter's package-private fields.
 */
package com.ixvoza.vodafone360updates.gui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.common.NavMenuItem;

import java.util.List;

public class NavigationMenuAdapter extends RecyclerView.Adapter<NavigationMenuViewHolder>{

    Context context;
    List<NavMenuItem> items;
    NavigationMenuListener listener;

    public NavigationMenuAdapter(Context context, List<NavMenuItem> items, NavigationMenuListener listener){
        super();
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public NavigationMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        NavigationMenuViewHolder vh;
        if(viewType == 0){
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.navigation_menu_item_action_button, parent, false);
            vh = new ActionButtonViewHolder(this, v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.navigation_menu_item_option, parent, false);
            vh = new OptionViewHolder(this, v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(NavigationMenuViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        // One more than the data size, to make room for the header. With three items the list
        // shows four rows, and positions 1 to 3 map to items 0 to 2.
        return items.size() + 1;
    }

    public int getDataSize(){
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    /**
     * Takes a data index, not an adapter position. It returns null instead of throwing when the
     * index is out of range or no list is set.
     */
    public NavMenuItem getItem(int position){
        if(position < 0 || items == null || position >= items.size())
            return null;
        else
            return items.get(position);
    }

    public void setItems(List<NavMenuItem> items){
        this.items = items;
    }
}
