/*
 * Connects the swipe-to-refresh gesture to refreshMessages, which shows the spinner and starts a
 * new fetch through the inbox.
 */
package com.ixvoza.vodafone360updates.gui.fragment.messagecenter;

import android.support.v4.widget.SwipeRefreshLayout;

class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {

  final EmbeddedMessageCenterFragment fragment;

  RefreshListener(final EmbeddedMessageCenterFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onRefresh() {
    fragment.refreshMessages();
  }
}
