package com.ixvoza.vodafone360updates.gui.adapter.messages;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.urbanairship.richpush.m;
import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.communication.entities.Link;
import com.ixvoza.vodafone360updates.gui.utils.images.ImageLoader;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists the Message Center messages. The messages list and the selected ids are the caller's own
 * objects: the listener changes the selection, the adapter only shows it.
 */
public class MessageListAdapter extends RecyclerView.Adapter<MessageViewHolder> {

  final Context context;
  final ImageLoader imageLoader;
  final Set<String> selectedIds;
  final MessageActionListener listener;
  List<m> messages;
  /**
   * Ids selected when snapshotSelection ran; their rows turn back from the selected look when
   * they are bound next.
   */
  final Set<String> previousSelection = new HashSet<>();

  public MessageListAdapter(Context context, ImageLoader imageLoader, List<m> messages, Set<String> selectedIds,
      MessageActionListener listener) {
    super();
    this.context = context;
    this.imageLoader = imageLoader;
    this.messages = messages;
    this.selectedIds = selectedIds;
    this.listener = listener;
  }

  @Override
  public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_center_item, parent, false);
    return new MessageViewHolder(this, v);
  }

  @Override
  public void onBindViewHolder(MessageViewHolder holder, int position) {
    m message = messages.get(position);
    // Selection is looked up in the caller's set on every bind, so a row keeps its selected look
    // across setMessages while the set still holds its key.
    boolean selected = selectedIds.contains(message.a());

    holder.title.setText(message.c());
    // Unread messages are shown bold.
    holder.title.setTypeface(null, message.isRead() ? Typeface.NORMAL : Typeface.BOLD);
    holder.itemView.setSelected(selected);

    // The selected icon wins over the message's own image. Without an image URL, the default
    // messages icon is shown.
    if (selected) {
      holder.icon.setImageResource(R.drawable.message_item_selected);
    } else if (TextUtils.isEmpty(message.m())) {
      holder.icon.setImageResource(R.drawable.menu_messages);
    } else {
      imageLoader.displayLink(holder.icon, new Link(message.m(), null));
    }

    // remove() makes the turn-back play once, on the first bind after the snapshot where the
    // message is no longer selected. A still-selected message keeps its entry.
    if (!selected && previousSelection.remove(message.a())) {
      // Turn the icon back from the selected look.
      holder.icon.setRotationY(90f);
      holder.icon.animate().rotationY(0f).start();
    }
  }

  @Override
  public int getItemCount() {
    return messages.size();
  }

  /**
   * Shows a new list of messages.
   */
  public void setMessages(List<m> messages) {
    // Keeps the caller's list itself, without copying it.
    this.messages = messages;
    notifyDataSetChanged();
  }

  /**
   * Remembers the current selection before it is cleared.
   */
  public void snapshotSelection() {
    // Call before the caller clears selectedIds and then notifies, so the rows that were selected
    // animate back.
    previousSelection.clear();
    previousSelection.addAll(selectedIds);
  }

  void onItemClick(int position) {
    // NO_POSITION comes when the row is being removed or the data changed since layout; such
    // clicks are dropped.
    if (position != RecyclerView.NO_POSITION) {
      listener.onItemClick(position);
    }
  }

  void onIconClick(int position) {
    if (position != RecyclerView.NO_POSITION) {
      // The new state is the opposite of the current set membership. The listener is expected to
      // update selectedIds before the row is rebound here.
      boolean selected = !selectedIds.contains(messages.get(position).a());
      listener.onItemSelectionChanged(position, selected);
      notifyItemChanged(position);
    }
  }
}
