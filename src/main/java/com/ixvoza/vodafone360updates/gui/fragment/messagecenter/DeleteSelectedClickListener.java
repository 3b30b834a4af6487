/*
 * Deletes each message whose a() value is in the fragment's selectedIds, but only when ay.j()
 * returns true and something is selected. It walks fragment.messages once, calling j() on each
 * match and removing it. It then passes the ids to the inbox's b(), clears the selection and
 * notifies the adapter, toolbar and empty view.
 */
package com.ixvoza.vodafone360updates.gui.fragment.messagecenter;

import android.view.View;

import com.urbanairship.ay;
import com.urbanairship.richpush.b_2;
import com.urbanairship.richpush.m;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class DeleteSelectedClickListener implements View.OnClickListener {

  final EmbeddedMessageCenterFragment fragment;

  DeleteSelectedClickListener(EmbeddedMessageCenterFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View view) {
    if(!ay.j()) {
      fragment.logDebug("UA is not flying. Do not delete messages.");
    } else if(fragment.selectedIds.size() > 0) {
      List<Integer> removedPositions = new ArrayList<>(fragment.selectedIds.size());
      Iterator<m> iterator = fragment.messages.iterator();
      // i is a position in the list as it was before any removal, because it is still incremented
      // after a match is removed.
      int i = 0;
      while(iterator.hasNext()) {
        m message = iterator.next();
        if(fragment.selectedIds.contains(message.a())) {
          message.j();
          removedPositions.add(i);
          iterator.remove();
          if(removedPositions.size() == fragment.selectedIds.size()) {
            // No need to check for the remaining messages.
            break;
          }
        }
        i++;
      }
      b_2 inbox = fragment.getInbox();
      if(inbox != null) {
        inbox.b(fragment.selectedIds);
        // The set is cleared only after b() has received it; clearing it first would hand b() an
        // empty set.
        fragment.selectedIds.clear();
        i = 0;
        // Each earlier notification moves later rows up by one, so pos minus the number already
        // notified gives the current row: original positions 1 and 3 notify 1, then 2.
        for(Integer pos : removedPositions) {
          fragment.adapter.notifyItemRemoved(pos - i);
          i++;
        }

        fragment.updateToolbar();
        fragment.updateEmptyState();
      }
    }
  }
}
