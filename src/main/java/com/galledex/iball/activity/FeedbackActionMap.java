package com.galledex.iball.activity;

import com.galledex.iball.control.Action;

class FeedbackActionMap {
	static final int[] $SwitchMap$com$galledex$iball$control$Action = new int[Action.values().length];

	static {
		try {
			$SwitchMap$com$galledex$iball$control$Action[Action.FEEDBACK_LIST.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$galledex$iball$control$Action[Action.FEEDBACK.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
	}
}
