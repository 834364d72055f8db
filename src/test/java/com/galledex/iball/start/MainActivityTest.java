package com.galledex.iball.start;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.galledex.iball.R;
import com.galledex.iball.TestSupport;
import com.galledex.iball.account.AppConfig;
import com.galledex.iball.activity.GameActivity;
import com.galledex.iball.activity.MainActivity;
import com.galledex.iball.fragment.HomeFragment;
import com.galledex.iball.fragment.SettingFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.galledex.iball.start.GameTest.gameGot;
import static com.galledex.iball.start.GameTest.send;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J5: MainActivity as the game opens it: two tabs, and three buttons back into the game.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
        AppConfig.getInstance().setLockPsw(null);
        GameActivity.bleSupported = true;
    }

    private static MainActivity open(GameActivity game, int what) {
        send(what, null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static Fragment shown(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void tabsComeFromTheGameAndGameButtonsHandTheirSceneBack() {
        GameActivity game = GameTest.startGame();
        MainActivity main = open(game, 1000);
        assertTrue(shown(main) instanceof HomeFragment);
        main.findViewById(R.id.ib_options).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof SettingFragment);
        assertTrue(shown(open(game, 1007)) instanceof SettingFragment);

        int[] buttons = {R.id.ib_option1, R.id.ib_option2, R.id.ib_option3};
        int[] scenes = {4, 3, 5};
        for (int i = 0; i < buttons.length; i++) {
            main = open(game, 1000);
            assertFalse(gameGot("changeScreen " + scenes[i]));
            main.findViewById(buttons[i]).performClick();
            assertTrue(gameGot("changeScreen " + scenes[i]));
            assertTrue(main.isFinishing());
        }
    }
}
