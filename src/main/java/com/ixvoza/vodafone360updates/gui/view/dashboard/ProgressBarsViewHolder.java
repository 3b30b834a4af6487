/*
 * Abstract base for dashboard cards that show up to three progress bars. For each bar it looks up
 * a wrapper layout, the bar itself, a title, a type label and a value text, and exposes them as
 * protected fields for subclasses to style and fill. Its bindItem only runs the shared base
 * binding.
 */
package com.ixvoza.vodafone360updates.gui.view.dashboard;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.CatalogueItem;

public abstract class ProgressBarsViewHolder extends DashboardViewHolder {

    /**
     * Fields are grouped per bar, numbered 1 to 3. Any of them is null when the subclass layout
     * has no view with the matching id, which is why GaugesValues1ViewHolder null-checks the bars
     * before tinting them.
     */
    protected View progressBar1Layout;
    protected ProgressBar progressBar1;
    protected TextView progressBar1Title;
    protected TextView progressBar1Type;
    protected TextView progressBar1Text;

    protected View progressBar2Layout;
    protected ProgressBar progressBar2;
    protected TextView progressBar2Title;
    protected TextView progressBar2Type;
    protected TextView progressBar2Text;

    protected View progressBar3Layout;
    protected ProgressBar progressBar3;
    protected TextView progressBar3Title;
    protected TextView progressBar3Type;
    protected TextView progressBar3Text;

    /**
     * The lookups run in this constructor, before any subclass constructor body, so subclasses can
     * use these fields right after calling super. A view that does not match its cast type throws
     * ClassCastException here.
     */
    public ProgressBarsViewHolder(View view, Context context) {
        super(view, context);

        // wrapper views
        progressBar1Layout = view.findViewById(R.id.progressBar1_layout);
        progressBar2Layout = view.findViewById(R.id.progressBar2_layout);
        progressBar3Layout = view.findViewById(R.id.progressBar3_layout);

        // progress bars
        progressBar1 = (ProgressBar) view.findViewById(R.id.progressBar1);
        progressBar2 = (ProgressBar) view.findViewById(R.id.progressBar2);
        progressBar3 = (ProgressBar) view.findViewById(R.id.progressBar3);

        // progress bars titles
        progressBar1Title = (TextView) view.findViewById(R.id.progressBar1_title);
        progressBar2Title = (TextView) view.findViewById(R.id.progressBar2_title);
        progressBar3Title = (TextView) view.findViewById(R.id.progressBar3_title);

        // progress bars value label
        progressBar1Type = (TextView) view.findViewById(R.id.progressBar1_type);
        progressBar2Type = (TextView) view.findViewById(R.id.progressBar2_type);
        progressBar3Type = (TextView) view.findViewById(R.id.progressBar3_type);

        // progress bars value
        progressBar1Text = (TextView) view.findViewById(R.id.progressBar1_text);
        progressBar2Text = (TextView) view.findViewById(R.id.progressBar2_text);
        progressBar3Text = (TextView) view.findViewById(R.id.progressBar3_text);

    }

    @Override
    public void bindItem(int position, final CatalogueItem item) {
        super.bindItem(position, item);

    }
}
