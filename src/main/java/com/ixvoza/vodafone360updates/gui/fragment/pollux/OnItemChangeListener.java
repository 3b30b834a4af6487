/*
 * Single-method callback that reports an item change as rank and refItemPos.
 */
package com.ixvoza.vodafone360updates.gui.fragment.pollux;

public interface OnItemChangeListener {
  void onItemChanged(int rank, int refItemPos);
}
