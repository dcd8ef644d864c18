/*
 * Turns a GrowupData snapshot into seven display rows, each with a type code, a stock text and a
 * capacity text.
 */
package com.lorvorix.empire.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GrowupItemData implements Serializable {

	private static final long serialVersionUID = -5660304075973967583L;

	/**
	 * Returns the rows in a fixed order, types 1 to 7 as listed in the comment below; a null grow
	 * returns an empty list. Wood, stone, iron and crop each show their amount over the shared
	 * maxStore, such as "450 / 1000", while type 5 shows free over maxPopulation. Null fields are
	 * joined as the text null, so a snapshot built from a null server object gives "null / null".
	 */
	public static List<GrowupItemData> setGrowList(GrowupData grow) {
		List<GrowupItemData> growList = new ArrayList<GrowupItemData>();
		GrowupItemData growItem = null;
		if (grow != null) {
			//type 1-木材 2-石材 3-铁矿石 4-粮食 5-人口 6-钱 7-金币
			growItem = new GrowupItemData();
			growItem.setType(1);
			growItem.setTotal(grow.getWood()+" / "+grow.getMaxStore());
			growItem.setCapacity(grow.getLumberMillH());
			growList.add(growItem);
			
			growItem = new GrowupItemData();
			growItem.setType(2);
			growItem.setTotal(grow.getStone()+" / "+grow.getMaxStore());
			growItem.setCapacity(grow.getStoneMineH());
			growList.add(growItem);
			
			growItem = new GrowupItemData();
			growItem.setType(3);
			growItem.setTotal(grow.getIron()+" / "+grow.getMaxStore());
			growItem.setCapacity(grow.getIronMineH());
			growList.add(growItem);
			
			growItem = new GrowupItemData();
			growItem.setType(4);
			growItem.setTotal(grow.getCrop()+" / "+grow.getMaxStore());
			growItem.setCapacity(grow.getCropLandH());
			growList.add(growItem);
			
			growItem = new GrowupItemData();
			growItem.setType(5);
			growItem.setTotal(grow.getFree()+" / "+grow.getMaxPopulation());
			growItem.setCapacity(grow.getPopulationH());
			growList.add(growItem);
			
			growItem = new GrowupItemData();
			growItem.setType(6);
			// Money and coin show a bare amount with no limit, and the coin capacity is the fixed
			// text "0".
			growItem.setTotal(grow.getMoney());
			growItem.setCapacity(grow.getMoneyH());
			growList.add(growItem);
			
			growItem = new GrowupItemData();
			growItem.setType(7);
			growItem.setTotal(grow.getCoin());
			growItem.setCapacity("0");
			growList.add(growItem);
		}
		return growList;
	}

	private int type; // 类型
	private String Total; // 库存
	private String capacity; // 产能

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTotal() {
		return Total;
	}

	public void setTotal(String total) {
		Total = total;
	}

	public String getCapacity() {
		return capacity;
	}

	public void setCapacity(String capacity) {
		this.capacity = capacity;
	}

}
