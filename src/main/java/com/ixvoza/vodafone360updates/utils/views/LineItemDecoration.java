/*
 * Adds a horizontal divider line below list items in a CustomRecyclerView. getItemOffsets reserves
 * a bottom gap as tall as the stroke width for each item in range, and onDraw paints a line
 * centred in that gap. The range starts one position before startPosition and can leave out the
 * last item. Lines follow each child's translation and alpha, so they track item animations.
 */
package com.ixvoza.vodafone360updates.utils.views;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

class LineItemDecoration extends RecyclerView.ItemDecoration {

    final CustomRecyclerView recyclerView;

    private final Paint dividerPaint = new Paint();
    private final int dividerAlpha;
    private final boolean includeLast;
    private int startPosition;

    public LineItemDecoration(CustomRecyclerView recyclerView, int dividerColor, float strokeWidth, int startPosition, boolean includeLast) {
        this.recyclerView = recyclerView;
        dividerPaint.setColor(dividerColor);
        dividerPaint.setStrokeWidth(strokeWidth);
        // The starting alpha is kept so each draw can scale it by a child's alpha without building
        // on the previous child's value.
        dividerAlpha = dividerPaint.getAlpha();
        // Negative start positions are treated as 0.
        this.startPosition = startPosition < 0 ? 0 : startPosition;
        this.includeLast = includeLast;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        int itemViewAdapterPosition = layoutParams.getViewAdapterPosition();
        // The range starts one position early; with startPosition 2, the item at position 1 also
        // gets a gap. Items before the range leave outRect as it was passed in.
        if (itemViewAdapterPosition >= startPosition - 1) {
            // With includeLast false and 5 items, positions 0 to 3 get a gap and position 4 gets
            // none.
            int includeLastExtra = includeLast ? 0 : 1;
            if (itemViewAdapterPosition < state.getItemCount() - includeLastExtra) {
                // The stroke width is truncated to whole pixels, so a 1.5 width reserves 1 pixel.
                outRect.set(0, 0, 0, (int) dividerPaint.getStrokeWidth());
            } else {
                outRect.setEmpty();
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Drawing at half the stroke width below the child puts the line's centre in the middle of
        // the reserved gap.
        float halfStrokeWidth = (float) (dividerPaint.getStrokeWidth() / 2.0);
        final int includeLastExtra = includeLast ? 0 : 1;
        // Here the last item is left out by child index among visible children, not by adapter
        // position.
        for (int i = 0; i < parent.getChildCount() - includeLastExtra; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (layoutParams.getViewAdapterPosition() >= startPosition - 1
                    && layoutParams.getViewAdapterPosition() < state.getItemCount()) {
                // The divider fades with its child; a child at alpha 0.5 with a base alpha of 255
                // draws at 127.
                dividerPaint.setAlpha((int) (child.getAlpha() * dividerAlpha));
                // Translation is added so the line moves with the child while it animates.
                float lineHalfYPos = child.getBottom() + halfStrokeWidth + child.getTranslationY();
                float lineStartXPos = child.getLeft() + child.getTranslationX();
                float lineEndXPos = child.getRight() + child.getTranslationX();
                canvas.drawLine(lineStartXPos, lineHalfYPos, lineEndXPos, lineHalfYPos, dividerPaint);
            }
        }
    }
}
