/*
 * Holds client-wide settings and UI state in one mutable object: server base addresses, screen
 * size and scale factors, login and popup flags, newbie reward progress, and a shared image
 * downloader. Most members are plain field accessors with no checks, so callers must set values
 * such as the CDN base and screen size before using the getters that build on them. A few getters
 * compute a result instead of reading a field. The support mail is chosen from the game publisher
 * in GameContext, the separator and hero image path are built on each call, and the screen ratio
 * is derived from the stored width and height.
 */
package com.lorvorix.empire.data;

import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.util.ImageDownloader;

public class SystemData {
	
	/**
	 * One downloader is created with the object and handed out by getmLoader, so every caller
	 * shares the same instance until setmLoader replaces it.
	 */
	private ImageDownloader mLoader=new ImageDownloader();
	private String cdnBase;
	private int screenWidth;
	private int screenHeigh;
	private int dpi;
	private String webBase;
	private Boolean isConnect=false;
	private String heroImagUrl;
	private String orderId;
	private boolean isChangeServer=false;//是否换服
	private boolean isChangeScene;//是否切换场景
	private boolean showNewBie = false; // 是否显示新手指导
	private float scaleWidth;
	private float scaleHeight;
	private float scaleXY;
	private boolean loginShow = false; // 登录界面是否显示了，false，没显示，需要retain推送。ｔｒｕｅ显示不能pop推送
	private boolean loginQueue = false; // 登录的界面之前，是否有界面在队列中
	private int systemUiType = 0;
	private String ServiceMail;
	private String channel;
	private boolean changeUiOnLogin= false;// 在登陆界面改变UI之前是否changeui
	private String separator;//文件夹分割符
	private boolean isCHatPopOpen = false; // 是否显示聊天的窗口
	private boolean isShowExitDlg = false; // 用来判断是否显示退出的窗口，在推送信息的时候
	private boolean isSecondLogin = false;
	private int newbieRewardId = 1;
	private long newbieRewardTime = 0;
	
	private long inToMapTimes = 0;
	private long outToMapTimes = 0;

	public long getInToMapTimes() {
		return inToMapTimes;
	}
	
	public void setInToMapTimes(long inToMapTimes) {
		this.inToMapTimes = inToMapTimes;
	}
	
	public long getOutToMapTimes() {
		return outToMapTimes;
	}
	
	public void setOutToMapTimes(long outToMapTimes) {
		this.outToMapTimes = outToMapTimes;
	}
	public int getNewbieRewardId() {
		return newbieRewardId;
	}

	public void setNewbieRewardId(int newbieRewardId) {
		this.newbieRewardId = newbieRewardId;
	}

	public long getNewbieRewardTime() {
		return newbieRewardTime;
	}

	public void setNewbieRewardTime(long newbieRewardTime) {
		this.newbieRewardTime = newbieRewardTime;
	}

	public boolean isSecondLogin() {
		return isSecondLogin;
	}

	public void setSecondLogin(boolean isSecondLogin) {
		this.isSecondLogin = isSecondLogin;
	}

	public boolean isShowExitDlg() {
		return isShowExitDlg;
	}

	public void setShowExitDlg(boolean isShowExitDlg) {
		this.isShowExitDlg = isShowExitDlg;
	}

	public boolean isCHatPopOpen() {
		return isCHatPopOpen;
	}

	public void setCHatPopOpen(boolean isCHatPopOpen) {
		this.isCHatPopOpen = isCHatPopOpen;
	}

	public boolean isChangeUiOnLogin() {
		return changeUiOnLogin;
	}

	public void setChangeUiOnLogin(boolean changeUiOnLogin) {
		this.changeUiOnLogin = changeUiOnLogin;
	}

	public int getSystemUiType() {
		return systemUiType;
	}
	
	public void setSystemUiType(int systemUiType) {
		this.systemUiType = systemUiType;
	}
	
	public boolean isLoginQueue() {
		return loginQueue;
	}

	public void setLoginQueue(boolean loginQueue) {
		this.loginQueue = loginQueue;
	}

	public boolean isLoginShow() {
		return loginShow;
	}

	public void setLoginShow(boolean loginShow) {
		this.loginShow = loginShow;
	}

	public boolean isShowNewBie() {
		return showNewBie;
	}

	public void setShowNewBie(boolean showNewBie) {
		this.showNewBie = showNewBie;
	}

	public boolean isChangeServer() {
		return isChangeServer;
	}

	public void setChangeServer(boolean isChangeServer) {
		this.isChangeServer = isChangeServer;
	}

	public String getServiceMail() {
		// This local channel shadows the field of the same name and is read from the publisher
		// region, so setChannel does not affect the result. Game id 1 takes precedence over the
		// region. For any other id, the second address is returned only when the region equals
		// "market_jp". A null region falls through to the last address, because equals is called
		// on the literal.
		String channel = GameContext.getGamePublisher()
				.getPublish_Region();
        if (GameContext.getGamePublisher()
                .getGameId() == 1) {
        	return "support1@mail.example";
        } else {
        	if("market_jp".equals(channel)){ 
        			return "support2@mail.example";
        	} else {
			return "support3@mail.example";
        	}
		}
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public ImageDownloader getmLoader() {
		return mLoader;
	}

	public void setmLoader(ImageDownloader mLoader) {
		this.mLoader = mLoader;
	}
	
	public String getSeparator(){
		// Looked up from the JVM system properties on every call, for example a slash on Unix-like
		// systems and a backslash on Windows.
		return System.getProperties().getProperty("file.separator");
	}

	public String getHeroImageUrl() {
		
		// Built from cdnBase on each call, so it follows later setCdnBase calls; if cdnBase was
		// never set, string concatenation produces "nullhero/".
		return cdnBase+"hero/";
	}

	public String getWebBase() {
		return webBase;
	}

	public void setWebBase(String webBase) {
		this.webBase = webBase;
	}

	public String getCdnBase() {
		return cdnBase;
	}

	public void setCdnBase(String cdnBase) {
		this.cdnBase = cdnBase;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}


	public int getScreenHeight() {
		// Reads the field written by setScreenHeigh; the setter and getter are named differently,
		// so both must be called as named.
		return this.screenHeigh;
	}

	public void setScreenHeigh(int screenHeigh) {
		this.screenHeigh = screenHeigh;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public boolean isChangeScene() {
		return isChangeScene;
	}

	public void setChangeScene(boolean isChangeScene) {
		this.isChangeScene = isChangeScene;
	}

	public float getScaleWidth() {
		return scaleWidth;
	}

	public void setScaleWidth(float scaleWidth) {
		this.scaleWidth = scaleWidth;
	}

	public float getScaleHeight() {
		return scaleHeight;
	}

	public void setScaleHeight(float scaleHeight) {
		this.scaleHeight = scaleHeight;
	}

	public float getScaleXY() {
		return scaleXY;
	}

	public void setScaleXY(float scaleXY) {
		this.scaleXY = scaleXY;
	}

	public float getScreenRatio() {
		// Takes the smaller of the two axis factors, so content scaled by it fits both dimensions.
		// A 1280x720 screen gives x=1.6 and y=1.5, so 1.5 is returned. A zero width or height
		// yields 0.
		float x = screenWidth / 800.0F;
        float y = screenHeigh / 480.0F;
		return Math.min(x, y);
	}

	public int getDpi() {
		return dpi;
	}

	public void setDpi(int dpi) {
		this.dpi = dpi;
	}

}
