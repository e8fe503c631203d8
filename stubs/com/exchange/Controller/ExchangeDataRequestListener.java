package com.exchange.Controller;

/**
 * Stand-in for the app-exchange ad service's listener: status 0 means no ad data.
 */
public interface ExchangeDataRequestListener {
	public void dataReceived(int status);
}
