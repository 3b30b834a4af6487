package com.ixvoza.vodafone360updates.utils.views;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;

/**
 * Item animator of the catalogue's list (cards opening and closing).
 */
public class ListItemAnimator extends DefaultItemAnimator {

    final RecyclerView recyclerView;

    public ListItemAnimator(RecyclerView recyclerView) {
        super();
        // Keeps the list it animates; DefaultItemAnimator's behaviour is otherwise unchanged.
        this.recyclerView = recyclerView;
    }
}
