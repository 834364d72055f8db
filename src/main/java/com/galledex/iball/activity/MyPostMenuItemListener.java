/*
 * Handles taps on the posts swipe menu. For index 0, the delete item, it wraps the tapped row's id
 * in a one-element list and passes it to the controller's deletePosts. Any other index is ignored.
 */
package com.galledex.iball.activity;

import com.swipemenulistview.SwipeMenu;
import com.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

class MyPostMenuItemListener implements SwipeMenuListView.OnMenuItemClickListener {
	final MyPostActivity activity;

	MyPostMenuItemListener(MyPostActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
		switch (index) {
		case 0:
			List<String> ids = new ArrayList<String>();
			ids.add(activity.postAdapter.getItems().get(position).getId());
			activity.controller.deletePosts(ids);
			break;
		default:
			break;
		}
		return false;
	}
}
