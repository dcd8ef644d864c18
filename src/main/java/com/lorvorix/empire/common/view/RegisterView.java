/*
 * Registration panel. It pre-fills the email field from the stored Google account and turns off
 * long-press on both password fields. The back button returns to the login scene. The confirm
 * button checks the fields in order and, if all pass, sends the user name, the MD5 of the password
 * and the email through SFSController.
 */
package com.lorvorix.empire.common.view;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.CommonProgressDialog;
import com.lorvorix.empire.common.manager.GameScene;
import com.lorvorix.empire.common.util.AccountStorage;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.core.view.AbstractView;
import com.lorvorix.empire.logic.SFSController;

import java.util.regex.Pattern;

/**
 * 注册面板
 * 
 * 
 */
public class RegisterView extends AbstractView implements View.OnClickListener {
	public RegisterView(Context context) {
		super(context);
	}

	@Override
	protected int getWidgetId() {
		return R.layout.register;
	}

	@Override
	protected void parseUI() {
		findViewById(R.id.ok_btn).setOnClickListener(this);
		findViewById(R.id.ui_btn_back).setOnClickListener(this);

		EditText emailET = (EditText) findViewById(R.id.bind_email_addr);
		String email = AccountStorage.getGoogleAccount();
		if (email != null) {
			emailET.setText(email);
		}

		// 禁用密码框的长按
		final EditText loginPassword = (EditText) findViewById(R.id.login_password);
		// Long-press is turned off, which keeps the copy and paste menu from opening on the
		// password text.
		loginPassword.setLongClickable(false);

		final EditText loginPassword2 = (EditText) findViewById(R.id.login_password2);
		loginPassword2.setLongClickable(false);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();

		if (R.id.ui_btn_back == viewId) {
			GameScene.getInstance().goLoginScene();
		} else if (R.id.ok_btn == viewId) {
			// 用户点击了“同意注册”按钮
			CloudAnalysisUitl.trackClickEvent("UI_Other", "Regist",
					"AcceptRegist");

			String userName = ((EditText) findViewById(R.id.login_username))
					.getText().toString();
			String passWord = ((EditText) findViewById(R.id.login_password))
					.getText().toString();
			String passWord2 = ((EditText) findViewById(R.id.login_password2))
					.getText().toString();
			String mailAddr = ((EditText) findViewById(R.id.bind_email_addr))
					.getText().toString();

			// Checks run in order and the first failure ends the click; the name must be 4–12
			// characters of [A-Za-z0-9_] and the password 6–12 such characters.
			if (userName.length() <= 0) {
				DialogUtil
						.showConfrimAlertDlg(R.string.dialog_message_please_input_loginname);
				CommonProgressDialog.clseProgresss();
			} else if (!Pattern.matches("^[\\w]{4,12}$", userName)) {
				DialogUtil
						.showConfrimAlertDlg(R.string.dialog_message_username_format_error);
				CommonProgressDialog.clseProgresss();
			} else if (!Pattern.matches("^[\\w]{6,12}$", passWord)) {
				DialogUtil
						.showConfrimAlertDlg(R.string.dialog_message_password_format_error);
				CommonProgressDialog.clseProgresss();
			} else if (!CommonUtil.isValidPassword(passWord, passWord2,
					userName)) {
				CommonProgressDialog.clseProgresss();
			} else if (CommonUtil.isEmpty(mailAddr) || CommonUtil.isValidEmailAddress(mailAddr)) {
				// Only the MD5 digest of the password is sent, never the plain text.
				SFSController.getInstance().aoeRegister(userName,
						AccountStorage.MD5.getMD5Str(passWord), mailAddr);
			} else {
				// Reached only for a non-empty email that fails the address check.
				DialogUtil.showConfrimAlertDlg(R.string.invalid_mail_addr);
			}
		}
	}
}
