/*
 * Stand-in for com.umeng.socialize.media.TencentWbShareContent of the share service (not served).
 */
package com.umeng.socialize.media;

public class TencentWbShareContent extends BaseShareContent {
}
