/*
 * Tests the personal list screens for news, favourites and posts: their rows, row clicks, removal
 * in edit mode and by swipe, and overlapping requests. Data is made through the CommandController
 * singleton or the server's endpoints, and a Recorder, made fresh before each test and closed
 * after it, holds the controller's events so tests can wait for a command to end. Lists are waited
 * on with await plus settle, which runs the main looper so rows are laid out before their children
 * are read. Touch helpers dispatch synthetic MotionEvents to drive the pull-to-refresh layout and
 * swipe menus.
 */
package com.galledex.iball.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galledex.iball.R;
import com.galledex.iball.TestSupport;
import com.galledex.iball.TestSupport.Recorder;
import com.galledex.iball.activity.MyFavActivity;
import com.galledex.iball.activity.MyNewsActivity;
import com.galledex.iball.activity.MyPostActivity;
import com.galledex.iball.activity.PostDetailsActivity;
import com.galledex.iball.activity.WebWrapActivity;
import com.galledex.iball.control.Action;
import com.galledex.iball.control.CommandController;
import com.galledex.iball.entity.PostInfo;
import com.galledex.iball.entity.RichItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import static com.galledex.iball.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * J15 my news, J16 my favourites and J17 my posts, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MyListsTest {

    private final CommandController controller = CommandController.getInstance();
    private Recorder recorder;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        AppConfig.getInstance().setToken("");
        // Made per test so counts and results never include events from an earlier test.
        recorder = new Recorder();
    }

    @After
    public void tearDown() {
        recorder.close();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void myNewsListsRepliesAndNoticesAndOpensThem() throws Exception {
        String me = TestSupport.loginNewAccount();
        newPost("Asking for replies");
        // The recorded MY_POST result is read as a list of PostInfo; its first entry is the post
        // just made.
        controller.loadMyPosts(1);
        String postId = ((List<PostInfo>) recorder.result(Action.MY_POST)).get(0).getId();
        String other = TestSupport.loginNewAccount();
        // Sent while signed in as the second account, so the reply shows up in the first account's
        // news.
        controller.replyPost(postId, "", Collections.singletonList(new RichItem(RichItem.Type.TEXT, "a reply")));
        assertNull(recorder.awaitEnd(Action.REPLY_POST));
        // Signs back in as the first account with the password the test assumes loginNewAccount
        // sets.
        controller.login(me, "secret1");
        assertNull(recorder.awaitEnd(Action.LOGIN));

        MyNewsActivity news = Robolectric.buildActivity(MyNewsActivity.class).setup().get();
        ListView replies = news.findViewById(R.id.replyListView);
        // The && chain only runs settle once the count is right, and the nickname check guards
        // against reading a row before it is bound; nicknames are "u" plus the phone.
        await(() -> replies.getCount() == 1 && settle(replies) > 0
                && ("u" + other).equals(text(replies.getChildAt(0), R.id.tv_nickname)));
        assertEquals("a reply", text(replies.getChildAt(0), R.id.tv_content));
        click(replies, 0);
        Intent open = shadowOf(news).getNextStartedActivity();
        assertEquals(PostDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(postId, open.getStringExtra("id"));
        // The post is opened at its first page, passed as the string "1".
        assertEquals("1", open.getStringExtra("page"));

        news.findViewById(R.id.rb_noticeOption).performClick();
        ListView notices = news.findViewById(R.id.noticeListView);
        assertEquals(View.VISIBLE, news.findViewById(R.id.layout_notice).getVisibility());
        // the seed's three notices, newest first
        await(() -> notices.getCount() == 3 && settle(notices) > 0);
        // With three notices newest first, row 2 is the oldest; it carries a type label and its
        // click sends nid "1".
        assertEquals("【公告】", text(notices.getChildAt(2), R.id.tv_type));
        click(notices, 2);
        open = shadowOf(news).getNextStartedActivity();
        assertEquals(WebWrapActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1", open.getStringExtra("nid"));
    }

    @Test
    public void favouritesAreRemovedInEditModeAndBySwipe() throws Exception {
        MyFavActivity fav = openThreeFavourites();
        ListView list = fav.findViewById(R.id.lv_fav);
        View unfav = fav.findViewById(R.id.btn_unFav);
        fav.findViewById(R.id.tv_header_right).performClick();
        assertEquals(View.VISIBLE, unfav.getVisibility());
        unfav.performClick();
        assertEquals(fav.getString(R.string.no_select_post), ShadowToast.getTextOfLatestToast());
        // Selecting row 1 gives the remove button something to act on; the earlier press with
        // nothing selected only shows a toast.
        click(list, 1);
        unfav.performClick();
        assertEquals(View.GONE, unfav.getVisibility());
        await(() -> list.getCount() == 2 && settle(list) > 0);
        // The header shows the screen title followed by the remaining count in brackets.
        assertEquals(fav.getString(R.string.title_activity_my_fav_activity) + "(2)", text(fav, R.id.tv_header_content));

        // Row 1's title is kept so that, after the swipe removes row 0, the one left can be
        // checked against it.
        String kept = text(list.getChildAt(1), R.id.tv_title);
        swipeOpenAndTapMenu(fav, list);
        await(() -> list.getCount() == 1 && settle(list) > 0);
        assertEquals(kept, text(list.getChildAt(0), R.id.tv_title));
    }

    @Test
    public void myPostsAreDeletedInCheckModeAndBySwipe() throws Exception {
        TestSupport.loginNewAccount();
        newPost("first");
        newPost("second");
        newPost("third");

        MyPostActivity posts = Robolectric.buildActivity(MyPostActivity.class).setup().visible().get();
        ListView list = posts.findViewById(R.id.lv_my_post);
        // Three rows are expected; after deleting row 0 and then swiping the new row 0 away, only
        // "first" remains, so the list runs newest first.
        await(() -> list.getCount() == 3 && settle(list) > 0);
        View delete = posts.findViewById(R.id.btn_delete);
        posts.findViewById(R.id.tv_header_right).performClick();
        assertEquals(View.VISIBLE, delete.getVisibility());
        click(list, 0);
        delete.performClick();
        await(() -> list.getCount() == 2 && settle(list) > 0);
        assertEquals(View.GONE, delete.getVisibility());

        swipeOpenAndTapMenu(posts, list);
        await(() -> list.getCount() == 1 && settle(list) > 0);
        assertEquals("first", text(list.getChildAt(0), R.id.tv_title));
    }

    @Test
    public void aFavouriteUnfavouritedAgainBeforeTheReplyLeavesTheOthers() throws Exception {
        MyFavActivity fav = openThreeFavourites();
        ListView list = fav.findViewById(R.id.lv_fav);
        // row 0 alone, then rows 0 and 1, both sent before either reply is shown
        for (int row = 0; row < 2; row++) {
            fav.findViewById(R.id.tv_header_right).performClick();
            click(list, row);
            fav.findViewById(R.id.btn_unFav).performClick();
        }
        await(() -> list.getCount() == 1 && settle(list) > 0);
        assertEquals(fav.getString(R.string.title_activity_my_fav_activity) + "(1)", text(fav, R.id.tv_header_content));
    }

    @Test
    public void aPageTwoPostDeletedAsAPullRefreshesLeavesPageOne() throws Exception {
        TestSupport.loginNewAccount();
        for (int i = 0; i < 6; i++) {
            // Six posts are made through the server directly, bypassing the controller, so the
            // recorder holds no NEW_POST events for them.
            TestSupport.get("/bbs/addposts?token=" + AppConfig.getInstance().getToken() + "&bid=3&title=p" + i + "&content=x");
        }
        MyPostActivity posts = Robolectric.buildActivity(MyPostActivity.class).setup().visible().get();
        ListView list = posts.findViewById(R.id.lv_my_post);
        // Scrolls until all six rows are loaded, which takes more than the first page.
        TestSupport.scrollUntil(list, () -> list.getCount() == 6);
        TestSupport.awaitIdle();
        list.setSelection(0);
        // The pull only starts a refresh while the list is at its top, so the first row is
        // scrolled back into view first.
        await(() -> list.getFirstVisiblePosition() == 0);
        // the pull's page 1 (cached copy first) comes before the delete's reply
        pull(posts);
        posts.findViewById(R.id.tv_header_right).performClick();
        // Row 5 is the last loaded row, so it belongs to the second page while the refresh brings
        // page one back.
        click(list, 5);
        posts.findViewById(R.id.btn_delete).performClick();
        assertNull(recorder.awaitEnd(Action.DELETE_POST));
        await(() -> list.getCount() == 5 && settle(list) > 0);
        // Five rows after the delete means the page-one refresh neither dropped the remaining
        // page-two rows nor restored the deleted one.
        assertEquals(posts.getString(R.string.title_activity_my_post) + "(5)", text(posts, R.id.tv_header_content));
    }

    @Test
    public void aNoticeRowReusedForATypedNoticeShowsTheType() throws Exception {
        TestSupport.loginNewAccount();
        MyNewsActivity news = Robolectric.buildActivity(MyNewsActivity.class).setup().get();
        news.findViewById(R.id.rb_noticeOption).performClick();
        ListView notices = news.findViewById(R.id.noticeListView);
        await(() -> notices.getCount() == 3 && settle(notices) > 0);
        // the newest notice has no type; its row is handed back to draw the next one
        View row = notices.getChildAt(0);
        assertEquals(View.GONE, row.findViewById(R.id.tv_type).getVisibility());
        // Passes row 0's view, whose type label is hidden, as the convertView for position 1, so
        // the adapter must make the label visible again when it reuses it.
        View reused = notices.getAdapter().getView(1, row, notices);
        assertEquals(View.VISIBLE, reused.findViewById(R.id.tv_type).getVisibility());
        assertEquals("【活动】", text(reused, R.id.tv_type));
    }

    /** Logs in a new account that favours posts 2, 3 and 4, and opens its favourites. */
    private MyFavActivity openThreeFavourites() throws Exception {
        TestSupport.loginNewAccount();
        for (String id : new String[]{"2", "3", "4"}) {
            controller.fav(id);
        }
        // Waits for all three FAV commands to end before the screen loads, so its first load
        // already sees three favourites.
        await(() -> count("end", Action.FAV) == 3);
        TestSupport.awaitIdle();

        // visible() attaches the window so rows get real sizes and positions, which the touch
        // helpers rely on.
        MyFavActivity fav = Robolectric.buildActivity(MyFavActivity.class).setup().visible().get();
        ListView list = fav.findViewById(R.id.lv_fav);
        await(() -> list.getCount() == 3 && settle(list) > 0);
        return fav;
    }

    /** Drags the refresh layout down by touch and lets go; its header animations made instant for the paused clock. */
    private static void pull(Activity activity) {
        PtrFrameLayout ptr = activity.findViewById(R.id.ptr_refresh);
        // With these durations at zero the header closes and loading ends without waiting on the
        // paused clock.
        ptr.setDurationToClose(0);
        ptr.setDurationToCloseHeader(0);
        ptr.setLoadingMinTime(0);
        long t = SystemClock.uptimeMillis();
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // Moves from y 40 to 400 in steps of 30, thirteen events, all stamped with the same time
        // t.
        for (int y = 40; y <= 400; y += 30) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    private void newPost(String title) throws Exception {
        // Counted before sending, so an earlier NEW_POST end cannot satisfy the wait below.
        int done = count("end", Action.NEW_POST);
        controller.newPost("3", title, Collections.singletonList(new RichItem(RichItem.Type.TEXT, title + " text")));
        await(() -> count("end", Action.NEW_POST) > done);
        // The third slot of the latest NEW_POST end event is expected to be null.
        assertNull(recorder.find("end", Action.NEW_POST)[2]);
        // posts made within the same second keep their order by id
        Thread.sleep(1000);
    }

    private int count(String kind, Action action) {
        int n = 0;
        for (Object[] e : recorder.events) {
            // Each recorded event is an array: slot 0 is the kind and slot 1 the Command, whose
            // action is compared.
            if (e[0].equals(kind) && ((com.galledex.iball.control.Command) e[1]).action == action) {
                n++;
            }
        }
        return n;
    }

    /** Lets the list lay out its rows; gives how many it shows. */
    private static int settle(ListView list) {
        // Advances the paused main looper by 50 ms so queued layout and callbacks run before the
        // child count is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return list.getChildCount();
    }

    private static void click(ListView list, int position) {
        // Uses the position as the row id as well, and getChildAt only reaches rows currently laid
        // out.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    /** Drags the first row to the left by touch, then taps the menu button that shows. */
    private static void swipeOpenAndTapMenu(Activity activity, ListView list) {
        // Events go to the decor view so they pass through the window's view tree as a real touch
        // would.
        View root = activity.getWindow().getDecorView();
        int[] at = new int[2];
        list.getLocationInWindow(at);
        View row = list.getChildAt(0);
        // Starts 10 px inside the list's right edge, at the vertical middle of the first row, in
        // window coordinates.
        float x = at[0] + list.getWidth() - 10;
        float y = at[1] + row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves 10 ms apart, each 25 px further left, ending 250 px from the start; the
            // tap after it lands at the starting point on the right edge.
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 25, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - 250, y, 0));
        // A separate down and up 50 ms apart, 200 ms after the swipe began, tap the menu button
        // shown at the starting point.
        root.dispatchTouchEvent(MotionEvent.obtain(t + 200, t + 200, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t + 200, t + 250, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
