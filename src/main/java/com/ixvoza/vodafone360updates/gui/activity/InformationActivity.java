/*
 * Lists every application returned by the catalogue's getDlexApplications query on a scrolling
 * screen. Each entry is its display name, then its description cut to 100 characters plus "...",
 * then a blank line. onCreate sets the layout and header and hides the about and settings buttons.
 * It fills the description view only when buildInformationDescription returns text; an empty
 * cursor yields null and leaves the layout's own text in place.
 */
package com.ixvoza.vodafone360updates.gui.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.controllers.database.CatalogueTableController;
import com.ixvoza.vodafone360updates.utils.L;

public class InformationActivity extends ActivityWrapper {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isTaskRoot()) {
            L.log("InformationActivity: Currently as task root. Finishing.");
            finish();
        }

        setContentView(R.layout.information_screen);

        setupHeader("ID PL_info");
        findViewById(R.id.header_btn_about).setVisibility(View.GONE);
        findViewById(R.id.header_btn_settings).setVisibility(View.GONE);

        String information = buildInformationDescription();
        if (information != null) {
            ((TextView) findViewById(R.id.description)).setText(information);
        }
        
        // Focus goes to the scroll view so key navigation scrolls the text.
        findViewById(R.id.scroll).requestFocus();
    }

    private String buildInformationDescription() {
        CatalogueTableController catalogue =
                ((HugoApplication) getApplication()).getCatalogue();

        Cursor cApplications = catalogue.getDlexApplications();
        // An empty result closes the cursor and returns null, which onCreate uses to skip setting
        // the text.
        if (!cApplications.moveToFirst()) {
            cApplications.close();
            return null;
        }

        StringBuilder informationBuilder = new StringBuilder();
        do {
            informationBuilder.append(cApplications.getString(cApplications
                    .getColumnIndexOrThrow("display_name"))).append("\n");

            String description =
                    cApplications.getString(cApplications
                            .getColumnIndexOrThrow("description"));
            if (description != null) {
                // Example: a 150-character description becomes its first 100 characters plus
                // "...", 103 in all; one of exactly 100 is kept whole.
                if (description.length() > 100) {
                    informationBuilder.append(description.substring(0, 100)).append("...");
                } else {
                    informationBuilder.append(description);
                }
                informationBuilder.append("\n");
            }

            // A blank line separates entries; a null description leaves just the name followed by
            // the blank line.
            informationBuilder.append("\n");
        } while (cApplications.moveToNext());
        cApplications.close();
        return informationBuilder.toString();
    }
}
