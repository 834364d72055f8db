/*
 * When the popup closes, sets the window alpha back to 1.0. This undoes the 0.3 dimming that
 * FolderPopupClickListener applies when it opens the folder popup.
 */
package com.galledex.iball.activity;

import android.view.WindowManager;
import android.widget.PopupWindow;

class PopupDismissListener implements PopupWindow.OnDismissListener {
	final ImageSelectActivity activity;

	PopupDismissListener(ImageSelectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss() {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = 1.0f;
		activity.getWindow().setAttributes(lp);
	}
}
