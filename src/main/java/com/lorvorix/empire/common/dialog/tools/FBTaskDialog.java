/*
 * Tracks three Facebook tasks (logging in, becoming a fan of the game page and inviting friends)
 * and shows a checked or unchecked mark for each. viewDidLoad marks login done and reports it if a
 * session is open, then asks FaceBookLogic for the server's task status. Replies come back to
 * facebookHandler as message 180030, which updates the three flags and redraws the marks. A
 * notification observer requests the status again whenever tasks change, and onClose removes both
 * that observer and the logic's events. Once all three flags are true, a persistent preference
 * records that the tasks are over, which hides the shortcut icon.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.lorvorix.empire.R;
import com.lorvorix.empire.common.activity.FBInviteFriendsActivity;
import com.lorvorix.empire.common.activity.FBLoginActivity;
import com.lorvorix.empire.common.dialog.AbstractGoeDialog;
import com.lorvorix.empire.common.manager.NotificationCenter;
import com.lorvorix.empire.common.manager.TickManager;
import com.lorvorix.empire.common.util.SecuritySharedPreferences;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.logic.FaceBookLogic;

import org.json.JSONArray;
import org.json.JSONObject;

public class FBTaskDialog extends AbstractGoeDialog implements View.OnClickListener {

	/**
	 * Completion flags drawn by refreshUI; they stay false until viewDidLoad or the first server
	 * reply sets them.
	 */
	private boolean loginTaskFlag;
	private boolean visitFansFlag;
	private boolean requestInviteFlag;
	FaceBookLogic logic;

	/**
	 * Created as a field on the UI thread, so replies are handled there and may touch views.
	 */
	private Handler facebookHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 180030:
				SFSObject taskInfo = (SFSObject) msg.obj;
				// Login is taken from the server only while the flag is still false, so once true
				// it is never cleared by a later reply.
				if (!loginTaskFlag) {
					loginTaskFlag = taskInfo.getInt("islogin") == 1;
				}
				visitFansFlag = taskInfo.getInt("isfans") == 1;
				requestInviteFlag = taskInfo.getInt("issendrequest") == 1;
				refreshUI();

				// This flag is only ever written as true here and never reset;
				// isShowFBTask_ShortCutIcon reads it.
				if (loginTaskFlag && visitFansFlag && requestInviteFlag) {
					SecuritySharedPreferences.getSharedPreferences("facebook_task").edit()
							.putBoolean("task_is_over", true).commit();
				}
				break;
			default:
				break;
			}
		}
	};

	public FBTaskDialog(Context context) {
		super(context);
		// The handler passed in receives the logic's server replies.
		logic = new FaceBookLogic(facebookHandler);
		// Ties the notification to onChanagedFBTask by its name as a string, so renaming that
		// method breaks the link; onClose removes the observer.
		NotificationCenter.sharedNotifCenter().addObserver(this, "onChanagedFBTask", "msg_fbtask_changed", null);
	}

	@Override
	protected void onClose() {
		super.onClose();
		logic.removeEvent();
		NotificationCenter.sharedNotifCenter().removeObserver(this, "msg_fbtask_changed");
	}

	/** fb 任务发生变化 */
	public void onChanagedFBTask(Object obj) {
		logic.csGetFBTaskInfo();
	}

	@Override
	protected void setMainArea(FrameLayout container) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.fb_task_dlg, null);
		container.addView(view);
		view.findViewById(R.id.fb_task_login).setOnClickListener(this);
		view.findViewById(R.id.fb_task_visit_fans_wall).setOnClickListener(this);
		view.findViewById(R.id.fb_task_send_request).setOnClickListener(this);
	}

	/**
	 * Asks, on the active session, whether the user is a fan of the page. Any returned row counts
	 * as done, so the task is reported complete and the status is fetched again. Without an open
	 * session the method does nothing. A null graph object or a missing data field lands in the
	 * catch and is only printed.
	 */
	private void checkIsGameFans_FB() {
		// send request to check is game fans
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			String fqlQuery = "SELECT profile_section,type,page_id FROM page_fan WHERE uid = me() and page_id=YOUR_FACEBOOK_PAGE_ID";
			Bundle params = new Bundle();
			params.putString("q", fqlQuery);
			Request request = new Request(session, "/fql", params, HttpMethod.GET, new Request.Callback() {
				@Override
				public void onCompleted(Response response) {
					try {
						GraphObject graphObject = response.getGraphObject();
						JSONObject jsonObject = graphObject.getInnerJSONObject();
						JSONArray array = (JSONArray) jsonObject.get("data");
						if (array.length() > 0) {
							// 完成任务，领取奖励
							TickManager.getInstance().getGameDataLogic().csOnCompleteFBTask("isfans");
							logic.csGetFBTaskInfo();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					Log.i("AbstractGoeDialog", "Result: " + response.toString());
				}
			});
			// Sent asynchronously, so the dialog may already be closed when the callback runs.
			Request.executeBatchAsync(request);
		}
	}

	@Override
	protected String getTitle() {
		return mContext.getString(R.string.fb_fans_wall_title);
	}

	@Override
	protected void viewDidLoad() {
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			loginTaskFlag = true;
			// 完成任务，领取奖励
			TickManager.getInstance().getGameDataLogic().csOnCompleteFBTask("islogin");

			checkIsGameFans_FB();
		}
		// Always asks the server for the status, logged in or not, so the marks follow the server
		// even for a player without a session.
		logic.csGetFBTaskInfo();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.fb_task_login) {// 登录facebook
			gotoLoginFacebook();

		} else if (v.getId() == R.id.fb_task_visit_fans_wall) {// 访问粉丝墙
			// Checks fan status again when the fan-wall dialog closes, unless the fan task is
			// already done, so visiting the page can complete the task without reopening this
			// dialog.
			FBFansWallDialog dialog = new FBFansWallDialog(mContext) {
				@Override
				protected void onClose() {
					super.onClose();
					if (!visitFansFlag) {
						checkIsGameFans_FB();
					}
				}
			};
			dialog.show();

		} else if (v.getId() == R.id.fb_task_send_request) {// 向全体好友发送邀请
			// The invite task takes the same route as login: with an open session it opens the
			// invite screen, otherwise the login screen.
			gotoLoginFacebook();
		}
	}

	private void gotoLoginFacebook() {
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			Intent intent = new Intent(mContext, FBInviteFriendsActivity.class);
			mContext.startActivity(intent);
		} else {
			Intent intent = new Intent(mContext, FBLoginActivity.class);
			mContext.startActivity(intent);
		}
	}

	/**
	 * Looks the marks up on the dialog each time, relying on setMainArea having added the layout
	 * before the first server reply.
	 */
	private void refreshUI() {
		View task_checked_0 = findViewById(R.id.task_checked_0);
		if (loginTaskFlag) {
			task_checked_0.setBackgroundResource(R.drawable.hero_select_checked);
		} else {
			task_checked_0.setBackgroundResource(R.drawable.hero_select_uncheck);
		}

		View task_checked_1 = findViewById(R.id.task_checked_1);
		if (visitFansFlag) {
			task_checked_1.setBackgroundResource(R.drawable.hero_select_checked);
		} else {
			task_checked_1.setBackgroundResource(R.drawable.hero_select_uncheck);
		}

		View task_checked_2 = findViewById(R.id.task_checked_2);
		if (requestInviteFlag) {
			task_checked_2.setBackgroundResource(R.drawable.hero_select_checked);
		} else {
			task_checked_2.setBackgroundResource(R.drawable.hero_select_uncheck);
		}

	}

	/**
	 * True only if isDaysInRegister8Day(3) holds and the task-over flag is not stored; when no
	 * flag is stored, the default false keeps the icon shown.
	 */
	public static boolean isShowFBTask_ShortCutIcon() {
		boolean flag = AppData.getInstance().getCityInfo().isDaysInRegister8Day(3);
		if (flag) {
			flag = !SecuritySharedPreferences.getSharedPreferences("facebook_task").getBoolean("task_is_over", false);
		}
		return flag;
	}

}
