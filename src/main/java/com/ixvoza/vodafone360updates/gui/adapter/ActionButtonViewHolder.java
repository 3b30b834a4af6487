/*
 * Holds the header row of the navigation menu: a single action icon whose clicks go to the
 * adapter's listener. On API 19 and above it pushes its container down by the status bar height,
 * and it binds no data.
 */
package com.ixvoza.vodafone360updates.gui.adapter;

import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.utils.Helper;

class ActionButtonViewHolder extends NavigationMenuViewHolder implements View.OnClickListener{

    private ImageView icon;

    public ActionButtonViewHolder(NavigationMenuAdapter adapter, View itemView) {
        super(adapter, itemView);
        icon = (ImageView)itemView.findViewById(R.id.nav_menu_action);
        if(Build.VERSION.SDK_INT >= 19){
            RelativeLayout container = (RelativeLayout)itemView.findViewById(R.id.nav_menu_action_container);
            if(container != null){
                RecyclerView.LayoutParams actionButtonLayoutParams = (RecyclerView.LayoutParams)container.getLayoutParams();
                // Adds to the margin set by the layout rather than replacing it. This runs once
                // per created holder, because bind does nothing.
                actionButtonLayoutParams.topMargin += Helper.getStatusBarHeight(adapter.context);
            }
        }
        icon.setOnClickListener(this);
    }

    @Override
    void bind(int position) {

    }

    @Override
    public void onClick(View v) {
        if(adapter.listener != null){
            adapter.listener.onActionButtonClicked();
        }
    }
}
