/*
 * Carries one reinforcement notice: the ally's name, id, type and tip switch, plus fields for the
 * attacker and both positions, built from SmartFoxServer objects. setReinFocreData reads a single
 * ISFSObject, and setLoginReinFocreAry reads each element of an ISFSArray. Both copy a key only
 * when containsKey finds it, so an absent key leaves 0 or null. Neither builder sets the
 * coordinates, allianceTipSwitch or the dialog flag; only the setters change those.
 */
package com.lorvorix.empire.data;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 援军对象
 */
public class ReinforceData implements Serializable{

    private static final long serialVersionUID = 3251729546540852797L;
    private String allyer;
    private int allyUid;
    private int reinForceType;
    private int reinTipSwitch;
    private int allianceTipSwitch;
    private int allyX;
    private int allyY;
    private String attacker;
    private int attackerX;
    private int attackerY;
    private String time;
    
    /**
     * Starts false. No builder touches it, so it changes only through setShowReinDlg.
     */
    private boolean isShowReinDlg = false;
    
   
    
    /**
     * Presets time to a fixed timestamp literal, so getTime returns that text until setTime is
     * called. Both builders create items through this constructor and never overwrite it.
     */
    public ReinforceData(){
        this.time = "2012-03-28 12:01:01";
    }
    
    /**
     * Copies aly_nickname, aly_uid, att_nickname, aly_type and rein_tip_switch, each only if
     * present. A null userInfo throws NullPointerException at the first containsKey. Example:
     * {aly_uid:7, aly_type:2} gives allyUid 7, type 2, and a null allyer and attacker.
     */
    public static ReinforceData setReinFocreData(ISFSObject userInfo){
        ReinforceData reinforceItem = new ReinforceData();
        if(userInfo.containsKey("aly_nickname")){
            reinforceItem.setAllyer(userInfo.getUtfString("aly_nickname"));
        }
        if(userInfo.containsKey("aly_uid")){
            reinforceItem.setAllyUid(userInfo.getInt("aly_uid"));
        }
        if(userInfo.containsKey("att_nickname")){
            reinforceItem.setAttacker(userInfo.getUtfString("att_nickname"));
        }
        if(userInfo.containsKey("aly_type")){
            reinforceItem.setReinForceType(userInfo.getInt("aly_type"));
        }
        if(userInfo.containsKey("rein_tip_switch")){
            reinforceItem.setReinTipSwitch(userInfo.getInt("rein_tip_switch"));
        }
        
        return reinforceItem;
    }
    
    /**
     * A null or empty array gives an empty, non-null list. Unlike setReinFocreData, att_nickname
     * is not read here, so attacker stays null for every entry.
     */
    public static List<ReinforceData> setLoginReinFocreAry(ISFSArray reinForceAry){
        List<ReinforceData> loginReinforceList = new ArrayList<ReinforceData>();
        if(reinForceAry != null){
            if(reinForceAry.size() != 0){
                for(int i = 0; i < reinForceAry.size(); i++){
                    // A fresh object for each element, so no field leaks from one entry into the
                    // next.
                    ReinforceData reinforceItem = new ReinforceData();
                    ISFSObject obj = reinForceAry.getSFSObject(i);
                    if(obj.containsKey("aly_nickname")){
                    	reinforceItem.setAllyer(obj.getUtfString("aly_nickname"));
                    }
                    if(obj.containsKey("aly_uid")){
                    	reinforceItem.setAllyUid(obj.getInt("aly_uid"));
                    }
                    if(obj.containsKey("aly_type")){
                    	reinforceItem.setReinForceType(obj.getInt("aly_type"));
                    }
                    if(obj.containsKey("rein_tip_switch")){
                    	reinforceItem.setReinTipSwitch(obj.getInt("rein_tip_switch"));
                    }
                    loginReinforceList.add(reinforceItem);
                }
            }
        }
        return loginReinforceList;
    }

    public int getAllianceTipSwitch() {
        return allianceTipSwitch;
    }

    public void setAllianceTipSwitch(int allianceTipSwitch) {
        this.allianceTipSwitch = allianceTipSwitch;
    }
	
	
	public boolean isShowReinDlg() {
		return isShowReinDlg;
	}
	public void setShowReinDlg(boolean isShowReinDlg) {
		this.isShowReinDlg = isShowReinDlg;
	}



	public String getAllyer() {
		return allyer;
	}
	public void setAllyer(String allyer) {
		this.allyer = allyer;
	}


	
	public int getAllyUid() {
		return allyUid;
	}
	public void setAllyUid(int allyUid) {
		this.allyUid = allyUid;
	}
	public int getReinForceType() {
		return reinForceType;
	}
	public void setReinForceType(int reinForceType) {
		this.reinForceType = reinForceType;
	}
	public int getReinTipSwitch() {
		return reinTipSwitch;
	}
	public void setReinTipSwitch(int reinTipSwitch) {
		this.reinTipSwitch = reinTipSwitch;
	}
	public int getAllyX() {
		return allyX;
	}
	public void setAllyX(int allyX) {
		this.allyX = allyX;
	}
	public int getAllyY() {
		return allyY;
	}
	public void setAllyY(int allyY) {
		this.allyY = allyY;
	}
	public String getAttacker() {
		return attacker;
	}
	public void setAttacker(String attacker) {
		this.attacker = attacker;
	}
	public int getAttackerX() {
		return attackerX;
	}
	public void setAttackerX(int attackerX) {
		this.attackerX = attackerX;
	}
	public int getAttackerY() {
		return attackerY;
	}
	public void setAttackerY(int attackerY) {
		this.attackerY = attackerY;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	
	
}
