/*
 * Sends upgrade, training, speed-up, finish and city requests to the extension server and turns
 * the replies into local changes and dialog events. The local changes are resource deductions,
 * troop counts, tips and the resources of AppData's city. The constructor registers the listener
 * and starts a world-chat poll on the dialog handler. Some replies need values saved by the
 * request that caused them: speed-up replies reuse fastId and fastCoin, and the shortfall retry
 * reuses itemId. removeEvent stops both the listener and the poll.
 */
package com.lorvorix.empire.logic;

import android.os.Handler;
import android.util.Log;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;
import com.lorvorix.empire.common.constant.NotificationConst;
import com.lorvorix.empire.common.dialog.CommonProgressDialog;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.common.util.FormulaUtil;
import com.lorvorix.empire.data.ActivityRewardData;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.ChatItemData;
import com.lorvorix.empire.data.CityInfoData;
import com.lorvorix.empire.data.UpgradeData;

import java.util.List;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.requests.ExtensionRequest;

public class UpgradeLogic extends CommonLogic implements IEventListener {
	
	/**
	 * Checked by the chat poll on each run; once true, the poll stops rescheduling itself.
	 */
	private boolean isRemoved = false;
	/**
	 * Starts at 0, is updated from "egwc" replies, and is sent with each poll.
	 */
	private int lastChatMsgId = 0;
	/**
	 * fastCoin and fastId are set by both speed requests and passed back with their replies, so a
	 * second request before a reply overwrites them.
	 */
	private int fastCoin;
	private int fastId;
	/**
	 * Item type from the last csUpgrade(int); stays 0 if that never ran.
	 */
	private int itemId = 0;
	
	public UpgradeLogic(final Handler dlgHandler) {
		super(dlgHandler);
		sfs.addEventListener(SFSEvent.EXTENSION_RESPONSE, this);
		// The Runnable reposts itself every 30000 ms, so the first poll runs after 1 s and later
		// ones every 30 s; a run already queued when removal happens just returns.
		dlgHandler.postDelayed(new Runnable() {
			@Override public void run() {
				if(!isRemoved) {
					csChatWorldGet(lastChatMsgId);
					dlgHandler.postDelayed(this, 30000);
				}
			}
		}, 1000);
	}

	@Override
	public void dispatch(BaseEvent event) throws SFSException {
		if(event.getType().equalsIgnoreCase(SFSEvent.EXTENSION_RESPONSE)) {
			String cmd = event.getArguments().get("cmd").toString();
			ISFSObject param = (SFSObject) event.getArguments().get("params");
			
			// The six upgrade replies share one path: close the progress dialog, stop on error,
			// deduct resources with amount 0, refresh resources when "ns" is present, then notify.
			if("ebru".equals(cmd) || "ewhu".equals(cmd) || "embu".equals(cmd) || "ebu".equals(cmd) || "ecwu".equals(cmd) || "etcu".equals(cmd)) {
				CommonProgressDialog.clseProgresss();
				// statusError shows its own dialog, so this branch only skips the event.
				if (!statusError(param)) {
					UpgradeData up = UpgradeData.fromUpgradeOrTrain(param);
					FormulaUtil.deductResourceFromUpdateOrProduce(up.getType(), 0);
					if(param.containsKey("ns")) {
						SFSObject ns = (SFSObject) param.getSFSObject("ns");
						FormulaUtil.doRefreshRes(ns);
					}
					sendDlgEvent(NotificationConst.N_UPGRADE, up);
				}
			} else if("ef".equals(cmd)) {
				if (!statusError(param)) {
					// The id and coin come from the last speed request, not from the reply.
					sendDlgEvent(NotificationConst.N_UPGRADE_SPEED, param, fastId, fastCoin);
				}
			} else if("efp".equals(cmd)) {
				if (!statusError(param)) {
					SFSArray tipsArray = (SFSArray) param.getSFSArray("tips");
					List<UpgradeData> tipList = UpgradeData.fromSyncTips(tipsArray);
					// The server's tip list replaces the city's tips before the event goes out.
					AppData.getInstance().getCityInfo().setTips(tipList);
					sendDlgEvent(NotificationConst.N_FINISH_TIP, tipList);
				}
			} else if("et".equals(cmd)) {
				if (!statusError(param)) {
					UpgradeData training = UpgradeData.fromUpgradeOrTrain(param);
					// Training deducts cost for the trained amount and adds that same amount to
					// the city's troops.
					FormulaUtil.deductResourceFromUpdateOrProduce(training.getType(), training.getAmount());
					AppData.getInstance().getCityInfo().addTroop(training.getAmount());
					sendDlgEvent(NotificationConst.N_TRAINING, training);
				}
			} else if("eft".equals(cmd)) {
				CommonProgressDialog.clseProgresss();
				if (!statusError(param)) {
					sendDlgEvent(NotificationConst.N_SP_TRAINING, param, fastId, fastCoin);
				}
			} else if("egof".equals(cmd)) {
				sendDlgEvent(NotificationConst.N_GET_ALL_WILD,param);
			} else if("ca".equals(cmd)) {
				sendDlgEvent(NotificationConst.N_BE_ATTACKED,param);
			} else if("cra".equals(cmd)) {
				sendDlgEvent(NotificationConst.N_BE_ATTACKED_BY_ROBBER,param);
			} else if("co".equals(cmd)) {
				// "co" raises the same event as "ca".
				sendDlgEvent(NotificationConst.N_BE_ATTACKED,param);
			} else if("cma".equals(cmd)) {
				sendDlgEvent(NotificationConst.N_OTHER_PEOPLE_CANCEL_ATTACK,param);
			} else if("cl".equals(cmd)) {
				sendDlgEvent(NotificationConst.N_SC_CL,param);
			} else if("br".equals(cmd)) {
				String str = param.getUtfString("a");
				sendDlgEvent(NotificationConst.N_BATTLE_RESULT,str);
			} else if("nt".equals(cmd)) {
				sendDlgEvent(NotificationConst.N_NEW_COMPLETE_TASK,param);
			} else if("p".equals(cmd)) {
				sendDlgEvent(NotificationConst.N_PRESTIGE_INCREASEMENT,param);
			} else if("egwc".equals(cmd)) {
				SFSArray ary = (SFSArray) param.getSFSArray("list");
				// Only the last entry is used. With three messages, index 2 becomes the
				// "name:content" text and its id becomes the next poll's id. An empty list sends
				// nothing.
				if(ary.size() > 0) {
					ChatItemData chatData = ChatItemData.fromSFSObject(ary.getSFSObject(ary.size() - 1));
					lastChatMsgId = chatData.getId();
					String showText = new StringBuilder()
							.append(chatData.getUserName()).append(":")
							.append(chatData.getContent()).toString();
					sendDlgEvent(NotificationConst.N_WORLD_CHAT_TOP, showText);
				}
			} else if("rr".equals(cmd)) {
				// Overwrites seven city values straight from the reply without sending any event;
				// "coin" goes to money.
				CityInfoData city = AppData.getInstance().getCityInfo();
				city.setGold(param.getInt("gold"));
				city.setCrop(param.getInt("crop"));
				city.setStone(param.getInt("stone"));
				city.setWood(param.getInt("wood"));
				city.setMoney(param.getInt("coin"));
				city.setIron(param.getInt("iron"));
				city.setFreePerson(param.getInt("free"));
			} else {
				Log.w("UpgradeLogic", "return cmd " + cmd + " has not be handled");
			}
		}
	}
	
	/**
	 * Any status above 0 counts as an error; a missing status or 0 counts as success. Status 2
	 * shows a dialog only when "lr" is present, and its confirm action resends the upgrade. Status
	 * 2 without "lr" returns true silently. Any other positive status shows the error dialog for
	 * that code.
	 */
	private boolean statusError(ISFSObject param) {
		boolean result = false;
		if(param.containsKey("status") && param.getInt("status") > 0) {
			result = true;
			// status 2: not enough resources, offer to make up the shortfall
			if(param.getInt("status") == 2) {
				if(param.containsKey("lr")) {
					final SFSArray ary = (SFSArray) param.getSFSArray("lr");
					// mr and ng are final so the confirm Runnable can capture them.
					final SFSArray mr = (SFSArray) param.getSFSArray("mr");
					final int ng = param.getInt("ng");
					List<ActivityRewardData> list = ActivityRewardData.setUpgradeRes(ary);
					DialogUtil.showUpgradeNotEnoughRes(list, ng, new Runnable() {
						public void run() {
							csUpgrade(ng, mr);
						}
					});
					
				}
			} else {
				DialogUtil.showErrorMessageDialog(param.getInt("status"));
			}
		}
		
		return result;
	}

	public void csUpgrade(int itemId) {
		ISFSObject obj = new SFSObject();
		this.itemId = itemId;
		obj.putInt("type", itemId);
		sfs.send(new ExtensionRequest("u", obj), true);
	}
	
	/**
	 * Retry request for a shortfall: type comes from itemId, "nu" is fixed at 2, and ng and mr
	 * come from the status-2 reply.
	 */
	public void csUpgrade(int ng, SFSArray mr) {
		ISFSObject obj = new SFSObject();
		obj.putInt("type", itemId);
		obj.putInt("nu", 2);
		obj.putInt("ng", ng);
		obj.putSFSArray("mr", mr);
		sfs.send(new ExtensionRequest("u", obj), true);
	}

	public void csSpeedUpgrade(int fastType, int type, int coin) {
		ISFSObject obj = new SFSObject();
		obj.putInt("f", fastType);
		obj.putInt("t", type);
		obj.putInt("c", coin);
		fastId = type;
		fastCoin = coin;
		sfs.send(new ExtensionRequest("f", obj), true);
	}
	
	public void csTraining(int type, int count) {
		ISFSObject obj = new SFSObject();
		obj.putInt("amount", count);
		obj.putInt("type", type);
		sfs.send(new ExtensionRequest("t", obj), true);
	}
	
	/**
	 * Uses the same "f" request as csSpeedUpgrade with an added "a" count, and overwrites the same
	 * saved fields.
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
	}

	/**
	 * Raises the level locally right after sending, without waiting for the "efp" reply.
	 */
	public void csFinishTip(int id, int type) {
		ISFSObject obj = new SFSObject();
		obj.putInt("i", id);
		obj.putInt("y", type);
		sfs.send(new ExtensionRequest("fp", obj));
		FormulaUtil.increaseLevel(type,0,0);
	}
	
	/**
	 * Sends the same "fp" request as csFinishTip but raises the soldier count locally instead of
	 * the level.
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
		// Setting the flag also ends the chat poll started in the constructor.
		isRemoved = true;
		sfs.removeEventListener(SFSEvent.EXTENSION_RESPONSE, this);
	}

	public void csCityInfo() {
		ISFSObject obj = new SFSObject();
		sfs.send(new ExtensionRequest("gci",obj));
	}
	
	public void csGetAllWild() {
		ISFSObject obj = new SFSObject();
		sfs.send(new ExtensionRequest("gof",obj));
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

	//------世界聊天-------
	public void csChatWorldGet(int cid) {
		// The reply arrives as "egwc"; sending the last seen id is what lets dispatch track the
		// newest message.
		ISFSObject obj = new SFSObject();
		obj.putInt("id", cid);
		sfs.send(new ExtensionRequest("gwc", obj), false);
	}

}
