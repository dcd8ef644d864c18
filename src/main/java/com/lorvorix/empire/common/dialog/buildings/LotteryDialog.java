/*
 * Shows the lottery offers and, in a second mode, a bag panel, and sends their requests to the
 * server through LotteryLogic. Replies come back as messages to LotteryHandle, which passes each
 * one to a handle method that updates the views and the shared AppData city info. The constructor
 * picks the mode: the one-argument form shows the three lottery offers with rotating banners, and
 * the two-argument form shows only the bag. A gold cost is queued for each draw request and taken
 * off the queue when its reply arrives. The banner rotation keeps going until onClose clears its
 * handler.
 */
package com.lorvorix.empire.common.dialog.buildings;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.AbstractGoeDialog;
import com.lorvorix.empire.common.dialog.tools.ShopDialog;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.manager.GameScene;
import com.lorvorix.empire.common.scene.MainScene;
import com.lorvorix.empire.common.util.AnimationUtil;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.core.util.DebugLog;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.ChestRewardData;
import com.lorvorix.empire.data.LotteryBagData;
import com.lorvorix.empire.data.LotteryData;
import com.lorvorix.empire.data.LotteryItemData;
import com.lorvorix.empire.data.LotteryPrizeItem;
import com.lorvorix.empire.data.LotteryResultData;
import com.lorvorix.empire.logic.LotteryLogic;

import java.util.LinkedList;
import java.util.List;

public class LotteryDialog extends AbstractGoeDialog implements View.OnClickListener{
	private static final String TAG = "Lottery";
	/**
	 * Each constructor builds this with a LotteryHandle, so every server reply is routed back to
	 * this dialog's handler.
	 */
	private LotteryLogic mLogic;
	private LotteryData mLotteryData;
	/**
	 * When set, onClose sends message 103 to the current scene after the dialog closes.
	 */
	private boolean isShowAfterLogin;
	/**
	 * True only while the bag panel has been flipped in over the lottery view. onBackPress uses it
	 * to flip back.
	 */
	private boolean isShowBagPanel;
	
	/**
	 * Created lazily and shared by both modes. In bag mode it is the whole content; in lottery
	 * mode it is built when the bag button is first pressed.
	 */
	private LotteryBagView mLotteryBagPanel;
	private Dialog mLotteryFlashDlg;
	
	/**
	 * Each of the two codes schedules the other in mAdHandle, so the banners alternate for as long
	 * as the handler holds messages.
	 */
	final int MSG_SWITCH_TO_AD_1 = 4097;
	final int MSG_SWITCH_TO_AD_2 = 4098;
	/**
	 * In milliseconds.
	 */
	final int AD_DISPLAY_TIME = 10000;//轮播显示广告位时间
	
	private LotteryItemView mLottery_pay0_free;
	private LotteryItemView mLottery_pay1;
	private LotteryItemView mLottery_pay2;
	
	/**
	 * Holds the cost of the reply being handled. It is set from mPendingCostGold and reset to 0
	 * after the deduction.
	 */
	private int mLotteryCostGold;//彩票消耗的金币
	/**
	 * One entry is added per draw request sent. poll takes the oldest entry, so replies are paired
	 * with costs in the order the requests were sent.
	 */
	private final LinkedList<Integer> mPendingCostGold = new LinkedList<Integer>();
	
	/**
	 * modeBag keeps its default of false here, so this form shows the lottery offers.
	 */
	public LotteryDialog(Context context) {
		super(context);
		mLogic = new LotteryLogic(new LotteryHandle());	
	}
	@Override
	protected boolean shouldDismissNewbie() {
		return false;
	}
	public void setShowAfterLogin(){
		isShowAfterLogin = true;
	}
	@Override
	protected void setMainArea(FrameLayout container) {
		// In bag mode the banner and item-view fields are never assigned; they are set only in the
		// lottery branch below.
		if (modeBag) {
			if (mLotteryBagPanel == null) {
				mLotteryBagPanel = new LotteryBagView(this, mContext, mLogic);
			}
			container.addView(mLotteryBagPanel.getMainView());
		} else {
			View mainView =  LayoutInflater.from(mContext)
									.inflate(R.layout.lottery_content, null);
			
			mBannerAd1 = (ImageView)mainView.findViewById(R.id.lotery_ad_banner_1);
			mBannerAd2 = (ImageView)mainView.findViewById(R.id.lotery_ad_banner_2);
			mLottery_pay0_free = new LotteryItemView(mainView.findViewById(R.id.lottery_pay_0_free));
			mLottery_pay1 = new LotteryItemView(mainView.findViewById(R.id.lottery_pay_1));
			mLottery_pay2 = new LotteryItemView(mainView.findViewById(R.id.lottery_pay_2));
			container.addView(mainView);
		}
	
		
	}
		/**
		 * Set only by the two-argument constructor. It decides the content, the footer and the
		 * first request in viewDidLoad.
		 */
		private boolean modeBag;
		/**
		 * Opens the dialog directly in bag mode.
		 */
		public LotteryDialog(Context context, boolean showPack) {
		super(context);
			mLogic = new LotteryLogic(new LotteryHandle());	
			modeBag = true;
		}
		@Override
		protected View getFooterView() {
			View view = null;
			if (!modeBag){
				view = View.inflate(mContext, R.layout.lottery_footer, null);
				View bag_btn = view.findViewById(R.id.open_bag_btn);
				View open_shop_btn = view.findViewById(R.id.open_shop_btn);
				bag_btn.setOnClickListener(this);
				open_shop_btn.setOnClickListener(this);
			}
			
			return view;
		}
		 
		@Override
		protected void onClose() {
			super.onClose();
			// removeEvent is called on the logic, and every banner message is removed so the
			// rotation stops once the dialog is gone.
			mLogic.removeEvent();
			mAdHandle.removeCallbacksAndMessages(null);
			if(isShowAfterLogin){
				Message msg = new Message();
				msg.what = 103;
				GameScene.getInstance().getCurrentScene().sendMessage(msg);
				
			}
		}
		@Override
		protected void onBackPress() {
			// Acts only when the bag was flipped in from lottery mode. It restores the lottery
			// background and title before the panel handles the back press. In bag mode this
			// method does nothing.
			if(isShowBagPanel ){
				if(!modeBag){
					isShowBagPanel = false;
					changeBackground(true);
					setTitle(getTitle());
					mLotteryBagPanel.onBackPress();
				} 
			}
		}
		
		@Override
		public void onClick(View v) {
			// The bag button flips to the bag panel and then asks for its contents; reply 20002
			// fills the panel. The shop button closes this dialog before it opens the shop.
			if(v.getId() == R.id.open_bag_btn) {
				enterBagPanel();		
				mLogic.csPacket_New();
				CloudAnalysisUitl.milestoneTrackEvent("Lottery_Bag");
			} else if (v.getId() == R.id.open_shop_btn) {
				dismiss();
				ShopDialog shopDlg = new ShopDialog(GameContext.getActivityInstance());
				shopDlg.show();
				CloudAnalysisUitl.milestoneTrackEvent("Lottery_Shop");
			}		
		}
	private ImageView mBannerAd1;
	private ImageView mBannerAd2;
	
	@Override
	protected String getTitle() {
		return mContext.getString(R.string.lottery_bag_title);
	}
	@Override
	protected void viewDidLoad() {
		DebugLog.d(TAG, "csOpenLotter()");	
		// Bag mode asks for the bag contents, and lottery mode asks for the offers, which arrive
		// as reply 2000.
		if (modeBag){
			mLogic.csPacket_New();
		} else {
			mLogic.csOpenLotter();
		}
	}
	/**
	 * The no-argument Handler is tied to the Looper of the thread that constructs the dialog, so
	 * its animations run on that thread.
	 */
	private Handler mAdHandle = new Handler(){

		// Slide time in milliseconds. The incoming banner slides in from the right while the other
		// slides out to the left.
		final long duration = 1000;
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SWITCH_TO_AD_1:
				AnimationUtil.startSlideAnimation(R.anim.right_in, duration, false, mBannerAd1);
				AnimationUtil.startSlideAnimation(R.anim.left_out, duration, true, mBannerAd2);
				mAdHandle.sendEmptyMessageDelayed(MSG_SWITCH_TO_AD_2, AD_DISPLAY_TIME);
				break;
			case MSG_SWITCH_TO_AD_2:
				AnimationUtil.startSlideAnimation(R.anim.right_in, duration, false, mBannerAd2);
				AnimationUtil.startSlideAnimation(R.anim.left_out, duration, true, mBannerAd1);
				mAdHandle.sendEmptyMessageDelayed(MSG_SWITCH_TO_AD_1, AD_DISPLAY_TIME);
				break;
			default:
				break;
			}
		}
	};
	
	private void startBannerAdAnimation() {
		// Starts the rotation with a delay. For example, banner 2 shows at 10 s, banner 1 at 20 s
		// and banner 2 again at 30 s, because each message schedules the next.
		mAdHandle.sendEmptyMessageDelayed(MSG_SWITCH_TO_AD_2, AD_DISPLAY_TIME);
	}
	private void startLotteryAnimation() {
		
	}
	/**
	 * Reuses the panel if it already exists. The flag is set last, after the flip, so a back press
	 * can reverse the flip.
	 */
	private void enterBagPanel() {
		if (mLotteryBagPanel == null) {
			mLotteryBagPanel = new LotteryBagView(this, mContext, mLogic);
		}
		changeBackground(false);
		setTitle(mLotteryBagPanel.getTitle());
		flipperNext(mLotteryBagPanel.getMainView(), mLotteryBagPanel.getFootView());
		isShowBagPanel = true;
	}
	private void handleReceiveBagList(LotteryBagData data) {
		mLotteryBagPanel.onReceiveData(data);
	}
	/**
	 * The reply array is [status, money, bag data]. On status 0 the money is added to the city
	 * info, the bag is refreshed and a toast shows the amount. Any other status goes to the error
	 * dialog.
	 */
	private void handleSellItemResult(Object[] result) {
		int status = ((Integer) result[0]).intValue();
		if (status == 0) {
			int money = ((Integer) result[1]).intValue();
			AppData.getInstance().getCityInfo().addMoney(money);
			String tip = String.format(CommonUtil.getStringName(R.string.sell_item_get_money_tip), money); 
			LotteryBagData data = (LotteryBagData) result[2];
			mLotteryBagPanel.onReceiveData(data);
			DialogUtil.showToast(mContext.getString(R.string.sell_item_sucess) + "  " + tip);
		} else {
			DialogUtil.showErrorMessageDialog(status);
		}
	}
	/**
	 * The reply array is [status, bag data]. The panel is told whether the use succeeded or failed
	 * before any message is shown. Status 40 shows both an error dialog and a toast, and unknown
	 * codes show only the generic toast.
	 */
	private void handleUsingItemResult(Object[] result) {
		int status = ((Integer) result[0]).intValue();
		if (status == 0) {
			LotteryBagData data = (LotteryBagData) result[1];
			mLotteryBagPanel.onReceiveData(data);
			mLotteryBagPanel.onSucessUsingItem();
			DialogUtil.showToast(R.string.using_item_sucess);
		} else {
			mLotteryBagPanel.onFailedUsingItem();
			switch (status) {
				case 2:
					DialogUtil.showToast(R.string.STATUS_ERROR_FREE_PEOPLE_NO_ENOUGH);
					break;

				case 1:
					DialogUtil.showToast(R.string.STATUS_ERROR_HERO_SIZE_OVER);
					break;
					
				case 15:
					DialogUtil.showToast(R.string.STATUS_ERROR_BARRACK_CAPACITY_OVER);
					break;
					
				case 22:
					DialogUtil.showErrorMessageDialog(status);
					break;
					
				case 39:
					DialogUtil.showErrorMessageDialog(status);
					break;
					
				case 40:
					DialogUtil.showErrorMessageDialog(status);
					DialogUtil.showToast(R.string.STATUS_ERROR_OP_FAILURE);
					break;
					
				default:
					DialogUtil.showToast(R.string.STATUS_ERROR_OP_FAILURE);
					break;
			}
		}
	}
	
	/**
	 * The status is passed in separately because reply 20006 carries only an Integer. result is
	 * read only on status 0, where it holds [bag data, chest reward].
	 */
	private void handleOpenTreasureChestResult(int status, Object[] result) {
		if (status == 0) {
			LotteryBagData bagData = (LotteryBagData) result[0];
			mLotteryBagPanel.onReceiveData(bagData);
			ChestRewardData rewardData = (ChestRewardData) result[1];
			DialogUtil.showRewardBoard_Chest(rewardData);
		} else if (status == 1) {
			DialogUtil.showToast(R.string.bag_has_no_enough_space_desc);
		} else if (status == 7) {
			DialogUtil.showToast(R.string.chest_does_not_exist_tip);
		} else {
			DialogUtil.showToast(R.string.STATUS_ERROR_OP_FAILURE);
		}
	}
	private void openLotteryBox() {
		
	}
	private void handleLotteryResult(LotteryResultData lotteryResult) {	
		// The queued cost is taken off before the status is checked, even when the draw failed, so
		// later replies stay paired with the right costs. For example, taps costing 100 and then
		// 300 queue [100, 300]; the first reply deducts 100 and the second deducts 300.
		Integer pendingCost = mPendingCostGold.poll();
		mLotteryCostGold = pendingCost == null ? 0 : pendingCost.intValue();
		openLotteryBox();
		
		// The free state of the first offer is refreshed on every reply, whatever the status. This
		// also resets that offer's price choice to option 0.
		mLottery_pay0_free.refreshLotteryFreeState(lotteryResult.isCanFreeLottery());

		if (lotteryResult.getStatus() == 0) {
			//扣除金币
			AppData.getInstance().getCityInfo().decreaseGold(mLotteryCostGold);
			mLotteryCostGold = 0;

			LinearLayout reward_list_view = (LinearLayout) findViewById(R.id.lottery_reward_list_view);
			
			List<LotteryPrizeItem> prizeList = lotteryResult.getPrizeItemList();

			// Each prize adds one 50-pixel square image, centred vertically with a 4-pixel left
			// margin, to the reward row.
			int width = 50;
			LinearLayout.LayoutParams lpCenterV = new LinearLayout.LayoutParams(width, width);
			lpCenterV.gravity = Gravity.CENTER_VERTICAL;
			lpCenterV.leftMargin = 4;

			for (LotteryPrizeItem prizeItem : prizeList) {
				ImageView lotteryRewardItem = new ImageView(mContext);
				lotteryRewardItem.setBackgroundResource(R.drawable.lottery_num_bg1);
				lotteryRewardItem.setPadding(2, 2, 2, 2);
				lotteryRewardItem.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				
				// Hero prizes use either a bundled head icon or an image loaded from a URL. All
				// other prizes use their own drawable.
				if (prizeItem.isLotteryHero()) {
					if (prizeItem.isInLocal_LotteryHeadImg()) {
						lotteryRewardItem.setImageResource(CommonUtil.getHeroBigHeadIconId(prizeItem.getHeroHeadIcon()));
					} else {
						//url加载图片
						CommonUtil.loadImgFromUrl(prizeItem.getHeroHeadImgUrl(), lotteryRewardItem);
					}
				} else {
					lotteryRewardItem.setImageResource(prizeItem.getLotteryResPrizeDrawableId());
				}

				reward_list_view.addView(lotteryRewardItem, lpCenterV);
			}
			// Stores the free-draw flag in the city info, and redraws the main city only if the
			// main scene is the current scene.
			AppData.getInstance().getCityInfo().setLotteryFree(lotteryResult.isCanFreeLottery());
			if (GameScene.getInstance().getCurrentScene() instanceof MainScene) {
				((MainScene) GameScene.getInstance().getCurrentScene()).refreshMainCityView();
			}
		} else {
			int failedStats = lotteryResult.getStatus();
			// Status 15 is shown as error 1404; any other status is passed on unchanged.
			if (failedStats == 15) {
				failedStats = 1404;
			}
			DialogUtil.showErrorMessageDialog(failedStats);		
		}
	}
	private void handleResponseLottery() {
		// The offer list needs at least three entries: indexes 0, 1 and 2 feed the free offer, the
		// first paid offer and the second paid offer. List.get throws if there are fewer.
		mLottery_pay0_free.onReceiveData((LotteryItemData) mLotteryData.getLotteryItemList().get(0));
		mLottery_pay1.onReceiveData((LotteryItemData) mLotteryData.getLotteryItemList().get(1));
		mLottery_pay2.onReceiveData((LotteryItemData) mLotteryData.getLotteryItemList().get(2));
		CommonUtil.loadImgFromUrl(mLotteryData.getLotteryImgAd1Url(), mBannerAd1);
		CommonUtil.loadImgFromUrl(mLotteryData.getLotteryImgAd2Url(), mBannerAd2);
		startBannerAdAnimation();
	}
	/**
	 * Maps reply codes to their handlers. Code 20005 is a chest opened successfully with an
	 * Object[] payload, and 20006 carries only an Integer status.
	 */
	private class LotteryHandle extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2000:
				mLotteryData = (LotteryData) msg.obj;
				handleResponseLottery();
				break;
			
			case 20001:
				handleLotteryResult((LotteryResultData) msg.obj);
				break;
				
			case 20002:
				handleReceiveBagList((LotteryBagData) msg.obj);
				break;
				
			case 20003:
				handleUsingItemResult((Object[]) msg.obj);
				break;
				
			case 20004:
				handleSellItemResult((Object[]) msg.obj);
				break;
				
			case 20005:
				handleOpenTreasureChestResult(0, (Object[]) msg.obj);
				break;
			case 20006:
				handleOpenTreasureChestResult(((Integer)msg.obj).intValue(), null);
			default:
				break;
			}

		}
	}
	
	/**
	 * Wraps one offer's view. mSelectIndex picks the price option: 0, 1, or any higher value for
	 * the third. While the offer is free, the cost is 0 and the count is the first option's count.
	 */
	private class LotteryItemView implements View.OnClickListener {
		
		private View mItemView;
		private int mSelectIndex;
		private LotteryItemData mItemData;
		
		public LotteryItemView(View itemView) {
			mItemView = itemView;
		}

		@Override
		public void onClick(final View v) {
			if (v.getId() == R.id.lotterr_switch_price_btn) {
				switchLotteryPriceOption();
			} else if (v.getId() == R.id.lotterr_start_btn) {
				// Checks the selected cost against the current gold. The gold itself is deducted
				// only when a successful reply arrives.
				if (canLottery()) {
					LotteryDialog.this.startLotteryAnimation();
					// The cost and count are read at the tap, when canLottery() passed. The cost
					// waits in mPendingCostGold until its reply arrives.
					final int cost = getSelectedLotteryCostPrice();
					final int number = getSelectedLotteryNumber();
					final int index = mItemData.getIndex();
					// The request is sent 1500 ms after the tap. The cost is queued in the same
					// step, just before the request, so the queue keeps the order in which
					// requests were sent.
					v.postDelayed(new Runnable() {
						@Override
						public void run() {
							mPendingCostGold.add(cost);
							mLogic.csLotteryWithindex(index, number);
						}
					}, 1500);
				} else {
					DialogUtil.showErrorMessageDialog(16);
				}
				// This analytics event fires on every tap of the start button, even when
				// canLottery fails. Any index above 1 is reported as the third option.
				if (mSelectIndex == 0) {
					CloudAnalysisUitl.milestoneTrackEvent("Lottery_No1");
				} else if (mSelectIndex == 1) {
					CloudAnalysisUitl.milestoneTrackEvent("Lottery_No2");
				} else {
					CloudAnalysisUitl.milestoneTrackEvent("Lottery_No3");
				}
			}
		}
		/**
		 * A free offer costs 0, so it passes whenever the city's gold is not negative.
		 */
		private boolean canLottery() {
			return getSelectedLotteryCostPrice() <= AppData.getInstance().getCityInfo().getGold();
		}
		private void refreshLotteryFreeState(boolean canFree) {
			mItemData.setCanFreeLottery(canFree);
			Button lotterr_start_btn = (Button) mItemView.findViewById(R.id.lotterr_start_btn);
			lotterr_start_btn.setText(mItemData.getLotteryBtnLabelId());
			// A change in the free state always returns the offer to the first price option.
			mSelectIndex = 0;
			refreshPriceOption();
		}
		private void switchLotteryPriceOption() {
			// The index goes up while it is below the option size and wraps to 0 otherwise. For
			// example, with a size of 2 the index runs 0→1→2→0, and 2 selects the third price.
			if (mSelectIndex < mItemData.getPriceOptionData().getOptionSize()) {
				mSelectIndex ++ ;
			} else {
				mSelectIndex = 0;
			}
			refreshPriceOption();
		}
		
		private void refreshPriceOption() {
			TextView lottery_cost_gold = (TextView) mItemView.findViewById(R.id.lottery_cost_gold);
			lottery_cost_gold.setText(String.valueOf(getSelectedLotteryCostPrice()));

			TextView lotterr_switch_price_btn = (TextView) mItemView.findViewById(R.id.lotterr_switch_price_btn);
			lotterr_switch_price_btn.setText(String.valueOf(getSelectedLotteryNumber()));
			lotterr_switch_price_btn.setBackgroundResource(getSelectedPriceDrawableId_Btn());
		}
		
		private int getSelectedLotteryCostPrice() {
			// If free, the cost is 0. Otherwise index 0 gives pay1, index 1 gives pay2, and any
			// other index gives pay3.
			return mItemData.canFreeLottery() ? 0 : (mSelectIndex == 0 ? mItemData.getPriceOptionData().getCostPricePay1() : (mSelectIndex == 1 ? mItemData.getPriceOptionData().getCostPricePay2(): mItemData.getPriceOptionData().getCostPricePay3()));
		}
		private int getSelectedLotteryNumber() {
			// If free, the first count is used whatever the index is. Otherwise the same index
			// mapping as the cost applies.
			return mItemData.canFreeLottery() ? mItemData.getPriceOptionData().getLotteryNumeber_1() : (mSelectIndex == 0 ? mItemData.getPriceOptionData().getLotteryNumeber_1() : (mSelectIndex == 1 ? mItemData.getPriceOptionData().getLotteryNumber_2() : mItemData.getPriceOptionData().getLotteryNumber_3()));
		}
		private int getSelectedPriceDrawableId_Btn() {
			// Does not check the free state, so the button image follows mSelectIndex alone.
			return mSelectIndex == 0 ? mItemData.getPriceOptionData().getLotteryNumberDrawableId1() : ((mSelectIndex == 1 ? mItemData.getPriceOptionData().getLotteryNumberDrawableId2() : mItemData.getPriceOptionData().getLotteryNumberDrawableId3()));
		}
		
		public void onReceiveData(LotteryItemData data) {
			mItemData = data;
			// The starting selection comes from the data's index, the same value that is sent as
			// the offer index in the draw request.
			mSelectIndex = data.getIndex();
			fillLotteryItem();
		}
		
		private void fillLotteryItem() {
			ImageView lottery_hero_head = (ImageView) mItemView.findViewById(R.id.lottery_hero_head);
			// A bundled head is set as the view's background, while a URL head is loaded into the
			// image itself.
			if (mItemData.isInLocal_HeadImg()) {
				lottery_hero_head.setBackgroundResource(CommonUtil.getHeroBigHeadIconId(mItemData.getType()));
			} else {
				//url加载图片
				DebugLog.d("download", "headIcon:" + mItemData.getType());
				CommonUtil.loadImgFromUrl(mItemData.getHeadImgUrl(), lottery_hero_head);
			}
			
			TextView lottery_buf_type = (TextView) mItemView.findViewById(R.id.lottery_buf_type);
			lottery_buf_type.setText(mItemData.getBufFlagStr());

			TextView lottery_cost_gold = (TextView) mItemView.findViewById(R.id.lottery_cost_gold);
			lottery_cost_gold.setText(String.valueOf(getSelectedLotteryCostPrice()));

			TextView lottery_hero_name = (TextView) mItemView.findViewById(R.id.lottery_hero_name);
			lottery_hero_name.setText(mItemData.getName());

			View lottery_hero_rate = mItemView.findViewById(R.id.lottery_hero_rate);
			int starDrawableId = CommonUtil.getStarDrawableId(mItemData.getStar());
			lottery_hero_rate.setBackgroundResource(starDrawableId);
			
			TextView lottery_attack_value = (TextView) mItemView.findViewById(R.id.lottery_attack_value);
			lottery_attack_value.setText(String.valueOf(mItemData.getAttack()));

			TextView lottery_defence_value = (TextView) mItemView.findViewById(R.id.lottery_defence_value);
			lottery_defence_value.setText(String.valueOf(mItemData.getDefence()));

			Button lotterr_start_btn = (Button) mItemView.findViewById(R.id.lotterr_start_btn);
			lotterr_start_btn.setText(mItemData.getLotteryBtnLabelId());
			lotterr_start_btn.setOnClickListener(this);

			TextView lotterr_switch_price_btn = (TextView) mItemView.findViewById(R.id.lotterr_switch_price_btn);
			lotterr_switch_price_btn.setText(String.valueOf(getSelectedLotteryNumber()));
			// The price switch gets a click listener and its option image only when the offer
			// allows switching. Otherwise it shows only the count.
			if (mItemData.canSwitchPrice()) {
				lotterr_switch_price_btn.setOnClickListener(this);
				lotterr_switch_price_btn.setBackgroundResource(getSelectedPriceDrawableId_Btn());
			}
		}
	}

}
