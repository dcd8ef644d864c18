/*
 * Holds the expansion size and coin cost for the hero roster, and derives the hero cap from
 * AppData.
 */
package com.lorvorix.empire.data;

import java.io.Serializable;

public class HeroInfoData implements Serializable {

	private static final long serialVersionUID = 4863897381548078587L;
	
	//英雄管理器扩容大小
	private int expandSize;
	//英雄管理器扩容所需号角
	private int costCoin;
	
	// capped at one above the city's owned hero maximum
	public int getHeroMaximum() {
		// Example: an AppData maximum of 12 with an owned max of 10 gives 11, while an AppData
		// maximum of 8 gives 8.
		return AppData.getInstance().getHeroMaximum()>AppData.getInstance().getCityInfo().getOwnedHeroMax()?
				AppData.getInstance().getCityInfo().getOwnedHeroMax()+1:AppData.getInstance().getHeroMaximum();
	}
	public int getExpandSize() {
		return expandSize;
	}
	public void setExpandSize(int expandSize) {
		this.expandSize = expandSize;
	}
	public int getCostCoin() {
		return costCoin;
	}
	public void setCostCoin(int costCoin) {
		this.costCoin = costCoin;
	}
	

}
