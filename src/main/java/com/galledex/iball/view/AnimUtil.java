/*
 * Names the support animation of a comment; the work is AnimationUtil.bounce, with the activity as
 * its context.
 */
package com.galledex.iball.view;

import android.app.Activity;
import android.view.View;

/**
 * A comment's support animation.
 */
public class AnimUtil {

    /**
     * Lets the hidden "+1" tip of a comment rise and fade out, as AnimationUtil.bounce does.
     */
    public static void showSupportAnim(Activity activity, View view) {
        AnimationUtil.bounce(activity, view);
    }
}
