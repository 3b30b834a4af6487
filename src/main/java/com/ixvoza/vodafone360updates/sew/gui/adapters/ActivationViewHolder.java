/*
 * Holds the views of one activation row, whose layout contains both a title separator and an app
 * card that the adapter shows one at a time. The constructor looks up the child views and sets up
 * the progress bar with two looks: the adapter's shared spinner for indeterminate states and a
 * horizontal drawable for download percentages. Clicks are not handled.
 */
package com.ixvoza.vodafone360updates.sew.gui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.utils.views.SpinnerDrawable;

public class ActivationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
    public View rootView;
    public ImageView stateIcon, appIcon;
    public TextView appName, appDescription, separatorText;
    public ProgressBar progressBar;
    public View cardContainer, separatorContainer;
    final ActivationAdapter adapter;


    public ActivationViewHolder( ActivationAdapter adapter, View v )
    {
        super( v );

        this.adapter = adapter;
        rootView = v;
        separatorContainer = v.findViewById( R.id.rl_separator_container );
        cardContainer = v.findViewById( R.id.rl_card_container );
        separatorText = (TextView)v.findViewById( R.id.tv_separator );
        appName = (TextView)v.findViewById( R.id.tv_app_name );
        appDescription = (TextView)v.findViewById( R.id.tv_app_desc );
        appIcon = (ImageView)v.findViewById( R.id.iv_app_icon );
        stateIcon = (ImageView)v.findViewById( R.id.iv_state );
        progressBar = (ProgressBar)v.findViewById( R.id.pb_progress );

        // The first holder creates the spinner and later holders reuse it, so every row draws the
        // same drawable instance.
        if ( adapter.indeterminateDrawable == null )
        {
            adapter.indeterminateDrawable = new SpinnerDrawable( adapter.context );
        }
        progressBar.setIndeterminateDrawable( adapter.indeterminateDrawable );
        progressBar.setProgressDrawable( adapter.context.getResources().getDrawable( R.drawable.progressbar_horizontal_catalogue ) );
        // Rows start indeterminate; updateItem switches to determinate only while a download has a
        // known percentage.
        progressBar.setIndeterminate( true );
        // Progress values are percentages, so 40 fills the bar to 40 of 100.
        progressBar.setMax( 100 );
    }


    @Override
    public void onClick( View v )
    {

    }
}
