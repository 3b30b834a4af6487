/*
 * Mutable state of one activation row: status code, progress and install-or-update flag, changed
 * and redrawn by ActivationAdapter.updateItem.
 */
package com.ixvoza.vodafone360updates.sew.gui.adapters;

public class ActivationItem
{
    public int status;
    public String packageName;
    public boolean isUpdate;
    final ActivationAdapter adapter;

    public int progress;


    public ActivationItem( ActivationAdapter adapter )
    {
        this.adapter = adapter;
    }

}
