/*
 * Holds the screen and the id of the comment that the praise goes to.
 */
package com.galledex.iball.activity;

import android.view.animation.Animation;

/**
 * Praises the comment once its support button's click animation ends.
 */
class SendAnimationListener implements Animation.AnimationListener {
	final PostDetailsActivity activity;
	final String commentId;

	SendAnimationListener(PostDetailsActivity activity, String commentId) {
		this.activity = activity;
		this.commentId = commentId;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The request only starts here. Its result reaches the screen through the command listener
		// callbacks, not through this listener.
		activity.controller.praiseComment(commentId);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
