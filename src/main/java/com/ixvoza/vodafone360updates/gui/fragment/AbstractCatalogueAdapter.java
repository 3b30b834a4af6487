package com.ixvoza.vodafone360updates.gui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Base of the simple lists of the screens: rows that tell a listener which one was tapped.
 */
public abstract class AbstractCatalogueAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Told which row was tapped.
     */
    public interface OnItemClickedListener {
        void onItemSelected(View v, int position);
    }

    /**
     * May be null; taps are then ignored.
     */
    protected final OnItemClickedListener listener;

    protected AbstractCatalogueAdapter(OnItemClickedListener listener) {
        this.listener = listener;
    }

    /**
     * Makes a tap on the row's view report the row's position.
     */
    protected void bindClick(final VH holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, so it is right after rows moved; NO_POSITION,
                // while the row is being removed or laid out, drops the tap.
                int position = holder.getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onItemSelected(v, position);
                }
            }
        });
    }
}
