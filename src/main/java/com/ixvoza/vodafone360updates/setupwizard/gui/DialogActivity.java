/*
 * Shows the shared dialog screen with a localized waiting text, then inflates the layout id a
 * subclass returns from getLayoutResId into the dialog background. Subclasses supply only that id,
 * which onCreate reads after setContentView.
 */
package com.ixvoza.vodafone360updates.setupwizard.gui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvoza.vodafone360updates.R;

public abstract class DialogActivity extends SetupWizardCommonActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_screen);
        RelativeLayout dialogBackground = (RelativeLayout) findViewById(R.id.dialog_background);

        String progressMessage = localize("ID sw_waiting_screenText");
        TextView progressMessageTextView = (TextView) findViewById(R.id.progress_description);
        if (progressMessageTextView != null) {
            progressMessageTextView.setText(progressMessage);
        }

        int layoutResId = getLayoutResId();
        // Inflating with attachToRoot false keeps the parent's layout params; the view is then
        // added once, explicitly.
        View contentView = LayoutInflater.from(this).inflate(layoutResId, dialogBackground, false);
        dialogBackground.addView(contentView);
    }

    public abstract int getLayoutResId();

}
