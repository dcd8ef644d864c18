/*
 * Holds client feature switches and a few integer settings as plain getter and setter pairs, with
 * no parsing or validation. isOpenUnlockByGeneralLv is the only accessor with extra logic: it can
 * override its stored flag from the city's AB test flag, read through the AppData singleton.
 * Several accessors are named differently from their fields, so search by accessor name when
 * changing a switch.
 */
package com.lorvorix.empire.data;

import java.io.Serializable;

public class SwitchData implements Serializable {

	/**
	 * With this fixed id, Java deserialization of an older stream leaves any field missing from
	 * that stream at its type default instead of running the initializers below. In that case
	 * isOpenBoss and isForceNBTask would come back false.
	 */
	private static final long serialVersionUID = 929675358026810441L;

	/**
	 * Version markers 1 to 3. setDesign_data_version accepts any int, so nothing in this class
	 * ties the field to these values.
	 */
	public static final int GAME_DATA_V1 = 1;
	public static final int GAME_DATA_V2 = 2;
	public static final int GAME_DATA_V3 = 3;

	private int design_data_version;
	private boolean isOpenOfflineReport;
	private boolean isOpenSuperNovice;
	/**
	 * isOpenBoss and isForceNBTask are the only switches that start true. Every other flag starts
	 * false, and every int starts at 0.
	 */
	private boolean isOpenBoss = true;
	private boolean isOpenReinForce;
	private boolean isForceNBTask = true;
	private boolean isNotShowNewbie;
	private boolean isNewUi;
	private boolean isNewMapScout;
	private boolean isGemRankEnable;
	private boolean isNewNewbie = false;
	private boolean isVitalityEnable;


	private boolean isDailyPromotionOpen;
	private boolean showLuckydrawUi;
	private boolean isFormationEnable;
	private boolean isGECLogEnable;
	private boolean isShowBestPrize;
	private boolean isUseNewStrengten;
	private boolean isUseNew_ui_hero_select_dialog;
	private boolean isShowCpb;
	private boolean isOpen_treasure_map;
	private boolean isOpenRateApp;
	private boolean isOldPlayer;
	private boolean isNewChatMode;
	private boolean isCollectResourceByHand;

	/**
	 * Holds an int setting rather than an on-off switch; its capitalized name is reached only
	 * through getUiType and setUiType, which store any int unchecked.
	 */
	private int UiType;
	private boolean isNewPlunderMode;
    private boolean isShowCpb_ExitGame;
	private boolean isDelcareWar;
	private boolean isPvpTimes;
	private boolean isAuto_clear_troop;
    private boolean isOpen_wildness_mine;
    private boolean isOpenUnlockByGeneralLV;

	private boolean dailyBehaviorFlag;
    private boolean isShowDailyTips;
    private boolean isOpenKOW2;

	public boolean isVitalityEnable() {
		return isVitalityEnable;
	}

	public void setVitalityEnable(boolean isVitalityEnable) {
		this.isVitalityEnable = isVitalityEnable;
	}

	public boolean isOpenOfflineReport() {
		return isOpenOfflineReport;
	}

	public void setOpenOfflineReport(boolean isOpenOfflineReport) {
		this.isOpenOfflineReport = isOpenOfflineReport;
	}

	public boolean isOpenSuperNovice() {
		return isOpenSuperNovice;
	}

	public void setOpenSuperNovice(boolean isOpenSuperNovice) {
		this.isOpenSuperNovice = isOpenSuperNovice;
	}

	public boolean isForceNBTask() {
		return isForceNBTask;
	}

	/**
	 * This setter keeps an Is prefix, unlike most setters here, while its getter is isForceNBTask.
	 */
	public void setIsForceNBTask(boolean isForceNBTask) {
		this.isForceNBTask = isForceNBTask;
	}

	public boolean isDailyPromotionOpen() {
		return isDailyPromotionOpen;
	}

	public void setDailyPromotionOpen(boolean isDailyPromotionOpen) {
		this.isDailyPromotionOpen = isDailyPromotionOpen;
	}

	public boolean isCollectResourceByHand() {
		return isCollectResourceByHand;
	}

	public void setCollectResourceByHand(boolean isCollectResourceByHand) {
		this.isCollectResourceByHand = isCollectResourceByHand;
	}

	public void setNewNewbie(boolean isNewNewbie) {
		this.isNewNewbie = isNewNewbie;
	}

	public boolean isNewNewbie() {
		return isNewNewbie;
	}

	public boolean isNewChatMode() {
		return isNewChatMode;
	}

	public void setNewChatMode(boolean isNewChatMode) {
		this.isNewChatMode = isNewChatMode;
	}

	/**
	 * Declared among the methods rather than with the other fields; like the other ints it starts
	 * at 0.
	 */
	private int analyticType;

	public void setAnalyticType(int type) {
		analyticType = type;
	}

	public int getAnalyticType() {
		return analyticType;
	}

	public boolean isNotShowNewbie() {
		return isNotShowNewbie;
	}

	public void setNotShowNewbie(boolean isNotShowNewbie) {
		this.isNotShowNewbie = isNotShowNewbie;
	}

	public boolean isOpenReinForce() {
		return isOpenReinForce;
	}

	public void setOpenReinForce(boolean isOpenReinForce) {
		this.isOpenReinForce = isOpenReinForce;
	}

	public boolean isOpenBoss() {
		return isOpenBoss;
	}

	public void setOpenBoss(boolean isOpenBoss) {
		this.isOpenBoss = isOpenBoss;
	}

	public boolean isNewUi() {
		return isNewUi;
	}

	public void setNewUi(boolean isNewUi) {
		this.isNewUi = isNewUi;
	}

	public boolean isFormationEnable() {
		return isFormationEnable;
	}

	public void setFormationEnable(boolean isFormationEnable) {
		this.isFormationEnable = isFormationEnable;
	}

	public boolean isShowLuckydrawUi() {
		return showLuckydrawUi;
	}

	public void setShowLuckydrawUi(boolean showLuckydrawUi) {
		this.showLuckydrawUi = showLuckydrawUi;
	}

	public boolean isGECLogEnable() {
		return isGECLogEnable;
	}

	public void setGECLogEnable(boolean isGECLogEnable) {
		this.isGECLogEnable = isGECLogEnable;
	}

	public boolean isShowBestPrize() {
		return isShowBestPrize;
	}

	public void setShowBestPrize(boolean isShowBestPrize) {
		this.isShowBestPrize = isShowBestPrize;
	}

	public boolean isUseNewStrengten() {
		return isUseNewStrengten;
	}

	public void setUseNewStrengten(boolean isUseNewStrengten) {
		this.isUseNewStrengten = isUseNewStrengten;
	}

	public int getDesign_data_version() {
		return design_data_version;
	}

	public void setDesign_data_version(int design_data_version) {
		this.design_data_version = design_data_version;
	}

	public boolean isUseNew_ui_hero_select_dialog() {
		return isUseNew_ui_hero_select_dialog;
	}

	public void setUseNew_ui_hero_select_dialog(boolean isUseNew_ui_hero_select_dialog) {
		this.isUseNew_ui_hero_select_dialog = isUseNew_ui_hero_select_dialog;
	}

	public boolean isShowCpb() {
		return isShowCpb;
	}

	public void setShowCpb(boolean isShowCpb) {
		this.isShowCpb = isShowCpb;
	}

	public boolean isOpen_treasure_map() {
		return isOpen_treasure_map;
	}

	public void setOpen_treasure_map(boolean isOpen_treasure_map) {
		this.isOpen_treasure_map = isOpen_treasure_map;
	}

	public boolean isOpenRateApp() {
		return isOpenRateApp;
	}

	public void setOpenRateApp(boolean isOpenRateApp) {
		this.isOpenRateApp = isOpenRateApp;
	}

	public boolean isOldPlayer() {
		return isOldPlayer;
	}

	public void setOldPlayer(boolean isOldPlayer) {
		this.isOldPlayer = isOldPlayer;
	}

	public int getUiType() {
		return UiType;
	}

	public void setUiType(int uiType) {
		UiType = uiType;
	}

	public boolean isNewPlunderMode() {
		return isNewPlunderMode;
	}

	public void setNewPlunderMode(boolean isNewPlunderMode) {
		this.isNewPlunderMode = isNewPlunderMode;
	}

    public boolean isShowCpb_ExitGame() {
        return isShowCpb_ExitGame;
    }

    public void setShowCpb_ExitGame(boolean isShowCpb_ExitGame) {
        this.isShowCpb_ExitGame = isShowCpb_ExitGame;
    }

	public boolean isDelcareWar() {
		return isDelcareWar;
	}

	public void setDelcareWar(boolean isDelcareWar) {
		this.isDelcareWar = isDelcareWar;
	}

	public boolean isPvpTimes() {
		return isPvpTimes;
	}

	public void setPvpTimes(boolean isPvpTimes) {
		this.isPvpTimes = isPvpTimes;
	}

	public boolean isNewMapScout() {
		return isNewMapScout;
	}

	public void setNewMapScout(boolean isNewMapScout) {
		this.isNewMapScout = isNewMapScout;
	}

	/**
	 * These accessors drop the underscores of the field name, so isAuto_clear_troop is read and
	 * written only through isAutoClearTroop and setAutoClearTroop.
	 */
	public boolean isAutoClearTroop() {
		return isAuto_clear_troop;
	}

	public void setAutoClearTroop(boolean isAuto_clear_troop) {
		this.isAuto_clear_troop = isAuto_clear_troop;
	}

	public boolean isGemRankEnable() {
		return isGemRankEnable;
	}

	public void setGemRankEnable(boolean isGemRankEnable) {
		this.isGemRankEnable = isGemRankEnable;
	}

    /**
     * These accessors keep the underscores of the field name, unlike isAutoClearTroop.
     */
    public boolean isOpen_wildness_mine() {
        return isOpen_wildness_mine;
    }

    public void setOpen_wildness_mine(boolean isOpen_wildness_mine) {
        this.isOpen_wildness_mine = isOpen_wildness_mine;
    }

	public void setDailyBehaviorFlag(boolean dailyBehaviorFlag) {
		this.dailyBehaviorFlag = dailyBehaviorFlag;
	}

	/**
	 * The only boolean getter here with a get prefix instead of is.
	 */
	public boolean getDailyBehaviorFlag() {
		return dailyBehaviorFlag;
	}

    public boolean isOpenUnlockByGeneralLv() {
        // Returns true whenever the city's AB test flag is level_up_show_panel_A, whatever value
        // was stored. Because equals is called on the literal, a null flag simply falls through to
        // the stored value. The flag is read on every call, so the answer can change without any
        // setter being called.
        if ("level_up_show_panel_A".equals(AppData.getInstance().getCityInfo().getAbtestFlag())) {
            return true;
        }
        return isOpenUnlockByGeneralLV;
    }

    public void setOpenUnlockByGeneralLv(boolean isOpenUnlockByGeneral) {
        // Matters only when the AB test override above does not apply; storing false cannot turn
        // the switch off for players under that flag.
        this.isOpenUnlockByGeneralLV = isOpenUnlockByGeneral;
    }

    public boolean isOpenKOW2() {
        return isOpenKOW2;
    }

    public void setOpenKOW2(boolean openKOW2) {
        this.isOpenKOW2 = openKOW2;
    }

    public boolean isShowDailyTips() {
        return isShowDailyTips;
    }

    public void setShowDailyTips(boolean isShowDailyTips) {
        this.isShowDailyTips = isShowDailyTips;
    }
}
