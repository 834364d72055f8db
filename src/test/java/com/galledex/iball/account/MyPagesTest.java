/*
 * Tests the personal page's counters and links, and the profile editor saving every field plus an
 * uploaded avatar. setUp signs in a new account before making the Recorder, so recorded events
 * start after login. The profile test opens MyInfoActivity through its start method, fills
 * nickname, age, two choice dialogs, a date picker and an image pick, saves, then reloads the user
 * info through CommandController and compares each stored field. Choice dialogs are answered by
 * clicking their list, and started screens are checked through the activity shadow.
 */
package com.galledex.iball.account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.galledex.iball.R;
import com.galledex.iball.TestSupport;
import com.galledex.iball.TestSupport.Recorder;
import com.galledex.iball.activity.MyChatActivity;
import com.galledex.iball.activity.MyFavActivity;
import com.galledex.iball.activity.MyInfoActivity;
import com.galledex.iball.activity.MyNewsActivity;
import com.galledex.iball.activity.MyPostActivity;
import com.galledex.iball.activity.MySelfActivity;
import com.galledex.iball.control.Action;
import com.galledex.iball.control.CommandController;
import com.galledex.iball.entity.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import static com.galledex.iball.TestSupport.await;
import static com.galledex.iball.account.LoginScreensTest.assertToast;
import static com.galledex.iball.account.LoginScreensTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J13 my page and J14 the profile edit, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MyPagesTest {

    private Recorder recorder;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        AppConfig.getInstance().setToken("");
        TestSupport.loginNewAccount();
        recorder = new Recorder();
    }

    @Test
    public void myPageShowsCountersAndOpensSubScreens() throws Exception {
        CommandController.getInstance().fav("2");
        // The favourite must be stored before the page loads, or its counter would read 0.
        recorder.awaitEnd(Action.FAV);
        MySelfActivity page = Robolectric.buildActivity(MySelfActivity.class).setup().get();
        String favs = String.format(page.getString(R.string.my_self_fav), 1);
        await(() -> favs.equals(text(page, R.id.tv_myFav)));
        // the seed's three notices are unread
        assertEquals(String.format(page.getString(R.string.my_self_news), 3), text(page, R.id.tv_myNews));
        assertEquals(String.format(page.getString(R.string.my_self_post), 0), text(page, R.id.tv_myPost));
        assertEquals(View.VISIBLE, page.findViewById(R.id.mark_news).getVisibility());
        assertEquals("3", text(page, R.id.mark_news));
        assertEquals("u" + AppConfig.getInstance().getAccount(), text(page, R.id.tv_nickname));

        assertOpens(page, R.id.rl_news, MyNewsActivity.class);
        assertOpens(page, R.id.rl_fav, MyFavActivity.class);
        assertOpens(page, R.id.rl_post, MyPostActivity.class);
        assertOpens(page, R.id.rl_service, MyChatActivity.class);
        // The avatar opens the profile editor with the loaded UserInfo passed as the "uinfo"
        // extra.
        Intent info = assertOpens(page, R.id.iv_userIcon, MyInfoActivity.class);
        assertEquals("u" + AppConfig.getInstance().getAccount(), ((UserInfo) info.getSerializableExtra("uinfo")).getNickname());
    }

    @Test
    public void profileEditSavesEveryFieldAndTheUploadedAvatar() throws Exception {
        CommandController.getInstance().loadUserInfo();
        Activity caller = Robolectric.setupActivity(Activity.class);
        // The editor is started with the USER_INFO result just loaded; its Intent is taken from
        // the caller and used to build the screen.
        MyInfoActivity.start(caller, (UserInfo) recorder.result(Action.USER_INFO));
        Intent start = shadowOf(caller).getNextStartedActivity();
        MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class, start).setup().get();

        info.findViewById(R.id.nick_name).performClick();
        // A nickname unique per run: nanoTime modulo 100000000 keeps up to eight digits, so
        // 123456789012 gives "n56789012".
        String nickname = "n" + System.nanoTime() % 100000000;
        type(info, R.id.et_nickName, nickname);
        info.findViewById(R.id.age).performClick();
        type(info, R.id.et_age, "121");
        info.findViewById(R.id.tv_header_right).performClick();
        // Age 121 is rejected when saving, not while typing, so the save button is pressed to
        // trigger the check.
        assertToast(info, R.string.age_error);
        type(info, R.id.et_age, "31");

        info.findViewById(R.id.bear).performClick();
        choose(0);
        // Choosing the first option reveals the birth-way row, which is hidden otherwise.
        assertEquals(View.VISIBLE, info.findViewById(R.id.bear_way).getVisibility());
        info.findViewById(R.id.bear_way).performClick();
        choose(1);
        assertEquals(info.getString(R.string.bear_way1), text(info, R.id.et_bearWay));

        info.findViewById(R.id.bear_time).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) info.getSupportFragmentManager().findFragmentByTag("datepicker");
        // The month argument is zero-based, so 4 is May, shown as "2015-05-20".
        picker.onDayOfMonthSelected(2015, 4, 20);
        picker.getDialog().findViewById(R.id.done).performClick();
        assertEquals("2015-05-20", text(info, R.id.et_bearTime));

        File image = new File(info.getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // The bytes are not an image; the check at the end only needs the server to store them
            // unchanged.
            out.write("not really a png".getBytes("UTF-8"));
        }
        info.findViewById(R.id.avatar).performClick();
        choose(1);
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        // Feeds back the file Uri as the picked image, which makes the editor upload it.
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        recorder.awaitEnd(Action.UPLOAD_IMAGE);
        // Runs the main looper so the upload's result is applied to the screen before saving.
        shadowOf(Looper.getMainLooper()).idle();

        info.findViewById(R.id.tv_header_right).performClick();
        await(info::isFinishing);
        assertToast(info, R.string.save_success);
        // Clears earlier events so the USER_INFO result read next can only come from this reload.
        recorder.events.clear();
        CommandController.getInstance().loadUserInfo();
        UserInfo saved = (UserInfo) recorder.result(Action.USER_INFO);
        assertEquals(nickname, saved.getNickname());
        assertEquals("31", saved.getAge());
        assertEquals("1", saved.getIsbirth());
        assertEquals("1", saved.getBirthway());
        Calendar birth = Calendar.getInstance();
        // Birth time is read back in the default time zone; only year and day of month are
        // compared.
        birth.setTimeInMillis(saved.getBirthtime());
        assertEquals(2015, birth.get(Calendar.YEAR));
        assertEquals(20, birth.get(Calendar.DAY_OF_MONTH));
        assertTrue(saved.getAvatar().startsWith(TestSupport.STUB));
        // Stripping the STUB prefix gives a path the test server serves; its body must equal the
        // bytes written above.
        assertEquals("not really a png", TestSupport.get(saved.getAvatar().substring(TestSupport.STUB.length())));
    }

    private static void choose(int position) {
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // Clicks a row of the most recently shown dialog's list, passing no row view.
        list.performItemClick(null, position, position);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the view, asserts the next started activity is the expected screen, and returns its
     * Intent for further checks.
     */
    private static Intent assertOpens(Activity activity, int id, Class<?> screen) {
        activity.findViewById(id).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }
}
