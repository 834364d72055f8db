package com.galledex.iball.activity;

import com.galledex.iball.control.Action;

/**
 * Maps MY_POST to 1 and DELETE_POST to 2; all other actions stay 0.
 */
class PostActionMap {
	static final int[] $SwitchMap$com$galledex$iball$control$Action = new int[Action.values().length];

	static {
		try {
			$SwitchMap$com$galledex$iball$control$Action[Action.MY_POST.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$galledex$iball$control$Action[Action.DELETE_POST.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
	}
}
