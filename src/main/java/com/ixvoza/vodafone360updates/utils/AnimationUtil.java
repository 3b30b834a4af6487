package com.ixvoza.vodafone360updates.utils;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;

/**
 * Fade animations that also set a view's final visibility.
 */
public class AnimationUtil {

    /**
     * Fade in and shows a View. Utility method to handle animations for custom
     * views included in a view.
     *
     * @param view The view to fade in.
     * @param durationMillis Duration of the fade-in animation.
     * @param visibility The visibility to set on the view.
     */
    private static void fadeIn(View view, int durationMillis, final int visibility) {
        // Null views are ignored, so callers need no null check.
        if (view != null) {
            final Animation fadeInAnimation = new AlphaAnimation(0, 1);
            fadeInAnimation.setInterpolator(new DecelerateInterpolator());
            fadeInAnimation.setDuration(durationMillis);

            // false means each child keeps its own interpolator instead of sharing the set's.
            AnimationSet fadeInAnimationSet = new AnimationSet(false);
            fadeInAnimationSet.addAnimation(fadeInAnimation);

            // setAnimation only attaches the animation; it plays when the view is next drawn after
            // the visibility change.
            view.setAnimation(fadeInAnimationSet);
            view.setVisibility(visibility);
        }
    }

    /**
     * Fade in and shows a View. Utility method to handle animations for custom
     * views included in a view.
     *
     * @param view The view to fade in.
     * @param durationMillis Duration of the fade-in animation.
     */
    public static void fadeIn(View view, int durationMillis) {
        fadeIn(view, durationMillis, View.VISIBLE);
    }

    /**
     * Fade out and hides a View. Utility method to handle animations for
     * custom views included in a view.
     *
     * @param view The view to fade out.
     * @param durationMillis Durtation of the fade-out animation.
     */
    public static void fadeOut(View view, int durationMillis) {
        // The public overload always hides with GONE, removing the view from layout.
        fadeOut(view, durationMillis, View.GONE, null);
    }

    /**
     * Fade out and hides a View. Utility method to handle animations for
     * custom views included in a view.
     *
     * @param view The view to fade out.
     * @param durationMillis Durtation of the fade-out animation.
     * @param visibility The visibility (e.g. {@link View.GONE} or
     *                   {@link View.INVISIBLE}) to set on the view
     *                   after the animation.
     * @param listener Animation listener to receive animation events.
     */
    private static void fadeOut(View view, int durationMillis, final int visibility,
            Animation.AnimationListener listener) {
        // Does nothing for a null view, and then the listener is never called.
        if (view != null) {
            final Animation fadeOutAnimation = new AlphaAnimation(1, 0);
            fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
            fadeOutAnimation.setDuration(durationMillis);

            AnimationSet fadeOutAnimationSet = new AnimationSet(false);
            if (listener != null) {
                fadeOutAnimationSet.setAnimationListener(listener);
            }
            fadeOutAnimationSet.addAnimation(fadeOutAnimation);

            view.setAnimation(fadeOutAnimationSet);
            // The visibility is set at the start, not after the fade. For GONE or INVISIBLE the
            // view may vanish at once instead of fading.
            view.setVisibility(visibility);
        }
    }
}
