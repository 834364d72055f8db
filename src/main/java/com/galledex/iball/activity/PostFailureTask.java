/*
 * Runs after one item's upload fails. If the item is still tracked, its key goes back to
 * UPLOAD_PENDING. Then, once no entry in pendingUploads is UPLOADING, the loading dialog is
 * dismissed, and the send-failed toast is shown if a submit was under way.
 */
package com.galledex.iball.activity;

import com.galledex.iball.R;
import com.galledex.iball.view.ToastUtil;

import java.util.Map;

class PostFailureTask implements Runnable {
	final PostAndReplyActivity activity;
	final Object key;

	PostFailureTask(PostAndReplyActivity activity, Object key) {
		this.activity = activity;
		this.key = key;
	}

	@Override
	public void run() {
		// state 3: this item's upload failed, unless the item was removed meanwhile
		if (activity.pendingUploads.containsKey(key)) {
			activity.pendingUploads.put(key, PostAndReplyActivity.UPLOAD_PENDING);
		}
		boolean stillUploading = false;
		// state 1: an upload is still running
		for (Map.Entry<Object, Integer> entry : activity.pendingUploads.entrySet()) {
			if (entry.getValue() == PostAndReplyActivity.UPLOADING) {
				stillUploading = true;
				break;
			}
		}
		if (!stillUploading) {
			activity.loadingDialog.dismiss();
			if (activity.submitting) {
				ToastUtil.show(activity, activity.getString(R.string.send_post_failed));
			}
		}
	}
}
