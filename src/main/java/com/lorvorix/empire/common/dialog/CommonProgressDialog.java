/*
 * Shows one shared progress dialog with a loading message and arms a timeout, both through a
 * static handler on the game activity's main looper. The show methods post a MSG_LOAD that
 * displays the dialog, either at once or after 500 or 1000 ms. They also post a MSG_TIME whose obj
 * is a TimeOutListener, run after the delay. Each call first removes pending messages of the same
 * kind, so a new call restarts the timer. The close methods drop both pending messages, cancel the
 * dialog on the UI thread and clear the instance, so the next show builds a fresh one.
 */
package com.lorvorix.empire.common.dialog;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.manager.GameScene;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.view.NewbieCG;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.logic.SFSController;

public class CommonProgressDialog {

	/**
	 * Created lazily by getInstance and reset to null when a showing dialog is closed.
	 */
	private static AoeProgressDialog progressDialog;
	/**
	 * Built when the class loads, so GameContext must already hold an activity by then.
	 */
	private static TimeoutHandler sHandler = new TimeoutHandler(
			GameContext.getActivityInstance().getMainLooper());
	
	private static class TimeoutHandler extends Handler{

		public static final int MSG_TIME = 0x100;
		public static final int MSG_LOAD = 0x200;
		
		public TimeoutHandler(Looper looper) {
			super(looper);
		}
		
		public void handleMessage(Message msg){
			try{
			if( msg.what == MSG_TIME ){
				// obj carries whichever listener the show call attached.
				TimeOutListener listener = (TimeOutListener)msg.obj;
				listener.onTimeout();
			}else if( msg.what == MSG_LOAD ){
				// The displayed text is the localised loading string followed by "...".
				String title = CommonUtil.getStringName(R.string.loading_text);
				title += "...";

				AoeProgressDialog theDialog = getInstance();
					if(theDialog != null){
						theDialog.setMessage(title);
						// Cancelable, so the user can close it with Back.
						theDialog.setCancelable(true);
						theDialog.show();
					}
				}
			}catch(Exception ex){
				Log.e("CommonProgressDialog", ex.getMessage());
			}
		}
	}
	
	public static AoeProgressDialog getInstance() {
		if (progressDialog == null) {
			// Climbs to the top-level activity so the dialog attaches to it.
			Activity mainActivity = GameContext
					.getActivityInstance();
			while (mainActivity != null && mainActivity.isChild()) {
				mainActivity = mainActivity.getParent();
			}

			progressDialog = new AoeProgressDialog(mainActivity);

		}
		return progressDialog;
	}

	public static void showProgessImmediately() {
		if (! NewbieCG.isRunning() )// no progress bar while the newbie guide is running
		{
			sHandler.removeMessages(TimeoutHandler.MSG_LOAD);
			Message msg = new Message();
			msg.what = TimeoutHandler.MSG_LOAD;
			// Posted with no delay, so the dialog appears as soon as the looper handles it.
			sHandler.sendMessage(msg);

			msg = new Message();
			sHandler.removeMessages(TimeoutHandler.MSG_TIME);
			msg.what = TimeoutHandler.MSG_TIME;
			
			msg.obj = new TimeOutListener() {
				@Override
				public void onTimeout() {
					Log.e("Empire", "request timeout, in progressdialog");
					AppData.sfsClient.disconnect();
				}
			};
			// After 15 s, unless a close or another show removes it first, the listener
			// disconnects AppData's sfsClient.
			sHandler.sendMessageDelayed(msg, 15000);
		}
	}
	
	public static void showProgess() {
		if (! NewbieCG.isRunning() )// no progress bar while the newbie guide is running
		{
			sHandler.removeMessages(TimeoutHandler.MSG_LOAD);
			Message msg = new Message();
			msg.what = TimeoutHandler.MSG_LOAD;
			// A request that finishes within the 1 s delay never shows the dialog, because closing
			// removes the pending MSG_LOAD. Example: show at 0 ms and close at 600 ms shows
			// nothing. With no close, the dialog appears at 1000 ms and SFSController disconnects
			// at 15000 ms.
			sHandler.sendMessageDelayed(msg, 1000);

			msg = new Message();
			sHandler.removeMessages(TimeoutHandler.MSG_TIME);
			msg.what = TimeoutHandler.MSG_TIME;
			
			msg.obj = new TimeOutListener() {
				@Override
				public void onTimeout() {
					Log.d("Empire", "ontimeout call disconnect");
					SFSController.getInstance().disconnect();
				}
			};
			sHandler.sendMessageDelayed(msg, 15000);
		}
	}
	
	/**
	 * Unlike the other show methods it ignores the newbie guide. The dialog appears after 500 ms,
	 * and its timeout closes the dialog instead of disconnecting.
	 */
	public static void showContactProgress() {
		sHandler.removeMessages(TimeoutHandler.MSG_LOAD);
		Message msg = new Message();
		msg.what = TimeoutHandler.MSG_LOAD;
		sHandler.sendMessageDelayed(msg, 500);

		msg = new Message();
		sHandler.removeMessages(TimeoutHandler.MSG_TIME);
		msg.what = TimeoutHandler.MSG_TIME;
		
		msg.obj = new TimeOutListener() {
			@Override
			public void onTimeout() {
				CommonProgressDialog.clseProgresss();
			}
		};
		sHandler.sendMessageDelayed(msg, 15000);
	}

	/**
	 * Only arms the timeout with the caller's listener and a delay in ms. It posts no MSG_LOAD, so
	 * this call does not show the dialog.
	 */
	public static void showProgess(TimeOutListener listener, long timeout) {
		if (! NewbieCG.isRunning() )// no progress bar while the newbie guide is running
		{
			Message msg = new Message();
			sHandler.removeMessages(TimeoutHandler.MSG_TIME);
			msg.what = TimeoutHandler.MSG_TIME;
			msg.obj = listener;

			sHandler.sendMessageDelayed(msg, timeout);
		}

	}

	public static void clseProgresss() {
		// Does nothing in login mode or while switching account or server; forceCloseProgress
		// closes in those cases too.
		if (!GameScene.isInLoginMode() && !GameScene.isChangingAccountOrServer()) {
			if (sHandler.hasMessages(TimeoutHandler.MSG_LOAD)) {
				sHandler.removeMessages(TimeoutHandler.MSG_LOAD);
			}
			if (sHandler.hasMessages(TimeoutHandler.MSG_TIME)) {
				sHandler.removeMessages(TimeoutHandler.MSG_TIME);
			}
			// Runs on the UI thread; an instance that exists but is not showing is left in place
			// rather than cleared.
			GameContext.getActivityInstance().runOnUiThread(new Runnable() {
				public void run() {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.cancel();
						progressDialog = null;
					}
				}
			});
		}
	}
	
	/**
	 * Same as clseProgresss but without the scene checks.
	 */
	public static void forceCloseProgress() {
		if (sHandler.hasMessages(TimeoutHandler.MSG_LOAD)) {
			sHandler.removeMessages(TimeoutHandler.MSG_LOAD);
		}
		if (sHandler.hasMessages(TimeoutHandler.MSG_TIME)) {
			sHandler.removeMessages(TimeoutHandler.MSG_TIME);
		}
		
		GameContext.getActivityInstance().runOnUiThread(new Runnable() {
			public void run() {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.cancel();
					progressDialog = null;
				}
			}
		});
	}

	/**
	 * Run on the main looper when a MSG_TIME message fires.
	 */
	public static interface TimeOutListener {
		public void onTimeout();
	}
}
