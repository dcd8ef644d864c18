/*
 * Shows a seven-day login reward panel filled from the city's login gift data held by AppData. The
 * constructor inflates the layout, collects the seven day views and fills them through fillUIData.
 * The one button works in two steps that share the hasGetReward flag. The first click marks
 * today's reward as collected and relabels the button. A later click dismisses this dialog and
 * opens the lottery bag dialog.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.buildings.LotteryDialog;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.LoginGiftData;
import com.lorvorix.empire.data.BagDataHelper;

public class LoginRewardDialog extends Dialog implements View.OnClickListener {

	/**
	 * One root view per day: index 0 is day 1 and index 6 is day 7. praseUI fills it before any
	 * other method reads it.
	 */
	private View[] mGiftView = new View[7];

	private static final int MAX_DAYS = 7;

	private boolean hasGetReward;

	private Button mBtn;

	public LoginRewardDialog(Context context) {
		super(context, android.R.style.Theme_Panel);
		// The views can only be looked up after setContentView has inflated the layout, so praseUI
		// has to come after it.
		setContentView(R.layout.login_reward_dlg);
		praseUI();
	}

	private void praseUI() {
		mGiftView[0] = findViewById(R.id.login_reward_1);
		mGiftView[1] = findViewById(R.id.login_reward_2);
		mGiftView[2] = findViewById(R.id.login_reward_3);
		mGiftView[3] = findViewById(R.id.login_reward_4);
		mGiftView[4] = findViewById(R.id.login_reward_5);
		mGiftView[5] = findViewById(R.id.login_reward_6);
		mGiftView[6] = findViewById(R.id.login_reward_7);

		mBtn = (Button) findViewById(R.id.login_reward_get_reward_or_open_bag_btn);
		mBtn.setOnClickListener(this);
		fillUIData();
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.login_reward_get_reward_or_open_bag_btn){
			// The first click takes this branch. Setting hasGetReward and relabelling the button
			// send every later click to openLotteryDialog.
			if (!hasGetReward) {
				startGetRewardFlash();
				hasGetReward = true;
				mBtn.setText(R.string.lottery_bag_title);
				LoginGiftData loginGift = AppData.getInstance().getCityInfo().hasLoginGift()
						? AppData.getInstance().getCityInfo().getLoginGift() : null;
				// getBase() is the 1-based current day, so subtracting one gives the index into
				// mGiftView. A base outside 1..7 flags no day.
				int login_base = loginGift == null ? -1 : loginGift.getBase() - 1;
				//显示领取状态
				if (login_base >= 0 && login_base < MAX_DAYS) {
					ImageView view = (ImageView) mGiftView[login_base]
							.findViewById(R.id.reward_item_got_flag);
					view.setVisibility(View.VISIBLE);
				}
			}else{//打开袋子
				openLotteryDialog();
			}
		}
	}

	

	private void setCurrentItem(ImageView imageView) {
		imageView.setVisibility(View.VISIBLE);
		// The background becomes an animation-list drawable, so the cast to AnimationDrawable
		// below depends on that resource type. Starting the animation is deferred by 400 ms
		// through the view's message queue.
		imageView.setBackgroundResource(R.anim.login_reward_selected_anim);
		final AnimationDrawable animer1 = (AnimationDrawable) imageView.getBackground();
		imageView.postDelayed(new Runnable() {
			@Override
			public void run() {
				animer1.start();
			}
		}, 400L);
	}

	private void testSetCurrent() {

		ImageView imageView = (ImageView) mGiftView[0].findViewById(R.id.reward_item_flash);
		ImageView view = (ImageView) mGiftView[0].findViewById(R.id.reward_item_got_flag);
		view.setVisibility(View.INVISIBLE);
		setCurrentItem(imageView);
	}

	public void fillUIData() {

		// Without a login gift, every day view keeps its layout defaults.
		if (AppData.getInstance().getCityInfo().hasLoginGift()) {
			LoginGiftData loginGift = AppData.getInstance().getCityInfo().getLoginGift();
			int login_base = loginGift.getBase() - 1;

			// pairs of (item id, count) per day
			int[] giftAry = loginGift.getGiftData();

			int lastDay = 6;

			for (int btnIndex = 0; btnIndex < MAX_DAYS; btnIndex++) {

				ImageView icon = (ImageView) mGiftView[btnIndex]
						.findViewById(R.id.reward_item_icon);
				TextView giftCount = (TextView) mGiftView[btnIndex]
						.findViewById(R.id.reward_item_count);

				// Each day owns two slots. For btnIndex 2 (day 3), the item id is giftAry[4] and
				// the count is giftAry[5], so the array needs at least 14 entries.
				giftCount.setText(String.valueOf(giftAry[btnIndex * 2 + 1]));

				ImageView gotFlag = (ImageView) mGiftView[btnIndex]
						.findViewById(R.id.reward_item_got_flag);
				// With base 3 (login_base 2), days 1 and 2 show the collected flag, day 3 animates
				// as today, and later days stay unflagged.
				if (btnIndex < login_base) {
					gotFlag.setVisibility(View.VISIBLE);
				} else {
					gotFlag.setVisibility(View.INVISIBLE);
				}

				if (btnIndex == login_base) {
					ImageView imageView = (ImageView) mGiftView[btnIndex]
							.findViewById(R.id.reward_item_flash);
					setCurrentItem(imageView);
				}

				// Day 7 shows a hero head instead of a bag item, and only when today is day 7;
				// otherwise its whole view is hidden.
				if (btnIndex == lastDay) {
					if (login_base == lastDay) {
						CommonUtil.loadHeroImgWithType(loginGift.getHeroHeadPic() + 1, icon);
					} else {
						mGiftView[btnIndex].setVisibility(View.INVISIBLE);
					}
				} else {
					icon.setImageResource(BagDataHelper.getBagItemDrawableId(giftAry[btnIndex * 2]));
				}

			}

		}
	}

	private void startGetRewardFlash() {
	}
	
	private void openLotteryDialog(){
		// This dialog is dismissed first, and setShowAfterLogin is applied before the lottery
		// dialog is shown.
		dismiss();
		LotteryDialog lotteryDialog = new LotteryDialog(getContext(),true);
		lotteryDialog.setShowAfterLogin();
		lotteryDialog.show();
	}
}
