/*
 * Stand-in for com.umeng.socialize.media.UMImage of the share service (not served): an image given
 * by its url, with the link it opens.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage implements UMediaObject {

    private final String url;
    private String targetUrl;

    public UMImage(Context context, String url) {
        this.url = url;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    @Override
    public String toString() {
        return url + (targetUrl == null ? "" : " -> " + targetUrl);
    }
}
