/*
 * Answers the channel's queries from Android resources, and lets JVM system properties replace the
 * server host, ports, zone, reset port and game id. Every getter reads again on each call, so a
 * property set at run time takes effect at the next call. The two xingCould ids are the only state
 * that changes: plain fields that start empty, are set through the setters and are never null.
 */
package com.lorvorix.empire.publish;

import android.content.Context;

import com.lorvorix.empire.R;
import com.lorvorix.empire.ad.EmptyAdPublisher;
import com.lorvorix.empire.common.manager.GameContext;

/**
 * The plain global build: no offers wall, and the game server named by the settings in
 * res/values/publish.xml. A run or a test points it elsewhere with the system properties
 * empire.server.host, empire.server.port, empire.server.port2 and empire.server.zone (and the
 * password reset service's port with empire.server.resetport; CpbHelper's ad service address with
 * empire.cpb.url); empire.game.id sets another game id.
 */
public class GlobalPublishChannel implements IPublishChannel {

	private final Context context;
	/**
	 * One ad publisher per channel instance; getPublishAD returns this same object on every call.
	 */
	private final IPublishAD publishAD = new EmptyAdPublisher();
	private String xingCouldAppId = "";
	private String xingCouldPayAppId = "";

	public GlobalPublishChannel(Context context) {
		this.context = context;
	}

	/**
	 * The property wins when it is set; the resource string is still read each time, because it is
	 * passed as the default.
	 */
	private String setting(String property, int resId) {
		return System.getProperty(property, context.getString(resId));
	}

	@Override
	public String getPublish_Region() {
		return context.getString(R.string.publish_region);
	}

	@Override
	public int getGameId() {
		// A property that is not a number makes Integer.parseInt throw NumberFormatException; it
		// does not fall back to the resource value.
		return Integer.parseInt(System.getProperty("empire.game.id", String.valueOf(context.getResources().getInteger(R.integer.publish_game_id))));
	}

	@Override
	public String getPublish_ServerIp() {
		return setting("empire.server.host", R.string.publish_server_host);
	}

	@Override
	public int getPublish_ServerPort() {
		// Both server ports are parsed from strings, so the resources and any override must hold
		// plain digits, such as "8080".
		return Integer.parseInt(setting("empire.server.port", R.string.publish_server_port));
	}

	@Override
	public int getPublish_ServerPort2() {
		return Integer.parseInt(setting("empire.server.port2", R.string.publish_server_port2));
	}

	@Override
	public String getPublish_ServerZone() {
		return setting("empire.server.zone", R.string.publish_server_zone);
	}

	@Override
	public int getPublish_ResetPwdPort() {
		// Unlike the ports above, Integer.getInteger returns the resource value when the property
		// is missing or does not parse as an integer, so a bad reset port never throws.
		return Integer.getInteger("empire.server.resetport", context.getResources().getInteger(R.integer.publish_reset_pwd_port));
	}

	@Override
	public String getPublish_ServerCV() {
		return GameContext.getAppVersionName();
	}

	@Override
	public String getPublish_ChannelMark() {
		return context.getString(R.string.publish_channel_mark);
	}

	@Override
	public int getAOE_ChannelId() {
		return context.getResources().getInteger(R.integer.publish_channel_id);
	}

	@Override
	public String getPublish_XingCould_AppId() {
		return xingCouldAppId;
	}

	@Override
	public String getPublish_XingCould_PayAppId() {
		return xingCouldPayAppId;
	}

	@Override
	public void setPublish_XingCould_AppId(String appId) {
		// Null is stored as an empty string, so the getter never returns null.
		xingCouldAppId = appId == null ? "" : appId;
	}

	@Override
	public void setPublish_XingCould_PayAppId(String payAppId) {
		xingCouldPayAppId = payAppId == null ? "" : payAppId;
	}

	@Override
	public void initPublish_XingCould_AppInfo(int serverId, String payArgs) {
		// Only the pay app id is set from payArgs, through the setter so that a null becomes
		// empty; the plain app id keeps its value.
		setPublish_XingCould_PayAppId(payArgs);
	}

	@Override
	public IPublishAD getPublishAD() {
		return publishAD;
	}

	@Override
	public String getGooglePublishBase64Key() {
		return "";
	}
}
