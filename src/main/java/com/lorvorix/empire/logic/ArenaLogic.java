/*
 * Drives the arena feature: it opens the arena, saves the defending heroes, fights, reads reports
 * and ranks, resets the timer, buys fights and claims rewards. The replies update the local city
 * state and notify the dialog. The EXTENSION_RESPONSE listener and a fight_scene_end observer are
 * registered once in the constructor and stay until removeEvent. A successful fight stores its
 * reward in mRewardArray, starts the battle screen, and passes the reward to the dialog once the
 * fight scene reports its end.
 */
package com.lorvorix.empire.logic;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;
import com.lorvorix.empire.R;
import com.lorvorix.empire.common.activity.FightActivity;
import com.lorvorix.empire.common.constant.NotificationConst;
import com.lorvorix.empire.common.dialog.CommonProgressDialog;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.manager.NotificationCenter;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.ArenaData;
import com.lorvorix.empire.data.CityInfoData;
import com.lorvorix.empire.data.RankData;
import com.lorvorix.empire.data.RankItemData;

import java.util.List;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.requests.ExtensionRequest;

public class ArenaLogic extends CommonLogic implements IEventListener {

	/**
	 * A copy of the last successful fight's reward numbers, filled in by efar and read by
	 * onFightSceneEnd; it stays null until a fight succeeds.
	 */
	private ISFSArray mRewardArray;

	/**
	 * Both registrations here are undone only by removeEvent, so each instance should get a
	 * removeEvent call when it is discarded.
	 */
	public ArenaLogic(Handler dlgHandler) {
		super(dlgHandler);
		sfs.addEventListener(SFSEvent.EXTENSION_RESPONSE, this);
		NotificationCenter.sharedNotifCenter().addObserver(this, "onFightSceneEnd", "fight_scene_end", null);
	}

	@Override
	public void dispatch(BaseEvent event) throws SFSException {
		// In every branch that checks a status, 0 means success; eoar and erar carry no status.
		if ((event.getType()).equalsIgnoreCase(SFSEvent.EXTENSION_RESPONSE)) {
			String cmd = event.getArguments().get("cmd").toString();
			ISFSObject param = (SFSObject) event.getArguments().get("params");
			if ("eoar".equals(cmd)) {
				ArenaData data = ArenaData.fromSFSObject(param);
				sendDlgEvent(NotificationConst.N_OPEN_ARENA, data);
			} else if ("efar".equals(cmd)) {
				// The ready event goes out before the status is checked, so the dialog hears of
				// the reply whether or not the fight succeeded.
				sendDlgEvent(NotificationConst.N_ARENA_FIGHT_STATUS_READY, null);
				final int status = param.getInt("status");
				if (status == 0) {
					final ISFSArray rewardArray = param.getSFSArray("reward");
					// A fresh array is built on each success, so a later fight replaces the reward
					// that onFightSceneEnd will send.
					mRewardArray = new SFSArray();
					for (int i = 0, size = rewardArray.size(); i < size; i++)
						mRewardArray.addInt(rewardArray.getInt(i));
					CityInfoData info = AppData.getInstance().getCityInfo();
					// A five-item reward starts with prestige and then wood, stone, iron and crop;
					// any other size is read as the four resources from index 0. For example,
					// [30,100,80,50,20] adds 30 prestige and 100 wood, while [100,80,50,20] adds
					// no prestige.
					if (rewardArray.size() == 5) {
						info.setPrestige(info.getPrestige() + rewardArray.getInt(0));
						info.addWood(rewardArray.getInt(1));
						info.addStone(rewardArray.getInt(2));
						info.addIron(rewardArray.getInt(3));
						info.addCrop(rewardArray.getInt(4));
					} else {
						info.addWood(rewardArray.getInt(0));
						info.addStone(rewardArray.getInt(1));
						info.addIron(rewardArray.getInt(2));
						info.addCrop(rewardArray.getInt(3));
					}
					String result = param.getUtfString("result");
					// FightActivity receives the battle result text; the reward reaches the dialog
					// only later, through onFightSceneEnd.
					Intent intent = new Intent(GameContext.getActivityInstance(), FightActivity.class);
					intent.putExtra("battle_result", result);
					intent.putExtra("common_extra_key", 1);
					GameContext.getActivityInstance().startActivity(intent);
				} else {
					// Status 1, 11 and 22 each have their own alert text; any other failure shows
					// the generic operation-failed message.
					if (status == 1) {
						DialogUtil.showConfrimAlertDlg(R.string.arena_no_more_challenge_alarm);
					} else if (status == 11) {
						DialogUtil.showConfrimAlertDlg(R.string.arena_cannot_challenge_self);
					} else if (status == 22) {
						DialogUtil.showConfrimAlertDlg(R.string.arena_havenot_save);
					} else {
						DialogUtil.showConfrimAlertDlg(R.string.STATUS_ERROR_OP_FAILURE);
					}
				}
			} else if ("egbr".equals(cmd)) {
				if (param.getInt("status") == 0) {
					List<ArenaData.Report> report = ArenaData.Report.fromSFSArray(param.getSFSArray("battles"));
					sendDlgEvent(NotificationConst.N_ARENA_REPORT, report);
				}
			} else if ("erwa".equals(cmd)) {
				if (param.getInt("status") == 0) {
					// Local gold drops by a fixed 10 after a successful timer reset; eafa does the
					// same with 5 and then reloads the arena.
					AppData.getInstance().getCityInfo().decreaseGold(10);
					CloudAnalysisUitl.trackClickEvent("count", "Age", "Arena", "Arena_speedup_btn", "Success");
					sendDlgEvent(NotificationConst.N_SPEEDUP_ARENA_SUCCESS, null);
				} else {
					DialogUtil.showErrorMessageDialog(param.getInt("status"));
				}
			} else if ("erar".equals(cmd)) {
				RankData data = new RankData();
				data.setRankList(RankItemData.arenaRankFromSFSArray(param.getSFSArray("list")));
				data.setMyrank(param.getInt("me"));
				if (param.containsKey("u"))
					data.setUp(param.getBool("u"));
				if (param.containsKey("d"))
					data.setDown(param.getBool("d"));
				sendDlgEvent(NotificationConst.N_ARENA_RANK, data);
			} else if ("egar".equals(cmd)) {
				final int status = param.getInt("status");
				if (status == 0) {
					// Money and gold are replaced with the server's totals rather than changed by
					// a difference.
					AppData.getInstance().getCityInfo().setMoney(param.getDouble("money"));
					AppData.getInstance().getCityInfo().setGold(param.getInt("gold"));
					sendDlgEvent(NotificationConst.N_ARENA_GET_REWARD_SUCCESS, param.getInt("next"));
				} else {
					DialogUtil.showToastErrMsg(status);
				}
			} else if ("esat".equals(cmd)) {
				final int status = param.getInt("status");
				if (status == 0) {
					// The arena is reloaded only when the reply has refresh set to true; the toast
					// and the power value are posted either way.
					if(param.containsKey("refresh") && param.getBool("refresh")){
						csOpenArena();
					}
					DialogUtil.showToast(R.string.an_status_ok);
					sendDlgEvent(NotificationConst.N_ARENA_SAVE_SUCCESS, param.getInt("power"));
				} else {
					DialogUtil.showToastErrMsg(status);
				}
			} else if ("eafa".equals(cmd)) {
				if (param.getInt("status") == 0) {
					DialogUtil.showToast(R.string.an_status_ok);
					AppData.getInstance().getCityInfo().decreaseGold(5);
					csOpenArena();
				} else {
					DialogUtil.showErrorMessageDialog(param.getInt("status"));
				}
			} else {
				// Replies that match no arena branch are only logged, because this listener stays
				// registered for every extension response.
				Log.w("TaskLogic", "unhandled cmd " + cmd);
			}
		}
	}

	/**
	 * Forwards the stored reward only when the notification parameter is the Integer 1; any other
	 * value, or null, is ignored.
	 */
	public void onFightSceneEnd(Object param) {
		if (param instanceof Integer && (int) param == 1)
			sendDlgEvent(NotificationConst.N_FIGHT_ARENA, mRewardArray);
	}

	public void csOpenArena() {
		ISFSObject sfsObject = new SFSObject();
		sfs.send(new ExtensionRequest("oar", sfsObject), true);
	}

	public void csSaveArenaHero(ISFSArray heroArray, ISFSArray formationArray) {
		ISFSObject sfsObject = new SFSObject();
		sfsObject.putSFSArray("h", heroArray);
		// The formation array is sent only while the formation switch is on, so the server gets
		// just the heroes otherwise.
		if (AppData.getInstance().getSwitchData().isFormationEnable()) {
			sfsObject.putSFSArray("heroMatrix", formationArray);
		}
		sfs.send(new ExtensionRequest("sat", sfsObject), true);
	}

	/**
	 * Sends only the hero array, as the two-array overload does when the formation switch is off.
	 */
	public void csSaveArenaHero(ISFSArray hArray) {
		ISFSObject sfsObject = new SFSObject();
		sfsObject.putSFSArray("h", hArray);
		sfs.send(new ExtensionRequest("sat", sfsObject), true);
	}

	public void csArenaFight(int uid) {
		// A progress dialog is shown before the request, and the fight is then logged to
		// analytics.
		CommonProgressDialog.showProgess();
		ISFSObject sfsObject = new SFSObject();
		sfsObject.putInt("opponent", uid);
		sfs.send(new ExtensionRequest("far", sfsObject), true);
		CloudAnalysisUitl.trackClickEvent("UI_CityView", "Arena", "Fight");
	}

	public void csGetArenaRecode() {
		ISFSObject sfsObject = new SFSObject();
		sfs.send(new ExtensionRequest("gbr", sfsObject), true);
		CloudAnalysisUitl.trackClickEvent("UI_CityView", "Arena", "Report");
	}

	public void csResetArenaTime() {
		ISFSObject sfsObject = new SFSObject();
		sfs.send(new ExtensionRequest("rwa", sfsObject), true);
		CloudAnalysisUitl.trackClickEvent("UI_CityView", "Arena", "Speedup");
	}

	public void csArenaRank(int page) {
		ISFSObject sfsObject = new SFSObject();
		sfsObject.putInt("page", page);
		sfs.send(new ExtensionRequest("rar", sfsObject), true);
		CloudAnalysisUitl.trackClickEvent("UI_CityView", "Arena", "Rank");
	}

	public void csGetArenaReward() {
		ISFSObject sfsObject = new SFSObject();
		sfs.send(new ExtensionRequest("gar", sfsObject), true);
		CloudAnalysisUitl.trackClickEvent("UI_CityView", "Arena", "Reward");
	}

	public void csAddArenaCount() {
		ISFSObject sfsObject = new SFSObject();
		sfs.send(new ExtensionRequest("afa", sfsObject), true);
		CloudAnalysisUitl.trackClickEvent("UI_CityView", "Arena", "BuyFightCount");
	}

	@Override
	public void removeEvent() {
		sfs.removeEventListener(SFSEvent.EXTENSION_RESPONSE, this);
		NotificationCenter.sharedNotifCenter().removeObserver(this, "fight_scene_end");
	}
}
