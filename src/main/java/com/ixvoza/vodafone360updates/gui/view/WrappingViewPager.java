/*
 * Carousel pager that sizes itself to the current page and advances pages on a timer. onMeasure
 * measures the current page's item view and either sets that height directly or starts a
 * HeightAnimation toward it; isAnimating, set here and by PagerAnimationListener, keeps measuring
 * from restarting mid-animation. Auto-scroll runs an AutoScrollTask on a daemon Timer that posts
 * AdvancePageTask to this view's handler; touches pause it and remote settings can disable it. The
 * current page lives in currentPosition, written by setCurrentItem, PageChangeListener and
 * setCurrentPosition and returned by getCurrentItem.
 */
package com.ixvoza.vodafone360updates.gui.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

import com.ixvoza.vodafone360updates.gui.adapter2.SubCategoryCarouselAdapter;
import com.ixvoza.vodafone360updates.gui.utils.images.ImageUtils;
import com.ixvoza.vodafone360updates.gui.view.dashboard.DashboardViewHolder;
import com.ixvoza.vodafone360updates.utils.settings.RemoteSettings2;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

import java.lang.ref.WeakReference;
import java.util.Timer;

/**
 * A ViewPager that adjusts it height to the one of the current view. This is
 * useful if you want the views in the pager to be wrap_content. It also adds
 * auto-scrolling capabilities when the auto scroll delays are set in Remote Settings with the following keys: 
 * setting.so.carousel.initialdelay, setting.so.carousel.playdelay, setting.so.carousel.resumedelay.
 */
public class WrappingViewPager extends SmootherScrollViewPager {
    
    /**
     * Created in init on the constructing thread and returned by the getHandler override, so timer
     * posts run on that thread's looper.
     */
    private Handler handler;
    /**
     * Daemon timer thread that runs the auto-scroll tasks this pager schedules.
     */
    private Timer timer;
    private AutoScrollTask autoScrollTask;
    
    /**
     * These defaults are replaced in init by remote settings given in seconds.
     */
    private int initialDelay = 3000;
    private int playDelay = 5000;
    private int resumeDelay = 5000;
    private boolean autoScrollDisabled = false;
    /**
     * True while no auto-scroll task is scheduled.
     */
    private boolean stopped = true;
    /**
     * Page index kept by this class instead of ViewPager's own; with a carousel adapter it can be
     * far larger than the item count.
     */
    int currentPosition;
    
    /**
     * Boxed flag read by onMeasure; set when a height animation starts and cleared by
     * PagerAnimationListener or on attach.
     */
    Boolean isAnimating = false;
    
    private ViewPager.OnPageChangeListener pageChangeListener = new PageChangeListener(this);
    /**
     * Set when carouselHeight is first computed so the next height animation lasts 1 ms; onMeasure
     * clears it once used.
     */
    private boolean instantResize;
    /**
     * Smallest height onMeasure allows; 0 until setAdapter computes it.
     */
    private int carouselHeight;
    /**
     * True when all carousel items use the fullimage2 layout; onMeasure then sets heights directly
     * with no animation.
     */
    private boolean fullImageOnly;
    /**
     * 0 until the first height animation; onMeasure uses it to choose between a bounded and an
     * unbounded child measure.
     */
    private int currentHeight;

    public WrappingViewPager(final Context context) {
        super(context);
        init(context);
    }

    public WrappingViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(final Context context) {
        this.handler = new Handler();
        this.timer = new Timer(true);
        currentPosition = 0;
        // Remote values are seconds: a playdelay of 5 becomes 5000 ms.
        initialDelay = toMillis(RemoteSettings2.getRemoteInt(context, "setting.so.carousel.initialdelay"));
        playDelay = toMillis(RemoteSettings2.getRemoteInt(context, "setting.so.carousel.playdelay"));
        resumeDelay = toMillis(RemoteSettings2.getRemoteInt(context, "setting.so.carousel.resumedelay"));
        // A delay of zero or less disables auto-scroll, since scheduleAutoScroll checks this flag
        // first.
        autoScrollDisabled = playDelay <= 0 || initialDelay <= 0 || resumeDelay <= 0;
    }
    
    private int toMillis(final int delay) {
        return delay * 1000;
    }
    
	@Override
    protected void onMeasure(final int widthMeasureSpec, int heightMeasureSpec) {
        // Measured once up front; the super call at the end repeats it with the chosen height
        // spec.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        // Skipped while a height animation runs, so the requestLayout from each frame does not
        // start another animation.
        if (!isAnimating && this.getAdapter() != null && this.getAdapter().getCount() > 0) {
            // An adapter with pages must be a SubCategoryCarouselAdapter or this cast throws.
            SubCategoryCarouselAdapter carouselAdapter = (SubCategoryCarouselAdapter) getAdapter();
            // Maps the large carousel position back to an item: with 5 items, position 1073741820
            // gives index 0.
            int position = this.getCurrentItem() % carouselAdapter.getTotalItemCount();
            DashboardViewHolder holder = carouselAdapter.getViewHolder(position);
            View view = holder == null ? null : holder.itemView;
            
            int h = 0;
            if (view != null) {
            	if (fullImageOnly) { // only applicable with full imagecards
                    // This spec is used for height: full image pages are measured at their natural
                    // height.
                    int wMS = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                    view.measure(widthMeasureSpec, wMS);
                } else {
                	// The first measure bounds the page by carouselHeight; later measures let it
                	// take its natural height.
                	if (currentHeight == 0) {
                		view.measure(widthMeasureSpec,MeasureSpec.makeMeasureSpec(carouselHeight, MeasureSpec.AT_MOST));
                	} else {
                		view.measure(widthMeasureSpec,MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                	}
                }
            	
            	h = view.getMeasuredHeight();
                     
                if(h < this.getMinimumHeight()) {
                    h = this.getMinimumHeight();
                }
            }
               
            // carouselHeight acts as a floor: a missing view or a short page still gets that
            // height.
            h = Math.max(carouselHeight, h);
            int heightSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);

            // Animation path, taken after the first layout when the parent's spec differs from the
            // wanted height; once the layout height equals h, an EXACTLY h spec matches and no new
            // animation starts.
            if (!fullImageOnly && this.getLayoutParams().height != 0 && heightMeasureSpec != heightSpec) {        
                // Not the first layout or height changed
                currentHeight = h;
                int startHeight = this.getLayoutParams().height;
                
                // Delta is relative to the current layout height: going from 300 to 500 the
                // animation steps through 200.
                Animation animation = new HeightAnimation(this, h, view, h - startHeight, startHeight);
                animation.setAnimationListener(new PagerAnimationListener(this));
                // instantResize applies to one animation only.
                animation.setDuration(instantResize ? 1 : 500);
                instantResize = false;
                isAnimating = true;
           
                startAnimation(animation);
            } else {
                // Full image carousels and the very first layout take the height at once.
                heightMeasureSpec = heightSpec;
            }
        }
        // While animating, the pager keeps the parent's spec and HeightAnimation moves the layout
        // height frame by frame.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    @Override
    public void setCurrentItem(int item) {
    	// Only page 0 on a carousel with more than one page is remapped; other indices pass
    	// through.
    	if (item == 0 && getAdapter() instanceof SubCategoryCarouselAdapter && getAdapter().getCount() > 1) {
    		int total = ((SubCategoryCarouselAdapter)getAdapter()).getTotalItemCount();
    		// With 5 items, 1073741823 % 5 is 3, so the start is 1073741820, a multiple of 5 that
    		// shows item 0.
    		int position = 1073741823 - (total > 0 ? 1073741823%total : 0); //Start from a large multiple of the item count so the carousel can be scrolled both ways
    		item = position;
    	}
    	super.setCurrentItem(item);
    	
        // Stored because getCurrentItem returns currentPosition, not ViewPager's own index.
        this.currentPosition = item;
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        // Auto-scroll pauses when a finger goes down and resumes after resumeDelay once it lifts
        // or the gesture is cancelled.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                cancelAutoScroll();
                break;
                
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                scheduleAutoScroll(resumeDelay, playDelay);
                break;
                
            default:
                // Do nothing
                break;
        }
        
        boolean superHandledAction = false;
        try {
            // Exceptions from ViewPager are logged and the event is reported as not handled.
            superHandledAction = super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            // Keep running instead of crashing when the superclass throws.
            Logger.log(this.getClass().getSimpleName() + ": Error on super dispatchTouchEvent.", e);
        }

        return superHandledAction;
    }
    
	@Override
	public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        // This listener keeps currentPosition in step with swipes.
        this.addOnPageChangeListener(pageChangeListener);
        // Starts the initial auto-scroll; scheduleAutoScroll does nothing unless the new adapter
        // has more than one page.
        scheduleAutoScroll(initialDelay, playDelay);
        
    	if (carouselHeight == 0) {
			// 9:16 of the shorter screen side: a 1080 by 1920 screen gives 1080 * 9 / 16 = 607
			// after integer division.
			carouselHeight = Math.min(ImageUtils.getScreenSize().x, ImageUtils.getScreenSize().y) * 9 / 16; //9 : 16 ratio
            instantResize = true;
		}
    	
        // Other adapter types leave fullImageOnly as it was.
        if (adapter instanceof SubCategoryCarouselAdapter) {
        	fullImageOnly = true;
        	SubCategoryCarouselAdapter carouselAdapter = (SubCategoryCarouselAdapter) getAdapter();
        	// With no items the loop never runs and fullImageOnly stays true.
        	for (int i=0; i < carouselAdapter.getTotalItemCount(); i++) {
        		if (!"fullimage2".equalsIgnoreCase(carouselAdapter.getItem(i).getDashboard().getLayoutId())) {
        			fullImageOnly = false;
                    break;
                }
            }
        }
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Clears the flag in case an animation left it set, so onMeasure resumes its height work.
        isAnimating = false;
        scheduleAutoScroll(initialDelay, playDelay);
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the timer task while detached; onAttachedToWindow schedules it again.
        cancelAutoScroll();
    }
    
    // Restarts auto scrolling with the initial delay.
    public void replaceScroller() {
        scheduleAutoScroll(initialDelay, playDelay);
    }
    
    public void stopAutoScroll() {
        cancelAutoScroll();
    }
    
    /**
     * Delays are in milliseconds: the first run comes after delay, then one every period.
     */
    private void scheduleAutoScroll(long delay, long period) {
        if (!autoScrollDisabled && this.getAdapter() != null && this.getAdapter().getCount() > 1) {
            // A TimerTask can be scheduled only once, so a running one is cancelled and dropped
            // and getAutoScrollTask then builds a fresh one.
            if (!stopped) {
                cancelAutoScroll();
            }
            stopped = false;
            timer.scheduleAtFixedRate(getAutoScrollTask(), delay, period);
        }
    }
    
    private AutoScrollTask getAutoScrollTask() {
        if (autoScrollTask == null) {
            // The weak reference lets the pager be collected while the timer still holds the task.
            autoScrollTask = new AutoScrollTask(new WeakReference<WrappingViewPager>(this));
        }
        return autoScrollTask;
    }
    
    /**
     * Also called from AutoScrollTask on the timer thread when the adapter is gone; does nothing
     * when no task exists.
     */
    final void cancelAutoScroll() {
        if (autoScrollTask != null) {
            timer.purge();
            stopped = true;
            autoScrollTask.cancel();
            autoScrollTask = null;
        }
    }
    
    @Override
    public Handler getHandler() {
        return handler;
    }
    
    @Override
    public int getCurrentItem() {
        return currentPosition;
    }
    
    /**
     * Used by AdvancePageTask to move and wrap the position before calling setCurrentItem(int,
     * boolean), which this class does not override.
     */
    public void setCurrentPosition(int position) {
    	this.currentPosition = position;
    }
    
}
