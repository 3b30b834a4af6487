package com.ixvoza.vodafone360updates.gui.adapter.messages;

/**
 * Receives the clicks on the rows of {@link MessageListAdapter}; positions are adapter positions.
 */
public interface MessageActionListener {

  /**
   * The row was clicked: open the message.
   */
  void onItemClick(int position);

  /**
   * The row's icon was clicked: the message is now selected or no longer selected.
   */
  void onItemSelectionChanged(int position, boolean selected);
}
