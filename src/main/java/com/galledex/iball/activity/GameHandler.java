/*
 * Acts on messages posted to the game's handler, dispatching on the code in msg.what. Some codes
 * only log. Others open this app's store page, a URL, a phone call, a toast or another screen,
 * enable Bluetooth, set fullscreen, or forward a back press. Several cases cast msg.obj, so the
 * sender must put the matching type there: a String for 3, 4, 1001, 1003, 1004 and 1005, an
 * Integer for 5, and a Boolean for 100. Codes with no case reach default and are ignored.
 */
package com.galledex.iball.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.galderel.helper.BleHelper;

import org.cocos2dx.lib.Cocos2dxActivity;

final class GameHandler extends Handler {
	@Override
	public void handleMessage(Message msg) {
		Log.i("hjy", "android HelloCpp handleMessage");
		switch (msg.what) {
		case 0: {
			Log.i("Main", "handleMessage test");

			break;
		}
		case 1: {
			Log.i("hjy", "handleMessage playvideos");
			break;
		}
		case 2:
			Log.i("hjy", "handleMessage fbLogin");
			break;
		case 3: {
			String challenge = (String) msg.obj;
			Log.i("hjy", "handleMessage sendChallenge " + challenge);
			break;
		}
		case 4: {
			String feed = (String) msg.obj;
			Log.i("hjy", "handleMessage sendFeed " + feed);
			break;
		}
		case 5: {
			// obj must be a non-null Integer, since intValue is called on it; the amount is only
			// logged.
			Integer pay = (Integer) msg.obj;
			Log.i("hjy", "handleMessage pay " + pay.intValue());
			break;
		}
		case 6: {
			// Opens this app's own store page; without an app that handles market URIs nothing
			// opens.
			String url = "market://details?id="
					+ Cocos2dxActivity.getContext().getPackageName();
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			try {
				Cocos2dxActivity.getContext().startActivity(i);
			} catch (ActivityNotFoundException e) {
			}
			break;
		}
		case 10: {
			Log.i("hjy", "MES BT ENABLE");
			// Bluetooth is enabled only when GameActivity reports BLE support; otherwise the
			// message has no effect.
			if (GameActivity.bleSupported)
				BleHelper.getInstance().btEnable();
			break;
		}
		case 100: {
			Log.i("hjy", "MES_HIDDEN_STATUS_BAR");
			// The Boolean is passed straight to GameActivity.setFullscreen.
			GameActivity.setFullscreen((Boolean) msg.obj);
			break;
		}
		case 1000:
			MainActivity.startCommunity(GameActivity.sActivity);
			break;

		case 1007:
			MainActivity.startOptions(GameActivity.sActivity);
			break;
		case 1003: {
			String url = (String) msg.obj;
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			Cocos2dxActivity.getContext().startActivity(intent);
			break;
		}
		case 1001: {
			String mobile = (String) msg.obj;
			Intent intent = new Intent();
			// ACTION_CALL places the call at once rather than showing the dialer, which on Android
			// needs the CALL_PHONE permission. The number is appended to tel: unchanged.
			intent.setAction("android.intent.action.CALL");
			intent.setData(Uri.parse("tel:" + mobile));
			Cocos2dxActivity.getContext().startActivity(intent);
			break;
		}
		case 1004: {

			String noticeMsg = (String) msg.obj;
			// 1004 shows the text as a long toast and 1005 shows it as a short one. Both use the
			// game activity as context.
			Toast.makeText(GameActivity.sActivity, noticeMsg, Toast.LENGTH_LONG)
					.show();
			break;
		}
		case 1005: {

			String noticeMsg = (String) msg.obj;
			Toast.makeText(GameActivity.sActivity, noticeMsg,
					Toast.LENGTH_SHORT).show();
			break;
		}
		case 1008: {
			RegActivity.launch(GameActivity.sActivity);
			break;
		}
		case 1006: {
			// Forwards the back press to the GameActivity instance held in sInstance.
			GameActivity.sInstance.handleBackPress();
			break;
		}
		default:
			break;
		}
	}
};
