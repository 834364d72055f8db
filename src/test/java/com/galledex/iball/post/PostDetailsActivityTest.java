/*
 * Opens PostDetailsActivity through Robolectric with an id extra and works it like a user: taps,
 * typed input, list rows and dialogs. Each test checks what the screen shows and, where it
 * matters, what the server stored. open() builds the activity, unwraps the reply list's adapter,
 * then waits until both the comments and the title have loaded asynchronously. After that the
 * tests read state through text(), shown() and row(). Actions that reach the server are confirmed
 * by awaiting their toast or by finding the reply in the server's list with serverReply. Each test
 * starts logged out, and tearDown destroys the screen that open() left in the field.
 */
package com.galledex.iball.post;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galledex.iball.R;
import com.galledex.iball.TestSupport;
import com.galledex.iball.account.AppConfig;
import com.galledex.iball.activity.PostDetailsActivity;
import com.galledex.iball.adapter.PostReplyAdapter;
import com.galledex.iball.entity.PostInfo;
import com.umeng.socialize.controller.UMServiceFactory;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static com.galledex.iball.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J8 post details, from its screen against the stand-in (seed post 2 and its replies).
 */
@RunWith(RobolectricTestRunner.class)
public class PostDetailsActivityTest {

    /**
     * Stays null in tests that never call open(), which is why tearDown checks before destroying.
     */
    private ActivityController<PostDetailsActivity> screen;
    private PostDetailsActivity activity;
    /**
     * The adapter holding the loaded comments, taken from under the list's header wrapper.
     */
    private PostReplyAdapter comments;

    @Before
    public void setUp() {
        TestSupport.startServer();
        // Each test starts logged out; those that praise, reply or report call loginNewAccount
        // before open().
        AppConfig.getInstance().setToken("");
    }

    /** A screen left open would go on taking the controller's results. */
    @After
    public void tearDown() {
        if (screen != null) {
            screen.destroy();
        }
    }

    private void open() throws Exception {
        // Post "2" is the seeded post whose title, replies and quote chain the tests check.
        open("2");
    }

    private void open(String id) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostDetailsActivity.class).putExtra("id", id);
        // setup() takes the activity through create, start and resume, which starts its loads.
        screen = Robolectric.buildActivity(PostDetailsActivity.class, intent).setup();
        activity = screen.get();
        ListView list = activity.findViewById(R.id.lv_replyPosts);
        // A ListView with header views wraps its adapter in a HeaderViewListAdapter, so the real
        // one is unwrapped.
        comments = (PostReplyAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Comments and title arrive asynchronously, so both must be present before any test reads
        // the screen.
        await(() -> comments.getCount() > 0 && text(R.id.tv_title).length() > 0);
        // The pull header's scroll re-posts itself until its time is up, and Robolectric's clock
        // stands still while the looper idles: with no scroll time it ends at once.
        PtrFrameLayout refresh = activity.findViewById(R.id.ptr_refresh);
        refresh.setDurationToClose(0);
        refresh.setDurationToCloseHeader(0);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /** Lets the tap animations run to their end. */
    private void settle() {
        // Advances the main looper's clock by one second, running the delayed tasks due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private List<PostInfo> shown() {
        return (List<PostInfo>) comments.getItems();
    }

    /** A comment row's view, as the list builds it. */
    private View row(int position) {
        // Builds a fresh row with no recycled view for the given position, so the test can click
        // the views inside it.
        return comments.getView(position, null, (ListView) activity.findViewById(R.id.lv_replyPosts));
    }

    private void awaitToast(int res) throws Exception {
        String expected = activity.getString(res);
        // Polls because the toast appears only after the command completes.
        await(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void showsThePostAndItsFirstPageOfComments() throws Exception {
        open();
        assertEquals("每天十分钟颠球", text(R.id.tv_title));
        // The first page holds five comments.
        assertEquals(5, comments.getCount());
        assertEquals("加精了，继续加油！", shown().get(0).getContentList().get(0).getData());
        // Reply 104 quotes 103: its quote chain follows its own text.
        assertEquals("三组//@" + shown().get(2).getNickname() + ":每天几组？", shown().get(3).getContentList().get(0).getData());
    }

    @Test
    public void ownerOnlySwitchesTheList() throws Exception {
        open();
        click(R.id.tv_header_owner);
        // The first comment changing proves the owner-only list replaced the full one; the header
        // label then reads "all".
        await(() -> !"加精了，继续加油！".equals(shown().get(0).getContentList().get(0).getData()));
        assertEquals(activity.getString(R.string.all), text(R.id.tv_header_owner));
        for (PostInfo comment : shown()) {
            // Every comment in the owner-only list is marked with islandlord "1".
            assertEquals("1", comment.getIslandlord());
        }
        click(R.id.tv_header_owner);
        await(() -> "加精了，继续加油！".equals(shown().get(0).getContentList().get(0).getData()));
        assertEquals(activity.getString(R.string.owner), text(R.id.tv_header_owner));
    }

    /**
     * The h1400dp qualifier gives a screen tall enough for the post header and all three owner
     * comments to be laid out, so getChildAt(3) below has a row.
     */
    @Test
    @Config(qualifiers = "h1400dp")
    public void postAndCommentShowEveryItem() throws Exception {
        open();
        click(R.id.tv_header_owner);
        await(() -> shown().size() == 3);
        settle();
        // The post is text, image, text; the owner's third comment is text and image.
        ListView list = activity.findViewById(R.id.lv_replyPosts);
        // Child 0 is the post header and child 3 the owner's third comment; each row's inner
        // lv_content list has one child per content item.
        assertEquals(3, ((ListView) list.getChildAt(0).findViewById(R.id.lv_content)).getChildCount());
        assertEquals(2, ((ListView) list.getChildAt(3).findViewById(R.id.lv_content)).getChildCount());
    }

    @Test
    public void favouriteAndPraiseRaiseTheirCounts() throws Exception {
        TestSupport.loginNewAccount();
        open();
        // Both counts are read from the header before tapping, so each await can look for exactly
        // one more.
        int favourites = Integer.parseInt(text(R.id.tv_favorite));
        int praises = Integer.parseInt(text(R.id.tv_support));
        click(R.id.tv_favorite);
        await(() -> text(R.id.tv_favorite).equals(String.valueOf(favourites + 1)));
        click(R.id.tv_support);
        await(() -> text(R.id.tv_support).equals(String.valueOf(praises + 1)));
    }

    @Test
    public void praisingACommentReachesTheServer() throws Exception {
        TestSupport.loginNewAccount();
        open();
        int praises = Integer.parseInt(shown().get(0).getPraise());
        // The praise view of a freshly built row is clicked, then settle lets the tap animation
        // run before the reload is awaited.
        row(0).findViewById(R.id.tv_support).performClick();
        settle();
        // The list is loaded again and shows the comment praised.
        await(() -> "1".equals(shown().get(0).getIspraise()));
        assertEquals(String.valueOf(praises + 1), shown().get(0).getPraise());
    }

    @Test
    public void quickReplyIsPostedAndAnEmptyOneRefused() throws Exception {
        TestSupport.loginNewAccount();
        open();
        int reviews = Integer.parseInt(text(R.id.tv_reviews));
        ((TextView) activity.findViewById(R.id.et_input)).setText("   ");
        // Whitespace-only input is refused at once with a toast, so no await is needed.
        click(R.id.btn_reply);
        assertEquals(activity.getString(R.string.post_details_reply_error), ShadowToast.getTextOfLatestToast());

        String reply = "quick " + System.nanoTime();
        ((TextView) activity.findViewById(R.id.et_input)).setText(reply);
        click(R.id.btn_reply);
        awaitToast(R.string.reply_success);
        // A posted reply raises the shown review count by one and empties the input.
        assertEquals(String.valueOf(reviews + 1), text(R.id.tv_reviews));
        assertEquals("", text(R.id.et_input));
        // A plain reply is stored with an empty rcontent, the quote field.
        assertEquals("", serverReply(reply).getString("rcontent"));
    }

    @Test
    public void aPageThatComesAgainReplacesOnlyItsOwnComments() throws Exception {
        TestSupport.loginNewAccount();
        String token = AppConfig.getInstance().getToken();
        String id = JSON.parseObject(TestSupport.get("/bbs/addposts?token=" + token + "&bid=3&title=six&content=topic"))
                .getJSONObject("data").getString("id");
        // Six replies to a fresh topic overflow the five-comment first page, so the list spans two
        // pages.
        for (int i = 1; i <= 6; i++) {
            TestSupport.get("/bbs/rposts?token=" + token + "&id=" + id + "&content=reply" + i);
        }
        open(id);
        ListView list = activity.findViewById(R.id.lv_replyPosts);
        // Scrolling loads the second page until all six replies are shown.
        TestSupport.scrollUntil(list, () -> shown().size() == 6);

        // The reply refreshes the list; its second page comes from the cache, then from the server with the reply.
        ((TextView) activity.findViewById(R.id.et_input)).setText("reply7");
        click(R.id.btn_reply);
        awaitToast(R.string.reply_success);
        // The server's own reply ids across all pages; the screen must end up showing exactly
        // these in order, with the second page neither duplicated nor stale.
        List<String> all = TestSupport.serverValues("/bbs/rpostslist?fid=" + id + "&", "id");
        assertEquals(7, all.size());
        TestSupport.scrollUntil(list, () -> TestSupport.ids(shown()).equals(all));
    }

    @Test
    public void quoteReplyReachesTheServer() throws Exception {
        TestSupport.loginNewAccount();
        open();
        PostInfo quoted = shown().get(2);
        // Tapping reply on comment 2 fills the input with "//@", its author's nickname and its
        // text.
        row(2).findViewById(R.id.tv_reply).performClick();
        settle();
        TextView input = activity.findViewById(R.id.et_input);
        assertTrue(input.getText().toString().startsWith("//@" + quoted.getNickname() + ":每天几组？"));

        String reply = "quote " + System.nanoTime();
        ((android.widget.EditText) input).getText().insert(0, reply);
        click(R.id.btn_reply);
        awaitToast(R.string.reply_success);
        // The quote is sent as rcontent, apart from the text typed before it.
        assertEquals("//@" + quoted.getNickname() + ":每天几组？", serverReply(reply).getString("rcontent"));
    }

    @Test
    public void aReplyBeforeTheQuoteSurvivesTapsAndTypingPastTheQuote() throws Exception {
        open();
        row(2).findViewById(R.id.tv_reply).performClick();
        settle();
        EditText input = activity.findViewById(R.id.et_input);
        String quote = input.getText().toString();
        String reply = "a reply longer than the quote";
        input.getText().insert(0, reply);
        // A tap at the reply's end leaves the cursor there.
        input.setSelection(reply.length());
        // The click must not move the cursor away from the end of the reply.
        input.performClick();
        assertEquals(reply.length(), input.getSelectionStart());
        // Typing past the quote must leave the text unchanged: still the reply followed by the
        // quote.
        input.getText().append("x");
        assertEquals(reply + quote, input.getText().toString());
    }

    /** The reply to post 2 with the given text, as the server lists it. */
    private JSONObject serverReply(String content) throws Exception {
        // Walks post 2's reply pages until the content matches; the loop ends either by returning
        // or when an empty page fails the assertion.
        for (int page = 1; ; page++) {
            JSONArray data = JSON.parseObject(TestSupport.get("/bbs/rpostslist?fid=2&page=" + page)).getJSONArray("data");
            assertTrue("reply not found", data.size() > 0);
            for (int i = 0; i < data.size(); i++) {
                if (content.equals(data.getJSONObject(i).getString("content"))) {
                    return data.getJSONObject(i);
                }
            }
        }
    }

    @Test
    public void reportListsTheTypesAndSendsTheChosenOne() throws Exception {
        TestSupport.loginNewAccount();
        open();
        click(R.id.tv_inform);
        // The dialog appears after the report types load, so the wait lasts until it is showing
        // with its list.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.listView) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView types = dialog.findViewById(R.id.listView);
        assertEquals(3, types.getAdapter().getCount());
        assertEquals("色情低俗", types.getAdapter().getItem(1));
        // Clicks position 1 with no view; its item is the type whose name was checked just above.
        types.performItemClick(null, 1, 1);
        awaitToast(R.string.post_details_report_success);
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void shareOpensTheShareService() throws Exception {
        open();
        click(R.id.tv_header_right);
        // The share service records the content it was opened with; its string form is checked for
        // the WeChat and SMS entries.
        String offered = UMServiceFactory.getUMSocialService("com.umeng.share").getOpenedShare().toString();
        assertTrue(offered, offered.contains("WeiXinShareContent{title=每天十分钟颠球, content=坚持一个月，进步明显。大家一起来！, url="
                + TestSupport.STUB + "/bbs/share/?fid=2"));
        assertTrue(offered, offered.contains("SmsShareContent{title=null, content=每天十分钟颠球\n"));
    }
}
