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
		// optionLayoutResized makes the resize run once, on the first pre-draw.
		if (!activity.optionLayoutResized) {
			int height = activity.optionLayout.getMeasuredHeight();
			int width = activity.optionLayout.getMeasuredWidth();
			int rWidth = 645;
			int rHeight = 99;
			// Keeps the 645:99 aspect ratio: a width of 1290 gives a height of 198. The result is
			// also stored in Forum.optionLayoutHeight.
			height = rHeight * width / rWidth;
			Forum.optionLayoutHeight = height;
			activity.optionLayout.getLayoutParams().height = height;
			activity.optionLayoutResized = true;
		}
		// Returning true lets this frame draw.
		return true;
	}
}
