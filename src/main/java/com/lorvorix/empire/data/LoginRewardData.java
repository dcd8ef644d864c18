/*
 * Turns a server array of login rewards into a list of records, one per element in array order.
 * Each record has an ID, a status, a login base and its own list of activity rewards. The nested
 * rewards are parsed by ActivityRewardData, so this class only handles the outer fields.
 */
package com.lorvorix.empire.data;

import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LoginRewardData implements Serializable {

	private static final long serialVersionUID = -742137179055409581L;
	private int loginRewardId;
	private int status;
	private int loginBase;
	private List<ActivityRewardData> rewardDataList;

	/**
	 * Returns a new list and never null; a null or empty array gives an empty list.
	 */
	public static List<LoginRewardData> setLoginRewardData(SFSArray rewardDataArray) {
		List<LoginRewardData> temp = new ArrayList<LoginRewardData>();
		if (null == rewardDataArray || rewardDataArray.size() == 0) {
			return temp;
		}
	    for (int i = 0; i < rewardDataArray.size(); i++) {
	    	// The cast requires each element to be an SFSObject; another ISFSObject type throws
	    	// ClassCastException.
	    	SFSObject dataObj = (SFSObject) rewardDataArray.getSFSObject(i);
	    	LoginRewardData rewardData = new LoginRewardData();
	    	
	    	// Unlike the other parsers in these classes, these three keys are read without a
	    	// containsKey check.
	    	rewardData.setLoginBase(dataObj.getInt("login_base"));
	    	rewardData.setLoginRewardId(dataObj.getInt("id"));
	    	rewardData.setStatus(dataObj.getInt("reward_status"));
	    	SFSArray sfsData = (SFSArray) dataObj.getSFSArray("reward_data");
	    	List<ActivityRewardData> activityRewardData = ActivityRewardData.setLoginRewardData(sfsData);
	    	rewardData.setRewardDataList(activityRewardData);
	    	
	    	temp.add(rewardData);
	    }
	    
	    return temp;
	}

	public int getLoginRewardId() {
		return loginRewardId;
	}

	public void setLoginRewardId(int loginRewardId) {
		this.loginRewardId = loginRewardId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getLoginBase() {
		return loginBase;
	}

	public void setLoginBase(int loginBase) {
		this.loginBase = loginBase;
	}

	public List<ActivityRewardData> getRewardDataList() {
		return rewardDataList;
	}

	public void setRewardDataList(List<ActivityRewardData> rewardDataList) {
		this.rewardDataList = rewardDataList;
	}

}
