/*
 * Asks the player to confirm leaving the game, with web content from a CpbWebView shown in the
 * middle of the dialog. The constructor builds the window, wires both buttons to onClick and
 * routes dismissal to onClose, which passes the close on to the web view. onStart waits 200 ms
 * before viewDidLoad asks the web view for its content. Confirming releases GameContext, finishes
 * the main activity and kills the process; cancelling only dismisses.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.util.CommonUtil;

public class ExitGameCpbDialog extends Dialog implements View.OnClickListener {
	private CpbWebView mWebView;

	/** 标题 */
	private TextView mTilteView;

	Button mConfirm_exit_btn;
	Button mCancel_btn;

	/** 上下文 */
	private Context mContext;

	public ExitGameCpbDialog(Context context) {
		super(context);
		this.mContext = context;

		// requestWindowFeature has to be called before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getWindow();
		window.setWindowAnimations(R.style.dialogWindowAnim);
		// A fully transparent window background, so only the layout's own drawing shows.
		window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));

		setContentView(R.layout.exit_game_dialog);
		mTilteView = (TextView) findViewById(R.id.footer_title);
		FrameLayout container = (FrameLayout) findViewById(R.id.container);
		// mWebView is created here in the constructor, before onStart and onClose can use it.
		setMainArea(container);

		mConfirm_exit_btn = (Button) findViewById(R.id.confirm_exit_btn);
		mConfirm_exit_btn.setOnClickListener(this);
		mCancel_btn = (Button) findViewById(R.id.cancel_btn);
		mCancel_btn.setOnClickListener(this);

		// Every way the dialog closes, including the cancel button or the back key, ends in
		// onClose.
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				onClose();
			}
		});
	}

	private void setMainArea(FrameLayout container) {
		FrameLayout.LayoutParams contentViewLP = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		contentViewLP.setMargins(0, 0, 2, 0);
		mWebView = new CpbWebView(mContext);

		container.addView(mWebView, contentViewLP);
	}

	public void onClose() {
		mWebView.onClose();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The Handler is bound to the thread calling onStart, so viewDidLoad runs there 200 ms
		// later, even if the dialog was dismissed in the meantime.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				viewDidLoad();
			}
		}, 200L);
	}

	/** 重写该接口来向服务器端请求数据 */
	protected void viewDidLoad() {
		mWebView.requestCpbWeb();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.confirm_exit_btn) {

			Log.d("Empire", "User click back key, game exit.");
			CommonUtil.umengLogLogin("login_rate_step30", "用户主动关闭");

			// Game state is released and the activity finished before killProcess, because nothing
			// after killing the own process runs.
			GameContext.release();
			GameContext.getActivityInstance().finish();
			android.os.Process.killProcess(android.os.Process.myPid());// 删除该进程

		} else if (v.getId() == R.id.cancel_btn) {

			dismiss();

		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Forces the whole window to redraw whenever focus changes.
		super.getWindow().getDecorView().postInvalidate();
	}

}
