package com.galledex.iball.activity;

import com.galledex.iball.control.Action;

class LoginActionMap {
	static final int[] $SwitchMap$com$galledex$iball$control$Action = new int[Action.values().length];

	static {
		try {
			$SwitchMap$com$galledex$iball$control$Action[Action.LOGIN.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
	}
}
