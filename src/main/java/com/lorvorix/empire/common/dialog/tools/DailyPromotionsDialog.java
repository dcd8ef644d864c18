/*
 * Runs a once-per-day purchase promotion: on load it asks the logic object for the promotion list,
 * and the logic replies through MyHandler. Message 0 carries fresh data and redraws the board;
 * message 1 reports a successful purchase, shows the bought entry's items, then requests the list
 * again. refreshBoard fills the item row, a ten-slot progress strip, the reward icon, the prices
 * and the button states from mData. When no purchase is available it runs a countdown to the
 * city's next midnight, and the countdown's finish requests the list again. Closing the dialog
 * removes the logic's event registration.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.content.Context;
import android.content.res.Resources;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.AbstractGoeDialog;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.DateUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.common.view.items.ItemInfoLayerHelper;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.BagDataHelper;
import com.lorvorix.empire.data.DailyPromotionData;
import com.lorvorix.empire.logic.DailyPromotionLogic;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class DailyPromotionsDialog extends AbstractGoeDialog implements View.OnClickListener {
	
	/**
	 * Set only by message 0 in MyHandler; onClick, refreshBoard and message 1 all read it.
	 */
	private DailyPromotionData mData;
	/**
	 * Must be declared before mLogic, because field initializers run in order and the logic
	 * receives this handler. It is built on the constructing thread's looper, so replies are
	 * handled there.
	 */
	private MyHandler mHandler = new MyHandler();
	private DailyPromotionLogic mLogic = new DailyPromotionLogic(mHandler);
	
	private LinearLayout itemLayout;
	private LinearLayout progressLayout;
	private ImageView rewardImage;
	private Button rewardBtn;
	private TextView countText;
	private Button buyBtn;
	private TextView originalPriceText;
	private TextView specialPriceText;
	private TextView countDownText;
	private TextView rewardInfoText;
	

	public DailyPromotionsDialog(Context context) {
		super(context);
	}
	
	@Override
	protected void onClose() {
		super.onClose();
		// Removes the logic's event registration so replies that arrive after closing no longer
		// reach the handler or this dialog's views.
		mLogic.removeEvent();
	}
	
	@Override
	protected void viewDidLoad() {
		super.viewDidLoad();
		// Starts the load; the reply arrives as message 0, which sets mData and calls
		// refreshBoard.
		mLogic.csGetList();
	}

	@Override
	protected void setMainArea(FrameLayout frameLayout) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.daily_promotions, null);
		frameLayout.addView(view);
		itemLayout = (LinearLayout) view.findViewById(R.id.item_layout);
		progressLayout = (LinearLayout) view.findViewById(R.id.progress_layout);
		rewardImage = (ImageView) view.findViewById(R.id.reward_image);
		rewardBtn = (Button) view.findViewById(R.id.get_reward);
		rewardBtn.setOnClickListener(this);
		// Stays disabled until refreshBoard enables it from isCanGetReward.
		rewardBtn.setEnabled(false);
		
		buyBtn = (Button) view.findViewById(R.id.buy);
		buyBtn.setOnClickListener(this);
		countText = (TextView) view.findViewById(R.id.count_text);
		originalPriceText = (TextView) view.findViewById(R.id.original_price);
		specialPriceText = (TextView) view.findViewById(R.id.special_price);
		countDownText = (TextView) view.findViewById(R.id.countdown_text);
		
		rewardInfoText = (TextView) view.findViewById(R.id.reward_info_text);
	}

	@Override
	protected String getTitle() {
		return mContext.getString(R.string.daily_promotion_title);
	}
	
	/**
	 * Needs mData to be set; runs again after every list reply, so it must fully overwrite what
	 * the previous pass drew.
	 */
	private void refreshBoard(){
		int base = mData.getPurchaseBase();
		rewardInfoText.setText(mContext.getString(R.string.daily_promotion_reward_info, mData.getMaxPurchaseBase()));
		// 已购买时展示下一档的物品
		int entryIndex;
		// base counts the purchases already made: countText shows it as base/max. When today's buy
		// is still open, the board shows entry base; otherwise it shows the next one.
		if(mData.canPurchase()){
			entryIndex = base;
		}else{
			entryIndex = base + 1;
		}
		// Clamps to the last entry. With max 10, base 9 and the buy already used, the index
		// becomes 10 and is clamped to 9.
		if(entryIndex >= mData.getMaxPurchaseBase()){
			entryIndex = mData.getMaxPurchaseBase() - 1;
		}
		DailyPromotionData.SpecialEntries entry = (DailyPromotionData.SpecialEntries) mData.getEntries().get(entryIndex);
		List<DailyPromotionData.SpecialItemData> list = entry.getList();
		// Clears the items of the previous refresh before adding the new ones.
		itemLayout.removeAllViews();
		for(final DailyPromotionData.SpecialItemData data: list){
			LinearLayout itemView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.daily_promotion_item, null);
			ImageButton image = (ImageButton) itemView.findViewById(R.id.img);
			TextView count = (TextView) itemView.findViewById(R.id.count);
			image.setImageResource(BagDataHelper.getBagItemDrawableId(data.getType()));
			image.setTag(data);
			// Copied into a final local so the anonymous click listener can use it.
			final int dataType = data.getType();
			image.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ItemInfoLayerHelper.showNormalItemInfo(v, dataType);
				}
			});
			count.setText(String.valueOf(data.getCount()));
			// Width 0 with weight 1 shares the row equally among the items.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			itemLayout.addView(itemView, lp);
		}
		
		Resources resource = mContext.getResources();
		// Expects progressLayout to have at least ten FrameLayout children, each holding an
		// R.id.inner image. Slot i is filled when base > i, so base 3 fills slots 0 to 2; slot 9
		// uses the h2 drawable.
		for(int i = 0; i < 10; i ++) {
			FrameLayout frame = (FrameLayout) progressLayout.getChildAt(i);
			ImageView innerView = (ImageView) frame.findViewById(R.id.inner);
			if (i == 9) {
				// h2图片在最后一个
				innerView.setImageDrawable(base > i ? resource.getDrawable(R.drawable.barrack_cs_indicator_h2) : null);
			} else {
				innerView.setImageDrawable(base > i ? resource.getDrawable(R.drawable.barrack_cs_indicator_h1) : null);
			}
		}
		
		// Only the first reward in the list is shown.
		DailyPromotionData.SpecialItemData reward = (DailyPromotionData.SpecialItemData) mData.getRewards().get(0);
		rewardImage.setImageResource(BagDataHelper.getBagItemDrawableId(reward.getType()));
		countText.setText(base + "/" + mData.getMaxPurchaseBase());
		buyBtn.setEnabled(mData.canPurchase());
		rewardBtn.setEnabled(mData.isCanGetReward());
		originalPriceText.setText(String.valueOf(mData.getOriginalPrice()));
		specialPriceText.setText(String.valueOf(mData.getSpecialPrice()));
		
		// When a purchase is open the info text is shown; otherwise the countdown replaces it each
		// second.
		if(mData.canPurchase()){
			countDownText.setText(R.string.daily_promotion_buy_info);
		}else{
			startTimeCountDown();
		}
		
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.buy){
			// The shortfall is the price minus current gold. For example, price 100 and gold 60
			// give 40, which goes to the lack-coin dialog. A zero or negative result buys
			// directly.
			int lackCoin = mData.getSpecialPrice() - AppData.getInstance().getCityInfo().getGold();
			if(lackCoin > 0){
				// The day label is purchaseBase + 1, so the first purchase is reported as Day1.
				CloudAnalysisUitl.trackClickEventCheckFirst("UI_CityView", 
						"DailyPromotion", "Buy",
						"Day" + (mData.getPurchaseBase() + 1), "LackCoin");
				DialogUtil.showLackCoinDialog(lackCoin, "DailyPromotion");
			}else{
				buy();
			}
		}else if(v.getId() == R.id.get_reward){
			// The reward result is not handled by a case in MyHandler; the board changes only when
			// a later list reply arrives.
			mLogic.getReward();
			CloudAnalysisUitl.trackClickEventCheckFirst("UI_CityView", 
					"DailyPromotion", "GetReward", 
					"Day" + (mData.getPurchaseBase() + 1));
		}
			
	}

	private void buy() {
		// The success reply comes back as message 1.
		mLogic.csBuy();
		CloudAnalysisUitl.trackClickEventCheckFirst("UI_CityView", 
				"DailyPromotion", "Buy",
				"Day" + (mData.getPurchaseBase() + 1));
	}
	
	/**
	 * Counts down from server time to 00:00:00 of the next day in the city's time zone. At
	 * 22:00:00 that is 7,200,000 ms.
	 */
	private void startTimeCountDown() {
		long serverTime = AppData.getInstance().getCityInfo().getWorldTime();
		TimeZone wordTimeZone = TimeZone.getTimeZone(AppData.getInstance().getCityInfo().getTimeZone());
		Calendar wordCalendar = Calendar.getInstance(wordTimeZone);
		wordCalendar.setTimeInMillis(serverTime);
		// Takes year, month and day from the server time as seen in the city zone and sets the
		// clock to 00:00:00 of that day.
		Calendar distCalendar = Calendar.getInstance(wordTimeZone);
		distCalendar.set(wordCalendar.get(Calendar.YEAR), wordCalendar.get(Calendar.MONTH), wordCalendar.get(Calendar.DAY_OF_MONTH),
				0, 0, 0);
		// Calendar rolls the month and year over, so December 31 becomes January 1.
		distCalendar.add(Calendar.DAY_OF_MONTH, 1);
		long timeInFuture = distCalendar.getTimeInMillis() - serverTime;
		// Ticks every 1000 ms, formatting the remaining milliseconds with DateUtil.
		CountDownTimer timer = new CountDownTimer(timeInFuture, 1000) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				countDownText.setText(DateUtil.changeMillisToTime(millisUntilFinished));
			}
			
			@Override
			public void onFinish() {
				// At midnight the list is requested again, so the new day's state is redrawn.
				mLogic.csGetList();
			}
		};
		timer.start();
	}
	
	private class MyHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The logic places the parsed DailyPromotionData in msg.obj.
				mData = (DailyPromotionData) msg.obj;
				refreshBoard();
				break;
			case 1:
			{
				CloudAnalysisUitl.trackClickEventCheckFirst("UI_CityView", 
						"DailyPromotion", "Buy",
						"Day" + (mData.getPurchaseBase() + 1), "BuySuccess");
				// mData still holds the data from before the purchase, so purchaseBase indexes the
				// entry that was just bought. That is the entry refreshBoard showed while
				// canPurchase was true.
				DailyPromotionData.SpecialEntries entry = (DailyPromotionData.SpecialEntries) mData.getEntries().get(mData.getPurchaseBase());
				DialogUtil.showRewardBoard(entry.getList(), new Runnable() {
					
					@Override
					public void run() {
						// Reloads only after the reward board finishes, so the board shows the
						// updated count.
						mLogic.csGetList();
					}
				});
			}
				break;
			default:
				break;
			}
		}
		
	}

}
