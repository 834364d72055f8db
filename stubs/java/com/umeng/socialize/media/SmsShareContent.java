/*
 * Stand-in for com.umeng.socialize.media.SmsShareContent of the share service (not served).
 */
package com.umeng.socialize.media;

public class SmsShareContent extends BaseShareContent {
}
