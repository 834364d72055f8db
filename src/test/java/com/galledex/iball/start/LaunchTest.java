package com.galledex.iball.start;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.galledex.iball.R;
import com.galledex.iball.TestSupport;
import com.galledex.iball.account.AppConfig;
import com.galledex.iball.activity.GameActivity;
import com.galledex.iball.activity.LaunchActivity;
import com.galledex.iball.activity.LoginActivity;
import com.galledex.iball.activity.PostDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static com.galledex.iball.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J1: the launcher's routes past the splash.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
        AppConfig.getInstance().setLockPsw(null);
    }

    /** LaunchActivity as a launcher starts it, its main looper run past the 500 ms splash. */
    static LaunchActivity launch(Intent intent) {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
        idleSplash();
        return activity;
    }

    static void idleSplash() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    static String nextStarted(android.app.Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    @Config(qualifiers = "zh")
    public void firstLaunchShowsGuideAndSwipingPastItOpensGame() {
        LaunchActivity first = launch(launcherIntent());
        ViewPager pager = (ViewPager) first.findViewById(R.id.vp_guide);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(3, pager.getAdapter().getCount());
        swipeLeft(pager);
        swipeLeft(pager);
        assertEquals(2, pager.getCurrentItem());
        assertNull(nextStarted(first));
        swipeLeft(pager);
        assertEquals(GameActivity.class.getName(), nextStarted(first));
        assertTrue(first.isFinishing());

        LaunchActivity second = launch(launcherIntent());
        assertEquals(View.GONE, second.findViewById(R.id.vp_guide).getVisibility());
        assertEquals(GameActivity.class.getName(), nextStarted(second));
        assertTrue(second.isFinishing());
    }

    @Test
    public void pushActionOpensItsScreenAndAnUnknownOneFallsThroughToTheSplash() {
        LaunchActivity pushed = launch(launcherIntent().putExtra("action", "LoginActivity"));
        assertEquals(LoginActivity.class.getName(), nextStarted(pushed));
        assertTrue(pushed.isFinishing());

        LaunchActivity unknown = launch(launcherIntent().putExtra("action", "NoSuchActivity"));
        // English skips the guide: straight to the game.
        assertEquals(GameActivity.class.getName(), nextStarted(unknown));
    }

    @Test
    public void pushOpensThePostItNames() throws Exception {
        LaunchActivity pushed = launch(launcherIntent().putExtra("action", "PostDetailsActivity").putExtra("value", "2"));
        Intent next = shadowOf(pushed).getNextStartedActivity();
        PostDetailsActivity post = Robolectric.buildActivity(PostDetailsActivity.class, next).setup().get();
        TextView title = (TextView) post.findViewById(R.id.tv_title);
        await(() -> title.length() > 0);
        assertEquals("每天十分钟颠球", title.getText().toString());
    }

    /** A finger dragged from right to left across the pager, then the settle run out. */
    static void swipeLeft(View view) {
        float y = view.getHeight() / 2f;
        float[] xs = {view.getWidth() * 0.9f, view.getWidth() * 0.7f, view.getWidth() * 0.5f,
                view.getWidth() * 0.3f, view.getWidth() * 0.1f};
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + i * 20, action, xs[i], y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        // The frames of the settle: a display's draws call computeScroll.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            view.computeScroll();
        }
    }
}
