/*
 * Base holder that keeps the owning adapter so subclasses can reach its items, context and
 * listener. bind receives the raw adapter position.
 */
package com.ixvoza.vodafone360updates.gui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

abstract class NavigationMenuViewHolder extends RecyclerView.ViewHolder {

    final NavigationMenuAdapter adapter;

    public NavigationMenuViewHolder(NavigationMenuAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
    }

    abstract void bind(int position);

}
