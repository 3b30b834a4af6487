/*
 * Holds one summary service row and turns its touches into SummaryItemListener calls. Taps on the
 * checkbox container are passed on to the checkbox, whose checked-change callback then reports the
 * toggle; taps on the clickable container report a row click. Both callbacks find the service
 * through SummaryAdapter.getItem using the holder's current adapter position, and they do nothing
 * when the adapter has no listener.
 */
package com.ixvoza.vodafone360updates.sew.gui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvoza.vodafone360updates.R;

class SummaryItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
    CheckBox checkBox;
    ImageView icon, statusIcon;
    TextView name, description, installStatus;
    View clickableContainer, checkboxContainer;
    final SummaryAdapter adapter;

    public SummaryItemViewHolder( SummaryAdapter adapter, View v )
    {
        super( v );

        this.adapter = adapter;

        checkBox = (CheckBox)v.findViewById( R.id.cb_service );
        icon = (ImageView)v.findViewById( R.id.service_icon );
        name = (TextView)v.findViewById( R.id.service_name );
        description = (TextView)v.findViewById( R.id.service_text );
        statusIcon = (ImageView)v.findViewById( R.id.status_icon );
        installStatus = (TextView)v.findViewById( R.id.tv_install_status );

        clickableContainer = v.findViewById( R.id.rl_clickable_container );
        checkboxContainer = v.findViewById( R.id.rl_checkbox_container );

        // The holder itself listens on all three views, wired once here and kept for every later
        // bind.
        checkBox.setOnCheckedChangeListener( this );
        clickableContainer.setOnClickListener( this );
        checkboxContainer.setOnClickListener( this );
    }


    @Override
    public void onClick( View v )
    {
        switch( v.getId() )
        {
            case R.id.rl_checkbox_container:
                // performClick toggles the checkbox, which fires onCheckedChanged, so container
                // taps and direct checkbox taps reach the listener the same way.
                checkBox.performClick();
                break;
            case R.id.rl_clickable_container:
                if ( adapter.listener != null )
                {
                    int position = getAdapterPosition();
                    // getAdapterPosition returns -1 (NO_POSITION) when the holder is not tied to a
                    // current row, for example while it is being removed, and such clicks are
                    // dropped.
                    if ( position >= 0 )
                    {
                        adapter.listener.onItemClick( v, adapter.getItem( position ) );
                    }
                }
                break;
        }
    }


    @Override
    public void onCheckedChanged( CompoundButton buttonView, boolean isChecked )
    {
        // Runs on every change of the checked state, whether from a tap or from setChecked in
        // SummaryAdapter.onBindViewHolder.
        if ( adapter.listener != null )
        {
            int position = getAdapterPosition();
            if ( position >= 0 )
            {
                adapter.listener.onItemChecked( buttonView, adapter.getItem( position ), isChecked );
            }
        }
    }
}
