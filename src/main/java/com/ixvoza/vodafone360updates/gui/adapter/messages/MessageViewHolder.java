/*
 * Holds the icon and title views of one message row and forwards taps to the adapter. A tap on the
 * row goes to onItemClick and a tap on the icon to onIconClick, each with the holder's current
 * adapter position.
 */
package com.ixvoza.vodafone360updates.gui.adapter.messages;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvoza.vodafone360updates.R;

/**
 * One message row: a click on the row opens the message, a click on the icon selects it.
 */
class MessageViewHolder extends RecyclerView.ViewHolder {

  final MessageListAdapter adapter;
  final ImageView icon;
  final TextView title;

  MessageViewHolder(final MessageListAdapter adapter, View itemView) {
    super(itemView);
    this.adapter = adapter;
    icon = (ImageView) itemView.findViewById(R.id.iv_message_icon);
    title = (TextView) itemView.findViewById(R.id.tv_message_title);

    itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The position is read at click time and can be NO_POSITION while the row is being
        // removed; the adapter ignores that value.
        adapter.onItemClick(getAdapterPosition());
      }
    });
    icon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        adapter.onIconClick(getAdapterPosition());
      }
    });
  }
}
