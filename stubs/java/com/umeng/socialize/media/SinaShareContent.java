/*
 * Stand-in for com.umeng.socialize.media.SinaShareContent of the share service (not served).
 */
package com.umeng.socialize.media;

public class SinaShareContent extends BaseShareContent {
}
