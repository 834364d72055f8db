/*
 * Stand-in for com.umeng.message.PushAgent of the Umeng push service: one agent per process,
 * enable() registers the app for push (here it logs that the app asked for push).
 */
package com.umeng.message;

import android.content.Context;
import android.util.Log;

public class PushAgent {

    private static PushAgent instance;
    private final Context context;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    public void enable() {
        Log.i("PushAgent", "push enabled for " + context.getPackageName());
    }
}
