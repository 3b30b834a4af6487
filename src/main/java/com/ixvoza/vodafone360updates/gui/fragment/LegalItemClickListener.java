/*
 * Maps a tap on a legal list row to a document: the row's layout position indexes two parallel
 * lists, keys and values, and the key decides whether terms or privacy opens.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import android.view.View;

import java.util.List;

/**
 * Click listener used by the LegalFragment RecyclerView when consumers
 * tap one of the list items.
 */
class LegalItemClickListener implements View.OnClickListener {

    final LegalFragment fragment;

    final List keys;
    final String firstKey;
    final List values;
    final String secondKey;

    LegalItemClickListener(LegalFragment fragment, List keys, String firstKey,
                           List values, String secondKey) {
        this.fragment = fragment;

        this.keys = keys;
        this.firstKey = firstKey;
        this.values = values;
        this.secondKey = secondKey;
    }

    @Override
    public void onClick(View view) {
        int position = this.fragment.recyclerView.getChildLayoutPosition(view);
        // A view that is no longer laid out reports a negative position (RecyclerView.NO_POSITION
        // is -1), and a position past the end of keys would make get() throw; with two keys,
        // position 2 is ignored.
        if (position < 0 || position >= this.keys.size()) {
            return;
        }

        String key = (String) this.keys.get(position);
        // A key that matches neither firstKey nor secondKey does nothing.
        if (key.equals(this.firstKey)) {
            this.fragment.openTerms(key, (String) this.values.get(position));
        } else if (key.equals(this.secondKey)) {
            this.fragment.openPrivacy(key, (String) this.values.get(position));
        }
    }
}
