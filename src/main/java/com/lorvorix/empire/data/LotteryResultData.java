package com.lorvorix.empire.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of a lottery draw: its status, the prizes, and whether a free draw is still open.
 */
public class LotteryResultData {

	private int status;
	private boolean canFreeLottery;
	private List<LotteryPrizeItem> prizeItemList = new ArrayList<LotteryPrizeItem>();

	public int getStatus() {
		return status;
	}

	public boolean isCanFreeLottery() {
		return canFreeLottery;
	}

	public List<LotteryPrizeItem> getPrizeItemList() {
		return prizeItemList;
	}
}
