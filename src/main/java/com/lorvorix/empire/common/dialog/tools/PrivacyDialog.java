/*
 * Shows the privacy statement through DetailedHelpDialog and records the player's answer. The
 * dialog cannot be cancelled and has no close button, so the footer's agree and decline buttons
 * are the way out. Each button stores the answer under is_pop in the privacy_flg preferences,
 * informs the listener if one is set, and dismisses the dialog. isNeedPopPrivacyDlg reads that
 * flag back.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.SecuritySharedPreferences;

/**
 * 隐私条款说明类
 */
public class PrivacyDialog extends DetailedHelpDialog implements View.OnClickListener {
	private IActionLisener mListener;
	/**
	 * 隐私条款选项监听器
	 */
	public interface IActionLisener {

		public void onAgree();

		public void onDecline();
	}

	public void setActonListener(IActionLisener listener) {
		mListener = listener;
	}


	public PrivacyDialog(Context ctx) {
		super(ctx, "privacy");
		setCancelable(false);
	}

	@Override
	protected String getTitle() {
		return CommonUtil.getStringName(R.string.privacy_title);
	}

	@Override
	protected boolean isCloseBtnVisibile() {
		return false;
	}

	@Override
	protected boolean isFooterHasBackground() {
		return true;
	}

	@Override
	protected View getFooterView() {
		View footer = View.inflate(getContext(), R.layout.privacy_statment_footer, null);
		View agreeBtn = footer.findViewById(R.id.agree_btn);
		View decline_btn = footer.findViewById(R.id.decline_btn);
		agreeBtn.setOnClickListener(this);
		decline_btn.setOnClickListener(this);
		return footer;
	}

	@Override
	public void onClick(View v) {
		SharedPreferences privacyFlg = SecuritySharedPreferences.getSharedPreferences("privacy_flg");
		if (v.getId() == R.id.agree_btn) {// 同意
			// 存储状态
			privacyFlg.edit().putBoolean("is_pop", false).commit();
			if (mListener != null) {
				mListener.onAgree();
			}
		} else if (v.getId() == R.id.decline_btn) {// 不同意
			// 存储状态
			privacyFlg.edit().putBoolean("is_pop", true).commit();
			if (mListener != null) {
				mListener.onDecline();
			}
		}

		// Runs for any click delivered to this listener, after the listener callback.
		dismiss();
	}

	/**
	 * 是否需要弹出隐私条款
	 */
	public static boolean isNeedPopPrivacyDlg() {
		SharedPreferences privacyFlg = SecuritySharedPreferences.getSharedPreferences("privacy_flg");
		// Defaults to true, so the dialog stays due until an agree has been stored; a decline
		// keeps it due.
		return privacyFlg.getBoolean("is_pop", true);
	}
}
