/*
 * Receives checkbox toggles and row clicks from summary rows, each with the service at that row's
 * current adapter position.
 */
package com.ixvoza.vodafone360updates.sew.gui.adapters;

import android.view.View;
import android.widget.CompoundButton;

import com.ixvoza.vodafone360updates.sew.model.ServiceDetails;

public interface SummaryItemListener
{
    void onItemChecked( CompoundButton checkbox, ServiceDetails service, boolean isChecked );
    void onItemClick( View v, ServiceDetails service );
}
