/*
 * Hosts the app's bottom tab bar: two tabs swap fragments inside main_layout, while three option
 * buttons hand control to a native scene through JniHelper and close this activity. Each click
 * first resets all five icons to their plain drawables and then marks the clicked one. The
 * community and options fragments are created on first selection, kept in fields and afterwards
 * only hidden or shown, so each keeps its state while the other is visible. Callers pick the
 * starting tab with startCommunity or startOptions, whose extra onCreate reads and replays as a
 * click.
 */
package com.galledex.iball.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.galledex.iball.R;
import com.galledex.iball.fragment.HomeFragment;
import com.galledex.iball.fragment.SettingFragment;
import com.galderel.helper.JniHelper;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key holding TAB_COMMUNITY or TAB_OPTIONS; when it is absent, no tab is selected
     * at start.
     */
    private static final String EXTRA_ACTION = "k_action";
    public static final int TAB_COMMUNITY = 0x1;
    public static final int TAB_OPTIONS = 0x2;
    private ImageButton option1Button;
    private ImageButton option2Button;
    private ImageButton option3Button;
    private ImageButton communityButton;
    private ImageButton optionsButton;
    private SettingFragment optionsFragment;
    private HomeFragment communityFragment;
    private FragmentManager fragmentManager;
    LinearLayout optionLayout;
    boolean optionLayoutResized;

    public static void startCommunity(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(EXTRA_ACTION, TAB_COMMUNITY);
        context.startActivity(intent);
    }

    public static void startOptions(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(EXTRA_ACTION, TAB_OPTIONS);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Layout first, so super.onCreate already has the content view set.
        setContentView(R.layout.activity_main);
        super.onCreate(savedInstanceState);
        super.setStatusBarColor(getResources().getColor(R.color.magenta));
        initViews();
        // fragmentManager is assigned before the click replay below, since onClick uses it to add,
        // show and hide the tab fragments.
        fragmentManager = getSupportFragmentManager();
        enableExitOnBack();
        // The default 0 matches neither tab constant, so a plain start selects no tab; an unknown
        // value falls to default and is ignored as well.
        int action = getIntent().getIntExtra(EXTRA_ACTION, 0);
        if (action != 0) {
            switch (action) {
                case TAB_COMMUNITY:
                    onClick(communityButton);
                    break;
                case TAB_OPTIONS:
                    onClick(optionsButton);
                    break;
                default:
                    break;
            }
        }
    }

    private void initViews() {
        optionLayout = (LinearLayout) findViewById(R.id.layout_option);
        communityButton = (ImageButton) findViewById(R.id.ib_community);
        optionsButton = (ImageButton) findViewById(R.id.ib_options);
        option1Button = (ImageButton) findViewById(R.id.ib_option1);
        option2Button = (ImageButton) findViewById(R.id.ib_option2);
        option3Button = (ImageButton) findViewById(R.id.ib_option3);
        option1Button.setOnClickListener(this);
        option2Button.setOnClickListener(this);
        option3Button.setOnClickListener(this);
        communityButton.setOnClickListener(this);
        optionsButton.setOnClickListener(this);
        // MainPreDrawListener is registered on the option layout's view tree and is given this
        // activity.
        optionLayout.getViewTreeObserver().addOnPreDrawListener(new MainPreDrawListener(this));
    }

    /**
     * The scene number goes to JniHelper.changeScreen and then this activity finishes; the three
     * option buttons pass 4, 3 and 5.
     */
    private void switchScreen(int scene) {
        JniHelper.changeScreen(scene);
        finish();
    }

    @Override
    public void onClick(View v) {
        // All icons are reset first so that only the one set below shows as clicked.
        option1Button.setImageResource(R.drawable.ic_option1);
        option2Button.setImageResource(R.drawable.ic_option2);
        option3Button.setImageResource(R.drawable.ic_option3);
        communityButton.setImageResource(R.drawable.ic_option4);
        optionsButton.setImageResource(R.drawable.ic_option5);
        if (v == option1Button) {
            switchScreen(4);
            // finish() only schedules the close, so this icon change still runs on the closing
            // activity.
            option1Button.setImageResource(R.drawable.ic_option1_clicked);
        } else if (v == option2Button) {
            switchScreen(3);
            option2Button.setImageResource(R.drawable.ic_option2_clicked);
        } else if (v == option3Button) {
            switchScreen(5);
            option3Button.setImageResource(R.drawable.ic_option3_clicked);
        } else if (v == communityButton) {
            communityButton.setImageResource(R.drawable.ic_option4_clicked);
            if (optionsFragment != null) {
                // The other tab's fragment is hidden first; it is null until that tab has been
                // opened once.
                fragmentManager.beginTransaction().hide(optionsFragment).commit();
            }
            // First selection adds a new HomeFragment and later ones only show the kept instance,
            // e.g. community, options, community adds HomeFragment once and shows it again on the
            // third click.
            if (communityFragment == null) {
                communityFragment = new HomeFragment();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(R.id.main_layout, communityFragment);
                transaction.commit();
            } else {
                fragmentManager.beginTransaction().show(communityFragment).commit();
            }
        } else if (v == optionsButton) {
            optionsButton.setImageResource(R.drawable.ic_option5_clicked);
            if (communityFragment != null) {
                fragmentManager.beginTransaction().hide(communityFragment).commit();
            }
            if (optionsFragment == null) {
                optionsFragment = new SettingFragment();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(R.id.main_layout, optionsFragment);
                transaction.commit();
            } else {
                fragmentManager.beginTransaction().show(optionsFragment).commit();
            }
        }
    }
}
