/*
 * Drives CommandController's load and action methods against the local server that TestSupport
 * starts, and checks each outcome as the Recorder sees it. A test issues commands, then blocks on
 * recorder.awaitEnd for the matching Action: a null return means the command ended without error,
 * and otherwise the returned object carries an error type. result() combines that wait with
 * reading the delivered result. State is shared across tests through the controller singleton,
 * AppConfig's token and user info, and the server's data. So setUp clears the token, and tests
 * that need a session log in a fresh account. recorder.events is cleared between repeated commands
 * of one Action so the next wait cannot match the earlier command.
 */
package com.galledex.iball.control;

import android.content.Context;
import android.net.ConnectivityManager;

import com.galledex.iball.Forum;
import com.galledex.iball.TestSupport;
import com.galledex.iball.TestSupport.Recorder;
import com.galledex.iball.account.AppConfig;
import com.galledex.iball.entity.BlockDetail;
import com.galledex.iball.entity.BlockInfo;
import com.galledex.iball.entity.FeedbackMessage;
import com.galledex.iball.entity.GalleryItem;
import com.galledex.iball.entity.NoticeInfo;
import com.galledex.iball.entity.PostInfo;
import com.galledex.iball.entity.ReportType;
import com.galledex.iball.entity.RichItem;
import com.galledex.iball.entity.UserInfo;
import com.galledex.iball.entity.VersionInfo;
import com.galledex.iball.network.RemoteSource;
import com.galledex.iball.thirdparty.upyun.UpYunUploader;
import com.galledex.iball.thirdparty.upyun.UploadCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.galledex.iball.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The command layer as Forum sets it up, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class CommandControllerTest {

    private CommandController controller;
    /**
     * Collects the controller's "start", "result" and "end" events as Object arrays holding the
     * Command and the value; a new one per test, closed in tearDown so it does not outlive the
     * test.
     */
    private Recorder recorder;

    @Before
    public void setUp() {
        // Started before the controller is fetched, so every command this test issues has a server
        // to reach.
        TestSupport.startServer();
        controller = CommandController.getInstance();
        recorder = new Recorder();
        // An empty token is the logged-out state each test starts from; tests needing a session
        // call TestSupport.loginNewAccount or register.
        AppConfig.getInstance().setToken("");
    }

    @After
    public void tearDown() {
        recorder.close();
    }

    /**
     * Fails the test with the error if the command ended badly, and only then reads the result
     * recorded for that Action.
     */
    private Object result(Action action) throws Exception {
        assertNull(recorder.awaitEnd(action));
        return recorder.result(action);
    }

    /**
     * Wraps the string in a single TEXT RichItem, the smallest content body newPost and replyPost
     * accept.
     */
    private static List<RichItem> text(String text) {
        return Collections.singletonList(new RichItem(RichItem.Type.TEXT, text));
    }

    @Test
    public void registersAndLogsInWithTheIssuedCodeAndRefusesAWrongOne() throws Exception {
        // "137" plus a number from 10000000 to 99999998; for example random 0.5 gives 10000000 +
        // 44999999 = 54999999, so "13754999999". The randomness keeps reruns against the same
        // server from hitting an already registered number.
        String phone = "137" + (10000000 + (int) (Math.random() * 89999999));
        controller.requestRegisterAuthCode(phone);
        assertNull(recorder.awaitEnd(Action.AUTH_CODE_REG));
        String code = TestSupport.get("/stub/lastcode?mobile=" + phone).trim();
        // The first attempt always uses a wrong six-digit code: "111111" when the issued code
        // happens to be "000000", otherwise "000000".
        controller.register(phone, "secret1", code.equals("000000") ? "111111" : "000000", null);
        // A wrong code must end REG with error type 4 and leave no session behind.
        assertEquals(4, recorder.awaitEnd(Action.REG).getType());
        assertFalse(AppConfig.getInstance().isLoggedIn());

        // Cleared so the second REG wait cannot return the failed attempt's end event.
        recorder.events.clear();
        controller.register(phone, "secret1", code, null);
        assertNotNull(result(Action.REG));
        assertTrue(AppConfig.getInstance().isLoggedIn());
        assertEquals(phone, AppConfig.getInstance().getAccount());
        // The user info is filled in asynchronously after registration, so the test polls for it
        // instead of asserting at once.
        await(() -> AppConfig.getInstance().getUserInfo() != null);

        // Dropping the token makes the following login the only way isLoggedIn can become true
        // again.
        AppConfig.getInstance().setToken("");
        controller.login(phone, "secret1");
        assertNotNull(result(Action.LOGIN));
        assertTrue(AppConfig.getInstance().isLoggedIn());
    }

    @Test
    public void resetsThePasswordWithItsCode() throws Exception {
        String phone = TestSupport.loginNewAccount();
        recorder.events.clear();
        controller.requestPasswordAuthCode(phone);
        assertNull(recorder.awaitEnd(Action.AUTH_CODE_PASSWORD));
        String code = TestSupport.get("/stub/lastcode?mobile=" + phone).trim();
        controller.resetPassword(phone, "newpass1", code);
        assertNull(recorder.awaitEnd(Action.RESET_PASSWORD));
        // After the reset the old password must be refused with type 1, and only the new one logs
        // in.
        controller.login(phone, "secret1");
        assertEquals(1, recorder.awaitEnd(Action.LOGIN).getType());
        recorder.events.clear();
        controller.login(phone, "newpass1");
        assertNotNull(result(Action.LOGIN));
    }

    @Test
    public void loadsTheHome() throws Exception {
        // All three loads are queued before any wait; each result is then picked out by its own
        // Action, so the order they finish in does not matter.
        controller.loadHomeGallery(Command.Type.SERVER);
        controller.loadBlockList(Command.Type.SERVER);
        controller.loadHomeHotPosts(1, Command.Type.SERVER);
        assertFalse(((List<GalleryItem>) result(Action.HOME_GALLERY)).isEmpty());
        // The seeded server data has exactly three boards.
        assertEquals(3, ((List<BlockInfo>) result(Action.BLOCK_LIST)).size());
        assertFalse(((List<PostInfo>) result(Action.HOME_HOT_POSTS)).isEmpty());
    }

    @Test
    public void loadsABoard() throws Exception {
        controller.loadBlockDetail("1");
        controller.loadBlockPosts("1", 1);
        controller.loadBlockBestPosts("1", 1);
        BlockDetail detail = (BlockDetail) result(Action.BLOCK_DETAIL);
        // Board "1" has the seeded post "1" as its first top post; both of its lists return five
        // posts on page 1.
        assertEquals("1", detail.getTops().get(0).getId());
        List<PostInfo> posts = (List<PostInfo>) result(Action.BLOCK_POSTS);
        assertEquals(5, posts.size());
        List<PostInfo> best = (List<PostInfo>) result(Action.BLOCK_BEST_POSTS);
        assertEquals(5, best.size());
    }

    @Test
    public void loadsAPostWithItsCommentsAndTheOwnersOnly() throws Exception {
        controller.loadPostDetail("2", "");
        controller.loadPostComments("2", 1, Command.Type.SERVER);
        controller.loadPostOwnerComments("2", 1, Command.Type.SERVER);
        assertEquals("2", ((PostInfo) result(Action.POST_DETAIL)).getId());
        assertEquals(5, ((List<PostInfo>) result(Action.POST_COMMENTS)).size());
        assertEquals(3, ((List<PostInfo>) result(Action.POST_OWNER_COMMENTS)).size());
    }

    @Test
    public void postsAndReplies() throws Exception {
        TestSupport.loginNewAccount();
        controller.newPost("3", "A new topic", text("hello"));
        assertNull(recorder.awaitEnd(Action.NEW_POST));
        controller.loadMyPosts(1);
        // The newest post comes first in MY_POST, so index 0 is the topic just created.
        PostInfo mine = ((List<PostInfo>) result(Action.MY_POST)).get(0);
        assertEquals("A new topic", mine.getTitle());
        controller.replyPost(mine.getId(), "", text("first reply"));
        assertNull(recorder.awaitEnd(Action.REPLY_POST));
        controller.loadPostComments(mine.getId(), 1, Command.Type.SERVER);
        // A fresh topic with one reply lists exactly that one comment.
        assertEquals(1, ((List<PostInfo>) result(Action.POST_COMMENTS)).size());
    }

    @Test
    public void favouritesAreMarkedOnLists() throws Exception {
        TestSupport.loginNewAccount();
        controller.loadBlockPosts("2", 1);
        final String id = ((List<PostInfo>) result(Action.BLOCK_POSTS)).get(0).getId();
        controller.fav(id);
        assertNull(recorder.awaitEnd(Action.FAV));
        controller.loadFavList(Command.Type.SERVER, true);
        assertEquals(id, ((List<PostInfo>) result(Action.FAV_LIST)).get(0).getId());
        // FAV refreshes the cached list quietly; lists read it to set their marks.
        await(() -> {
            // Each try clears the events and reloads board 2, so result() reads this load and not
            // an earlier one; the loop ends once the first post carries the fav mark.
            recorder.events.clear();
            controller.loadBlockPosts("2", 1);
            return ((List<PostInfo>) result(Action.BLOCK_POSTS)).get(0).isFav();
        });
        // unfav takes a list of ids, so several favourites can be removed in one command.
        controller.unfav(Arrays.asList(id));
        assertNull(recorder.awaitEnd(Action.UNFAV));
        recorder.events.clear();
        controller.loadFavList(Command.Type.SERVER, true);
        assertTrue(((List<PostInfo>) result(Action.FAV_LIST)).isEmpty());
    }

    @Test
    public void praisesATopicAndAComment() throws Exception {
        TestSupport.loginNewAccount();
        controller.loadPostDetail("5", "");
        // The praise count arrives as a numeric string and is parsed to compare counts.
        int before = Integer.parseInt(((PostInfo) result(Action.POST_DETAIL)).getPraise());
        controller.praiseTopic("5");
        assertNull(recorder.awaitEnd(Action.PRAISE_TOPIC));
        controller.praiseComment("101");
        assertNull(recorder.awaitEnd(Action.PRAISE_COMMENT));
        recorder.events.clear();
        controller.praiseTopic("5");
        // Praising the same topic twice is refused with type 3, and the reload shows the count
        // rose by exactly one.
        assertEquals(3, recorder.awaitEnd(Action.PRAISE_TOPIC).getType());
        controller.loadPostDetail("5", "");
        assertEquals(before + 1, Integer.parseInt(((PostInfo) result(Action.POST_DETAIL)).getPraise()));
    }

    @Test
    public void reportsAPostWithATypeFromTheServer() throws Exception {
        TestSupport.loginNewAccount();
        controller.loadReportTypes();
        ReportType type = ((List<ReportType>) result(Action.REPORT_TYPE)).get(0);
        // The report carries the type's name as the server listed it, not an index.
        controller.report("6", type.getName());
        assertNull(recorder.awaitEnd(Action.REPORT));
        recorder.events.clear();
        controller.report("6", type.getName());
        // A second report of the same post by the same account is refused with type 3.
        assertEquals(3, recorder.awaitEnd(Action.REPORT).getType());
    }

    @Test
    public void deletesOwnPosts() throws Exception {
        TestSupport.loginNewAccount();
        controller.newPost("3", "To be deleted", text("bye"));
        assertNull(recorder.awaitEnd(Action.NEW_POST));
        controller.loadMyPosts(1);
        String id = ((List<PostInfo>) result(Action.MY_POST)).get(0).getId();
        controller.deletePosts(Arrays.asList(id));
        assertNull(recorder.awaitEnd(Action.DELETE_POST));
        controller.loadBlockPosts("3", 1);
        // None of the posts on board 3's first page may still carry the deleted id.
        for (PostInfo post : (List<PostInfo>) result(Action.BLOCK_POSTS)) {
            assertFalse(post.getId().equals(id));
        }
    }

    @Test
    public void sendsFeedbackAndListsIt() throws Exception {
        TestSupport.loginNewAccount();
        controller.feedback(new RichItem(RichItem.Type.TEXT, "the ball blinks"), "extra");
        assertNull(recorder.awaitEnd(Action.FEEDBACK));
        // The extra value handed to feedback comes back on the Command inside the end event, at
        // index 1 of the event array.
        assertEquals("extra", ((Command) recorder.find("end", Action.FEEDBACK)[1]).extra);
        controller.loadFeedbackList(1);
        List<FeedbackMessage> list = (List<FeedbackMessage>) result(Action.FEEDBACK_LIST);
        // The newest feedback is last in the list, so its first content item must be the text just
        // sent.
        assertEquals("the ball blinks", list.get(list.size() - 1).getContentList().get(0).getData());
    }

    @Test
    public void readsNoticesAndTheirContent() throws Exception {
        TestSupport.loginNewAccount();
        controller.loadNoticeList(1);
        NoticeInfo notice = ((List<NoticeInfo>) result(Action.NOTICE_LIST)).get(0);
        controller.loadNoticeContent(notice.getId());
        // Notice content is delivered as an HTML string.
        assertTrue(((String) result(Action.NOTICE_CONTENT)).contains("<p>"));
    }

    @Test
    public void readsAndModifiesTheUserInfoAndCountsMessages() throws Exception {
        TestSupport.loginNewAccount();
        // The nanoTime suffix makes the nickname unique, so matching it proves this change reached
        // the server.
        String nickname = "Ballerina" + System.nanoTime();
        controller.modifyUserInfo("", nickname, "3", "1", 1500000000L, "0");
        assertNull(recorder.awaitEnd(Action.MODIFY_USER_INFO));
        recorder.events.clear();
        controller.loadUserInfo();
        UserInfo info = (UserInfo) result(Action.USER_INFO);
        assertEquals(nickname, info.getNickname());
        assertEquals("3", info.getAge());
        // Loading user info also refreshes the copy AppConfig keeps.
        assertEquals(nickname, AppConfig.getInstance().getUserInfo().getNickname());
        controller.loadMyMessagesCount();
        assertTrue((Integer) result(Action.MY_MESSAGES_COUNT) >= 0);
    }

    @Test
    public void initAsksTheServerTimeAndUpdateChecksReadTheUpdateServer() throws Exception {
        // Zeroing stime means the check below can pass only if init stored a fresh server time.
        AppConfig.getInstance().setStime(0);
        controller.init();
        assertNull(recorder.awaitEnd(Action.SERVER_TIME));
        // against the stand-in's own clock, whichever clock its class loader gives it
        long server = com.alibaba.fastjson.JSON.parseObject(TestSupport.get("/bbs/servertime"))
                .getJSONObject("data").getLongValue("time") * 1000;
        // The server reports seconds; multiplying by 1000 matches stime's milliseconds, and the
        // two may differ by less than 60 seconds.
        assertTrue(Math.abs(AppConfig.getInstance().getStime() - server) < 60000);

        // The server is set to offer version 2230, so checkUpdate has a version to report.
        TestSupport.get("/stub/version?code=2230");
        controller.checkUpdate();
        VersionInfo info = (VersionInfo) result(Action.CHECK_UPDATE);
        assertEquals(1, info.getStat());
        assertEquals(2230, info.getVersion_code());
        // Restores the version code 2220 that GameTest's tearDown also puts back.
        TestSupport.get("/stub/version?code=2220");
    }

    @Test
    public void measuresAndClearsTheCache() throws Exception {
        // A SYNC load writes the board list into the local cache, so the measured size must be
        // above zero.
        controller.loadBlockList(Command.Type.SYNC);
        assertNull(recorder.awaitEnd(Action.BLOCK_LIST));
        controller.loadCacheSize();
        assertTrue((Long) result(Action.LOCAL_CACHE_SIZE) > 0);
        controller.clearCache();
        assertNull(recorder.awaitEnd(Action.LOCAL_CLEAR_CACHE));
        recorder.events.clear();
        controller.loadCacheSize();
        // The size is boxed as a Long, so the expected value must be 0L; an int 0 would box to
        // Integer and never be equal.
        assertEquals(0L, result(Action.LOCAL_CACHE_SIZE));
    }

    @Test
    public void uploadsAnImageThatItsUrlServesBack() throws Exception {
        TestSupport.loginNewAccount();
        // A four-byte file in the app's cache directory is the upload; its first two bytes are
        // checked after download.
        File file = new File(Forum.getInstance().getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        // A one-element array lets the anonymous callback hand its result to the test thread;
        // onFailure writes "failed" so the await ends either way and the prefix check then fails.
        final String[] url = new String[1];
        controller.uploadImageFile(UpYunUploader.ImageType.POST_IMAGE, file.getPath(), "tag", new UploadCallback() {
            public void onStart(Object tag) {
            }

            public void onProgress(Object tag, int progress) {
            }

            public void onSuccess(Object tag, String result) {
                url[0] = result;
            }

            public void onFailure(Object tag, MException e) {
                url[0] = "failed";
            }
        });
        await(() -> url[0] != null);
        assertTrue(url[0].startsWith(TestSupport.STUB));
        // Opens the returned URL directly and checks it serves back the bytes 1 and 2 written
        // above.
        try (java.io.InputStream in = new java.net.URL(url[0]).openStream()) {
            assertEquals(1, in.read());
            assertEquals(2, in.read());
        }
    }

    @Test
    public void loginRequiredActionsNeedAToken() throws Exception {
        controller.loadFavList(Command.Type.SERVER, true);
        // With the empty token from setUp, a login-only load ends with TYPE_EMPTY_TOKEN.
        assertEquals(MException.TYPE_EMPTY_TOKEN, recorder.awaitEnd(Action.FAV_LIST).getType());
    }

    @Test
    public void anInvalidTokenIsCleared() throws Exception {
        // A token the server does not know yields TYPE_INVALID_TOKEN, and the controller then
        // clears the session.
        AppConfig.getInstance().setToken("stale");
        controller.loadUserInfo();
        assertEquals(MException.TYPE_INVALID_TOKEN, recorder.awaitEnd(Action.USER_INFO).getType());
        assertFalse(AppConfig.getInstance().isLoggedIn());
    }

    @Test
    public void offlineCommandsFailWithoutARequest() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) Forum.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the controller ends the command with TYPE_NETWORK_UNAVAIABLE.
        shadowOf(cm).setActiveNetworkInfo(null);
        controller.loadBlockList(Command.Type.SERVER);
        assertEquals(MException.TYPE_NETWORK_UNAVAIABLE, recorder.awaitEnd(Action.BLOCK_LIST).getType());
    }

    @Test
    public void aStatusOtherThan200IsAnError() throws Exception {
        // The server is told to answer every request with status 503; RemoteSource.fetch is called
        // directly and synchronously, so its MException is caught here and its type is that
        // status.
        TestSupport.get("/stub/status?code=503");
        try {
            new RemoteSource().fetch(new Command.Builder().setAction(Action.BLOCK_LIST).setType(Command.Type.SERVER).build());
            // Reached only if fetch returned normally despite the 503.
            throw new AssertionError("no error");
        } catch (MException e) {
            assertEquals(503, e.getType());
        } finally {
            // Runs in finally so the forced status is reset even when an assertion fails, leaving
            // later tests normal responses.
            TestSupport.get("/stub/status?code=0");
        }
    }

    @Test
    public void aDuplicateCommandIsDropped() throws Exception {
        // The worker waits on the controller in the command before, so the first one is still queued.
        synchronized (controller) {
            controller.loadCacheSize();
            // The two identical HOME_HOT_POSTS commands, same page and type, are both queued while
            // the worker is held; the second must be dropped.
            controller.loadHomeHotPosts(2, Command.Type.SERVER);
            controller.loadHomeHotPosts(2, Command.Type.SERVER);
        }
        assertNull(recorder.awaitEnd(Action.HOME_HOT_POSTS));
        // Exactly one "start" event for HOME_HOT_POSTS proves only one of the two commands ran.
        int starts = 0;
        for (Object[] e : recorder.events) {
            starts += e[0].equals("start") && ((Command) e[1]).action == Action.HOME_HOT_POSTS ? 1 : 0;
        }
        assertEquals(1, starts);
    }

    @Test
    public void syncGivesTheCachedResultBeforeTheServers() throws Exception {
        TestSupport.loginNewAccount();
        controller.loadMyPosts(1);
        // A new account has no posts, so both the server's list and the cached one start empty.
        assertTrue(((List<PostInfo>) result(Action.MY_POST)).isEmpty());
        controller.newPost("3", "Cached later", text("x"));
        assertNull(recorder.awaitEnd(Action.NEW_POST));
        recorder.events.clear();
        // This load delivers twice: first the cached empty list, then the server's list with the
        // new post, both recorded as "result" events before the end.
        controller.loadMyPosts(1);
        assertNull(recorder.awaitEnd(Action.MY_POST));
        List<Object> results = new java.util.ArrayList<Object>();
        for (Object[] e : recorder.events) {
            if (e[0].equals("result")) {
                results.add(e[2]);
            }
        }
        assertEquals(2, results.size());
        assertTrue(((List<PostInfo>) results.get(0)).isEmpty());
        assertEquals(1, ((List<PostInfo>) results.get(1)).size());
    }
}
