/*
 * Holds one troop movement between an attacking and a defending map position. It carries unit
 * counts per kind, both coordinates, a time, a movement type, and optional declaration type, names
 * and map location data. fromSFSArray is the builder: it walks the array by index and reads the
 * always-expected keys directly. It copies the optional keys only when containsKey reports them,
 * then appends each object in array order. Fields whose keys are absent keep Java defaults: 0 for
 * ints and null for the two names.
 */
package com.lorvorix.empire.data;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MilitaryData implements Serializable {
    private static final long serialVersionUID = 237565886326654123L;
    private int id;
    private int infantry;
    private int cavalry;
    private int archer;
    private int mapType;
    private int mapLevel;
    private int catapult;
    /**
     * In fromSFSArray the attack coordinates come from ax/ay, and the defense coordinates from
     * dx/dy.
     */
    private int attackPosX;
    private int attackPosY;

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public int getMapLevel() {
        return mapLevel;
    }

    public void setMapLevel(int mapLevel) {
        this.mapLevel = mapLevel;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getInfantry() {
        return infantry;
    }

    public void setInfantry(int infantry) {
        this.infantry = infantry;
    }

    public int getCavalry() {
        return cavalry;
    }

    public void setCavalry(int cavalry) {
        this.cavalry = cavalry;
    }

    public int getArcher() {
        return archer;
    }

    public void setArcher(int archer) {
        this.archer = archer;
    }

    public int getCatapult() {
        return catapult;
    }

    public void setCatapult(int catapult) {
        this.catapult = catapult;
    }

    public int getAttackPosX() {
        return attackPosX;
    }

    public void setAttackPosX(int attackPosX) {
        this.attackPosX = attackPosX;
    }

    public int getAttackPosY() {
        return attackPosY;
    }

    public void setAttackPosY(int attackPosY) {
        this.attackPosY = attackPosY;
    }

    public int getDefensePosX() {
        return defensePosX;
    }

    public void setDefensePosX(int defensePosX) {
        this.defensePosX = defensePosX;
    }

    public int getDefensePosY() {
        return defensePosY;
    }

    /**
     * The parameter name differs from the field's, but the value is stored in defensePosY.
     */
    public void setDefensePosY(int denfensPosY) {
        this.defensePosY = denfensPosY;
    }

    private int defensePosX;
    private int defensePosY;
    private int time;
    private int type;
    private int declareType;

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getDeclareType() {
        return declareType;
    }

    public void setDeclareType(int declareType) {
        this.declareType = declareType;
    }

    public String getaName() {
        return aName;
    }

    public void setaName(String aName) {
        this.aName = aName;
    }

    public String getdName() {
        return dName;
    }

    public void setdName(String dName) {
        this.dName = dName;
    }

    /**
     * These are filled from aName and dName only when the row carries those keys; otherwise they
     * stay null.
     */
    private String aName;
    private String dName;

    /**
     * Unlike the market builders, it has no null check, so array must be non-null or array.size()
     * throws a NullPointerException. The size is read once, before the loop.
     */
    public static List<MilitaryData> fromSFSArray(ISFSArray array) {
        List<MilitaryData> list = new ArrayList<MilitaryData>();
        final int size = array.size();
        for (int i = 0; i < size; i++) {
            MilitaryData data = new MilitaryData();
            ISFSObject obj = array.getSFSObject(i);
            data.setId(obj.getInt("id"));
            data.setInfantry(obj.getInt("infantry"));
            data.setCavalry(obj.getInt("cavalry"));
            data.setArcher(obj.getInt("archer"));
            data.setCatapult(obj.getInt("catapult"));
            data.setAttackPosX(obj.getInt("ax"));
            data.setAttackPosY(obj.getInt("ay"));
            data.setDefensePosX(obj.getInt("dx"));
            data.setDefensePosY(obj.getInt("dy"));
            // timestamp is read as an int, so time holds a 32-bit value.
            data.setTime(obj.getInt("timestamp"));
            data.setType(obj.getInt("move_type"));
            // If declare_type is missing, declareType stays 0, so a sent 0 cannot be told apart
            // from an absent key.
            if (obj.containsKey("declare_type")) {
                data.setDeclareType(obj.getInt("declare_type"));
            }
            if (obj.containsKey("aName")) {
                data.setaName(obj.getUtfString("aName"));
            }
            if (obj.containsKey("dName")) {
                data.setdName(obj.getUtfString("dName"));
            }
            // location_type and location_level feed mapType and mapLevel; rows without them leave
            // both at 0.
            if (obj.containsKey("location_type")) {
                data.setMapType(obj.getInt("location_type"));
            }
            if (obj.containsKey("location_level")) {
                data.setMapLevel(obj.getInt("location_level"));
            }
            list.add(data);
        }
        return list;
    }
}
