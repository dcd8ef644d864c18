/*
 * Client-side game logic that sends SmartFoxServer extension requests through the inherited `sfs`
 * connection and handles every "extensionResponse" event in dispatch. Each reply is routed by its
 * command string: it updates the shared AppData city and item state, shows toasts or dialogs, or
 * forwards the payload to screens via sendDlgEvent or NotificationCenter. Several request methods
 * store values in fields (itemId, type, count, fastId, fastCoin, reinforce amounts,
 * mActiveBuffType, the bag-check callback), and the matching response handler reads them back. A
 * response is therefore matched to the latest request of its kind. The constructor starts a
 * world-chat poll that runs until removeEvent is called. Config tables asked for with
 * csGetGameData come back as "egdd", are stored by level, and then wake one-shot listeners on the
 * UI thread.
 */
package com.lorvorix.empire.logic;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSDataWrapper;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;
import com.lorvorix.empire.R;
import com.lorvorix.empire.ad.AdTapjoy;
import com.lorvorix.empire.common.constant.NotificationConst;
import com.lorvorix.empire.common.dialog.CommonAlertDialog;
import com.lorvorix.empire.common.dialog.CommonProgressDialog;
import com.lorvorix.empire.common.dialog.tools.SoldierSelectView;
import com.lorvorix.empire.common.dialog.tools.UpgradeRewardDialog;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.manager.GameMusic;
import com.lorvorix.empire.common.manager.GameScene;
import com.lorvorix.empire.common.manager.NotificationCenter;
import com.lorvorix.empire.common.manager.TickManager;
import com.lorvorix.empire.common.util.AccountStorage;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.common.util.FormulaUtil;
import com.lorvorix.empire.common.util.ReadConfigData;
import com.lorvorix.empire.core.util.DebugLog;
import com.lorvorix.empire.data.ActivityRewardData;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.BagDataHelper;
import com.lorvorix.empire.data.BagItemData;
import com.lorvorix.empire.data.ChatItemData;
import com.lorvorix.empire.data.ChatPopOptionData;
import com.lorvorix.empire.data.CityInfoData;
import com.lorvorix.empire.data.GemRankDesignData;
import com.lorvorix.empire.data.LevelRewardData;
import com.lorvorix.empire.data.MilitaryData;
import com.lorvorix.empire.data.ReinforceData;
import com.lorvorix.empire.data.UpgradeData;
import com.lorvorix.empire.data.xml.BufferData;
import com.lorvorix.empire.data.xml.GemDesignData;
import com.lorvorix.empire.data.xml.GemExploreDesignData;
import com.lorvorix.empire.data.xml.ItemData;
import com.lorvorix.empire.data.xml.ItemListInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.requests.ExtensionRequest;

/**
 * Keeps per-request state in plain fields, so two overlapping requests of the same kind share one
 * slot and the later call's values win.
 */
public class GameDataLogic extends CommonLogic implements IEventListener {
	
	/**
	 * A one-shot listener for config data: it is called at most once, with the mapped type name,
	 * when an "egdd" reply contains its type, and is then removed from the list.
	 */
	public static interface OnReceivedDataListener {
		String getListeningDataType();
		void onReceivedData(String dataTypeAfterMapping);
	}
	
	private static final boolean DEBUG = false;

	public static final String FB_TASK_LOGIN = "islogin";

	public static final String FB_TASK_FANS = "isfans";

	public static final String FB_TASK_REQUEST = "issendrequest";

	/**
	 * Set by removeEvent; the chat poll checks it on each tick and stops rescheduling itself.
	 */
	private boolean isRemoved = false;

	/**
	 * Id of the newest world chat message seen so far. Each poll sends it, and each non-empty
	 * "egwc" reply advances it to the last entry's id.
	 */
	private int lastChatMsgId = 0;

	/**
	 * Building type from the last single-item csUpgrade call. csUpgrade(int, SFSArray) reuses it
	 * when retrying with gold, and csSpeedUpgrade uses it for its analytics label.
	 */
	private int itemId = 0;

	/**
	 * Troop type and amount from the last csTraining call, reused by csGoldTraining when a
	 * training retry is paid with gold.
	 */
	private int type = 0;

	private int count = 0;

	/**
	 * Set by both speed-up requests and passed back out with the "ef" and "eft" replies, since
	 * those replies are handled without the request's arguments.
	 */
	private int fastId;

	private int fastCoin;
	
	/**
	 * Read on the network callback thread (isEmpty) and changed on the UI thread when listeners
	 * fire.
	 */
	private List<OnReceivedDataListener> mDataListeners = new ArrayList<OnReceivedDataListener>();
	
	/**
	 * Last buff type requested; posted with "msg_buff_active_success" once an "epb" reply
	 * succeeds.
	 */
	private int mActiveBuffType;
	
	/**
	 * Reinforcement amounts from the last csReinforceToTarget call; they are taken off the city
	 * only when "erei" reports status 0.
	 */
	private int reinforceMoney = 0;
	
	private int reinforceGold = 0;
	
	/**
	 * Only one bag check can be pending: a second checkBagHasItems call before the reply replaces
	 * the first callback, and the reply is given to whichever callback is stored.
	 */
	private DataRunnable mBagItemsCheckedCallback;

	/**
	 * Registers for extension responses and schedules the world-chat poll: first after 1000 ms,
	 * then every 30000 ms on the dialog handler.
	 */
	public GameDataLogic(final Handler dlgHandler) {
		super(dlgHandler);
		sfs.addEventListener("extensionResponse", this);
		dlgHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isRemoved) {
					csChatWorldGet(lastChatMsgId);
					// Rescheduling only inside the check means the poll ends after removeEvent,
					// one interval at most after it is called.
					dlgHandler.postDelayed(this, 30000);
				}
			}
		}, 1000);
	}

	/**
	 * Handles only "extensionResponse" events. Replies are picked by the "cmd" argument, and any
	 * command not listed here is only logged.
	 */
	@Override
	public void dispatch(BaseEvent event) throws SFSException {

		if (event.getType().equalsIgnoreCase("extensionResponse")) {
			String cmd = event.getArguments().get("cmd").toString();
			ISFSObject param = (SFSObject) event.getArguments().get("params");
			// All six building-upgrade replies share one handler; they differ only in the building
			// type carried inside the payload.
			if ("ebru".equals(cmd) || "ewhu".equals(cmd) || "embu".equals(cmd)
					|| "ebu".equals(cmd) || "ecwu".equals(cmd)
					|| "etcu".equals(cmd)) {

				// The progress dialog is closed before the status check, so it also closes when
				// the server reports an error.
				CommonProgressDialog.clseProgresss();

				// statusError has already shown the error UI when it returns true, so the handler
				// only needs to stop.
				if (statusError(param, cmd))
					return;
				UpgradeData up = UpgradeData.fromUpgradeOrTrain(param);
				// Deducts the local resource cost for the upgraded building type with amount 0.
				// The server values read below then overwrite gold and money if they are present.
				FormulaUtil.deductResourceFromUpdateOrProduce(up.getType(), 0);
				if (param.containsKey("ns")) {
					SFSObject ns = (SFSObject) param.getSFSObject("ns");
					FormulaUtil.doRefreshRes(ns);
				}
				if(param.containsKey("gold")) {
					AppData.getInstance().getCityInfo().setGold(param.getInt("gold"));
				}
				if(param.containsKey("money")) {
					AppData.getInstance().getCityInfo().setMoney(param.getInt("money"));
				}
				sendDlgEvent(NotificationConst.N_UPGRADE, up);
			} else if ("euhci".equals(cmd)) {
				// Status 64 (general level too low) is checked before statusError, which would
				// otherwise show the generic error dialog for it. A negative status passes
				// statusError and is stopped by the status != 0 check.
				int status = param.getInt("status");

				CommonProgressDialog.clseProgresss();
				if (status == 64) {
					String tip = CommonUtil.getStringName(
							R.string.STATUS_GENERAL_LEVEL_LIMIT, AppData.getInstance()
									.getCityInfo().getTroopsCastIron_level_limit());
					DialogUtil.showToast(tip);
					return;
				}
				if (statusError(param, cmd)) {
					return;
				}
				if (status != 0) {
					return;
				}
				int troopType = param.getInt("troop_type");
				int consume_type = param.getInt("consume_type");
				// Only consume_type 2 is forwarded to the dialog; other consume types produce no
				// event.
				if (consume_type == 2) {
					UpgradeData up = UpgradeData.fromUpgradeOrTrain(param);
					sendDlgEvent(200201001, up);
				}
			} else if ("ef".equals(cmd)) {
				if (statusError(param, cmd))
					return;
				// The speed-up reply carries no item or cost, so the values stored by the last
				// speed request are attached.
				sendDlgEvent(NotificationConst.N_UPGRADE_SPEED, param, fastId, fastCoin);
			} else if ("efp".equals(cmd)) {
				if (statusError(param, cmd))
					return;
				SFSArray tipsArray = (SFSArray) param.getSFSArray("tips");
				List<UpgradeData> tipList = UpgradeData.fromSyncTips(tipsArray);
				// The whole local tips list is replaced by the server's list rather than merged
				// with it.
				AppData.getInstance().getCityInfo().setTips(tipList);

				sendDlgEvent(NotificationConst.N_FINISH_TIP, tipList);
			} else if ("et".equals(cmd)) {
				// The payload is parsed before the status check, but resources are deducted and
				// troops added only on success. The amount is used both for the cost and for the
				// training count.
				UpgradeData training = UpgradeData
						.fromUpgradeOrTrain(param);

				if (statusError(param, cmd))
					return;
				FormulaUtil.deductResourceFromUpdateOrProduce(training.getType(),
						training.getAmount());

				AppData.getInstance().getCityInfo().addTrainingTroops(
						training.getAmount());
				sendDlgEvent(NotificationConst.N_TRAINING, training);
			} else if ("eft".equals(cmd)) {
				CommonProgressDialog.clseProgresss();

				if (statusError(param, cmd))
					return;

				sendDlgEvent(NotificationConst.N_SP_TRAINING, param, fastId, fastCoin);
			} else if ("egof".equals(cmd)) {
				sendDlgEvent(NotificationConst.N_GET_ALL_WILD, param);
			} else if ("ca".equals(cmd)) {
				sendDlgEvent(NotificationConst.N_BE_ATTACKED, param);
			} else if ("cra".equals(cmd)) {
				sendDlgEvent(NotificationConst.N_BE_ATTACKED_BY_ROBBER, param);
			} else if ("co".equals(cmd)) {
				sendDlgEvent(NotificationConst.N_BE_ATTACKED, param);
			} else if ("cma".equals(cmd)) {
				sendDlgEvent(NotificationConst.N_OTHER_PEOPLE_CANCEL_ATTACK, param);
			} else if ("cl".equals(cmd)) {
				sendDlgEvent(NotificationConst.N_SC_CL, param);
			} else if ("br".equals(cmd)) {
				String str = param.getUtfString("a");
				sendDlgEvent(NotificationConst.N_BATTLE_RESULT, str);
			} else if ("cfat".equals(cmd)) {
				String str = GameContext.getActivityInstance().getString(R.string.facility_caused_lost, param.getUtfString("tip"));
				sendDlgEvent(NotificationConst.N_FCAT_LOST, str);
			} else if ("nt".equals(cmd)) {
				sendDlgEvent(NotificationConst.N_NEW_COMPLETE_TASK, param);
			} else if ("p".equals(cmd)) {
				// prestige_total is read only when prestige_progress is present. The general_level
				// null check skips the level update when that key is absent from the payload.
				if(param.containsKey("prestige_progress")) {
					AppData.getInstance().getCityInfo().setPrestigeProgress(param.getInt("prestige_progress"));
					AppData.getInstance().getCityInfo().setPrestigeTotal(param.getInt("prestige_total"));
					if(param.getInt("general_level") != null) {
						int level = param.getInt("general_level");
						// The level-up sound plays only when the new level is above the stored
						// one. It runs on the UI thread because dispatch is not called there.
						if(level > AppData.getInstance().getCityInfo().getLevel()) {
							GameContext.getActivityInstance().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									GameMusic.getInstance().playLotter();
								}
							});
						}
						AppData.getInstance().getCityInfo().setLevel(level);
					}
				}
				// The level reward dialog needs both the server switch and a "general_reward"
				// object in the payload.
				if(AppData.getInstance().getSwitchData().isOpenUnlockByGeneralLv() && param.containsKey("general_reward")) {
					SFSObject rewardObject = (SFSObject) param.getSFSObject("general_reward");
					if(rewardObject != null) {
						UpgradeRewardDialog.show(LevelRewardData.fromSFSObject(rewardObject));
					}
				}
				sendDlgEvent(NotificationConst.N_PRESTIGE_INCREASEMENT, param);
			} else if ("egwc".equals(cmd)) {
				SFSArray ary = (SFSArray) param.getSFSArray("list");
				// The last entry is treated as the newest message. An empty list leaves
				// lastChatMsgId unchanged, so the next poll asks from the same point.
				if (ary.size() > 0) {
					ChatItemData chatData = ChatItemData.fromSFSObject(ary
							.getSFSObject(ary.size() - 1));
					lastChatMsgId = chatData.getId();
					String showText = chatData.getUserName() + ":"
							+ chatData.getContent();
					sendDlgEvent(NotificationConst.N_WORLD_CHAT_TOP, showText);
				}
			} else if ("rr".equals(cmd)) {
				// Full resource snapshot from the server; note that the "coin" key is stored as
				// money.
				CityInfoData city = AppData.getInstance().getCityInfo();
				city.setGold(param.getInt("gold"));
				city.setCrop(param.getInt("crop"));
				city.setStone(param.getInt("stone"));
				city.setWood(param.getInt("wood"));
				city.setMoney(param.getInt("coin"));
				city.setIron(param.getInt("iron"));
				city.setFreePerson(param.getInt("free"));
			} else if("noa".equals(cmd)) {
				if(param.containsKey("is_daily_task") && param.getBool("is_daily_task")) {
					Message taskMessage = new Message();
					// Only daily-task completions are passed on, as message 100003 to the scene
					// currently shown.
					taskMessage.what = 100003;
					GameScene.getInstance().getCurrentScene().sendMessage(taskMessage);
				}
			} else if("eulu".equals(cmd)){
				// On success the client subtracts a fixed 2 gold to match the server. Any other
				// status is shown as not enough cash.
				if(param.getInt("status")==0){
					AppData.getInstance().getCityInfo().decreaseGold(2);
					AppData.getInstance().getCityInfo().setTechUnlockFlag(1);
					NotificationCenter.sharedNotifCenter().postNotification("unlock", null);
				}else{
					DialogUtil.showCashNoEnough();
				}
			} else if("craot".equals(cmd)) {
				String self = "(" + param.getInt("end_x") + "," + param.getInt("end_y") + ")";
				String other = param.getUtfString("def_nickname") + "(" + param.getInt("def_x") + "," + param.getInt("def_y") + ")";
				DialogUtil.showConfrimAlertDlg(GameContext.getActivityInstance().getString(R.string.notification_conflict_occupy, self, other));
				return;
			} else if("egdd".equals(cmd)) {
				// Config table reply to csGetGameData; see handleReciveGameBaseData.
				handleReciveGameBaseData(param);
			} else if("syd".equals(cmd)) {
				// Each field in "data" is optional and is applied only when present, so a partial
				// sync leaves the other values as they were.
				ISFSObject dataObj = param.getSFSObject("data");
				if(dataObj.containsKey("cast_iron_num")) {
					int remineCastIronNum = dataObj.getInt("cast_iron_num");
					AppData.getInstance().getCityInfo().setCast_iron_total(remineCastIronNum);
				}
				
				if(dataObj.containsKey("soldiers")) {
					ISFSObject soldiers = dataObj.getSFSObject("soldiers");
					CityInfoData cityInfo = AppData.getInstance().getCityInfo();
					cityInfo.setInfantryNum(soldiers.getInt("infantry"));
					cityInfo.setCavalryNum(soldiers.getInt("cavalry"));
					cityInfo.setArcherNum(soldiers.getInt("archer"));
					cityInfo.setCatapultNum(soldiers.getInt("catapult"));
				}
				
				if(dataObj.containsKey("auto_clear_troop")) {
					AppData.getInstance().getSwitchData().setAutoClearTroop(dataObj.getBool("auto_clear_troop"));
				}
				
				if(dataObj.containsKey("next_mine_cd")) {
					AppData.getInstance().getCityInfo().setDig_next_mine_cd(dataObj.getInt("next_mine_cd"));
				}
			} else if("rgm".equals(cmd)) {
				AppData.getInstance().getCityInfo().setGold(param.getInt("gold"));
				AppData.getInstance().getCityInfo().setMoney(param.getInt("coin"));
			} else if("crtm".equals(cmd)) {
				// The local type and count shadow the training fields of the same name and leave
				// them unchanged. Type 0 picks the first robbery message; any other value picks
				// the second.
				int type = param.getInt("type");
				String nickname = param.getUtfString("nickname");
				int count = param.getInt("count");
				if(type == 0) {
					DialogUtil.showToast(CommonUtil.getStringName(R.string.rob_tip_1, nickname, count));
				} else {
					DialogUtil.showToast(CommonUtil.getStringName(R.string.rob_tip_2, nickname, count));
				}
			} else if("crt".equals(cmd)) {
				ReinforceData rein = ReinforceData.setReinFocreData(param);
				// The reinforcement alert needs both the per-message switch in the payload and the
				// global reinforce switch.
				if(1 == rein.getReinTipSwitch() && AppData.getInstance().getSwitchData().isOpenReinForce()) {
					DialogUtil.showReinForceAlert(rein);
				}
			} else if("erts".equals(cmd)) {
				if(param.getInt("status") == 0) {
					DialogUtil.showToast(R.string.alliance_dialog_message_editnotice_success);
				} else {
					DialogUtil.showToast(R.string.alliance_dialog_message_editnotice_failed);
				}
			} else if("erei".equals(cmd)) {
				int status = param.getInt("status");
				// Status 0 takes off the money and gold stored by csReinforceToTarget. Statuses 3
				// and 16 use the generic error dialog, and unknown statuses get a generic failure
				// alert.
				if(status == 0) {
					AppData.getInstance().getCityInfo().decreaseMoney(reinforceMoney);
					AppData.getInstance().getCityInfo().decreaseGold(reinforceGold);
					DialogUtil.showToast(R.string.map_reinforce_success);
					NotificationCenter.sharedNotifCenter().postNotification("close_reinforce_dlg", null);
				} else if(status == 1) {
					DialogUtil.showConfrimAlertDlg(R.string.map_reinforce_is_full);
				} else if(status == 3) {
					DialogUtil.showErrorMessageDialog(status);
				} else if(status == 16) {
					DialogUtil.showErrorMessageDialog(status);
				} else if(status == 7) {
					DialogUtil.showConfrimAlertDlg(R.string.map_reinforce_not_your_ally);
				} else if(status == 22) {
					DialogUtil.showConfrimAlertDlg(R.string.map_reinforce_no_stationed);
				} else {
					DialogUtil.showConfrimAlertDlg(R.string.STATUS_ERROR_OP_FAILURE);
				}
			} else if("egiifp".equals(cmd)) {
				// The reply is ignored when no check is pending; the callback is cleared after one
				// use.
				if(mBagItemsCheckedCallback != null) {
					SFSArray result = (SFSArray)param.getSFSArray("item_info");
					mBagItemsCheckedCallback.run(result);
					mBagItemsCheckedCallback = null;
				}
			} else if("eup".equals(cmd) || "eupa".equals(cmd)) {
				// The gift dialog is shown whenever the payload has gift items, whatever the
				// status. The notification is posted for every status.
				showChristmasGiftItems(param);
				if(param.getInt("status") == 0) {
					DialogUtil.showToast(R.string.using_item_sucess);
				}
				NotificationCenter.sharedNotifCenter().postNotification("msg_use_bag_item", param);
			} else if("epb".equals(cmd)) {
				int status = param.getInt("status");
				if(status == 0) {
					// The client deducts gold itself only when the server says the buff did not
					// come from the pack. The price is the base price times a positive discount,
					// rounded up. When "isInPack" is absent, nothing is deducted locally.
					if(param.containsKey("isInPack") && !param.getBool("isInPack")) {
						int type = param.getInt("type");
						int time = param.getInt("time");
						BufferData buffer = AppData.getInstance().getItemList().getBufferData(type);
						if(buffer != null) {
							int price = buffer.getPrice();
							if (buffer.getDiscount() > 0) {
								price = (int) Math.ceil((double) (buffer.getPrice() * buffer.getDiscount()));
							}
							buffer.activeBuff(time);
							AppData.getInstance().getCityInfo().decreaseGold(price);
						}
					}
					DialogUtil.showToast(R.string.an_status_ok);
					NotificationCenter.sharedNotifCenter().postNotification("msg_buff_active_success", mActiveBuffType);
				} else {
					DialogUtil.showErrorMessageDialog(status);
				}
			} else if("egrhi".equals(cmd)) {
				// Stores the hours of resources each field has gathered, which the resource screen
				// redraws from.
				if (param.getInt("status") == 0) {
					ISFSObject hoursInfo = param.getSFSObject("accumulative_hour");
					float woodHour = hoursInfo.getFloat("wood");
					float stoneHour = hoursInfo.getFloat("stone");
					float ironHour = hoursInfo.getFloat("iron");
					float cropHour = hoursInfo.getFloat("crop");
					CityInfoData cityInfo = AppData.getInstance().getCityInfo();
					cityInfo.setWoodResTime(woodHour);
					cityInfo.setStoneResTime(stoneHour);
					cityInfo.setIronResTime(ironHour);
					cityInfo.setCropResTime(cropHour);
					NotificationCenter.sharedNotifCenter().postNotification("msg_refresh_resource_info", null);
				}
			} else if("ehrbh".equals(cmd)) {
				int status = param.getInt("status");
				if(status == 0) {
					int type = param.getInt("resource_type");
					float delta = param.getFloat("harvest_amount");
					CityInfoData cityInfo = AppData.getInstance().getCityInfo();
					// Resource types are 1 wood, 2 stone, 3 iron, 4 crop. Harvesting adds the
					// amount and resets that field's gathered time to 0. Any other type changes
					// nothing but still posts the animation.
					switch(type) {
					case 1:
						cityInfo.addWood(delta);
						cityInfo.setWoodResTime(0);
						break;
					case 2:
						cityInfo.addStone(delta);
						cityInfo.setStoneResTime(0);
						break;
					case 3:
						cityInfo.addIron(delta);
						cityInfo.setIronResTime(0);
						break;
					case 4:
						cityInfo.addCrop(delta);
						cityInfo.setCropResTime(0);
						break;
					}
					NotificationCenter.sharedNotifCenter().postNotification("msg_harvest_res_ani", param);
				} else if(status == 59) {
					final int type = param.getInt("resource_type");
					String msg = CommonUtil.getStringName(R.string.res_gather_overflow);
					DialogUtil.showConfrimAlert(msg, 17, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							csGetResourceFource(type);
						}
					}, null);
				}
			} else if("cprr".equals(cmd)) {
				// Runs on the UI thread. A positive cd_production_rate restarts the tick of type
				// 163 under id "i", cancelling any tick with that id first so it is not counted
				// twice. Zero or less cancels the tick and clears the flag.
				GameContext.getActivityInstance().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						int buffLeftTime = param.getInt("cd_production_rate");
						if(buffLeftTime > 0) {
							UpgradeData data = new UpgradeData();
							data.setTime(buffLeftTime);
							data.setType(163);
							data.setId(param.getInt("i"));
							AppData.getInstance().getCityInfo().setResDecreaseBuffId(data.getId());
							TickManager.getInstance().cancelTick(data.getId());
							TickManager.getInstance().addNewTick(data);
							AppData.getInstance().getCityInfo().setResDecreaseBuff(true);
						} else {
							TickManager.getInstance().cancelTick(param.getInt("i"));
							AppData.getInstance().getCityInfo().setResDecreaseBuff(false);
						}
					}
				});
			} else if("eguai".equals(cmd)) {
				ChatPopOptionData data = ChatPopOptionData.setChatOptionInfo((SFSObject)param.getSFSObject("alliance_info"));
				NotificationCenter.sharedNotifCenter().postNotification("msg_chat_pop_option_info", data);
			} else if("erfnl".equals(cmd)) {
				boolean hasFreeNoonDraw = param.getBool("check_status");
				AppData.getInstance().getCityInfo().setFreeNoonDraw(hasFreeNoonDraw);
				// When no free noon draw is left and the day check passes, an alarm is set for the
				// next 11:30. Examples: at 14:45 a day is added, then -3 hours and -15 minutes
				// give 11:30 tomorrow; at 09:10, +2 hours and +20 minutes give 11:30 today.
				// Seconds are not reset.
				if(!hasFreeNoonDraw && AppData.getInstance().getCityInfo().isDaysInRegister8Day(8)) {
					Intent intent = new Intent();
					intent.setAction("com.lorvorix.empire.intent.action.FREE_LOTTERY");
					intent.putExtra("free_noon_draw", true);
					// The same action and request code 9998 give an equal PendingIntent each time,
					// so AlarmManager replaces an earlier alarm instead of adding a second one.
					PendingIntent sender = PendingIntent.getBroadcast(GameContext.getActivityInstance(), 9998, intent, 0);
					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(System.currentTimeMillis());
					int hour = calendar.get(Calendar.HOUR_OF_DAY);
					int mins = calendar.get(Calendar.MINUTE);
					// once 11:30 has passed today, schedule for tomorrow
					if (hour == 11 && mins >= 30 || hour > 11) {
						calendar.add(Calendar.DAY_OF_MONTH, 1);
					}
					calendar.add(Calendar.HOUR_OF_DAY, 11 - hour);
					calendar.add(Calendar.MINUTE, 30 - mins);
					AlarmManager am = (AlarmManager) GameContext.getActivityInstance().getSystemService(Context.ALARM_SERVICE);
					am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
				}
			} else if("eiuc".equals(cmd)) {
				if(param.getInt("status") == 0) {
					DialogUtil.showToast(R.string.chat_ingored_ok);
				}
			} else if("eaa".equals(cmd)) {
				// For alliance joins, status 1 means success; statuses not listed show nothing.
				switch(param.getInt("status")) {
				case 1:
					DialogUtil.showToast(R.string.alliance_toast_join_success);
					break;
				case 2:
					DialogUtil.showToast(R.string.alliance_toast_join_failed);
					break;
				case 3:
					DialogUtil.showToast(R.string.an_status_name_noexist);
					break;
				case 7:
					DialogUtil.showToast(R.string.an_status_member_full);
					break;
				case 4:
					DialogUtil.showToast(R.string.an_status_applyed);
					break;
				}
			} else if("eaf".equals(cmd)) {
				int status = param.getInt("status");
				// Status 1 is success here and also sends dialog event 11001; statuses not listed
				// show nothing.
				if(status == 1) {
					DialogUtil.showToast(R.string.add_frd_sucess_tip);
					sendDlgEvent(11001, null);
				} else if(status == 2) {
					DialogUtil.showToast(R.string.add_frd_failed_tip);
				} else if(status == 3) {
					DialogUtil.showToast(R.string.add_frd_failed_no_exist_player_tip);
				} else if(status == 4) {
					DialogUtil.showToast(R.string.add_frd_failed_is_already_frd_tip);
				} else if(status == 6) {
					DialogUtil.showToast(R.string.add_frd_failed_dont_add_yourself_tip);
				}
			} else if("egal".equals(cmd)) {
				SFSArray actions = (SFSArray) param.getSFSArray("list");
				NotificationCenter.sharedNotifCenter().postNotification("msg_military_list", MilitaryData.fromSFSArray(actions));
			}  else if("ecb".equals(cmd)||"ecbh".equals(cmd)) {
				// Recall replies use status 1 for success, unlike the march-cancel reply below,
				// which uses 0.
				if(param.getInt("status")==1) {
					NotificationCenter.sharedNotifCenter().postNotification("msg_military_callback", param);
				} else {
					DialogUtil.showConfrimAlertDlg(R.string.march_callback_failure);
				}
			} else if("egdod".equals(cmd)) {
				if(param.getInt("status") == 0){
					// Each config block is optional; the gem rank data needs both the reward
					// config and the schedule array.
					if(param.containsKey("gem")) {
						AppData.getInstance().setGemDesignData(GemDesignData.fromSFSArray(param.getSFSArray("gem")));
					}
					if(param.containsKey("gem_space")) {
						AppData.getInstance().setGemExploreDesignData(GemExploreDesignData.fromSFSArray(param.getSFSArray("gem_space")));
					}
					if(param.containsKey("activity_gems_reward_config")) {
						AppData.getInstance().setGemRankDesignData(
								GemRankDesignData.fromSFSObject(
										param.getSFSObject("activity_gems_reward_config"), 
										param.getSFSArray("activity_gems_schedule")));
					}
				}
			} else if("cmbc".equals(cmd)) {
				// nothing to do for this response
			} else if("cmc".equals(cmd)) {
				if(param.getInt("status") == 0){
					NotificationCenter.sharedNotifCenter().postNotification("msg_march_cancel", param);
				} else {
					DialogUtil.showConfrimAlertDlg(R.string.march_callback_failure);
				}
			} else if("eppp".equals(cmd)) {
				int vitality = param.getInt("points");
				DialogUtil.showToast(CommonUtil.getStringName(R.string.total_vitality) + "+" + vitality);
				NotificationCenter.sharedNotifCenter().postNotification("msg_vitality_changed", null);
			} else if("cmsg".equals(cmd)) {
				DialogUtil.showToast(param.getUtfString("msg"));
			} else if("enrr".equals(cmd)) {
				int status = param.getInt("status");
				// Statuses other than 0, 95, 97 and 98 show no message.
				if (status == 0) {
					int rewardId = param.getInt("reward_id");
					NotificationCenter.sharedNotifCenter().postNotification("msg_newbie_get_reward", rewardId);
					DialogUtil.showToast(R.string.fb_receive_sucess);
				} else if (95 == status) {
					DialogUtil.showToast(R.string.newbie_get_reward_status_95);
				} else if (97 == status) {
					DialogUtil.showToast(R.string.newbie_get_reward_status_97);
				} else if (98 == status) {
					DialogUtil.showToast(R.string.newbie_get_reward_status_98);
				}
			} else {
				Log.w("UpgradeLogic", "return cmd " + cmd
						+ " has not be handled");
			}
		}
	}
	
	/**
	 * The reply comes back as "eulu", where the gold is deducted locally.
	 */
	public void techUnlock(){
		ISFSObject obj = new SFSObject();
		sfs.send(new ExtensionRequest("ulu", obj), true);
	}

	/**
	 * Returns true, after showing UI, for any status above 0. It returns false when status is
	 * missing, 0 or negative. Status 2 with an "lr" list offers to buy the missing resources with
	 * gold. Status 2 without "lr" shows nothing but still returns true.
	 */
	private boolean statusError(ISFSObject param, final String cmd) {
		if (param.containsKey("status")
				&& param.getInt("status") > 0) {
			
			if (param.getInt("status") == 2) {
				if(param.containsKey("lr")) {
					SFSArray ary = (SFSArray)param.getSFSArray("lr");
					final SFSArray mr = (SFSArray)param.getSFSArray("mr");
					final int costGold = param.getInt("ng");
					List<ActivityRewardData> list = ActivityRewardData.setUpgradeRes(ary);
					// The confirm action resends the original request paid with the server-quoted
					// gold "ng" and list "mr": training through csGoldTraining, any other command
					// through csUpgrade. Upgrades rely on the itemId field from the first attempt.
					DialogUtil.showUpgradeNotEnoughRes(list, costGold, new Runnable() {
						@Override
						public void run() {
							String caller = "";
							if(cmd.equals("ebru")) {
								caller = "BASE_RES_UPGRADE";
							} else if(cmd.equals("ewhu")) {
								caller = "WAREHOUSE_UPGRADE";
							} else if(cmd.equals("embu")) {
								caller = "MAIN_BUILDING_UPGRADE";
							} else if(cmd.equals("ebu")) {
								caller = "BARRACKS_UPGRADE";
							} else if(cmd.equals("ecwu")) {
								caller = "CITYWALL_UPGRADE";
							} else if(cmd.equals("etcu")) {
								caller = "TECHCENTER_UPGRADE";
							} else if(cmd.equals("et")) {
								caller = "TRAINING";
							}
							if(AppData.getInstance().getCityInfo().getGold() >= costGold) {
								if(cmd.equals("et")) {
									csGoldTraining(costGold, mr);
								} else  {
									csUpgrade(costGold, mr);
								}
								CloudAnalysisUitl.trackClickEvent("UI_Other", "BuyResource", caller);
							} else {
								int lackCoin = costGold - AppData.getInstance().getCityInfo().getGold();
								DialogUtil.showLackCoinDialog(lackCoin, "BuyResource" + "_" + caller);
							}
						}
					});
				}
			}  else if(isTrainSlotLimit(param)) {
				DialogUtil.showItemBoardForTrainSlot();
			} else {
				DialogUtil.showErrorMessageDialog(param.getInt("status"));
			}
			return true;
		}
		return false;
	}
	
	/**
	 * A training-slot limit is status 1 with a type from 100 to 107 inclusive; any other status-1
	 * reply falls through to the generic error dialog.
	 */
	private boolean isTrainSlotLimit(ISFSObject param) {
		return param.getInt("status") == 1 &&
	    param.containsKey("type") &&
	    param.getInt("type") >= 100 && param.getInt("type") <= 107;
	}

	/**
	 * Records itemId so a gold retry after a "not enough resources" reply targets the same
	 * building.
	 */
	public void csUpgrade(int itemId) {
		ISFSObject obj = new SFSObject();
		this.itemId = itemId;
		obj.putInt("type", itemId);
		sfs.send(new ExtensionRequest("u", obj), true);
		CloudAnalysisUitl.trackClickEvent("UI_CityView", FormulaUtil.getTypeName(itemId), "Levelup");
	}
	
	/**
	 * Any useGold of 1 or more is sent as flag 1; anything lower is sent as 0.
	 */
	public void csUpgrade(int itemId, int useGold) {
		ISFSObject obj = new SFSObject();
		this.itemId = itemId;
		obj.putInt("type", itemId);
		if(useGold >= 1) {
			obj.putInt("use_gold", 1);
		} else {
			obj.putInt("use_gold", 0);
		}
		sfs.send(new ExtensionRequest("u", obj), true);
		CloudAnalysisUitl.trackClickEvent("UI_CityView", FormulaUtil.getTypeName(itemId), "LevelupByGold", "use_gold" + "_" + (useGold >= 1 ? "yes" : "no"));
	}

	/**
	 * Gold retry of the last upgrade: "nu" 2 with the cost and resource list the server quoted in
	 * its status-2 reply.
	 */
	public void csUpgrade(int ng, SFSArray mr) {
		ISFSObject obj = new SFSObject();
		obj.putInt("type", itemId);
		obj.putInt("nu", 2);
		obj.putInt("ng", ng);
		obj.putSFSArray("mr", mr);
		sfs.send(new ExtensionRequest("u", obj), true);
		CloudAnalysisUitl.trackClickEvent("UI_CityView", FormulaUtil.getTypeName(itemId), "Levelup");
	}

	/**
	 * Stores the target and coin so the "ef" handler can pass them on. The analytics label uses
	 * the last upgraded itemId, not this type.
	 */
	public void csSpeedUpgrade(int fastType, int type, int coin) {
		ISFSObject obj = new SFSObject();
		obj.putInt("f", fastType);
		obj.putInt("t", type);
		obj.putInt("c", coin);
		fastId = type;
		fastCoin = coin;
		sfs.send(new ExtensionRequest("f", obj), true);
		CloudAnalysisUitl.trackClickEvent("UI_CityView", FormulaUtil.getTypeName(itemId), "Speed");
	}

	public void csTraining(int type, int count) {
		this.type = type;
		this.count = count;
		ISFSObject obj = new SFSObject();
		obj.putInt("amount", count);
		obj.putInt("type", type);
		sfs.send(new ExtensionRequest("t", obj), true);
		CloudAnalysisUitl.trackClickEvent("UI_CityView", "Barrack", "Train", FormulaUtil.getTypeName(type));
	}

	/**
	 * Retries the last csTraining request with gold; here "nu" is a boolean, while csUpgrade sends
	 * it as the int 2.
	 */
	public void csGoldTraining(int ng, SFSArray mr) {
		ISFSObject obj = new SFSObject();
		obj.putInt("type", type);
		obj.putInt("amount", count);
		obj.putBool("nu", true);
		obj.putInt("ng", ng);
		obj.putSFSArray("mr", mr);
		sfs.send(new ExtensionRequest("t", obj), true);
		CloudAnalysisUitl.trackClickEvent("UI_CityView", FormulaUtil.getTypeName(type), "Train");
	}

	/**
	 * Uses the same "f" command as csSpeedUpgrade with an extra amount "a", and also overwrites
	 * fastId and fastCoin.
	 */
	public void csSpeedTraining(int fastType, int type, int coin, int num) {
		ISFSObject obj = new SFSObject();
		obj.putInt("f", fastType);
		obj.putInt("t", type);
		obj.putInt("c", coin);
		obj.putInt("a", num);
		fastId = type;
		fastCoin = coin;
		sfs.send(new ExtensionRequest("f", obj), true);
		CloudAnalysisUitl.trackClickEvent("UI_CityView", "Barrack", "SpeedTrain", FormulaUtil.getTypeName(type));
	}

	/**
	 * Sent without waiting for a reply, and the local level is raised at once. The reply "efp"
	 * later replaces the tips list.
	 */
	public void csFinishTip(int id, int type) {
		ISFSObject obj = new SFSObject();
		obj.putInt("i", id);
		obj.putInt("y", type);
		sfs.send(new ExtensionRequest("fp", obj));
		FormulaUtil.increaseLevel(type, 0, 0);
		if(type == 0 && CommonUtil.checkAB("hero_strengthen_with_daily_free_A") && AppData.getInstance().getCityInfo().getCityHall() == 3) {
			NotificationCenter.sharedNotifCenter().postNotification("msg_change_stren_high", true);
		}
	}

	/**
	 * Uses the same "fp" command as csFinishTip but adds the finished troops to the local soldier
	 * count straight away.
	 */
	public void trainingComplete(int id, int type, int count) {
		ISFSObject obj = new SFSObject();
		obj.putInt("i", id);
		obj.putInt("y", type);
		sfs.send(new ExtensionRequest("fp", obj));
		FormulaUtil.increateSoldierCount(type, count);
	}

	@Override
	public void removeEvent() {
		// Besides unregistering, this flag stops the chat poll at its next tick.
		isRemoved = true;
		sfs.removeEventListener("extensionResponse", this);
	}

	public void csCityInfo() {
		ISFSObject obj = new SFSObject();
		sfs.send(new ExtensionRequest("gci", obj));
	}
	
	public void csGetAllWild() {
		ISFSObject obj = new SFSObject();
		sfs.send(new ExtensionRequest("gof", obj));
	}
	
	public void csCityWallInfo() {
		ISFSObject obj = new SFSObject();
		sfs.send(new ExtensionRequest("cwi", obj));
	}
	
	public void csCityWallTroops(SFSArray heroAry) {
		ISFSObject sfso = new SFSObject();
		sfso.putSFSArray("a", heroAry);
		sfs.send(new ExtensionRequest("cws", sfso));
	}

	/**
	 * Asks for world chat newer than cid, including whispers; the reply is handled as "egwc".
	 */
	public void csChatWorldGet(int cid) {
		ISFSObject obj = new SFSObject();
		obj.putInt("id", cid);
		obj.putBool("contain_whisper", true);
		obj.putBool("islang", AccountStorage.getInstance().getLanguageStatus());
		sfs.send(new ExtensionRequest("gwc", obj), false);
	}
	
	public void csChatIngored(int cid) {
		ISFSObject obj = new SFSObject();
		obj.putInt("ingored_uid", cid);
		sfs.send(new ExtensionRequest("iuc", obj), false);
	}
	
	/**
	 * The caller chooses the field name, so one command can toggle different reinforcement message
	 * switches.
	 */
	public void csReinForceMsgShowStatus(String key, int switchFlg) {
		ISFSObject obj = new SFSObject();
		obj.putInt(key, switchFlg);
		sfs.send(new ExtensionRequest("rts", obj), false);
	}
	
	public void csReinforceToTarget(int targetId, int money, int gold) {
		// A target id of 0 is only logged and nothing is sent.
		if(targetId == 0) {
			Log.e("MapLogic", "cannot get point information, mapid is 0");
			return;
		}
		ISFSObject obj = new SFSObject();
		obj.putInt("target", targetId);
		this.reinforceMoney = money;
		this.reinforceGold = gold;
		obj.putInt("money", money);
		obj.putInt("gold", gold);
		// The effect sent is the sum of two separate lookups, one for the gold amount and one for
		// the money amount.
		obj.putInt("rein_effect", CommonUtil.findGoldReinforcePercentage(gold) + CommonUtil.findMoneyReinforcePercentage(money));
		sfs.send(new ExtensionRequest("rei", obj), true);
	}
	
	/**
	 * Listeners stay registered until a matching "egdd" reply fires them or they are removed by
	 * hand.
	 */
	public void addOnReceiveDataListener(OnReceivedDataListener listener) {
		mDataListeners.add(listener);
	}
	
	public void removewOnReceiveDataListener(OnReceivedDataListener listener) {
		mDataListeners.remove(listener);
	}
	
	public void removeAllOnReceiveDataListener() {
		mDataListeners.clear();
	}
	
	/**
	 * type and lvs are parallel arrays, so lvs needs at least type.length entries. Types with an
	 * empty level set are skipped, and if all are empty, an empty query is still sent.
	 */
	@SuppressWarnings("unchecked")
	public void csGetGameData(String[] type, Collection<Integer>... lvs) {
		ISFSObject obj = new SFSObject();
		ISFSArray query = new SFSArray();
		int size = type.length;
		for(int i = 0; i < size; i++) {
			if(!lvs[i].isEmpty()) {
				ISFSObject queryItem = new SFSObject();
				queryItem.putUtfString("type", type[i]);
				queryItem.putIntArray("levels", lvs[i]);
				query.addSFSObject(queryItem);
			}
		}
		obj.putSFSArray("query", query);
		sfs.send(new ExtensionRequest("gdd", obj), false);
	}
	
	/**
	 * Each top-level key is a data type mapping level keys to config objects. Items are stored by
	 * their level, so a level that arrives again overwrites the stored one. Tech and cast-iron
	 * types go through the add methods instead of level maps.
	 */
	private void handleReciveGameBaseData(ISFSObject data) {
		Iterator<Map.Entry<String, SFSDataWrapper>> its = data.iterator();
		ItemListInfo itemList = AppData.getInstance().getItemList();
		final List<String> allRecvDataTypeList = new ArrayList<String>();
		while(its.hasNext()) {
			Map.Entry<String, SFSDataWrapper> item = its.next();
			String dataType = item.getKey();
			// Keys within one SFSObject are unique, so this check only keeps the list free of
			// repeats.
			if(!allRecvDataTypeList.contains(dataType)) {
				allRecvDataTypeList.add(dataType);
			}
			ISFSObject lvObj = (ISFSObject) item.getValue().getObject();
			Iterator<Map.Entry<String, SFSDataWrapper>> itsLv = lvObj.iterator();
			while(itsLv.hasNext()) {
				Map.Entry<String, SFSDataWrapper> itemLv = itsLv.next();
				@SuppressWarnings("unused")
				String key = itemLv.getKey();
				SFSObject obj = (SFSObject) itemLv.getValue().getObject();
				if(dataType.equals("barracks")) {
					ItemData itemData = ReadConfigData.getBarrackItem(obj);
					itemList.getBarracks().put(itemData.getLevel(), itemData);
				} else if(dataType.equals("main_building")) {
					ItemData itemData = ReadConfigData.getCityHallItem(obj);
					itemList.getCityhalls().put(itemData.getLevel(), itemData);
				} else if(dataType.equals("citywall")) {
					ItemData itemData = ReadConfigData.getCityWallItem(obj);
					itemList.getCitywalls().put(itemData.getLevel(), itemData);
				} else if(dataType.equals("crop_land")) {
					ItemData itemData = ReadConfigData.getResItem(0, obj);
					itemList.getCroplands().put(itemData.getLevel(), itemData);
				} else if(dataType.equals("iron_mine")) {
					ItemData itemData = ReadConfigData.getResItem(2, obj);
					itemList.getIronmines().put(itemData.getLevel(), itemData);
				} else if(dataType.equals("lumber_mill")) {
					ItemData itemData = ReadConfigData.getResItem(1, obj);
					itemList.getLumbermills().put(itemData.getLevel(), itemData);
				} else if(dataType.equals("stone_mine")) {
					ItemData itemData = ReadConfigData.getResItem(3, obj);
					itemList.getStonemines().put(itemData.getLevel(), itemData);
				} else if(dataType.equals("warehouse")) {
					ItemData itemData = ReadConfigData.getWareHouseItem(obj);
					itemList.getWarehouses().put(itemData.getLevel(), itemData);
				} else if(dataType.equals("wood_cutting") || 
						dataType.equals("smelting") || 
						dataType.equals("digging") || dataType.equals("planting")) {
					ItemData itemData = ReadConfigData.getTechItem(obj);
					itemList.addTechItemData(itemData);
				} else if(dataType.equals("ci_infantry") ||
						  dataType.equals("ci_cavalry") || 
						  dataType.equals("ci_archer") ||
						  dataType.equals("ci_catapult")) {
					ItemData itemData = ReadConfigData.getTroopCastIronItem(obj);
					itemList.addTroopCastironItemData(itemData);
				}
			}
		}
		
		// The received types are then mapped to the names listeners wait for. Any tech type
		// becomes "tech_center", and any "ci_" type becomes "cast_iron_center". For example,
		// receiving only "ci_archer" leaves the list as "cast_iron_center" and "barrack_center".
		if(allRecvDataTypeList.contains("wood_cutting") ||
			allRecvDataTypeList.contains("smelting") || 
			allRecvDataTypeList.contains("digging") || 
			allRecvDataTypeList.contains("planting")) {
			allRecvDataTypeList.remove("wood_cutting");
			allRecvDataTypeList.remove("smelting");
			allRecvDataTypeList.remove("digging");
			allRecvDataTypeList.remove("planting");
			allRecvDataTypeList.add("tech_center");
		}
		
		if(allRecvDataTypeList.contains("ci_infantry") ||
				allRecvDataTypeList.contains("ci_cavalry") || 
				allRecvDataTypeList.contains("ci_archer") || 
				allRecvDataTypeList.contains("ci_catapult")) {
				allRecvDataTypeList.remove("ci_infantry");
				allRecvDataTypeList.remove("ci_cavalry");
				allRecvDataTypeList.remove("ci_archer");
				allRecvDataTypeList.remove("ci_catapult");
				allRecvDataTypeList.add("cast_iron_center");
			}
		
		// "barrack_center" is added when either cast-iron or barracks data arrived, so barrack
		// screens refresh in both cases.
		if(allRecvDataTypeList.contains("cast_iron_center") ||
		    allRecvDataTypeList.contains("barracks")) {
			allRecvDataTypeList.add("barrack_center");
		}
		
		if(!mDataListeners.isEmpty()) {
			// Listeners run on the UI thread over a copy of the list, so callbacks can add or
			// remove listeners safely. Each type appears once in the list, so a listener fires at
			// most once per reply and is then dropped.
			GameContext.getActivityInstance().runOnUiThread(new Runnable() {
				public void run() {
					List<OnReceivedDataListener> listeners = new ArrayList<OnReceivedDataListener>();
					listeners.addAll(mDataListeners);
					List<OnReceivedDataListener> removeListeners = new ArrayList<OnReceivedDataListener>();
					for(OnReceivedDataListener listener : listeners) {
						for(String type : allRecvDataTypeList) {
							DebugLog.i("GameData", "onReceiveData:" + type);
							if(type.equals(listener.getListeningDataType())) {
								listener.onReceivedData(type);
								removeListeners.add(listener);
							}
						}
					}
					mDataListeners.removeAll(removeListeners);
				}
			});
			
		}
	}
	
	/**
	 * The reply "egiifp" passes its "item_info" array to this callback once.
	 */
	public void checkBagHasItems(SFSArray itemArray, DataRunnable callback) {
		mBagItemsCheckedCallback = callback;
		ISFSObject obj = new SFSObject();
		obj.putSFSArray("item_ids", itemArray);
		sfs.send(new ExtensionRequest("giifp", obj), true);
	}
	
	public void csUsePacketWithAmount(final BagItemData data, final int amount) {
		final ISFSObject obj = new SFSObject();
		obj.putInt("pid", data.getId());
		obj.putInt("amount", amount);
		final int buffType = data.getItemType();
		// Item types 47, 48 and 49 first ask the player to pick a troop. Otherwise the request
		// goes out at once.
		if (buffType == 47 || buffType == 48 || buffType == 49) {
			SoldierSelectView.OnSelectListener listener = new SoldierSelectView.OnSelectListener() {
				@Override
				public void onSelect(int troopType) {
					// The picker returns an index from 0 to 3, sent as troop_type 1 to 4. Values
					// outside that range are logged, and nothing is sent.
					if (troopType < 0 || troopType > 3) {
						Log.e("Empire", "GrowUpLogic::csActiveBuff troop type should be at range of [0, 3]");
						return;
					}
					obj.putInt("troop_type", troopType + 1);
					sfs.send(new ExtensionRequest("upa", obj), true);
				}
			};
			final SoldierSelectView.OnSelectListener reviewListener = listener;
			// The picker is built and shown on the UI thread; the request is sent only from its
			// select callback.
			GameContext.getActivityInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					SoldierSelectView view = new SoldierSelectView(GameContext.getActivityInstance(), buffType);
					view.addOnSelectListener(reviewListener);
					view.show();
				}
			});
		} else {
			sfs.send(new ExtensionRequest("upa", obj), true);
		}
	}
	
	/**
	 * Does nothing for a missing or empty gift array. Otherwise it builds a reward dialog with one
	 * icon and count per gift, all sharing the row width equally.
	 */
	private void showChristmasGiftItems(ISFSObject param) {
		SFSArray giftArray = (SFSArray) param.getSFSArray("gift_item_array");
		if(giftArray == null || giftArray.size() == 0) {
			return;
		}
		View view = LayoutInflater.from(GameContext.getActivityInstance()).inflate(R.layout.reward_content, null);
		LinearLayout layout1 = (LinearLayout) view.findViewById(R.id.reward_layout);
		TextView tvTitle = (TextView) view.findViewById(R.id.title);
		tvTitle.setTextColor(Color.BLACK);
		layout1.removeAllViews();
		
		int len = giftArray.size();
		for (int i = 0; i < len; i++) {
			SFSObject o = (SFSObject) giftArray.getSFSObject(i);
			int id = o.getInt("item_id");
			int count = o.getInt("item_count");
			View  itemView = LayoutInflater.from(GameContext.getActivityInstance()).inflate(R.layout.activity_reward_item_view, null);
			ImageView icon = (ImageView) itemView.findViewById(R.id.icon);
			TextView text = (TextView) itemView.findViewById(R.id.text);
			icon.setImageResource(BagDataHelper.getBagItemDrawableId(id));
			text.setText(String.valueOf(count));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			layout1.addView(itemView, params);
		}
		
		CommonAlertDialog.Builder alert = new CommonAlertDialog.Builder(
				GameContext.getActivityInstance());
		alert.setContentView(view);
		alert.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alert.show();
	}
	
	/**
	 * Buys a buff without the "inpack" field. mActiveBuffType is stored for the success
	 * notification.
	 */
	public void csPurchaseBuffWithType(int type) {
		ISFSObject obj = new SFSObject();
		obj.putInt("t", type);
		mActiveBuffType = type;
		csActiveBuff(obj);
		CloudAnalysisUitl.trackClickEvent("UI_Menu", "Buff", "Buy");
	}
	
	/**
	 * Any positive inpack is sent as 1, and anything else as 0.
	 */
	public void csActiveBuff(int type, int inpack) {
		ISFSObject obj = new SFSObject();
		obj.putInt("t", type);
		mActiveBuffType = type;
		obj.putInt("inpack", inpack > 0 ? 1:0);
		csActiveBuff(obj);
		CloudAnalysisUitl.trackClickEvent("UI_Menu", "Buff", inpack > 0 ? "Active" : "Buy");
	}

	private void csActiveBuff(final ISFSObject obj) {
		final int buffType = obj.getInt("t");
		// Buff types 12, 13 and 14 need a troop choice first, with the same 0-to-3 index check and
		// +1 mapping as pack items. Other buff types are sent at once.
		if (buffType == 12 || buffType == 13 || buffType == 14) {
			SoldierSelectView.OnSelectListener listener = new SoldierSelectView.OnSelectListener() {
				@Override
				public void onSelect(int troopType) {
					if (troopType < 0 || troopType > 3) {
						Log.e("Empire", "GrowUpLogic::csActiveBuff troop type should be at range of [0, 3]");
						return;
					}
					obj.putInt("troop_type", troopType + 1);
					sfs.send(new ExtensionRequest("pb", obj), true);
				}
			};
			final SoldierSelectView.OnSelectListener reviewListener = listener;
			GameContext.getActivityInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					SoldierSelectView view = new SoldierSelectView(GameContext.getActivityInstance(), buffType);
					view.addOnSelectListener(reviewListener);
					view.show();
				}
			});
		} else {
			sfs.send(new ExtensionRequest("pb", obj), true);
		}
	}
	
	public void csGetResourceHarvestInfo() {
		// Sent with no parameters; the reply "egrhi" fills in the gathered hours.
		sfs.send(new ExtensionRequest("grhi", null));
	}
	
	public void csGetResByHand(int i) {
		ISFSObject obj = new SFSObject();
		obj.putInt("resource_type", i);
		sfs.send(new ExtensionRequest("hrbh", obj));
	}
	
	/**
	 * Sent after the player confirms the overflow warning for status 59.
	 */
	public void csGetResourceFource(int type) {
		ISFSObject obj = new SFSObject();
		obj.putInt("resource_type", type);
		obj.putBool("force_harvest", true);
		sfs.send(new ExtensionRequest("hrbh", obj));
	}
	
	public void csGetChatUserInfo(int targetUid) {
		ISFSObject obj = new SFSObject();
		obj.putInt("target_uid", targetUid);
		sfs.send(new ExtensionRequest("guai", obj));
	}
	
	public void csSendMailToPlayer(int type) {
		ISFSObject obj = new SFSObject();
		obj.putInt("type", type);
		sfs.send(new ExtensionRequest("smtp", obj));
	}
	
	public void csRequestFreeLuckyDraw(boolean canRequestFree) {
		ISFSObject obj = new SFSObject();
		obj.putBool("has_noon_free_lottery", canRequestFree);
		sfs.send(new ExtensionRequest("rfnl", obj));
	}
	
	public void csAllianceJoin(String name) {
		sfs.addEventListener("extensionResponse", this);
		ISFSObject obj = new SFSObject();
		obj.putUtfString("name", name);
		sfs.send(new ExtensionRequest("aa", obj), true);
	}

	public void csFriendAdd(String name) {
		ISFSObject obj = new SFSObject();
		obj.putUtfString("u", name);
		sfs.send(new ExtensionRequest("af", obj), true);
	}

	public void csActionList() {
		ISFSObject obj = new SFSObject();
		sfs.send(new ExtensionRequest("gal", obj), true);
	}

	public void csActionCallback(int type, int id) {
		ISFSObject obj = new SFSObject();
		obj.putInt("id", id);
		// Type 159 recalls through "cbh"; all other types use "cb". Both replies share one
		// handler.
		if(type == 159){
			sfs.send(new ExtensionRequest("cbh", obj), true);
		}else{
			sfs.send(new ExtensionRequest("cb", obj), true);
		}
	}

	public void csGetOtherDesignData(ISFSArray array) {
		ISFSObject obj = new SFSObject();
		obj.putSFSArray("type", array);
		sfs.send(new ExtensionRequest("gdod", obj), true);
	}
	
	public void csGetNewbieReward(int id) {
		ISFSObject obj = new SFSObject();
		obj.putInt("reward_id", id);
		sfs.send(new ExtensionRequest("nrr", obj), true);
	}
	
	public void csChat(String msg, int linkType, String linkContent) {
		ISFSObject obj = new SFSObject();
		obj.putUtfString("m", msg);
		obj.putInt("link_type", linkType);
		obj.putUtfString("link_content", linkContent);
		sfs.send(new ExtensionRequest("wc", obj));
		AdTapjoy.onActionComplete("YOUR_TAPJOY_ACTION_ID");
	}

	/**
	 * Sent without a reply handler here, and the task-change notification is posted right away,
	 * before the server answers.
	 */
	public void csOnCompleteFBTask(String task) {
		ISFSObject obj = new SFSObject();
		obj.putUtfString("method", task);
		sfs.send(new ExtensionRequest("dflt", obj), false);
		NotificationCenter.sharedNotifCenter().postNotification("msg_fbtask_changed", task);
	}
	
	/**
	 * Callback that takes a reply's payload; checkBagHasItems passes it the "item_info" array.
	 */
	public static interface DataRunnable {
		public void run(Object data);
	}

}
