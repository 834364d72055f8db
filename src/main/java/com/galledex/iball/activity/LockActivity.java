/*
 * Locks the app behind the saved gesture pattern. It decodes the stored pattern string from
 * AppConfig once, in onCreate, and shows the user's avatar when user info exists. Each finished
 * pattern is compared to the saved one. A match returns RESULT_OK and closes, which LaunchActivity
 * takes as leave to show the splash. A mismatch marks the pattern wrong, clears it and shows an
 * error toast.
 */
package com.galledex.iball.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.galledex.iball.Forum;
import com.galledex.iball.R;
import com.galledex.iball.account.AppConfig;
import com.galledex.iball.entity.UserInfo;
import com.galledex.iball.view.LockPatternView;
import com.galledex.iball.view.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class LockActivity extends BaseHeaderActivity implements LockPatternView.OnPatternListener {

    private List<LockPatternView.PatternCell> savedPattern;
    private LockPatternView patternView;
    private ImageView avatarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_lock);
        super.onCreate(savedInstanceState);

        headerTitle.setText(R.string.gesture_unlock);
        headerLeft.setText(getString(R.string.quit));

        savedPattern = LockPatternView.patternFromString(AppConfig.getInstance().getLockPsw());

        patternView = (LockPatternView) findViewById(R.id.lock_pattern);
        patternView.setOnPatternListener(this);

        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        loadAvatar();
    }

    private void loadAvatar() {
        UserInfo userInfo = AppConfig.getInstance().getUserInfo();
        // With no user info, the avatar view keeps whatever image the layout gives it.
        if (null != userInfo) {
            ImageLoader.getInstance().displayImage(userInfo.getAvatar(), avatarView,
                    Forum.getInstance().getDisplayOptions(R.drawable.ic_default_avatar));
        }
    }

    @Override
    public void onPatternStart() {
    }

    @Override
    public void onPatternCleared() {
    }

    @Override
    public void onPatternProgress(List<LockPatternView.PatternCell> pattern) {
    }

    @Override
    public void onPatternDetected(List<LockPatternView.PatternCell> pattern) {
        // List equality needs the same cells in the same order, so a correct shape drawn in
        // reverse does not match.
        if (pattern.equals(savedPattern)) {
            setResult(RESULT_OK);
            finish();
        } else {
            patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            patternView.clearPattern();
            ToastUtil.show(this, R.string.lockpattern_error);
        }
    }

}
