/*
 * Connects the game's payment interface to the in-app purchase library. initPlatformInfo builds a
 * settings object from the app ID, billing server address and port, and the shared listener, then
 * initializes the library with it. pay opens the library's purchase dialog with the stored product
 * name, transaction ID and billing info. The library reports results back through the listener,
 * which shows a long toast on the game activity when a purchase completes or the dialog is
 * cancelled.
 */
package com.lorvorix.empire.pay.platform;

import android.widget.Toast;

import com.feelingk.iap.IAPActivity;
import com.feelingk.iap.IAPLib;
import com.feelingk.iap.IAPLibSetting;
import com.feelingk.iap.net.ItemAuth;
import com.feelingk.iap.net.ItemAuthInfo;
import com.feelingk.iap.net.ItemUse;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.data.PayItemData;

public abstract class PlatformTStorePay extends IAPActivity implements IPlatformPay {
	
	String AppID = "YOUR_TSTORE_APP_ID";
	 
	/**
	 * The address and port stay null and 0 unless other code sets them before initPlatformInfo
	 * copies them.
	 */
	String BP_IP = null;
	 
	int BP_Port = 0;
	
	//결제 시 필요한 데이터 정의
	String pName = null;
	/**
	 * pay passes these fields to the purchase dialog exactly as they are, and they start as null.
	 */
	String pTid = null;
	String pBpinfo = null;
	
	@Override
	public void initPlatformInfo(String publishKey) {
		IAPLibSetting pSetting = new IAPLibSetting();
		
		//기본정보만 설정 한 경우
		pSetting.AppID        = AppID;
		pSetting.BP_IP         = BP_IP;
		pSetting.BP_Port      = BP_Port;
		pSetting.ClientListener = mClientListener;
		// A failed initialization is only printed, so the caller gets no error and carries on.
		try {
			IAPLibInit(pSetting);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void pay(PayItemData payItem) {
		//결제를 위한 팝업창을 출력한다. 결제결과는 onItemPurchaseComplete에 전달된다. 결제에 필요한 정보를 실어 보냄.
		popPurchaseDlg("",pName, pTid, pBpinfo);
	}
	
	/**
	 * This listener is handed to the library in initPlatformInfo, and seven of its eleven
	 * callbacks have empty bodies.
	 */
	IAPLib.OnClientListener mClientListener = new IAPLib.OnClientListener() {
		
		@Override
		public void onWholeQuery(ItemAuth[] pList) {
			
		}
		
		@Override
		public void onPurchaseDismiss() {
			
		}
		
		@Override
		public void onJoinDialogCancel() {
			
		}
		
		@Override
		public void onItemUseQuery(ItemUse itemUse) {
			
		}
		
		@Override
		public void onItemPurchaseComplete() {
			// The toast takes its context from the activity held by GameContext, not from this
			// object.
			Toast pt = Toast.makeText(GameContext.getActivityInstance(), "onItemPurchaseComplete!!!", Toast.LENGTH_LONG);
			pt.show();
			//결제 데이터를 다시 서버에 전달해서 되돌려 받으면 성공이지만 클라이언트에서만 할 경우 이 함수내에서 처리. 
		}
		
		@Override
		public void onItemAuthInfo(ItemAuthInfo itemAuth) {
			
		}
		
		@Override
		public Boolean onItemQueryComplete() {
			return true;
		}
		
		@Override
		public void onError(int errorCode, int errorSubCode) {
			
			// Every error code reaches the default branch and returns without further work.
			switch (errorCode) {
		         default:
		        	 return;
			}
		}
		
		@Override
		public void onDlgPurchaseCancel() {
			Toast pt = Toast.makeText(GameContext.getActivityInstance(), "onDlgPurchaseCancel!!!", Toast.LENGTH_LONG);
			pt.show();
		}
		
		@Override
		public void onDlgError() {
			
		}
		
		@Override
		public void onDlgAutoPurchaseInfoCancel() {
			
		}
	}; 
}
