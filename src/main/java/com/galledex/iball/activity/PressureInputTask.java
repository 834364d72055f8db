/*
 * Sends a pressure input of 100 to native code. It then reposts itself on GameActivity's handler
 * with a 300 ms delay, so it keeps repeating until it is removed from that handler.
 */
package com.galledex.iball.activity;

import android.util.Log;

import com.galderel.helper.JniHelper;

class PressureInputTask implements Runnable {
	final GameActivity activity;

	PressureInputTask(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Log.i("Main", "run");

		JniHelper.pressureInput(100);
		GameActivity.sHandler.postDelayed(this, 300);
	}
}
