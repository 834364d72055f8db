/*
 * Opens MainActivity on its community tab, as it is started from another activity. It checks that
 * HomeFragment loads the banners, the boards and the first page of hot posts, pages through every
 * hot post, and shows the first page again after a pull to refresh. touch sends a one-pointer
 * event at x 100 and the given y, and a run of such moves drives PtrFrameLayout's pull.
 */
package com.galledex.iball.community;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.galledex.iball.R;
import com.galledex.iball.TestSupport;
import com.galledex.iball.account.AppConfig;
import com.galledex.iball.activity.MainActivity;
import com.galledex.iball.adapter.MainListAdapter;
import com.galledex.iball.fragment.HomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

import static com.galledex.iball.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * J6 the community home in MainActivity's community tab: the stand-in's two banners, three boards
 * and hot posts (pages of five).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
        // An empty token makes the home load without an account.
        AppConfig.getInstance().setToken("");
    }

    private static void touch(View view, int action, float y) {
        // The down time and the event time are the same instant, and the meta state is 0.
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 100, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void homeShowsBannersBoardsHotPostsPagesAndRefreshes() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // startCommunity only starts an intent; the shadow hands that intent over so MainActivity
        // can be built from it.
        MainActivity.startCommunity(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        await(() -> !main.getSupportFragmentManager().getFragments().isEmpty());
        // The community tab's fragment is the first one added.
        Fragment home = main.getSupportFragmentManager().getFragments().get(0);
        assertEquals(HomeFragment.class, home.getClass());

        View root = home.getView();
        ViewPager banners = root.findViewById(R.id.vp_HeadView_banner);
        ViewGroup boards = root.findViewById(R.id.layout_menuLayout);
        ListView list = root.findViewById(R.id.lv_listView);
        // The list has headers, so the MainListAdapter is unwrapped from the
        // HeaderViewListAdapter.
        MainListAdapter posts = (MainListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        await(() -> banners.getAdapter().getCount() == 2 && boards.getChildCount() == 3 && posts.getCount() == 5);

        // At the list's end the next page is asked for, page after page, to the last hot post.
        List<String> hot = TestSupport.serverValues("/bbs/?", "id");
        // Paging is done when the loaded ids equal the server's full list, in order.
        TestSupport.scrollUntil(list, () -> TestSupport.ids(posts.getItems()).equals(hot));
        // the empty page past the last one ends the paging: let it come before the pull
        TestSupport.awaitIdle();

        // A pull brings the first page back in place of the pages loaded.
        PtrFrameLayout ptr = root.findViewById(R.id.ptr_refresh);
        // The header's scroll animations would repost themselves forever on the paused clock.
        ptr.setDurationToClose(0);
        ptr.setDurationToCloseHeader(0);
        ptr.setLoadingMinTime(0);
        // The pull starts only from the top of the list, so the list is returned to position 0
        // first.
        list.setSelection(0);
        await(() -> list.getFirstVisiblePosition() == 0);
        touch(ptr, MotionEvent.ACTION_DOWN, 10);
        // Moves from 40 to 400 in steps of 30 pull the header far enough for the release to start
        // a refresh.
        for (int y = 40; y <= 400; y += 30) {
            touch(ptr, MotionEvent.ACTION_MOVE, y);
        }
        touch(ptr, MotionEvent.ACTION_UP, 400);
        // After the refresh only five rows are left, and paging must again reach the last post.
        await(() -> posts.getCount() == 5 && !ptr.isRefreshing());
        TestSupport.scrollUntil(list, () -> TestSupport.ids(posts.getItems()).equals(hot));
    }
}
