/*
 * Runs when the image scan reports back, whatever msg.what is. It dismisses the scan dialog, binds
 * the found images, and then builds the folder popup.
 */
package com.galledex.iball.activity;

import android.os.Handler;
import android.os.Message;

class ImageSelectHandler extends Handler {
	final ImageSelectActivity activity;
	
	ImageSelectHandler(ImageSelectActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(android.os.Message msg) {
		activity.scanDialog.dismiss();
		activity.bindImages();
		activity.initDirPopup();
	}
}
