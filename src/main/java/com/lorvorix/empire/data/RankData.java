package com.lorvorix.empire.data;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a ranking: its rows, the player's own rank, and whether pages exist above and
 * below.
 */
public class RankData {

	private List<RankItemData> rankList = new ArrayList<RankItemData>();
	private int myrank;
	private boolean up;
	private boolean down;

	public List<RankItemData> getRankList() {
		return rankList;
	}

	public void setRankList(List<RankItemData> rankList) {
		this.rankList = rankList;
	}

	public int getMyrank() {
		return myrank;
	}

	public void setMyrank(int myrank) {
		this.myrank = myrank;
	}

	public boolean isUp() {
		return up;
	}

	public void setUp(boolean up) {
		this.up = up;
	}

	public boolean isDown() {
		return down;
	}

	public void setDown(boolean down) {
		this.down = down;
	}
}
