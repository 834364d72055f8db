/*
 * Stand-in for com.umeng.socialize.controller.UMSocialService of the share service (not served): it
 * keeps one share content per platform, and openShare, instead of the platforms' share board,
 * records and logs what would be offered.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.UMediaObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UMSocialService {

    private final Map<Class<?>, UMediaObject> media = new LinkedHashMap<Class<?>, UMediaObject>();
    private final SocializeConfig config = new SocializeConfig();
    private List<UMediaObject> opened = new ArrayList<UMediaObject>();

    public void setShareMedia(UMediaObject content) {
        media.put(content.getClass(), content);
    }

    public void openShare(Activity activity, boolean forceLogin) {
        opened = new ArrayList<UMediaObject>(media.values());
        for (UMediaObject content : opened) {
            Log.i("UMSocialService", "share offered: " + content);
        }
    }

    /** What the last openShare offered, one content per platform. */
    public List<UMediaObject> getOpenedShare() {
        return opened;
    }

    public SocializeConfig getConfig() {
        return config;
    }
}
