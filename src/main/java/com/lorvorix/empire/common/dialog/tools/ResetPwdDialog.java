/*
 * Lets a player request a password reset by submitting a login name and the email address bound to
 * it. onClick validates both fields. It then builds a POST URL from the host held in login data,
 * the URL-encoded fields and the language code, and sends it on a new thread. The plain-text reply
 * is matched against three known codes, each mapped to a message shown through showResult. Any
 * other reply, and any exception, shows a generic failure. On success, saved account info is wiped
 * if the name matches the stored username, and the dialog closes.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.AbstractGoeDialog;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.util.AccountStorage;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.core.util.DebugLog;
import com.lorvorix.empire.data.AppData;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ResetPwdDialog extends AbstractGoeDialog implements View.OnClickListener
{
	/**
	 * Format slots are host, encoded username, encoded email and an integer language code; the
	 * fields travel in the query string, although the request is sent as a POST.
	 */
	private static final String RESET_PWD_URL = "http://%1$s/uuidgetter/resetpassword?username=%2$s&email=%3$s&lan=%4$d";
	/**
	 * Replies are compared as whole strings, trailing newline included, so a body without the
	 * newline or with extra whitespace falls through to the generic failure.
	 */
	private static final String RESPONES_OK = "0\n";
	private static final String RESPONES_FAILED_DIFF = "1\n";
	private static final String RESPONES_FAILED_UNBIND = "3\n";

	public ResetPwdDialog(Context context)
	{
		super(context);
	}

	@Override
	protected String getTitle()
	{
		return getContext().getString(R.string.forgot_pwd);
	}

	@Override
	protected void setMainArea(FrameLayout pLayout)
	{
		View view = LayoutInflater.from(mContext).inflate(R.layout.reset_password, null);
		view.findViewById(R.id.ok_btn).setOnClickListener(this);
		pLayout.addView(view);
	}

	@Override
	public void onClick(View v)
	{
		if(v.getId() == R.id.ok_btn)
		{
			final String login_username = ((EditText)findViewById(R.id.login_username)).getText().toString();
			String bind_email_addr = ((EditText)findViewById(R.id.bind_email_addr)).getText().toString();
			// The empty name is checked first, so when both fields are bad only the name alert
			// appears.
			if(CommonUtil.isEmpty(login_username))
			{
				DialogUtil.showConfrimAlertDlg(R.string.dialog_message_please_input_loginname);
				return;
			}
			else if(!CommonUtil.isValidEmailAddress(bind_email_addr))
			{
				DialogUtil.showConfrimAlertDlg(R.string.invalid_mail_addr);
				return;
			}
			
			// Both fields are encoded before formatting, so a name like "a b" is sent as a+b and
			// characters such as & cannot split the query.
			final String httpUrl = String.format(RESET_PWD_URL, AppData.getInstance().getLoginData().getResetPwdUrl(), encodeParam(login_username),
					encodeParam(bind_email_addr), CommonUtil.getLanguage());
			// the request runs off the UI thread; the result dialogs are shown on it
			new Thread(new Runnable()
			{
				public void run()
				{
					HttpPost request = new HttpPost(httpUrl);
					HttpClient httpClient = new DefaultHttpClient();
					try
					{
						HttpResponse response = httpClient.execute(request);
						HttpEntity httpEntity = response.getEntity();
						String respCode = EntityUtils.toString(httpEntity);
						DebugLog.d("AOE", "pwd-resp code:" + respCode);
						if(RESPONES_OK.equals(respCode))
						{
							// Saved credentials are cleared only when the reset account is the one
							// stored on this device.
							if(login_username.equals(AccountStorage.getInstance().getUsername()))
							{
							  AccountStorage.getInstance().deleteAllAccountInfo();
							}
							ResetPwdDialog.this.dismiss();
							showResult(R.string.reset_pwd_sucess);
						}
						else if(RESPONES_FAILED_DIFF.equals(respCode))
		                {
		                    showResult(R.string.reset_pwd_failed_diff);
		                }
						else if(RESPONES_FAILED_UNBIND.equals(respCode))
						{
						    showResult(R.string.reset_pwd_failed_unbind);
						}
						else
						{
						    // Any unknown reply code lands here, including an empty body.
						    showResult(R.string.STATUS_ERROR_OP_FAILURE);
						}
					}
					catch(ClientProtocolException e)
					{
						e.printStackTrace();
						showResult(R.string.STATUS_ERROR_OP_FAILURE);
					}
					catch(IOException e)
					{
						e.printStackTrace();
						showResult(R.string.STATUS_ERROR_OP_FAILURE);
					}
					catch(Exception e)
					{
						e.printStackTrace();
						showResult(R.string.STATUS_ERROR_OP_FAILURE);
					}
				}
			}).start();
		}
	}

	// shows the result dialog on the UI thread, from any thread
	private static void showResult(final int id)
	{
		GameContext.getActivityInstance().runOnUiThread(new Runnable()
		{
			public void run()
			{
				DialogUtil.showConfrimAlertDlg(id);
			}
		});
	}

	// 对查询参数进行URL编码
	private static String encodeParam(String value)
	{
		try
		{
			// If UTF-8 is reported as unsupported, the raw value is put into the URL unencoded.
			return URLEncoder.encode(value, "UTF-8");
		}
		catch(UnsupportedEncodingException e)
		{
			return value;
		}
	}

}
