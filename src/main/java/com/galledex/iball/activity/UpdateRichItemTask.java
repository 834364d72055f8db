/*
 * Runs after one item's upload succeeds. It stores the returned text in the matching RichItem and
 * marks the key UPLOADED. If a submit is waiting, it calls submitPost again.
 */
package com.galledex.iball.activity;

import com.galledex.iball.entity.RichItem;

class UpdateRichItemTask implements Runnable {
	final PostAndReplyActivity activity;
	final Object key;
	final String text;

	UpdateRichItemTask(PostAndReplyActivity activity, Object key, String text) {
		this.activity = activity;
		this.key = key;
		this.text = text;
	}

	@Override
	public void run() {
		for (RichItem item : activity.itemAdapter.getItems()) {
			// Items are matched with RichItem.equals against the key, and only the first match
			// gets the text.
			if (item.equals(key)) {
				item.setData(text);
				break;
			}
		}
		// state 2: this item's upload is done
		activity.pendingUploads.put(key, PostAndReplyActivity.UPLOADED);
		if (activity.submitting) {
			activity.submitPost();
		}
	}
}
