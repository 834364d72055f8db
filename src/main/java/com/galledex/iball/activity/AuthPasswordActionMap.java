/*
 * Switch table indexed by Action ordinal. AUTH_CODE_PASSWORD gives 1, RESET_PASSWORD gives 2, and
 * any other action keeps the int default of 0.
 */
package com.galledex.iball.activity;

import com.galledex.iball.control.Action;

class AuthPasswordActionMap {
	static final int[] CASE_BY_ORDINAL = new int[Action.values().length];

	static {
		// Each assignment has its own try, so a constant missing from Action leaves only its own
		// slot at 0 and the class still loads.
		try {
			CASE_BY_ORDINAL[Action.AUTH_CODE_PASSWORD.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			CASE_BY_ORDINAL[Action.RESET_PASSWORD.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
	}
}
