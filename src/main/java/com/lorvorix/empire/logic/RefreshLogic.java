/*
 * Syncs the city's resources, troops and other counters from the server into AppData's city info
 * and posts how much each of the four main resources changed. The listener is attached only while
 * a sync is pending: csSyncData adds it before sending, and removeEvent is called when the egra
 * reply has been applied or a socket error arrives.
 */
package com.lorvorix.empire.logic;

import android.os.Bundle;
import android.util.Log;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;
import com.lorvorix.empire.common.manager.NotificationCenter;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.CityInfoData;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.requests.ExtensionRequest;

/**
 * client logic .use api refresh
 * 
 */
public class RefreshLogic extends CommonLogic implements IEventListener {

	/**
	 * Passes a null dialog handler to CommonLogic; results go out through NotificationCenter
	 * instead.
	 */
	public RefreshLogic() {
		super(null);
	}

	private void addEvent() {
		sfs.addEventListener("extensionResponse", this);
		sfs.addEventListener("socketError", this);
	}

	// 获取资源
	public void csSyncData() {
		// The listeners are added on each call, because dispatch removes them after each reply or
		// socket error.
		addEvent();
		ISFSObject sfso = new SFSObject();
		sfs.send(new ExtensionRequest("gra", sfso), false);
	}

	@Override
	public void dispatch(BaseEvent event) throws SFSException {
		if (event.getType().equalsIgnoreCase("extensionResponse")) {
			String cmd = event.getArguments().get("cmd").toString();
			if (cmd.equals("egra")) {
				ISFSObject param = (SFSObject) event.getArguments().get("params");
				ISFSObject resource = param.getSFSObject("resource");
				CityInfoData cityInfo = AppData.getInstance().getCityInfo();
				// Each change is the server value minus the local value, cut to int, and is worked
				// out before the setters below overwrite the local value; for example 1200.0 from
				// the server against a local 1000 gives wood 200.
				int addWood = resource.getDouble("wood").intValue() - cityInfo.getWood().intValue();
				int addStone = resource.getDouble("stone").intValue() - cityInfo.getStone().intValue();
				int addIron = resource.getDouble("iron").intValue() - cityInfo.getIron().intValue();
				int addCrop = resource.getDouble("crop").intValue() - cityInfo.getCrop().intValue();
				Bundle bundle = new Bundle();
				bundle.putInt("wood", addWood);
				bundle.putInt("stone", addStone);
				bundle.putInt("iron", addIron);
				bundle.putInt("crop", addCrop);

				cityInfo.setWood(resource.getDouble("wood"));
				cityInfo.setStone(resource.getDouble("stone"));
				cityInfo.setIron(resource.getDouble("iron"));
				cityInfo.setCrop(resource.getDouble("crop"));
				//如果当前数据中，包含金币数，则更新金币数据
				if(resource.containsKey("gold")) {
					cityInfo.setGold(resource.getInt("gold"));
				}
				
				cityInfo.setFreePerson(resource.getInt("population"));
				cityInfo.setMaxStore(resource.getInt("max_store"));
				cityInfo.setMax_population(resource.getInt("max_population"));
				cityInfo.setInfantryNum(resource.getInt("infantry"));
				cityInfo.setCavalryNum(resource.getInt("cavalry"));
				cityInfo.setArcherNum(resource.getInt("archer"));
				cityInfo.setCatapultNum(resource.getInt("catapult"));
				// 设置设施的数量
				CommonUtil.setFacilityCount(cityInfo, resource);

				cityInfo.setWorker(resource.getInt("worker"));
				// Money comes as an int and is stored as a double, e.g. 350 becomes 350.0.
				cityInfo.setMoney((double) resource.getInt("money").intValue());
				cityInfo.setTroop(resource.getInt("troop"));

				if (param.containsKey("in_protection")) {
					cityInfo.setInProtection(param.getBool("in_protection"));
				}
				
				if (resource.containsKey("cast_iron")) {
					cityInfo.setCast_iron_total(resource.getInt("cast_iron"));
				}
				
				// Posts the resource changes only after every city field has been updated, then
				// stops listening until the next csSyncData.
				NotificationCenter.sharedNotifCenter().postNotification(
						"resource_changed", bundle);
				removeEvent();
			}
		} else if (event.getType().equalsIgnoreCase("socketError")) {
			// A socket error also removes both listeners, so a sync that fails does not leave this
			// instance registered.
			removeEvent();
			Log.d("AOE", "LOGIN");
		}
	}

	public void removeEvent() {
		sfs.removeEventListener("extensionResponse", this);
		sfs.removeEventListener("socketError", this);
	}

}
