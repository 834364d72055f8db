package com.galledex.iball.activity;

import android.view.ViewTreeObserver;

import com.galledex.iball.Forum;

class MainPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
	final MainActivity activity;

	MainPreDrawListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreDraw() {
		// flagPending makes the resize run once, on the first pre-draw.
		if (!activity.flagPending) {
			int height = activity.optionLayout.getMeasuredHeight();
			int width = activity.optionLayout.getMeasuredWidth();
			int rWidth = 645;
			int rHeight = 99;
			// Keeps the 645:99 aspect ratio: a width of 1290 gives a height of 198. The result is
			// also stored in Forum.launchCount.
			height = rHeight * width / rWidth;
			Forum.launchCount = height;
			activity.optionLayout.getLayoutParams().height = height;
			activity.flagPending = true;
		}
		// Returning true lets this frame draw.
		return true;
	}
}
