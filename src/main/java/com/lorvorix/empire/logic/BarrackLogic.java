/*
 * Keeps the shared city record in step with the barracks server replies and passes them on to the
 * dialog. csBarrackInfo and csUpgradeTroops_CastIron send the requests. dispatch is registered in
 * the constructor for every extension response. It matches the eai and euhci replies by command
 * name, writes resources and troop counts into the CityInfoData held by AppData, and posts a
 * notification through the dialog Handler. removeEvent must be called when this instance should
 * stop receiving replies.
 */
package com.lorvorix.empire.logic;

import android.os.Handler;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;
import com.lorvorix.empire.common.constant.NotificationConst;
import com.lorvorix.empire.common.util.FormulaUtil;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.CityInfoData;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.requests.ExtensionRequest;

public class BarrackLogic extends CommonLogic implements IEventListener{

	public BarrackLogic(Handler dlgHandler) {
		super(dlgHandler);
		sfs.addEventListener(SFSEvent.EXTENSION_RESPONSE, this);
	}
	
	@Override
	public void dispatch(BaseEvent event) throws SFSException {
		if(event.getType().equalsIgnoreCase(SFSEvent.EXTENSION_RESPONSE)){
			String cmd = event.getArguments().get("cmd").toString();
			ISFSObject param = (SFSObject)event.getArguments().get("params");
			if("eai".equals(cmd)){
				CityInfoData cityInfo = AppData.getInstance().getCityInfo();
				cityInfo.setWood(param.getDouble("wood"));
				cityInfo.setStone(param.getDouble("stone"));
				cityInfo.setIron(param.getDouble("iron"));
				cityInfo.setCrop(param.getDouble("crop"));
				cityInfo.setFreePerson(param.getInt("free"));
				cityInfo.setPopulation(param.getDouble("population"));
				int newTroops = param.getInt("troop");
				// getTroop still returns the old count at this point, so setTroop must stay below
				// this line; e.g. 500 before and 300 in the reply passes 200 to addTrainingTroops.
				cityInfo.addTrainingTroops(cityInfo.getTroop() - newTroops);
				// The training count is only overwritten when the reply carries it; otherwise the
				// previous value stays.
				if(param.containsKey("training") ){
					cityInfo.setTrainingNum( param.getInt("training"));
				}
				cityInfo.setTroop(newTroops);
				cityInfo.setInfantryNum(param.getInt("infantry"));
				cityInfo.setCavalryNum(param.getInt("cavalry"));
				cityInfo.setArcherNum(param.getInt("archer"));
				cityInfo.setCatapultNum(param.getInt("catapult"));
				sendDlgEvent(NotificationConst.NC_REFRESH_BARRACK_INFO, null);
			}else if("euhci".equals(cmd)){
				int status = param.getInt("status");
				// A non-zero status posts nothing, so the dialog gets no event when the upgrade
				// fails.
				if(status == 0){
					int troop_type = param.getInt("troop_type");
					// Only consume_type 1 calls FormulaUtil.increaseLevel before notifying; any
					// other value goes to the money notification.
					if( param.getInt("consume_type") == 1){
						FormulaUtil.increaseLevel(troop_type, 0, 0);
						sendDlgEvent(NotificationConst.NC_TROOPS_CAST_IRON_UPGRADE_BY_CAST_IRON, param);
					}else{
						sendDlgEvent(NotificationConst.NC_TROOPS_CAST_IRON_UPGRADE_BY_MONEY, param);
					}
				}
			}
		}
	}
	
	/**
	 * 
	 * Description:初始化兵营数据
	 */
	public void csBarrackInfo(){
		ISFSObject sfso = new SFSObject();
		sfs.send(new ExtensionRequest("ai", sfso),true);
	}
	
	/**
	 * 
	 * Description:升级兵种
	 */
	public void csUpgradeTroops_CastIron(int troop_type,int consume_type,boolean usingGold){
		ISFSObject sfso = new SFSObject();
		sfso.putInt("troop_type", troop_type);
		sfso.putInt("consume_type", consume_type);
		sfso.putBool("use_gold", usingGold);
		sfs.send(new ExtensionRequest("uhci", sfso),true);
	}

	@Override
	public void removeEvent() {
		sfs.removeEventListener(SFSEvent.EXTENSION_RESPONSE, this);
	}
}
