/*
 * Scans the device's JPEG and PNG images through MediaStore and builds one ImageFolder for each
 * parent directory. The file count for each folder comes from listing that directory with
 * ImageFileFilter. The task writes the activity's folderList, imageCount, maxFolderCount and
 * currentDir, the folder with the most files, directly. It then sends message 272 so the
 * activity's handler updates the UI. scannedDirs must be non-null before run, and run leaves it
 * null.
 */
package com.galledex.iball.activity;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.imageselect.bean.ImageFolder;

import java.io.File;

class LoadImagesTask implements Runnable {

	final ImageSelectActivity activity;

	LoadImagesTask(ImageSelectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		ContentResolver cr = activity.getContentResolver();
		// A null projection returns all columns. The selection matches either MIME type, and rows
		// come sorted by DATE_MODIFIED.
		Cursor cursor = cr.query(mImageUri, null,
				MediaStore.Images.Media.MIME_TYPE + "=? or "
						+ MediaStore.Images.Media.MIME_TYPE + "=?", new String[] {
						"image/jpeg", "image/png" }, MediaStore.Images.Media.DATE_MODIFIED);
		Log.e("TAG", cursor.getCount() + "");
		String firstImage = null;
		while (cursor.moveToNext()) {
			String path = cursor.getString(cursor
					.getColumnIndex(MediaStore.Images.Media.DATA));
			Log.e("TAG", path);
			if (firstImage == null) {
				firstImage = path;
			}
			File parentFile = null;
			if ((parentFile = new File(path).getParentFile()) == null) {
				continue;
			}
			String imageDir = parentFile.getAbsolutePath();
			// scannedDirs makes sure each folder is counted once, even though many rows share
			// it.
			if (activity.scannedDirs.contains(imageDir)) {
				continue;
			} else {
				activity.scannedDirs.add(imageDir);
			}
			ImageFolder imageFolder = new ImageFolder();
			imageFolder.setDir(imageDir);
			// The first row that reaches a folder sets its cover image, which is the earliest by
			// DATE_MODIFIED among its matching rows.
			imageFolder.setFirstImage(path);
			String[] list = parentFile
					.list(new ImageFileFilter(this));
			// the folder could not be listed
			if (list == null) {
				continue;
			}
			// The count comes from the filtered directory listing, not from the cursor rows. A
			// folder of 12 listed files adds 12 to imageCount.
			activity.imageCount += list.length;
			imageFolder.setCount(list.length);
			activity.folderList.add(imageFolder);
			// The test is strictly greater, so on a tie the folder found first stays currentDir:
			// counts 5 and then 5 keep the first folder.
			if (list.length > activity.maxFolderCount) {
				activity.maxFolderCount = list.length;
				activity.currentDir = parentFile;
			}
		}
		cursor.close();
		// scannedDirs is only needed during the scan.
		activity.scannedDirs = null;
		activity.handler.sendEmptyMessage(272);
	}
}
