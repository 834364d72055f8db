/*
 * Hosts the Cocos2d-x game and forwards lifecycle events to native code through JniHelper.
 * platformPause runs on every pause, platformResume on every resume except the first, and
 * platformTerminate on destroy. At creation it checks for Bluetooth LE support, and it touches
 * BleHelper only when the check passes. It registers with CommandController and starts an update
 * check. onCommandSuccess may show an update dialog, and dialogConfirm opens the download URL that
 * dialog saved. Static fields hold the instance and a handler for static callers such as
 * setFullscreen. Two back presses within two seconds end the game.
 */
package com.galledex.iball.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.galledex.iball.R;
import com.galledex.iball.control.Command;
import com.galledex.iball.control.CommandController;
import com.galledex.iball.control.CommandListener;
import com.galledex.iball.control.MException;
import com.galledex.iball.entity.VersionInfo;
import com.galledex.iball.util.AppInfo;
import com.galledex.iball.view.LoadingDialog;
import com.galderel.UncaughtExceptionHandler;
import com.galderel.helper.BleHelper;
import com.galderel.helper.JniHelper;
import com.umeng.analytics.MobclickAgent;

import org.cocos2dx.lib.Cocos2dxActivity;

public class GameActivity extends Cocos2dxActivity implements CommandListener, LoadingDialog.DialogListener {
	public static final String TAG = "Main";

	/**
	 * Each hex value equals the decimal number in its name; for example, 0x3e8 is 1000 and 0xc8 is
	 * 200.
	 */
	public static final int CODE_0 = 0x00;
	public static final int CODE_1 = 0x01;
	public static final int CODE_2 = 0x02;
	public static final int CODE_3 = 0x03;
	public static final int CODE_4 = 0x04;
	public static final int CODE_5 = 0x05;
	public static final int CODE_6 = 0x06;
	public static final int CODE_7 = 0x07;
	public static final int CODE_10 = 0x0a;
	public static final int CODE_100 = 0x64;
	public static final int CODE_200 = 0xc8;
	public static final int CODE_1000 = 0x3e8;
	public static final int CODE_1007 = 0x3ef;
	public static final int CODE_1008 = 0x3f0;
	public static final int CODE_1001 = 0x3e9;
	public static final int CODE_1002 = 0x3ea;
	public static final int CODE_1003 = 0x3eb;
	public static final int CODE_1004 = 0x3ec;
	public static final int CODE_1005 = 0x3ed;
	public static final int CODE_1006 = 0x3ee;

    /**
     * Both are set in onCreate, and setFullscreen dereferences sActivity, so it may run only after
     * an instance has been created.
     */
    public static Activity sActivity;
    public static GameActivity sInstance;
	
    /**
     * Static, so the value lasts across instances. onCreate only ever sets it to false.
     */
    public static boolean bleSupported = true;

    static {
        // Runs once, when the class is loaded, so the native library is in place before any
        // instance method calls into it.
        System.loadLibrary("hellocpp");
    }

	public static Handler sHandler = new GameHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		int sdkInt = android.os.Build.VERSION.SDK_INT;
		Log.i(TAG, "os code:" + String.valueOf(sdkInt));
		// Bluetooth LE arrived in API 18 (JELLY_BEAN_MR2). Older devices are rejected first, so
		// FEATURE_BLUETOOTH_LE is only queried on versions that define it.
		if (sdkInt < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Toast.makeText(this, getString(R.string.error_device_unsupport),
					Toast.LENGTH_LONG).show();
			bleSupported = false;
		} else if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(this, getString(R.string.error_bluetooth_version_unsupport),
					Toast.LENGTH_LONG).show();
			bleSupported = false;
        }

		// Replaces the default handler for every thread in the process.
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));
        sInstance = this;
        sActivity = this;
        // Makes the onResume that directly follows creation skip platformResume.
        firstResume = true;
        
        JniHelper.setActivity(this);
        
        if (bleSupported) {
            BleHelper.setActivity(this);
            BleHelper.getInstance();
        }
        
        getWindow().setFlags(
        	    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
        	    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        updateDialog = new LoadingDialog(this, R.layout.dialog_update_layout, 6);
        updateDialog.setDialogListener(this);
        
        // The listener is added before checkUpdate so the result reaches onCommandSuccess. It is
        // removed in onDestroy.
        CommandController.getInstance().addListener(this);
        
        CommandController.getInstance().checkUpdate();
    }
    
    /**
     * Logs the message and shows it as a long toast.
     */
    public void showError(String error, boolean isFinish){
	     Log.i("hjy", "Main showError " + error);
    	 Toast.makeText(this, error, Toast.LENGTH_LONG).show();
   }
    
	/**
	 * true adds FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS, and false clears both. A null argument
	 * throws when it is unboxed.
	 */
	public static void setFullscreen(Boolean hidden) {
		if (hidden) {
			Log.i(TAG, "hidden true");
			final android.view.WindowManager.LayoutParams attrs = sActivity.getWindow().getAttributes();
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			sActivity.getWindow().setAttributes(attrs);
			sActivity.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			Log.i(TAG, "hidden false");
			final android.view.WindowManager.LayoutParams attrs = sActivity.getWindow().getAttributes();
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			sActivity.getWindow().setAttributes(attrs);
			sActivity.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

	private long lastBackTime = 0;
	private int backPressCount = 0;
	
	/**
	 * Presses at 10000 ms and 11500 ms are 1500 ms apart, under 2000, so the count reaches 2 and
	 * the game exits. A press more than 2 s after the one before it resets the count to 1 and
	 * shows the exit toast. A third fast press makes the count 3, which neither exits nor shows
	 * the toast.
	 */
	public void handleBackPress() {
		long curTime = System.currentTimeMillis();
		if ((curTime - lastBackTime) < 2000) {
			backPressCount++;
			if (backPressCount == 2) {
				Log.i(TAG, "off");
				JniHelper.exit();
				setResult(RESULT_OK);
				finish();
			}
		} else {
			backPressCount = 1;
		}
		if (backPressCount == 1) {
			Toast.makeText(this, R.string.exit_message, Toast.LENGTH_SHORT).show();
		}
		lastBackTime = curTime;
		
		Log.i(TAG, "back count:" + String.valueOf(backPressCount));
	}

    @Override
    protected void onResume() {
		// The Umeng session is resumed before super.onResume and paused before super.onPause.
		MobclickAgent.onResume(this);
		super.onResume();

		if (bleSupported) {
			BleHelper.getInstance().onResume();
		}
		
		if (firstResume) {
			firstResume = false;
		} else {
			JniHelper.platformResume();
		}
    }
    
    @Override
    protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();

		JniHelper.platformPause();
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		if (bleSupported) {
			BleHelper.getInstance().onStop();
		}

        JniHelper.platformTerminate();
        
        CommandController.getInstance().removeListener(this);
        // Dismisses the update dialog, whether or not it was shown.
        updateDialog.dismiss();
	}
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 returning RESULT_OK closes this activity as well.
		if(requestCode == 0 && resultCode == RESULT_OK){
			finish();
		}
	}
    
    private LoadingDialog updateDialog;
    public boolean firstResume;
    private Runnable delayedTask = new PressureInputTask(this);

	@Override
	public void onCommandSuccess(Command cmd, Object obj) {
		switch (cmd.action) {
		case CHECK_UPDATE:
			VersionInfo versionInfo = (VersionInfo) obj;
			// Stat values 0 and 2 show nothing, and only stat 1 compares versions. With installed
			// code 5 and server version_code 7, the dialog opens; if min_version is 6, it is also
			// forced, but with min_version 4 it is optional.
			if(versionInfo != null && versionInfo.getStat() != 0){
				if(versionInfo.getStat() != 2){
					if(versionInfo.getStat() == 1){
						int versionCode = AppInfo.getVersionCode(this);
						if(versionInfo.getVersion_code() > versionCode){
							updateDialog.setTitle(getContext().getString(R.string.new_version) + versionInfo.getVersion_name());
							updateDialog.setContent(versionInfo.getChange_log());
							// Saved so that dialogConfirm can open the URL later.
							downloadUrl = versionInfo.getDownload_url();
							if(versionInfo.getMin_version() > versionCode){
								updateDialog.setForceUpdate();
							}
							updateDialog.show();
						}
					}
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onCommandEnd(Command cmd, MException error) {

	}

	String downloadUrl;
	@Override
	public void dialogCancel(View view) {

	}

	@Override
	public void dialogConfirm(View view) {
		// If no update dialog set the URL, confirming does nothing. A failure to start the view
		// intent, such as no app able to handle the URL, is caught and only printed.
		if(downloadUrl != null){
			try {
				Intent intent = new Intent();          
				intent.setAction("android.intent.action.VIEW");    
				Uri content_url = Uri.parse(downloadUrl);   
				intent.setData(content_url);  
				startActivity(intent);  
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onCommandStart(Command cmd) {
		
	}
}
