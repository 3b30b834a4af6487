/*
 * Shows a horizontal row of rounded squares as a level meter. It reads a level count and a filled
 * level from XML, then builds one child view per level. Filled squares all take a single color
 * chosen by the filled level, and the rest take the empty color. Setters only change fields, so
 * invalidate, which rebuilds every child, is what makes a change visible.
 */
package com.ixvoza.vodafone360updates.utils.views;

import android.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ixvoza.vodafone360updates.utils.Helper;

public class LevelSquares extends LinearLayout {

    private static final int RED_COLOR = Color.parseColor("#e60000");
    private static final int ORANGE_COLOR = Color.parseColor("#fa9d00");
    private static final int GREEN_COLOR = Color.parseColor("#a0b910");

    /**
     * The array is indexed by the filled level; index 0 is the fallback for levels outside 1 to 3.
     */
    private static final Integer[] LEVEL_COLORS = {Color.DKGRAY, RED_COLOR, ORANGE_COLOR, GREEN_COLOR};
    private int levelCount = 3;
    private int filledLevel = 0;
    private int emptyColor = Color.GRAY;
    private int squareSize = 20;

    public LevelSquares(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public LevelSquares(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public LevelSquares(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        setBackgroundColor(Color.TRANSPARENT);
        if (attrs != null) {
            // Entries at indices 2 and 3 of the platform ProgressBar styleable are read; if they
            // are absent, the field defaults of 3 and 0 are kept.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ProgressBar, defStyleAttr, 0);
            levelCount = typedArray.getInt(2, levelCount);
            filledLevel = typedArray.getInt(3, filledLevel);
            typedArray.recycle();
        }
        rebuildSquares(context);
    }

    private void rebuildSquares(Context context) {
        // All children are removed first, so repeated rebuilds replace the squares instead of
        // adding more.
        removeAllViews();
        // One color serves every filled square; with levelCount 3 and filledLevel 2 the row is
        // orange, orange, then the empty color.
        int color = getLevelColor();
        for (int i = 0; i < levelCount; i++) {
            if (i < filledLevel) {
                addSquare(context, color);
            } else {
                addSquare(context, emptyColor);
            }
        }
    }

    private void addSquare(Context context, int color) {
        View view = new View(context);
        view.setBackground(createSquareDrawable(color));
        // Each square is 20 dp on a side with a 2 dp margin on every edge.
        int px = Helper.dpToPx(mContext, squareSize);
        addView(view, px, px);
        // The cast holds because addView on a LinearLayout gives the child
        // LinearLayout.LayoutParams.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        int margins = Helper.dpToPx(mContext, 2);
        layoutParams.bottomMargin = margins;
        layoutParams.topMargin = margins;
        layoutParams.rightMargin = margins;
        layoutParams.leftMargin = margins;
        view.setLayoutParams(layoutParams);
    }

    private GradientDrawable createSquareDrawable(int color) {
        GradientDrawable square = new GradientDrawable();
        square.setShape(GradientDrawable.RECTANGLE);
        // The eight values are x and y radii for the four corners, 8 pixels each, not converted
        // from dp.
        square.setCornerRadii(new float[]{8, 8, 8, 8, 8, 8, 8, 8});
        square.setColor(color);
        return square;
    }

    /**
     * This does not redraw; call invalidate afterwards to rebuild the squares.
     */
    public void setFilledLevel(int filledLevel) {
        this.filledLevel = filledLevel;
    }

    public void setEmptyColor(int emptyColor) {
        this.emptyColor = emptyColor;
    }

    public int getLevelColor() {
        // Levels 1 to 3 map to red, orange and green; 0, negative values and anything from 4 up
        // give dark gray.
        if (filledLevel > 0 && filledLevel < LEVEL_COLORS.length) {
            return LEVEL_COLORS[filledLevel];
        }
        return LEVEL_COLORS[0];
    }

    @Override
    public void invalidate() {
        // Every invalidate rebuilds all child views, not only the drawing.
        super.invalidate();
        rebuildSquares(getContext());
    }
}
