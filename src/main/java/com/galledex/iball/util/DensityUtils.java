/*
 * Converts density-independent sizes to pixels for code that sets view sizes directly.
 */
package com.galledex.iball.util;

import android.content.Context;

public class DensityUtils {

    /**
     * dp to pixels at the display's density, rounded: 90 dp at density 2 gives 180.
     */
    public static int dp2px(float dp, Context context) {
        // Adding 0.5 before truncation rounds to the nearest pixel: 1.3 dp at density 1.5 is 1.95,
        // plus 0.5 gives 2.45, which becomes 2.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
