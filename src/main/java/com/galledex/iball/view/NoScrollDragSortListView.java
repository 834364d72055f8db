/*
 * Makes the drag-sort list measure to the full height of its rows, and measure again whenever a
 * layout pass shows fewer child views than adapter items.
 */
package com.galledex.iball.view;

import android.content.Context;
import android.util.AttributeSet;

import com.mobeta.android.dslv.DragSortListView;

/**
 * A DragSortListView as high as all its rows, for a list inside another scrolling list: it never
 * scrolls itself.
 */
public class NoScrollDragSortListView extends DragSortListView {

    public NoScrollDragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a huge size lets the list size itself to all its rows. The shift keeps the
        // size within the bits MeasureSpec leaves beside its mode.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    /**
     * Rows are made anew for measuring and for laying out; an image that reached the cache in
     * between makes a row higher than measured and leaves the last rows out: measure again.
     */
    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // The new layout is posted so that it runs after this pass rather than inside it.
        if (getChildCount() < getCount()) {
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }
}
