/*
 * Switch table indexed by Action ordinal. REPLY_ME gives 1, NOTICE_LIST gives 2, and every other
 * action stays 0.
 */
package com.galledex.iball.activity;

import com.galledex.iball.control.Action;

class ReplyActionMap {
	static final int[] CASE_BY_ORDINAL = new int[Action.values().length];

	static {
		try {
			CASE_BY_ORDINAL[Action.REPLY_ME.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			CASE_BY_ORDINAL[Action.NOTICE_LIST.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
	}
}
