package com.ixvoza.vodafone360updates.sew.gui.fragments;

import android.view.MotionEvent;
import android.view.View;

/**
 * Consumes every touch so the views below the busy overlay get none.
 */
class TouchBlocker implements View.OnTouchListener {
    final SWVodafoneIdFragment fragment;

    TouchBlocker(SWVodafoneIdFragment swvodafoneidfragment) {
        fragment = swvodafoneidfragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionevent) {
        // Returning true consumes the event, so it never reaches the views under the overlay.
        return true;
    }
}
