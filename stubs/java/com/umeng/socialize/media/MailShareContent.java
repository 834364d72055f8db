/*
 * Stand-in for com.umeng.socialize.media.MailShareContent of the share service (not served).
 */
package com.umeng.socialize.media;

public class MailShareContent extends BaseShareContent {

    public MailShareContent(UMImage image) {
        setShareImage(image);
    }
}
