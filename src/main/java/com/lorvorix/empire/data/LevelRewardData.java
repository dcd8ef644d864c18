/*
 * Builds a reward record of seven integer amounts from a server object and keeps them for later
 * reads. fromSFSObject copies each amount only when its key is present, so absent keys leave 0. It
 * then logs the result through toString and returns it. The getters and setters are plain field
 * access.
 */
package com.lorvorix.empire.data;

import android.util.Log;

import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.io.Serializable;

public class LevelRewardData implements Serializable {
    private static final long serialVersionUID = -4600557360196897938L;
    private int crop;
    private int wood;
    private int iron;
    private int stone;
    private int money;
    private int forts;
    private int oasis;

    public int getForts() {
        return forts;
    }

    public void setForts(int forts) {
        this.forts = forts;
    }

    public int getOasis() {
        return oasis;
    }

    public void setOasis(int oasis) {
        this.oasis = oasis;
    }

    public int getCrop() {
        return crop;
    }

    public void setCrop(int crop) {
        this.crop = crop;
    }

    public int getWood() {
        return wood;
    }

    public void setWood(int wood) {
        this.wood = wood;
    }

    public int getIron() {
        return iron;
    }

    public void setIron(int iron) {
        this.iron = iron;
    }

    public int getStone() {
        return stone;
    }

    public void setStone(int stone) {
        this.stone = stone;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    /**
     * Labels run straight into the next value with no separator, so crop 10, wood 5 and zeros
     * elsewhere print as "crop:10wood:5iron:0stone:0money:0forts:0oasis:0".
     */
    public String toString(){
    	return "crop:" + crop + "wood:" + wood + "iron:" + iron + "stone:" + stone + "money:" + money + "forts:" + forts + "oasis:" + oasis;
    }

    /**
     * rewardObject must be non-null, since containsKey is called on it at once. Each key is
     * optional: a map holding only crop=10 and wood=5 yields crop 10, wood 5 and zero for the
     * other five amounts.
     */
    public static LevelRewardData fromSFSObject(ISFSObject rewardObject) {
        LevelRewardData rd = new LevelRewardData();
        if(rewardObject.containsKey("crop")) {
            rd.setCrop(rewardObject.getInt("crop"));
        }
        if(rewardObject.containsKey("wood")) {
            rd.setWood(rewardObject.getInt("wood"));
        }
        if(rewardObject.containsKey("iron")) {
            rd.setIron(rewardObject.getInt("iron"));
        }
        if(rewardObject.containsKey("stone")) {
            rd.setStone(rewardObject.getInt("stone"));
        }
        if(rewardObject.containsKey("money")) {
            rd.setMoney(rewardObject.getInt("money"));
        }
        // The server key here is the singular "fort", while the field and its accessors are named
        // forts.
        if(rewardObject.containsKey("fort")) {
            rd.setForts(rewardObject.getInt("fort"));
        }
        if(rewardObject.containsKey("oasis")) {
            rd.setOasis(rewardObject.getInt("oasis"));
        }
        
        // Logged at error level on every parse, under the tag LevelRewardData.
        Log.e("LevelRewardData",rd.toString());
        
        return rd;
    }
}
