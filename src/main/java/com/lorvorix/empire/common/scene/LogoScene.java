/*
 * Startup scene that scales the logo to the screen width, places the version label below it, lays
 * a LoadingView on top, and then starts the login flow at once. startLogin first runs the emulator
 * check, which on an emulator shows an exit-only alert. Otherwise it may show a privacy dialog
 * whose answer either ends the app or starts loading. After that, requestConnect asks
 * SFSController to connect. finish fills the loading bar, and onStop removes it.
 */
package com.lorvorix.empire.common.scene;

import android.content.DialogInterface;
import android.graphics.Matrix;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.CommonProgressDialog;
import com.lorvorix.empire.common.dialog.tools.PrivacyDialog;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.manager.GameScene;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.common.view.LoadingView;
import com.lorvorix.empire.core.scene.AbstractScene;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.debug.DeviceUtil;
import com.lorvorix.empire.logic.SFSController;

public class LogoScene extends AbstractScene {

	public LogoScene(FrameLayout frameLayout)
	{
		super(frameLayout);
		logoView = LayoutInflater.from(GameContext.getActivityInstance()).inflate(R.layout.logo, null);
		ImageView logoImage = (ImageView)logoView.findViewById(R.id.logo_image_view);
		
		// The logo is scaled uniformly to fit the screen width, e.g. a 720x400 drawable on a
		// 1080-wide screen gives scaleX 1.5 and a 1080x600 view.
		int w = logoImage.getDrawable().getIntrinsicWidth();
		int h = logoImage.getDrawable().getIntrinsicHeight();
		int screenWidth = AppData.getInstance().getSystemData().getScreenWidth();
		float scaleX = (float)screenWidth / (float)w;
			
		Matrix matrix =new Matrix();
		matrix.setScale(scaleX, scaleX);
		// The MATRIX scale type is needed for setImageMatrix to take effect.
		logoImage.setScaleType(ImageView.ScaleType.MATRIX);
		logoImage.setImageMatrix(matrix);
		ViewGroup.LayoutParams para;
		para = logoImage.getLayoutParams();
		para.width = screenWidth;
		para.height = (int) ( h * scaleX );
		logoImage.setLayoutParams(para);
		
		// This must run after the logo's size is set, since it measures the logo to place the
		// version label.
		layout_TopAlign_Version(logoImage,scaleX);
		
		addView(logoView);
		
		loadingView = new LoadingView(GameContext.getActivityInstance());
		loadingView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		addView(loadingView);	
		
		startLogin();
		
	}

	public void layout_TopAlign_Version(ImageView logoImage,float scaleX){

		int logoH;
		FrameLayout.LayoutParams flp;
		int topMargin;	
		
		int screenHeight = AppData.getInstance().getSystemData().getScreenHeight();		
		TextView versionLabel = (TextView)logoView.findViewById(R.id.logo_view_version);		
		logoImage.requestLayout();
		// A zero measure spec means unspecified, so the logo reports its natural height, which is
		// then multiplied by scaleX.
		logoImage.measure(0, 0);
		logoH = (int)(logoImage.getMeasuredHeight() * scaleX);
		
		// The label's top margin is half the screen height left over by the scaled logo, e.g. a
		// 1920 screen and a 600 logo give 660; if the logo is at least as tall as the screen, the
		// margin stays as in the layout.
		if ( screenHeight > logoH ){    
			try {  
				flp = (FrameLayout.LayoutParams) versionLabel.getLayoutParams();
				topMargin =  (int) ((screenHeight - logoH) / 2); 
				flp.topMargin = topMargin; 			
			}
			catch(Exception e) {
				Log.e("AOE", "Error", e);
			}
		}

		String version = "V " + GameContext.getAppVersionName();
		versionLabel.setText(version);
	}
	
	private void startLogin(){
		// isInvalidDevice has already shown the exit alert, so this branch only logs the step and
		// never starts the loading view or connects.
		if (isInvalidDevice()){
			CommonUtil.umengLogLogin("login_rate_step3_1_a", "禁用虚拟机");
		}
		else{
			CommonUtil.umengLogLogin("login_rate_step3_1_b", "正常设备");
			// When the privacy dialog must be shown, the loading view is hidden and the connection
			// waits on the player's choice.
			if ( CommonUtil.isVersion_HuaWei() && PrivacyDialog.isNeedPopPrivacyDlg() ){
				loadingView.setVisibility(View.GONE);
				PrivacyDialog dlg = new PrivacyDialog(GameContext.getActivityInstance());
				dlg.setActonListener(new PrivacyDialog.IActionLisener() {				
					@Override
					public void onDecline() {
						// Declining ends the app: it releases the context, finishes the activity
						// and kills the process.
						GameContext.release();
						GameContext.getActivityInstance().finish();
						android.os.Process.killProcess(android.os.Process.myPid());
					}
					
					@Override
					public void onAgree() {
						// Agreeing restores the loading view from 0 progress and then connects,
						// the same path as the branch without the dialog.
						loadingView.setVisibility(View.VISIBLE);
						loadingView.setProgress(0);
						loadingView.start();
						requestConnect();
					}
				});
				dlg.show();
			}
			else{
				loadingView.start();
				requestConnect();
			}
		}
	}
	
	private void checkInvitationBeforeConnect(){
		if (AppData.getInstance().isUsingInvitationCodeToLogin()){
			DialogUtil.showLogin_by_invite_dlg(new ICallBackListener(){
				@Override
				public void onConfirm_InviationCode(String code) {
					AppData.getInstance().setInvitation_code_toLogin(code);
					CommonUtil.umengLogLogin("login_rate_step3_2_c_1", "使用邀请码请求连接");
					requestConnect();
				}

				@Override
				public void onCancel() {
					AppData.getInstance().setInvitation_code_toLogin(null);
					CommonUtil.umengLogLogin("login_rate_step3_2_c_2", "没使用邀请码请求连接");
					requestConnect();
				}	
			});
		}else{
			CommonUtil.umengLogLogin("login_rate_step3_2_c_3", "普通用户请求连接");
		   requestConnect();
		}
	}
	
	/**
	 * Logs the connect step, then asks SFSController to open the connection.
	 */
	private void requestConnect(){
		CommonUtil.umengLogLogin("login_rate_step4", "开始请求连接SFS");
		SFSController.getInstance().connect();
	}
	
	/**
	 * Callback for the invitation-code dialog: confirm passes the entered code and cancel clears
	 * it, and both paths still connect.
	 */
	public interface ICallBackListener{
		public void onConfirm_InviationCode(String code);
		public void onCancel();
	}
	
	/**
	 * Fills the bar to 100; the view stays on screen until onStop removes it.
	 */
	public void finish(){
		loadingView.setProgress(100);
	}
	
	@Override
	public boolean onBackKey() {
		return GameScene.onBackKeyAskExit();
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	@Override
	public void onStop() {
		removeView(loadingView);
	}

	/**
	 * On an emulator this closes the progress dialog and shows an alert whose only button exits
	 * the app, then returns true; otherwise it returns false and does nothing else.
	 */
	private boolean isInvalidDevice() {
		boolean ret = false;
		if (DeviceUtil.isEmulator()) {
			// stop all important actions and ask for exiting
			CommonProgressDialog.clseProgresss();
			DialogUtil.showConfrimAlertDlg(R.string.invalid_device, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					GameContext.release();
					GameContext.getActivityInstance().finish();
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			});
			ret = true;
		}
		return ret;
	}

	private View logoView;
	private LoadingView loadingView;
	
}
