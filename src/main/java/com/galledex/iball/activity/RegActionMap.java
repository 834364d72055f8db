/*
 * Switch table indexed by Action ordinal. REG gives 1, AUTH_CODE_REG gives 2, and every other
 * action stays 0.
 */
package com.galledex.iball.activity;

import com.galledex.iball.control.Action;

class RegActionMap {
	static final int[] CASE_BY_ORDINAL = new int[Action.values().length];

	static {
		try {
			CASE_BY_ORDINAL[Action.REG.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			CASE_BY_ORDINAL[Action.AUTH_CODE_REG.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
	}
}
