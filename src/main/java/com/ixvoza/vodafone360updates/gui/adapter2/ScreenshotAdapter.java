/*
 * Shows an application's carousel links as a row of images in a RecyclerView. The list is fixed
 * when the adapter is built. It is empty when the item has no links or no carousel. Each image is
 * loaded through the application's secondary ImageLoader, which is also given the row's progress
 * bar and a broken-image drawable. A tap reports the row's current adapter position to the
 * listener.
 */
package com.ixvoza.vodafone360updates.gui.adapter2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ixvoza.vodafone360updates.BaseApplication;
import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.communication.entities.Link;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.ApplicationCatalogueItem;
import com.ixvoza.vodafone360updates.gui.utils.images.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The screenshots of an application, side by side; a tap tells the listener which one.
 */
public class ScreenshotAdapter extends RecyclerView.Adapter<ScreenshotAdapter.ScreenshotViewHolder> {

    private final Context context;
    private final List<Link> screenshots;
    private final Drawable progressDrawable;
    private final ScreenshotClickListener listener;

    public ScreenshotAdapter(Context context, ApplicationCatalogueItem item, Drawable progressDrawable, ScreenshotClickListener listener) {
        this.context = context;
        // Both getLinks() and getCarousel() may be null; falling back to an empty list makes
        // getItemCount() return 0 instead of throwing.
        this.screenshots = item.getLinks() != null && item.getLinks().getCarousel() != null
                ? item.getLinks().getCarousel() : new ArrayList<Link>();
        this.progressDrawable = progressDrawable;
        this.listener = listener;
    }

    @Override
    public ScreenshotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ScreenshotViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.screenshot_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ScreenshotViewHolder holder, int position) {
        // When no drawable was given, the progress bar keeps the indeterminate drawable from its
        // layout.
        if (progressDrawable != null) {
            holder.progress.setIndeterminateDrawable(progressDrawable);
        }
        ImageLoader loader = ((BaseApplication) context.getApplicationContext()).getSecondaryImageLoader();
        loader.displayLinkScreenWidth(holder.image, holder.progress, screenshots.get(position), R.drawable.broken_image_vertical);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not captured at bind time, so a row that has
                // moved since binding reports where it is now. NO_POSITION, for a row being
                // removed or not yet laid out, is ignored.
                if (listener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onScreenshotClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return screenshots.size();
    }

    /**
     * Looks up the image and the progress bar once for each inflated screenshot_item view, so
     * binding does not search the view tree again.
     */
    static class ScreenshotViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final ProgressBar progress;

        ScreenshotViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.iv_screenshot);
            progress = (ProgressBar) itemView.findViewById(R.id.pb_screenshot);
        }
    }
}
