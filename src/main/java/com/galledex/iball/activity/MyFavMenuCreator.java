/*
 * Builds the swipe menu for each favorites row with a single delete item. The item has a red
 * background (RGB F9 3F 25), the delete icon, and a width of 90 dp converted to pixels for the
 * screen density. As the only item it has index 0, which is the index MyFavMenuItemListener acts
 * on.
 */
package com.galledex.iball.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.galledex.iball.R;
import com.galledex.iball.util.DensityUtils;
import com.swipemenulistview.SwipeMenu;
import com.swipemenulistview.SwipeMenuCreator;
import com.swipemenulistview.SwipeMenuItem;

class MyFavMenuCreator implements SwipeMenuCreator {
	final MyFavActivity activity;

	MyFavMenuCreator(MyFavActivity activity) {
		this.activity = activity;
	}

	@Override
	public void create(SwipeMenu menu) {
		SwipeMenuItem deleteItem = new SwipeMenuItem(
				activity.getApplicationContext());
		deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
				0x25)));
		deleteItem.setWidth(DensityUtils.dp2px(90,
				activity.getApplicationContext()));
		deleteItem.setIcon(R.drawable.icon_delete);
		menu.addMenuItem(deleteItem);
	}
}
