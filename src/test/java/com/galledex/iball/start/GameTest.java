/*
 * Starts GameActivity the way the launcher does and checks how it reacts to the device's BLE
 * support, to update info from the server and to messages posted to its static handler. startGame
 * and gameGot are public static so other tests can reuse them. send posts to GameActivity.sHandler
 * and idles the main looper, so the handling has run before the next assertion. setUp clears the
 * lock password and resets the static bleSupported flag, which a test may have left false.
 * tearDown restores the server's version code 2220.
 */
package com.galledex.iball.start;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.WindowManager;

import com.galledex.iball.R;
import com.galledex.iball.TestSupport;
import com.galledex.iball.account.AppConfig;
import com.galledex.iball.activity.GameActivity;
import com.galledex.iball.activity.MainActivity;
import com.galledex.iball.activity.RegActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static com.galledex.iball.TestSupport.await;
import static com.galledex.iball.start.LaunchTest.launch;
import static com.galledex.iball.start.LaunchTest.launcherIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J3: GameActivity, the game's host, as the launcher opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
        AppConfig.getInstance().setLockPsw(null);
        // The flag is static and outlives the test that sets it false, so it is reset here.
        GameActivity.bleSupported = true;
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.get("/stub/version?code=2220");
    }

    /** The launcher's way in: past the splash to the GameActivity it starts, on a BLE device. */
    public static GameActivity startGame() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // Launching the launcher intent returns the splash activity, and the activity it starts
        // next is the GameActivity to build.
        Intent intent = shadowOf(launch(launcherIntent())).getNextStartedActivity();
        return Robolectric.buildActivity(GameActivity.class, intent).setup().get();
    }

    /** What reached the game's native side. */
    public static boolean gameGot(String call) {
        // Calls to the game's native side appear as log lines under the tag "hellocpp"; a call
        // counts only on an exact message match.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("hellocpp")) {
            if (item.msg.equals(call)) {
                return true;
            }
        }
        return false;
    }

    static void send(int what, Object obj) {
        GameActivity.sHandler.obtainMessage(what, obj).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newerVersionOffersUpdateAndConfirmOpensTheDownload() throws Exception {
        // Advertising 2230 makes the game offer an update dialog, whose confirm button opens the
        // download URL.
        TestSupport.get("/stub/version?code=2230");
        GameActivity game = startGame();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        Intent view = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(TestSupport.STUB + "/upyun/iball/apk/iball.apk", view.getDataString());
    }

    @Test
    public void withoutBleTheGameSaysSo() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        // Without the BLE feature, setup shows the unsupported toast and sets the static flag to
        // false.
        Robolectric.buildActivity(GameActivity.class).setup();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_bluetooth_version_unsupport),
                ShadowToast.getTextOfLatestToast());
        assertFalse(GameActivity.bleSupported);
    }

    @Test
    public void twoBackPressesWithinTwoSecondsExit() throws Exception {
        GameActivity game = startGame();
        send(1006, null);
        assertEquals(game.getString(R.string.exit_message), ShadowToast.getTextOfLatestToast());
        // The game's back handling reads the wall clock.
        Thread.sleep(2100);
        send(1006, null);
        assertFalse(game.isFinishing());
        // This third press comes within two seconds of the second, so the game finishes and sends
        // "exit" to the native side.
        send(1006, null);
        assertTrue(game.isFinishing());
        assertTrue(gameGot("exit"));
    }

    @Test
    public void gameMessagesOpenTheAppsScreens() {
        GameActivity game = startGame();
        send(1000, null);
        Intent community = shadowOf(game).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), community.getComponent().getClassName());
        assertEquals(MainActivity.TAB_COMMUNITY, community.getIntExtra("k_action", 0));
        send(1007, null);
        assertEquals(MainActivity.TAB_OPTIONS, shadowOf(game).getNextStartedActivity().getIntExtra("k_action", 0));
        send(1008, null);
        assertEquals(RegActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());

        // Message 100 with true sets the fullscreen window flag, and with false clears it.
        send(100, true);
        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        send(100, false);
        assertEquals(0, game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void storePageWithoutAStoreAppKeepsTheGameRunning() {
        GameActivity game = startGame();
        // With checkActivities on, Robolectric throws when an intent resolves to no activity, so
        // the store message must be handled without finishing the game.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        send(6, null);
        assertFalse(game.isFinishing());
    }
}
