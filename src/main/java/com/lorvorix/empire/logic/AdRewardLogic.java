/*
 * Reports advertising and external-event rewards to the SmartFox server and applies or forwards
 * the results. The "arm" reply to csGetAdRewardMoney credits the city's money in AppData, shows a
 * toast and notifies the dialog. The "eer" reply to csExternalEventReward is forwarded as success,
 * already received or failed, together with its status. The constructor registers for all
 * extension responses, and removeEvent unregisters.
 */
package com.lorvorix.empire.logic;

import android.os.Handler;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;
import com.lorvorix.empire.R;
import com.lorvorix.empire.common.constant.NotificationConst;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.data.AppData;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.requests.ExtensionRequest;

/**
 * 广告和物品奖励对话框逻辑类
 * 
 * 
 */
public class AdRewardLogic extends CommonLogic implements IEventListener {

	public AdRewardLogic(Handler dlgHandler) {
		super(dlgHandler);
		sfs.addEventListener(SFSEvent.EXTENSION_RESPONSE, this);
	}

	/**
	 * 发送广告收入给后台
	 * 
	 * @param money
	 */
	public void csGetAdRewardMoney(int money) {
		ISFSObject obj = new SFSObject();
		obj.putInt("money", money);
		sfs.send(new ExtensionRequest("arm", obj), true);
	}

	@Override
	public void dispatch(BaseEvent event) throws SFSException {
		if (event.getType().equalsIgnoreCase(SFSEvent.EXTENSION_RESPONSE)) {
			String cmd = event.getArguments().get("cmd").toString();
			ISFSObject param = (SFSObject) event.getArguments().get("params");
			if ("earm".equals(cmd)) {
				// Only status 0 is acted on; other statuses leave money unchanged and show
				// nothing.
				int status = param.getInt("status");
				if (status == 0) {
					// The integer amount is widened to double for addMoney and cast back to int
					// for the toast, so money 150 adds 150.0 and shows 150.
					double rewardMoney = Double.valueOf(param.getInt("money"));
					// 更新城市金钱
					AppData.getInstance().getCityInfo().addMoney(rewardMoney);
					String tip = String.format(CommonUtil.getStringName(R.string.sell_item_get_money_tip),
							(int) rewardMoney);
					DialogUtil.showToast(tip);
					// Money and the toast are applied even without a dialog; only the notification
					// depends on dlgHandler.
					if (dlgHandler != null) {
						sendDlgEvent(NotificationConst.N_GET_AD_REWARD_SUCESS, null);
					}
				}
			}else if("eeer".equals(cmd)){
				// Status 48 is the only value mapped to already received, and 0 means success.
				// Every other value, including negatives, counts as a failure, and the status is
				// passed along in each case.
				int status = param.getInt("status");
				if (status == 0) {
					//success
					sendDlgEvent(NotificationConst.N_GET_AD_REWARD_SUCESS, Integer.valueOf(status));
				}else if (status == 48){
					//duplicated
					sendDlgEvent(NotificationConst.N_GET_AD_REWARD_ALREADY_GET, Integer.valueOf(status));
				}else{
					//failed
					sendDlgEvent(NotificationConst.N_GET_AD_REWARD_FAILED, Integer.valueOf(status));
				}
				
			}
		}
	}

	@Override
	public void removeEvent() {
		sfs.removeEventListener(SFSEvent.EXTENSION_RESPONSE, this);
	}

	
	/**
	 * Sends through AppData.sfsClient rather than the inherited sfs field. actid is included only
	 * when non-null, while the other five values are always put.
	 */
	public void csExternalEventReward(String AdTag, String actId ,String otherGameId,int gold, int money,String uid){
		ISFSObject obj = new SFSObject();
		obj.putUtfString("event_key", AdTag);
		obj.putUtfString("app_key", otherGameId);
		obj.putUtfString("cpbuid", uid);
		if(actId != null){
			obj.putUtfString("actid", actId);
		}
		obj.putInt("gold", gold);
		obj.putInt("money", money);
		AppData.sfsClient.send(new ExtensionRequest("eer", obj), true);
	}
	
}
