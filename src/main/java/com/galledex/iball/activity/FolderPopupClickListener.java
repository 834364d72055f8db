/*
 * Opens the activity's folder popup directly below its bottom layout. It then dims the whole
 * window to 0.3 alpha, and PopupDismissListener sets the alpha back to 1.0.
 */
package com.galledex.iball.activity;

import android.view.View;
import android.view.WindowManager;

class FolderPopupClickListener implements View.OnClickListener {
	final ImageSelectActivity activity;

	FolderPopupClickListener(ImageSelectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.dirPopup.showAsDropDown(activity.bottomLayout, 0, 0);
		WindowManager.LayoutParams lp = activity.getWindow()
				.getAttributes();
		lp.alpha = .3f;
		activity.getWindow().setAttributes(lp);
	}

}
