package com.galledex.iball.view;

import android.app.Activity;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.galledex.iball.R;

/**
 * A comment's support animation.
 */
public class AnimUtil {

    /**
     * Lets the hidden "+1" tip of a comment rise and fade out.
     */
    public static void showSupportAnim(Activity activity, View view) {
        view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.ani_plus));
    }
}
