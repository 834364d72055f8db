/*
 * Ends the guide when the user drags past its last page. Only scroll-state changes are used. The
 * settled field records whether the latest drag led the pager into settling, which is how a swipe
 * that moves a page is told apart from one that does not.
 */
package com.galledex.iball.activity;

import android.support.v4.view.ViewPager;
import android.view.View;

class LaunchPageChangeListener implements ViewPager.OnPageChangeListener {
	final LaunchActivity activity;
	private boolean settled;

	LaunchPageChangeListener(LaunchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int position) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {
		switch (state) {
		case ViewPager.SCROLL_STATE_IDLE: {
			// Idle right after dragging, with no settling in between, means the drag moved no
			// page. On the last page that is a swipe past the end, so the splash is hidden and
			// main opens. Idle after settling does nothing.
			if (activity.guidePager.getCurrentItem() == (activity.guidePager.getAdapter()
					.getCount() - 1)
					&& !settled) {
				activity.splashView.setVisibility(View.INVISIBLE);
				activity.goToMain();
			}
			settled = true;
			break;
		}
		case ViewPager.SCROLL_STATE_DRAGGING: {
			settled = false;
			break;
		}
		case ViewPager.SCROLL_STATE_SETTLING:
			settled = true;
			break;
		}
	}

}
