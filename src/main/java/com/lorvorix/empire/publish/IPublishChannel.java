package com.lorvorix.empire.publish;

/**
 * One publishing channel of the game: its region, the game server it logs in to by default, and
 * the ids of the services it ships with. The launcher activity hands one in through
 * CommonActivity.getPublishImpl().
 */
public interface IPublishChannel {

	String getPublish_Region();

	int getGameId();

	String getPublish_ServerIp();

	int getPublish_ServerPort();

	int getPublish_ServerPort2();

	String getPublish_ServerZone();

	int getPublish_ResetPwdPort();

	String getPublish_ServerCV();

	String getPublish_ChannelMark();

	int getAOE_ChannelId();

	String getPublish_XingCould_AppId();

	String getPublish_XingCould_PayAppId();

	void setPublish_XingCould_AppId(String appId);

	void setPublish_XingCould_PayAppId(String payAppId);

	void initPublish_XingCould_AppInfo(int serverId, String payArgs);

	IPublishAD getPublishAD();

	String getGooglePublishBase64Key();
}
