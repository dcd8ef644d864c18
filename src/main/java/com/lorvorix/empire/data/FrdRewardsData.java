package com.lorvorix.empire.data;

import java.util.List;

/**
 * The invite rewards together with the number of friends invited.
 */
public class FrdRewardsData {

	private List<FrdRewardData> rewards;
	private int count;

	public FrdRewardsData(List<FrdRewardData> rewards, int count) {
		this.rewards = rewards;
		this.count = count;
	}

	public List<FrdRewardData> getRewards() {
		return rewards;
	}

	public int getCount() {
		return count;
	}
}
