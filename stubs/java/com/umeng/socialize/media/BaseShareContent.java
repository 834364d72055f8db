/*
 * Stand-in for com.umeng.socialize.media.BaseShareContent of the share service (not served): the
 * text, title, link and image one platform shares; toString shows them.
 */
package com.umeng.socialize.media;

public abstract class BaseShareContent implements UMediaObject {

    private String shareContent;
    private String title;
    private String targetUrl;
    private UMImage shareImage;

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setShareMedia(UMImage image) {
        this.shareImage = image;
    }

    public void setShareImage(UMImage image) {
        this.shareImage = image;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{title=" + title + ", content=" + shareContent + ", url=" + targetUrl
                + ", image=" + shareImage + "}";
    }
}
