/*
 * Checks for an active network and records in static fields whether requests must go through a
 * proxy. NetTask reads those fields when it builds its client.
 */
package com.talvenor.news.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetTest {

	public static boolean isDirect = true;
	public static String proxyIP;
	public static int proxyPort;
	public static boolean hasNet(Context con) {
		
		ConnectivityManager cm = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
		 NetworkInfo mNetworkInfo = cm.getActiveNetworkInfo();
		 // With no active network it returns false and leaves the previous proxy fields unchanged.
		 if (mNetworkInfo == null) {
			return false;			
		}else{
			 String apn = mNetworkInfo.getExtraInfo();
			 // Only these three exact names switch on the proxy; any other value or a null one
			 // selects a direct connection.
			 if(apn!=null&&(apn.equals("cmwap")||apn.equals("uniwap")||apn.equals("3gwap"))){
				 proxyIP = "10.0.0.172";
				 proxyPort = 80;
			 	isDirect = false;
			 }else{
				isDirect = true;
			 }
			return true;
		} 
	}
	
}
