/*
 * Runs the default change animation and adds a vertical scale animation to item views tagged for
 * it. An item's tag picks the target: a root tag scales each direct child tagged as an animation
 * container, and a container tag scales the item itself. The new holder grows from zero height,
 * and if it is not tagged the old holder shrinks instead. Scales are kept after they finish and
 * are cleared from the old view once its change ends.
 */
package com.ixvoza.vodafone360updates.utils.views;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

class ScaleItemAnimator extends DefaultItemAnimator {

    final CustomRecyclerView recyclerView;

    ScaleItemAnimator(CustomRecyclerView recyclerView) {
        super();
        this.recyclerView = recyclerView;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromLeft, int fromTop, int toLeft,
                                 int toTop) {
        // The default change animation still runs; its return value is ignored.
        super.animateChange(oldHolder, newHolder, fromLeft, fromTop, toLeft, toTop);
        // When both holders are the same object the item changes in place, and no scale is added.
        if (oldHolder != newHolder) {
            // The new holder takes priority; the old holder is checked only if the new one is
            // null, untagged or not a ViewGroup.
            if (newHolder != null && newHolder.itemView.getTag() != null && newHolder.itemView instanceof ViewGroup &&
                    ( newHolder.itemView.getTag().equals(CustomRecyclerView.rootViewName) || newHolder.itemView.getTag().equals(CustomRecyclerView.animationContainerName)) ) {
                if (newHolder.itemView.getTag().equals(CustomRecyclerView.rootViewName)) {
                    ViewGroup container = (ViewGroup) newHolder.itemView;
                    for (int i = 0; i < container.getChildCount(); i++) {
                        View child = container.getChildAt(i);
                        if (child.getTag() != null && child.getTag().equals(CustomRecyclerView.animationContainerName)) {
                            // Tagged children of the new item grow from zero height to full
                            // height.
                            child.startAnimation(createScaleAnimation(0,1));
                        }
                    }
                } else {
                    newHolder.itemView.startAnimation(createScaleAnimation(0,1));
                }
            } else if (oldHolder != null && oldHolder.itemView.getTag() != null && oldHolder.itemView instanceof ViewGroup &&
                    ( oldHolder.itemView.getTag().equals(CustomRecyclerView.rootViewName) || oldHolder.itemView.getTag().equals(CustomRecyclerView.animationContainerName)) ) {
                if (oldHolder.itemView.getTag().equals(CustomRecyclerView.rootViewName)) {
                    ViewGroup container = (ViewGroup) oldHolder.itemView;
                    for (int i = 0; i < container.getChildCount(); i++) {
                        View child = container.getChildAt(i);
                        if (child.getTag() != null && child.getTag().equals(CustomRecyclerView.animationContainerName)) {
                            // Tagged children of the old item shrink from full height to zero.
                            child.startAnimation(createScaleAnimation(1,0));
                        }
                    }
                } else {
                    oldHolder.itemView.startAnimation(createScaleAnimation(1,0));
                }
            }
        }
        // Every call reports that animations are pending, whatever the default animator returned.
        return true;
    }

    @Override
    public void onChangeFinished(RecyclerView.ViewHolder item, boolean oldItem) {
        super.onChangeFinished(item, oldItem);
        // The old view may be recycled, so its kept collapsed scale is removed.
        if (oldItem && item != null) {
            item.itemView.clearAnimation();
            if (item.itemView instanceof ViewGroup) {
                ViewGroup container = (ViewGroup) item.itemView;
                // Only direct children tagged as animation containers are cleared, matching the
                // children that animateChange scales.
                for (int i = 0; i < container.getChildCount(); i++) {
                    View child = container.getChildAt(i);
                    if (child.getTag() != null && child.getTag().equals(CustomRecyclerView.animationContainerName)) {
                        child.clearAnimation();
                    }
                }
            }
        }
    }

    private Animation createScaleAnimation(float fromXY, float toXY) {
        // The x scale stays at 1 and the pivot is at the top left corner, so only the height
        // changes, and it changes from the top edge.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1, fromXY, toXY);
        // The change duration is used so the scale lasts as long as the default change animation.
        scaleAnimation.setDuration(getChangeDuration());
        scaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        // The end scale is kept after the animation ends, which is why onChangeFinished clears it
        // from the old view.
        scaleAnimation.setFillAfter(true);
        return scaleAnimation;
    }
}
