/*
 * UI task that fills the campaign header with a date and headline and shows exactly one of two
 * layouts. The urgent layout gets both headline lines, the date and a visible urgent icon. The
 * standard layout shows only the second line, restyled as the headline, plus the date. Each branch
 * hides the other layout, so running it again with the opposite flag switches cleanly.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvoza.vodafone360updates.R;

class CampaignUiUpdateRunnable implements Runnable {
    final CampaignFragment fragment;

    final boolean urgent;

    final RelativeLayout urgentLayout;

    final String dateTime;

    final String firstLine;

    final String secondLine;

    final RelativeLayout standardLayout;
    CampaignUiUpdateRunnable(CampaignFragment fragment, boolean urgent, RelativeLayout urgentLayout, String dateTime, String firstLine, String secondLine, RelativeLayout standardLayout){
        this.fragment = fragment;
        this.urgent = urgent;
        this.urgentLayout = urgentLayout;
        this.dateTime = dateTime;
        this.firstLine = firstLine;
        this.secondLine = secondLine;
        this.standardLayout = standardLayout;
    }


    @Override
    public void run() {
        try {
            TextView line1;
            TextView line2;
            ImageView icon;
            TextView date;
            TextView line1Standard;

            // Both layouts are searched with the same ids, so each must contain
            // headline_firstline, headline_secondline, datetime and urgent_icon; a missing one
            // yields null and the catch below logs it.
            if (urgent) {
                line1 = (TextView) urgentLayout.findViewById(R.id.headline_firstline);
                line2 = (TextView) urgentLayout.findViewById(R.id.headline_secondline);
                date = (TextView) urgentLayout.findViewById(R.id.datetime);
                icon = (ImageView) urgentLayout.findViewById(R.id.urgent_icon);
                date.setText(dateTime);
                line1.setText(firstLine);
                line2.setText(secondLine);
                icon.setVisibility(View.VISIBLE);
                // In the urgent layout the first headline line is capped at one line.
                line1.setMaxLines(1);

                urgentLayout.setVisibility(View.VISIBLE);
                standardLayout.setVisibility(View.GONE);

            } else {
                // The standard branch never displays firstLine.
                line1Standard = (TextView) standardLayout.findViewById(R.id.headline_firstline);
                line2 = (TextView) standardLayout.findViewById(R.id.headline_secondline);
                date = (TextView) standardLayout.findViewById(R.id.datetime);
                icon = (ImageView) standardLayout.findViewById(R.id.urgent_icon);

                // setTextAppearance(Context, int) applies the campaign headline style to the first
                // text view before its text is set.
                line1Standard.setTextAppearance(fragment.getAppContext(), R.style.Text_CampaignHeadline);
                // secondLine goes into the first text view and the second view is hidden, so a
                // standard campaign shows a single headline.
                line1Standard.setText(secondLine);
                line2.setVisibility(View.GONE);
                icon.setVisibility(View.GONE);
                date.setText(dateTime);

                urgentLayout.setVisibility(View.GONE);
                standardLayout.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            // Any failure, including a null view from findViewById, is logged by message only, and
            // steps after the failing one are skipped.
            fragment.logDebug("failed executing UI task" + e.getMessage());
        }

    }
}
