/*
 * Shows a reward popup that lists the non-zero resource amounts of a TimeRewardData and keeps its
 * claim button disabled until a countdown reaches zero. The countdown is built while the main area
 * is inflated. It writes the remaining time into a text view every second and enables the button
 * when it ends. Clicking the button sends a claim request with the data's id and logs an analytics
 * event. Every click dismisses the dialog, and dismissal cancels the timer.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.AbsNewUIDialog;
import com.lorvorix.empire.common.manager.TickManager;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.DateUtil;
import com.lorvorix.empire.data.xml.TimeRewardData;
import com.lorvorix.empire.debug.DeviceUtil;

/**
 * 新手礼包
 */
public class NewBieRewardPopDialog extends AbsNewUIDialog implements View.OnClickListener{
	
	/**
	 * Reward being offered; when null, no fields are filled, no timer starts and the claim button
	 * gets no click listener.
	 */
	private TimeRewardData mData = null;
	private Context mContext = null;
	/**
	 * Kept only so onDismiss can cancel it; it is null before binding, when the data is null, and
	 * after dismissal.
	 */
	private CountDownTimer mRewardCountDown = null;
	/**
	 * 新手礼包
	 */
	public NewBieRewardPopDialog(Context context, TimeRewardData data) {
		super(context);
		mContext = context;
		mData = data;
	}

	@Override
	protected void setMainArea(FrameLayout container) {
		
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.newbie_reward_countdown_dlg, null);
		
		// Binding happens before the view joins the container, so the views already hold the
		// reward values and the countdown has started when the dialog shows.
		bindView(view);
		
		container.addView(view);

	}
	
	private void bindView(View view){
		if(mData != null){
			TextView tWood = (TextView)view.findViewById(R.id.wood_text);
			tWood.setText(String.valueOf(mData.getWood()));
			// Each resource row is hidden when its amount is zero or negative, so only granted
			// items appear; the count text is set either way.
			view.findViewById(R.id.res_wood_layout).setVisibility((mData.getWood() > 0) ? View.VISIBLE : View.GONE);
			
			TextView tStone = (TextView)view.findViewById(R.id.stone_text);
			tStone.setText(String.valueOf(mData.getStone()));
			view.findViewById(R.id.res_stone_layout).setVisibility((mData.getStone() > 0) ? View.VISIBLE : View.GONE);
			
			TextView tIron = (TextView)view.findViewById(R.id.iron_text);
			tIron.setText(String.valueOf(mData.getIron()));
			view.findViewById(R.id.res_iron_layout).setVisibility((mData.getIron() > 0) ? View.VISIBLE : View.GONE);
			
			TextView tCrop = (TextView)view.findViewById(R.id.crop_text);
			tCrop.setText(String.valueOf(mData.getCrop()));
			view.findViewById(R.id.res_crop_layout).setVisibility((mData.getCrop() > 0) ? View.VISIBLE : View.GONE);
			
			TextView tType17 = (TextView)view.findViewById(R.id.type_17_text);
			tType17.setText(String.valueOf(mData.getInfantry()));
			view.findViewById(R.id.res_type17_layout).setVisibility((mData.getInfantry() > 0) ? View.VISIBLE : View.GONE);
			
			TextView tGold = (TextView)view.findViewById(R.id.gold_text);
			tGold.setText(String.valueOf(mData.getGold()));
			view.findViewById(R.id.res_gold_layout).setVisibility((mData.getGold() > 0) ? View.VISIBLE : View.GONE);
		      
			final Button rewardBtn = (Button)view.findViewById(R.id.newbie_reward_go);
		    
		    // Stays disabled until the countdown's onFinish, so the reward can't be claimed early.
		    rewardBtn.setEnabled(false);
		    rewardBtn.setOnClickListener(this);
			
			final TextView countdownText = (TextView)view.findViewById(R.id.countdown_time_text);
			
			// getNowTime() is used as the remaining milliseconds, with a tick every 1000 ms; for
			// example, 90000 counts down 90 seconds before the button turns on.
			CountDownTimer rewardCountDown = new CountDownTimer( mData.getNowTime() , 1000) {
				
				@Override
				public void onTick(long millisUntilFinished) {
					countdownText.setText(DateUtil.changeMillisToTime(millisUntilFinished));
				}
				
				@Override
				public void onFinish() {
					// Set explicitly because onTick is not called at zero, so the text would
					// otherwise stop at the last whole second.
					countdownText.setText("00:00:00");
					rewardBtn.setEnabled(true);
				}
			};
			
			rewardCountDown.start();
			mRewardCountDown = rewardCountDown;
		}
	}

	@Override
	protected void viewDidLoad() {
	}
	
	@Override
	protected void setWinSize() {
		int sw_hdpi = 520;
		 int sh_hdpi = 350;
		 // The 520 by 350 size is given in hdpi pixels and is scaled to this screen's density
		 // before the window is sized.
		 int sw1 = DeviceUtil.hdpiPixelsToScreenDpiPixels(sw_hdpi);
		 int sh1 = DeviceUtil.hdpiPixelsToScreenDpiPixels(sh_hdpi);
		 getWindow().setLayout(sw1, sh1);
	}
	

	@Override
	protected String getTitle() {
		return mContext.getString(R.string.newbie_countdown_reward_title);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// The id is still checked, although only the claim button registers this listener here;
		// the dialog dismisses after any click.
		if(R.id.newbie_reward_go == viewId && mData != null){
			TickManager.getInstance().getGameDataLogic().csGetNewbieReward(mData.getId());
			CloudAnalysisUitl.trackClickEvent("UI_CityView", "OnLineReward", "Reward",String.valueOf(mData.getId()));
		}
		this.dismiss();
	}

	@Override
	   public void onDismiss(DialogInterface dialog) {
		// Cancelling stops onTick and onFinish from touching the views of a dismissed dialog;
		// nulling the field makes a second dismiss skip this step.
		if(mRewardCountDown != null){
			mRewardCountDown.cancel();
			mRewardCountDown = null;
		}
		super.onDismiss(dialog);
	    }
	
	
}
