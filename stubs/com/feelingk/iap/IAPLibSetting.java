/*
 * Stand-in for the T-Store in-app purchase library (com.feelingk.iap), written for this project:
 * the settings IAPActivity.IAPLibInit takes.
 */
package com.feelingk.iap;

public class IAPLibSetting {
	public String AppID;
	public String BP_IP;
	public int BP_Port;
	public IAPLib.OnClientListener ClientListener;
}
