/*
 * Completion callback for the fetch started by refreshMessages. It stops the spinner and clears
 * pendingRequest so rows can be opened again, and on success it reloads the messages into the
 * adapter.
 */
package com.ixvoza.vodafone360updates.gui.fragment.messagecenter;

import com.urbanairship.richpush.i;

class MessagesFetchCallback implements i {

  final EmbeddedMessageCenterFragment fragment;

  MessagesFetchCallback(EmbeddedMessageCenterFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void a(boolean success) {
    if(fragment.swipeRefresh != null) {
      fragment.swipeRefresh.setRefreshing(false);
    }
    // Reset pending request reference.
    fragment.pendingRequest = null;

    // Load new messages.
    if(success) {
      fragment.loadMessages();
      fragment.adapter.setMessages(fragment.messages);
    }

    // Show/hide empty state.
    fragment.updateEmptyState();
  }
}
