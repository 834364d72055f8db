/*
 * Switch table indexed by Action ordinal. USER_INFO gives 1, and every other action stays 0.
 */
package com.galledex.iball.activity;

import com.galledex.iball.control.Action;

class UserInfoActionMap {
	static final int[] CASE_BY_ORDINAL = new int[Action.values().length];

	static {
		try {
			CASE_BY_ORDINAL[Action.USER_INFO.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
	}
}
