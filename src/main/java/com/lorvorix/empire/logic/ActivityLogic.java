/*
 * Requests activity lists, activity rewards, a top list, daily lottery times and daily tasks from
 * the SmartFox server, and hands the decoded replies to the owning dialog through sendDlgEvent.
 * The constructor registers for all extension responses, and removeEvent must be called to
 * unregister. dispatch matches each reply by the request command prefixed with "e". Successful
 * list replies are converted with ActivityData or ActivityRewardData before sending. Failures are
 * handled differently per command: a notification, an error dialog, or nothing.
 */
package com.lorvorix.empire.logic;

import android.os.Handler;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;
import com.lorvorix.empire.common.constant.NotificationConst;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.data.ActivityData;
import com.lorvorix.empire.data.ActivityRewardData;

import java.util.List;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.requests.ExtensionRequest;

/**
 * 活动逻辑类
 * 
 * 
 */
public class ActivityLogic extends CommonLogic implements IEventListener {
	public ActivityLogic(Handler dlgHandler) {
		super(dlgHandler);
		sfs.addEventListener(SFSEvent.EXTENSION_RESPONSE, this);
	}

	/**
	 * 获取活动列表
	 */
	public void csGetActivityList() {
		ISFSObject obj = new SFSObject();
		sfs.send(new ExtensionRequest("oagl", obj), true);
	}

	/**
	 * 获取活动奖励
	 */
	public void csGetActivityReward(int oa_id) {
		ISFSObject obj = new SFSObject();
		obj.putInt("oa_id", oa_id);
		sfs.send(new ExtensionRequest("oac", obj), true);
	}

	public void csGetTopList(int oa_id) {
		ISFSObject obj = new SFSObject();
		obj.putInt("oa_id", oa_id);
		sfs.send(new ExtensionRequest("oagootl", obj), true);
	}

	public void csGetDaliyLotteryTimes() {
		ISFSObject obj = new SFSObject();
		sfs.send(new ExtensionRequest("oagdlt", obj), true);
	}

	public void csDailyTaskList() {
		ISFSObject obj = new SFSObject();
		sfs.send(new ExtensionRequest("dtgl", obj), true);
	}

	/**
	 * Each branch acts on status 0, and other statuses are handled only where an else branch
	 * exists. Unmatched commands are ignored.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void dispatch(BaseEvent event) throws SFSException {
		if (event.getType().equalsIgnoreCase(SFSEvent.EXTENSION_RESPONSE)) {
			String cmd = event.getArguments().get("cmd").toString();
			ISFSObject param = (SFSObject) event.getArguments().get("params");
			SFSArray sfsAry;
			if ("eoagl".equals(cmd)) {
				// A failed list reply reaches the dialog as N_ACTIVITY_ERR with the fixed code
				// 120012, not the server's status.
				if (param.getInt("status") == 0) {
					sfsAry = (SFSArray) param.getSFSArray("activities");
					List<ActivityData> ary = ActivityData.setActivityData(sfsAry);
					sendDlgEvent(NotificationConst.N_ACTIVITY_LIST, ary);
				} else {
					sendDlgEvent(NotificationConst.N_ACTIVITY_ERR, Integer.valueOf(120012));
				}
			} else if ("eoac".equals(cmd)) {
				if (param.getInt("status") == 0) {
					sfsAry = (SFSArray) param.getSFSArray("type");
					List<ActivityRewardData> ary = ActivityRewardData.setRewardData(sfsAry);
					sendDlgEvent(NotificationConst.N_ACTIVITY_RECEIVE, ary);
				} else {
					// Reward failures show an error dialog keyed by the status value the server
					// returned.
					DialogUtil.showErrorMessageDialog(param.getInt("status"));
				}
			} else if ("eoagootl".equals(cmd)) {
				if (param.getInt("status") == 0) {

					// Sends the decoded top list, awards_count and a trailing 0 as separate
					// arguments. A non-zero status sends nothing, so the dialog receives no reply
					// at all.
					sendDlgEvent(NotificationConst.N_ACTIVITY_GET_OASIS_OWNER_TOP_LIST,
							ActivityData.fromSFSArray((SFSArray) param.getSFSArray("oasis_owner_top_list")),
							param.getInt("awards_count"), 0);

				}
			} else if ("eoagdlt".equals(cmd)) {
				// As with the top list, a non-zero status produces no event.
				if (param.getInt("status") == 0) {
					sendDlgEvent(NotificationConst.N_ACTIVITY_DALIY_LOTTERY_TIMES, param.getInt("daily_lottery_times"));

				}
			} else if ("edtgl".equals(cmd)) {
				if (param.getInt("status") == 0) {
					sfsAry = (SFSArray) param.getSFSArray("activities");
					List<ActivityData> ary = ActivityData.setActivityData(sfsAry);
					sendDlgEvent(NotificationConst.N_ACTIVITY_DALIY_TASK_LIST, ary);
				} else {
					// Task-list failures show the error dialog for the fixed code 4, whatever
					// status the server returned.
					DialogUtil.showErrorMessageDialog(4);
				}
			}
		}
	}

	@Override
	public void removeEvent() {
		sfs.removeEventListener(SFSEvent.EXTENSION_RESPONSE, this);
	}

}
