/*
 * Requests the task list and claims rewards for basic and paid tasks, then handles the replies.
 * csTaskList pairs with "eti", while csRewardWithTaskId and csRewardPayTasK send "or" and "gpr",
 * whose replies "eor" and "egpr" share one branch. A successful claim updates the task state in
 * the cached city data, sends message 100003 to the current scene and posts the raw reply as the
 * success event.
 */
package com.lorvorix.empire.logic;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;
import com.lorvorix.empire.ad.AdTapjoy;
import com.lorvorix.empire.common.constant.NotificationConst;
import com.lorvorix.empire.common.manager.GameScene;
import com.lorvorix.empire.common.manager.Newbie;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.CityInfoData;
import com.lorvorix.empire.data.TaskData;
import com.lorvorix.empire.debug.UMLogger;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.requests.ExtensionRequest;

public class TaskLogic extends CommonLogic implements IEventListener {

	public TaskLogic(Handler dlgHandler) {
		super(dlgHandler);
		// 注册事件
		sfs.addEventListener(SFSEvent.EXTENSION_RESPONSE, this);
	}

	@Override
	public void dispatch(BaseEvent event) throws SFSException {

		if (event.getType().equalsIgnoreCase(SFSEvent.EXTENSION_RESPONSE)) {

			String cmd = event.getArguments().get("cmd").toString();
			ISFSObject param = (SFSObject) event.getArguments().get("params");

			// 任务列表
			if ("eti".equals(cmd)) {
				SFSArray sfsArray = (SFSArray) param.getSFSArray("tasks");
				// The "tasks" array is converted to task data and posted as the task-list event.
				sendDlgEvent(NotificationConst.N_TASK_LIST, TaskData.fromSFSArray(sfsArray));
			}
			// 领取任务奖励
			else if ("eor".equals(cmd) || "egpr".equals(cmd)) {

				// 成功
				if (param.getInt("status") == 1) {
					// "task_id" is optional; it stays 0 when absent, and that skips the newbie
					// logging.
					int task_id = 0;
					if (param.containsKey("task_id")) {
						task_id = param.getInt("task_id");
					}
					if (Newbie.getInstance().isNewbie() && task_id != 0) {
						UMLogger.generalEventCountLog("newbie", "complete", String.valueOf(task_id));
						// Completing task 6005 during the newbie phase also reports the tutorial
						// action to Tapjoy.
						if (task_id == 6005) {
							AdTapjoy.onActionComplete("YOUR_TAPJOY_TUTORIAL_ACTION_ID");
						}
					}

					CityInfoData cityInfo = AppData.getInstance().getCityInfo();
					// "t" is stored as the task status; only when it is 1 is "n" read and stored
					// as the task count, so otherwise the count keeps its old value.
					int state = param.getInt("t");
					cityInfo.setTaskStatus(state);

					if (param.getInt("t") == 1) {
						cityInfo.setTaskNum(param.getInt("n"));
					}

					// A new message with what = 100003 goes to whichever scene is current when the
					// reply arrives.
					Message msg = new Message();
					msg.what = 100003;
					GameScene.getInstance().getCurrentScene().sendMessage(msg);

					sendDlgEvent(NotificationConst.N_TASK_REWARD_SUCCESS, param);

				} else {
					sendDlgEvent(NotificationConst.N_TASK_REWARD_FAILURE, param);
				}

			} else {
				// Any other command, including those meant for other listeners, lands here,
				// because every extension response reaches this listener.
				Log.w("TaskLogic", "unhandled cmd " + cmd);
			}
		}
	}

	/**
	 * 获取任务列表
	 */
	public void csTaskList() {
		ISFSObject obj = new SFSObject();
		sfs.send(new ExtensionRequest("ti", obj), true);
	}

	/**
	 * 基本任务领取奖励
	 */
	public void csRewardWithTaskId(int taskId) {
		ISFSObject obj = new SFSObject();
		// Both reward requests use the same "taskid" key; only the command differs.
		obj.putInt("taskid", taskId);
		sfs.send(new ExtensionRequest("or", obj), true);
	}

	/**
	 * 付费任务领取奖励
	 */
	public void csRewardPayTasK(int taskId) {
		ISFSObject obj = new SFSObject();
		obj.putInt("taskid", taskId);
		sfs.send(new ExtensionRequest("gpr", obj), true);
	}

	@Override
	public void removeEvent() {
		sfs.removeEventListener(SFSEvent.EXTENSION_RESPONSE, this);
	}
}
