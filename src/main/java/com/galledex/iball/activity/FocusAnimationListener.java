/*
 * Holds its PostDetailsActivity to reach inputEdit; all of its work happens when the animation
 * ends.
 */
package com.galledex.iball.activity;

import android.view.animation.Animation;

import com.galledex.iball.util.KeyboardUtil;

/**
 * Once the replies count's click animation ends, the input takes the focus and the keyboard opens.
 */
class FocusAnimationListener implements Animation.AnimationListener {
	final PostDetailsActivity activity;

	FocusAnimationListener(PostDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Focus goes to the input first so the keyboard opens for it.
		activity.inputEdit.requestFocus();
		KeyboardUtil.showSoftInput(activity);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
