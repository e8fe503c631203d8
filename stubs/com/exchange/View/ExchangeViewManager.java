package com.exchange.View;

import android.content.Context;

/**
 * Stand-in for the app-exchange ad service's view: with no ad data there is nothing to add.
 */
public class ExchangeViewManager {

	public void addView(Context context, int type) {
	}
}
