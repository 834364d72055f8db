/*
 * Starts the tap, pulse and "+1" animations on a view from XML animation resources, loading a
 * fresh Animation object for each call.
 */
package com.galledex.iball.view;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.galledex.iball.R;

/**
 * The post details' tap animations.
 */
public class AnimationUtil {

    /**
     * Plays the click animation on the view; the listener does the tap's work when it ends.
     */
    public static void show(Context context, View view, Animation.AnimationListener listener) {
        // Loaded anew on every call, so the listener set here belongs to this run only.
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.ani_click);
        animation.setAnimationListener(listener);
        // startAnimation replaces any animation already running on the view, so a second fast tap
        // restarts it.
        view.startAnimation(animation);
    }

    /**
     * Swells the icon once.
     */
    public static void pulse(Context context, View view) {
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.ani_icon_scale));
    }

    /**
     * Lets the hidden "+1" badge rise and fade out.
     */
    public static void bounce(Context context, View view) {
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.ani_plus));
    }
}
