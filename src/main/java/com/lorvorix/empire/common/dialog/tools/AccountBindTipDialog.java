/*
 * Prompts the player to bind the account, showing the gold reward from city info, with bind and
 * continue buttons in the footer. Both buttons close the dialog first. Bind opens the account
 * dialog on its bind view, while continue asks the player to confirm a logout and then returns to
 * the login scene. While open, the dialog listens for the logout notification and closes itself
 * when it arrives; the listener is removed in onClose. Every dismissal also posts a message to the
 * current scene.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.AbstractGoeDialog;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.manager.GameScene;
import com.lorvorix.empire.common.manager.NotificationCenter;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.logic.SFSController;

public class AccountBindTipDialog extends AbstractGoeDialog implements
		View.OnClickListener {
	/**
	 * Process-wide flag read and written only through the static accessors; nothing in this class
	 * sets it itself.
	 */
	private static boolean sHasShow = false;

	public static void setHasShow(boolean value) {
		sHasShow = value;
	}

	public static boolean hasShow() {
		return sHasShow;
	}

	public AccountBindTipDialog(Context context) {
		super(context);
		// Paired with removeObserver in onClose; a logout received in between calls onLogout.
		NotificationCenter.sharedNotifCenter().addObserver(this, "onLogout",
				"logout", null);
	}

	@Override
	protected void onClose() {
		super.onClose();
		NotificationCenter.sharedNotifCenter().removeObserver(this,
				"logout");
	}

	protected String getTitle() {
		return getContext().getString(R.string.btn_bind_account);
	}

	@Override
	protected void setMainArea(FrameLayout container) {
		View mainView = LayoutInflater.from(mContext).inflate(
				R.layout.register_account_dlg, null);

		TextView explain1 = (TextView) mainView
				.findViewById(R.id.register_account_explain_1);
		int gold = AppData.getInstance().getCityInfo().getBindGold();
		String explain1Txt = CommonUtil.getStringName(R.string.register_account_explain_1, gold);
		explain1.setText(explain1Txt);
        container.addView( mainView );
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		Message msg = new Message();
		// Sent on every dismissal, whichever button or path closed the dialog.
		msg.what = 108;
		GameScene.getInstance().getCurrentScene().sendMessage(msg);
	}

	@Override
	protected View getFooterView() {
		View view = View.inflate(mContext, R.layout.account_bind_tip_footer,
				null);
		View bind_btn = view.findViewById(R.id.bind_btn);
		View continue_btn = view.findViewById(R.id.continue_btn);
		bind_btn.setOnClickListener(this);
		continue_btn.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Dismissed before branching, so a click on any view wired to this listener closes the
		// dialog even if it matches neither button.
		dismiss();
		
		if (R.id.bind_btn == v.getId()) {
			AccountDialog dlg = new AccountDialog(GameContext.getActivityInstance());
			dlg.show_BindView();
		} else if (R.id.continue_btn == v.getId()) {
			DialogUtil.showConfrimAlert(R.string.dialog_message_logout_confirm, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					SFSController.getInstance().logout();
					dismiss();
					GameScene.getInstance().goLoginScene();
				}
			}, null);
		}
	}
	
	public void onLogout(Object param) {
		dismiss();
	}

}
