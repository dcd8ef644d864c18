/*
 * Presents an invitation screen where the player can share an invite message through the social
 * sites enabled in the platform config, copy their invitation code, or read the reward rules. The
 * constructor wires up an SNSHelper that reports back to this dialog and logs an analytics event.
 * setMainArea builds the view, shows the code from AppData and formats the share message. Each
 * share button then logs its own event and hands that message to the matching SNSHelper call.
 * flipperNext pushes the rules page, back pops it, and closing releases the helper.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.AbstractGoeDialog;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.sns.SNSCallbackListener;
import com.lorvorix.empire.sns.SNSHelper;

public class ShareSNSDialog extends AbstractGoeDialog implements View.OnClickListener,SNSCallbackListener {
	
	private View mRewardInfoView;
	/**
	 * Created in the constructor with this dialog as its callback listener, so post results arrive
	 * in onComplete, onError and onCancel. It is released in onClose.
	 */
	private SNSHelper mSnsHelper;
	private String mInvitationCode;
	/**
	 * Built at the end of setMainArea. The share buttons read it, so it is null until the main
	 * area has been set up.
	 */
	private String mShareMsg;
	
	public ShareSNSDialog(Context context) {
		super(context);
		mSnsHelper = new SNSHelper(context);
		mSnsHelper.setCallbackListener(this);
		
		// Logged each time the dialog is constructed, before any view exists.
		CloudAnalysisUitl.milestoneTrackEvent("invite");
	}
	
	@Override
	protected void setMainArea(FrameLayout container) {
		
		View mainView = LayoutInflater.from(mContext).inflate(R.layout.sns_share_invite_view, null);
		
		loadSNS_site_byConfig(mainView);
		
		View copy_toclip = mainView.findViewById(R.id.share_to_sns_click_to_copy_btn);
		copy_toclip.setOnClickListener(this);
		
		View reward_info_btn = mainView.findViewById(R.id.share_to_sns_reward_info_btn);
		reward_info_btn.setOnClickListener(this);
		
		
		TextView invitation_codeView = (TextView)mainView.findViewById(R.id.share_to_sns_invitation_code);
		// Must run before the message below is formatted, because getInvitationCode reads the
		// field this call sets.
		setInvitationCode(AppData.getInstance().getInvitation_code(),invitation_codeView);
		
		
		container.addView(mainView);
		
		String msg = CommonUtil.getStringName(R.string.sns_post_feed_msg);
		// The template takes the invitation code as its first argument and the download URL string
		// resource as its second.
		mShareMsg = String.format(msg, getInvitationCode(),CommonUtil.getStringName(R.string.sns_share_download_apk_url));
		
	}

	@Override
	protected String getTitle() {
		return mContext.getString(R.string.share_to_sns_title);
	}

	@Override
	protected void onBackPress() {
		flipperBack();
	}
	
	@Override
	protected void onClose() {
		mSnsHelper.release();
	}
	
	// shows only the share buttons listed in the platform config
	@SuppressWarnings("deprecation")
	private void loadSNS_site_byConfig(View mainView){
		
		// Resources here come from the activity held by GameContext rather than from mContext.
		Context ctx = GameContext.getActivityInstance();

		String[] sites = ctx.getResources().getStringArray(R.array.platform_sns_share);

		LinearLayout listSnsView = (LinearLayout)mainView.findViewById( R.id.sns_site_list_view);
		
		// All six site buttons start out GONE, so any site missing from the config stays hidden
		// and gets no click listener.
		View facebook_btn = listSnsView.findViewById(R.id.invite_by_facebook_btn);
		facebook_btn.setVisibility(View.GONE);
		View twitter_btn = listSnsView.findViewById(R.id.invite_by_twitter_btn);
		twitter_btn.setVisibility(View.GONE);
		View googlePlay_btn = listSnsView.findViewById(R.id.invite_by_google_play_btn);
		googlePlay_btn.setVisibility(View.GONE);
		View sina_btn = listSnsView.findViewById(R.id.invite_by_sina_btn);
		sina_btn.setVisibility(View.GONE);
		View mail_btn = listSnsView.findViewById(R.id.invite_by_mail_btn);
		mail_btn.setVisibility(View.GONE);
		View other_btn = listSnsView.findViewById(R.id.invite_by_other_btn);
		other_btn.setVisibility(View.GONE);
		

		// Site names match case-insensitively. "market" enables the Play Store button, and names
		// with no branch are ignored.
		for (String site : sites) {
			Button sitebtn = new Button(ctx);
			sitebtn.setOnClickListener(this);

			if (site.equalsIgnoreCase("facebook")) {
				facebook_btn.setVisibility(View.VISIBLE);
				facebook_btn.setOnClickListener(this);
			} else if (site.equalsIgnoreCase("twitter")) {
				twitter_btn.setVisibility(View.VISIBLE);
				twitter_btn.setOnClickListener(this);
			} else if (site.equalsIgnoreCase("market")) {
				googlePlay_btn.setVisibility(View.VISIBLE);
				googlePlay_btn.setOnClickListener(this);
			} else if (site.equalsIgnoreCase("sina")) {
				sina_btn.setVisibility(View.VISIBLE);
				sina_btn.setOnClickListener(this);
			} else if (site.equalsIgnoreCase("email")) {
				mail_btn.setVisibility(View.VISIBLE);
				mail_btn.setOnClickListener(this);
			} else if (site.equalsIgnoreCase("email")) {
				mail_btn.setVisibility(View.VISIBLE);
				mail_btn.setOnClickListener(this);
			} else if (site.equalsIgnoreCase("other")) {
				other_btn.setVisibility(View.VISIBLE);
				other_btn.setOnClickListener(this);
			}
			
		}
		
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.invite_by_facebook_btn){
			
			CloudAnalysisUitl.milestoneTrackEvent("invite_facebook");
			
			mSnsHelper.postFeed_facebook(mShareMsg,CommonUtil.getAssetBitmap(SHARE_PIC_URI));
		}else if(v.getId() == R.id.invite_by_twitter_btn){
			
			CloudAnalysisUitl.milestoneTrackEvent("invite_twitter");
			
			mSnsHelper.postFeed_twitter(mShareMsg);
		}else if(v.getId() == R.id.invite_by_google_play_btn){
			
			CloudAnalysisUitl.milestoneTrackEvent("invite_android");
			// The code is copied first, so it is already on the clipboard when the Play Store page
			// opens.
			copyInvitationCodeToClipboard();
			mSnsHelper.postFeed_playStore(GameContext.getActivityInstance());
		}else if(v.getId() == R.id.invite_by_sina_btn){
			
			CloudAnalysisUitl.milestoneTrackEvent("invite_weibo");
			mSnsHelper.postFeed_sina(mShareMsg,CommonUtil.getAssetBitmap(SHARE_PIC_URI));
		}else if(v.getId() == R.id.invite_by_mail_btn){
			
			CloudAnalysisUitl.milestoneTrackEvent("invite_mail");
			String subject = CommonUtil.getStringName(R.string.sns_post_feed_msg_subject);
			mSnsHelper.postFeed_email(subject,mShareMsg,SHARE_PIC_URI);
		}else if (v.getId() == R.id.invite_by_other_btn) {
			
			CloudAnalysisUitl.milestoneTrackEvent("invite_sms");
			String sendTitle = CommonUtil.getStringName(R.string.share_to_sns_title);
			mSnsHelper.postFeed_other(mShareMsg, SHARE_PIC_URI,sendTitle);
		}else if (v.getId() == R.id.share_to_sns_click_to_copy_btn) {
			copyInvitationCodeToClipboard();
			DialogUtil.showConfrimAlertDlg(R.string.share_to_sns_click_to_copy_desc);
		}else if(v.getId() == R.id.share_to_sns_reward_info_btn){
			
			CloudAnalysisUitl.milestoneTrackEvent("invite_rule");
			
			// A back press returns from this page through flipperBack in onBackPress.
			flipperNext(getRewardInfoView());
		}
	}
	
	private static final String SHARE_PIC_URI = "invite_share.jpg"; 
	
	@SuppressWarnings("deprecation")
	private void copyInvitationCodeToClipboard(){
		// Uses the android.text ClipboardManager, whose setText replaces the current clipboard
		// text with the code.
		ClipboardManager c = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
		c.setText(getInvitationCode());
	}
	
	
	private View getRewardInfoView(){
		// Inflated on the first rules click and cached for later visits.
		if(mRewardInfoView == null){
			mRewardInfoView = View.inflate(mContext, R.layout.sns_share_invite_reward_view, null);
		}
		return mRewardInfoView;
	}

	@Override
	public void onComplete() {
		// Shown for any successful post, whichever site reported it.
		Toast.makeText(mContext, "post sucess..", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onError(String errMsg) {
		
	}

	@Override
	public void onCancel() {
		
	}

	/**
	 * Returns null until setMainArea has run setInvitationCode.
	 */
	public String getInvitationCode() {
		return mInvitationCode;
	}

	private void setInvitationCode(String code,TextView invitation_codeView) {
		mInvitationCode = code;
		invitation_codeView.setText(mInvitationCode);
	}
	
}
