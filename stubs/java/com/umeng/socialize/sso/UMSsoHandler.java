/*
 * Stand-in for com.umeng.socialize.sso.UMSsoHandler of the share service (not served): a platform's
 * single sign-on, which takes the result of the platform's authorisation screen.
 */
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {

    public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
