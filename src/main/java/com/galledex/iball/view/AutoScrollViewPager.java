/*
 * Runs a self-reposting Runnable on the view's own message queue. Each run advances the page with
 * wraparound and schedules the next run 4 seconds later. Detaching from the window stops the loop.
 */
package com.galledex.iball.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager that, after startAutoScroll, turns to its next page by itself every few seconds,
 * from the last page back to the first.
 */
public class AutoScrollViewPager extends ViewPager {

    private static final long INTERVAL = 4000;

    /**
     * Reposts itself on every run, even when there are too few pages to move, so only
     * removeCallbacks stops it.
     */
    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            int count = getAdapter() == null ? 0 : getAdapter().getCount();
            if (count > 1) {
                // Wraps at the end: with 3 pages, page 2 goes to (2 + 1) % 3 = 0.
                setCurrentItem((getCurrentItem() + 1) % count);
            }
            postDelayed(this, INTERVAL);
        }
    };

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        // Clears any pending run first, so calling startAutoScroll twice does not start two loops.
        removeCallbacks(nextPage);
        postDelayed(nextPage, INTERVAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop so it does not keep running while the pager is off screen.
        removeCallbacks(nextPage);
        super.onDetachedFromWindow();
    }
}
