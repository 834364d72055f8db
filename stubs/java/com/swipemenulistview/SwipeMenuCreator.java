/*
 * Stand-in for com.swipemenulistview.SwipeMenuCreator of the SwipeMenuListView library (not served by
 * the registry): builds the menu that a row shows when it is swiped open.
 */
package com.swipemenulistview;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
