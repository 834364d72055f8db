/*
 * Filename filter for image listings; both constructors ignore their argument.
 */
package com.galledex.iball.activity;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the JPEG and PNG files of a folder, the kinds that LoadImagesTask scans.
 */
class ImageFileFilter implements FilenameFilter {

	ImageFileFilter(ImageSelectActivity activity) {
	}

	ImageFileFilter(LoadImagesTask task) {
	}

	@Override
	public boolean accept(File dir, String filename) {
		// The match is case-sensitive, so "A.JPG" is rejected.
		return filename.endsWith(".jpg") || filename.endsWith(".jpeg") || filename.endsWith(".png");
	}
}
