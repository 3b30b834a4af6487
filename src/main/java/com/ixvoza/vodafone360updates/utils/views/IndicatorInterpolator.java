package com.ixvoza.vodafone360updates.utils.views;

import android.view.animation.Interpolator;

/**
 * Runs the indicator's animation backwards: a dot that loses the selection shrinks back.
 */
class IndicatorInterpolator implements Interpolator {

    final PageIndicator indicator;

    IndicatorInterpolator(PageIndicator indicator) {
        this.indicator = indicator;
    }

    @Override
    public float getInterpolation(float value) {
        // Maps 0 to 1 and 1 to 0; for example, 0.25 gives 0.75.
        return Math.abs(1.0f - value);
    }
}
