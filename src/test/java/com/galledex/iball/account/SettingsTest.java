/*
 * Tests the settings tab hosted in MainActivity, opened through MainActivity.startOptions, and the
 * about screen it links to. setUp clears the lock password, signs in, waits for the user info, and
 * keeps the ActivityController so tests can pause and resume the host to make the tab refresh. All
 * views are found under the first fragment's view. The server's /stub/version endpoint sets the
 * version it reports, and each test checks toasts, dialogs, visibility and the Intents the tab
 * starts.
 */
package com.galledex.iball.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galledex.iball.Forum;
import com.galledex.iball.R;
import com.galledex.iball.TestSupport;
import com.galledex.iball.activity.AbountActivity;
import com.galledex.iball.activity.LockSetupActivity;
import com.galledex.iball.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static com.galledex.iball.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J20 the settings tab in MainActivity, and the about screen. A Chinese locale, since the English
 * one hides the forum rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class SettingsTest {

    private ActivityController<MainActivity> host;
    private MainActivity main;
    private View root;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        AppConfig.getInstance().setToken("");
        AppConfig.getInstance().setLockPsw("");
        TestSupport.loginNewAccount();
        // The tab shows the user's name, so the user info must be loaded before the screen is
        // built.
        await(() -> AppConfig.getInstance().getUserInfo() != null);
        Activity caller = Robolectric.setupActivity(Activity.class);
        MainActivity.startOptions(caller);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        host = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = host.get();
        // The first fragment is the settings tab; its view is the root for every lookup in these
        // tests.
        root = main.getSupportFragmentManager().getFragments().get(0).getView();
    }

    @Test
    public void showsLoginStateAndCacheSizeClearsCacheAndLogsOut() throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(Forum.getInstance().getAttachDir(), "big"))) {
            // Writes 3 * 512 * 1024 = 1,572,864 bytes, 1.5 MiB, into the attachment directory.
            out.write(new byte[3 * 512 * 1024]);
        }
        // Pausing and resuming makes the tab read the cache size again after the file was added.
        host.pause().resume();
        // Only the first three characters of the expected text are compared, not the full text.
        await(() -> text(R.id.tv_cache_size).startsWith(String.format(main.getString(R.string.cache_size), 1.5f).substring(0, 3)));
        clickConfirm(R.id.item_clear_cache, R.string.message_cache);
        String zero = String.format(main.getString(R.string.cache_size), 0f);
        await(() -> zero.equals(text(R.id.tv_cache_size)));
        assertEquals(View.GONE, root.findViewById(R.id.tv_login).getVisibility());
        assertEquals(AppConfig.getInstance().getUserInfo().getNickname(), text(R.id.tv_user_name));

        clickConfirm(R.id.item_quit, R.string.message_login_out);
        // Checked without waiting, so logout and its toast happen during the confirm click.
        assertEquals(main.getString(R.string.logout_success), ShadowToast.getTextOfLatestToast());
        assertFalse(AppConfig.getInstance().isLoggedIn());
        assertEquals(View.VISIBLE, root.findViewById(R.id.tv_login).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.item_quit).getVisibility());
    }

    @Test
    public void checksForUpdateNoneThenANewerOneInItsDialog() throws Exception {
        // Sets the version the server reports, so the next check finds no update.
        TestSupport.get("/stub/version?code=2220");
        click(R.id.item_check_new_version);
        String none = main.getString(R.string.no_update_hint);
        await(() -> none.equals(ShadowToast.getTextOfLatestToast()));

        TestSupport.get("/stub/version?code=2300");
        click(R.id.item_check_new_version);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) update.findViewById(R.id.tv_title)).getText().toString()
                .startsWith(main.getString(R.string.new_version)));
        update.findViewById(R.id.btn_confirm).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The confirm button opens the download URL in a view Intent rather than a screen of the
        // app.
        assertTrue(view.getDataString().endsWith("/upyun/iball/apk/iball.apk"));
        // Puts the reported version back so later tests see no update.
        TestSupport.get("/stub/version?code=2220");
    }

    @Test
    public void switchesTheGestureLockAndOpensAbout() throws Exception {
        View toggle = root.findViewById(R.id.tb_gestureLock);
        assertFalse(toggle.isActivated());
        toggle.performClick();
        assertEquals(LockSetupActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Sets a lock password directly, and the resume below makes the toggle read it.
        AppConfig.getInstance().setLockPsw("0124678");
        host.pause().resume();
        assertTrue(toggle.isActivated());
        toggle.performClick();
        // Clicking the activated toggle clears the lock password rather than opening the setup
        // screen again.
        assertFalse(AppConfig.getInstance().hasLockPsw());

        click(R.id.item_about);
        Intent about = shadowOf(main).getNextStartedActivity();
        assertEquals(AbountActivity.class.getName(), about.getComponent().getClassName());
        AbountActivity screen = Robolectric.buildActivity(AbountActivity.class, about).setup().get();
        assertEquals("V 2.2.2", ((TextView) screen.findViewById(R.id.tv_version_name)).getText().toString());
    }

    private void click(int id) {
        root.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps the row, checks the message dialog's text and confirms it. */
    private void clickConfirm(int id, int message) {
        click(id);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Checks the dialog's message before confirming, so the wrong dialog cannot be confirmed
        // by mistake.
        assertEquals(main.getString(message), ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        dialog.findViewById(R.id.btn_confirm).performClick();
    }
}
