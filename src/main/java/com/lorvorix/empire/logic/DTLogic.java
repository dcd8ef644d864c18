/*
 * Fetches the daily target information and claims its rewards. csDailyTargetInfo and csGetReward
 * send the requests. dispatch passes egdbi on unchanged, and eder only when it succeeds, both as
 * the raw SFSObject for the dialog to read.
 */
package com.lorvorix.empire.logic;

import android.os.Handler;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;
import com.lorvorix.empire.common.constant.NotificationConst;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.requests.ExtensionRequest;

public class DTLogic extends CommonLogic implements IEventListener{

	public DTLogic(Handler dlgHandler) {
		super(dlgHandler);
		sfs.addEventListener(SFSEvent.EXTENSION_RESPONSE, this);
	}

	@Override
	public void dispatch(BaseEvent event) throws SFSException {
		if(event.getType().equalsIgnoreCase(SFSEvent.EXTENSION_RESPONSE)){
			String cmd = event.getArguments().get("cmd").toString();
			ISFSObject param = (SFSObject)event.getArguments().get("params");
			if(cmd.equals("egdbi")){
				sendDlgEvent(NotificationConst.N_GET_DAILY_BEHAVIOR_INFO, param);
			}else if(cmd.equals("eder")){
				int status = param.getInt("status");
				// A failed claim posts nothing, so the dialog gets no event and no error is shown.
				if(status == 0){
					sendDlgEvent(NotificationConst.N_GET_DAILY_BEHAVIOR_REWARD, param);
				}
			}
		}
	}
	
	@Override
	public void removeEvent() {
		sfs.removeEventListener(SFSEvent.EXTENSION_RESPONSE, this);
	}

	/**
	 * 
	 * Description:查询（刷新）每日目标信息
	 */
	public void csDailyTargetInfo(){
		ISFSObject obj = new SFSObject();
		sfs.send(new ExtensionRequest("gdbi",obj), true);
	}
	
	/**
	 * 
	 * Description:领取奖励
	 */
	public void csGetReward(int flag){
		ISFSObject obj = new SFSObject();
		// The flag is passed straight through; this class does not check its value.
		obj.putInt("reward_flag", flag);
		sfs.send(new ExtensionRequest("der",obj),true);
	}
}
