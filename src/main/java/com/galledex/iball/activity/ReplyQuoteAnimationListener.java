/*
 * Holds the screen and the comment. When the animation ends, it stores a ReplyInfo as the
 * activity's replyTarget and fills inputEdit from it.
 */
package com.galledex.iball.activity;

import android.view.animation.Animation;

import com.galledex.iball.entity.PostInfo;
import com.galledex.iball.entity.RichItem;
import com.galledex.iball.util.KeyboardUtil;

/**
 * Once the reply button's click animation ends, the comment becomes the reply target: the input
 * holds "//@nickname" and ":" with the comment's text, and the typed reply goes before them.
 */
class ReplyQuoteAnimationListener implements Animation.AnimationListener {
	final PostDetailsActivity activity;
	final PostInfo post;

	ReplyQuoteAnimationListener(PostDetailsActivity activity, PostInfo post) {
		this.activity = activity;
		this.post = post;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Only TEXT items are kept, joined after the colon with no separator. Text items "ab" and
		// "cd" from a comment by "nick" fill the input with "//@nick:abcd". A comment with only
		// images gives "//@nick:".
		StringBuilder text = new StringBuilder(":");
		for (RichItem item : post.getContentList()) {
			if (item.getType() == RichItem.Type.TEXT) {
				text.append(item.getData());
			}
		}
		// ReplyInfo is an inner class, so it is created on the activity instance.
		PostDetailsActivity.ReplyInfo target = activity.new ReplyInfo();
		target.replyId = post.getId();
		target.mentionText = "//@" + post.getNickname();
		target.suffixText = text.toString();
		activity.replyTarget = target;
		// The text watcher highlights the mention and puts the cursor before it.
		activity.inputEdit.setText(target.mentionText + target.suffixText);
		activity.inputEdit.requestFocus();
		KeyboardUtil.showSoftInput(activity);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
