/*
 * Builds the invite-reward state from a server object holding a "list" of tiers keyed by friend
 * count and an optional total "count". fromSFSArray sorts the tier keys numerically and creates
 * one FBFrdRewardData per key in that order. It sums the counts of claimed tiers into
 * hasGetFriendsCount.
 */
package com.lorvorix.empire.data;

import android.util.Log;

import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * 邀请FB好友信息
 */
public class FBInviteFrdData implements Serializable{
	
	private static final long serialVersionUID = -2610468008769571814L;
	
	private static String TAG = FBInviteFrdData.class.getSimpleName();
	
	/**
	 * FB奖励设定列表
	 */
	private List<FBFrdRewardData> frdInvites;
	
	/**
	 * 累计邀请人数
	 */
	private long friendsCount;	
	
	/**
	 * 已领取人数
	 */
	private long hasGetFriendsCount;

	public long getHasGetFriendsCount() {
		return hasGetFriendsCount;
	}

	public void setHasGetFriendsCount(long hasGetFriendsCount) {
		this.hasGetFriendsCount = hasGetFriendsCount;
	}

	public List<FBFrdRewardData> getFrdInvites() {
		return frdInvites;
	}

	public void setFrdInvites(List<FBFrdRewardData> frdInvites) {
		this.frdInvites = frdInvites;
	}

	public long getFriendsCount() {
		return friendsCount;
	}

	public void setFriendsCount(long friendsCount) {
		this.friendsCount = friendsCount;
	}
	
	/**
	 * Any exception, such as a missing "list" object or a non-numeric key, is logged and yields
	 * null rather than a partial result.
	 */
	public static FBInviteFrdData fromSFSArray(ISFSObject sfsObj){
		try {

			ISFSObject onlieRewardList = sfsObj.getSFSObject("list");
			Set<String> keys = onlieRewardList.getKeys();
			int[] n = new int[keys.size()];
			
			int i = 0;
			for (String k : keys) {
				n[i++] = Integer.parseInt(k);
			}
			// Sorting the parsed ints orders tiers numerically: keys "20", "5" and "10" become 5,
			// 10, 20, where string order would put 10 before 5.
			Arrays.sort(n);
			
			FBInviteFrdData info = new FBInviteFrdData();
			
			// An absent count leaves the total at 0.
			if(sfsObj.containsKey("count")){
				info.setFriendsCount(sfsObj.getLong("count"));
			} else {
				info.setFriendsCount(0);
			}
			
			long hasGetFriendsCount = 0;//已领取的邀请者人数
	        for(int t: n) {
			    
	        	FBFrdRewardData item = new FBFrdRewardData();
		        
	        	item.setInviteNum(t);//人数
				
				ISFSObject temp = onlieRewardList.getSFSObject(String.valueOf(t));
				
				if(temp.containsKey("gold")){
					item.setRewardGolds(temp.getInt("gold"));//钻石奖励
				}else{
					item.setRewardGolds(0);
				}
					
				if(temp.containsKey("hero_star")){				
					item.setRewardStars(temp.getInt("hero_star"));//黑将星奖励
				}else{
					item.setRewardStars(0);
				}
				
				if(temp.containsKey("isget")){				
					item.setIsGet(temp.getInt("isget").intValue());//是否已领
				}else{
					item.setIsGet(false);
				}
				
				if(item.getIsGet()){
					// Example: tiers 5, 10 and 20 with 5 and 10 claimed give 15.
					hasGetFriendsCount += t;//当领取时，已领取人数+对应的人数
				}
				
				// Relies on the no-argument constructor having created an empty list.
				info.frdInvites.add(item);
			}
	        
	        info.setHasGetFriendsCount(hasGetFriendsCount);
			
			return info;
			
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return null;
	}
	
	/**
	 * Stores the given list reference, so null leaves frdInvites null; hasGetFriendsCount stays 0.
	 */
	public FBInviteFrdData(List<FBFrdRewardData> frdInvites, int friendsCount){
		this.frdInvites = frdInvites;
		this.friendsCount = friendsCount;
	}
	public FBInviteFrdData(){
		this.frdInvites = new ArrayList<FBFrdRewardData>();
		this.friendsCount = 0;
	}

}
