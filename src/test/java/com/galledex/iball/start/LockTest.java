package com.galledex.iball.start;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.galledex.iball.R;
import com.galledex.iball.TestSupport;
import com.galledex.iball.account.AppConfig;
import com.galledex.iball.activity.GameActivity;
import com.galledex.iball.activity.LaunchActivity;
import com.galledex.iball.activity.LockActivity;
import com.galledex.iball.activity.LockSetupActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.galledex.iball.start.LaunchTest.launch;
import static com.galledex.iball.start.LaunchTest.launcherIntent;
import static com.galledex.iball.start.LaunchTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J2: the gesture lock, set up and unlocked by drawing on the 3x3 pattern view.
 */
@RunWith(RobolectricTestRunner.class)
public class LockTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
        AppConfig.getInstance().setLockPsw(null);
    }

    @Test
    public void storedPatternLocksTheLaunchUntilTheRightOneIsDrawn() {
        AppConfig.getInstance().setLockPsw("03678");
        LaunchActivity launcher = launch(launcherIntent());
        Intent lockIntent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(LockActivity.class.getName(), lockIntent.getComponent().getClassName());

        LockActivity lock = Robolectric.buildActivity(LockActivity.class, lockIntent).setup().get();
        draw(lock, 0, 1, 2, 5);
        assertEquals(lock.getString(R.string.lockpattern_error), ShadowToast.getTextOfLatestToast());
        assertFalse(lock.isFinishing());
        // 0 to 6 runs through 3 on the way.
        draw(lock, 0, 6, 7, 8);
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());

        shadowOf(launcher).receiveResult(lockIntent, Activity.RESULT_OK, null);
        LaunchTest.idleSplash();
        assertEquals(GameActivity.class.getName(), nextStarted(launcher));
    }

    @Test
    public void setupRefusesShortAndMismatchedPatternsAndStoresAMatchingOne() {
        LockSetupActivity setup = Robolectric.buildActivity(LockSetupActivity.class).setup().get();
        TextView hint = (TextView) setup.findViewById(R.id.tv_lock_hint);
        View reset = setup.findViewById(R.id.tv_reset_lock);

        draw(setup, 0, 1, 2);
        assertEquals(setup.getString(R.string.lockpattern_recording_incorrect_too_short), hint.getText().toString());
        draw(setup, 0, 1, 2, 5);
        assertEquals(setup.getString(R.string.please_re_draw_lock_pattern), hint.getText().toString());
        draw(setup, 2, 1, 0, 3);
        assertEquals(setup.getString(R.string.gesture_lock_not_match), hint.getText().toString());
        assertEquals(View.VISIBLE, reset.getVisibility());
        assertNull(AppConfig.getInstance().getLockPsw());

        reset.performClick();
        assertEquals(setup.getString(R.string.please_input_lock_pattern), hint.getText().toString());
        draw(setup, 4, 5, 8, 7);
        draw(setup, 4, 5, 8, 7);
        assertEquals("4587", AppConfig.getInstance().getLockPsw());
        assertTrue(setup.isFinishing());
    }

    /** A finger down on the first cell, through the others' centres, and up. */
    static void draw(Activity activity, int... cells) {
        View view = activity.findViewById(R.id.lock_pattern);
        float w = view.getWidth() / 3f, h = view.getHeight() / 3f;
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= cells.length; i++) {
            int cell = cells[Math.min(i, cells.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + i * 30, action,
                    w * (cell % 3 + 0.5f), h * (cell / 3 + 0.5f), 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }
}
