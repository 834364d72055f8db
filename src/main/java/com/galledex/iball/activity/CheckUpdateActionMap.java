package com.galledex.iball.activity;

import com.galledex.iball.control.Action;

/**
 * Maps CHECK_UPDATE to case 1; all other actions stay 0.
 */
class CheckUpdateActionMap {
	static final int[] $SwitchMap$com$galledex$iball$control$Action = new int[Action.values().length];

	static {
		try {
			$SwitchMap$com$galledex$iball$control$Action[Action.CHECK_UPDATE.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
	}
}
