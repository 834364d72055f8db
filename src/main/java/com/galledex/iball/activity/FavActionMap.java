package com.galledex.iball.activity;

import com.galledex.iball.control.Action;

/**
 * Maps FAV_LIST to 1 and UNFAV to 2; all other actions stay 0.
 */
class FavActionMap {
	static final int[] $SwitchMap$com$galledex$iball$control$Action = new int[Action.values().length];

	static {
		try {
			$SwitchMap$com$galledex$iball$control$Action[Action.FAV_LIST.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$galledex$iball$control$Action[Action.UNFAV.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
	}
}
