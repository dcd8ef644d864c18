/*
 * Runs a tabbed shop dialog with four kinds of tabs: gold packs, resources bought with gold
 * through a seek bar and an input field, discounted prop items shown two per row, and either a VIP
 * tab or a subscription tab. Each tab change goes through onTabChanged, which swaps the footer
 * section and calls loadListData; that either builds the views at once or asks ResourceLogic or
 * VipLogic for data. Both logic objects reply through the shared ResourceHandler, whose
 * handleMessage stores the lists and rebinds the views. Completed store payments reach
 * ResourceLogic through the pay listener set in the constructor. Countdown timers are kept in view
 * tags and in catchedTimerList, and onClose cancels them and unregisters the logic events.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.AbsTabDialog;
import com.lorvorix.empire.common.dialog.CommonAdapterDataBinder;
import com.lorvorix.empire.common.dialog.CommonAlertDialog;
import com.lorvorix.empire.common.dialog.CommonListAdapter;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.manager.NotificationCenter;
import com.lorvorix.empire.common.manager.UnlockManager;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DateUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.common.util.MarketUtil;
import com.lorvorix.empire.common.view.XNumberImageView;
import com.lorvorix.empire.core.util.DebugLog;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.BagDataHelper;
import com.lorvorix.empire.data.PayItemData;
import com.lorvorix.empire.data.ShopResourceItemData;
import com.lorvorix.empire.logic.ResourceLogic;
import com.lorvorix.empire.logic.SFSController;
import com.lorvorix.empire.logic.VipLogic;
import com.lorvorix.empire.pay.GamePayImpl;
import com.lorvorix.empire.pay.PayFactory;
import com.lorvorix.empire.pay.PurchaseOrder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tab indexes follow the order in which addTab adds the tabs. The static fields sCaller and sCoin
 * are shared by every instance of the dialog.
 */
public class ShopDialog extends AbsTabDialog implements View.OnClickListener {
	/**
	 * Price of the VIP offer in gold. getVipView shows it, and the handler subtracts it from the
	 * local gold count when it receives message 110005.
	 */
	private static final int COST_ORIGINAL_GOLD = 99;
	/**
	 * Reference price that getVipView shows with a strikethrough next to COST_NOW_GOLD.
	 */
	private static final int COST_NOW_GOLD = 59;
	private static final String CALLER_SELF = "SHOP";
	/**
	 * Source label sent with every analytics event from this dialog. Because it is static, a value
	 * passed to setCaller stays in effect for later dialogs until it is changed again.
	 */
	public static String sCaller = CALLER_SELF;
	public final static int TAB_INDEX_COIN = 0;
	public final static int TAB_INDEX_RES = 1;
	public final static int TAB_INDEX_VIP = 3;
	public final static int TAB_INDEX_PROPS = 2;
	/**
	 * Has the same value as TAB_INDEX_PROPS. loadListData and onTabChanged test this constant when
	 * they handle the props tab.
	 */
	public final static int TAB_INDEX_SALES_AD  = 2;
	private static String TAG = "AOE-Shop";

	/**
	 * Holds the coin count of the last gold pack submitted for payment from the coin tab.
	 */
	public static int sCoin = 0;
	private LinearLayout mCoinListView;
	private ListView mResListView;
	private View mResPanelView;
	private LinearLayout mResListViewGroup;
	private Button mActionBtn;
	private TextView mVip_time_title;
	private TextView mVip_timer;
	private View mSubscriptionView;

	/**
	 * Filled by handler message 9510 and sorted by resource type. loadResItemListV2 binds it by
	 * position onto the fixed child views of mResListViewGroup.
	 */
	private List<ShopResourceItemData> mResList;
	private CommonListAdapter<ShopResourceItemData> mResListAdapter;

	private List<PayItemData> mPayList;
	private List<ShopResourceItemData.PropsData> mPropsListData;
	/**
	 * This list instance is passed to the props adapter. filterPropsList clears and refills it in
	 * place, so it must never be reassigned.
	 */
	private List<ShopResourceItemData.PropsItemGroup> mCurrentPropsListData = new ArrayList<ShopResourceItemData.PropsItemGroup>();
	
	private ListView mPropsItemListView;
	private CommonListAdapter<ShopResourceItemData.PropsItemGroup> mPropsListAdapter;
	/**
	 * Set when a props purchase is confirmed. Handler messages 9515 and 9516 read it to choose
	 * their alert.
	 */
	private ShopResourceItemData.PropsData mClickedPropsData;
	/**
	 * The first entry of PayFactory.getPayList_Subscription(), stored by refreshSubscriptonView;
	 * the subscription purchase button uses it.
	 */
	private PayItemData mSubsPayItem;

	/** 资源选择 */
	private int mResSelectedId = 1;

	private ResourceHandler mHandler;
	private ResourceLogic mLogic;
	private VipLogic mVipLogic;

	
	/**
	 * Kept so that bindResSeekbar can remove the previous watcher from the shared gold field.
	 * Without that, every rebind would add one more listener to the field.
	 */
	private TextWatcher watcher;

	/**
	 * 监听 资源点击
	 */
	private View.OnClickListener l = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			makeSelected(mResListViewGroup, v.getId() - 1);

			mResSelectedId = v.getId();
			bindResSeekbar(v, mResList.get(v.getId() - 1));
		}
	};
	
	private View.OnClickListener mSubsOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The query button opens the app market. The purchase button submits mSubsPayItem, and
			// does nothing while it is null.
			if(v.getId() == R.id.subscription_query_btn) {
				MarketUtil.openAppsInMarket(GameContext.getActivityInstance(), 0);
			} else if(v.getId() == R.id.subscription_purchase_btn) {
				if(mSubsPayItem != null) {
					DebugLog.d(TAG, "purchase subs" + mSubsPayItem.getDescription());
					CloudAnalysisUitl.trackClickEvent("UI_Pay", sCaller, "Coin_" + mSubsPayItem.getCoin(), "SubscriptionBtnClick");
					GamePayImpl.getInstance().onSubmitPayAction(mSubsPayItem);
				}
			}
			
		}
	};

	/**
	 * Holds the live sale countdowns that startCountDownTime creates. PropsBinder removes a timer
	 * when its row view is rebound, and clearCatchedTimer cancels the remaining ones on close.
	 */
	private List<CountDownTimer> catchedTimerList = new ArrayList();


	/**
	 * Both logic objects post to the same handler, so all their replies arrive in
	 * ResourceHandler.handleMessage. In the global free version, no pay listener is set and no
	 * local order check is done.
	 */
	public ShopDialog(Context context) {
		super(context);

		mHandler = new ResourceHandler();
		mLogic = new ResourceLogic(mHandler);
		mVipLogic = new VipLogic(mHandler);
		mPayList = PayFactory.getPayList();

		if (!CommonUtil.isVersion_Global_Free()) {
			// pay event
			GamePayImpl.getInstance().setPayEventListener(new GamePayImpl.IPayEventListener(){

				@Override
				public void onSuccessPay_byProductId(PurchaseOrder order) {
					// Subscription orders and one-off gold purchases are reported to the logic
					// through different calls. Their replies come back as handler messages 951200
					// and 9512.
					if(order.isSubscriptionType()) {
						mLogic.csSubscriptionSuccess(order);
					} else {
						mLogic.csChargeSuccess(order);
					}
				}

			});

			// Runs after the pay listener has been set.
			GamePayImpl.getInstance().checkLostOrderInLocal();
		}
	}

	@Override
	protected void viewDidLoad() {
		super.viewDidLoad();
		// Logs one open event with the current caller tag each time the view loads.
		CloudAnalysisUitl.trackClickEvent("UI_Pay", sCaller , "dialog_open");
	}
	
	@Override
	public void show() {
		super.show();
	}

	public void setCaller(String caller) {
		sCaller = caller;
	}
	
	/**
	 * First clears the selection on all four footer tab buttons and then selects one. Any value
	 * other than 0, 1 or 2 selects button 3. filterPropsList needs mPropsListData and
	 * mPropsListAdapter, so this must not run before handler message 9514 has set them.
	 */
	private void onSelectedTabProps(int tab) {
		mShopFooterBar.findViewById(R.id.btn_tab_0).setSelected(false);
		mShopFooterBar.findViewById(R.id.btn_tab_1).setSelected(false);
		mShopFooterBar.findViewById(R.id.btn_tab_2).setSelected(false);
		mShopFooterBar.findViewById(R.id.btn_tab_3).setSelected(false);

		if(tab == 0) {
			mShopFooterBar.findViewById(R.id.btn_tab_0).setSelected(true);
			filterPropsList(0);
		} else if(tab == 1) {
			mShopFooterBar.findViewById(R.id.btn_tab_1).setSelected(true);
			filterPropsList(1);
		} else if(tab == 2) {
			mShopFooterBar.findViewById(R.id.btn_tab_2).setSelected(true);
			filterPropsList(2);
		} else {
			mShopFooterBar.findViewById(R.id.btn_tab_3).setSelected(true);
			filterPropsList(3);
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_tab_0){
			onSelectedTabProps(0);
		}else if(v.getId() == R.id.btn_tab_1){
			onSelectedTabProps(1);
		}else if(v.getId() == R.id.btn_tab_2){
			onSelectedTabProps(2);
		}else if(v.getId() == R.id.btn_tab_3){
			onSelectedTabProps(3);
		}else if(v.getId() == R.id.contact_us){
			String region = GameContext.getGamePublisher()
					.getPublish_Region();
			// When the publisher region is "market_jp", a mail is prepared through SFSController.
			// In every other region, a contact dialog with a payment ticket type opens, and only
			// that path logs an analytics event.
			boolean isPublishJP = "market_jp".equals(region);
			if (isPublishJP) {
				SFSController.getInstance().prepareSendmail("Payment");
			} else {
				ContactUsDialog cdlg = new ContactUsDialog(
						GameContext.getActivityInstance());
				cdlg.setTicket_type("payment_problem");
				cdlg.show();
				CloudAnalysisUitl.trackClickEvent("UI_Pay", sCaller ,
						"ContactUs");
			}
		} else if(v.getId() == R.id.vip_action_btn){
			// The VIP purchase result comes back as handler message 110005 or 110006, and both of
			// them call refreshUI.
			mVipLogic.csBuyVip();
			CloudAnalysisUitl.trackClickEvent("UI_CityView", "VIP"  ,
					"Buy");
		}
	}

	@Override
	protected void onClose() {
		super.onClose();
		mLogic.removeEvent();
		mVipLogic.removeEvent();
		clearCatchedTimer();
		removeTicker();
		
		// This notification is posted on every close, whatever the tab or purchase state.
		NotificationCenter.sharedNotifCenter().postNotification("first_ch_act_at_sh_quit", null);
	}
	

	View mShopFooterBar;

	@Override
	protected View getFooterView() {
		if (mShopFooterBar == null)
			initFooter();
		return mShopFooterBar;
	}

	private void initFooter() {
		mShopFooterBar = LayoutInflater.from(mContext)
				.inflate(R.layout.shop_dlg_footer, null);
		
		TextView servicePhoneLable = (TextView)mShopFooterBar.findViewById(R.id.service_phone_label);
		TextView servicePhoneText = (TextView)mShopFooterBar.findViewById(R.id.service_phone);
		// The service phone number is read as a remote configuration parameter. When it is empty,
		// only the label is hidden, and the number view still receives the empty text.
		String phoneNumber = MobclickAgent.getConfigParams(getContext(), getContext().getString(R.string.service_phone_key));
		if(TextUtils.isEmpty(phoneNumber)) {
			servicePhoneLable.setVisibility(View.GONE);
		}else {
			servicePhoneLable.setVisibility(View.VISIBLE);
		}
		servicePhoneText.setText(phoneNumber);
		
		mShopFooterBar.findViewById(R.id.btn_tab_0).setOnClickListener(this);
		mShopFooterBar.findViewById(R.id.btn_tab_1).setOnClickListener(this);
		mShopFooterBar.findViewById(R.id.btn_tab_2).setOnClickListener(this);
		mShopFooterBar.findViewById(R.id.btn_tab_3).setOnClickListener(this);
		mShopFooterBar.findViewById(R.id.contact_us).setOnClickListener(this);
		// Keeps the VIP button and timer views as fields, because refreshUI and
		// TickBuffCountDownTimer update them long after inflation.
		mActionBtn = (Button) mShopFooterBar.findViewById(R.id.vip_action_btn);
		
		mActionBtn.setOnClickListener(this);
		mVip_timer = (TextView) mShopFooterBar.findViewById(R.id.vip_time);
		mVip_time_title = (TextView) mShopFooterBar
				.findViewById(R.id.vip_time_title);
	}

	/**
	 * Loads the data for the current tab. The coin tab builds its views at once, while the
	 * resource and props tabs wait for a handler reply. The fourth tab does nothing when
	 * isOpenVip2 is true, because addTab never adds it in that case.
	 */
	private void loadListData() {
		switch(getCurrentIndex()) {
		case TAB_INDEX_COIN:
			loadBuyCoinList();
			CloudAnalysisUitl.trackClickEvent("UI_Pay", sCaller ,
					"Tab_BuyGold");
			break;
		case TAB_INDEX_RES:
			mLogic.getResource();
			CloudAnalysisUitl.trackClickEvent("UI_Pay", sCaller ,
					"Tab_BuyResource");
			break;
		case TAB_INDEX_SALES_AD:
			mLogic.csGetItemList();
			CloudAnalysisUitl.trackClickEvent("UI_Pay", sCaller , "Tab_PropsItems");
			break;
		case TAB_INDEX_VIP:
			if(!AppData.getInstance().isOpenVip2()) {
				if(isShow_oldVip_Tab4_AB()) {
					mVipLogic.csGetVipInfo();
					CloudAnalysisUitl.trackClickEvent("UI_Pay", sCaller , "Tab_VIP");
				} else {
					refreshSubscriptonView();
					CloudAnalysisUitl.trackClickEvent("UI_Pay", sCaller , "Tab_Subscription");
				}
			}
			
			break;
		default:
			break;
		}
	}

	@Override
	protected void onTabChanged(int index) {
		super.onTabChanged(index);

		if (mShopFooterBar == null) {
			initFooter();
		}

		if (index == TAB_INDEX_SALES_AD) {
			mShopFooterBar.findViewById(R.id.shop_footer_bar).setVisibility(View.GONE);
			mShopFooterBar.findViewById(R.id.props_footer).setVisibility(View.VISIBLE);
			mShopFooterBar.findViewById(R.id.vip_footer).setVisibility(View.GONE);
			mShopFooterBar.findViewById(R.id.subscription_footer).setVisibility(View.GONE);
		} else if (index == TAB_INDEX_VIP) {
			mShopFooterBar.findViewById(R.id.shop_footer_bar).setVisibility(View.GONE);
			mShopFooterBar.findViewById(R.id.props_footer).setVisibility(View.GONE);
			if(isShow_oldVip_Tab4_AB()) {
				mShopFooterBar.findViewById(R.id.vip_footer).setVisibility(View.VISIBLE);
			} else {
				mShopFooterBar.findViewById(R.id.subscription_footer).setVisibility(View.VISIBLE);
			}
		} else {
			mShopFooterBar.findViewById(R.id.shop_footer_bar).setVisibility(View.VISIBLE);
			mShopFooterBar.findViewById(R.id.props_footer).setVisibility(View.GONE);
			mShopFooterBar.findViewById(R.id.vip_footer).setVisibility(View.GONE);
			mShopFooterBar.findViewById(R.id.subscription_footer).setVisibility(View.GONE);
		}
		loadListData();
	}

	@Override
	protected void addTab(AbsTabDialog.GoeTabHost host) {
		host.addTabSpec(newTabSpec("tag1")
				.setTitle(mContext.getString(R.string.coin))
				.setContent(getCoinListView()));
		host.addTabSpec(newTabSpec("tag2")
				.setTitle(mContext.getString(R.string.resource))
				.setContent(getResListView()));
		host.addTabSpec(newTabSpec("tag3")
				.setTitle(mContext.getString(R.string.props_label))
				.setContent(getPropsView()));
		
		if(!AppData.getInstance().isOpenVip2()){
			if(isShow_oldVip_Tab4_AB()) {
				host.addTabSpec(newTabSpec("tag4")
						.setTitle(mContext.getString(R.string.vip_dlg_title))
						.setContent(getVipView()));
			} else {
				host.addTabSpec(newTabSpec("tag4")
						.setTitle(mContext.getString(R.string.subs_member_title))
						.setContent(getSubscriptionView()));
			}
		}
		
	}

	/**
	 * Builds the static VIP content, which shows the current price and the struck-through original
	 * price.
	 */
	private View getVipView() {
		View vipView = LayoutInflater.from(mContext).inflate(
				R.layout.vip_dlg_content, null);
		TextView mVip_cost_now = (TextView) vipView
				.findViewById(R.id.vip_cost_now);
		TextView mVip_cost_original = (TextView) vipView
				.findViewById(R.id.vip_cost_original);
		mVip_cost_now.setText(" " + String.valueOf(COST_NOW_GOLD));

		// The padding spaces extend the strikethrough a little past the digits on each side.
		SpannableString spStr = new SpannableString(" "
				+ String.valueOf(COST_ORIGINAL_GOLD) + " ");
		spStr.setSpan(new StrikethroughSpan(), 0, spStr.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mVip_cost_original.setText(spStr);
		return vipView;
	}

	/**
	 * The running VIP ticker is stored as the tag of mVip_timer. This cancels it and clears the
	 * tag, so at most one ticker updates the timer text.
	 */
	private void removeTicker() {
		if (mVip_timer.getTag() != null) {
			TickBuffCountDownTimer oldTicker = (TickBuffCountDownTimer) mVip_timer
					.getTag();
			mVip_timer.setTag(null);
			String debugInfo = oldTicker.toString();
			int index = debugInfo.lastIndexOf("@");
			DebugLog.d("VIP", "cancel.." + debugInfo.substring(index));
			oldTicker.cancel();
		}
	}

	/**
	 * Removes any old ticker before starting a new one, so that two timers never write to the same
	 * view. The remaining VIP time is read in seconds and converted to milliseconds. For example,
	 * 90 becomes a 90000 ms countdown that ticks each second.
	 */
	private void refreshUI() {

		int vipTime = AppData.getInstance().getCityInfo().getVipt();
		removeTicker();

		if (vipTime > 0) {
			mVip_time_title.setVisibility(View.VISIBLE);
			mVip_timer.setVisibility(View.VISIBLE);
			mActionBtn.setText(R.string.vip_action_renew_label);
			TickBuffCountDownTimer ticker = new TickBuffCountDownTimer(
					vipTime * 1000L, 1000L);
			mVip_timer.setTag(ticker);
			String debugInfo = ticker.toString();
			int index = debugInfo.lastIndexOf("@");
			DebugLog.d("VIP",
					vipTime + "-start.." + debugInfo.substring(index));
			ticker.start();
		} else {
			mVip_time_title.setVisibility(View.INVISIBLE);
			mVip_timer.setVisibility(View.INVISIBLE);
			mActionBtn.setText(R.string.vip_action_active_label);
		}
	}

	/**
	 * Shows the remaining VIP time once per second. When it ends, it puts the button back to its
	 * activate label and hides the timer.
	 */
	class TickBuffCountDownTimer extends CountDownTimer {
		public TickBuffCountDownTimer(long millisInFuture,
				long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			String debugInfo = this.toString();
			int index = debugInfo.lastIndexOf("@");
			int vipTime = AppData.getInstance().getCityInfo().getVipt();
			DebugLog.d("VIP",
					vipTime + "--onFinish.." + debugInfo.substring(index));
			mVip_time_title.setVisibility(View.INVISIBLE);
			mVip_timer.setVisibility(View.INVISIBLE);
			mActionBtn.setText(R.string.vip_action_active_label);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			mVip_timer.setText(DateUtil.changeMillisToTime(millisUntilFinished));
		}
	}

	/**
	 * Only inflates the container. loadBuyCoinList fills it each time the coin tab is loaded.
	 */
	private View getCoinListView() {
		View listView = LayoutInflater.from(mContext).inflate(
				R.layout.shop_list_content_v3, null);
		mCoinListView = (LinearLayout) listView
				.findViewById(R.id.shop_list_view);
		return listView;
	}

	/**
	 * Inflated once per addTab. When mResList is still null here, the items are bound later, when
	 * the handler receives message 9510.
	 */
	private View getResListView() {
		mResPanelView = LayoutInflater.from(mContext).inflate(
				R.layout.shop_res_list_content_v2, null);
		mResListViewGroup = (LinearLayout) mResPanelView
				.findViewById(R.id.shop_res_list);
		loadResItemListV2();
		
		return mResPanelView;
	}

	/**
	 * Binds each item to the existing child at the same position, so it expects at least one item
	 * and no more items than child views. Afterwards the first item is selected and its controls
	 * are bound.
	 */
	private void loadResItemListV2() {
		if (mResList == null) {
			DebugLog.e(TAG, "the mResList list is null");
			return;
		}

		int id = 1;
		for (ShopResourceItemData item : mResList) {
			View itemView = mResListViewGroup.getChildAt(id - 1);// 获取第n个item
			bindResItemView(itemView, item);
			itemView.setId(id++);
			itemView.setOnClickListener(l);
		}

		makeSelected(mResListViewGroup, 0);
		View firstView = mResListViewGroup.getChildAt(0);
		bindResSeekbar(firstView, mResList.get(0));
	}

	/**
	 * Does nothing unless the root has exactly four children and the index is between 0 and 3. It
	 * resets all four backgrounds and then marks one as pressed.
	 */
	private void makeSelected(ViewGroup root, int selected) {
		if (root == null || root.getChildCount() != 4 || (selected < 0 || selected > 3)) {
			return;
		}
		View[] view = { root.getChildAt(0), root.getChildAt(1), root.getChildAt(2), root.getChildAt(3), };

		for (int i = 0; i < 4; i++) {
			view[i].findViewById(R.id.selected_border).setBackgroundResource(R.drawable.ui_rect_0_normal);
			view[i].findViewById(R.id.selected_bg).setBackgroundResource(R.drawable.ui_rect_1_normal);
		}
		view[selected].findViewById(R.id.selected_border).setBackgroundResource(R.drawable.ui_rect_0_pressed);
		view[selected].findViewById(R.id.selected_bg).setBackgroundResource(R.drawable.ui_rect_1_pressed);
	}

	/**
	 * 设置第id个SeekBar值
	 * 
	 * @param v
	 * @param resItem
	 */
	private void bindResSeekbar(View v, final ShopResourceItemData resItem) {
		// 设置图片
		ImageView resTypeImage = (ImageView) mResPanelView
				.findViewById(R.id.res_type);
		resTypeImage.setBackgroundResource(CommonUtil
				.getAssetsDrawableHDId(resItem.getResType()));

		final TextView resNumsTv = (TextView) mResPanelView
				.findViewById(R.id.res_num);
		resNumsTv.setText("0");

		final TextView tvCurResNum = (TextView) v
				.findViewById(R.id.shop_res_num);

		final Button buyBtn = (Button) mResPanelView
				.findViewById(R.id.shop_res_buy_btn);

		// bind editText
		final EditText costGoldET = (EditText) mResPanelView
				.findViewById(R.id.cost_gold);
		costGoldET.setText("0");

		final SeekBar seekBar = (SeekBar) mResPanelView
				.findViewById(R.id.shop_res_seek);
		seekBar.setProgress(0);
		seekBar.setOnSeekBarChangeListener(null);
		seekBar.setMax(resItem.getMaxBuyUnitDueToFreeSpace());
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// The product is computed as a long. For example, 500 resources per gold and a
				// progress of 20 show 10000 to buy, 20 gold, and the current stock plus 10000.
				long delta = progress;
				int unit = resItem.getBuyableNumUsing_1_Gold();
				resNumsTv.setText(String.valueOf(unit * delta));
				costGoldET.setText(String.valueOf(progress));
				tvCurResNum.setText(String.valueOf(((unit * delta)
						+ getCurrentResNum(resItem.getResType()))));
			}
		});

		if (watcher != null) {
			costGoldET.removeTextChangedListener(watcher);
		}

		watcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty field is set to "0", which runs the watcher again with that value. A
				// typed value above the maximum is clamped and written back: with a maximum of 30,
				// typing 45 shows 30. The seek bar is moved only when it differs, which stops the
				// field and the bar from updating each other in a loop.
				String num = s.toString();
				int gold = 0;
				if (num.length() > 0) {
					gold = Integer.valueOf(num.trim());
					costGoldET.setSelection(num.length());
				} else {
					costGoldET.setText("0");
				}

				if (gold > resItem.getMaxBuyUnitDueToFreeSpace()) {
					gold = resItem.getMaxBuyUnitDueToFreeSpace();
					costGoldET.setText("" + gold);
				}
				int unit = resItem.getBuyableNumUsing_1_Gold();
				long total = gold * unit;
				if (seekBar.getProgress() != gold)
					seekBar.setProgress(gold);
				resNumsTv.setText("" + total);
				tvCurResNum.setText(String.valueOf(getCurrentResNum(resItem
						.getResType()) + total));
			}
		};

		costGoldET.addTextChangedListener(watcher);

		buyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String point = costGoldET.getText().toString().trim();
				if (point.length() <= 0) {
					DialogUtil.showToast(R.string.buy_unit_mustbe_more_than_0_tip);
					return;
				}
				int buyUnit = Integer.valueOf(point);
				if (buyUnit > 0) {
					mLogic.buyResource(resItem.getId(), buyUnit);
					
					CloudAnalysisUitl.trackClickEvent("UI_Other", "BuyResource", sCaller );
				} else {
					DialogUtil.showToast(R.string.buy_unit_mustbe_more_than_0_tip);
				}
			}
		});

	}

	/**
	 * Sets the item's icon and current stock, and also resets the shared panel to zero. Because of
	 * that, the panel's final state comes from bindResSeekbar, which loadResItemListV2 calls after
	 * this loop.
	 */
	private void bindResItemView(View itemView,
			final ShopResourceItemData resItem) {

		TextView curResNumTxt = (TextView) itemView
				.findViewById(R.id.shop_res_num);
		ImageView iconImage = (ImageView) itemView
				.findViewById(R.id.shop_res_icon);
		iconImage.setBackgroundResource(CommonUtil.getAssetsDrawableHDId(resItem
				.getResType()));
		curResNumTxt.setText(String.valueOf(getCurrentResNum(resItem
				.getResType())));

		ImageView resTypeImage = (ImageView) mResPanelView
				.findViewById(R.id.res_type);
		resTypeImage.setBackgroundResource(CommonUtil
				.getAssetsDrawableHDId(resItem.getResType()));

		TextView resNumsTv = (TextView) mResPanelView
				.findViewById(R.id.res_num);

		resNumsTv.setText("0");

		SeekBar seekRes = (SeekBar) mResPanelView
				.findViewById(R.id.shop_res_seek);
		seekRes.setProgress(0);

		// bind editText
		EditText costGoldET = (EditText) mResPanelView
				.findViewById(R.id.cost_gold);
		costGoldET.setText("0");
	}

	/**
	 * Resource types 1 to 4 map to wood, stone, iron and crop in the city info. Any other type
	 * counts as 0.
	 */
	private long getCurrentResNum(int type) {
		switch (type) {
		case 1:
			return AppData.getInstance().getCityInfo().getWood().longValue();
		case 2:
			return AppData.getInstance().getCityInfo().getStone().longValue();
		case 3:
			return AppData.getInstance().getCityInfo().getIron().longValue();
		case 4:
			return AppData.getInstance().getCityInfo().getCrop().longValue();
		default:
			return 0;
		}
	}

	/**
	 * Rebuilds the coin grid with two packs per row, starting from the last pack. For example,
	 * with five packs the rows hold indexes (4,3), (2,1) and (0). The bounds check leaves the last
	 * row half-filled when the count is odd.
	 */
	private void loadBuyCoinList() {
		if (mPayList == null) {
			DebugLog.e(TAG, "the mPayList list is null");
			return;
		}

		mCoinListView.removeAllViews();
		int maxColumn = 2;

		for (int i = mPayList.size() - 1; i >= 0;) {
			LinearLayout tbRow = new LinearLayout(mContext);
			tbRow.setOrientation(LinearLayout.HORIZONTAL);
			for (int j = 0; j < maxColumn; j++, i--) {
				if (i >= 0 && i < mPayList.size()) {
					View payItemView = View.inflate(mContext,
							R.layout.shop_coin_list_item_v3, null);
					bindView(payItemView, i, mPayList.get(i));
					tbRow.addView(payItemView);
				}
			}
			mCoinListView.addView(tbRow);
		}
	}

	private void refreshResList() {
		if (mResList == null) {
			DebugLog.e(TAG, "the mResList list is null");
			return;
		}

		loadResItemListV2();
	}

	/**
	 * Sets the price text, the coin image, and the badge and bonus text, choosing them by the coin
	 * amount and by the IAP A/B flag. Amounts without a special case get no badge and no bonus
	 * line.
	 */
	public void bindView(View view, final int position, final PayItemData payItem) {

		TextView pay_item_value = (TextView) view
				.findViewById(R.id.pay_item_value);
		Button chargeGoldBtn = (Button) view.findViewById(R.id.pay_btn);

		String payPriceDesc = payItem.getTradeCurrencySymbol()
				+ payItem.getTradePrice();

		pay_item_value.setText(payPriceDesc);

		XNumberImageView numImgView = (XNumberImageView) view
				.findViewById(R.id.coin_num_image);
		numImgView.setNumber(payItem.getCoin());

		TextView payTag = (TextView) view.findViewById(R.id.ad_sales_tips);
		TextView more_free = (TextView) view
				.findViewById(R.id.pay_item_more_free);

		if (PayItemData.isIAP_AB_KOC()) {
			if (payItem.getCoin() == 1600) {
				// BEST VALUE
				payTag.setText(R.string.pay_best_value);
				payTag.setBackgroundResource(R.drawable.shop_item_best);
				more_free.setText(CommonUtil.getStringName(
						R.string.shop_pay_item_more_free,
						60));

			} else if (payItem.getCoin() == 665) {
				// NONE TAG
				payTag.setBackgroundDrawable(null);
				payTag.setVisibility(View.INVISIBLE);
				more_free.setText(CommonUtil.getStringName(
						R.string.shop_pay_item_more_free,
						33));

			} else if (payItem.getCoin() == 240) {
				// MOST POP
				payTag.setText(R.string.pay_most_pop);
				payTag.setBackgroundResource(R.drawable.shop_item_most_pop);
				more_free.setText(CommonUtil.getStringName(
						R.string.shop_pay_item_more_free,
						20));

			} else {
				payTag.setText(null);
				payTag.setBackgroundDrawable(null);
				payTag.setVisibility(View.INVISIBLE);
				more_free.setVisibility(View.GONE);
			}

		} else {
			if (payItem.getCoin() == 2500) {
				// BEST VALUE
				payTag.setText(R.string.pay_best_value);
				payTag.setBackgroundResource(R.drawable.shop_item_best);
				more_free.setText(CommonUtil.getStringName(
						R.string.shop_pay_item_more_free,
						90));
			} else if (payItem.getCoin() == 1600) {
				// NONE TAG
				payTag.setBackgroundDrawable(null);
				payTag.setVisibility(View.INVISIBLE);
				more_free.setText(CommonUtil.getStringName(
						R.string.shop_pay_item_more_free,
						60));
			} else if (payItem.getCoin() == 750) {
				// NONE TAG
				payTag.setBackgroundDrawable(null);
				payTag.setVisibility(View.INVISIBLE);
				more_free.setText(CommonUtil.getStringName(
						R.string.shop_pay_item_more_free,
						50));
			} else if (payItem.getCoin() == 270) {
				// MOST POP
				payTag.setText(R.string.pay_most_pop);
				payTag.setBackgroundResource(R.drawable.shop_item_most_pop);
				more_free.setVisibility(View.GONE);
			} else {
				payTag.setText(null);
				payTag.setBackgroundDrawable(null);
				payTag.setVisibility(View.INVISIBLE);
				more_free.setVisibility(View.GONE);
			}
		}

		// measure(0, 0) measures the bonus text with unspecified limits. Its width then becomes
		// the minimum width of the price label, so the price is never narrower than the bonus
		// line.
		more_free.measure(0, 0);
		pay_item_value.setMinWidth(more_free.getMeasuredWidth());

		chargeGoldBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DebugLog.d(TAG, "PAY ITEM" + payItem.getDescription());
				// In the global free version, no payment is made. The alert offers an email
				// contact when a user email is known; otherwise it offers to bind an account or to
				// email.
				if (CommonUtil.isVersion_Global_Free()) {
					String desc = CommonUtil
							.getStringName(R.string.free_version_payment_desc);

					if (AppData.getInstance().getCityInfo().getUserEmail() != null) {
						String btn_email_us = CommonUtil
								.getStringName(R.string.btn_email_us);
						DialogUtil
								.showConfrimAlertDlg(
										desc,
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														ContactUsDialog cdlg = new ContactUsDialog(
																GameContext
																		.getActivityInstance());
														cdlg.show();
													}
												}, btn_email_us);
					} else {
						DialogUtil
								.showConfrimAlert(
										desc,
										Gravity.TOP | Gravity.LEFT,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												AccountDialog dlg = new AccountDialog(
														GameContext
																.getActivityInstance());
												dlg.show_BindView();
											}
										},
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												ContactUsDialog cdlg = new ContactUsDialog(
														GameContext
																.getActivityInstance());
												cdlg.show();
											}
										}, R.string.btn_bind_account,
										R.string.btn_email_us);

					}

				} else {
					// Records the coin amount and logs the click before handing the item to the
					// payment flow.
					sCoin = payItem.getCoin();
					CloudAnalysisUitl.trackClickEvent("UI_Pay", sCaller,
							"Coin_" + payItem.getCoin(), "BuyBtnClick");
					GamePayImpl.getInstance().onSubmitPayAction(payItem);
				}
			}
		});
	}

	@Override
	protected String getTitle() {
		return mContext.getString(R.string.shop_text);
	}

	/**
	 * 重新排序列表,0,1,2,3
	 * 
	 * @param list
	 */
	private void reSortResList(List<ShopResourceItemData> list) {
		Collections.sort(list, new Comparator<ShopResourceItemData>() {
			@Override
			public int compare(ShopResourceItemData object1,
					ShopResourceItemData object2) {
				return object1.getResType() - object2.getResType();
			}
		});
	}

	/**
	 * Binds one resource row in a list adapter. It keeps each position's chosen gold amount in
	 * mResNumCache, so a reused row view restores its value. The active text watcher is stored in
	 * the field's tag, so it can be removed when the view is rebound.
	 */
	private class ResListBinder implements CommonAdapterDataBinder {
		private Map<Integer, Integer> mResNumCache = new HashMap<Integer, Integer>();

		@Override
		public void bindView(View view, final int position, final Object data) {
			final ShopResourceItemData resItem = (ShopResourceItemData) data;

			ImageView iconImage = (ImageView) view
					.findViewById(R.id.shop_res_icon);
			final SeekBar seekRes = (SeekBar) view.findViewById(R.id.shop_res_seek);
			seekRes.setOnSeekBarChangeListener(null);
			seekRes.setMax(resItem.getMaxBuyUnit());

			final EditText costGoldET = (EditText) view
					.findViewById(R.id.shop_cost_gold);
			// A reused view still carries the watcher of its previous row. It must be removed
			// before setText("0"), or that change would update the cache of the other position.
			if (costGoldET.getTag() != null) {
				costGoldET.removeTextChangedListener((TextWatcher) costGoldET
						.getTag());
				costGoldET.setTag(null);
			}
			if (seekRes.getMax() <= 0)
				costGoldET.setEnabled(false);
			else
				costGoldET.setEnabled(true);

			final TextView resBuyCount = (TextView) view
					.findViewById(R.id.shop_res_buy_count);

			seekRes.setProgress(0);
			costGoldET.setText("0");
			resBuyCount.setText("0");

			// A cached amount is restored only while it stays within the current maximum.
			// Otherwise the cache for that position is reset to 0.
			if (mResNumCache.containsKey(position)) {
				int value = mResNumCache.get(position);
				if (value <= resItem.getMaxBuyUnit()) {
					seekRes.setProgress(value);
					resBuyCount.setText(String.valueOf(resItem
							.getBuyableNumUsing_1_Gold() * value));
					costGoldET.setText(String.valueOf(value));
				} else
					mResNumCache.put(position, 0);
			}

			iconImage.setBackgroundResource(CommonUtil
					.getAssetsDrawableId(resItem.getResType()));

			Button resBuyBtn = (Button) view.findViewById(R.id.shop_res_buy_btn);
			resBuyBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final String point = costGoldET.getText().toString().trim();
					if (point.length() <= 0) {
						DialogUtil
								.showToast(R.string.buy_unit_mustbe_more_than_0_tip);
						return;
					}
					final int buyUnit = Integer.valueOf(point);
					if (buyUnit > 0) {
						// When the amount does not fit in storage, a full store only shows a
						// toast. A store with some space asks for confirmation and then buys
						// anyway. After every purchase request, the position's cache is reset to
						// 0.
						if (resItem.canPutToStore(buyUnit)) {
							mLogic.buyResource(resItem.getId(), buyUnit);
							mResNumCache.put(position, 0);
							CloudAnalysisUitl.trackClickEvent("UI_Menu", "Resource" , "Buy" , "" + resItem.getResType());
							CloudAnalysisUitl.trackClickEvent("UI_Other", "BuyResource", sCaller );
						} else {
							if(AppData.getInstance().getCityInfo().isFulled_Store(resItem.getResType())) {
								DialogUtil.showToast(R.string.alert_is_full_store);
							} else {
								String msg = CommonUtil
										.getStringName(R.string.store_has_no_enough_space_text);
								DialogUtil.showConfrimAlert(msg, Gravity.CENTER,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												mLogic.buyResource(resItem.getId(),
														buyUnit);
												mResNumCache.put(position, 0);
											}
										}, null);
							}
						}
					} else {
						DialogUtil
								.showToast(R.string.buy_unit_mustbe_more_than_0_tip);
					}
				}
			});

			TextWatcher inputGoldListener = new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Applies the same rules as the panel watcher: empty becomes 0, values are
					// clamped to the seek bar's maximum, the cursor moves to the end, and the
					// entered amount is cached for the position.
					String inputGold = costGoldET.getText().toString().trim();
					if (inputGold.length() <= 0) {
						inputGold = "0";
						costGoldET.setText(inputGold);
					}
					int costGold = Integer.parseInt(inputGold);
					if (costGold > seekRes.getMax()) {
						costGold = seekRes.getMax();
						costGoldET.setText(String.valueOf(costGold));
					}
					costGoldET.setSelection(costGoldET.getText().length());
					resBuyCount.setText(String.valueOf(resItem
							.getBuyableNumUsing_1_Gold() * costGold));
					if (seekRes.getProgress() != costGold) {
						seekRes.setProgress(costGold);
					}
					mResNumCache.put(position, costGold);
				}
			};
			costGoldET.setTag(inputGoldListener);
			costGoldET.addTextChangedListener(inputGoldListener);

			seekRes.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					// Moving the bar writes the field, which runs the watcher. Because the watcher
					// only calls setProgress when the values differ, the update stops there.
					costGoldET.setText(String.valueOf(progress));
					resBuyCount.setText(String.valueOf(resItem
							.getBuyableNumUsing_1_Gold() * progress));
					mResNumCache.put(position, progress);
				}
			});
		}
	}

	/**
	 * Handler created in the constructor. Every reply from ResourceLogic and VipLogic arrives here
	 * by message code, and each case updates the fields and views of this dialog.
	 */
	@SuppressLint("HandlerLeak")
	private class ResourceHandler extends Handler {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 9510:
				// The incoming list replaces mResList and is sorted before binding.
				mResList = (List<ShopResourceItemData>) msg.obj;
				reSortResList(mResList);
				refreshResList();
				break;
			case 9511:
				int status1 = (Integer) msg.obj;
				// Status 0 rebinds the resource items so they show the new stock. Status 1 and
				// status 16 each have their own message; the alert for 16 can switch to the coin
				// tab. Any other status shows a general failure toast.
				if (status1 == 0) {
					refreshResList();
				} else if (status1 == 1) {
					DialogUtil.showToast(R.string.buy_res_fail_1_tip);
				} else if (status1 == 16) {
					DialogUtil.showConfrimAlert(R.string.STATUS_ERROR_LACK_COIN,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									setCurrentTab(TAB_INDEX_COIN);
								}
							}, null);
				} else {
					DialogUtil.showToast(R.string.buy_res_fail_2_tip);
				}
				break;
			case 9512:
				int status = (Integer) msg.obj;
				if (status == 0) {
					// On success, the current tab is reloaded through loadListData before the
					// toast is shown.
					loadListData();
					DialogUtil.showToast(R.string.purchase_success_tip);
				} else {
					DialogUtil.showToast(R.string.purchase_fail_tip);
				}
				break;
			case 9514:
				mPropsListData = (List<ShopResourceItemData.PropsData>) msg.obj;
				// The adapter is created once, around the mCurrentPropsListData instance. Later
				// lists only refill that list through filterPropsList.
				if(mPropsListAdapter == null) {
					mPropsListAdapter = new CommonListAdapter<ShopResourceItemData.PropsItemGroup>(R.layout.props_item_group, new PropsBinder(), mCurrentPropsListData);
					mPropsItemListView.setAdapter(mPropsListAdapter);
				}
				// Every new props list resets the view to the first sub-tab.
				onSelectedTabProps(0);
				break;
			case 9515:

				if(mClickedPropsData != null && CommonUtil.isGemType(mClickedPropsData.getType())) {
					DialogUtil.showConfrimAlert(R.string.alert_buy_gem_suc, new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The gem explorer opens, and this dialog closes, only when the unlock
							// check passes. Otherwise the alert just closes.
							if (UnlockManager.isUnlockByGeneralLv(10, 0)) {
								dismiss();
								Dialog dlg = new GemExplorerDialog(mContext);
								dlg.show();
							}
						}

					}, null);
				} else {
					DialogUtil.showConfrimAlertDlg(R.string.alert_buy_suc);
				}
				break;
			case 9516:
				// Builds the toast from the limit of the props item whose purchase was last
				// confirmed.
				DialogUtil.showToast(mContext.getString(R.string.open_market_cond_tip, mClickedPropsData.getLimit()));
				break;
			case 110005:
				// Subtracts the VIP price from the local gold count before refreshUI restarts the
				// VIP countdown.
				AppData.getInstance().getCityInfo()
						.decreaseGold(COST_NOW_GOLD);
				refreshUI();
				break;
			case 110006:
				refreshUI();
				break;
			case 951200:
				int status_subs = (Integer) msg.obj;
				// Only status 0 updates the footer and shows a toast. Other statuses are ignored.
				if (status_subs == 0) {
					refreshSubscriptionState();
					DialogUtil.showToast(R.string.subs_purchase_success);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Each list row holds two prop slots. The right slot is hidden, though it keeps its space,
	 * when the group has no second item.
	 */
	private class PropsBinder implements CommonAdapterDataBinder {

		@Override
		public void bindView(View view, int position, Object obj) {
			final ShopResourceItemData.PropsItemGroup itemGroup = (ShopResourceItemData.PropsItemGroup)obj;
			
			final View itemView1 = view.findViewById(R.id.props_item_1);
			bindData(itemView1, itemGroup.mLeftItem);
			
			View itemView2 = view.findViewById(R.id.props_item_2);
			
			if(itemGroup.mRigthItem != null) {
				itemView2.setVisibility(View.VISIBLE);
				bindData(itemView2, itemGroup.mRigthItem);
			}else {
				itemView2.setVisibility(View.INVISIBLE);
			}
		}

		private void bindData(View view, final ShopResourceItemData.PropsData data) {
			int type = data.getType();
			data.getCount();
			double discount = data.getDiscount();
			
			ImageView icon = (ImageView)view.findViewById(R.id.icon);
			TextView countText = (TextView)view.findViewById(R.id.count);
			TextView nameText = (TextView)view.findViewById(R.id.props_name);
			
			String nameLabel = BagDataHelper.getPrizeItemName(type);
			nameText.setText(nameLabel);
			// Names longer than 25 characters use size 8.4, names of 17 to 25 characters use 11.9,
			// and all others use 14.
			if(nameLabel.length() > 25) {
				nameText.setTextSize(8.400001f);
			} else if(nameLabel.length() > 16) {
				nameText.setTextSize(11.900001f);
			}
			else {
				nameText.setTextSize(14.0f);
			}
			
			final Button buyBtn = (Button)view.findViewById(R.id.pay_btn);
			
			TextView discountTag = (TextView)view.findViewById(R.id.props_discount_tag);
			TextView price = (TextView)view.findViewById(R.id.price);
			TextView salePrice = (TextView)view.findViewById(R.id.price_old);
			
			// A discount below 1.0 makes the sale price, truncated to an int, the buy price. The
			// old price is shown struck through in red, and the tag shows the discount as a whole
			// percentage; for example, 0.5 shows "50%".
			if(discount < 1.0) {
				data.setBuyPrice((int)data.getSalePrice());
				price.setText(String.valueOf((int)data.getSalePrice()));
				salePrice.setVisibility(View.VISIBLE);
				salePrice.setTextColor(Color.RED);
				SpannableString spStr = new SpannableString(" "
						+ String.valueOf(data.getPrice()) + " ");
				spStr.setSpan(new StrikethroughSpan(), 0, spStr.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				salePrice.setText(spStr);
				
				discountTag.setTextColor(Color.WHITE);
				discountTag.setVisibility(View.VISIBLE);
				Double percentage = data.getDiscount() * 100;
				discountTag.setText(String.valueOf(percentage.intValue()) + "%");
			} else {
				// Without a discount, the full price is the buy price. showConfirmBuyDlg reads the
				// buy price set here, so binding must happen before a purchase.
				data.setBuyPrice(data.getPrice());
				price.setText(String.valueOf(data.getPrice()));
				price.setTextAppearance(GameContext.getActivityInstance(), R.style.DialogTextH2);
				salePrice.setVisibility(View.GONE);
				discountTag.setVisibility(View.INVISIBLE);
			}
			
			countText.setText(String.valueOf(data.getCount()));
			icon.setImageResource(BagDataHelper.getBagItemDrawableId(type));
			buyBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showConfirmBuyDlg(data);
				}
			});
			
			TextView ad_sales_time = (TextView)view.findViewById(R.id.ad_sales_time);
			View ad_sales_limit = view.findViewById(R.id.ad_sales_limit);
			// A reused row view may still have the previous item's countdown in its tag. That
			// timer is cancelled and dropped from the list, so it cannot update this row.
			if (ad_sales_time.getTag() instanceof CountDownTimer) {
				CountDownTimer timer = (CountDownTimer) ad_sales_time.getTag();
				timer.cancel();
				catchedTimerList.remove(timer);
			}
			if(data.isLimitTime()) {
				ad_sales_limit.setVisibility(View.VISIBLE);
				startCountDownTime(ad_sales_time, buyBtn, ad_sales_limit, data.getEndTime());
			} else {
				ad_sales_limit.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * The time left is the end time minus the city's UTC time, and the difference is used directly
	 * as milliseconds. When the countdown ends, the sale block is hidden and the buy button is
	 * disabled. The timer is stored in the text view's tag and in catchedTimerList, so it can be
	 * cancelled on rebind or when the dialog closes.
	 */
	private void startCountDownTime(final TextView countDownText,
			final View buyBtn, final View parentView, long endTime) {

		long leftTime = endTime - AppData.getInstance().getCityInfo().getUtcTime();

		CountDownTimer timer = new CountDownTimer(leftTime, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				countDownText.setText(DateUtil
						.changeMillisToDayTime2(millisUntilFinished));
			}

			@Override
			public void onFinish() {
				parentView.setVisibility(View.INVISIBLE);
				buyBtn.setEnabled(false);
			}
		};
		countDownText.setTag(timer);
		catchedTimerList.add(timer);
		timer.start();
	}

	/**
	 * Called from onClose to stop every sale countdown still held in the list.
	 */
	private void clearCatchedTimer() {
		for (CountDownTimer timer : catchedTimerList)
			timer.cancel();
	}

	private View getPropsView() {
		mPropsItemListView = (ListView)LayoutInflater.from(mContext).inflate(
				R.layout.common_dialog_list_content, null);
		return mPropsItemListView;
	}

	/**
	 * Keeps the props whose tab matches and pairs them in order for the two-slot rows. For
	 * example, five matches give the groups (0,1), (2,3) and (4, none). It needs mPropsListData
	 * and the adapter to be set.
	 */
	private void filterPropsList(int tab) {
		mCurrentPropsListData.clear();
		List<ShopResourceItemData.PropsData> tempList = new ArrayList<ShopResourceItemData.PropsData>();
		for(ShopResourceItemData.PropsData data : mPropsListData) {
			if(data.getTab() == tab) {
				tempList.add(data);
			}
		}
		
		for(int i = 0; i < tempList.size(); i+=2) {
			ShopResourceItemData.PropsData item1 = tempList.get(i);
			ShopResourceItemData.PropsData item2 = null;
			if(tempList.size() > i+1) {
				item2 = tempList.get(i+1);
			} 
			mCurrentPropsListData.add(new ShopResourceItemData.PropsItemGroup(item1, item2));
		}
		mPropsListAdapter.notifyDataSetChanged(mCurrentPropsListData);
	}
	
	/**
	 * Inflated on first use and reused afterwards, so refreshSubscriptonView always finds the same
	 * view.
	 */
	private View getSubscriptionView() {
		if(mSubscriptionView == null) {
			mSubscriptionView = LayoutInflater.from(mContext).inflate(
					R.layout.subscriptions_content, null);
		}
		return mSubscriptionView;
	}
	
	/**
	 * Uses only the first subscription product. When the list is empty, the content, mSubsPayItem
	 * and the footer are all left unchanged.
	 */
	private void refreshSubscriptonView() {
		List<PayItemData> subsData = PayFactory.getPayList_Subscription();
		if(!subsData.isEmpty()) {
			mSubsPayItem = subsData.get(0);
			TextView subs_cost_price = (TextView)mSubscriptionView.findViewById(R.id.subs_cost_price);
			String pricelabel = CommonUtil.getStringName(R.string.subs_cost_price_label, String.valueOf(mSubsPayItem.getTradePrice()));
			subs_cost_price.setText(pricelabel);
			
			int rewardMoney = AppData.getInstance().getCityInfo().getSubs_reward_money_base_lv();
			
			String subs_desc = CommonUtil.getStringName(R.string.subs_for_member_desc, rewardMoney);
			TextView subcription_desc = (TextView)mSubscriptionView.findViewById(R.id.subcription_desc);
			subcription_desc.setText(subs_desc);
			
			refreshSubscriptionState();
		}
	}
	
	/**
	 * A positive valid-until time shows the expiry date and the market query button. Otherwise the
	 * expiry fields are hidden and the purchase button is shown. The footer must already be built,
	 * because it is read from mShopFooterBar.
	 */
	private void refreshSubscriptionState() {
		long subs_validUntilTime = AppData.getInstance().getCityInfo().getSubs_validUntilTimestampMsec();
		
		View subsFooter = mShopFooterBar.findViewById(R.id.subscription_footer);
		TextView subscription_expired_time_label = (TextView)subsFooter.findViewById(R.id.subscription_expired_time_label);
		TextView subscription_expired_time = (TextView)subsFooter.findViewById(R.id.subscription_expired_time);
		View subscription_purchase_btn = subsFooter.findViewById(R.id.subscription_purchase_btn);
		View subscription_query_btn = subsFooter.findViewById(R.id.subscription_query_btn);
		
		if(subs_validUntilTime > 0) {
			subscription_purchase_btn.setVisibility(View.GONE);
			subscription_query_btn.setVisibility(View.VISIBLE);
			subscription_query_btn.setOnClickListener(mSubsOnClickListener);
			
			subscription_expired_time.setText(DateUtil.formatDate(new Date(subs_validUntilTime)));
		} else {
			subscription_expired_time_label.setVisibility(View.GONE);
			subscription_expired_time.setVisibility(View.GONE);
			
			subscription_purchase_btn.setVisibility(View.VISIBLE);
			subscription_query_btn.setVisibility(View.GONE);
			subscription_purchase_btn.setOnClickListener(mSubsOnClickListener);
		}
	}
	
	/**
	 * True for game id 1, or when the A/B flag differs from the subscription variant. In that case
	 * the fourth tab shows the older VIP offer instead of the subscription.
	 */
	private boolean isShow_oldVip_Tab4_AB() {
		return GameContext.getGamePublisher().getGameId() == 1
		|| !"shop_relpace_oldvip_to_subscription_A"
				.equals(AppData.getInstance().getCityInfo()
						.getAbtestFlag());
	}

	@Override
	protected String getBuildingDesp() {
		return "shop";
	}

	/**
	 * Shows third-party offers only when the app data enables them.
	 */
	private void openOffersAD(){
		if(AppData.getInstance().isOpenAdOffers()) {
			DialogUtil.showThridPartyOffersAd();
		} 
	}

	@Override
	protected boolean isFooterHasBackground() {
		return true;
	}
	
	/**
	 * A localized buy label longer than 5 characters is left out, so the button shows only the
	 * price. mClickedPropsData is set before the request, because handler messages 9515 and 9516
	 * read it. When the item has no description, the dialog shows a generic unknown-item message.
	 */
	private void showConfirmBuyDlg(final ShopResourceItemData.PropsData data) {
		final CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(
				GameContext.getActivityInstance());
		View footer = LayoutInflater.from(getContext()).inflate(
				R.layout.purchase_props_footer, null);
		builder.setFooterView(footer);
		Button buyBtn = (Button)footer.findViewById(R.id.buy);
		Button cancelBtn = (Button)footer.findViewById(R.id.cancel);
		
		String buyLabel = CommonUtil.getStringName(R.string.buy);
		if(buyLabel.length() > 5) {
			buyBtn.setText(String.valueOf(data.getBuyPrice()));
		} else {
			buyBtn.setText(String.valueOf(data.getBuyPrice()) + " " + buyLabel);	
		}
		
		buyBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				builder.dismiss();
				mClickedPropsData = data;
				mLogic.csBuyItem(data.getId(), data.getBuyPrice());
			}});
		cancelBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				builder.dismiss();
			}});
		builder.setCancelable(false);
		String desStr = BagDataHelper.getBagItemDesc(data.getType());
		if(TextUtils.isEmpty(desStr)) {
			builder.setMessage(mContext.getString(R.string.unknown_item));
		}else {
			String name = BagDataHelper.getPrizeItemName(data.getType());
			builder.setMessage(name + "\n" + desStr);
		}
		builder.show();
	}
}
