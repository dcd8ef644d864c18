/*
 * Drives the client side of the PVE tower mode by sending SmartFox extension requests and handling
 * the replies in dispatch, which turns each reply into data objects or AppData updates and passes
 * them on with sendDlgEvent. Several replies start the next request themselves: epo can call
 * csPveStatus or a tower refresh, and eep (on success) and ecpt both call csRequestRefreshPVE,
 * whose erpt reply stores the selected heroes back into AppData. Two fields carry state from a
 * request to its reply. payType is set by csStartPve and read when eep arrives, and fightCostGold
 * is set by csPveContinueFight and read when erev arrives.
 */
package com.lorvorix.empire.logic;

import android.os.Handler;
import android.util.Log;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;
import com.lorvorix.empire.R;
import com.lorvorix.empire.common.constant.NotificationConst;
import com.lorvorix.empire.common.dialog.tools.ItemBoard;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.core.util.DebugLog;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.FightUpgradeData;
import com.lorvorix.empire.data.HeroData;
import com.lorvorix.empire.data.PveBattleDispositionData;
import com.lorvorix.empire.data.PveFightResultData;
import com.lorvorix.empire.data.PveMainData;
import com.lorvorix.empire.data.PveRankItemData;

import java.util.ArrayList;
import java.util.List;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.requests.ExtensionRequest;

public class PVETowerLogic extends CommonLogic implements IEventListener {

    /**
     * Set by csPveContinueFight to the floor it was given, and taken from the local gold total
     * when an erev reply reports status 0.
     */
    private int fightCostGold = 0;
    /**
     * Remembered by csStartPve so the eep handler knows to take 10 gold off locally for a paid
     * entry (type 2); it stays 1 until csStartPve is first called.
     */
    private int payType = 1;// 免费或者收费挑战
    /**
     * Holds the hero array passed to the most recent csPveFight call.
     */
    private SFSArray selectedHeroAry;

    /**
     * Registers for every extensionResponse event, so this instance also sees replies meant for
     * other logic classes; removeEvent must be called to stop listening.
     */
    public PVETowerLogic(Handler dlgHandler) {
        super(dlgHandler);
        sfs.addEventListener("extensionResponse", this);
    }

    public void removeEvent() {
        sfs.removeEventListener("extensionResponse", this);
    }

    public void csPveStatus() {
        ISFSObject sfso = new SFSObject();
        sfs.send(new ExtensionRequest("op", sfso), true);
    }

    public void csPveOpen() {
        ISFSObject sfso = new SFSObject();
        sfs.send(new ExtensionRequest("po", sfso), true);
    }

    /*
     * 开始攻塔，type 1 免费，2 花费金币
     */
    public void csStartPve(int type) {
        ISFSObject sfso = new SFSObject();
        payType = type;
        // The int goes through its string form into a byte, so 2 becomes "2" and then byte 2; a
        // value outside -128..127 would make Byte.valueOf throw NumberFormatException before
        // anything is sent.
        sfso.putByte("type", Byte.valueOf(String.valueOf(type)));
        sfs.send(new ExtensionRequest("ep", sfso), true);
        CloudAnalysisUitl.trackClickEvent(
                "UI_CityView",
                "Tower",
                "Enter" + (type == 1 ? "Free"
                        : "Cost"));
    }

    /**
     * Builds the hero id array from AppData's PVE selection and requests a tower refresh, passing
     * isShowWaiting on as the send flag.
     */
    public void csRequestRefreshPVE(boolean isShowWaiting) {
        SFSArray heroAry = new SFSArray();

        // 当前选中的将领
        List<HeroData> selectedHeros = AppData.getInstance()
                .getSelectedHeroListInPVE();

        // 站位选中的将领
        for (HeroData hero : selectedHeros) {
            heroAry.addInt(hero.getHeroId());
        }

        // 不足4个英雄，补齐到4个
        for (int i = heroAry.size(); i < 4; i++) {
            heroAry.addInt(0);
        }

        csPveRefresh(heroAry, isShowWaiting);
    }

    private void csPveRefresh(SFSArray heroAry, boolean showWaiting) {
        ISFSObject sfso = new SFSObject();
        sfso.putSFSArray("a", heroAry);
        sfs.send(new ExtensionRequest("rpt", sfso), showWaiting);
    }

    /*
     * 退出塔
     */
    public void csPveExit() {
        ISFSObject sfso = new SFSObject();
        sfs.send(new ExtensionRequest("ept", sfso));
    }

    public void csRefill(SFSArray heroAry) {
        ISFSObject sfso = new SFSObject();
        sfso.putSFSArray("a", heroAry);
        sfs.send(new ExtensionRequest("fh", sfso), true);

        CloudAnalysisUitl.trackClickEvent("UI_CityView", "Tower", "Fill");
    }

    /*
     * 开打，参数为将领ID和阵型
     */
    public void csPveFight(SFSArray heroAry, SFSArray formationArray) {
        ISFSObject sfso = new SFSObject();
        selectedHeroAry = heroAry;
        sfso.putSFSArray("a", heroAry);
        // 如果开启阵型，发送阵型数据到服务端
        if (AppData.getInstance().getSwitchData().isFormationEnable()) {
            sfso.putSFSArray("heroMatrix",
                    formationArray);
        }
        // Builds a debug string of the hero ids, e.g. "ids:0-id:17,1-id:42,", used only for the
        // log line below.
        StringBuffer logBuf = new StringBuffer("ids:");
        for (int i = 0; i < heroAry.size(); i++) {
            logBuf.append(i + "-id:").append(heroAry.getInt(i) + ",");
        }
        DebugLog.d("PVE", "send csPveFight:" + logBuf.toString()
                + " size=" + heroAry.size());
        sfs.send(new ExtensionRequest("cpt", sfso), true);

        CloudAnalysisUitl.trackClickEvent("UI_CityView", "Tower", "Vs");
    }

    /*
     * 确认出战英雄
     */
    public void csConfirHero(SFSArray heroAry) {
        Log.d("PVE", "csConfirHero");
        ISFSObject sfso = new SFSObject();
        sfso.putSFSArray("a", heroAry);
        sfs.send(new ExtensionRequest("cp", sfso));
    }

    /**
     * floor is also stored as the gold cost; for example floor 5 sends floor 4 to the server and,
     * on an erev status of 0, takes 5 gold off the local total.
     */
    public void csPveContinueFight(int floor) {
        fightCostGold = floor;
        ISFSObject obj = new SFSObject();
        obj.putInt("floor", floor - 1);
        sfs.send(new ExtensionRequest("rev", obj));
        CloudAnalysisUitl.trackClickEvent("UI_CityView", "Tower",
                "ContinueFight");
    }

    @Override
    public void dispatch(BaseEvent event) throws SFSException {
        // Only extensionResponse events are handled, and any cmd not matched below is ignored
        // without logging.
        if (event.getType().equalsIgnoreCase("extensionResponse")) {
            ISFSObject param = (SFSObject) event.getArguments().get("params");
            String cmd = event.getArguments().get("cmd").toString();
            if ("eop".equals(cmd)) {
                SFSArray ary = (SFSArray) param.getSFSArray("rank");
                PveMainData pve = new PveMainData();
                pve.setRankList(PveRankItemData.setPveRankingList(ary));
                pve.setPayEnterCount(param.getInt("pay"));
                pve.setCur_floor(param.getInt("cur_floor"));
                pve.setFreeEnterCount(param.getInt("free"));
                pve.setMaxPayEnterCount(param.getInt("pay_max"));
                pve.setMaxFreeEnterCount(param.getInt("free_max"));
                pve.setTop_floor(param.getInt("top_floor"));
                Log.d("PVE", "UI1");
                sendDlgEvent(NotificationConst.N_OPENPVE_UI1, pve);
            } else if ("epo".equals(cmd)) {
                // The server's "a" value chooses the next step: 0 requests the tower status, 1
                // refreshes the tower without the waiting flag, and other values do nothing.
                int pveAction = param.getInt("a");
                switch (pveAction) {
                case 0:// open pve page
                    csPveStatus();
                    break;
                case 1:// refresh tower
                    csRequestRefreshPVE(false);
                    break;
                default:
                    // do nothing
                    break;
                }
            } else if ("eep".equals(cmd)) {
                int status = param.getInt("status");
                // Status 0 means entry succeeded: a paid entry takes 10 gold off locally before
                // the refresh, and any other status is passed on as the error value.
                if (status == 0) {
                    if (payType == 2) {
                        AppData.getInstance().getCityInfo().decreaseGold(10);
                    }
                    csRequestRefreshPVE(false);
                } else {
                    Log.d("PVE", "COIN ERR");
                    sendDlgEvent(NotificationConst.N_INTOPVE_ERR, status);
                }
            } else if ("erpt".equals(cmd)) {
                PveBattleDispositionData disposition = new PveBattleDispositionData();
                disposition.setFloor(param.getInt("floor"));
                disposition.setMypower(param.getInt("mypower"));
                disposition.setPower(param.getInt("power"));
                disposition.setTop(param.getBool("top"));
                disposition.setTopFloor(param.getInt("top_floor"));
                // The full hero list is refreshed before the selected ids are stored, and the next
                // csRequestRefreshPVE builds its request from that stored selection.
                SFSArray heros = (SFSArray) param.getSFSArray("all");
                HeroData.refreshHeroList(heros);
                SFSArray selectedHeros = (SFSArray) param.getSFSArray("hero");
                AppData.getInstance().setSelectedHeroIdListInPVE(
                        HeroData.getHeroIdList(selectedHeros));
                Log.d("PVE", "UI2");
                sendDlgEvent(NotificationConst.N_OPENPVE_UI2, disposition);
            } else if ("eept".equals(cmd)) {
                sendDlgEvent(NotificationConst.N_PVE_EXIT, true);
            } else if ("ecpt".equals(cmd)) {// 攻击结果
                PveFightResultData result = new PveFightResultData();
                // A place inside newhero is set first and is then replaced by a top-level "place"
                // if the reply has one.
                if (param.containsKey("newhero")) {
                    SFSObject newhero = (SFSObject) param.getSFSObject("newhero");
                    result.setPlace(newhero.getInt("place"));
                    if (newhero.containsKey("type")) {
                        result.setWinHero(true);
                    }
                }

                if (param.containsKey("place")) {
                    result.setPlace(param.getInt("place"));
                }
                SFSArray sfsArray = (SFSArray) param.getSFSArray("t");
                result.setType(param.getInt("type"));

                // A prize replaces the type read just above with the prize card id; for example
                // prize 0 gives winHeroCard false and type 0, while prize 7 gives true and 7.
                if (param.containsKey("prize")) {
                    int prizeHeroCardId = param.getInt("prize");
                    result.setWinHeroCard(prizeHeroCardId > 0);
                    result.setType(prizeHeroCardId);
                }
                result.setResult(param.getInt("result"));
                if (param.containsKey("exp_sum")) {
                    result.setExpSum(param.getInt("exp_sum"));
                }
                // 战斗数据
                String fightProess = param.getUtfString("a");
                result.setBattleDataString(fightProess);
                // 取升阶数据
                SFSArray upAry = (SFSArray) param.getSFSArray("upgrade");
                result.setUpgradeList(FightUpgradeData.setFgUpList(upAry));

                if (param.containsKey("boss_exp_multiple")) {
                    result.setExpMultiple(param.getFloat("boss_exp_multiple"));
                }

                sendDlgEvent(NotificationConst.N_PVE_FIGHT_RESULT, result);
                // After the result is passed on, the tower is refreshed so the next floor's data
                // follows the fight.
                csRequestRefreshPVE(false);

            } else if ("efh".equals(cmd)) {// 返回补兵
                int status = param.getInt("status");
                if (status == 0) {
                    // Adds up supply_num over the troop entries, skipping entries without the key;
                    // for example entries of 30, 0 and one without the key give 30.
                    SFSArray troops = (SFSArray) param.getSFSArray("t");
                    int size = troops.size(), totalSupplyNum = 0;
                    for (int i = 0; i < size; i++) {
                        SFSObject obj = (SFSObject) troops.getSFSObject(i);
                        if (obj.containsKey("supply_num")) {
                            totalSupplyNum += obj.getInt("supply_num");
                        }
                    }

                    // 兵不足
                    if (totalSupplyNum == 0
                            && CommonUtil.checkAB("improve_items_use_A")) {
                        GameContext.getActivityInstance().runOnUiThread(
                                new Runnable() {
                                    public void run() {
                                        ItemBoard board = new ItemBoard(
                                                GameContext
                                                        .getActivityInstance());
                                        board.setText(GameContext
                                                .getActivityInstance()
                                                .getResources()
                                                .getString(
                                                        R.string.soldiers_not_enough));
                                        List<Integer> list = new ArrayList<Integer>();
                                        list.add(12);
                                        list.add(13);
                                        list.add(14);
                                        board.setFilter(list);
                                        board.show();

                                        CloudAnalysisUitl
                                                .trackClickEvent(
                                                        "UI_Other",
                                                        "ItemBoard",
                                                        "TowerSupplySoldier");
                                    }
                                });
                        return;
                    }

                    // On a normal refill the whole AppData hero list is replaced from "all", and
                    // the new power is passed on.
                    int power = param.getInt("power");
                    SFSArray heros = (SFSArray) param.getSFSArray("all");
                    AppData.getInstance().setHeroList(
                            HeroData.setHeroList(heros));
                    sendDlgEvent(NotificationConst.N_PVE_REFILL, power);
                } else {
                    DialogUtil.showConfrimAlertDlg(R.string.pve_refill_fial);
                }
            } else if ("ecp".equals(cmd)) {// 确认成功返回的战力
                int myPower = param.getInt("power");
                Log.d("PVE", "Log=" + String.valueOf(myPower));
                sendDlgEvent(NotificationConst.N_PVE_CONFIM_HERO, myPower);
            } else if ("erev".equals(cmd)) {
                int status = param.getInt("status");
                if (status == 0) {
                    // The amount taken is the floor value stored by the last csPveContinueFight
                    // call, and the status is passed on whether or not it succeeded.
                    AppData.getInstance().getCityInfo()
                            .decreaseGold(fightCostGold);
                }
                sendDlgEvent(NotificationConst.N_PVE_CONTINUE_FIGHT, status);
            }
        }
    }

}
