/*
 * Sends vitality requests to the SmartFox server and routes their replies to the owning dialog.
 * The constructor subscribes this object to every extension response on the shared client.
 * dispatch picks out replies whose cmd is the request name prefixed with "e". removeEvent must be
 * called when the owner is finished, otherwise the listener stays registered. Info, rank and
 * reward replies are forwarded unchanged through sendDlgEvent, while the exchange reply is handled
 * here with toasts and alert dialogs.
 */
package com.lorvorix.empire.logic;

import android.os.Handler;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;
import com.lorvorix.empire.R;
import com.lorvorix.empire.common.constant.NotificationConst;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.manager.NotificationCenter;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DialogUtil;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.requests.ExtensionRequest;

/**
 * Ai逻辑类
 * 
 * 
 */
public class AILogic extends CommonLogic implements IEventListener {
	public AILogic(Handler dlgHandler) {
		super(dlgHandler);
		sfs.addEventListener(SFSEvent.EXTENSION_RESPONSE, this);
	}

	public void removeEvent() {
		sfs.removeEventListener(SFSEvent.EXTENSION_RESPONSE, this);
	}

	/**
	 * Runs for every subscribed extension response, and replies for other commands fall through
	 * every branch and are ignored.
	 */
	public void dispatch(BaseEvent event) throws SFSException {
		if (event.getType().equalsIgnoreCase(SFSEvent.EXTENSION_RESPONSE)) {
			String cmd = event.getArguments().get("cmd").toString();
			ISFSObject param = (SFSObject) event.getArguments().get("params");
			if ("egpai".equals(cmd)) {
				sendDlgEvent(NotificationConst.N_VITALITY_INFO, param);

			} else if ("egpar".equals(cmd)) {
				sendDlgEvent(NotificationConst.N_VITALITY_RANK, param);

			} else if ("egpri".equals(cmd)) {
				sendDlgEvent(NotificationConst.N_VITALITY_REWARD, param);

			} else if ("epadw".equals(cmd)) {

				// Exchange result: 0 shows a success toast and posts "msg_vitality_changed" so
				// other listeners can refresh. 1, 2 and 3 each show an alert dialog, created
				// through runOnUiThread so it is built on the UI thread. Any other status shows
				// nothing.
				int status = param.getInt("status");
				if (status == 0) {

					DialogUtil.showToast(CommonUtil.getStringName(R.string.alert_buy_suc));
					NotificationCenter.sharedNotifCenter().postNotification("msg_vitality_changed", null);
				} else if (status == 1) {
					GameContext.getActivityInstance().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							DialogUtil.showConfrimAlertDlg(R.string.vitality_exchange_error_vitality_not_enough);
						}
					});

				} else if (status == 2) {
					GameContext.getActivityInstance().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							DialogUtil.showConfrimAlertDlg(R.string.vitality_exchange_error_exceed_limit);
						}
					});

				} else if (status == 3) {

					GameContext.getActivityInstance().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							DialogUtil.showConfrimAlertDlg(R.string.bag_has_no_enough_space_desc);
						}
					});
				}

			}

		}

	}

	/**
	 * 获取体力数据
	 * 
	 */
	public void csVitalityInfo() {

		// Always requests page 1 and takes no page argument.
		ISFSObject obj = new SFSObject();
		obj.putInt("page", 1);
		sfs.send(new ExtensionRequest("gpai", obj), true);
	}

	/**
	 * 获取排行榜
	 * 
	 * @param page
	 */
	public void csVitalityRank(int page) {
		ISFSObject obj = new SFSObject();
		obj.putInt("page", page);
		sfs.send(new ExtensionRequest("gpar", obj), true);
	}

	/**
	 * 获取当前服务器排名
	 * 
	 */
	public void csRankReward() {
		ISFSObject obj = new SFSObject();
		sfs.send(new ExtensionRequest("gpri", obj), true);
	}

	/**
	 * 兑换物品
	 * 
	 * @param index
	 */
	public void csExchageReward(int index) {
		ISFSObject obj = new SFSObject();
		// Sends index plus one, so a caller passing 0 sends 1. count is fixed at 1, so each call
		// asks for a single unit.
		obj.putInt("index", index + 1);
		obj.putInt("count", 1);
		sfs.send(new ExtensionRequest("padw", obj), true);
	}

}
