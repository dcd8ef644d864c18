/*
 * Loads, buys and claims the daily special offer. The egspi reply records the special price in
 * specialCost and posts the parsed DailyPromotionData as message 0. A successful epsi purchase
 * deducts that stored price from the local gold and posts message 1. A successful erspr reward
 * claim shows a confirmation and reloads the offer with csGetList.
 */
package com.lorvorix.empire.logic;

import android.os.Handler;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;
import com.lorvorix.empire.R;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.DailyPromotionData;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.requests.ExtensionRequest;

/**
 * 每日特卖Logic
 */
public class DailyPromotionLogic extends CommonLogic implements IEventListener{

	/**
	 * Holds the price from the latest egspi reply. It stays 0 until one arrives, so a purchase
	 * made before that deducts nothing.
	 */
	private int specialCost = 0;
	public DailyPromotionLogic(Handler dlgHandler) {
		super(dlgHandler);
		sfs.addEventListener(SFSEvent.EXTENSION_RESPONSE, this);
	}
	
	@Override
	public void removeEvent() {
		sfs.removeEventListener(SFSEvent.EXTENSION_RESPONSE, this);
	}

	@Override
	public void dispatch(BaseEvent event) throws SFSException {
		if(event.getType().equalsIgnoreCase(SFSEvent.EXTENSION_RESPONSE)){
			String cmd = event.getArguments().get("cmd").toString();
			ISFSObject param = (SFSObject)event.getArguments().get("params");
			// 特卖请求
			if("egspi".equals(cmd)){
				specialCost = param.getInt("special_price");
				sendDlgEvent(0, DailyPromotionData.fromSFSObject(param));
			}else if("epsi".equals(cmd)){
				if(param.getInt("status") == 0){
					// e.g. a special_price of 50 lowers the local gold by 50, without waiting for
					// a new gold value from the server.
					AppData.getInstance().getCityInfo().decreaseGold(specialCost);
					sendDlgEvent(1, null);
				}else{
					DialogUtil.showErrorMessageDialog(param.getInt("status"));
				}
			}else if("erspr".equals(cmd)){
				if( param.getInt("status") == 0){
					DialogUtil.showConfrimAlertDlg(R.string.task_get_reward_success);
					csGetList();
				}else{
					DialogUtil.showErrorMessageDialog(param.getInt("status"));
				}
			}
		}
	}
	
	/**
	 * 获取今日特卖的内容
	 */
	public void csGetList(){
		ISFSObject obj = new SFSObject();
		sfs.send(new ExtensionRequest("gspi", obj),true);
	}
	
	/**
	 * 购买今日特卖的内容
	 */
	public void csBuy(){
		ISFSObject obj = new SFSObject();
		sfs.send(new ExtensionRequest("psi", obj),true);
	}
	
	/**
	 * 领取特卖奖励
	 */
	public void getReward(){
		ISFSObject obj = new SFSObject();
		sfs.send(new ExtensionRequest("rspr", obj),true);
	}

}
