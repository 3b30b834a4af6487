/*
 * Binds a dashboard card whose content is loaded dynamically. On each bind it shows one of two
 * things: a translated error text when the catalogue item reports that its dynamic load failed, or
 * a circular progress indicator that is started once it is visible. Taps on the card are not acted
 * on and are only logged.
 */
package com.ixvoza.vodafone360updates.gui.view.dashboard;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.CatalogueItem;
import com.ixvoza.vodafone360updates.gui.view.CircularProgressView;
import com.ixvoza.vodafone360updates.utils.Helper;
import com.ixvoza.vodafone360updates.utils.templates.Translator;

public class DynamicItemViewHolder extends DashboardViewHolder {

    public static final int LAYOUT_ID = R.layout.dashboard_item_dynamic;

    private CircularProgressView progressView;
    private View progressLayout2;
    private TextView errorText;

    public DynamicItemViewHolder(final View view, final Context context) {
        super(view, context);
        progressLayout2 = view.findViewById(R.id.circular_progress_layout);
        progressView = (CircularProgressView) view.findViewById(R.id.circular_progress);
        errorText = (TextView) view.findViewById(R.id.dynamic_error);
    }

    @Override
    public void bindItem(final int position,
                         final CatalogueItem item) {
        super.bindItem(position, item);

        // Below API level 19 the progress view is pinned to all four parent edges at bind time.
        // Adding the same rules again on a rebind leaves them unchanged.
        if (Build.VERSION.SDK_INT < 19) {
            RelativeLayout.LayoutParams p1 = (RelativeLayout.LayoutParams) progressView.getLayoutParams();
            p1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            p1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            p1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            p1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            progressView.setLayoutParams(p1);
        }

        if (errorText != null) {
            // The error text is a translation key, resolved against the text view's own context on
            // every bind.
            String v = "so.label.error.dynamic";
            v = Translator.translate(errorText.getContext(), v);

            errorText.setText(v);
        }

        Helper.setViewVisible(errorText, item.isDynamicFailed());
        Helper.setViewVisible(progressLayout2, !item.isDynamicFailed());

        // Starting the progress depends on the visibility that results from the toggle above, so
        // the indicator is started only while it is shown.
        if (progressLayout2.getVisibility() == View.VISIBLE) {
            progressView.startProgress();
        }
    }

    /**
     * Overrides the base click handling so that a tap on this card only logs the item's name.
     */
    @Override
    public void onClick(View view) {
        log("cannot handle CTA click for dynamic item " + getItem().getName() + " when it's expired...");
    }

}
