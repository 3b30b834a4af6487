package com.ixvoza.vodafone360updates.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.reporting.SmapiController;

/**
 * Utils to manage dialog creation.
 */
public class DialogUtils
{
    /**
     * Show non cancellable dialog, which user can close by choosing any of available buttons
     */
    public static AlertDialog showConfirmDialog( Activity activity, String title, String message,
            String button1, OnClickListener l1, String button2, OnClickListener l2, String screenId )
    {
        // The screen report is sent before the dialog is built, and only when a screen id is
        // given.
        if( !TextUtils.isEmpty( screenId ) ) SmapiController.getInstance().sendScreenShown( screenId );
        // The buttons are passed in swapped order, so button2 becomes the negative button and
        // button1 the positive one. No cancel listener is set because the dialog cannot be
        // cancelled.
        AlertDialog dialog = createDialog( activity, title, message, button2, l2, button1, l1, null );
        // Together with the next line, this means back and outside touches are ignored; only a
        // button closes the dialog.
        dialog.setCancelable( false );
        dialog.setCanceledOnTouchOutside( false );
        dialog.show();
        return dialog;
    }

    /**
     * Shows the dialog
     * @param context the activity context
     * @param title the title of the dialog
     * @param message the message of the dialog
     * @param button1 first button title
     * @param l1 listener for first button
     * @param button2 second button title
     * @param l2 listener for second button
     * @param onCancel listener called when the dialog is cancelled
     * @param nonCancel if true, the dialog cannot be cancelled
     */
    public static void showCancelableDialog( Activity context, String title, String message, String button1, OnClickListener l1,
            String button2, OnClickListener l2, final OnCancelListener onCancel, boolean nonCancel )
    {
        AlertDialog dialog = createDialog( context, title, message, button1, l1, button2, l2, onCancel );
        // nonCancel inverts into setCancelable, so true blocks back-key cancellation.
        dialog.setCancelable( !nonCancel );
        dialog.show();
    }

    /**
     * Builds the dialog without showing it. button1 maps to the negative slot and button2 to the
     * positive slot, and an empty title or button label is left out entirely.
     */
    public static AlertDialog createDialog( Context context, String title, String message, String button1, OnClickListener l1,
            String button2, OnClickListener l2, OnCancelListener onCancel )
    {
        AlertDialog.Builder builder = new AlertDialog.Builder( context, R.style.MyAlertDialogStyle );
        if( !TextUtils.isEmpty( title ) ) builder.setTitle( title );
        builder.setMessage( message );
        if( !TextUtils.isEmpty( button1 ) )
        {
            builder.setNegativeButton( button1, l1 );
        }
        if( !TextUtils.isEmpty( button2 ) )
        {
            builder.setPositiveButton( button2, l2 );
        }
        if( onCancel != null )
        {
            builder.setOnCancelListener( onCancel );
        }
        AlertDialog dialog = builder.create();
        // Button styling runs on show because getButton returns the buttons only once the dialog
        // has been shown.
        dialog.setOnShowListener( new DialogButtonStyler( context, dialog ) );
        return dialog;
    }

    public static void ignoreActivity( Activity activity )
    {
    }

    /**
     * The listener gets the adapter's tracked selection on confirm, not the index of the button
     * that was clicked.
     */
    public static void showSingleChoiceDialog( Context context, String title, final String[] items, final String[] itemValues,
            int selected, String button1, OnClickListener listener )
    {
        AlertDialog.Builder builder = new AlertDialog.Builder( context, R.style.MyAlertDialogStyle );
        final SingleChoiceAdapter adapter = new SingleChoiceAdapter( context, R.layout.single_choice_item, items, selected );
        builder.setTitle( title );
        builder.setSingleChoiceItems( adapter, selected, listener );
        builder.setPositiveButton( button1, new ChoiceClickListener( listener, adapter ) );
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener( new PositiveButtonStyler( dialog, context ) );
        // The list view exists only after create(), so this must follow builder.create(). It
        // replaces the item click handling set up by setSingleChoiceItems.
        dialog.getListView().setOnItemClickListener( new ChoiceItemClickListener( adapter, itemValues, items ) );
        dialog.show();
    }
}
