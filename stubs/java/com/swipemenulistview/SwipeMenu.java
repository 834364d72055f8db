/*
 * Stand-in for com.swipemenulistview.SwipeMenu of the SwipeMenuListView library (not served by the
 * registry): the items of one row's swipe menu, in the order they were added.
 */
package com.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {

	List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}
}
