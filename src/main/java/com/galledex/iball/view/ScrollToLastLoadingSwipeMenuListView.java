/*
 * Adds to a swipe-menu list the same one-page-at-a-time request on reaching the last row. onScroll
 * sets loading and asks the listener, and only setBeyondEnable clears loading again. The listener
 * setter also installs the scroll watching, so nothing is asked for until it is called.
 */
package com.galledex.iball.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

import com.swipemenulistview.SwipeMenuListView;

/**
 * A SwipeMenuListView that, like ScrollToLastLoadingListView, asks its listener for the next page
 * when it is scrolled to its last row, while setBeyondEnable(true) says there is one; one page is
 * asked for at a time, until the next setBeyondEnable.
 */
public class ScrollToLastLoadingSwipeMenuListView extends SwipeMenuListView implements AbsListView.OnScrollListener {

	/**
	 * The same listener as ScrollToLastLoadingListView's.
	 */
	public interface OnScrollToLastListener extends ScrollToLastLoadingListView.OnScrollToLastListener {
	}

	private OnScrollToLastListener listener;
	private boolean beyond = false;
	private boolean loading = false;

	public ScrollToLastLoadingSwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Registers the listener and starts watching the scroll for the list's end.
	 */
	public void setScrollToLastLodingListViewListener(OnScrollToLastListener listener) {
		this.listener = listener;
		// Makes this view its own scroll listener, replacing any listener set before.
		setOnScrollListener(this);
	}

	/**
	 * Whether a next page may be asked for; also ends the loading of the page asked for.
	 */
	public void setBeyondEnable(boolean beyond) {
		this.beyond = beyond;
		// Reports false only if a request was out.
		if (loading) {
			loading = false;
			listener.onLoadingChanged(false);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The first visible row plus the visible count reaching the total means the last row is on
		// screen.
		if (beyond && !loading && listener != null && totalItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			loading = true;
			listener.onLoadingChanged(true);
			listener.onScrollToLast();
		}
	}
}
