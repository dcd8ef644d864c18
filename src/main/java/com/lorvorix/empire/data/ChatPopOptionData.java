/*
 * Carries the player card shown from a chat pop-up: nickname, level, target uid, and the alliance
 * details when the player has an alliance. setChatOptionInfo builds the card from a server
 * SFSObject and reads the alliance keys only when has_alliance is true. For a player without an
 * alliance those fields keep their defaults.
 */
package com.lorvorix.empire.data;

import com.smartfoxserver.v2.entities.data.SFSObject;

import java.io.Serializable;

public class ChatPopOptionData implements Serializable{
	private static final long serialVersionUID = 6746838951124787020L;
	
	/**
	 * String fields start as empty strings and numbers as 0, so a card built from a null object
	 * holds no null strings.
	 */
	private String nickName = "";
	private int allianceLevel = 0;
	private String allianceName = "";
	private int allianceRank = 0;
	private int alliancePersonCount = 0;
	private int alliancePrestige = 0;
	private int userLevel = 0;
	private String chatMsg = "";
	private int targetUid = 0;
	private boolean isHasAlliance;
	
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public int getAllianceLevel() {
		return allianceLevel;
	}
	public void setAllianceLevel(int allianceLevel) {
		this.allianceLevel = allianceLevel;
	}
	public String getAllianceName() {
		return allianceName;
	}
	public void setAllianceName(String allianceName) {
		this.allianceName = allianceName;
	}
	public int getAllianceRank() {
		return allianceRank;
	}
	public void setAllianceRank(int allianceRank) {
		this.allianceRank = allianceRank;
	}
	public int getAlliancePersonCount() {
		return alliancePersonCount;
	}
	public void setAlliancePersonCount(int alliancePersonCount) {
		this.alliancePersonCount = alliancePersonCount;
	}
	public int getAlliancePrestige() {
		return alliancePrestige;
	}
	public void setAlliancePrestige(int alliancePrestige) {
		this.alliancePrestige = alliancePrestige;
	}
	public boolean isHasAlliance() {
		return isHasAlliance;
	}
	public void setHasAlliance(boolean isHasAlliance) {
		this.isHasAlliance = isHasAlliance;
	}
	public int getUserLevel() {
		return userLevel;
	}
	public void setUserLevel(int userLevel) {
		this.userLevel = userLevel;
	}
	public String getChatMsg() {
		return chatMsg;
	}
	public void setChatMsg(String chatMsg) {
		this.chatMsg = chatMsg;
	}

	public int getTargetUid() {
		return targetUid;
	}

	public void setTargetUid(int targetUid) {
		this.targetUid = targetUid;
	}

	/**
	 * 显示个人信息格式化
	 * @param obj 服务器返回的个人信息
	 * @return 解析后的数据
	 */
	public static ChatPopOptionData setChatOptionInfo(SFSObject obj)
	{
		// A null obj yields an instance with all defaults instead of null, so callers need no null
		// check on the result.
		ChatPopOptionData data = new ChatPopOptionData();
		if(obj != null)
		{
			data.setHasAlliance(obj.getBool("has_alliance"));
			data.setUserLevel(obj.getInt("general_level"));
			data.setNickName(obj.getUtfString("nickname"));
			data.setTargetUid(obj.getInt("target_uid"));
			// The flag is stored before this check, and the alliance keys are looked up only when
			// it is true, so a reply for a player without an alliance can leave out level, name,
			// member, prestige and rank.
			if(data.isHasAlliance())
			{
				data.setAllianceLevel(obj.getInt("level"));
				data.setAllianceName(obj.getUtfString("name"));
				data.setAlliancePersonCount(obj.getInt("member"));
				data.setAlliancePrestige(obj.getInt("prestige"));
				data.setAllianceRank(obj.getInt("rank"));
			}
		}
		
		return data;
	}
}
