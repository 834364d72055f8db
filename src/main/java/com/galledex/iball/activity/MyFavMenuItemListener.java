/*
 * Handles taps on the favorites swipe menu. For index 0, the delete item, it wraps the tapped
 * row's id in a one-element list and passes it to the controller's unfav. Any other index does
 * nothing.
 */
package com.galledex.iball.activity;

import com.swipemenulistview.SwipeMenu;
import com.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

class MyFavMenuItemListener implements SwipeMenuListView.OnMenuItemClickListener {
	final MyFavActivity activity;

	MyFavMenuItemListener(MyFavActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
		switch (index) {
		case 0:
			List<String> ids = new ArrayList<String>();
			ids.add(activity.favAdapter.getItems().get(position).getId());
			activity.controller.unfav(ids);
			break;
		default:
			break;
		}
		return false;
	}
}
