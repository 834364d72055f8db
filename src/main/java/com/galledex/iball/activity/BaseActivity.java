/*
 * Common base for the app's screens. Each screen registers with the shared CommandController in
 * onCreate and unregisters in onDestroy, and inherits empty command callbacks to override only
 * where needed. It also offers a status bar color, a share service and an opt-in back behavior.
 */
package com.galledex.iball.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import com.galledex.iball.control.Command;
import com.galledex.iball.control.CommandController;
import com.galledex.iball.control.CommandListener;
import com.galledex.iball.control.MException;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

/**
 * Base of the app's screens: listens to the command controller while it lives.
 */
public abstract class BaseActivity extends FragmentActivity implements CommandListener {

    protected CommandController controller;
    private boolean exitOnBack = false;
    protected UMSocialService shareService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller = CommandController.getInstance();
        controller.addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering keeps the singleton controller from calling back into a destroyed screen.
        controller.removeListener(this);
    }

    public void openActivity(Class<?> activity) {
        startActivity(new Intent(this, activity));
    }

    protected void setStatusBarColor(int color) {
        // Below API level 21 this does nothing. The flag is needed for setStatusBarColor to take
        // effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(color);
        }
    }

    /**
     * Gets the share service that shareService then offers the screen's contents through.
     */
    protected void initShareSdk() {
        shareService = UMServiceFactory.getUMSocialService("com.umeng.share");
    }

    /**
     * Back closes this screen.
     */
    protected void enableExitOnBack() {
        exitOnBack = true;
    }

    @Override
    public void onBackPressed() {
        // finish() skips the default handling, which would first pop the fragment back stack.
        if (exitOnBack) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * These hooks are empty, so a subclass overrides only the events it needs.
     */
    @Override
    public void onCommandStart(Command command) {
    }

    @Override
    public void onCommandSuccess(Command command, Object result) {
    }

    @Override
    public void onCommandEnd(Command command, MException e) {
    }
}
