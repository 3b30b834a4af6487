/*
 * When the dialog is shown, colours its positive button red and sets it bold in the default font
 * family.
 */
package com.ixvoza.vodafone360updates.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.widget.Button;

import com.ixvoza.vodafone360updates.R;

final class PositiveButtonStyler implements DialogInterface.OnShowListener
{

    final AlertDialog dialog;

    final Context context;

    PositiveButtonStyler( AlertDialog dialog, Context context )
    {
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public void onShow( DialogInterface dInterface )
    {
        // There is no null check, so the dialog must have a positive button or this throws when
        // the dialog is shown.
        Button neutral = dialog.getButton( DialogInterface.BUTTON_POSITIVE );
        neutral.setTextColor( context.getResources().getColor( R.color.catalogue_red ) );
        neutral.setTypeface( null, Typeface.BOLD );
    }

}
