/*
 * Opens the soft keyboard through the system InputMethodManager for whatever view has the focus.
 */
package com.galledex.iball.util;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtil {

    /**
     * Opens the soft keyboard for the view that has the focus.
     */
    public static void showSoftInput(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's state: SHOW_FORCED applies when it is hidden,
        // HIDE_IMPLICIT_ONLY when it is showing.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Does the same as showSoftInput, with the activity as the context.
     */
    public static void showKeyboard(Activity activity) {
        showSoftInput(activity);
    }
}
