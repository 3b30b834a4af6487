/*
 * Wraps a dialog button listener so that a button click reports the adapter's current selection.
 */
package com.ixvoza.vodafone360updates.utils;

import android.content.DialogInterface;

final class ChoiceClickListener implements DialogInterface.OnClickListener
{

    final SingleChoiceAdapter adapter;

    final DialogInterface.OnClickListener listener;

    ChoiceClickListener( DialogInterface.OnClickListener listener, SingleChoiceAdapter adapter )
    {
        this.listener = listener;
        this.adapter = adapter;
    }

    @Override
    public void onClick( DialogInterface dInterface, int position )
    {
        // The position argument is dropped and the adapter's selected index is passed instead.
        listener.onClick( dInterface, adapter.getSelected() );
    }

}
