/*
 * Supplies the rows for a single-choice dialog list. Each row shows an item's text and a radio
 * button, checked only for the row at the stored selected index. setSelected redraws the list so
 * the check mark moves, and getSelected reports the index to the dialog's button listener.
 */
package com.ixvoza.vodafone360updates.utils;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixvoza.vodafone360updates.R;

class SingleChoiceAdapter extends ArrayAdapter< String >
{
    private String[] items;

    /**
     * Index of the checked row. A value outside the item range, such as -1, leaves every row
     * unchecked.
     */
    private int selected;

    /**
     * Holds only the holder of the most recently bound row, because each getView call replaces it.
     */
    private ViewHolder holder;

    public SingleChoiceAdapter( Context context, int textViewResourceId, String[] items, int selected )
    {
        super( context, textViewResourceId, items );
        this.items = items;
        this.selected = selected;
    }
    
    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {
        LayoutInflater vi = (LayoutInflater)getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );

        // A new row is inflated and its child views are looked up once, then cached in the row's
        // tag for reuse.
        if( convertView == null )
        {
            convertView = vi.inflate( R.layout.single_choice_item, null );
            holder = new ViewHolder( this );
            holder.radioButton = ( RadioButton )convertView.findViewById( R.id.control );
            // On API 19 and lower the radio drawable is set explicitly
            if( Build.VERSION.SDK_INT <= 19 ) holder.radioButton.setButtonDrawable( getContext().getResources().getDrawable( R.drawable.radio_button_drawables ) );
            holder.titleView = ( TextView )convertView.findViewById( R.id.title );
            convertView.setTag( holder );
        }
        else
        {
            // A recycled row reuses the views cached in its tag instead of looking them up again.
            holder = ( ViewHolder )convertView.getTag();
        }

        holder.titleView.setText( items[position] );
        // The row is checked only when its position equals the stored index.
        boolean checked = selected == position;
        holder.radioButton.setChecked( checked );

        return convertView;
    }
    
    public void setSelected( int selected )
    {
        // Calls that repeat the current selection are ignored.
        if( this.selected != selected )
        {
            this.selected = selected;
            // Redraws the visible rows so the old row loses its check and the new row gains it.
            notifyDataSetChanged();
        }
    }
    
    public int getSelected()
    {
        return selected;
    }
};
