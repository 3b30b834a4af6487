/*
 * Lets a screen react to certain keys while a soft keyboard is open, because pre-IME dispatch sees
 * them before the input method can consume them. At most one listener is held.
 */
package com.ixvoza.vodafone360updates.gui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.ixvoza.vodafone360updates.utils.Logger;

/**
 * Relative layout that passes back key and key code 16 events to a listener before the input
 * method handles them.
 */
public class SoftKeyboardListenerRelativeLayout extends RelativeLayout {

    private OnSoftKeyListener listener;

    public SoftKeyboardListenerRelativeLayout(Context context) {
        super(context);
    }

    public SoftKeyboardListenerRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SoftKeyboardListenerRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A later call replaces the listener; with null, events are only logged.
     */
    public final void setSoftKeyboardListener(OnSoftKeyListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        Logger.log("SoftKeyboardListenerView: dispatchKeyEventPreIme(" + event + ")");

        // The action is not checked, so the listener gets both the down and the up event of one
        // press.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_9) {
            if (listener != null) {
                listener.onPreImeKey(event);
            }
        }

        // The listener cannot consume the event: the superclass result is always returned, so
        // normal handling goes on.
        return super.dispatchKeyEventPreIme(event);
    }
}
