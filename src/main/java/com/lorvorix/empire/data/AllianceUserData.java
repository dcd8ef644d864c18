/*
 * Turns an array of member maps into rows that hold an id, display name, contribution, level and a
 * formatted time. setUserList is the only factory. It converts each row's createtime with
 * DateUtil.TimeStampDate using the pattern "MM-dd HH:mm" and stores the result as display text,
 * not as a number.
 */
package com.lorvorix.empire.data;

import com.lorvorix.empire.common.util.DateUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AllianceUserData implements Serializable {
    /**
     * Kept fixed so that serialized instances stay readable; changing it breaks deserializing
     * earlier forms.
     */
    private static final long serialVersionUID = 6213381500279332704L;
    private int gameuid;
    private String displayName;//玩家名称
    private int contribution;//贡献值
    /**
     * Holds text that has already been formatted, not the raw timestamp.
     */
    private String createTime;//日期
    private int level;//等级

    /**
     * Null input gives an empty list; otherwise there is one row per element, in order. Every key
     * is required: a missing one throws NullPointerException at toString, and non-numeric text
     * throws NumberFormatException. Each element is cast to Map without a check.
     */
    public static List<AllianceUserData> setUserList(Object[] datas) {
        List<AllianceUserData> list = new ArrayList<AllianceUserData>();
        if (datas != null) {
            AllianceUserData data;
            Map<String, Object> map ;
            String time;
            for (int i = 0; i < datas.length; i++) {
                data = new AllianceUserData();
                map= (Map<String, Object>) datas[i];
                data.setGameuid(Integer.valueOf(map.get("gameuid").toString()));
                data.setContribution(Integer.valueOf(map.get("contribution").toString()));
                // The raw value is passed as a string, and the pattern carries only month, day,
                // hour and minute.
                time = DateUtil.TimeStampDate(map.get("createtime").toString(), "MM-dd HH:mm");
                data.setCreateTime(time);
                data.setLevel(Integer.valueOf(map.get("level").toString()));
                data.setDisplayName(map.get("displayname").toString());
                list.add(data);
            }
            return list;
        }
        return list;
    }


    /**
     * @return the gameuid
     */
    public int getGameuid() {
        return gameuid;
    }

    /**
     * @param gameuid the gameuid to set
     */
    public void setGameuid(int gameuid) {
        this.gameuid = gameuid;
    }

    /**
     * @return the contribution
     */
    public int getContribution() {
        return contribution;
    }

    /**
     * @param contribution the contribution to set
     */
    public void setContribution(int contribution) {
        this.contribution = contribution;
    }

    /**
     * @return the createTime
     */
    public String getCreateTime() {
        return createTime;
    }

    /**
     * @param createTime the createTime to set
     */
    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }


    /**
     * @return the displayName
     */
    public String getDisplayName() {
        return displayName;
    }


    /**
     * @param displayName the displayName to set
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }


    /**
     * @return the level
     */
    public int getLevel() {
        return level;
    }


    /**
     * @param level the level to set
     */
    public void setLevel(int level) {
        this.level = level;
    }

}
