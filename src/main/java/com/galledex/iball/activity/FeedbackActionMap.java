/*
 * Switch table indexed by Action ordinal. FEEDBACK_LIST gives 1, FEEDBACK gives 2, and every other
 * action stays 0.
 */
package com.galledex.iball.activity;

import com.galledex.iball.control.Action;

class FeedbackActionMap {
	static final int[] CASE_BY_ORDINAL = new int[Action.values().length];

	static {
		try {
			CASE_BY_ORDINAL[Action.FEEDBACK_LIST.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			CASE_BY_ORDINAL[Action.FEEDBACK.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
	}
}
