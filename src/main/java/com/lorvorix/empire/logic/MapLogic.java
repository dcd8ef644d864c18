/*
 * MapLogic sends world-map requests to a SmartFoxServer extension and handles the matching
 * "extensionResponse" events in one dispatch method. Each cs-prefixed method builds an SFSObject
 * of parameters and sends an ExtensionRequest with a short command. The reply usually comes back
 * under that command prefixed with "e" and is routed in dispatch by string comparison. Some
 * requests store values in fields (requested coordinates, scout cost, reinforcement amounts,
 * speed-up and card-pack flags) that dispatch reads when the reply arrives, so each reply is
 * interpreted with the values of the most recent matching request. Results reach the UI through
 * sendDlgEvent, NotificationCenter posts, dialogs and updates to the shared AppData city and boss
 * data, and removeEvent detaches the listener and drops pending boss tip messages.
 */
package com.lorvorix.empire.logic;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;
import com.lorvorix.empire.R;
import com.lorvorix.empire.ad.AdTapjoy;
import com.lorvorix.empire.common.constant.NotificationConst;
import com.lorvorix.empire.common.dialog.CommonProgressDialog;
import com.lorvorix.empire.common.dialog.tools.BossInfoDialog;
import com.lorvorix.empire.common.dialog.tools.ItemBoard;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.manager.NotificationCenter;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DateUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.common.util.FormulaUtil;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.BossData;
import com.lorvorix.empire.data.CityInfoData;
import com.lorvorix.empire.data.UpgradeData;

import java.util.ArrayList;
import java.util.List;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.requests.ExtensionRequest;

public class MapLogic extends CommonLogic implements
		IEventListener {

	public final static String CMD_MAPGETUSERINFO = "MapGetUserInfo";
	public final static String CMD_MAPGETRESOURCEINFO = "MapGetResourceInfo";
	public final static String CMD_GETMAPDATA = "MapGetData";

	/**
	 * Coordinates of the last getMapData(x, y) call; the "el" reply passes them to
	 * FormulaUtil.initMap, so they must be set before that request is sent.
	 */
	private int requestX;
	private int requestY;
	/**
	 * Scout cost remembered by csMapScout and deducted from the city's money only when the "esc"
	 * reply has status 1; a failed scout leaves money untouched.
	 */
	private double mMoney = 0;
	/**
	 * Resource and gold amounts from the last csReinforceToTarget, subtracted from the city only
	 * after an "erei" reply with status 0.
	 */
	private int reinforceMoney;
	private int reinforceGold;
	/**
	 * Set by csAttackTreasure; on a successful "ear" reply it decides whether the speed-up gold
	 * charge applies.
	 */
	private boolean isSpeedUpForAttackTreasure;
	/**
	 * True when the last speed-up or treasure march used a card pack; a successful speed-up reply
	 * clears it instead of charging gold, so the flag is consumed once.
	 */
	private boolean marchUseCard;

	/**
	 * Guards the boss countdown so the tip messages are scheduled once per boss cycle; it is reset
	 * to false when the first kill report is handled.
	 */
	private boolean mHasBossTime = false; //判断当前的宝箱，要不要推送
	/**
	 * Registers for extension responses at construction, so the instance receives every extension
	 * reply until removeEvent is called.
	 */
	public MapLogic(Handler dlgHandler) {
		super(dlgHandler);
		this.sfs.addEventListener("extensionResponse", this);
	}

	/**
	 * request map data
	 * 
	 * @param x
	 * @param y
	 */
	public void getMapData(int x, int y) {
		// Saved before sending because the "el" reply is laid out around these coordinates rather
		// than around the player's city.
		this.requestX = x;
		this.requestY = y;
		// The progress dialog is closed by dispatch on any extension reply, not only on this
		// request's reply.
		CommonProgressDialog.showProgessImmediately();
		ISFSObject param = new SFSObject();
		param.putInt("x", x);
		param.putInt("y", y);
		ExtensionRequest request = new ExtensionRequest(
				"ne", param);
		this.sfs.send(request);
	}

	/**
	 * Requests map data without coordinates; its "enb" reply is laid out around the player's own
	 * city position from AppData instead of requestX and requestY.
	 */
	public void getMapData() {
		CommonProgressDialog.showProgessImmediately();
		ISFSObject param = new SFSObject();
		ExtensionRequest request = new ExtensionRequest(
				"nb", param);
		this.sfs.send(request);
	}
	
	/**
	 * attack someone
	 * 
	 * @param type
	 * @param targetMapId
	 * @param troops
	 * @param formation
	 */
	public void csAttack(int type, int targetMapId,
			SFSArray troops, SFSArray formation) {
		
		// A map id of 0 is treated as no target: the attack is only logged and nothing is sent, so
		// no reply and no dialog follow.
		if (targetMapId == 0)
		{
			Log.e("MapLogic","cannot attack, mapid is 0");	
		}
		else
		{
			ISFSObject obj = new SFSObject();
			obj.putSFSArray("a", troops);
			obj.putInt("d2", targetMapId);
			obj.putInt("type", type);
			// The hero formation is only attached when the formation switch is on; otherwise it is
			// dropped even if one is passed.
			if (AppData.getInstance().getSwitchData().isFormationEnable() ){
				obj.putSFSArray("heroMatrix", formation);
			}
			ExtensionRequest request = new ExtensionRequest(
					"st", obj);
			this.sfs.send(request,true);
		}

	}
	
	/**
	 * attack someone with speed-up
	 * 
	 * @param type
	 * @param mapId
	 * @param troops
	 * @param cardPakage
	 * @param formation
	 */
	public void csSpeedTroop(int type,int mapId, SFSArray troops,boolean cardPakage,SFSArray formation) {
		// Same payload as csAttack plus the ispack flag, sent as "stw"; the flag is also kept in
		// marchUseCard so dispatch can skip the gold charge.
		if (mapId == 0)
		{
			Log.e("MapLogic","cannot attack, mapid is 0");	
		}
		else
		{
			ISFSObject obj = new SFSObject();
			obj.putSFSArray("a", troops);
			obj.putInt("d2", mapId);
			obj.putInt("ispack", cardPakage?1:0);
			this.marchUseCard = cardPakage;
			obj.putInt("type", type);
			if (AppData.getInstance().getSwitchData().isFormationEnable() ){
				obj.putSFSArray("heroMatrix", formation);
			}
			ExtensionRequest request = new ExtensionRequest(
					"stw", obj);
			this.sfs.send(request,true);
		}
	}
	

	/**
	 * @param marchId
	 * @param slotIndex
	 */
	public void csMarchComplete(int marchId,int slotIndex) {
		// Identifies the march by its id and slot; the "efp" reply only sends N_MARCH_CMP without
		// reading any status.
		ISFSObject param = new SFSObject();
		param.putInt("i", marchId);
		param.putInt("y", slotIndex);
		ExtensionRequest request = new ExtensionRequest(
				"fp", param);
		this.sfs.send(request,true);
	}

	public void csGetTreasureInfo(int rid) {
		// Returns without sending when rid is 0; the "egri" reply params are forwarded unchanged
		// as N_GET_TREASUERE_INFO.
		if (rid == 0)
		{
			Log.e("MapLogic","cannot get point information, mapid is 0");
		}
		else
		{
			ISFSObject param = new SFSObject();
			param.putInt("rid", rid);
			ExtensionRequest request = new ExtensionRequest(
					"gri", param);
			this.sfs.send(request);
		}
	}

	/**
	 * Both the speedup flag and the card-pack choice are stored before sending because the "ear"
	 * reply uses them to decide whether to charge 10 gold.
	 */
	public void csAttackTreasure(int rid, SFSArray troops, boolean speedup,boolean useCardPack,SFSArray formation) {
		
		this.isSpeedUpForAttackTreasure = speedup;
		
		ISFSObject param = new SFSObject();
		param.putSFSArray("a", troops);
		param.putInt("rid", rid);
		param.putInt("ispack", useCardPack?1:0);
		this.marchUseCard = useCardPack;
		param.putBool("speedup", speedup);
		if (AppData.getInstance().getSwitchData().isFormationEnable() ){
			param.putSFSArray("heroMatrix", formation);
		}
		ExtensionRequest request = new ExtensionRequest(
				"ar", param);
		sfs.send(request);
	}

	/**
	 * get oases enemy info
	 * 
	 * @param mapId
	 */
	public void csGetOasesEnemy(int mapId) {
		// The "egot" reply is forwarded to the dialogs as N_GET_OASES_ENEMY without any status
		// check.
		if (mapId == 0) {
			Log.e("MapLogic", "cannot get oases information, mapid is 0");
		} else {
			ISFSObject param = new SFSObject();
			param.putInt("mid", mapId);
			ExtensionRequest request = new ExtensionRequest(
					"got", param);
			this.sfs.send(request,true);
		}
	}

	/**
	 * info of something, something include city, oases, wild field
	 * 
	 * @param tagMapId
	 */
	public void csGetPointInfo(int tagMapId) {
		// The "epi" reply params are passed on unchanged as N_GET_POINT_INFO, leaving
		// interpretation to the receiving dialog.
		if (tagMapId == 0) {
			Log.e("MapLogic", "cannot get point information, mapid is 0");
		} else {
			ISFSObject param = new SFSObject();
			param.putInt("m", tagMapId);
			ExtensionRequest request = new ExtensionRequest(
					"pi", param);
			this.sfs.send(request,true);
		}
	}

	/**
	 * callback troops in wildfield
	 * 
	 * @param mapId
	 */
	public void csCallbackWild(int mapId) {
		// An "ecbf" reply with status 1 overwrites the city's four troop counts from the reply;
		// any other status shows a toast for that code.
		if (mapId == 0) {
			Log.e("MapLogic", "cannot get callback wild, mapid is 0");
		} else {
			ISFSObject param = new SFSObject();
			param.putInt("m", mapId);
			ExtensionRequest request = new ExtensionRequest(
					"cbf", param);
			this.sfs.send(request,true);
		}
	}

	/**
	 * callback troops in oase
	 * 
	 * @param mapId
	 */
	public void csCallbackOases(int mapId) {
		if (mapId == 0) {
			Log.e("MapLogic", "cannot get callback oases, mapid is 0");
		} else {
			ISFSObject param = new SFSObject();
			param.putInt("m", mapId);
			ExtensionRequest request = new ExtensionRequest(
					"cbo", param);
			this.sfs.send(request,true);
		}
	}

	/**
	 * scout something
	 * 
	 * @param mapId
	 * @param money
	 */
	public void csMapScout(int mapId, double money) {
		// The money is only remembered here; the deduction happens in dispatch after a status 1
		// reply.
		if (mapId == 0) {
			Log.e("MapLogic", "cannot get scout map, mapid is 0");
		} else {
			mMoney = money;
			ISFSObject param = new SFSObject();
			param.putInt("id", mapId);
			ExtensionRequest request = new ExtensionRequest(
					"sc", param);
			this.sfs.send(request,true);
		}
	}

	public void csMoveMainCityWithMapId(int mapId) {
		// An "etmc" reply with status 0 forwards params as N_MOVE_MAIN_CITY; a failure shows a
		// toast chosen by type 1 to 3, or an error dialog keyed by status when no type is given.
		if (mapId == 0) {
			Log.e("MapLogic", "cannot move city, mapid is 0");
		} else {
			ISFSObject param = new SFSObject();
			param.putInt("tid", mapId);
			ExtensionRequest request = new ExtensionRequest(
					"tmc", param);
			this.sfs.send(request,true);
		}
	}

	public void csReinforceToTarget(int mapId, int resVal, int goldVal) {
		if (mapId == 0) {
			Log.e("MapLogic", "cannot get point information, mapid is 0");
		} else {
			ISFSObject param = new SFSObject();
			param.putInt("target", mapId);
			this.reinforceMoney = resVal;
			this.reinforceGold = goldVal;
			param.putInt("money", resVal);
			param.putInt("gold", goldVal);
			// rein_effect is the sum of the percentages looked up for the gold and resource
			// amounts, computed on the client and sent alongside the amounts.
			param.putInt("rein_effect", CommonUtil.findGoldReinforcePercentage(goldVal) + CommonUtil.findMoneyReinforcePercentage(resVal));
			ExtensionRequest request = new ExtensionRequest(
					"rei", param);
			this.sfs.send(request,true);
		}
	}
	
	/**
	 * The boss requests send no parameters; their replies are handled under the same command
	 * prefixed with "e".
	 */
	public void csGetRankAndBossInfo(){
		sfs.send(new ExtensionRequest("grabi", null), true);
		Log.d("boss","csGetRankAndBossInfo");
	}

	public void csGetWorldBossReward(){
		sfs.send(new ExtensionRequest("gwbr", null), true);
	}

	public void csGetWorldBossStatus(){
		sfs.send(new ExtensionRequest("gwbd", null), true);
	}
	/**
	 * Unlike csAttack, no target id is sent; the "ecwb" reply records whether the player's hero
	 * died.
	 */
	public void csAttackBoss(SFSArray troop, SFSArray formation){
		ISFSObject param = new SFSObject();
		param.putSFSArray("a", troop);
		if (AppData.getInstance().getSwitchData().isFormationEnable() ){
			param.putSFSArray("heroMatrix", formation);
		}
		sfs.send(new ExtensionRequest("cwb", param),true);
	}

	@Override
	public void dispatch(BaseEvent event) throws SFSException {
		// Only extension responses are handled; the cmd string selects a branch and params holds
		// the reply object.
		if (event.getType().equalsIgnoreCase("extensionResponse")) {

			String cmd = event.getArguments().get("cmd").toString();
			// Any extension reply closes the progress dialog, including replies to requests that
			// never showed it.
			CommonProgressDialog.clseProgresss();
			ISFSObject params = (SFSObject) event.getArguments().get("params");
			if ("enb".equals(cmd)) {
				SFSArray mapData = (SFSArray) params.getSFSArray("ela");
				// The "enb" layout centres on the player's city coordinates.
				int rx = AppData.getInstance().getCityInfo().getX();
				int ry = AppData.getInstance().getCityInfo().getY();
				FormulaUtil.initMap(mapData, rx, ry);
				sendDlgEvent(NotificationConst.N_GETMAPDATA, mapData);
			}else if ("ecwb".equals(cmd)){
				// Only status 0 is processed; a battle_result of 1 marks the player alive, 2 marks
				// it dead, and other values leave the flag as it was.
				int status = params.getInt("status");
				if (status == 0) {
					int ret = params.getInt("battle_result");
					if (ret == 1) {
						AppData.getInstance().getBossData().setMyDead(false);
					} else if (ret == 2) {
						AppData.getInstance().getBossData().setMyDead(true);
					}
					String jsonStr = params.getUtfString("battle_info");
					NotificationCenter.sharedNotifCenter().postNotification("boss_challenge_result", jsonStr);
					// For a result of 2 the alert is posted to the UI thread with runOnUiThread,
					// and confirming it opens BossInfoDialog.
					if (ret == 2){
						GameContext.getActivityInstance().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								DialogUtil.showConfrimAlert(R.string.hero_dead_info, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										new BossInfoDialog(GameContext.getActivityInstance(), MapLogic.this).show();
										dialog.dismiss();
									}
								}, null);
							}
						});
					}
				}
			} else if ("egwbd".equals(cmd)){
				// When the boss switch is off the whole reply is ignored, so boss data and the
				// countdown stay unchanged.
				if (AppData.getInstance().getSwitchData().isOpenBoss()){
					int leftTime = params.getInt("next_boss_cold_down");
					int rewardReceived = params.getInt("reward_status");
					BossData bossData = AppData.getInstance().getBossData();
					bossData.setStatus(params.getInt("boss_status"));
					bossData.setNextBossTime(leftTime);
					bossData.setCurrentBossAliveTime(params.getInt("boss_active_cold_down"));
					bossData.setHp(params.getInt("boss_blood_progress"));
					bossData.setTotalHp(params.getInt("boss_blood_max"));
					// The presence of killer_info alone marks the boss dead with zero hp; each
					// missing name falls back to null and each missing ratio to 0.
					if (params.containsKey("killer_info")){
						ISFSObject killer_info = params.getSFSObject("killer_info");
						bossData.setKillerName(killer_info.containsKey("killer_nickname")?killer_info.getUtfString("killer_nickname"):null);
						bossData.setToperName0(killer_info.containsKey("toper_nickname_0")?killer_info.getUtfString("toper_nickname_0"):null);
						bossData.setToperName1(killer_info.containsKey("toper_nickname_1")?killer_info.getUtfString("toper_nickname_1"):null);
						bossData.setToperName2(killer_info.containsKey("toper_nickname_2")?killer_info.getUtfString("toper_nickname_2"):null);
						bossData.setToperPercent0(killer_info.containsKey("damage_ratio_0")?killer_info.getFloat("damage_ratio_0"):0);
						bossData.setToperPercent1(killer_info.containsKey("damage_ratio_1")?killer_info.getFloat("damage_ratio_1"):0);
						bossData.setToperPercent2(killer_info.containsKey("damage_ratio_2")?killer_info.getFloat("damage_ratio_2"):0);
						bossData.setHp(0);
						bossData.setDead(true);
						// The counter makes N_BOSS_DEAD fire only on the first reply that carries
						// killer_info; later replies still refresh the names but send no event,
						// and clearing mHasBossTime lets the next reply schedule a fresh
						// countdown.
						bossData.increaseDeadInfoCount();
						if (bossData.getDeadInfoCount() == 1 ){
							sendDlgEvent(NotificationConst.N_BOSS_DEAD, bossData);
							this.mHasBossTime = false;
						}
					}
					// A reward_status of 0 shows the reward button; every other value, including 1
					// and 2, hides it.
					if (rewardReceived == 0){
						sendDlgEvent(NotificationConst.N_BOSS_SHOW_REWARD_BTN, null);
					}else if (rewardReceived == 1){
						sendDlgEvent(NotificationConst.N_BOSS_HIDE_REWARD_BTN, null);
					}else if (rewardReceived == 2){
						sendDlgEvent(NotificationConst.N_BOSS_HIDE_REWARD_BTN, null);
					}
					else {
						sendDlgEvent(NotificationConst.N_BOSS_HIDE_REWARD_BTN,null);
					}
					NotificationCenter.sharedNotifCenter().postNotification("boss_info_update", null);
					// Only the first reply after construction or after a kill report schedules
					// tips; later status replies just update the data.
					if (!this.mHasBossTime){
						this.mHasBossTime = true;
						sendDlgEvent(NotificationConst.N_BOSS_START_COUNTDOWN, null);
						// schedule tips 10, 5 and 1 minutes before the next boss
						long delayTime =leftTime*1000-10*60*1000;
						Message msg = null;
						if (delayTime >= 0){
							msg = new Message();
							// All tips share what 15003 and carry their minute count in arg1, and
							// removeEvent clears messages with that what.
							msg.what = 15003;
							msg.arg1 = 10;
							dlgHandler.sendMessageDelayed(msg,delayTime);
						}
						Log.d("boss10", String.valueOf(delayTime/1000)+"s");
						delayTime =leftTime*1000-5*60*1000;
						if (delayTime >= 0){
							msg = new Message();
							msg.what = 15003;
							msg.arg1 = 5;
							dlgHandler.sendMessageDelayed(msg,delayTime);
						}
						Log.d("boss5", String.valueOf(delayTime/1000)+"s");
						delayTime =leftTime*1000-1*60*1000;
						if (delayTime >= 0){
							msg = new Message();
							msg.what = 15003;
							msg.arg1 = 1;
							dlgHandler.sendMessageDelayed(msg,delayTime);
						}
					}
				}
			} else if ("egrabi".equals(cmd)){
				// Status 0 replaces the rank list and the player's damage, rank and
				// colding_seconds value in BossData, then posts boss_ranklist_result for
				// listeners.
				int status = params.getInt("status");
				if (status == 0) {
					BossData bossData = AppData.getInstance().getBossData();
					SFSObject data = (SFSObject) params.getSFSObject("data");
					ISFSArray rankList = data.getSFSArray("rank_list");
					List<BossData.Rank> list = BossData.Rank.fromSFSArray(rankList);
					bossData.setRankList(list);
					bossData.setMyHurt(data.getInt("damage"));
					bossData.setMyRank(data.getInt("rank"));
					bossData.setResurrectionTime(data.getInt("colding_seconds"));
					NotificationCenter.sharedNotifCenter().postNotification("boss_ranklist_result", null);
				}
			} else if ("egwbr".equals(cmd)) {
				int status = params.getInt("status");
				Log.d("boss", "ECHO_GET_WORLD_BOSS_REWARD");
				if (status == 0) {
					// The reward board is shown with the reply's prestige, and then the same value
					// is added to the city's current prestige; money is added directly.
					SFSObject direct = (SFSObject) params.getSFSObject("reward_direct_use");
					int money = direct.getInt("money");
					int scroll = direct.getInt("prestige");
					DialogUtil.showRewardBoard(params.getSFSArray("reward_item"), 0, money, scroll);
					scroll += AppData.getInstance().getCityInfo().getPrestige();
					AppData.getInstance().getCityInfo().addMoney(money);
					AppData.getInstance().getCityInfo().setPrestige(scroll);
					sendDlgEvent(15008, null);
				}else if (status == 54){
					sendDlgEvent(NotificationConst.N_BOSS_NOT_JOIN,null);
					Log.d("boss", "STATUS_NOT_JOIN_KILL_BOSS");
				}else if (status == 55){
					sendDlgEvent(NotificationConst.N_BOSS_REWARD_HAS_RECEIVED,null);
					Log.d("boss", "STATUS_REWARD_RECEIVED");
				}
			} else if ("el".equals(cmd)) {
				// Unlike "enb", the "el" layout centres on requestX and requestY from the last
				// getMapData(x, y).
				SFSArray mapData = (SFSArray) params.getSFSArray("ela");
				FormulaUtil.initMap(mapData, requestX, requestY);
				sendDlgEvent(NotificationConst.N_GETMAPDATA, mapData);
			} else if ("epi".equals(cmd)) {
				this.sendDlgEvent(NotificationConst.N_GET_POINT_INFO, params);
			} else if ("est".equals(cmd)
					|| "estw".equals(cmd)
					|| "ear".equals(cmd)) {
				// The "est", "estw" and "ear" replies share one handler; status 0 builds the march
				// entry from y, i and t.
				int errId = params.getInt("status");
				if (errId == 0) {
					UpgradeData upgradeData = new UpgradeData();
					upgradeData.setType(params.getInt("y"));
					upgradeData.setId(params.getInt("i"));
					upgradeData.setTime(params.getInt("t")); 
					// Start and target coordinates are only filled when location is present;
					// otherwise the march carries no position info.
					boolean hasMarchInfo = params.containsKey("location");
					if (hasMarchInfo){
						ISFSObject location = params.getSFSObject("location");
						upgradeData.setHasMarchInfo(true);
						upgradeData.setSx(location.getInt("x"));
						upgradeData.setSy(location.getInt("y"));
						upgradeData.setTx(location.getInt("ox"));
						upgradeData.setTy(location.getInt("oy"));
					}
					CityInfoData cityData = AppData.getInstance().getCityInfo();
					cityData.updateMarchDataMap(upgradeData);
					// The value of t times 1000 is persisted per server, user and march id; for
					// example t = 120 stores 120000 under the key serverId,userId,marchId.
					SharedPreferences sp = GameContext.getActivityInstance().getSharedPreferences("march_data", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					String key = cityData.getServerId() + "," + cityData.getUserId() + "," + upgradeData.getId();
					editor.putLong(key, upgradeData.getTime()*1000L);
					// commit writes synchronously, so the value is stored before the success event
					// is sent.
					editor.commit();
					sendDlgEvent(NotificationConst.N_ATTACK_SUCCESS, upgradeData);
					// Gold is charged only for speed-up marches: every "estw" reply and "ear"
					// replies after a speed-up request. When the request used a card pack, the
					// flag is cleared instead and no gold is taken.
					if ("estw".equals(cmd) || ("ear".equals(cmd) && isSpeedUpForAttackTreasure)) {
						if(this.marchUseCard){
							this.marchUseCard = false;
						}else{
							//减钱
							AppData.getInstance().getCityInfo().decreaseGold(10);
						}
					}
					
					// March types 150 and 151 each report a distinct action completion to
					// AdTapjoy.
					if(upgradeData.getType() == 150){
						AdTapjoy.onActionComplete("TAPJOY_ACTION_ID_150");
					}else if(upgradeData.getType() == 151){
						AdTapjoy.onActionComplete("TAPJOY_ACTION_ID_151");
					}
					// Any successful march clears the city's protection state locally.
					AppData.getInstance().getCityInfo().setInProtection(false);
					// When present, pvp_times is forwarded with handler code 18007.
					if (params.containsKey("pvp_times")) {
						this.sendDlgEvent(18007, params.getInt("pvp_times"));
					}
				} else if (errId == 5) { // oases
					DialogUtil.showConfrimAlertDlg(R.string.STATUS_ERROR_OASIS_ZERO);
				} else if (errId == 1) { // march limited
					// 判断出征队列上限时进行统计
					if (CommonUtil.checkAB("improve_items_use_A")) {
						// Under the improve_items_use_A test group the player sees an item board
						// limited to item id 11 instead of the plain limit alert; the board is
						// built on the UI thread and the click is tracked.
						GameContext.getActivityInstance().runOnUiThread(
								new Runnable() {
									@Override
									public void run() {
										//Make an item board filtered to item 11
										ItemBoard ib = new ItemBoard(GameContext.getActivityInstance());
										ib.setText(GameContext.getActivityInstance().getResources().getString(R.string.march_queue_full));
										List<Integer> filter = new ArrayList<Integer>();
										filter.add(11);
										ib.setFilter(filter);
										ib.show();
										CloudAnalysisUitl.trackClickEvent("UI_Other", "ItemBoard", "AttackQueue");
									}
								});
					} else {
						DialogUtil.showConfrimAlertDlg(R.string.STATUS_ERROR_MARCH_LIMIT_EXCEED);
					}
				} else if (errId == 8) {
					DialogUtil.showConfrimAlertDlg(R.string.STATUS_ERROR_PROTECT_ATT);
				} else if (errId == 9) {
					DialogUtil.showConfrimAlertDlg(R.string.STATUS_ERROR_PROTECT_DEF);
				} else if (errId == 11) {
					DialogUtil.showConfrimAlertDlg(R.string.STATUS_ERROR_BETTLE_NOW);
				} else if (errId == 21) {
					DialogUtil.showConfrimAlertDlg(R.string.STATUS_ERROR_IN_SAME_ALLIANCW);
				} else if (errId == 17) {
					DialogUtil.showConfrimAlertDlg(R.string.STATUS_ERROR_OCCUPY_LIMIT);
				} else if (errId == 16) {
					// Codes 16 and 41 use the generic error dialog keyed by the status; 74 and any
					// unlisted code show the same march_error alert.
					DialogUtil.showErrorMessageDialog(16);
				} else if (errId == 41) {
					DialogUtil.showErrorMessageDialog(41);
				} else if (errId == 74) {
					DialogUtil.showConfrimAlertDlg(R.string.march_error);
				} else {
					// 出征失败
					DialogUtil.showConfrimAlertDlg(R.string.march_error);
				}
			} else if ("egot".equals(cmd)) { // oases enemy info
				this.sendDlgEvent(NotificationConst.N_GET_OASES_ENEMY, params);
			} else if ("ecbf".equals(cmd)) {
				// Here success is status 1, not 0 as in most other replies.
				int errId = params.getInt("status");
				if (errId == 1 ) {
					AppData.getInstance().getCityInfo().setArcherNum(params.getInt("archer"));
					AppData.getInstance().getCityInfo().setCavalryNum(params.getInt("cavalry"));
					AppData.getInstance().getCityInfo().setInfantryNum(params.getInt("infantry"));
					AppData.getInstance().getCityInfo().setCatapultNum(params.getInt("catapult"));
					sendDlgEvent(NotificationConst.N_CALLBACK_WILD, null);
				} else {
					DialogUtil.showToastErrMsg(errId);
				}
			} else if ("efp".equals(cmd)) {
				this.sendDlgEvent(NotificationConst.N_MARCH_CMP, null);
			} else if ("esc".equals(cmd)) {
				int sta = params.getInt("status");
				// Scouting also treats 1 as success, and only then is the remembered scout cost
				// deducted and the reply forwarded; status 3 uses the generic error dialog, and
				// any other status shows a failure alert.
				if (sta == 1) {
					AppData.getInstance().getCityInfo().decreaseMoney(mMoney);
					this.sendDlgEvent(NotificationConst.N_DETECT, params);
				} else if(params.getInt("status") == 3) {
					DialogUtil.showErrorMessageDialog(3);
				} else {
					DialogUtil.showConfrimAlertDlg(R.string.map_investigate_failure);
				}
			} else if ("etmc".equals(cmd)) {
				int sta = params.getInt("status");
				if (sta == 0) {
					this.sendDlgEvent(NotificationConst.N_MOVE_MAIN_CITY, params);
				}else {
					if(params.containsKey("type")){
						int type = params.getInt("type");
						if (type == 1) {
							DialogUtil.showToast(R.string.move_city_failed_1);
						}else if (type == 2) {
							DialogUtil.showToast(R.string.move_city_failed_2);
						}
						else if (type == 3) {
							DialogUtil.showToast(R.string.move_city_failed_3);
						}
					}else {
						DialogUtil.showErrorMessageDialog(sta);
					}
					
				}
			}else if("egri".equals(cmd)){
				this.sendDlgEvent(NotificationConst.N_GET_TREASUERE_INFO,params);
			}
			else if("ewm".equals(cmd)){
				// Both success and failure forward params as N_GET_DIG_INFO; operation type 3
				// additionally shows a reward board with the money value.
				int sta = params.getInt("status");
				if (sta == 0) {
					int operate_type = params.getInt("operation_type");
					if (operate_type == 3) {
						int moneyLv = params.getInt("money");
						DialogUtil.showRewardBoard(null, 0, moneyLv, 0);
					}
					this.sendDlgEvent(NotificationConst.N_GET_DIG_INFO, params);
				}else{
					this.sendDlgEvent(NotificationConst.N_GET_DIG_INFO, params);
				}
			}
			else if("erei".equals(cmd)){
				// Money and gold are deducted using the values stored by the last
				// csReinforceToTarget, because this handler reads no amounts from the reply.
				int sta = params.getInt("status");
				if (sta == 0) {
					AppData.getInstance().getCityInfo().decreaseMoney(reinforceMoney);
					AppData.getInstance().getCityInfo().decreaseGold(reinforceGold);
					DialogUtil.showToast(R.string.map_reinforce_success);
					this.sendDlgEvent(NotificationConst.N_REINFORCE_SUCCESS, null);
				} else if(sta == 1) { //castle is full
					DialogUtil.showConfrimAlertDlg(R.string.map_reinforce_is_full);
				}else if(sta == 3 || sta == 16){
					DialogUtil.showErrorMessageDialog(sta);
				}
				else if(sta == 7) { //not your ally
					DialogUtil.showConfrimAlertDlg(R.string.map_reinforce_not_your_ally);
				}
				else if (sta == 22) { // don't have stationed trooped
					DialogUtil.showConfrimAlertDlg(R.string.map_reinforce_no_stationed);
				}else{
					DialogUtil.showConfrimAlertDlg(R.string.STATUS_ERROR_OP_FAILURE);
				}
			}
			else if("ebvpt".equals(cmd)){
				int sta = params.getInt("status");
				if(sta == 0){
					// 扣除5金币
					AppData.getInstance().getCityInfo().decreaseGold(5);
					if (params.containsKey("pvp_times")) {
						this.sendDlgEvent(NotificationConst.N_BUY_PVP_ATTACK_TIMES,params.getInt("pvp_times"));	
					}
				}
			}
			else if("epdw".equals(cmd)) {	
				// pvp_expire_time is forwarded as N_PVP_DECLARE_WAR without a status check.
				int times = params.getInt("pvp_expire_time");
				this.sendDlgEvent(NotificationConst.N_PVP_DECLARE_WAR,times);
			}
			else {
				// Other commands only log a warning and change no state.
				Log.w("MapLogic", "unhandled cmd " + cmd);
			}
		}
	}

	@Override
	public void removeEvent() {
		// Detaching stops further dispatch calls, and removing pending 15003 messages stops boss
		// tips already scheduled by the "egwbd" handler from firing later.
		this.sfs.removeEventListener("extensionResponse", this);
		if(this.dlgHandler.hasMessages(15003)){
			this.dlgHandler.removeMessages(15003);
		}
	}

	/**
	 * buy pvp attack times
	 */
	public void csBuyPvpAttackTimes() {
		// An "ebvpt" reply with status 0 deducts gold and forwards pvp_times when present.
		ISFSObject param = new SFSObject();
		ExtensionRequest request = new ExtensionRequest(
				"bvpt", param);
		this.sfs.send(request);
	}
	
	/**
	 * 
	 * @param def_id 被攻打的城池id
	 */
	public void csDeclareWar(int def_id){		
		// The "epdw" reply forwards pvp_expire_time to the dialogs.
		ISFSObject param = new SFSObject();
		param.putInt("def_id", def_id);
		ExtensionRequest request = new ExtensionRequest(
				"pdw", param);
		this.sfs.send(request);
	}
	
	/**
	 * Sent as "wm"; the "ewm" reply is forwarded as N_GET_DIG_INFO whatever its status.
	 */
	public void csDig(int operation_type,int mid) {
		ISFSObject param = new SFSObject();
		param.putInt("operation_type", operation_type);
		param.putInt("mid", mid);
		ExtensionRequest request = new ExtensionRequest(
				"wm", param);
		this.sfs.send(request,true);
	}
	
	/**
	 * 挖矿的时候  检查CD 看看有没有兵
	 * @param hasMarch
	 * @return whether digging is possible
	 */
	public boolean canDig(boolean hasMarch){
		// The checks run in order: an active mine cooldown takes precedence over the no-troops
		// message, so at most one toast is shown, and true is returned only when the cooldown is 0
		// or less and hasMarch is true.
		boolean result = false;
		if(AppData.getInstance().getCityInfo().getDig_next_mine_cd() > 0){
			String tips = CommonUtil.getStringName(R.string.map_dig_next_mine_cd_label);
			DialogUtil.showToast(tips+DateUtil.changeMillisToTime(AppData.getInstance().getCityInfo().getDig_next_mine_cd()));
		}
		else if (!hasMarch) {
			DialogUtil.showToast(R.string.map_dig_tips);
		}else {
			result = true;
		}
		
		return result;
		
	}
}
