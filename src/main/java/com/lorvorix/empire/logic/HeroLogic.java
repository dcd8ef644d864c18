/*
 * Handles hero slot purchases, troop dispatch, hero deletion and the hero list against the game
 * server. Requests leave through the cs* methods. Replies come back through dispatch, which
 * matches the command name, updates the AppData singleton where needed and forwards results with
 * sendDlgEvent. csEpHero and the "eph" reply share the costCoin field: the price remembered at
 * request time is what gets deducted from local gold on success. The listener stays registered
 * from construction until removeEvent.
 */
package com.lorvorix.empire.logic;

import android.os.Handler;
import android.util.Log;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;
import com.lorvorix.empire.R;
import com.lorvorix.empire.common.constant.NotificationConst;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.HeroData;
import com.lorvorix.empire.data.HeroInfoData;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.requests.ExtensionRequest;

public class HeroLogic extends CommonLogic implements IEventListener {
	
	/**
	 * Price of the last slot purchase attempt, stored even when gold is short. A later call
	 * overwrites it, so only the latest price is deducted when a success reply arrives.
	 */
	private int costCoin;

	public HeroLogic(Handler dlgHandler) {
		super(dlgHandler);
		sfs.addEventListener("extensionResponse", this);
	}
	
	public void csHeroList(){
		ISFSObject sfso = new SFSObject();
		sfs.send(new ExtensionRequest("ghi", sfso), true);
	}
	
	/**
	 * 开启英雄位置，金币不足时弹出提示
	 * @param costCoin
	 */
	public void csEpHero(int costCoin){
		this.costCoin = costCoin;
		// A result of zero or less means there is enough gold. For example, a cost of 500 with 300
		// gold leaves 200 missing, which opens the lack-of-coin dialog and sends no request. With
		// 800 gold the result is -300, and "ph" is sent.
		int lackGold = costCoin - AppData.getInstance().getCityInfo().getGold();
		if (lackGold > 0){
			DialogUtil.showLackCoinDialog(lackGold, "UnlockHeroSlot");
		} else {
			ISFSObject sfso = new SFSObject();
			sfs.send(new ExtensionRequest("ph", sfso), true);
		}
	}

    /*
    派遣
     */
    public void csDispatchTroop(int hid,int type,int num){
        ISFSObject obj = new SFSObject();
        obj.putInt("id",hid);
        // The type goes out one higher than passed, so a caller's 0 is sent as 1.
        obj.putInt("type",type+1);
        obj.putInt("num",num);
        sfs.send(new ExtensionRequest("dt",obj),true);
    }
    public void csDelHero(int hid){
        ISFSObject obj = new SFSObject();
        obj.putInt("id",hid);
        sfs.send(new ExtensionRequest("dh",obj),true);
    }

	@Override
	public void dispatch(BaseEvent arg0) throws SFSException {
		ISFSObject param;
		String cmd;
		if (arg0.getType().equalsIgnoreCase("extensionResponse")) {
			cmd = arg0.getArguments().get("cmd").toString();
			param = (SFSObject) arg0.getArguments().get("params");
			if ("eghi".equals(cmd)) {
				//heroinfo
				HeroInfoData heroInfo = new HeroInfoData();
				heroInfo.setExpandSize(param.getInt("size"));
				heroInfo.setCostCoin(param.getInt("price"));
				// hero_max_slot is optional; when it is absent, the stored maximum keeps its
				// previous value.
				if (param.containsKey("hero_max_slot")){
					//刷新主城信息
					AppData.getInstance().setHeroMaximum(param.getInt("hero_max_slot"));
				}
				SFSArray ary = (SFSArray)param.getSFSArray("list");
				AppData.getInstance().setHeroList(HeroData.setHeroList(ary));
                Log.d("EVENT","HERO LIST");
				AppData.getInstance().setHeroInfoData(heroInfo);
				sendDlgEvent(NotificationConst.N_GET_HERO_LIST, null);
				
			} else if ("eph".equals(cmd)) {
				//purchase hero
				int status = param.getInt("status");
				switch (status){
				case 0:
				{
					// Gold is reduced locally by the remembered price rather than read back from
					// the reply. For example, 800 gold minus a price of 500 leaves 300.
					int gold = AppData.getInstance().getCityInfo().getGold() - costCoin;
					AppData.getInstance().getCityInfo().setGold(gold);
					HeroInfoData expData = new HeroInfoData();
					expData.setExpandSize(param.getInt("size"));
					expData.setCostCoin(param.getInt("price"));
					// The new slot cap goes to the city info object, while the size and price for
					// the next expansion travel to the receiver in expData.
					AppData.getInstance().getCityInfo().setHeroMax(param.getInt("hero_max"));
					DialogUtil.showToast(R.string.unlock_space_sucess_tip);
					sendDlgEvent(NotificationConst.N_ADD_HERO_SPACE, expData);
				}
				break;
				// Every non-zero status is handed to the receiver as the payload of the error
				// event.
				default:
					sendDlgEvent(NotificationConst.N_ADD_HERO_SPACE_ERR, status);
					break;
				}
			}else if ("edt".equals(cmd)){
                //派遣
                sendDlgEvent(NotificationConst.N_DISPATCH_TROOP,param.getInt("status"));
            }else if ("edh".equals(cmd)){
                sendDlgEvent(NotificationConst.N_DEL_HERO,param.getInt("status"));
            }

		}
	}

	@Override
	public void removeEvent() {
		sfs.removeEventListener("extensionResponse", this);
	}

}
