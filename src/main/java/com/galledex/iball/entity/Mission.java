/*
 * Turns a received mission into an activity start. dispatchMission builds a component name from
 * action, checks that the app declares that activity, then starts it with value and extra
 * attached. action must be set first, because dispatchMission calls contains on it.
 */
package com.galledex.iball.entity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * A push mission: action names one of the app's own screens (its activity class, by simple name
 * or in full); value goes to that screen as the post, board and notice ids "id", "bid" and "nid",
 * extra as the extra "extra".
 */
public class Mission {

    private String action;
    private String value;
    private String extra;

    public void setAction(String action) {
        this.action = action;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Opens the screen the action names; false, with nothing opened, when the app has no such
     * screen.
     */
    public boolean dispatchMission(Context context) {
        // An action without a dot is a simple name: "PostDetailsActivity" becomes the app package
        // plus ".activity.PostDetailsActivity". An action with a dot is used as the full class
        // name.
        String name = action.contains(".") ? action
                : context.getPackageName() + ".activity." + action;
        ComponentName component = new ComponentName(context.getPackageName(), name);
        try {
            // Only the lookup's exception matters here: it means the package declares no such
            // activity.
            context.getPackageManager().getActivityInfo(component, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        Intent intent = new Intent();
        intent.setComponent(component);
        // The same value goes under all three keys, so each target screen reads the one it uses.
        intent.putExtra("id", value);
        intent.putExtra("bid", value);
        intent.putExtra("nid", value);
        intent.putExtra("extra", extra);
        context.startActivity(intent);
        return true;
    }
}
