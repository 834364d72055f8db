/*
 * Keeps the signed-in account, login token, lock-screen password, server clock offset and cached
 * user profile in the "config" preference file, reached through one shared instance. Being logged
 * in means only that a non-empty token is stored. The profile is kept as a JSON string.
 */
package com.galledex.iball.account;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.galledex.iball.entity.UserInfo;

/**
 * 系统配置信息
 */
public class AppConfig extends SharedPrefsStore {

	private static final String ACCOUNT_KEY = "account";
	private static final String TOKEN_KEY = "token";
	private static final String STIME_KEY = "stime";
	private static final String LOCK_PSW_KEY = "lock_psw";
	private static final String USER_INFO_KEY = "u_info";

	/**
	 * Created on first use by the synchronized getInstance. The public constructor can still make
	 * more instances over the same preference file.
	 */
	private static AppConfig instance = null;

	public AppConfig() {
		super("config");
	}

	public static synchronized AppConfig getInstance() {
		if (instance == null) {
			instance = new AppConfig();
		}
		return instance;
	}

	/**
	 * 获取当前账号
	 */
	public String getAccount() {
		return getString(ACCOUNT_KEY, "");
	}

	/**
	 * 保存当前用户名
	 */
	public void setAccount(String account) {
		putString(ACCOUNT_KEY, account);
	}

	// ////////////////////////////////////////////////////
	// //token配置
	// ////////////////////////////////////////////////////

	/**
	 * 获取token
	 */
	public String getToken() {
		return getString(TOKEN_KEY, "");
	}

	/**
	 * 设置token
	 */
	public void setToken(String token) {
		putString(TOKEN_KEY, token);
	}

	// ////////////////////////////////////////////////////
	// //stime 系统时间相对Java系统时间的差值
	// ////////////////////////////////////////////////////

	/**
	 * 设置系统时间
	 */
	public void setStime(long serverTime) {
		// Stores the offset, not the time. A server time of 1,000,500 ms read when the local clock
		// shows 1,000,000 ms saves 500.
		putLong(STIME_KEY, serverTime - System.currentTimeMillis());
	}



	/**
	 * 获取锁屏密码
	 */
	public String getLockPsw() {
		return getString(LOCK_PSW_KEY, null);
	}

	/**
	 * 设置锁屏密码
	 */
	public void setLockPsw(String psw) {
		putString(LOCK_PSW_KEY, psw);
	}

	/**
	 * 获取按保存的差值校正后的系统时间
	 */
	public long getStime() {
		// Adds the saved offset to the current local clock: with 500 stored and a local 2,000,000
		// ms it returns 2,000,500. Before any setStime call the offset is 0 and this is plain
		// local time.
		return System.currentTimeMillis() + getLong(STIME_KEY, 0);
	}

	/**
	 * 判断是否已登陆
	 */
	public boolean isLoggedIn() {
		String token = getInstance().getToken();
		// Reads the token through the shared instance, so the result does not depend on which
		// AppConfig object is asked.
		return !TextUtils.isEmpty(token);
	}

	/**
	 * 判断是否已设置锁屏密码
	 */
	public boolean hasLockPsw() {
		String lockPsw = getLockPsw();
		return !TextUtils.isEmpty(lockPsw);
	}

	/**
	 * 保存用户信息
	 */
	public void setUserInfo(UserInfo userInfo) {
		if(userInfo != null) {
			long birthtime = userInfo.getBirthtime();
			// The birth time goes into the JSON in seconds, so 1,500,000 ms becomes 1500. The next
			// lines put the millisecond value back, leaving the caller's object as it was.
			userInfo.setBirthtimeDirect(birthtime / 1000);
			String json = JSON.toJSONString(userInfo);
			userInfo.setBirthtimeDirect(birthtime);
			putString(USER_INFO_KEY, json);
		}else{
			// A null profile is saved as the text "null" instead of removing the key.
			putString(USER_INFO_KEY, "null");
		}
	}

	/**
	 * 获取用户信息
	 */
	public UserInfo getUserInfo() {
		UserInfo userInfo = null;
		try {
			// Any parse failure is swallowed, so callers get null rather than an exception.
			userInfo = JSON.parseObject(getString(USER_INFO_KEY,""), UserInfo.class);

		} catch (Exception e) {
		}
		return userInfo;
	}

}
