/*
 * Stand-in for com.umeng.socialize.media.UMediaObject of the share service (not served): what
 * UMSocialService.setShareMedia takes.
 */
package com.umeng.socialize.media;

public interface UMediaObject {
}
