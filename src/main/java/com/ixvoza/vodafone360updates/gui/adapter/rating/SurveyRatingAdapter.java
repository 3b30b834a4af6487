/*
 * Shows one cell per integer from ratingMin to ratingMax inclusive for one survey question, and
 * keeps the chosen value in currentAnswer. A tap stores the value, redraws every cell so only that
 * one looks selected, then passes the question's position and the value to the listener.
 */
package com.ixvoza.vodafone360updates.gui.adapter.rating;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.gui.fragment.pollux.OnItemChangeListener;

/**
 * Grid of the rating values of one survey question, from ratingMin to ratingMax. A tap on a value
 * reports the question position and the chosen value to the listener.
 */
public class SurveyRatingAdapter extends RecyclerView.Adapter<SurveyRatingAdapter.RatingViewHolder> {

    private final Context context;
    private final int ratingMin;
    private final int ratingMax;
    /**
     * Position of the question, not of a cell; it is handed to the listener unchanged.
     */
    private final int position;
    private int currentAnswer;
    private final OnItemChangeListener listener;

    public SurveyRatingAdapter(Context context, int ratingMin, int ratingMax, int position, int currentAnswer,
                               OnItemChangeListener listener) {
        super();
        this.context = context;
        this.ratingMin = ratingMin;
        this.ratingMax = ratingMax;
        this.position = position;
        this.currentAnswer = currentAnswer;
        this.listener = listener;
    }

    @Override
    public RatingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.pollux_survey_rating_item, parent, false);
        return new RatingViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RatingViewHolder holder, int itemPosition) {
        // The cell index is offset by ratingMin: with 1 to 5, index 0 shows 1 and index 4 shows 5.
        final int value = ratingMin + itemPosition;
        holder.tvRating.setText(String.valueOf(value));
        // The value chosen earlier (-1: none yet) is shown selected.
        holder.tvRating.setSelected(value == currentAnswer);
        holder.tvRating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentAnswer = value;
                // A full redraw, so the cell chosen before loses its selected look.
                notifyDataSetChanged();
                // With no listener the selection still changes on screen.
                if (listener != null) {
                    listener.onItemChanged(position, value);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Inclusive count: a range of 1 to 5 gives 5 cells.
        return ratingMax - ratingMin + 1;
    }

    static class RatingViewHolder extends RecyclerView.ViewHolder {
        final TextView tvRating;

        RatingViewHolder(View itemView) {
            super(itemView);
            tvRating = itemView.findViewById(R.id.tv_rating);
        }
    }
}
