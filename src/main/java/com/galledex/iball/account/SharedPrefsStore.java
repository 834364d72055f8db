/*
 * Wraps one private SharedPreferences file, named by the subclass, with typed getters and putters.
 * Each put opens its own editor and commits at once, so the value is on disk before the call
 * returns. Several puts in a row mean several separate commits.
 */
package com.galledex.iball.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.galledex.iball.Forum;

/** 
 * 本地偏好设置工具类
 */

public class SharedPrefsStore {
	private SharedPreferences prefs;

	public SharedPrefsStore(String name) {
		// Opens the file through the context returned by Forum.getInstance(), so that instance
		// must exist before any store is built.
		prefs = Forum.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * Hands out a raw editor for batched writes. Nothing from it is saved until the caller commits
	 * or applies it.
	 */
	public SharedPreferences.Editor edit() {
		return prefs.edit();
	}

	protected void putBoolean(String key, boolean value) {
		Editor edit = prefs.edit();
		edit.putBoolean(key, value);
		edit.commit();
	}

	protected boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	protected void putInt(String key, int value) {
		Editor edit = prefs.edit();
		edit.putInt(key, value);
		edit.commit();
	}

	protected int getInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	protected void putLong(String key, long value) {
		Editor edit = prefs.edit();
		edit.putLong(key, value);
		edit.commit();
	}

	protected long getLong(String key, long defValue) {
		return prefs.getLong(key, defValue);
	}

	protected void putString(String key, String value) {
		Editor edit = prefs.edit();
		edit.putString(key, value);
		edit.commit();
	}

	protected String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	protected void putFloat(String key, float value) {
		Editor edit = prefs.edit();
		edit.putFloat(key, value);
		edit.commit();
	}

	protected float getFloat(String key, float defValue) {
		return prefs.getFloat(key, defValue);
	}
}
