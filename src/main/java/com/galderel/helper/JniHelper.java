/*
 * Declares the static natives through which the Java side hands scene changes, lifecycle events
 * and BLE results to native code, and keeps the activity passed to setActivity.
 */
package com.galderel.helper;

import android.app.Activity;

/**
 * Java side of the JNI bridge to the game (libhellocpp, loaded by GameActivity): scene changes,
 * the platform's lifecycle and the ball's state reach the game through the natives.
 */
public class JniHelper {

	private static Activity _activity = null;

	public static void setActivity(Activity activity) {
		_activity = activity;
	}

	/**
	 * Each native binds by name to a function in the loaded library; calling one before that
	 * library loads throws UnsatisfiedLinkError.
	 */
	public static native void changeScreen(int scene);

	public static native void exit();

	public static native void platformResume();

	public static native void platformPause();

	public static native void platformTerminate();

	public static native void pressureInput(int pressure);

	public static native void setBleScanStatus(int status);

	public static native void foundDevice(String name, String address);

	public static native void setBleConnectStatus(int status);

	public static native void setBleServiceStatus(int status);

	public static native void setBleBettLevel(int level);

	public static native void verifyDevices(int[] randoms, int[] response);
}
