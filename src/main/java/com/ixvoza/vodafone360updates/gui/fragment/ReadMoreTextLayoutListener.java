/*
 * One-shot layout listener that, once the description has been laid out, trims it to three lines
 * with an ellipsis and reveals the more view.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import android.text.Layout;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

class ReadMoreTextLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ApplicationDetails details;

    final TextView textView;

    final TextView moreView;
    ReadMoreTextLayoutListener(ApplicationDetails details, TextView textView, TextView moreView){
        this.details = details;
        this.textView = textView;
        this.moreView = moreView;
    }
    @Override
    public void onGlobalLayout() {
        // Removed first, so the setText below, which causes another layout pass, does not run this
        // listener again.
        textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        Layout layout = textView.getLayout();
        int lineCount = textView.getLineCount();
        if (lineCount > 3) {
            int endPosition = layout.getLineEnd(2);
            // Cuts three characters before the end of the third line so the ellipsis fits; for
            // example, a line end of 120 keeps characters 0 to 116.
            textView.setText(textView.getText().subSequence(0, endPosition - 3) + "...");
            moreView.setVisibility(View.VISIBLE);
            // Converts 4 dp (not sp) to pixels for the bottom padding.
            float spInPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, details.getResources().getDisplayMetrics());
            textView.setPadding(0, 0, 0, (int) spInPixels);
        }
    }
}
