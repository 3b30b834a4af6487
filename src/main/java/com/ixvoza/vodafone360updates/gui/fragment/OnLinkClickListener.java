package com.ixvoza.vodafone360updates.gui.fragment;

import android.text.style.ClickableSpan;

import com.ixvoza.vodafone360updates.utils.helpers.LinkClickListener;

/**
 * A link of a screen's text; a tap on it, as a span or as a LinkClickListener, runs onClick.
 */
public abstract class OnLinkClickListener extends ClickableSpan implements LinkClickListener {

    @Override
    public void onLinkClicked(String label) {
        // Passes null as the widget, so an onClick reached this way must not use its view
        // argument.
        onClick(null);
    }
}
