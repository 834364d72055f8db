/*
 * Shows a board's posts in tabs, with one ClassifyFragment for each radio button in
 * rg_classifyAct_option. The board id and name come from the "bid" and "bName" intent extras. A
 * tab's fragment is created the first time its button is checked, then hidden and shown rather
 * than replaced, so each tab keeps its state. The header's right button opens PostAndReplyActivity
 * when the user is logged in, or the login screen otherwise. A RESULT_OK from the post screen
 * refreshes the fragment of the tab that is checked at that moment.
 */
package com.galledex.iball.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galledex.iball.R;
import com.galledex.iball.account.AppConfig;
import com.galledex.iball.fragment.ClassifyFragment;

public class ClassifyActivity extends BaseHeaderActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Request code that links the post screen's result back to onActivityResult.
     */
    private static final int REQUEST_POST_REPLY = 0;

    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;

    private RadioGroup rgOption;
    private String bid;
    private String bName;

    /**
     * Radio id of the last checked tab, used to find the fragment to refresh. It stays 0 until the
     * first check.
     */
    private int currentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_classify);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        bid = intent.getStringExtra("bid");
        bName = intent.getStringExtra("bName");
        headerTitle.setText(bName);

        fragmentManager = getSupportFragmentManager();

        // setCompoundDrawables draws a drawable only within bounds it already has, so the bounds
        // are set to the drawable's minimum size first.
        Drawable drawable = getResources().getDrawable(R.drawable.selector_edit);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        headerRight.setCompoundDrawables(null, null, drawable, null);

        rgOption = (RadioGroup) findViewById(R.id.rg_classifyAct_option);
        rgOption.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onHeaderRightClick() {
        super.onHeaderRightClick();

        // Login is started without a request code, so a login never leads to a refresh.
        if (AppConfig.getInstance().isLoggedIn()) {
            Intent intent = new Intent(this, PostAndReplyActivity.class);
            intent.putExtra("bid", bid);
            startActivityForResult(intent, REQUEST_POST_REPLY);
        } else {
            LoginActivity.start(this);
        }
    }

    @Override
    protected void onResume() {
        // Selects the first tab only while none is checked, so a return keeps the user's tab,
        // which onActivityResult may have just refreshed.
        super.onResume();

        if (rgOption.getCheckedRadioButtonId() == -1) {
            ((RadioButton) rgOption.getChildAt(0)).setChecked(true);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        currentId = checkedId;
        // The support FragmentManager can return null here before any fragment is added. Every
        // fragment it holds is hidden, each in its own transaction, so the chosen one is the only
        // one visible afterward.
        if (null != fragmentManager.getFragments()) {
            for (Fragment f : fragmentManager.getFragments()) {
                transaction = fragmentManager.beginTransaction();
                transaction.hide(f);
                transaction.commit();
            }
        }
        // Each tab's fragment is found by a tag built from the radio id; for example, id 5 gives
        // the tag "checkedId5".
        ClassifyFragment f = (ClassifyFragment) fragmentManager.findFragmentByTag("checkedId" + checkedId);
        // On the first visit to a tab, the fragment gets the board id and its radio id as
        // arguments and is added to layout_classifyAct. Later visits only show the fragment that
        // already exists.
        if (null == f) {
            f = new ClassifyFragment();
            Bundle bundle = new Bundle();
            bundle.putString("bid", bid);
            bundle.putInt("checkedId", checkedId);
            f.setArguments(bundle);
            transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.layout_classifyAct, f, "checkedId" + checkedId);
            transaction.commit();
        } else {
            transaction = fragmentManager.beginTransaction();
            transaction.show(f);
            transaction.commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_POST_REPLY && resultCode == RESULT_OK) {
            // currentId still holds the tab that was checked when the post screen was opened,
            // unless the user has switched tabs since then.
            ClassifyFragment f = (ClassifyFragment) fragmentManager.findFragmentByTag("checkedId" + currentId);
            if (null != f) {
                f.refresh();
            }
        }
    }
}
