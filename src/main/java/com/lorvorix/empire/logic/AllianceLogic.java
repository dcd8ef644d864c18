/*
 * Sends alliance requests to the game server as SmartFox extension requests, then turns the
 * replies into dialog events and updates to the shared AppData city state. Each cs method
 * registers this object for EXTENSION_RESPONSE and sends a command. dispatch matches the reply
 * command, which is the request command with an e prefix, such as gai and egai. Most reply
 * branches remove the listener once they have handled the reply, so every request adds it again
 * before sending. Donation amounts are held in two fields between the ad request and its ead
 * reply, so the reply can deduct them from the city's balances.
 */
package com.lorvorix.empire.logic;

import android.os.Handler;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;
import com.lorvorix.empire.common.constant.NotificationConst;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.manager.GameScene;
import com.lorvorix.empire.common.manager.NotificationCenter;
import com.lorvorix.empire.common.scene.MainScene;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.core.util.DebugLog;
import com.lorvorix.empire.data.AllianceData;
import com.lorvorix.empire.data.AllianceInfoData;
import com.lorvorix.empire.data.AppData;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.requests.ExtensionRequest;

public class AllianceLogic extends CommonLogic implements IEventListener {

	/**
	 * Values for the search_type byte that csAllianceGetBattleReport sends; the reply comes back
	 * as egapl and its pvp_list array is forwarded.
	 */
	public static final byte SEARCH_REPORT_ALL = 0;
	public static final byte SEARCH_REPORT_BY_NICKNAME = 1;
	public static final byte SEARCH_REPORT_BY_TIME = 2;
	/**
	 * These fields add up the amounts of the csDonateWithMoney calls sent until the next "ead"
	 * reply arrives, so a second donation sent before that reply is deducted with the first.
	 */
	private int donteGold = 0;
	private int donteMoney = 0;

	/**
	 * Only hands the dialog handler to CommonLogic and registers nothing; each request method adds
	 * the listener itself because dispatch removes it after most replies.
	 */
	public AllianceLogic(Handler dlgHandler) {
		super(dlgHandler);
	}

	// 联盟信息
	public void csAllianceInfo() {
		// Sends an empty payload; the egai reply says whether the player has an alliance and
		// carries its info and reward data.
		sfs.addEventListener(SFSEvent.EXTENSION_RESPONSE, this);
		ISFSObject sfsObject = new SFSObject();
		sfs.send(new ExtensionRequest("gai", sfsObject), true);
	}

	// 联盟列表
	public void csAllianceList(int page) {
		sfs.addEventListener(SFSEvent.EXTENSION_RESPONSE, this);
		ISFSObject sfsObject = new SFSObject();
		// The page number goes to the server as given; the efa reply is parsed into AllianceData
		// and posted as N_AN_LIST.
		sfsObject.putInt("page", page);
		sfs.send(new ExtensionRequest("fa", sfsObject), true);
	}

	// 联盟申请
	public void csAllianceJoin(String name) {
		sfs.addEventListener(SFSEvent.EXTENSION_RESPONSE, this);
		ISFSObject sfsObject = new SFSObject();
		sfsObject.putUtfString("name", name);
		sfs.send(new ExtensionRequest("aa", sfsObject), true);
	}

	// 拒绝联盟申请
	public void csAllianceDisagree(int aid) {
		sfs.addEventListener(SFSEvent.EXTENSION_RESPONSE, this);
		ISFSObject sfsObject = new SFSObject();
		// Rejects the application identified by aid; the eraa status is forwarded unchanged, just
		// as paa in csAllianceAgree maps to epaa and N_AN_AGREEUSER.
		sfsObject.putInt("aid", aid);
		sfs.send(new ExtensionRequest("raa", sfsObject), true);
	}

	// 同意联盟申请
	public void csAllianceAgree(int aid) {
		sfs.addEventListener(SFSEvent.EXTENSION_RESPONSE, this);
		ISFSObject sfsObject = new SFSObject();
		sfsObject.putInt("aid", aid);
		sfs.send(new ExtensionRequest("paa", sfsObject), true);
	}

	// 联盟创建
	public void csAllianceCreate(String name) {
		sfs.addEventListener(SFSEvent.EXTENSION_RESPONSE, this);
		ISFSObject sfsObject = new SFSObject();
		sfsObject.putUtfString("name", name);
		sfs.send(new ExtensionRequest("ca", sfsObject), true);
	}

	// 联盟申请列表
	public void csAllianceApplyList() {
		sfs.addEventListener(SFSEvent.EXTENSION_RESPONSE, this);
		ISFSObject sfsObject = new SFSObject();
		sfs.send(new ExtensionRequest("gaa", sfsObject), true);
	}

	// 联盟成员列表
	public void csAllianceMemberList(int page) {
		sfs.addEventListener(SFSEvent.EXTENSION_RESPONSE, this);
		ISFSObject sfsObject = new SFSObject();
		sfsObject.putInt("page", page);
		sfs.send(new ExtensionRequest("gam", sfsObject), true);
	}

	// 联盟查询
	public void csSearchAlliance(String string) {
		sfs.addEventListener(SFSEvent.EXTENSION_RESPONSE, this);
		ISFSObject sfsObject = new SFSObject();
		sfsObject.putUtfString("search", string);
		sfs.send(new ExtensionRequest("sa", sfsObject), true);

	}

	// 联盟捐赠列表
	public void csAllianceDonateList(int page) {
		sfs.addEventListener(SFSEvent.EXTENSION_RESPONSE, this);
		ISFSObject sfsObject = new SFSObject();
		sfsObject.putInt("page", page);
		sfs.send(new ExtensionRequest("ra", sfsObject), true);
	}

	// 设置公告
	@Deprecated
	public void csAllianceNotice(String notice, int noticeType) {
		sfs.addEventListener(SFSEvent.EXTENSION_RESPONSE, this);
		ISFSObject sfsObject = new SFSObject();
		// This overload sends a single notice under n and lets the caller choose notice_type.
		sfsObject.putUtfString("n", notice);
		sfsObject.putInt("notice_type", noticeType);
		sfs.send(new ExtensionRequest("cn", sfsObject), true);
	}

	// 分别设置公告
	public void csAllianceNotice(String publicNotice, String privateNotice) {
		sfs.addEventListener(SFSEvent.EXTENSION_RESPONSE, this);
		ISFSObject sfsObject = new SFSObject();
		// The private notice goes under key n, the same key the single-notice overload uses, and
		// the public one under public_notice; notice_type is fixed at 2 here.
		sfsObject.putUtfString("n", privateNotice);
		sfsObject.putUtfString("public_notice", publicNotice);
		sfsObject.putInt("notice_type", 2);
		sfs.send(new ExtensionRequest("cn", sfsObject), true);
	}

	// 解散联盟
	public void csAllianceDismiss() {
		sfs.addEventListener(SFSEvent.EXTENSION_RESPONSE, this);
		ISFSObject sfsObject = new SFSObject();
		// On status 1 the eda reply clears hasalliance and the city's alliance id; csAllianceQuit
		// and its eqa reply do the same.
		sfs.send(new ExtensionRequest("da", sfsObject), true);
	}

	// 退出联盟
	public void csAllianceQuit() {
		sfs.addEventListener(SFSEvent.EXTENSION_RESPONSE, this);
		ISFSObject sfsObject = new SFSObject();
		sfs.send(new ExtensionRequest("qa", sfsObject), true);
	}

	// 联盟邮件群发
	public void csMailAllianceSend(String topic, String message) {
		// The esal reply is forwarded without removing the listener, so the listener stays
		// registered after this request.
		sfs.addEventListener(SFSEvent.EXTENSION_RESPONSE, this);
		ISFSObject sfsObject = new SFSObject();
		sfsObject.putUtfString("topic", topic);
		sfsObject.putUtfString("message", message);
		sfs.send(new ExtensionRequest("sal", sfsObject), true);
	}

	// 捐赠
	public void csDonateWithMoney(int money, int gold) {
		sfs.addEventListener(SFSEvent.EXTENSION_RESPONSE, this);
		ISFSObject sfsObject = new SFSObject();
		sfsObject.putInt("money", money);
		sfsObject.putInt("gold", gold);
		// The amounts are added up before sending so the "ead" branch of dispatch can deduct them.
		donteGold += gold;
		donteMoney += money;
		sfs.send(new ExtensionRequest("ad", sfsObject), true);
	}

	// 官职任命
	public void csAllianceSetPosition(int posId, int memberId) {
		sfs.addEventListener(SFSEvent.EXTENSION_RESPONSE, this);
		ISFSObject sfsObject = new SFSObject();
		// The member id goes under mid and the position under po, the reverse of the parameter
		// order; the easp reply is posted under event code 9023.
		sfsObject.putInt("mid", memberId);
		sfsObject.putInt("po", posId);
		sfs.send(new ExtensionRequest("asp", sfsObject), true);

	}

	// 开除盟员
	public void csAllianceKick(int memberId) {
		sfs.addEventListener(SFSEvent.EXTENSION_RESPONSE, this);
		ISFSObject sfsObject = new SFSObject();
		// The member to remove is sent under key id; the ekm status goes out as N_AN_USERKICK.
		sfsObject.putInt("id", memberId);
		sfs.send(new ExtensionRequest("km", sfsObject), true);
	}

	public void csAllianceApplyReinforce(int memberId) {
		sfs.addEventListener(SFSEvent.EXTENSION_RESPONSE, this);
		ISFSObject sfsObject = new SFSObject();
		// The member id is sent as target_uid and the payload is logged before sending; the eaar
		// reply leaves the listener registered.
		sfsObject.putInt("target_uid", memberId);
		DebugLog.i("cctest4",sfsObject.getDump());
		sfs.send(new ExtensionRequest("aar", sfsObject), true);
	}

	public void csAllianceGetReinforceInfo() {
		sfs.addEventListener(SFSEvent.EXTENSION_RESPONSE, this);
		ISFSObject sfsObject = new SFSObject();
		// The egart reply hands the whole params object to the dialog and leaves the listener
		// registered.
		sfs.send(new ExtensionRequest("gart", sfsObject), true);
		DebugLog.i("cctest4","sent");
	}

	/**
	 * Receives every extension response while registered; a command that no branch matches is
	 * ignored and leaves the listener in place.
	 */
	@Override
	public void dispatch(BaseEvent event) throws SFSException {
		// Make sure the event is EXTENSION_RESPONSE
		if ((event.getType()).equalsIgnoreCase(SFSEvent.EXTENSION_RESPONSE)) {
			String cmd = event.getArguments().get("cmd").toString();
			ISFSObject param = (SFSObject) event.getArguments().get("params");
			if ("egai".equals(cmd)) {
				SFSObject object = (SFSObject) param.getSFSObject("info");
				int hasalliance = object.getInt("hasalliance");
				AppData.getInstance().setHasalliance(hasalliance);
				// A value of 0 means no alliance, so the city's alliance id is reset to 0 and no
				// earlier id remains.
				if (hasalliance == 0) {
					AppData.getInstance().getCityInfo().setAllianceId(0);
					sendDlgEvent(NotificationConst.N_AN_NOHAS, hasalliance);
				} else {
					SFSObject sfsObject = (SFSObject) object.getSFSObject("alliance");
					AllianceInfoData anInfo = AllianceInfoData.setAnInfo(sfsObject);
					AppData.getInstance().getCityInfo().setAllianceId(anInfo.getId());
					if (object.containsKey("alliance_reward_flag")) {
						boolean flag = object.getBool("alliance_reward_flag");
						AppData.getInstance().getCityInfo().setAllianceRewardFlag(flag);
						anInfo.setRewardFlag(flag);

						// Posted through the main looper so observers of reward_flag_changed run
						// on the UI thread, not on the thread that delivers the server event.
						new Handler(GameContext.getActivityInstance().getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								NotificationCenter.sharedNotifCenter().postNotification("reward_flag_changed", null);
							}
						});

					}

					if (object.containsKey("alliance_reward_data")) {
						SFSObject rewardObj = (SFSObject) object.getSFSObject("alliance_reward_data");
						// The key order sets the index in both reward arrays: 0 wood, 1 stone, 2
						// iron, 3 crop. The chained assignment writes the same count into the
						// alliance info and the city info.
						final String[] rewardKeys = {"wood", "stone", "iron", "crop"};
						for (int i = 0; i < rewardKeys.length; i++) {
							int rewardNum = rewardObj.getInt(rewardKeys[i]);
							anInfo.rewardInfo[i] = AppData.getInstance().getCityInfo().allianceRewardInfo[i] = rewardNum;
						}
					}

					sendDlgEvent(NotificationConst.N_AN_HAS, anInfo);
				}
				sfs.removeEventListener(SFSEvent.EXTENSION_RESPONSE, this);
			} else if ("efa".equals(cmd)) {
				AllianceData data = AllianceData.setAnData(param);
				sendDlgEvent(NotificationConst.N_AN_LIST, data);
				sfs.removeEventListener(SFSEvent.EXTENSION_RESPONSE, this);
			} else if ("eaa".equals(cmd)) {
				sendDlgEvent(NotificationConst.N_AN_JOIN, param.getInt("status"));
				sfs.removeEventListener(SFSEvent.EXTENSION_RESPONSE, this);
			} else if ("eca".equals(cmd)) {
				// Creation succeeds on status 1, which also deducts 2000 money locally. Status 23
				// shows an error dialog first, and any other status only sets hasalliance to 0.
				// The alliance id is not set in this branch; egai sets it.
				int status = param.getInt("status");
				if (1 == status) {
					AppData.getInstance().setHasalliance(1);
					AppData.getInstance().getCityInfo().decreaseMoney(2000);
				} else if (23 == status) {
					DialogUtil.showErrorMessageDialog(status);
					AppData.getInstance().setHasalliance(0);
				} else {
					AppData.getInstance().setHasalliance(0);
				}
				sendDlgEvent(NotificationConst.N_AN_CREATE, status);
				sfs.removeEventListener(SFSEvent.EXTENSION_RESPONSE, this);
			} else if ("eraa".equals(cmd)) {
				sendDlgEvent(NotificationConst.N_AN_USERREJECT, param.getInt("status"));
				sfs.removeEventListener(SFSEvent.EXTENSION_RESPONSE, this);
			} else if ("epaa".equals(cmd)) {
				sendDlgEvent(NotificationConst.N_AN_AGREEUSER, param.getInt("status"));
				sfs.removeEventListener(SFSEvent.EXTENSION_RESPONSE, this);
			} else if ("egaa".equals(cmd)) {
				sendDlgEvent(NotificationConst.N_AN_GETUSER_APPLYLIST, AllianceInfoData.setAnList((SFSArray) param.getSFSArray("list")));
				sfs.removeEventListener(SFSEvent.EXTENSION_RESPONSE, this);
			} else if ("egam".equals(cmd)) {
				AllianceData data = AllianceData.setAnData(param);
				sendDlgEvent(NotificationConst.N_AN_GETUSERLIST, data);
				sfs.removeEventListener(SFSEvent.EXTENSION_RESPONSE, this);
			} else if ("era".equals(cmd)) {
				AllianceData data = AllianceData.setAnData(param);
				// Shares event code 9023 with the easp branch, whose payload is an Integer status
				// rather than AllianceData.
				sendDlgEvent(9023, data);
				sfs.removeEventListener(SFSEvent.EXTENSION_RESPONSE, this);
			} else if ("esa".equals(cmd)) {
				AllianceData data = AllianceData.setAnData(param);
				sendDlgEvent(NotificationConst.N_AN_SEARCH, data);
				sfs.removeEventListener(SFSEvent.EXTENSION_RESPONSE, this);
			} else if ("ecn".equals(cmd)) {
				sendDlgEvent(NotificationConst.N_AN_CHANGE_AM, param.getInt("status"));
				sfs.removeEventListener(SFSEvent.EXTENSION_RESPONSE, this);
			} else if ("eda".equals(cmd)) {
				int status = param.getInt("status");
				// Dismissal, like quitting, succeeds on status 1; only then are hasalliance and
				// the alliance id cleared, and other statuses are just forwarded.
				if (1 == status) {
					AppData.getInstance().setHasalliance(0);
					AppData.getInstance().getCityInfo().setAllianceId(0);
				}
				sendDlgEvent(NotificationConst.N_AN_DISMISS, status);
				sfs.removeEventListener(SFSEvent.EXTENSION_RESPONSE, this);
			} else if ("eqa".equals(cmd)) {
				int status = param.getInt("status");
				if (1 == status) {
					AppData.getInstance().setHasalliance(0);
					AppData.getInstance().getCityInfo().setAllianceId(0);
				}
				sendDlgEvent(NotificationConst.N_AN_QUIT, status);
				sfs.removeEventListener(SFSEvent.EXTENSION_RESPONSE, this);
			} else if ("ead".equals(cmd)) {
				// Unlike the create, dismiss and quit replies, a donation succeeds on status 0.
				// The dialog gets the event before the balances change. On success the summed gold
				// and money are deducted, with money going through String to Double, so 500
				// becomes 500.0.
				AllianceData data = new AllianceData();
				data.setStatus(param.getInt("status"));
				sendDlgEvent(NotificationConst.N_AN_CONTRIBUTE, data);
				if (data.getStatus() == 0) {
					int lotteryFree = param.getInt("lottery");
					AppData.getInstance().getCityInfo().setLotteryFree(lotteryFree == 1);
					// The main city view is refreshed only when the current scene is the
					// MainScene, so that the lottery flag change is shown.
					if (GameScene.getInstance().getCurrentScene() instanceof MainScene) {
						((MainScene) GameScene.getInstance().getCurrentScene()).refreshMainCityViewInUIThread();
					}
					AppData.getInstance().getCityInfo().decreaseGold(donteGold);
					AppData.getInstance().getCityInfo().decreaseMoney(Double.valueOf(String.valueOf(donteMoney)));
				}
				sfs.removeEventListener(SFSEvent.EXTENSION_RESPONSE, this);
				// The counters reset whatever the status, so the amounts of a failed donation are
				// never deducted by a later reply.
				donteMoney = donteGold = 0;
			} else if ("easp".equals(cmd)) {
				sendDlgEvent(9023, param.getInt("status"));
				sfs.removeEventListener(SFSEvent.EXTENSION_RESPONSE, this);
			} else if ("ekm".equals(cmd)) {
				sendDlgEvent(NotificationConst.N_AN_USERKICK, param.getInt("status"));
				sfs.removeEventListener(SFSEvent.EXTENSION_RESPONSE, this);
			} else if ("esal".equals(cmd)) {
				// This branch and the eaar and egart branches below keep the listener registered
				// after forwarding.
				sendDlgEvent(NotificationConst.N_AN_MAILSEND, param.getInt("status"));
			} else if ("eaar".equals(cmd)) {
				sendDlgEvent(NotificationConst.ECHO_APPLY_REINFORCE, param.getInt("status"));
			} else if ("egart".equals(cmd)) {
				DebugLog.i("cctest4","back");
				sendDlgEvent(NotificationConst.ECHO_REINFORCE_INFO, param);
			}else if ("egapl".equals(cmd)) {
				sendDlgEvent(NotificationConst.N_AN_BATTLEREPORT_LIST, param.getSFSArray("pvp_list"));
				sfs.removeEventListener(SFSEvent.EXTENSION_RESPONSE, this);
			}
				else if ("egaer".equals(cmd)) {
					// Here the listener is removed before the bonus status is forwarded, the
					// reverse of the order in the other branches.
					sfs.removeEventListener(SFSEvent.EXTENSION_RESPONSE, this);
					sendDlgEvent(NotificationConst.N_AN_GET_REWARD, param.getInt("status"));
			}
		}
	}
	
	/**
	 * searchType is expected to be one of the SEARCH_REPORT constants; condition is sent unchanged
	 * whatever the type.
	 */
	public void csAllianceGetBattleReport(byte searchType, String condition){
		sfs.addEventListener(SFSEvent.EXTENSION_RESPONSE, this);
		ISFSObject sfsObject = new SFSObject();
		sfsObject.putByte("search_type", searchType);
		sfsObject.putUtfString("condition", condition);
		sfs.send(new ExtensionRequest("gapl", sfsObject), true);
	}

	/**
	 * Removes the listener whatever requests are still pending, so their replies are no longer
	 * handled here.
	 */
	@Override
	public void removeEvent() {
		sfs.removeEventListener(SFSEvent.EXTENSION_RESPONSE, this);
	}

	/**
	 * Posts N_AN_READMAIL with the value 1 straight to the dialog handler without any server
	 * request; disposeApplyHandle does the same with N_AN_DISPOSEAPPLY.
	 */
	public void readNewMailHandle() {
		sendDlgEvent(NotificationConst.N_AN_READMAIL, 1);
	}

	public void disposeApplyHandle() {
		sendDlgEvent(NotificationConst.N_AN_DISPOSEAPPLY, 1);
	}

	/**
	 * Sends an empty request; the egaer status comes back as N_AN_GET_REWARD.
	 */
	public void csAllianceGetBonus() {
		sfs.addEventListener(SFSEvent.EXTENSION_RESPONSE, this);
		ISFSObject sfsObject = new SFSObject();
		sfs.send(new ExtensionRequest("gaer", sfsObject), true);
	}
}
