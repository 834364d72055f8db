/*
 * Ties the advanced reply button's visibility to the focus of a PostDetailsActivity's reply input.
 */
package com.galledex.iball.activity;

import android.view.View;

/**
 * The advanced reply button shows while the reply input has the focus.
 */
class PostFocusListener implements View.OnFocusChangeListener {
	final PostDetailsActivity activity;

	PostFocusListener(PostDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// GONE rather than INVISIBLE, so the button frees its space when hidden.
		activity.advancedButton.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
	}
}
