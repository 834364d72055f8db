/*
 * Drives PostAndReplyActivity against the test server for new posts and replies, attaching images
 * from the fake MediaStore. open starts the editor with two extras whose keys set the mode: bid
 * posts in a board, postId replies to a post, and replyId adds a quoted comment. pick taps the
 * picture button and answers the chooser it starts. Results are read back from the server's post
 * and reply endpoints. There each image is an img tag whose URL is checked by pattern and by
 * downloading its bytes, and findReply locates a reply by its text across pages.
 */
package com.galledex.iball.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galledex.iball.R;
import com.galledex.iball.TestSupport;
import com.galledex.iball.thirdparty.upyun.UpYunUploader;
import com.mobeta.android.dslv.DragSortListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.OutputStream;

import static com.galledex.iball.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J9: the post and reply editor against the stand-in, images picked from the MediaStore.
 */
@RunWith(RobolectricTestRunner.class)
public class PostAndReplyActivityTest {

    /**
     * The opening of an uploaded image's tag: the base URL, /iball/post and a 32-hex-digit name;
     * each use appends the extension and the closing quote.
     */
    private static final String IMG = "<img src='" + UpYunUploader.BASE_URL + "/iball/post/[0-9a-f]{32}";

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.loginNewAccount();
        ImageSelectActivityTest.setUpMediaStore();
    }

    /**
     * When only one extra is needed, the second pair is the key x with a null value.
     */
    static PostAndReplyActivity open(String key, String value, String key2, String value2) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostAndReplyActivity.class)
                .putExtra(key, value).putExtra(key2, value2);
        return Robolectric.buildActivity(PostAndReplyActivity.class, intent).setup().get();
    }

    /** Taps the picture button and hands the gallery's answer back as the system would. */
    static void pick(PostAndReplyActivity editor, Uri image) {
        editor.findViewById(R.id.btn_postAct_pic).performClick();
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        // The picture button wraps the gallery request in a chooser, and the result is delivered
        // against that same request.
        assertEquals(Intent.ACTION_CHOOSER, request.intent.getAction());
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(image));
    }

    @Test
    public void newPostUploadsTwoImagesAndSendsTheirUrls() throws Exception {
        Uri jpeg = ImageSelectActivityTest.addImage("camera", "p1.jpg", "image/jpeg");
        Uri png = ImageSelectActivityTest.addImage("camera", "p2.png", "image/png");
        PostAndReplyActivity editor = open("bid", "1", "x", null);
        EditText input = (EditText) editor.findViewById(R.id.et_layout_input);
        // nanoTime makes the title unique, so the post can be picked out of the board's list among
        // other posts.
        String title = "Drill " + System.nanoTime();
        ((EditText) editor.findViewById(R.id.et_title)).setText(title);
        input.setText("Ten minutes a day");
        pick(editor, jpeg);
        pick(editor, png);
        // The header's right button submits; uploads run first, so the test waits until the editor
        // finishes.
        editor.findViewById(R.id.tv_header_right).performClick();
        await(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        JSONArray posts = JSON.parseObject(TestSupport.get("/bbs/postslist?bid=1")).getJSONArray("data");
        String id = null;
        // Every post is scanned and the last match is kept; since the title is unique, one match
        // is expected.
        for (int i = 0; i < posts.size(); i++) {
            if (title.equals(posts.getJSONObject(i).getString("title"))) {
                id = posts.getJSONObject(i).getString("id");
            }
        }
        String content = JSON.parseObject(TestSupport.get("/bbs/postinfo?fid=" + id)).getJSONObject("data").getString("content");
        // The text comes first, then the two images in pick order, each tag ending in its source's
        // extension.
        assertTrue(content, content.matches("Ten minutes a day" + IMG + "\\.jpg'/>" + IMG + "\\.png'/>"));
        // Splitting on single quotes puts the two URLs at the odd indexes 1 and 3.
        String[] urls = content.split("'");
        // Downloading each URL below STUB returns what addImage wrote, so each image kept its own
        // bytes.
        assertEquals("camera/p1.jpg", TestSupport.get(urls[1].substring(TestSupport.STUB.length())));
        assertEquals("camera/p2.png", TestSupport.get(urls[3].substring(TestSupport.STUB.length())));
    }

    @Test
    public void shortTitleAndEmptyReplyAreRefused() {
        // A one-character title is refused with a toast, and the editor stays open.
        PostAndReplyActivity editor = open("bid", "1", "x", null);
        ((EditText) editor.findViewById(R.id.et_title)).setText("A");
        ((EditText) editor.findViewById(R.id.et_layout_input)).setText("Some text");
        editor.findViewById(R.id.tv_header_right).performClick();
        assertEquals("The title needs at least 2 characters", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());

        // A reply with no text is refused the same way.
        PostAndReplyActivity reply = open("postId", "2", "x", null);
        reply.findViewById(R.id.tv_header_right).performClick();
        assertEquals("The reply needs at least 1 characters", ShadowToast.getTextOfLatestToast());
        assertFalse(reply.isFinishing());
    }

    @Test
    public void repliesToPostAndToCommentWithImagesMovedAndRemoved() throws Exception {
        String text = "Agreed " + System.nanoTime();
        PostAndReplyActivity reply = open("postId", "2", "x", null);
        ((EditText) reply.findViewById(R.id.et_layout_input)).setText(text);
        reply.findViewById(R.id.tv_header_right).performClick();
        await(reply::isFinishing);
        // A plain reply to post 2 quotes nothing, so its rcontent is empty.
        assertEquals("", findReply("2", text).getString("rcontent"));

        Uri first = ImageSelectActivityTest.addImage("camera", "r1.jpg", "image/jpeg");
        Uri second = ImageSelectActivityTest.addImage("camera", "r2.png", "image/png");
        // replyId 101 makes this a reply to a comment, so its rcontent carries a quote that begins
        // with //@.
        PostAndReplyActivity quote = open("postId", "2", "replyId", "101");
        EditText input = (EditText) quote.findViewById(R.id.et_layout_input);
        input.setText(text + " quoted");
        pick(quote, first);
        pick(quote, second);
        DragSortListView items = (DragSortListView) quote.findViewById(R.id.lv_postAct_articleDragSortListView);
        // The list holds the text, the JPEG and the PNG. Moving index 2 to 0 puts the PNG first,
        // and the JPEG, now at 2, is selected and then removed. That leaves the PNG followed by
        // the text, as the pattern below expects.
        items.moveItem(2, 0);
        items.performItemClick(null, 2, 2);
        // what the list calls when the selected item's remove icon is tapped
        quote.remove(2);
        // Idling runs the list updates posted to the main thread before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, items.getCount());
        quote.findViewById(R.id.tv_header_right).performClick();
        await(quote::isFinishing);
        JSONObject sent = findReply("2", text + " quoted");
        assertTrue(sent.getString("rcontent").startsWith("//@"));
        String content = sent.getString("content");
        assertTrue(content, content.matches(IMG + "\\.png'/>" + text + " quoted"));
    }

    @Test
    public void photoTakenWhileTheEditorWasRecreatedIsSent() throws Exception {
        // a target below R has the intent ask the media scanner for the file, which the fake provider lacks
        RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = 30;
        // Only postId is given, so this is a plain reply to post 2.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostAndReplyActivity.class).putExtra("postId", "2");
        ActivityController<PostAndReplyActivity> screen = Robolectric.buildActivity(PostAndReplyActivity.class, intent).setup();
        // The camera button starts a capture with an EXTRA_OUTPUT file, which the test fills as a
        // camera would.
        screen.get().findViewById(R.id.btn_postAct_photo).performClick();
        ShadowActivity.IntentForResult request = shadowOf(screen.get()).getNextStartedActivityForResult();
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = new FileOutputStream(output.getPath())) {
            out.write("photo".getBytes("UTF-8"));
        }
        // Recreating before the result checks that the output path survives; the camera result
        // itself carries no data intent.
        PostAndReplyActivity editor = screen.recreate().get();
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, null);
        String text = "Snap " + System.nanoTime();
        ((EditText) editor.findViewById(R.id.et_layout_input)).setText(text);
        editor.findViewById(R.id.tv_header_right).performClick();
        await(editor::isFinishing);
        String content = findReply("2", text).getString("content");
        // The photo is sent as a .jpg tag ahead of the text.
        assertTrue(content, content.matches(IMG + "\\.jpg'/>" + text));
        assertEquals("photo", TestSupport.get(content.split("'")[1].substring(TestSupport.STUB.length())));
    }

    @Test
    public void textItemEmptiedAndSelectedAgainGoesAway() {
        PostAndReplyActivity editor = open("postId", "2", "x", null);
        EditText input = (EditText) editor.findViewById(R.id.et_layout_input);
        DragSortListView items = (DragSortListView) editor.findViewById(R.id.lv_postAct_articleDragSortListView);
        // Each picture tap with text in the input commits that text as an item, so one and two
        // become two items.
        for (String text : new String[]{"one", "two"}) {
            input.setText(text);
            editor.findViewById(R.id.btn_postAct_pic).performClick();
        }
        // Selecting item 0 turns its row into an editable field, which the test then empties.
        items.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) items.getChildAt(0).findViewById(R.id.et_layout_input)).setText("");
        // tapped again it is unselected, a third time selected
        for (int tap = 0; tap < 2; tap++) {
            items.performItemClick(null, 0, 0);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The emptied item is dropped once it is unselected, leaving two, shown as plain visible
        // text.
        assertEquals(1, items.getCount());
        assertEquals(1, items.getChildCount());
        TextView row = (TextView) items.getChildAt(0).findViewById(R.id.tv_layout_input);
        assertEquals(View.VISIBLE, row.getVisibility());
        assertEquals("two", row.getText().toString());
    }

    /** The reply of topic fid whose content holds the text, looked up page by page. */
    static JSONObject findReply(String fid, String text) throws Exception {
        // Pages are read from 1 until a match is found; an empty page fails the assertion with the
        // text as its message, which stops the loop from running forever.
        for (int page = 1; ; page++) {
            JSONArray list = JSON.parseObject(TestSupport.get("/bbs/rpostslist?fid=" + fid + "&page=" + page)).getJSONArray("data");
            assertFalse(text, list.isEmpty());
            for (int i = 0; i < list.size(); i++) {
                if (list.getJSONObject(i).getString("content").contains(text)) {
                    return list.getJSONObject(i);
                }
            }
        }
    }
}
