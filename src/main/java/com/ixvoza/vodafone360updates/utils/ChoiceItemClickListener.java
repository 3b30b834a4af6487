/*
 * Handles a tap on a row of the single-choice list by moving the adapter's selection to that row
 * and, when item values were supplied, reporting the choice.
 */
package com.ixvoza.vodafone360updates.utils;

import android.view.View;
import android.widget.AdapterView;

import com.ixvoza.vodafone360updates.reporting.SmapiController;

final class ChoiceItemClickListener implements AdapterView.OnItemClickListener
{

    final String[] values;

    final String[] names;

    final SingleChoiceAdapter adapter;

    ChoiceItemClickListener( SingleChoiceAdapter adapter, String[] values, String[] names )
    {
        this.adapter = adapter;
        this.values = values;
        this.names = names;
    }

    @Override
    public void onItemClick( AdapterView< ? > parent, View v, int position, long id )
    {
        adapter.setSelected( position );
        // values and names must be parallel arrays at least as long as the list. A null values
        // array skips reporting.
        if( values != null )
        {
            SmapiController.getInstance().sendAppDownloadSimple( "button", values[position], names[position] );
        }
        return;
    }
}
