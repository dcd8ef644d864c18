/*
 * Builds stronghold records from server maps. setStrongholdInfo fills one detailed record with its
 * troop list, while setStrongholdList fills summary records with a coordinate label, troop count
 * and occupant name but no troops. Both read numbers through toString and Integer.valueOf, so any
 * value whose string form is a decimal int works. A missing key gives null, and calling toString
 * on it throws NullPointerException.
 */
package com.lorvorix.empire.data;

import com.lorvorix.empire.common.util.DateUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StrongholdData implements Serializable {

    private static final long serialVersionUID = -1511153781197566148L;
    private int allianceId;
    private String coordinate;
    private String occupantName;
    private int x;
    private int y;
    private int count;
    private int level;
    private String createTime;
    /**
     * Starts as an empty list, so a record from setStrongholdList or from a null map still returns
     * a non-null list unless setTroopsList is given null.
     */
    private List<TroopsData> troopsList = new ArrayList<TroopsData>();


    /**
     * A null map yields a record with all defaults. Coordinate, count and occupant name are never
     * set here, and createtime is formatted by DateUtil with the MM-dd HH:mm pattern.
     */
    public static StrongholdData setStrongholdInfo(Map<String, Object> map) {

        StrongholdData data = new StrongholdData();
        if (map == null)
            return data;

        data.setAllianceId(Integer.valueOf(map.get("alliance_id").toString()));
        data.setX(Integer.valueOf(map.get("x").toString()));
        data.setY(Integer.valueOf(map.get("y").toString()));
        String time = DateUtil.TimeStampDate(map.get("createtime").toString(), "MM-dd HH:mm");
        data.setCreateTime(time);
        data.setLevel(Integer.valueOf(map.get("level").toString()));

        // troops must be an Object array; any other type throws ClassCastException before
        // TroopsData builds the list.
        Object[] troops = (Object[]) map.get("troops");

        List<TroopsData> troopsList = TroopsData.setTroopList(troops);

        data.setTroopsList(troopsList);
        return data;
    }

    /**
     * Returns an empty list, never null, for null or empty input. Each element must be a Map, and
     * the cast to Map is unchecked.
     */
    public static List<StrongholdData> setStrongholdList(Object[] datas) {

        List<StrongholdData> list = new ArrayList<StrongholdData>();

        if (datas == null || datas.length == 0)
            return list;

        for (int i = 0; i < datas.length; i++) {
            StrongholdData data = new StrongholdData();

            Map<String, Object> map = (Map<String, Object>) datas[i];
            data.setAllianceId(Integer.valueOf(map.get("alliance_id").toString()));
            data.setX(Integer.valueOf(map.get("x").toString()));
            data.setY(Integer.valueOf(map.get("y").toString()));
            // Built from the already parsed ints, so x 12 and y 34 give (12,34).
            data.setCoordinate("(" + data.getX() + "," + data.getY() + ")");
            String time = DateUtil.TimeStampDate(map.get("createtime").toString(), "MM-dd HH:mm");
            data.setCreateTime(time);
            data.setLevel(Integer.valueOf(map.get("level").toString()));
            data.setCount(Integer.valueOf(map.get("troops_count").toString()));
            data.setOccupantName(map.get("occupant_name").toString());
            list.add(data);

        }
        return list;
    }


    public List<TroopsData> getTroopsList() {
        return troopsList;
    }

    public void setTroopsList(List<TroopsData> troopsList) {
        this.troopsList = troopsList;
    }

    public String getOccupantName() {
        return occupantName;
    }

    public void setOccupantName(String occupantName) {
        this.occupantName = occupantName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(String coordinate) {
        this.coordinate = coordinate;
    }

    public int getAllianceId() {
        return allianceId;
    }

    public void setAllianceId(int allianceId) {
        this.allianceId = allianceId;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
