package com.galledex.iball.activity;

import com.galledex.iball.control.Action;

/**
 * Maps MODIFY_USER_INFO to case 1; all other actions stay 0.
 */
class ModifyUserInfoActionMap {
	static final int[] $SwitchMap$com$galledex$iball$control$Action = new int[Action.values().length];

	static {
		try {
			$SwitchMap$com$galledex$iball$control$Action[Action.MODIFY_USER_INFO.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
	}
}
