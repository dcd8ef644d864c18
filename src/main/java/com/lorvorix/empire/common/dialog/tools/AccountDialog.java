/*
 * Shows the player's account panel inside a game dialog. It picks a registered or unregistered
 * layout from the city info, wires the buttons, and pushes sub-views for nickname, password and
 * binding with flipperNext. The constructor subscribes four handler methods to NotificationCenter
 * by event key, and onClose removes the same four keys. Requests go out through SFSController, and
 * the server's replies come back to those handlers as status values. The name typed for a nickname
 * change or a bind is kept in newname, so the reply handler can apply it once the server confirms.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.AbstractGoeDialog;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.manager.GameScene;
import com.lorvorix.empire.common.manager.NotificationCenter;
import com.lorvorix.empire.common.util.AccountStorage;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.CityInfoData;
import com.lorvorix.empire.logic.SFSController;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Pattern;

public class AccountDialog extends AbstractGoeDialog {
	/**
	 * Set by changeNickname and by the bind view's OK handler, and read by onModifyNickname and
	 * onRegister when the reply arrives. A second OK click before the reply overwrites it, and the
	 * reply then applies the later name.
	 */
	private String newname;
	/**
	 * Kept after inflation so onModifyNickname can update the nickname label of the main panel
	 * after flipping back to it.
	 */
	private View dialogRootView;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            当前所处的Activity的上下文
	 */
	public AccountDialog(Context context) {
		super(context);
		// 添加通知
		NotificationCenter.sharedNotifCenter().addObserver(this,
				"onModifyPassword", "modify_pw", null);
		NotificationCenter.sharedNotifCenter().addObserver(this, "onRegister",
				"register", null);
		NotificationCenter.sharedNotifCenter().addObserver(this,
				"onModifyNickname", "modify_nickname", null);
		NotificationCenter.sharedNotifCenter().addObserver(this, "onLogout",
				"logout", null);
	}

	@Override
	protected void onClose() {
		super.onClose();
		// 删除通知
		NotificationCenter.sharedNotifCenter()
				.removeObserver(this, "modify_pw");
		NotificationCenter.sharedNotifCenter().removeObserver(this, "register");
		NotificationCenter.sharedNotifCenter().removeObserver(this,
				"modify_nickname");
		NotificationCenter.sharedNotifCenter().removeObserver(this, "logout");
	}

	@Override
	protected String getTitle() {
		return getContext().getString(R.string.account_view_title);
	}

	@Override
	protected void setMainArea(FrameLayout container) {
		CityInfoData cityInfo = AppData.getInstance().getCityInfo();
		int viewId = 0;
		// Registered players get a layout with a change-account button and unregistered players
		// get one with a bind button. The code below looks up change_account_btn or
		// bind_account_btn to match, so each layout must contain the ID used for its case.
		if (cityInfo.isRegister()) {
			viewId = R.layout.account_dialog_view;
		} else {
			viewId = R.layout.account_bind_view;
		}

		dialogRootView = LayoutInflater.from(getContext()).inflate(viewId,
				null);

		// username
		TextView username = (TextView) dialogRootView
				.findViewById(R.id.account_username);
		if (cityInfo.isRegister()) {
			username.setText(cityInfo.getUserName());
		} else {
			// An unregistered player sees the temporary user name with a label string appended.
			String tip = GameContext.getActivityInstance().getResources()
					.getString(R.string.unregister_username_label);
			username.setText(cityInfo.getUserName() + tip);
		}

		// nickname
		TextView nickname = (TextView) dialogRootView
				.findViewById(R.id.account_nickname);
		nickname.setText(cityInfo.getNickName());

		//servername
		TextView serverName = (TextView)dialogRootView.findViewById(R.id.server_name);
		serverName.setText(cityInfo.getServerName());
		// 切换服务器按钮
		Button changeServerBtn = (Button) dialogRootView
				.findViewById(R.id.modify_server_btn);
		changeServerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This dialog is dismissed before the server dialog is shown, so the two are never
				// open together.
				AccountDialog.this.dismiss();
				ServerDialog sDlg = new ServerDialog(
						GameContext.getActivityInstance());
				sDlg.show();
				CloudAnalysisUitl.trackClickEvent("UI_Menu", "System", "Server");
			}
		});

		// login/logout button
		if (cityInfo.isRegister()) {
			Button changeAccountBtn = (Button) dialogRootView
					.findViewById(R.id.change_account_btn);
			changeAccountBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Nothing happens until the player confirms. Then the server session is logged
					// out, this dialog closes, and the login scene is shown, in that order.
					DialogUtil.showConfrimAlert(R.string.dialog_message_logout_confirm, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							SFSController.getInstance().logout();
							AccountDialog.this.dismiss();
							GameScene.getInstance().goLoginScene();
							CloudAnalysisUitl.trackClickEvent("UI_Menu", "System", "ChangeAccount");
						}
					}, null);
					
				}
			});
		} else {
			Button bindAccountBtn = (Button) dialogRootView
					.findViewById(R.id.bind_account_btn);
			bindAccountBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gotoBindView();
					CloudAnalysisUitl.trackClickEvent("UI_Menu", "System", "BindAccount");
				}
			});
		}

		// 修改昵称按钮
		Button modifyNicknameBtn = (Button) dialogRootView
				.findViewById(R.id.modify_nickname_btn);
		modifyNicknameBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When getChangeName() returns 1, the player must first confirm an alert and then
				// pass the gold check. Any other value goes straight to the edit view.
				if(AppData.getInstance().getCityInfo().getChangeName() == 1) {
					DialogUtil.showConfrimAlert(R.string.change_nickname_alert, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							checkGold();
						}
						
					}, null);
				} else {
					goChangeNameView();
				}
				CloudAnalysisUitl.trackClickEvent("UI_Menu", "System", "NickName");
			}
			
			private void checkGold() {
				final int gold = AppData.getInstance().getCityInfo().getGold();
				// The lack-coin dialog receives the shortfall. For example, with 4 gold it gets 9
				// - 4 = 5, while 9 or more gold proceeds to the edit view.
				if (gold < 9) {
					DialogUtil.showLackCoinDialog(9 - gold, "ChangeName");
				} else {
					goChangeNameView();
				}
			}
			
			// Builds a fresh edit view prefilled with the current nickname and pushes it with
			// flipperNext. Its OK button hands the view to changeNickname, which reads the typed
			// text.
			private void goChangeNameView() {
				final View nicknameView = LayoutInflater.from(getContext()).inflate(R.layout.nickname, null);
				
				EditText nicknameEdit = (EditText) nicknameView.findViewById(R.id.account_nickname);
				nicknameEdit.setText(AppData.getInstance().getCityInfo().getNickName());
				nicknameView.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						changeNickname(nicknameView);
					}
				});
				flipperNext(nicknameView);
			}
		});

		// 修改密码按钮
		Button modifyPasswordBtn = (Button) dialogRootView
				.findViewById(R.id.modify_password_btn);
		// Unregistered players see the button disabled, although the click listener below is still
		// attached.
		if (cityInfo.isRegister()) {
			modifyPasswordBtn.setEnabled(true);
		} else {
			modifyPasswordBtn.setEnabled(false);
		}
		modifyPasswordBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Turning off long-click on the three password fields blocks Android's long-press
				// copy/paste menu in them.
				final View passwordView = LayoutInflater.from(getContext())
						.inflate(R.layout.password, null);
				((EditText) passwordView.findViewById(R.id.login_oldpassword))
						.setLongClickable(false);
				((EditText) passwordView.findViewById(R.id.login_newpassword))
						.setLongClickable(false);
				((EditText) passwordView.findViewById(R.id.login_newpassword2))
						.setLongClickable(false);

				// bind email
				EditText emailET = (EditText) passwordView
						.findViewById(R.id.bind_email_addr);
				String bindedEmail = AppData.getInstance().getCityInfo()
						.getUserEmail();
				// The email field is prefilled with the server-side email if there is one,
				// otherwise with the device Google account from AccountStorage, otherwise left
				// empty.
				if (bindedEmail == null) {
					String email = AccountStorage.getGoogleAccount();
					if (email != null) {
						emailET.setText(email);
					}
				} else {
					emailET.setText(bindedEmail);
				}

				passwordView.findViewById(R.id.ok_btn).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// 当按下确定时判断用户输入的格式等是否合法
								String oldpassword = ((EditText) passwordView
										.findViewById(R.id.login_oldpassword))
										.getText().toString();
								String newpassword = ((EditText) passwordView
										.findViewById(R.id.login_newpassword))
										.getText().toString();
								String newpassword2 = ((EditText) passwordView
										.findViewById(R.id.login_newpassword2))
										.getText().toString();
								// bind email
								String bindMail = ((EditText) passwordView
										.findViewById(R.id.bind_email_addr))
										.getText().toString();

								// The checks run in order. An empty old password shows an alert.
								// If isValidPassword returns false, this handler itself shows
								// nothing. An email is optional, but a non-empty one must be
								// valid. Only when all checks pass is csChangePw sent, and its
								// result returns through onModifyPassword.
								if (oldpassword.length() <= 0) {
									DialogUtil
											.showConfrimAlertDlg(R.string.dialog_message_please_input_oldpassword);
								} else if (CommonUtil.isValidPassword(
										newpassword,
										newpassword2,
										AppData.getInstance().getCityInfo()
												.getUserName())) {
									// 验证邮件地址的合法
									if (!CommonUtil.isEmpty(bindMail)
											&& !CommonUtil
													.isValidEmailAddress(bindMail)) {
										DialogUtil
												.showConfrimAlertDlg(R.string.invalid_mail_addr);
									} else {
										// 只有确保各项合法的情况下才向服务器发送用户输入信息
										SFSController.getInstance()
												.csChangePw(oldpassword,
														newpassword, bindMail);

									}
								}

							}
						}
						);
				flipperNext(passwordView);
				CloudAnalysisUitl.trackClickEvent("UI_Menu", "System", "Password");
			}
		});

		Button eMailUsBtn = (Button) dialogRootView
				.findViewById(R.id.email_us_btn);
		eMailUsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String region = GameContext.getGamePublisher()
						.getPublish_Region();
				// Only the "market_jp" publish region sends mail through SFSController with an
				// empty string. Every other region opens ContactUsDialog.
				boolean isPublishJP = "market_jp".equals(region);
				if (isPublishJP) {
					SFSController.getInstance().prepareSendmail("");
				} else {
					ContactUsDialog cdlg = new ContactUsDialog(
							GameContext.getActivityInstance());
					cdlg.show();
				}
				CloudAnalysisUitl.trackClickEvent("UI_Menu", "System", "Reply");
			}
		});

		Button callUsBtn = (Button) dialogRootView
				.findViewById(R.id.call_us_btn);
		callUsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// 设置电话号码
		TextView servicePhoneText = (TextView) dialogRootView
				.findViewById(R.id.service_phone);
		// The phone number comes from a Umeng online config parameter whose key is stored as a
		// string resource.
		String phoneNumber = MobclickAgent.getConfigParams(getContext(),
				getContext().getString(R.string.service_phone_key));
		servicePhoneText.setText(phoneNumber);
		// Clearing the container first means a repeated call replaces the panel instead of
		// stacking a second one.
		container.removeAllViews();
		container.addView(dialogRootView);
	}

	@Override
	protected void onBackPress() {
		// After the base handling, back pops one flipped sub-view.
		super.onBackPress();
		flipperBack();
	}

	/**
	 * The name is compared with the current nickname before the emptiness check. An unchanged
	 * name, including "" when the stored nickname is also "", just closes the dialog without a
	 * request. An empty name that differs shows an alert, and anything else is sent to the server.
	 */
	private void changeNickname(View nicknameView) {
		newname = ((EditText) nicknameView.findViewById(R.id.account_nickname))
				.getText().toString();
		if (AppData.getInstance().getCityInfo().getNickName().equals(newname)) {
			dismiss();
		} else {
			if (newname.length() <= 0) {
				DialogUtil
						.showConfrimAlertDlg(R.string.dialog_message_please_input_nickname);
			} else {
				SFSController.getInstance().csChangeNickName(newname);
			}
		}
	}

	/**
	 * 展示绑定页面
	 */
	public void show_BindView() {
		// Unlike gotoBindView, this shows the dialog and sets the bind view as its content
		// directly, with no flip from the main panel.
		super.show();
		setDialogContentView(getBindView(), null);
	}

	/**
	 * 转到绑定页面
	 */
	public void gotoBindView() {
		View bindView = getBindView();
		flipperNext(bindView);
	}

	/**
	 * Inflates a new bind view on every call, prefills the email from the device Google account
	 * when one exists, and wires the OK validation.
	 */
	private View getBindView() {
		final View bindView = LayoutInflater.from(getContext()).inflate(
				R.layout.bind, null);

		// bind email
		EditText emailET = (EditText) bindView
				.findViewById(R.id.bind_email_addr);
		String email = AccountStorage.getGoogleAccount();
		if (email != null) {
			emailET.setText(email);
		}
		((EditText) bindView.findViewById(R.id.login_password))
				.setLongClickable(false);
		((EditText) bindView.findViewById(R.id.login_password2))
				.setLongClickable(false);
		bindView.findViewById(R.id.ok_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {// 当按下确定时判断用户输入的格式等是否合法
						newname = ((EditText) bindView
								.findViewById(R.id.login_username)).getText()
								.toString();
						final String password = ((EditText) bindView
								.findViewById(R.id.login_password)).getText()
								.toString();
						final String password2 = ((EditText) bindView
								.findViewById(R.id.login_password2)).getText()
								.toString();
						// bind email
						final String email = ((EditText) bindView
								.findViewById(R.id.bind_email_addr)).getText()
								.toString();

						// The checks are ordered. An empty name is rejected, then the name must be
						// 4 to 12 word characters, so "abc" fails and "abc_12" passes. Next the
						// passwords are checked against the new name, then the optional email.
						// Finally the name must differ from the current temporary user name, and
						// only then is csBind sent.
						if (newname.length() <= 0) {
							DialogUtil
									.showConfrimAlertDlg(R.string.dialog_message_please_input_loginname);
						} else if (!Pattern.matches("^[\\w]{4,12}$", newname)) {// 利用正则表达式对用户名进行判断
							DialogUtil
									.showConfrimAlertDlg(R.string.dialog_message_username_format_error);
						} else if (CommonUtil.isValidPassword(password,
								password2, newname)) {
							// 验证邮件地址的合法
							if (!CommonUtil.isEmpty(email)
									&& !CommonUtil.isValidEmailAddress(email)) {
								DialogUtil
										.showConfrimAlertDlg(R.string.invalid_mail_addr);
							} else {
								// 当用户输入合法时，再判断新用户名是否是暂定用户名
								if (newname.equals(AppData.getInstance()
										.getCityInfo().getUserName())) {
									DialogUtil
											.showConfrimAlertDlg(R.string.dont_using_temp_username_to_reg);
								} else {
									// 只有确保各项合法的情况下才向服务器发送用户输入信息
									SFSController.getInstance().csBind(newname,
											password, email);
								}
							}
						}

					}
				});
		return bindView;
	}

	/**
	 * Non-Integer payloads are ignored. Status 0 updates the locally saved password, shows success
	 * and closes the dialog, and any other integer shows the failure alert.
	 */
	public void onModifyPassword(Object param) {
		if (param instanceof Integer) {
			int status = ((Integer) param);
			if (status == 0) { // 修改成功
				// 修改密码后，玩家在本机已保存的密码要更新
				AccountStorage.getInstance().updatePwd_AfterModifyPwd();
				// 提示修改密码成功并退处该Dialog
				DialogUtil
						.showConfrimAlertDlg(R.string.dialog_message_modify_password_success);
				dismiss();
			} else { // 修改失败
				DialogUtil
						.showConfrimAlertDlg(R.string.dialog_message_modify_password_failed);
			}
		}
	}

	/**
	 * Status 1 is success, 2 a general failure and 4 a duplicate login name, and other integers
	 * show the system error. On success the city info is marked registered and given newname
	 * before AccountStorage is updated from it, and then the main scene is shown.
	 */
	public void onRegister(Object param) {
		if (param instanceof Integer) {
			int status = ((Integer) param);
			if (status == 1) { // 注册成功
				DialogUtil
						.showConfrimAlertDlg(R.string.dialog_message_register_success);
				AppData.getInstance().getCityInfo().addGold(0);
				dismiss();
				// 0.更新是否已注册状态
				AppData.getInstance().getCityInfo().setRegister(true);
				// 1.更新用户名
				AppData.getInstance().getCityInfo().setUsername(newname);
				AccountStorage.getInstance().updateUserNameAndPwd_AfterBind();
				// 3.重新显示主场景
				GameScene.getInstance().goMainScene();
			} else if (status == 2) { // 注册失败
				DialogUtil
						.showConfrimAlertDlg(R.string.dialog_message_register_failed);
			} else if (status == 4) {
				DialogUtil
						.showConfrimAlertDlg(R.string.dialog_message_loginname_duplicate);
			} else {
				DialogUtil.showConfrimAlertDlg(R.string.login_error_system);
			}
		}
	}

	/**
	 * On status 0, the view work is posted with runOnUiThread because it flips views and edits the
	 * label. It returns to the first view and writes newname into the main panel's label. Statuses
	 * 5, 16 and 23 get specific messages, and anything else gets the system error.
	 */
	public void onModifyNickname(Object param) {
		if (param instanceof Integer) {
			int status = ((Integer) param);
			if (status == 0) { // 修改成功
				AppData.getInstance().getCityInfo().setNickName(newname);
				DialogUtil
						.showToast(R.string.dialog_message_modify_password_success);
				GameContext.getActivityInstance().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						flipperBackAll();// 退到最初始状态
						// nickname
						TextView nickname = (TextView) dialogRootView
								.findViewById(R.id.account_nickname);
						nickname.setText(newname);
					}
				});
			} else {
				// 修改失败
				if (5 == status) {
					DialogUtil.showConfrimAlertDlg(R.string.dialog_message_nickname_duplicate);
				} else if (16 == status) {
					DialogUtil.showErrorMessageDialog(16);
				} else if (23 == status) {
					DialogUtil.showErrorMessageDialog(status);
				} else {
					DialogUtil
							.showConfrimAlertDlg(R.string.login_error_system);
				}
			}
		}
	}
	
	/**
	 * Any logout notification closes the dialog, whatever the payload.
	 */
	public void onLogout(Object param) {
		dismiss();
	}
}
