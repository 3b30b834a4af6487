/*
 * Styles an alert dialog's buttons when the dialog is shown. Each button that exists gets the
 * Roboto Medium font loaded from the app's assets. The positive button is coloured red, and the
 * negative and neutral buttons are coloured dark grey. Each lookup is checked for null because a
 * dialog built without that button has none.
 */
package com.ixvoza.vodafone360updates.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.widget.Button;

import com.ixvoza.vodafone360updates.R;

final class DialogButtonStyler implements DialogInterface.OnShowListener
{

    final AlertDialog dialog;

    final Context context;

    DialogButtonStyler( Context context, AlertDialog dialog )
    {
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public void onShow( DialogInterface dInterface )
    {
        // The typeface is loaded from the assets on every show; it is not kept between calls.
        Typeface roboto = Typeface.createFromAsset( context.getAssets(), "fonts/Roboto-Medium.ttf" );
        // This variable holds the positive button, which is the one given the red colour.
        Button negative = dialog.getButton( DialogInterface.BUTTON_POSITIVE );
        if( negative != null )
        {
            negative.setTextColor( context.getResources().getColor( R.color.catalogue_red ) );
            negative.setTypeface( roboto );
        }
        // This variable holds the negative button, which is coloured dark grey.
        Button positive = dialog.getButton( DialogInterface.BUTTON_NEGATIVE );
        if( positive != null )
        {
            positive.setTextColor( context.getResources().getColor( R.color.dark_grey ) );
            positive.setTypeface( roboto );
        }
        Button neutral = dialog.getButton( DialogInterface.BUTTON_NEUTRAL );
        if( neutral != null )
        {
            neutral.setTextColor( context.getResources().getColor( R.color.dark_grey ) );
            neutral.setTypeface( roboto );
        }
    }
}
