/*
 * Shows one menu option row and turns a tap on its container into an openFragment call on the
 * adapter's listener. Both bind and onClick subtract one from the position to skip the header, so
 * position 1 reads item 0.
 */
package com.ixvoza.vodafone360updates.gui.adapter;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.common.NavMenuItem;
import com.ixvoza.vodafone360updates.utils.views.RelativeLayoutEvent;

class OptionViewHolder extends NavigationMenuViewHolder implements View.OnClickListener {

    private RelativeLayoutEvent container;
    private ImageView icon;
    private TextView title;

    public OptionViewHolder(NavigationMenuAdapter adapter, View itemView) {
        super(adapter, itemView);
        icon = (ImageView)itemView.findViewById(R.id.iv_icon_menu);
        title = (TextView)itemView.findViewById(R.id.tv_title_menu);
        container = (RelativeLayoutEvent)itemView.findViewById(R.id.nav_container);
        container.setOnClickListener(this);
    }

    @Override
    void bind(int position) {
        // Position 0 never reaches here, because the adapter gives it view type 0 and an
        // ActionButtonViewHolder.
        NavMenuItem navMenuItem = adapter.items.get(position - 1);
        icon.setImageDrawable(ContextCompat.getDrawable(adapter.context, navMenuItem.getIconResId()));
        title.setText(navMenuItem.getTitle());
        container.setAction(navMenuItem.getTrackingEvent());
        container.setLabel(navMenuItem.getTitle());
    }

    @Override
    public void onClick(View v) {
        if(adapter.listener != null) {
            // -1 means the view is no longer bound to an adapter position
            int itemPosition = getAdapterPosition();
            if(itemPosition != -1) {
                NavMenuItem navMenuItem = adapter.items.get(itemPosition - 1); //Take into account the action button
                // A non-empty subtitle takes precedence over the logout flag and the item's
                // fragment. It is passed as the source, with a null fragment.
                if (!TextUtils.isEmpty(navMenuItem.getSubtitle())) {
                    adapter.listener.openFragment(null, navMenuItem.getSubtitle(), false);
                } else if (navMenuItem.isLogout()) {
                    // Logout passes neither a fragment nor a source, only logOut set to true.
                    adapter.listener.openFragment(null, null, true);
                } else {
                    adapter.listener.openFragment(navMenuItem.createFragment(), null, false);
                }
            }
        }
    }

}
