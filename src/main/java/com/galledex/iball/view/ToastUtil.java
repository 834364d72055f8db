/*
 * Wraps Toast.makeText so that callers show a toast in one call. Every variant ends in
 * show(Context, CharSequence, int), and those without a duration use LENGTH_SHORT. The differently
 * named methods only forward to the three show overloads.
 */
package com.galledex.iball.view;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts of a text or a string resource. The duration, where given, is Toast's
 * LENGTH_SHORT (0) or LENGTH_LONG (1).
 */
public class ToastUtil {

    public static void show(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, CharSequence text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    public static void show(Context context, int resId) {
        // The resource id is resolved to its text through the context before showing.
        show(context, context.getText(resId));
    }

    public static void showText(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showText(Context context, CharSequence text, int duration) {
        show(context, text, duration);
    }

    public static void showRes(Context context, int resId) {
        show(context, resId);
    }

    public static void showHint(Context context, int resId) {
        show(context, resId);
    }

    public static void showMessage(Context context, int resId) {
        show(context, resId);
    }

    public static void showError(Context context, String error) {
        show(context, error);
    }
}
