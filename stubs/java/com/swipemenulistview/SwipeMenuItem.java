/*
 * Stand-in for com.swipemenulistview.SwipeMenuItem of the SwipeMenuListView library (not served by
 * the registry): one button of a swipe menu, with its background, icon and width in pixels.
 */
package com.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {

	final Context context;
	Drawable background;
	int icon;
	int width;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public void setWidth(int width) {
		this.width = width;
	}
}
