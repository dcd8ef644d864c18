/*
 * Holds the connection and account settings for a login and fills them from stored account data,
 * with the game publisher's settings as the fallback. setLoginData reads the stored server and
 * takes the publisher's address when no IP is stored. It then writes the chosen server back to
 * storage, so a later call finds it stored and sets auto to false. Several getters do not read
 * fields of this object but ask the publisher held in GameContext on each call, so their values
 * follow the publisher. updatePublishChannelArgs and setLoginData pass the app IDs between storage
 * and the publisher in opposite directions.
 */
package com.lorvorix.empire.data;

import android.util.Log;

import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.util.AccountStorage;
import com.lorvorix.empire.common.util.CommonUtil;

import java.io.Serializable;

public class LoginData implements Serializable {

	public final static String TAG = "AOE-login";
	private static final long serialVersionUID = 7235423438743253753L;
    private String uuid ="";
    private String userName = "";
    private String passwordMd5 = "";
    private int loginType;
    private int type;
    private int appv;
    private Boolean auto;
    private String nickname = "";
    private String ip = "";
    private String zone = "";
    private int port ;
    private int port2;
    private String channel = "";
    private int system;
    private Byte lan;
    private String oldXingAppId ="";
	private String serverDomain = "";
	private String serviceEmail ="";
	private String channelMark ="";
	private String bindMailAddr;

    private String tempPasswordMD5;

    private String tempUserName;
	/**
	 * Stays -1 until setPrepare_for_login_ServerId is called.
	 */
	private int prepare_for_login_ServerId = -1;

	/**
	 * Overwrites every connection and account field it touches, so values set earlier through the
	 * matching setters are lost once this runs.
	 */
	public void setLoginData(){
        this.uuid = CommonUtil.getUid();

        this.userName = AccountStorage.getInstance().getUsername();
        this.passwordMd5 = AccountStorage.getInstance().getPasswordMD5();
        this.ip = AccountStorage.getInstance().getIp();
        this.port = AccountStorage.getInstance().getPort();
		// port2 starts from the stored second port. The publisher's second port is used only on
		// the fallback path.
		this.port2 = AccountStorage.getInstance().getPort2();
        this.zone = AccountStorage.getInstance().getZone();
        // These constants are written on every call, replacing anything set earlier through
        // setLoginType, setType, setAppv or setSystem.
        this.loginType = 0;
        this.type = 1;
        this.appv = 2;
        this.nickname = "";
        this.system = 1;
        this.lan = CommonUtil.getLanguage();

        // no stored server: fall back to the publisher's defaults
        if(CommonUtil.isEmpty(this.ip)){
			this.ip = GameContext.getGamePublisher().getPublish_ServerIp();
	        this.port = GameContext.getGamePublisher().getPublish_ServerPort();
			this.port2 = GameContext.getGamePublisher().getPublish_ServerPort2();
	        this.zone = GameContext.getGamePublisher().getPublish_ServerZone();
            // auto records which source was used: true when the publisher's server was taken,
            // false when a stored one was.
            this.auto = true;
       }else{
			this.auto = false;
       }

		// Copies the app IDs kept in storage into the publisher before they are logged, so
		// getXingCouldAppId and getXingCouldPayAppId below report the stored values.
		GameContext.getGamePublisher().setPublish_XingCould_AppId(AccountStorage.getInstance().getXcAppId());
		GameContext.getGamePublisher().setPublish_XingCould_PayAppId(AccountStorage.getInstance().getXcPayAppId());

           Log.d(TAG, "login-auto="+this.auto+" url:"+this.ip+":"+this.port+" zone:"+this.zone+" AppId:"+getXingCouldAppId()+" payAppId:"+getXingCouldPayAppId());

		// Writes the chosen server back, so on the fallback path the publisher's address becomes
		// the stored one and the next call takes the stored branch.
		AccountStorage.getInstance().setIp(this.ip);
		AccountStorage.getInstance().setPort(this.port);
		AccountStorage.getInstance().setPort2(this.port2);
		AccountStorage.getInstance().setZone(this.zone);

    }

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPasswordMd5(String passwordMd5) {
		this.passwordMd5 = passwordMd5;
	}

	public String getPasswordMd5() {
		return this.passwordMd5;
	}

	public int getLoginType() {
		return loginType;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getAppv() {
		return appv;
	}

	public void setAppv(int appv) {
		this.appv = appv;
	}

	public Boolean getAuto() {
		return auto;
	}

	public void setAuto(Boolean auto) {
		this.auto = auto;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getServerCV() {
		return GameContext.getGamePublisher().getPublish_ServerCV();
	}

	/**
	 * Returns the publisher's server IP, not the serverDomain field and not the ip chosen by
	 * setLoginData.
	 */
	public String getServerDomain() {
		return GameContext.getGamePublisher().getPublish_ServerIp();
	}
	public String getResetPwdUrl() {
		// Joins the publisher's server IP and reset-password port with a colon: an IP value A and
		// port 8080 give "A:8080".
		return getServerDomain() + ":" + GameContext.getGamePublisher().getPublish_ResetPwdPort();
	}

	public String getChannel() {
		// Returns the publisher's region, the same value getPublishRegion returns.
		String region = GameContext.getGamePublisher().getPublish_Region();

		return region;
	}

	public String getChannelMark() {
		return GameContext.getGamePublisher().getPublish_ChannelMark();
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public int getSystem() {
		return system;
	}

	public void setSystem(int system) {
		this.system = system;
	}

	public Byte getLan() {
		return lan;
	}

	public void setLan(Byte lan) {
		this.lan = lan;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getZone() {
		return zone;
	}

	public void setZone(String zone) {
		this.zone = zone;
	}

	public String getXingCouldAppId() {
		return GameContext.getGamePublisher().getPublish_XingCould_AppId();
	}

	public String getXingCouldPayAppId() {
		return GameContext.getGamePublisher().getPublish_XingCould_PayAppId();
	}

	public String getOldXingAppId() {
		return oldXingAppId;
	}

	public void setOldXingAppId(String oldXingAppId) {
		this.oldXingAppId = oldXingAppId;
	}

	/**
	 * The publisher rebuilds its app info from serverId and payArgs. Both resulting IDs are then
	 * saved to storage, from which the next setLoginData copies them back into the publisher.
	 */
	public void updatePublishChannelArgs(int serverId, String payArgs)
	{
		GameContext.getGamePublisher().initPublish_XingCould_AppInfo(serverId, payArgs);
		AccountStorage.getInstance().setXcPayAppId(GameContext.getGamePublisher().getPublish_XingCould_PayAppId());
		AccountStorage.getInstance().setXcAppId(GameContext.getGamePublisher().getPublish_XingCould_AppId());
	}



	public String getBindMailAddr() {
		return bindMailAddr;
	}

	public void setBindMailAddr(String bindMailAddr) {
		this.bindMailAddr = bindMailAddr;
	}

    public String getTempPasswordMD5() {
        return tempPasswordMD5;
    }

    public void setTempPasswordMD5(String tempPasswordMD5) {
        this.tempPasswordMD5 = tempPasswordMD5;
    }

    public String getTempUserName() {
        return tempUserName;
    }

    public void setTempUserName(String tempUserName) {
        this.tempUserName = tempUserName;
    }

	public String getPublishRegion() {
		return GameContext.getGamePublisher().getPublish_Region();
	}

	public int getPort2() {
		return port2;
	}

	public void setPort2(int port2) {
		this.port2 = port2;
	}

	public int getPrepare_for_login_ServerId() {
		return prepare_for_login_ServerId;
	}

	public void setPrepare_for_login_ServerId(int prepare_for_login_ServerId) {
		this.prepare_for_login_ServerId = prepare_for_login_ServerId;
	}
}
