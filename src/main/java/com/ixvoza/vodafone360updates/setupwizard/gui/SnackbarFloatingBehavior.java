/*
 * Keeps a button frame above a Snackbar inside a CoordinatorLayout. It declares a dependency on
 * any SnackbarLayout, and each time that view moves it lifts the frameButtons view by the part of
 * the snackbar on screen. The two-argument constructor lets the behaviour be set from layout
 * attributes.
 */
package com.ixvoza.vodafone360updates.setupwizard.gui;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.util.AttributeSet;
import android.view.View;

import com.ixvoza.vodafone360updates.R;

/**
 * Coordinator layout behaviour that moves the button frame up while a
 * SnackbarLayout is shown.
 */
public class SnackbarFloatingBehavior extends CoordinatorLayout.Behavior<View> {

    public SnackbarFloatingBehavior() {
        super();
    }

    public SnackbarFloatingBehavior(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(final CoordinatorLayout parent, final View child, final View dependency) {
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(final CoordinatorLayout parent, final View child, final View dependency) {

        if (dependency instanceof Snackbar.SnackbarLayout) {
            View view = parent.findViewById(R.id.frameButtons);
            if (view != null && view.getVisibility() == View.VISIBLE) {
                // Math.min caps the offset at 0, so the frame only moves up. For example, height
                // 120 and translation 40 give -80, and a translation of 120 or more gives 0.
                float translationY = Math.min(0, dependency.getTranslationY() - dependency.getHeight());
                view.setTranslationY(translationY);
            }
        }
        return true;
    }

}
