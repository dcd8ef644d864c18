/*
 * Groups per-resource maps for soldiers, crop, wood, stone, iron, points, population and coin
 * behind plain getters and setters. Setters store the given map reference and getters return it,
 * with no copy or check, so a caller that mutates a returned map changes this object. Every field
 * is null until set. Serializing an instance succeeds only if each stored map is itself
 * serializable.
 */
package com.lorvorix.empire.data;

import java.io.Serializable;
import java.util.Map;

public class ResourceData implements Serializable{

	private static final long serialVersionUID = -1672862233772825794L;
	/**
	 * Typed Object to Object, unlike the String-to-Integer maps below, so callers must cast keys
	 * and values themselves.
	 */
	private Map<Object, Object> soldierCountMap;
    private Map<String,Integer> cropMap;
    private Map<String,Integer> woodMap;
    private Map<String,Integer> stoneMap;
    private Map<String,Integer> ironMap;
    private Map<String,Integer> pointsMap;
    private Map<String,Integer> populationMap;
    private Map<String,Integer> coinMap;
    
    public Map<String, Integer> getCoinMap() {
		return coinMap;
	}
	public void setCoinMap(Map<String, Integer> coinMap) {
		this.coinMap = coinMap;
	}
	public Map<Object, Object> getSoldierCountMap() {
        return soldierCountMap;
    }
    public void setSoldierCountMap(Map<Object, Object> soldierCountMap) {
        this.soldierCountMap = soldierCountMap;
    }
    public Map<String, Integer> getCropMap() {
        return cropMap;
    }
    public void setCropMap(Map<String, Integer> cropMap) {
        this.cropMap = cropMap;
    }
    public Map<String, Integer> getWoodMap() {
        return woodMap;
    }
    public void setWoodMap(Map<String, Integer> woodMap) {
        this.woodMap = woodMap;
    }
    public Map<String, Integer> getStoneMap() {
        return stoneMap;
    }
    public void setStoneMap(Map<String, Integer> stoneMap) {
        this.stoneMap = stoneMap;
    }
    public Map<String, Integer> getIronMap() {
        return ironMap;
    }
    public void setIronMap(Map<String, Integer> ironMap) {
        this.ironMap = ironMap;
    }
    public Map<String, Integer> getPointsMap() {
        return pointsMap;
    }
    public void setPointsMap(Map<String, Integer> pointsMap) {
        this.pointsMap = pointsMap;
    }
    public Map<String, Integer> getPopulationMap() {
        return populationMap;
    }
    public void setPopulationMap(Map<String, Integer> populationMap) {
        this.populationMap = populationMap;
    }
    
}
