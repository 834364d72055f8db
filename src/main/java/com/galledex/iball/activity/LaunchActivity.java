/*
 * Routes the app's launch. If a lock pattern is saved, LockActivity must succeed before anything
 * else; any other result ends the launch. Without a lock, intent extras with a non-empty "action"
 * become a Mission, and a mission that dispatches closes this screen at once. Otherwise the splash
 * posts LaunchCheckTask after 500 ms. initGuide builds a three-page guide pager, and goToMain
 * replaces this screen with GameActivity.
 */
package com.galledex.iball.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galledex.iball.R;
import com.galledex.iball.account.AppConfig;
import com.galledex.iball.entity.Mission;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

public class LaunchActivity extends BaseActivity {

    private static final int REQUEST_LOCK = 1;
    private static final String FB_KEY = "fb";

    ImageView splashView;
    ViewPager guidePager;

    private int[] guideImages;
    private List<View> guideViews;
    private GuidePagerAdapter guideAdapter;
    /**
     * Created before routeLaunch, since showSplash posts to it. onDestroy clears its queue.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_launch);
        super.onCreate(savedInstanceState);

        handler = new Handler();

        routeLaunch();
    }

    private void routeLaunch() {
        PushAgent.getInstance(this).enable();

        if (AppConfig.getInstance().hasLockPsw()) {
            Intent intent = new Intent(this, LockActivity.class);
            startActivityForResult(intent, REQUEST_LOCK);
        } else {
            Intent intent = getIntent();
            if (null != intent && null != intent.getExtras()) {
                Mission mission = buildMission(intent.getExtras());
                // A null mission, or one whose dispatch returns false, falls through to the
                // splash.
                if (mission != null && mission.dispatchMission(this)) {
                    finish();
                    return;
                }
            }
            showSplash();
        }
    }

    /**
     * Returns null when "action" is missing or empty. "value" and "extra" are copied even when
     * they are null.
     */
    private Mission buildMission(Bundle bundle) {
        String action = bundle.getString("action");
        if (!TextUtils.isEmpty(action)) {
            String value = bundle.getString("value");
            String extra = bundle.getString("extra");

            Mission mission = new Mission();
            mission.setAction(action);
            mission.setValue(value);
            mission.setExtra(extra);
            return mission;
        }
        return null;
    }

    private void showSplash() {
        //初始化splash页面
        splashView = (ImageView) findViewById(R.id.iv_splash);

        handler.postDelayed(new LaunchCheckTask(this), 500);    //延迟0.5秒
    }

    /**
     * The guide views are all inflated into the list the adapter already holds before setAdapter
     * runs, so the pager starts with all three pages.
     */
    final void initGuide() {
        guideImages = new int[] {
                R.drawable.guide_first,
                R.drawable.guide_second,
                R.drawable.guide_third
        };
        guideViews = new ArrayList<View>();

        guidePager = (ViewPager) findViewById(R.id.vp_guide);
        guideAdapter = new GuidePagerAdapter(guideViews);

        for (int i = 0; i < guideImages.length; ++i) {
            //初始化引导页的每一页
            View view = getLayoutInflater().inflate(R.layout.guide_page, null);
            ImageView guideView = (ImageView) view.findViewById(R.id.iv_guide);
            guideView.setImageResource(guideImages[i]);
            guideViews.add(view);
        }
        guidePager.setAdapter(guideAdapter);
        guidePager.setOnPageChangeListener(new LaunchPageChangeListener(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Backing out of the lock screen, or any other request or result, closes the launch screen
        // instead of showing the splash.
        if (requestCode == REQUEST_LOCK && resultCode == RESULT_OK) {
            showSplash();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // A splash left before its delay ends opens nothing.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    protected void goToMain() {

        startActivity(new Intent(this, GameActivity.class));
        finish();
    }

    /**
     * Uses each page view as its own key. instantiateItem adds the view and returns it,
     * isViewFromObject compares by identity, and destroyItem removes the view so it can be added
     * again later.
     */
    class GuidePagerAdapter extends PagerAdapter {
        private List<View> views;

        public GuidePagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }
    }
}
