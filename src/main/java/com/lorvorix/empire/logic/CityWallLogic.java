/*
 * Manages the city wall defence: loading its state, stationing and retreating heroes, cancelling
 * reinforcements and buying reinforcement slots. Each cs method sends one request and records an
 * analytics click. dispatch handles the matching replies. It builds a CityWallInfoData snapshot in
 * mWallData from ecwi and reuses that snapshot when a slot purchase succeeds. Cancelling a
 * reinforcement triggers a fresh ecwi request, so the dialog then receives a new snapshot rather
 * than a patched one.
 */
package com.lorvorix.empire.logic;

import android.os.Handler;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;
import com.lorvorix.empire.R;
import com.lorvorix.empire.common.constant.NotificationConst;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.CityWallInfoData;
import com.lorvorix.empire.data.HeroData;

import java.util.ArrayList;
import java.util.List;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.requests.ExtensionRequest;

public class CityWallLogic extends CommonLogic implements IEventListener{

	/**
	 * Replaced on each ecwi reply. The ebrs branch increments its slot count, so an ecwi reply
	 * must have set it first.
	 */
	private CityWallInfoData mWallData;
	public CityWallLogic(Handler dlgHandler) {
		super(dlgHandler);
		sfs.addEventListener(SFSEvent.EXTENSION_RESPONSE, this);
	}
	
	/**
	 * 
	 * Description:请求城墙信息
	 */
	public void csCityWallInfo(){
		ISFSObject obj = new SFSObject();
		sfs.send(new ExtensionRequest("cwi", obj), true);
		CloudAnalysisUitl.trackClickEvent("UI_CityView", "Wall", "Army");
	}
	
	/**
	 * 
	 * Description:设置城墙防守的兵种
	 * @param heroAry 武将列表
	 * @param formationArray 阵型
	 */
	public void csCityWallTroops(SFSArray heroAry,SFSArray formationArray){
		ISFSObject sfso = new SFSObject();
		sfso.putSFSArray("a", heroAry);
		// The formation array is only sent when the formation switch is on; otherwise the server
		// gets just the hero list under a.
		if(AppData.getInstance().getSwitchData().isFormationEnable()){
			sfso.putSFSArray("heroMatrix", formationArray);
		}
		sfs.send(new ExtensionRequest("cws", sfso), true);
		CloudAnalysisUitl.trackClickEvent("UI_CityView", "Wall", "SetTroop");
	}

	/**撤回城墙的兵
	 * Description:
	 */
	public void csRetreatCityWallTroops(){
		ISFSObject sfso = new SFSObject();
		sfs.send(new ExtensionRequest("rtcws", sfso), true);
		CloudAnalysisUitl.trackClickEvent("UI_CityView", "Wall", "RemoveTroop");
	}
	/**
	 * 
	 * Description:撤回增援兵
	 */
	public void csDeleteReinforce(int deleteId){
		ISFSObject obj = new SFSObject();
		obj.putInt("slot", deleteId);
		sfs.send(new ExtensionRequest("dr", obj), true);
		CloudAnalysisUitl.trackClickEvent("UI_CityView", "Wall", "ReinforceCancel");
	}
	
	/**
	 * 
	 * Description:购买增援兵位置
	 */
	public void csBuyReinforceSlot(){
		ISFSObject obj =new SFSObject();
		sfs.send(new ExtensionRequest("brs", obj), true);
		CloudAnalysisUitl.trackClickEvent("UI_CityView", "Wall", "BuySlot");
	}

	@Override
	public void dispatch(BaseEvent event) throws SFSException {
		if(event.getType().equalsIgnoreCase(SFSEvent.EXTENSION_RESPONSE)){
			String cmd = event.getArguments().get("cmd").toString();
			ISFSObject param = (SFSObject)event.getArguments().get("params");
			if("ecwi".equals(cmd)){
				// A new object is built each time, so a snapshot the dialog already holds is not
				// changed by this reply.
				mWallData = new CityWallInfoData();
				SFSArray troopAry = (SFSArray)param.getSFSArray("a");
				SFSArray heroAry = (SFSArray)param.getSFSArray("b");
				// 将武将数据放入数据池中
				List<HeroData> heroList = HeroData.setHeroList(heroAry);
				AppData.getInstance().setHeroList(heroList);
				List<HeroData> troopsList = HeroData.setHeroList(troopAry);
				List<Integer> troopsIdList = new ArrayList<Integer>();
				for (HeroData hero : troopsList) {
					troopsIdList.add(hero.getHeroId());
				}
				mWallData.setTroopsIdList(troopsIdList);
				mWallData.setSlot(param.getInt("slot"));
				mWallData.setReinforceList(CityWallInfoData.ReinforceData.fromSFSArray(param.getSFSArray("reinforce")));
				CommonUtil.setFacilityCount(AppData.getInstance().getCityInfo(), param);
				sendDlgEvent(NotificationConst.N_CITYWALL_INFO, mWallData);
			}else if("ecws".equals(cmd)){
				// The status is passed on as is; the dialog decides what a non-zero value means.
				sendDlgEvent(NotificationConst.N_CITYWALL_STATION, param.getInt("status"));
			}else if("edr".equals(cmd)){
				int status = param.getInt("status");
				if(status ==0){
					DialogUtil.showToast(R.string.an_status_ok);
					// Re-requesting gives the dialog a full N_CITYWALL_INFO update after the
					// cancel, and it also logs another Army click event.
					csCityWallInfo();
				}else{
					DialogUtil.showToastErrMsg(status);
				}
			}else if("ebrs".equals(cmd)){
				int status = param.getInt("status");
				if(status == 0){
					// This is a local increment only; e.g. slot 3 becomes 4 without asking the
					// server for the new state.
					mWallData.setSlot(mWallData.getSlot() +1);
					sendDlgEvent(NotificationConst.N_CITYWALL_BUY_SLOT_SUCCESS, mWallData);
				}else{
					DialogUtil.showToastErrMsg(status);
				}
			}else if("ertcws".equals(cmd)){
				sendDlgEvent(NotificationConst.N_CITYWALL_STATION_RETREAT, param.getInt("status"));
			}
		}
	}
	@Override
	public void removeEvent() {
		sfs.removeEventListener(SFSEvent.EXTENSION_RESPONSE, this);
	}

}
