/*
 * Checks ClassifyActivity for board 1 on the test server. The header shows the board name passed
 * in, the all tab lists the top post and the board's posts, the best tab lists only elite posts,
 * and paging reaches the board's last post after new posts were added. tab waits for a tab's
 * fragment, tagged checkedId plus the radio button's id, and returns its view. adapter unwraps the
 * list's adapter when headers or footers wrap it. First loads show five rows.
 */
package com.galledex.iball.community;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galledex.iball.R;
import com.galledex.iball.TestSupport;
import com.galledex.iball.activity.ClassifyActivity;
import com.galledex.iball.account.AppConfig;
import com.galledex.iball.adapter.ClassifyListAdapter;
import com.galledex.iball.entity.PostInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static com.galledex.iball.TestSupport.await;
import static org.junit.Assert.assertEquals;

/**
 * J7 a board (seed board 1: one top post, seven others, six of them elite), from its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassifyActivityTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    /** The view of the tab's fragment, once its transaction has run. */
    private static View tab(ClassifyActivity activity, int buttonId) throws Exception {
        String tag = "checkedId" + buttonId;
        // The tab's fragment is added by a transaction that runs later, so it is awaited by its
        // tag before its view is read.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private static ClassifyListAdapter adapter(View tab, int listId) {
        ListView list = tab.findViewById(listId);
        // A list with headers or footers wraps its adapter in a HeaderViewListAdapter; either way
        // the ClassifyListAdapter is returned.
        return (ClassifyListAdapter) (list.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter());
    }

    private static ActivityController<ClassifyActivity> open() {
        // bid selects the board to load, and bName is what the header shows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassifyActivity.class)
                .putExtra("bid", "1").putExtra("bName", "board");
        return Robolectric.buildActivity(ClassifyActivity.class, intent).setup();
    }

    @Test
    public void headerShowsTheBoardName() {
        assertEquals("board", ((TextView) open().get().findViewById(R.id.tv_header_content)).getText().toString());
    }

    @Test
    public void boardShowsDetailTopPostsPostsAndBestTab() throws Exception {
        ClassifyActivity activity = open().get();

        View all = tab(activity, R.id.rb_option_all);
        ClassifyListAdapter top = adapter(all, R.id.lv_topList);
        ClassifyListAdapter posts = adapter(all, R.id.lv_essenceList);
        // The rows have a tv_title too: the board's is in the header, beside the top posts.
        TextView title = ((View) all.findViewById(R.id.lv_topList).getParent()).findViewById(R.id.tv_title);
        // The wait covers all three: one top post, at least five posts, and the header title
        // filled from the board's data.
        await(() -> top.getCount() == 1 && posts.getCount() >= 5 && title.length() > 0);
        assertEquals("1", ((PostInfo) top.getItem(0)).getIstop());
        // The header title must equal the top post's board name.
        assertEquals(((PostInfo) top.getItem(0)).getBname(), title.getText().toString());
        assertEquals("1", ((PostInfo) posts.getItem(0)).getBid());

        activity.findViewById(R.id.rb_option_best).performClick();
        View best = tab(activity, R.id.rb_option_best);
        ClassifyListAdapter elite = adapter(best, R.id.lv_essenceList);
        // The six elite posts arrive as a page of five, then one more after scrolling.
        await(() -> elite.getCount() == 5);
        // the best posts page as the others do
        TestSupport.scrollUntil(best.findViewById(R.id.lv_essenceList), () -> elite.getCount() == 6);
        for (int i = 0; i < elite.getCount(); i++) {
            assertEquals("1", ((PostInfo) elite.getItem(i)).getIselite());
        }
    }

    @Test
    public void theBoardPagesToItsLastPostAfterNewPosts() throws Exception {
        // The first visit loads page one and, once idle, leaves it cached; destroying it lets a
        // second screen start from that cache.
        ActivityController<ClassifyActivity> first = open();
        ClassifyListAdapter cached = adapter(tab(first.get(), R.id.rb_option_all), R.id.lv_essenceList);
        await(() -> cached.getCount() == 5);
        TestSupport.awaitIdle();
        first.destroy();
        TestSupport.loginNewAccount();
        String token = AppConfig.getInstance().getToken();
        for (int i = 0; i < 2; i++) {
            // Two new posts shift the server's list, so the cached page and the fresh first page
            // differ.
            TestSupport.get("/bbs/addposts?token=" + token + "&bid=1&title=new&content=post" + i);
        }

        // The cached first page and then the server's come: the next page is still the second.
        View all = tab(open().get(), R.id.rb_option_all);
        ClassifyListAdapter posts = adapter(all, R.id.lv_essenceList);
        // All post ids of the board, collected page by page from the server.
        List<String> board = TestSupport.serverValues("/bbs/postslist?bid=1&", "id");
        // Scrolling must end with exactly the server's ids in order, none missed or repeated
        // despite the shift.
        TestSupport.scrollUntil(all.findViewById(R.id.lv_essenceList), () -> TestSupport.ids(posts.getItems()).equals(board));
    }
}
