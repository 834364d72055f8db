/*
 * Exercises MyChatActivity against the test server from TestSupport. Each test logs in a fresh
 * account, keeps its token and mounts the fake MediaStore so that images can be attached. open
 * builds the screen and keeps its chat list, send types into the input and taps send, message
 * reads a row, and serverMessages fetches what the server stored, so each send is checked end to
 * end. The tests cover the first page, text and image sends, a photo result that arrives after
 * recreation, the time shown on a row, and a failed send that is retried by a tap.
 */
package com.galledex.iball.activity;

import android.app.Activity;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galledex.iball.R;
import com.galledex.iball.TestSupport;
import com.galledex.iball.account.AppConfig;
import com.galledex.iball.control.Action;
import com.galledex.iball.control.CommandController;
import com.galledex.iball.entity.FeedbackMessage;
import com.galledex.iball.entity.RichItem;
import com.galledex.iball.thirdparty.upyun.UpYunUploader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import static com.galledex.iball.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J18: the feedback chat against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MyChatActivityTest {

    private MyChatActivity chat;
    /**
     * Kept from login so a test can break the stored token and later put it back.
     */
    private String token;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.loginNewAccount();
        token = AppConfig.getInstance().getToken();
        ImageSelectActivityTest.setUpMediaStore();
    }

    private void open() {
        chat = Robolectric.buildActivity(MyChatActivity.class).setup().get();
        list = (ListView) chat.findViewById(R.id.lv_chat);
    }

    private void send(String text) {
        ((EditText) chat.findViewById(R.id.et_input)).setText(text);
        chat.findViewById(R.id.btn_send).performClick();
    }

    private FeedbackMessage message(int position) {
        return (FeedbackMessage) list.getAdapter().getItem(position);
    }

    /** Every message of the account on the stand-in, page by page. */
    private List<String> serverMessages() throws Exception {
        // serverValues walks the paged endpoint; the trailing & leaves the URL ready for more
        // query parameters to be appended.
        return TestSupport.serverValues("/bbs/messages?token=" + token + "&", "content");
    }

    @Test
    public void loadsTheListAndSendsTextAndAnUploadedImage() throws Exception {
        // a full first page: the welcome message and four of the user's
        TestSupport.Recorder recorder = new TestSupport.Recorder();
        // Each feedback is awaited until the recorder has seen that many end events for FEEDBACK
        // commands, so all four reach the server, in order, before the screen loads.
        for (int i = 1; i <= 4; i++) {
            CommandController.getInstance().feedback(new RichItem(RichItem.Type.TEXT, "earlier " + i), null);
            final int sent = i;
            await(() -> recorder.events.stream().filter(e -> e[0].equals("end")
                    && ((com.galledex.iball.control.Command) e[1]).action == Action.FEEDBACK).count() == sent);
        }
        recorder.close();
        open();
        // Five rows: the welcome message of type 1 first, then the four sends oldest to newest, so
        // earlier 4 sits at position 4.
        await(() -> list.getAdapter().getCount() == 5);
        assertEquals("1", message(0).getType());
        assertEquals("earlier 4", message(4).getContentList().get(0).getData());

        send("Hello there");
        // The row appears at once, before the server confirms the send; the confirmation is
        // awaited separately.
        assertEquals(6, list.getAdapter().getCount());
        await(() -> serverMessages().contains("Hello there"));

        Uri image = ImageSelectActivityTest.addImage("camera", "f.png", "image/png");
        // The photo button opens a dialog of options; item 1 starts a gallery request, which is
        // answered with the new image's URI as the system would answer it.
        chat.findViewById(R.id.btn_photo).performClick();
        ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        options.performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult request = shadowOf(chat).getNextStartedActivityForResult();
        shadowOf(chat).receiveResult(request.intent, Activity.RESULT_OK, new android.content.Intent().setData(image));
        // A seventh row shows at once, and the server's seventh message is the uploaded image sent
        // as an img tag.
        assertEquals(7, list.getAdapter().getCount());
        await(() -> serverMessages().size() == 7);
        String sent = serverMessages().get(6);
        // The uploaded name is 32 hex digits under /iball/feedback and keeps the source's .png
        // extension.
        assertTrue(sent, sent.matches("<img src='" + UpYunUploader.BASE_URL + "/iball/feedback/[0-9a-f]{32}\\.png'/>"));
        // The URL between the quotes, less the STUB prefix, is fetched from the server; its body
        // camera/f.png is what addImage wrote, so the file's bytes were uploaded.
        assertEquals("camera/f.png", TestSupport.get(sent.split("'")[1].substring(TestSupport.STUB.length())));
        assertTrue(message(6).isSendSuccess());
    }

    @Test
    public void photoTakenWhileTheChatWasRecreatedIsSent() throws Exception {
        // a target below R has the intent ask the media scanner for the file, which the fake provider lacks
        RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = 30;
        ActivityController<MyChatActivity> screen = Robolectric.buildActivity(MyChatActivity.class).setup();
        ListView first = (ListView) screen.get().findViewById(R.id.lv_chat);
        // The welcome message is awaited so that the first load has finished before the photo
        // dialog opens.
        await(() -> first.getAdapter().getCount() == 1);
        // Option 0 starts a camera capture with an EXTRA_OUTPUT file, which the test then fills
        // itself as a camera would.
        screen.get().findViewById(R.id.btn_photo).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult request = shadowOf(screen.get()).getNextStartedActivityForResult();
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = new FileOutputStream(output.getPath())) {
            out.write("photo".getBytes("UTF-8"));
        }
        // Recreating the screen before the result arrives checks that the output path survives the
        // restart; awaitIdle lets the new instance finish loading first.
        chat = screen.recreate().get();
        TestSupport.awaitIdle();
        // A camera result carries no data intent, so the activity must fall back on the output
        // file it asked for.
        shadowOf(chat).receiveResult(request.intent, Activity.RESULT_OK, null);
        // Two server messages: the welcome and the photo, whose downloaded body is the bytes
        // written above.
        await(() -> serverMessages().size() == 2);
        String sent = serverMessages().get(1);
        assertEquals("photo", TestSupport.get(sent.split("'")[1].substring(TestSupport.STUB.length())));
    }

    @Test
    public void messageShowsTheTimeItWasSent() {
        open();
        // This format sorts as text in time order, so comparing strings works; bracketing the send
        // with before and after tolerates a change of second.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String before = format.format(new Date());
        send("What time is it?");
        String after = format.format(new Date());
        // getView builds the last row directly, so no layout pass is needed to read its time.
        View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        String shown = ((TextView) row.findViewById(R.id.tv_time)).getText().toString();
        assertTrue(shown, before.compareTo(shown) <= 0 && shown.compareTo(after) <= 0);
    }

    @Test
    public void failedSendIsMarkedAndSentAgainOnTapAndEmptyIsRefused() throws Exception {
        open();
        // a first page shorter than a full one shows too: the welcome message alone
        await(() -> list.getAdapter().getCount() == 1);
        // An empty input shows a toast and adds no row.
        send("");
        assertEquals("Please type a message first", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());

        // With a bad token the send fails: the row stays but is flagged as not sent, and nothing
        // reaches the server.
        AppConfig.getInstance().setToken("expired");
        send("Are you there?");
        await(() -> !message(1).isSendSuccess());
        assertFalse(serverMessages().contains("Are you there?"));

        AppConfig.getInstance().setToken(token);
        // With the token back, tapping the failed row sends it again and marks it sent.
        list.performItemClick(null, 1, 1);
        await(() -> serverMessages().contains("Are you there?"));
        assertTrue(message(1).isSendSuccess());
    }
}
