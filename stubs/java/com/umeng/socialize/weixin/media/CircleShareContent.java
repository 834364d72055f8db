/*
 * Stand-in for com.umeng.socialize.weixin.media.CircleShareContent of the share service (not served).
 */
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class CircleShareContent extends BaseShareContent {
}
