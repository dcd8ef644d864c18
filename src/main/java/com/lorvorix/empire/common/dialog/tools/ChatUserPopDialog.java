/*
 * Shows a popup with a chat sender's name, level and alliance details taken from a
 * ChatPopOptionData, and turns each button press into one action: posting a notification, opening
 * a mail or alliance dialog, or calling the game data logic to add a friend or ignore the sender.
 * The base dialog pulls the background, main area, footer and window size through the overridden
 * hooks. setMainArea inflates the layout and binds it before adding it to the container. Every
 * click closes this popup after its action has run.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.AbsLargeUIDialog;
import com.lorvorix.empire.common.manager.NotificationCenter;
import com.lorvorix.empire.common.manager.TickManager;
import com.lorvorix.empire.data.ChatPopOptionData;
import com.lorvorix.empire.debug.DeviceUtil;

public class ChatUserPopDialog extends AbsLargeUIDialog implements View.OnClickListener {
	
	/**
	 * Holds the inflated option layout; it stays null until setMainArea runs, and bindView reads
	 * every widget from it.
	 */
	private View optionView = null;
	private ChatPopOptionData mData = null;
	private Context mContext = null;

	public ChatUserPopDialog(Context context , ChatPopOptionData data) {
		super(context);
		mContext = context;
		mData = data;
	}

	@Override
	protected int getLayoutBg() {
		return R.drawable.ui_bg_tip_b;
	}

	@Override
	protected void setMainArea(FrameLayout container) {
		
		optionView = LayoutInflater.from(mContext).inflate(R.layout.chat_user_option_dialog, null);
		bindView();

		container.addView(optionView);
	}
	
	/**
	 * Must run after optionView is inflated, which is why setMainArea calls it between the inflate
	 * and addView steps.
	 */
	private void bindView() {
		
		final boolean isHasAlliance = mData.isHasAlliance();

		TextView tNickName = (TextView) optionView.findViewById(R.id.player_name);
		tNickName.setText(mData.getNickName());
		
		TextView tLevel = (TextView) optionView.findViewById(R.id.player_level);
		// The level is wrapped in String.valueOf because TextView.setText(int) would treat a bare
		// int as a string resource id.
		tLevel.setText(String.valueOf(mData.getUserLevel()));
		
		TextView tAllianceName = (TextView) optionView.findViewById(R.id.player_alliance);
		tAllianceName.setText(mData.getAllianceName());
		
		TextView tAllianceRank = (TextView) optionView.findViewById(R.id.player_alliance_rank);
		tAllianceRank.setText(String.valueOf(mData.getAllianceRank()));
		
		optionView.findViewById(R.id.chat_btn_whisper).setOnClickListener(this);
		optionView.findViewById(R.id.chat_btn_send_mail).setOnClickListener(this);
		Button bViewAnlliance = (Button) optionView.findViewById(R.id.chat_btn_view_alliance);
		bViewAnlliance.setOnClickListener(this);
		
		// With no alliance, the view-alliance button is disabled so it cannot open an empty
		// alliance dialog. The labels and values use INVISIBLE rather than GONE, so they keep
		// their space and the layout does not shift.
		if (!isHasAlliance) {
			bViewAnlliance.setEnabled(false);
			optionView.findViewById(R.id.chat_option_union_name).setVisibility(View.INVISIBLE);
			optionView.findViewById(R.id.chat_option_union_rank).setVisibility(View.INVISIBLE);
			tAllianceName.setVisibility(View.INVISIBLE);
			tAllianceRank.setVisibility(View.INVISIBLE);
		}
		
		optionView.findViewById(R.id.chat_btn_copy_chat).setOnClickListener(this);
		optionView.findViewById(R.id.chat_btn_pipe_off).setOnClickListener(this);
		optionView.findViewById(R.id.chat_btn_add_friend).setOnClickListener(this);
	}
	
	
	@Override
	protected View getFooterView() {
		return null;
	}

	@Override
	protected void setWinSize() {
		// Sizes are given in hdpi pixels and converted by DeviceUtil to the current screen's
		// density before the window is resized.
		int sw_hdpi = 490;
		int sh_hdpi = 330;
		int scaledWidth = DeviceUtil.hdpiPixelsToScreenDpiPixels(sw_hdpi);
		int scaledHeight = DeviceUtil.hdpiPixelsToScreenDpiPixels(sh_hdpi);
		getWindow().setLayout(scaledWidth, scaledHeight);
	}

	@Override
	public void onClick(View v) {
		
		int viewId = v.getId();
		// Each branch matches one button id. A click from any other view skips all branches and
		// only dismisses.
		if (R.id.chat_btn_whisper == viewId) {
			
			NotificationCenter.sharedNotifCenter().postNotification("msg_chat_to_whsiper" , mData);
			
		} else if (R.id.chat_btn_send_mail == viewId){
			
			MailDialog mailDlg = new MailDialog(mContext);
			mailDlg.show();
			mailDlg.sendMailTo(mData.getNickName());
			
		} else if (R.id.chat_btn_add_friend == viewId) {
			
			TickManager.getInstance().getGameDataLogic().csFriendAdd(mData.getNickName());
			
		} else if (R.id.chat_btn_pipe_off == viewId) {
			
			TickManager.getInstance().getGameDataLogic().csChatIngored(mData.getTargetUid());
			
		} else if (R.id.chat_btn_view_alliance == viewId) {
			
			ChatViewAnllianceDialog anDlg = new ChatViewAnllianceDialog(mContext, mData);
			anDlg.show();
			
		} else if (R.id.chat_btn_copy_chat == viewId){
			// The copy action posts a null payload, so whoever listens for this notification must
			// find the message text itself.
			NotificationCenter.sharedNotifCenter().postNotification("msg_chat_copymsg" , null); 
		}
		
		// Runs after every branch, including view-alliance, so the alliance dialog shown there
		// stays open on its own once this popup closes.
		dismiss();
	}
	
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

}
