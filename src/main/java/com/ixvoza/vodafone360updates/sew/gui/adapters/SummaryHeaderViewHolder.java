/*
 * Holds a summary section header's text view, which SummaryAdapter fills with the new-apps or
 * update heading when binding view type 0.
 */
package com.ixvoza.vodafone360updates.sew.gui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixvoza.vodafone360updates.R;

class SummaryHeaderViewHolder extends RecyclerView.ViewHolder
{
    final SummaryAdapter adapter;
    TextView headerText;

    public SummaryHeaderViewHolder( SummaryAdapter adapter, View v )
    {
        super( v );
        this.adapter = adapter;
        headerText = (TextView)v.findViewById( R.id.tv_header );
    }
}
