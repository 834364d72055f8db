/*
 * Switch table indexed by Action ordinal. CHECK_UPDATE gives 1, and every other action stays 0.
 */
package com.galledex.iball.activity;

import com.galledex.iball.control.Action;

class CheckUpdateActionMap {
	static final int[] CASE_BY_ORDINAL = new int[Action.values().length];

	static {
		try {
			CASE_BY_ORDINAL[Action.CHECK_UPDATE.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
	}
}
