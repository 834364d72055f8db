/*
 * Chooses the launch screen's next step from the stored "fb" flag, which defaults to true. While
 * the flag is true and the app language does not contain "English", it shows the guide pager and
 * clears the flag. In every other case it goes straight to main.
 */
package com.galledex.iball.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;

import com.galledex.iball.Forum;
import com.galledex.iball.util.AppInfo;

class LaunchCheckTask implements Runnable {
	final LaunchActivity activity;
	
	LaunchCheckTask(LaunchActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		SharedPreferences sp = activity.getPreferences(Context.MODE_PRIVATE);
		boolean fb = sp.getBoolean("fb", true);
		if (fb) {
			String language = AppInfo.getLanguage(Forum.getInstance());
			if (language.contains("English")) {
				activity.goToMain();
			} else {
				activity.initGuide();
				activity.guidePager.setVisibility(ViewPager.VISIBLE);
				// The flag is cleared only on this branch, so on an English setup it stays true
				// and the language is checked again on every launch.
				sp.edit().putBoolean("fb", false).commit();
			}
		} else {
			activity.goToMain();
		}
	}
}
