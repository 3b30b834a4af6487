/*
 * Gives each item the same horizontal padding on both sides and none above or below.
 */
package com.ixvoza.vodafone360updates.gui.fragment.pollux;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

  final SurveyQuestionFragment fragment;
  private int spacing;

  public ItemSpacingDecoration(final SurveyQuestionFragment fragment, final int
      spacing, final int layoutWidth) {
    this.fragment = fragment;
    this.spacing = spacing;
  }

  @Override
  public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final
  RecyclerView.State state) {
    // With spacing 8, neighbouring items end up 16 pixels apart and the outer edges get 8.
    outRect.set(spacing, 0, spacing, 0);
  }
}
