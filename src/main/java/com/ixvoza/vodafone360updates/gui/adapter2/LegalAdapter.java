/*
 * Lists the legal page titles, one row per given string. Clicks are wired once per holder in
 * onCreateViewHolder through the base class's bindClick, and binding only sets the title.
 */
package com.ixvoza.vodafone360updates.gui.adapter2;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.gui.fragment.AbstractCatalogueAdapter;

import java.util.List;

/**
 * The rows of the legal screen: one title per legal page.
 */
public class LegalAdapter extends AbstractCatalogueAdapter<LegalAdapter.LegalViewHolder> {

    private final List<String> options;

    public LegalAdapter(List<String> options, OnItemClickedListener listener) {
        super(listener);
        this.options = options;
    }

    @Override
    public LegalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LegalViewHolder holder = new LegalViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.legal_item, parent, false));
        // Wired at creation, so a row reused for another position is not wired again on each bind.
        bindClick(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(LegalViewHolder holder, int position) {
        holder.title.setText(options.get(position));
    }

    @Override
    public int getItemCount() {
        // options must not be null; its size is the row count.
        return options.size();
    }

    static class LegalViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        LegalViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_legal_title);
        }
    }
}
