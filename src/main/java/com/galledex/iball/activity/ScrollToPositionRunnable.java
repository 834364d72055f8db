/*
 * Posted to select a comment row in PostDetailsActivity's commentList.
 */
package com.galledex.iball.activity;

/**
 * Scrolls the comment list to a comment; the position counts comments, so the list's header views
 * are added.
 */
class ScrollToPositionRunnable implements Runnable {
	final PostDetailsActivity activity;
	final int position;

	ScrollToPositionRunnable(PostDetailsActivity activity, int position) {
		this.activity = activity;
		this.position = position;
	}

	@Override
	public void run() {
		// With one header view, comment position 2 selects list row 3.
		activity.commentList.setSelection(position + activity.commentList.getHeaderViewsCount());
	}
}
