/*
 * Shows a read-only alliance summary (name, leader, level, member count, prestige, rank) from the
 * same ChatPopOptionData the chat popup was built with. It also offers one button that requests
 * joining that alliance by its name. setMainArea inflates the layout and fills it, and any click
 * on the join button sends the request and then closes the dialog.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.AbsLargeUIDialog;
import com.lorvorix.empire.common.manager.TickManager;
import com.lorvorix.empire.data.ChatPopOptionData;
import com.lorvorix.empire.debug.DeviceUtil;

public class ChatViewAnllianceDialog extends AbsLargeUIDialog implements View.OnClickListener {
	
	/**
	 * Set only in setMainArea; bindView and the click handler depend on it being inflated first.
	 */
	private View anllianceInfoView = null;
	private ChatPopOptionData mData = null;
	private Context mContext = null;

	public ChatViewAnllianceDialog(Context context , ChatPopOptionData data) {
		super(context);
		mContext = context;
		mData = data;
	}

	@Override
	protected void setMainArea(FrameLayout container) {
		
		anllianceInfoView = LayoutInflater.from(mContext).inflate(R.layout.chat_view_alliance_dialog, null);
		bindView();
		container.addView(anllianceInfoView);
	}
	
	/**
	 * Every numeric field goes through String.valueOf, because setText(int) would look the number
	 * up as a string resource id and fail or show unrelated text.
	 */
	private void bindView() {
		
		TextView tAllianceName = (TextView) anllianceInfoView.findViewById(R.id.chatview_allancie_name);
		tAllianceName.setText(mData.getAllianceName());
		
		TextView tLeader = (TextView) anllianceInfoView.findViewById(R.id.chatview_alliance_leader);
		tLeader.setText(mData.getNickName());
		
		TextView tLevel = (TextView) anllianceInfoView.findViewById(R.id.chatview_anlliance_level);
		tLevel.setText(String.valueOf(mData.getAllianceLevel()));

		TextView tMembers = (TextView) anllianceInfoView.findViewById(R.id.chatview_alliance_members);
		tMembers.setText(String.valueOf(mData.getAlliancePersonCount()));
		
		TextView tPestige = (TextView) anllianceInfoView.findViewById(R.id.chatview_anlliance_prestige);
		tPestige.setText(String.valueOf(mData.getAlliancePrestige()));
		
		TextView tAllianceRank = (TextView) anllianceInfoView.findViewById(R.id.chatview_anlliance_ranks);
		tAllianceRank.setText(String.valueOf(mData.getAllianceRank()));
		
		// This join button is the only view given this dialog as its click listener.
		anllianceInfoView.findViewById(R.id.chatview_add_anlliance).setOnClickListener(this);
	}
	
	
	@Override
	protected View getFooterView() {
		return null;
	}

	@Override
	protected int getLayoutBg() {
		return R.drawable.ui_bg_tip_b;
	}

	@Override
	protected void setWinSize() {
		// Both sizes are in hdpi pixels; the height is 320 here against 330 in the chat user
		// popup, and DeviceUtil scales both to the device.
		int sw_hdpi = 490;
		int sh_hdpi = 320;
		int scaledWidth = DeviceUtil.hdpiPixelsToScreenDpiPixels(sw_hdpi);
		int scaledHeight = DeviceUtil.hdpiPixelsToScreenDpiPixels(sh_hdpi);
		getWindow().setLayout(scaledWidth, scaledHeight);
	}

	@Override
	public void onClick(View v) {
		
		int viewId = v.getId();
		if (R.id.chatview_add_anlliance == viewId) {
			// The join request identifies the alliance only by the name shown in the dialog.
			if (mData != null) {
				TickManager.getInstance().getGameDataLogic().csAllianceJoin(mData.getAllianceName());
			}
		}
		// Dismisses whether or not the join request was sent.
		dismiss();
	}
	
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}
	

}
