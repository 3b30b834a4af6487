/*
 * Runs after each layout of the summary screen and decides whether the buttons frame covers part
 * of the service list. It adds up the heights and top margins of the list's attached children and
 * compares the total with the list height minus the buttons frame height. On overflow it sets the
 * overlap flag, shows the divider and adds a footer once; otherwise it clears the flag and hides
 * the divider. Either way it then shows the buttons.
 */
package com.ixvoza.vodafone360updates.setupwizard.gui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.ixvoza.vodafone360updates.R;

class ServiceListLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    
    private final SetupWizardSummaryActivity activity;
    
    ServiceListLayoutListener(final SetupWizardSummaryActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onGlobalLayout() {
        // Gets the height of the list and compares it to the predefined parent container.
        RecyclerView serviceList = (RecyclerView) activity.findViewById(R.id.rv_service_list);
        int visibleChildCount = serviceList.getChildCount();
        
        int viewHeight = 0;
        int buttonFrameHeight = activity.buttonsFrame.getHeight();
        int listHeightWithoutButtons = serviceList.getHeight();
        
        // The loop stops once overflow is proven. For example, a list of 1000, a frame of 200 and
        // children of 300 each: after three children the total is 900, which exceeds 800, so the
        // loop breaks.
        for (int i = 0; i < visibleChildCount; i++) {
            View childAt = serviceList.getChildAt(i);
            if (childAt != null) {
                viewHeight += childAt.getHeight();
                viewHeight += ((ViewGroup.MarginLayoutParams) childAt.getLayoutParams()).topMargin;
            }
            if (listHeightWithoutButtons - buttonFrameHeight < viewHeight) {
                break;
            }
        }
        
        if (listHeightWithoutButtons - buttonFrameHeight < viewHeight) {
            activity.buttonsOverlapFrame = true;
            activity.findViewById(R.id.list_divider).setVisibility(View.VISIBLE);
            
            // Add a footer view to the service list. Otherwise user
            // cannot see the last element in the list.
            if (!activity.footerShown) {
                activity.serviceAdapter.showFooter();
                activity.serviceAdapter.notifyItemInserted(activity.serviceAdapter.getItemCount() - 1);
                activity.footerShown = true;
            }
        } else {
            activity.buttonsOverlapFrame = false;
            activity.findViewById(R.id.list_divider).setVisibility(View.GONE);
        }
        activity.showButtons();
    }
    
}
