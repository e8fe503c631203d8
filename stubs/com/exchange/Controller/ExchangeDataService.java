package com.exchange.Controller;

import android.content.Context;

/**
 * Stand-in for the app-exchange ad service: there is no ad server, so every request answers
 * status 0, no ad data.
 */
public class ExchangeDataService {

	public static void requestDataAsyn(Context context, ExchangeDataRequestListener listener) {
		listener.dataReceived(0);
	}
}
