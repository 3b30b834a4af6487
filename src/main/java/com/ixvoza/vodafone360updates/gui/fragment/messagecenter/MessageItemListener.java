/*
 * Receives row events from the list adapter. A click opens the message at that row in a new
 * screen, and a selection change adds or removes the row's a() value in the shared selectedIds and
 * then refreshes the toolbar.
 */
package com.ixvoza.vodafone360updates.gui.fragment.messagecenter;

import com.urbanairship.richpush.m;
import com.ixvoza.vodafone360updates.gui.adapter.messages.MessageActionListener;

class MessageItemListener implements MessageActionListener {

  final EmbeddedMessageCenterFragment fragment;

  MessageItemListener(EmbeddedMessageCenterFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onItemClick(int position) {
    // Prevent opening new fragment while refreshing.
    if(fragment.pendingRequest == null) {
      // Positions outside 0 to size minus 1, including -1, are ignored.
      if (position > -1 && position < fragment.messages.size()) {
        String mid = fragment.messages.get(position).a();
        fragment.logDebug("Starting fragment for message: " + mid);

        // Start new fragment.
        fragment.openFragment(EmbeddedMessageFragment.newInstance(mid));
      }
    }
  }

  @Override
  public void onItemSelectionChanged(int position, boolean selected) {
    fragment.logDebug("Icon click in position '" + position + "'");
    m message = fragment.messages.get(position);
    if(selected) {
      // Because this is a set, selecting the same row twice still leaves one entry.
      fragment.selectedIds.add(message.a());
    } else {
      fragment.selectedIds.remove(message.a());
    }
    fragment.updateToolbar();
  }
}
