/*
 * Switch table indexed by Action ordinal. MODIFY_USER_INFO gives 1, and every other action stays
 * 0.
 */
package com.galledex.iball.activity;

import com.galledex.iball.control.Action;

class ModifyUserInfoActionMap {
	static final int[] CASE_BY_ORDINAL = new int[Action.values().length];

	static {
		try {
			CASE_BY_ORDINAL[Action.MODIFY_USER_INFO.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
	}
}
