/*
 * Switch table indexed by Action ordinal. MY_POST gives 1, DELETE_POST gives 2, and every other
 * action stays 0.
 */
package com.galledex.iball.activity;

import com.galledex.iball.control.Action;

class PostActionMap {
	static final int[] CASE_BY_ORDINAL = new int[Action.values().length];

	static {
		try {
			CASE_BY_ORDINAL[Action.MY_POST.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			CASE_BY_ORDINAL[Action.DELETE_POST.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
	}
}
