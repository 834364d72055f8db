/*
 * Records a new gesture lock, which must be drawn twice. onPatternDetected moves step from ENTER
 * to CONFIRM to RESULT, and updateStep sets the hint, input and reset link for the current step.
 * Matching draws save the encoded pattern in AppConfig and close the screen. A mismatch shows the
 * not-match hint and the reset link, which starts over at ENTER.
 */
package com.galledex.iball.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galledex.iball.R;
import com.galledex.iball.account.AppConfig;
import com.galledex.iball.view.LockPatternPreView;
import com.galledex.iball.view.LockPatternView;

import java.util.ArrayList;
import java.util.List;

public class LockSetupActivity extends BaseHeaderActivity implements View.OnClickListener,
        LockPatternView.OnPatternListener {

    private static final int STEP_ENTER = 1;     //进入密码
    private static final int STEP_CONFIRM = 2;   //确认密码
    private static final int STEP_RESULT = 3;    //设置结果

    private LockPatternView patternView;
    private LockPatternPreView previewView;
    private TextView hintView, resetView;

    private int step;   //当前步骤
    /**
     * The first valid draw, copied into a new list; null means no first draw has been kept yet.
     */
    private List<LockPatternView.PatternCell> firstPattern;
    /**
     * Set only when a second valid draw is compared; read in the result step.
     */
    private boolean patternsMatch = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_lock_setup);
        super.onCreate(savedInstanceState);

        headerTitle.setText(R.string.set_gesture_lock);

        patternView = (LockPatternView) findViewById(R.id.lock_pattern);
        patternView.setOnPatternListener(this);
        previewView = (LockPatternPreView) findViewById(R.id.lock_preview);
        hintView = (TextView) findViewById(R.id.tv_lock_hint);
        resetView = (TextView) findViewById(R.id.tv_reset_lock);
        resetView.setOnClickListener(this);

        step = STEP_ENTER;
        updateStep();
    }

    private void updateStep() {
        // The reset link is hidden at every step change and shown again only on a mismatch.
        resetView.setVisibility(View.GONE);
        switch (step) {
            case STEP_ENTER:
                // Clearing the first pattern makes the next valid draw count as a first draw.
                firstPattern = null;
                patternsMatch = false;
                patternView.clearPattern();
                patternView.enableInput();
                hintView.setText(R.string.please_input_lock_pattern);
                break;
            case STEP_CONFIRM:
                patternView.clearPattern();
                patternView.enableInput();
                hintView.setText(R.string.please_re_draw_lock_pattern);
                break;
            case STEP_RESULT:
                if (patternsMatch) {
                    hintView.setText("");
                    patternView.disableInput();
                    AppConfig.getInstance().setLockPsw(
                            LockPatternView.patternToString(firstPattern));
                    finish();
                } else {
                    showNotMatchHint();
                    patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    patternView.enableInput();
                    resetView.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_reset_lock:    //重新开始
                step = STEP_ENTER;
                // Reset also clears the preview of the first pattern.
                previewView.setPattern(null);
                updateStep();
                break;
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
        // A draw of 3 cells is rejected: during ENTER it shows the too-short hint, during CONFIRM
        // the not-match hint and reset link. In the result step a short draw changes nothing.
        if (pattern.size() < 4) {
            if (step == STEP_ENTER) {
                hintView.setText(R.string.lockpattern_recording_incorrect_too_short);
                patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            } else if (step == STEP_CONFIRM) {
                showNotMatchHint();
                patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                //需显示重新开始按钮
                resetView.setVisibility(View.VISIBLE);
            }
        } else {
            // The first valid draw is stored and previewed, and the screen moves to confirmation.
            if (null == firstPattern) { //输第一次
                firstPattern = new ArrayList<LockPatternView.PatternCell>(pattern);
                step = STEP_CONFIRM;
                previewView.setPattern(pattern);
            } else {    //输第二次
                if (firstPattern.equals(pattern)) {
                    patternsMatch = true;
                } else {
                    patternsMatch = false;
                }
                step = STEP_RESULT;     //转到结果
            }
            updateStep();
        }

    }

    private void showNotMatchHint() {
        hintView.setText(R.string.gesture_lock_not_match);
    }
}
