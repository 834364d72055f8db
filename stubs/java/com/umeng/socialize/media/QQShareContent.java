/*
 * Stand-in for com.umeng.socialize.media.QQShareContent of the share service (not served).
 */
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
