/*
 * Builds one dot view per ViewPager page and keeps the dot for the current page selected. The
 * pager is attached either directly by setViewPager or setViewPagerAt, or through an XML pager id
 * that is looked up among the parent's views during measuring. Attaching rebuilds the dots and
 * registers one page change listener, and it clears the pager id so the lookup stops. Four
 * animators are set up once from one base: zero-duration ones style each new dot at once, and the
 * interpolated one is left for page changes. In infinite mode the adapter must be an
 * InfiniteAdapter and its real count sets the number of dots.
 */
package com.ixvoza.vodafone360updates.utils.views;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.utils.Helper;

import java.security.InvalidParameterException;

/**
 * Row of dots showing the current page of a ViewPager.
 */
public class PageIndicator extends LinearLayout {

    /**
     * These fields are package-private, so other classes in this package can reach them.
     */
    int currentPage = 0;
    Animator baseAnimator;
    Animator interpolatedAnimator;
    ViewPager viewPager;
    boolean infinite;

    /**
     * A non-zero value means the pager has not been attached yet and is still to be looked up in
     * onMeasure.
     */
    private int pagerId;
    private Animator selectedAnimator;
    private Animator unselectedAnimator;

    /**
     * One listener instance is kept so that removing it before adding it prevents duplicate
     * registrations.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new PageIndicatorListener(this);

    public PageIndicator(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public PageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PageIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PagerIndicator, defStyleAttr, 0);
            int defValue = typedArray.getResourceId(0, 0);
            // A value of 0 means no pager id was given in XML.
            pagerId = defValue == 0 ? 0 : defValue;
            infinite = typedArray.getBoolean(1, false);
            typedArray.recycle();
        }
        baseAnimator = AnimatorInflater.loadAnimator(context, R.animator.page_indicator_animator);
        // The selected and unselected animators have zero duration, so starting one sets its end
        // state on a new dot at once.
        selectedAnimator = baseAnimator.clone().setDuration(0);
        interpolatedAnimator = baseAnimator.clone();
        // The interpolated animator keeps the base duration and takes its timing from an
        // IndicatorInterpolator built with this view.
        interpolatedAnimator.setInterpolator(new IndicatorInterpolator(this));
        unselectedAnimator = interpolatedAnimator.clone().setDuration(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The lookup repeats on every measure while pagerId is non-zero; if the pager has no
        // adapter yet, setViewPager returns early and the id is kept for the next pass.
        if (pagerId != 0) {
            final ViewParent parent = getParent();
            if (parent == null) {
                // A view found without a parent has nowhere to search for the pager, so measuring
                // fails.
                throw new InvalidParameterException("PagerIndicator must have a parent.");
            }
            // The pager is searched for within the parent's view tree, so it must be a sibling or
            // lie under the parent.
            viewPager = (ViewPager) ((View) parent).findViewById(pagerId);
            setViewPager(viewPager);
        }
    }

    public void setViewPager(ViewPager viewPager) {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        this.viewPager = viewPager;
        // In infinite mode only an InfiniteAdapter is accepted; any other adapter throws a
        // ClassCastException.
        if (!infinite || (this.viewPager.getAdapter() instanceof InfiniteAdapter)) {
            updateIndicators(this.viewPager);
            // Removing before adding keeps repeated attach calls from registering the listener
            // twice.
            this.viewPager.removeOnPageChangeListener(pageChangeListener);
            this.viewPager.addOnPageChangeListener(pageChangeListener);
            // Clearing the id stops onMeasure from looking the pager up again.
            pagerId = 0;
        } else {
            throw new ClassCastException("Adapter needs to implement InfiniteAdapter interface to be considered as an Infinite Adapter.");
        }
    }

    public void setViewPagerAt(ViewPager viewPager, int position) {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        this.viewPager = viewPager;
        if (!infinite || (this.viewPager.getAdapter() instanceof InfiniteAdapter)) {
            updateIndicatorsAt(this.viewPager, position);
            this.viewPager.removeOnPageChangeListener(pageChangeListener);
            this.viewPager.addOnPageChangeListener(pageChangeListener);
            pagerId = 0;
        } else {
            throw new ClassCastException("Adapter needs to implement InfiniteAdapter interface to be considered as an Infinite Adapter.");
        }
    }

    private void updateIndicators(ViewPager viewPager) {
        removeAllViews();
        int count = getItemCount(viewPager);
        // With one page or none, no dots are shown at all.
        if (count > 1) {
            // With 4 pages and current item 2, the dots are unselected, unselected, selected,
            // unselected.
            int currentItem = viewPager.getCurrentItem();
            for (int i = 0; i < count; ++i) {
                if (currentItem == i) {
                    addIndicatorView(R.drawable.indicator_selected, selectedAnimator);
                } else {
                    addIndicatorView(R.drawable.indicator_unselected, unselectedAnimator);
                }
            }
        }
    }

    private void updateIndicatorsAt(ViewPager viewPager, int position) {
        removeAllViews();
        int count = getItemCount(viewPager);
        if (count > 1) {
            for (int i = 0; i < count; ++i) {
                // The caller's position picks the selected dot instead of the pager's current
                // item.
                if (i == position) {
                    addIndicatorView(R.drawable.indicator_selected, selectedAnimator);
                } else {
                    addIndicatorView(R.drawable.indicator_unselected, unselectedAnimator);
                }
            }
        }
    }

    private void addIndicatorView(int resId, Animator modeAnimator) {
        // The same animator instance serves every dot of its kind, so any running use is stopped
        // before it is aimed at the new dot.
        if (modeAnimator.isRunning()) {
            modeAnimator.end();
            modeAnimator.cancel();
        }
        View indicatorView = new View(getContext());
        indicatorView.setBackgroundResource(resId);
        // Each dot is 15 dp square with 5 dp margins on the left and right.
        addView(indicatorView, Helper.dpToPx(mContext, 15), Helper.dpToPx(mContext, 15));
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) indicatorView.getLayoutParams();
        layoutParams.leftMargin = Helper.dpToPx(mContext, 5);
        layoutParams.rightMargin = Helper.dpToPx(mContext, 5);
        indicatorView.setLayoutParams(layoutParams);
        modeAnimator.setTarget(indicatorView);
        modeAnimator.start();
    }

    final int getItemCount(ViewPager viewPager) {
        // In infinite mode the number of dots is the adapter's real count rather than its page
        // count.
        return infinite ? ((InfiniteAdapter) viewPager.getAdapter()).getRealCount() : viewPager.getAdapter().getCount();
    }
}
