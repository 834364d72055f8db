/*
 * Stand-in for com.umeng.socialize.media.QZoneShareContent of the share service (not served).
 */
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {
}
