/*
 * Stand-in for org.cocos2dx.lib.Cocos2dxActivity of the Cocos2d-x engine (the Activity that hosts
 * the game's GL surface). Here the surface is a plain coloured view; the game's native side is
 * the libhellocpp stand-in that JniHelper's natives reach.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.FrameLayout;

public abstract class Cocos2dxActivity extends Activity {

    private static Context sContext = null;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        FrameLayout surface = new FrameLayout(this);
        surface.setBackgroundColor(Color.rgb(0x1b, 0x5e, 0x20));
        setContentView(surface);
    }
}
