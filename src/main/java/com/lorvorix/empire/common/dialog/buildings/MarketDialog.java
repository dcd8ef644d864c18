/*
 * Runs the market building's three-tab dialog: buying other sellers' resource offers, listing the
 * city's own resources for sale, and viewing or cancelling the city's open trades. Each time a tab
 * is shown, loadListData sends requests through MarketLogic. The replies come back as Messages to
 * LogicHandler, which stores them in mMarketData and attaches or refreshes the matching list
 * adapter. Buy, sell and cancel actions first store the pending item in mMarketData and then send
 * the request. The response handlers read that item back to update the city's money and assets.
 * The sell and transaction replies are stored only if a buy-list reply has already created
 * mMarketData, so every path that needs it requests the buy list first when it is missing.
 */
package com.lorvorix.empire.common.dialog.buildings;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.AbsTabDialog;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.core.util.DebugLog;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.MarketData;
import com.lorvorix.empire.data.MarketItemData;
import com.lorvorix.empire.data.MarketSellItemData;
import com.lorvorix.empire.logic.MarketLogic;

import java.util.ArrayList;

/**
 * Tabbed market dialog that also listens for clicks on its own footer buttons (resource category
 * and paging).
 */
public class MarketDialog extends AbsTabDialog implements
		View.OnClickListener {
	/**
	 * Tab positions follow the order in which addTab registers the tabs; onTabChanged and
	 * setCurrentTab compare against these values.
	 */
	public static final int TAB_INDEX_BUY = 0;
	public static final int TAB_INDEX_SELL = 1;
	public static final int TAB_INDEX_TRANS = 2;
	
	private static final String TAG = "Market";
	/**
	 * Null until the first buy-list reply (message 4000) replaces it; later replies store the sell
	 * and transaction lists into it, and it holds the pending buy, sell or cancel item until its
	 * response arrives.
	 */
	private MarketData mMarketData;
	/**
	 * The logic is built with this dialog's LogicHandler, so every server reply it produces
	 * reaches handleMessage below as a Message.
	 */
	private MarketLogic mLogic = new MarketLogic(new LogicHandler());
	private View mBuyContent;
	private ListView mBuyListView;
	private View mSellContent;
	private ListView mSellListView;
	private ListView mTransactionListView; // 交易列表
	private View mBuyListFooterView;
	private View mCropBtn; // 市场上层buy列表种类选择按钮(资源种类按钮)
	private View mIronBtn;
	private View mStoneBtn;
	private View mWoodBtn;
	/**
	 * Holds the view id of the selected footer button, not a category code; getBuyCategoryType
	 * turns it into the type sent to marketList.
	 */
	private int mCurrentBuyCategory;
	private ImageButton mPageUpBtn; // 市场页面翻页按钮
	private ImageButton mPageDownBtn;
	/**
	 * One-based page of the buy list; reset to 1 whenever the buy tab is entered or the category
	 * changes.
	 */
	private int currentPageInBuyItemList = 1;
	private MarketTranListAdapter mTranListAdapter; // 卖出挂单列表
	private MarketSellAdapter mSellListAdapter;
	private MarketBuyListAdapter mBuyListAdapter;
	/**
	 * Taken from arg1 of the sell-list reply (message 4005) and used to cap the sell-count seek
	 * bar and text input; it stays 0 until that reply arrives.
	 */
	private int saleMaxAmount; // 挂单卖出个数上限
	
	public MarketDialog(Context context) {
		super(context);
	}
	
	@Override
	protected void addTab(AbsTabDialog.GoeTabHost host) {
		host.addTabSpec(newTabSpec("tag1").setTitle(mContext.getString(R.string.buy))
				.setContent(getBuyListView()));
		host.addTabSpec(newTabSpec("tag2").setTitle(mContext.getString(R.string.market_tab_sell_title))
				.setContent(getSellListView()));
		host.addTabSpec(newTabSpec("tag3").setTitle(mContext.getString(R.string.market_tab_transaction_title))
				.setContent(getTransactionListView()));
	}
	
	@Override
	protected boolean isFooterHasBackground() {
		return true;
	}
	
	@Override
	protected String getTitle() {
		return mContext.getString(R.string.market_text);
	}

	@Override
	protected void onTabChanged(int index) {
		super.onTabChanged(index);
		loadListData();
		if (index == TAB_INDEX_BUY) {
			showFooterLayout();
		} else if (index == TAB_INDEX_SELL) {
			hiddenFooterLayout();
		}else if (index == TAB_INDEX_TRANS) {
			hiddenFooterLayout();
		}
	}
	
	@Override
	protected void onClose() {
		super.onClose();
		mLogic.removeEvent();
	}
	
	/**
	 * Inflates the buy tab and wires row clicks to a confirmation alert; the item is fetched from
	 * mMarketData by position only when the user confirms, so it reflects the list as it is at
	 * that moment.
	 */
	private View getBuyListView() {
		mBuyContent = LayoutInflater.from(mContext).inflate(R.layout.market_buy_list_content, null);
		mBuyListView = (ListView) mBuyContent.findViewById(R.id.list);
		mBuyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position,
					long itemId) {
				Log.d(
						"MarketDialog",
						"item " + position + " has been clicked, the id is " + itemId);
				DialogUtil.showConfrimAlert(R.string.confirm_to_buy,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dlg, int which) {
								MarketItemData buyItem = mMarketData.getMarketBuyList()
										.get(position);
								onBuyAction(buyItem);
							}
						}, null);
			}
		});
		return mBuyContent;
	}
	
	/**
	 * Three outcomes based on the city's store: if the whole amount fits, buy at once; if the
	 * store for that type is already full, show a toast and do not buy; otherwise show a
	 * confirmation about the lack of space and buy only if the user accepts.
	 */
	private void onBuyAction(final MarketItemData buyItem) {
		//check stock if not full, then buy	
		if(AppData.getInstance()
		.getCityInfo()
		.canPutAssetsToStore(buyItem.getType(), buyItem.getNum())) {
			doBuyItem(buyItem);
		}else if(AppData.getInstance().getCityInfo().isFulled_Store(buyItem.getType())){
			DialogUtil.showToast(R.string.alert_is_full_store);
		}else {
			String msg = CommonUtil.getStringName(
					R.string.store_has_no_enough_space_text);
			DialogUtil.showConfrimAlert(msg,
					17, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							doBuyItem(buyItem);
						}
					}, null);
		}
	}

	/**
	 * Cost is price times amount, e.g. 1.5 × 200 = 300. If the city has less money, an alert is
	 * shown whose confirm button moves to the sell tab. Otherwise the item is kept as the pending
	 * buy so handleBuyResponse can charge for it, the buy is sent, and the current page of the
	 * list is requested again.
	 */
	private void doBuyItem(MarketItemData buyItem) {
		DebugLog.d(TAG, "buyItem-num:"+buyItem.getNum()+
				" price:"+buyItem.getPrice());
		double totalPrice = buyItem.getPrice()*buyItem.getNum();
		if(AppData.getInstance().getCityInfo().getMoney()<totalPrice){
			DialogUtil.showConfrimAlert(
					GameContext.getActivityInstance().getString(R.string.STATUS_ERROR_LACK_MONEY), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							setCurrentTab(TAB_INDEX_SELL);
						}
					}, null);
		}else{
			CloudAnalysisUitl.trackClickEvent("UI_CityView", "Market", "Buy",
					"" + buyItem.getType());
			mMarketData.setTempBuyItem(buyItem);
			mLogic.marketBuy(buyItem.getType(), buyItem.getTradeId());
			mLogic.marketList(getBuyCategoryType(mCurrentBuyCategory), currentPageInBuyItemList);
		}
	}
	
	private View getSellListView() {
		// The sell tab's adapter is attached later, when the first sell-list reply arrives.
		mSellContent = LayoutInflater.from(mContext).inflate(R.layout.market_sell_list_content, null);
		mSellListView = (ListView)mSellContent.findViewById(R.id.list);
		return mSellContent;
	}
	
	private View getTransactionListView() {
		// The whole inflated layout is used as the ListView for the transaction tab.
		mTransactionListView = (ListView) LayoutInflater.from(mContext).inflate(R.layout.common_dialog_list_content,
				null);
		return mTransactionListView;
	}

	@Override
	protected View getFooterView() {
		mBuyListFooterView = LayoutInflater.from(mContext).inflate(R.layout.market_footer, null);
		mWoodBtn = mBuyListFooterView.findViewById(R.id.market_footer_wood_btn);
		mWoodBtn.setOnClickListener(this);
		mIronBtn = mBuyListFooterView.findViewById(R.id.market_footer_iron_btn);
		mIronBtn.setOnClickListener(this);
		mStoneBtn = mBuyListFooterView.findViewById(R.id.market_footer_stone_btn);
		mStoneBtn.setOnClickListener(this);
		mCropBtn = mBuyListFooterView.findViewById(R.id.market_footer_crop_btn);
		mCropBtn.setOnClickListener(this);
		mPageUpBtn = (ImageButton)mBuyListFooterView.findViewById(R.id.page_up_btn);
		mPageUpBtn.setOnClickListener(this);
		mPageDownBtn = (ImageButton)mBuyListFooterView.findViewById(R.id.page_down_btn);
		mPageDownBtn.setOnClickListener(this);
		mCurrentBuyCategory = R.id.market_footer_wood_btn;
		changePressBtn(R.id.market_footer_wood_btn);
		return mBuyListFooterView;
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.market_footer_wood_btn
				|| v.getId() == R.id.market_footer_iron_btn
				|| v.getId() == R.id.market_footer_stone_btn
				|| v.getId() == R.id.market_footer_crop_btn) {
			changePressBtn(v.getId());
			changeBuyListCategory(v.getId());
		}else if (v.getId() == R.id.page_up_btn) {
			pageUpMarketBuyList();
		}else if (v.getId() == R.id.page_down_btn) {
			pageDownMarketBuyList();
		}
	}
	
	/**
	 * The selected button gets the "_d" variant of its background. Wood uses the left-edge
	 * drawable, stone and iron the middle one, and crop the right-edge one, so the group keeps its
	 * shape whichever button is selected.
	 */
	private void changePressBtn(int rid){
		if(mBuyListFooterView!=null){
			if(rid == R.id.market_footer_wood_btn){
				//wood
				mBuyListFooterView.findViewById(R.id.market_footer_wood_btn).setBackgroundResource(R.drawable.ui_btn_gp_l_d);
				mBuyListFooterView.findViewById(R.id.market_footer_stone_btn).setBackgroundResource(R.drawable.ui_btn_gp_m);
				mBuyListFooterView.findViewById(R.id.market_footer_iron_btn).setBackgroundResource(R.drawable.ui_btn_gp_m);
				mBuyListFooterView.findViewById(R.id.market_footer_crop_btn).setBackgroundResource(R.drawable.ui_btn_gp_r);
			}else if (rid == R.id.market_footer_iron_btn) {
				//iron
				mBuyListFooterView.findViewById(R.id.market_footer_wood_btn).setBackgroundResource(R.drawable.ui_btn_gp_l);
				mBuyListFooterView.findViewById(R.id.market_footer_stone_btn).setBackgroundResource(R.drawable.ui_btn_gp_m);
				mBuyListFooterView.findViewById(R.id.market_footer_iron_btn).setBackgroundResource(R.drawable.ui_btn_gp_m_d);
				mBuyListFooterView.findViewById(R.id.market_footer_crop_btn).setBackgroundResource(R.drawable.ui_btn_gp_r);
			}else if (rid == R.id.market_footer_stone_btn) {
				//stone
				mBuyListFooterView.findViewById(R.id.market_footer_wood_btn).setBackgroundResource(R.drawable.ui_btn_gp_l);
				mBuyListFooterView.findViewById(R.id.market_footer_stone_btn).setBackgroundResource(R.drawable.ui_btn_gp_m_d);
				mBuyListFooterView.findViewById(R.id.market_footer_iron_btn).setBackgroundResource(R.drawable.ui_btn_gp_m);
				mBuyListFooterView.findViewById(R.id.market_footer_crop_btn).setBackgroundResource(R.drawable.ui_btn_gp_r);
			}else if (rid == R.id.market_footer_crop_btn) {
				//crop
				mBuyListFooterView.findViewById(R.id.market_footer_wood_btn).setBackgroundResource(R.drawable.ui_btn_gp_l);
				mBuyListFooterView.findViewById(R.id.market_footer_stone_btn).setBackgroundResource(R.drawable.ui_btn_gp_m);
				mBuyListFooterView.findViewById(R.id.market_footer_iron_btn).setBackgroundResource(R.drawable.ui_btn_gp_m);
				mBuyListFooterView.findViewById(R.id.market_footer_crop_btn).setBackgroundResource(R.drawable.ui_btn_gp_r_d);
			}
		}
	}
	
	private void pageUpMarketBuyList() {
		// Only moves when the last reply reported an earlier page; going back means a later page
		// exists, so page-down is enabled right away, and refreshPageBtnState corrects both
		// buttons once the reply arrives.
		if(mMarketData.getIsHaveUpPage()){
			currentPageInBuyItemList--;
			mLogic.marketList(getBuyCategoryType(mCurrentBuyCategory), currentPageInBuyItemList);
			mPageDownBtn.setEnabled(true);
		}
	}
	
	private void pageDownMarketBuyList() {
		// Mirror of pageUpMarketBuyList: only advances when the last reply reported a next page,
		// and enables page-up.
		if(mMarketData.getIsHaveNextPage()){
			currentPageInBuyItemList++;
			mLogic.marketList(getBuyCategoryType(mCurrentBuyCategory), currentPageInBuyItemList);
			mPageUpBtn.setEnabled(true);
		}
	}
	
	/**
	 * Called after each buy-list reply so the paging buttons follow the server's page flags.
	 */
	private void refreshPageBtnState() {
		mPageDownBtn.setEnabled(mMarketData.getIsHaveNextPage());
		mPageUpBtn.setEnabled(mMarketData.getIsHaveUpPage());
	}
	
	private void changeBuyListCategory(int rid) {
		// Clicking the category that is already selected sends nothing; a new category always
		// restarts at page 1.
		if(rid!=mCurrentBuyCategory){
			currentPageInBuyItemList = 1;
			mCurrentBuyCategory = rid;
			mLogic.marketList(getBuyCategoryType(mCurrentBuyCategory), currentPageInBuyItemList);
		}
	}
	
	private void loadListData() {
		// Each case sends its tab's request and adjusts the footer: the buy tab shows the category
		// and paging row; the sell tab keeps the footer but hides that row; the transaction tab
		// makes the whole footer INVISIBLE, so it still takes up space.
		switch (getCurrentIndex()) {
		case TAB_INDEX_BUY:
			currentPageInBuyItemList = 1;
			if(mBuyListFooterView!=null){
				mBuyListFooterView.setVisibility(View.VISIBLE);
				mBuyListFooterView.findViewById(R.id.buy_footer_layout).setVisibility(View.VISIBLE);
			}
			mLogic.marketList(getBuyCategoryType(mCurrentBuyCategory), currentPageInBuyItemList);
			CloudAnalysisUitl.trackClickEvent("UI_CityView", "Market", "Buy");
			break;
		case TAB_INDEX_SELL:
			// The sell-list reply is only stored into an existing mMarketData, so the buy list is
			// requested first when none has arrived yet.
			if(mMarketData == null){
				requestMarketDataFirst();
			}
			mLogic.csMarketSellList();
			if(mBuyListFooterView!=null){
				mBuyListFooterView.setVisibility(View.VISIBLE);
				mBuyListFooterView.findViewById(R.id.buy_footer_layout).setVisibility(View.GONE);
			}
			CloudAnalysisUitl.trackClickEvent("UI_CityView", "Market", "Sell");
			break;
		case TAB_INDEX_TRANS:
			CloudAnalysisUitl.trackClickEvent("UI_CityView", "Market", "Trade");
			// Same reason as for the sell tab: the transaction reply needs mMarketData to store
			// its list.
			if(mMarketData == null){
				requestMarketDataFirst();
			}
			mLogic.marketTransactionList();
			if(mBuyListFooterView!=null){
				mBuyListFooterView.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Requests the buy list for the current category and page, then blocks the calling thread for
	 * 200 ms before returning, so any request the caller sends next goes out at least that much
	 * later.
	 */
	private void requestMarketDataFirst() {
		//initial request
		mLogic.marketList(getBuyCategoryType(mCurrentBuyCategory), currentPageInBuyItemList);
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	private int getBuyCategoryType(int rid) {
		// Wood maps to 1, stone to 2, iron to 3 and crop to 4; any other id, including 0 before
		// the footer exists, falls back to 1.
		int type = 1;
		if(rid==R.id.market_footer_wood_btn){
			type = 1;
		}else if(rid == R.id.market_footer_crop_btn){
			type = 4;
		}else if(rid == R.id.market_footer_stone_btn){
			type = 2;
		}else if(rid == R.id.market_footer_iron_btn){
			type = 3;
		}
		
		return type;
	}
	
	/**
	 * Reads mMarketData's buy list on every call instead of keeping its own copy, so
	 * notifyDataSetChanged after a new MarketData arrives shows the new list.
	 */
	private class MarketBuyListAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return mMarketData.getMarketBuyList()!=null? mMarketData.getMarketBuyList().size():0;
		}
		@Override
		public Object getItem(int position) {
			return mMarketData.getMarketBuyList().get(position);
		}
		@Override
		public long getItemId(int position) {
			// The item id is the offer's create time, which is also the itemId logged by the row
			// click listener.
			return mMarketData.getMarketBuyList().get(position).getCreateTime();
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			if (convertView == null) {
				v = LayoutInflater.from(mContext).inflate(
						R.layout.market_buy_list_item, parent, false);
			} else {
				v = convertView;
			}
			bindView(position, v);
			return v;
		}
		
		/**
		 * Fills one offer row; the total shown is unit price times amount, e.g. 2.5 × 40 = 100.0,
		 * formatted by getDecimalDot2.
		 */
		private void bindView(int position, View view) {
			ImageView icon = (ImageView) view.findViewById(R.id.icon);
			TextView priceUnit = (TextView) view.findViewById(R.id.unit_price);
			TextView count = (TextView) view.findViewById(R.id.buy_count);
			TextView totalPrice = (TextView) view.findViewById(R.id.buy_total_price);
			TextView userName = (TextView) view.findViewById(R.id.buy_seller);
			
			MarketItemData data = mMarketData.getMarketBuyList().get(position);
			
			int assetType = data.getType();
			int drawableResId = CommonUtil.getAssetsDrawableId(assetType);
			
			icon.setImageResource(drawableResId);
			priceUnit.setText(String.valueOf(data.getPrice())); 
			count.setText(String.valueOf(data.getNum()));
			double total = data.getPrice()*data.getNum();
			totalPrice.setText(CommonUtil.getDecimalDot2(total));
			userName.setText(String.valueOf(data.getUserName()));
		}
	}
	
	/**
	 * Lists the city's open trades from mMarketData's transaction list, each row with a cancel
	 * button.
	 */
	private class MarketTranListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mMarketData.getMaketTransactionList()!=null? 
					mMarketData.getMaketTransactionList().size():0;
		}

		@Override
		public Object getItem(int position) {
			return mMarketData.getMaketTransactionList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return mMarketData.getMaketTransactionList().get(position).getCreateTime();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			if (convertView == null) {
				v = LayoutInflater.from(mContext).inflate(
						R.layout.market_transaction_list_item, parent, false);
			} else {
				v = convertView;
			}
			// Without market data the row is returned unbound and the buy list is requested
			// instead.
			if(mMarketData == null){
				requestMarketDataFirst();
			}else{
				bindView(position, v);
			}
			return v;
		}
		
		/**
		 * Unit price and total (price × amount) are both formatted by getDecimalDot2; the cancel
		 * listener captures this row's item and is replaced each time a recycled row is bound
		 * again.
		 */
		private void bindView(int position, View view) {
			ImageView icon = (ImageView) view.findViewById(R.id.icon);
			TextView count = (TextView) view.findViewById(R.id.count);
			TextView price = (TextView) view.findViewById(R.id.unit_price);
			TextView totalPrice = (TextView) view.findViewById(R.id.total_price);
			Button cancelBtn = (Button) view.findViewById(R.id.cancel);
			
			final MarketItemData tradeItem = mMarketData.getMaketTransactionList().get(position);
			
			icon.setImageResource(CommonUtil.getAssetsDrawableId(tradeItem.getType()));
			count.setText(String.valueOf(tradeItem.getNum()));
			price.setText(CommonUtil.getDecimalDot2(tradeItem.getPrice()));
			double total = tradeItem.getPrice()*tradeItem.getNum();
			totalPrice.setText(CommonUtil.getDecimalDot2(total));
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doCancelTradingItem(tradeItem);
				}
			});
		}
	}
	
	/**
	 * Lists the city's sellable resources, one row per resource type, with price and count
	 * editors.
	 */
	private class MarketSellAdapter extends BaseAdapter {

		public MarketSellAdapter() {
		}

		@Override
		public int getCount() {
			return mMarketData.getMaketSellList()!=null?
					mMarketData.getMaketSellList().size():0;
		}

		@Override
		public Object getItem(int position) {
			return mMarketData.getMaketSellList().get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is the resource type rather than a time, since each type appears once in
			// this list.
			return mMarketData.getMaketSellList().get(position).getType();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			if (convertView == null) {
				v = LayoutInflater.from(mContext).inflate(
						R.layout.market_sell_list_item, parent, false);
			} else {
				v = convertView;
			}
			
			if(mMarketData == null){
				requestMarketDataFirst();
			}else{
				// Skips binding a position that is no longer inside the current sell list.
				if(getCount()>position){
					bindView(position, v);
				}
			}
			return v;
		}

		/**
		 * Keeps four editors per row in sync: price seek bar with price text, and count seek bar
		 * with count text. Each listener is stored in its view's tag so it can be detached around
		 * programmatic updates and reattached afterwards. Because rows are recycled, the previous
		 * row's listeners are removed before new values are written, and new ones are attached
		 * only at the end.
		 */
		private void bindView(int position, View view) {
			ImageView icon = (ImageView) view.findViewById(R.id.icon);
			final SeekBar seekUnitPrice = (SeekBar)view.findViewById(R.id.seek_unit_price);
			final EditText inputUnitPriceET = (EditText)view.findViewById(R.id.unit_price_text);
			TextView currentCount = (TextView) view.findViewById(R.id.current_count);
			final SeekBar seekTotalCount =(SeekBar)view.findViewById(R.id.seek_total_count);
			final EditText inputSellNumET = (EditText)view.findViewById(R.id.total_count_text);
			final TextView totalCountLabel =(TextView)view.findViewById(R.id.total_count_label);
			Button btnSell = (Button) view.findViewById(R.id.btn_sell);
			
			final MarketSellItemData marketSellItem =(MarketSellItemData) getItem(position);
			// Amount of this resource the city currently owns; together with saleMaxAmount it
			// limits how many can be listed.
			final int currentResCount = marketSellItem.getNum();
			int drawableResId = CommonUtil.getAssetsDrawableId(marketSellItem.getType());
			
			icon.setImageResource(drawableResId);
			// seek bar(unit price).
			// Detached so that setMax and setProgress do not report through the previous row's
			// listener; the max goes first, so the old one cannot clamp the progress.
			seekUnitPrice.setOnSeekBarChangeListener(null);
			seekUnitPrice.setMax(marketSellItem.getMaxSellPrice_seekbar());
			seekUnitPrice.setProgress(marketSellItem.getSellPrice_seekbar());
			
			// ET(unit price).
			if(inputUnitPriceET.getTag()!=null){
				inputUnitPriceET.removeTextChangedListener((TextWatcher)inputUnitPriceET.getTag());
				inputUnitPriceET.setTag(null);
			}
			inputUnitPriceET.setText(String.valueOf(marketSellItem.getPrice()));
			// current resource count.
			currentCount.setText(String.valueOf(currentResCount));
			// seek bar(total count).
			seekTotalCount.setOnSeekBarChangeListener(null);
			// The count bar's max is the smaller of the sale cap and the owned amount, e.g. cap
			// 500 and 320 owned gives 320.
			if(saleMaxAmount<currentResCount){
				seekTotalCount.setMax(saleMaxAmount);
			}else{
				seekTotalCount.setMax(currentResCount);
			}
			// SeekBar clamps a progress above the max set just before this call.
			seekTotalCount.setProgress(marketSellItem.getSellNum());
			// ET(total count).
			if(inputSellNumET.getTag()!=null){
				inputSellNumET.removeTextChangedListener((TextWatcher)inputSellNumET.getTag());
				inputSellNumET.setTag(null);
			}
			inputSellNumET.setText(String.valueOf(marketSellItem.getSellNum()));
			// totalCountLabel(Total Price:[unitPrice]x[totalCount]).
			double totalPrice = marketSellItem.getPrice()*marketSellItem.getSellNum();
			totalCountLabel.setText(CommonUtil.getDecimalDot2(totalPrice));
			
			//Listener of Price Input.
			TextWatcher inputPriceListener = new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {}
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {}
				@Override
				public void afterTextChanged(Editable s) {
					String input = inputUnitPriceET.getText().toString();
					if (TextUtils.isEmpty(input))
					{
						input="0.0";
						inputUnitPriceET.setText(input);
					}
					
					float t = 0.0f;
					try
					{
						t = Float.parseFloat(input);
					}
					catch (NumberFormatException e)
					{
						
					}
					if(t>marketSellItem.getMaxPrice()){
						t = marketSellItem.getMaxPrice();
						inputUnitPriceET.setText(String.valueOf(t));
					}
					inputUnitPriceET.setSelection(inputUnitPriceET.getText().length());
					
					marketSellItem.setPrice(t);
					double totalPrice = marketSellItem.getPrice()*marketSellItem.getSellNum();
					totalCountLabel.setText(CommonUtil.getDecimalDot2(totalPrice));
					// the unit price seek bar works in hundredths
					seekUnitPrice.setOnSeekBarChangeListener(null);
					seekUnitPrice.setProgress((int)(t*100.0f));
					seekUnitPrice.setOnSeekBarChangeListener((SeekBar.OnSeekBarChangeListener)seekUnitPrice.getTag());
				}
			};
			inputUnitPriceET.setTag(inputPriceListener);
			inputUnitPriceET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					String input = inputUnitPriceET.getText().toString();
					if (TextUtils.isEmpty(input))
					{
						input=String.valueOf(marketSellItem.getMinPrice());
						inputUnitPriceET.setText(input);
					}
					
					float t = 0.0f;
					try
					{
						t = Float.parseFloat(input);
					}
					catch (NumberFormatException e)
					{
						
					}
					if (t>marketSellItem.getMaxPrice()){
						t=marketSellItem.getMaxPrice();
						inputUnitPriceET.setText(String.valueOf(t));
					}else if(t<marketSellItem.getMinPrice()){
						t=marketSellItem.getMinPrice();
						inputUnitPriceET.setText(String.valueOf(t));
					}
				}
			});
			inputUnitPriceET.addTextChangedListener(inputPriceListener);
			
			//Listener of SellNum Input.
			TextWatcher inputSellNumListener = new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {}
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {}
				@Override
				public void afterTextChanged(Editable s) {
					// 输入超出范围后就不再输入，所以这样还能有效限制输入字数
					int margin;
					inputSellNumET.invalidate();
					String input = inputSellNumET.getText().toString();
					if (input.length() <= 0) {
						input="0";
						inputSellNumET.setText(input);
					}
					margin = Integer.parseInt(input);
					if(margin > Math.min(saleMaxAmount,marketSellItem.getNum())){//最大挂单量与此种资源量所需最小值
						margin = Math.min(saleMaxAmount,marketSellItem.getNum());
						inputSellNumET.setText(String.valueOf(margin));
					}
					inputSellNumET.setSelection(inputSellNumET.getText().length());
					marketSellItem.setSellNum(margin);
					double totalPrice = marketSellItem.getPrice()*marketSellItem.getSellNum();
					totalCountLabel.setText(CommonUtil.getDecimalDot2(totalPrice));
					// The count bar's listener is detached while its progress is set, so it does
					// not rewrite this field and re-enter the watcher.
					seekTotalCount.setOnSeekBarChangeListener(null);
					seekTotalCount.setProgress(margin);
					seekTotalCount.setOnSeekBarChangeListener((SeekBar.OnSeekBarChangeListener)seekTotalCount.getTag());
				}
			};
			inputSellNumET.setTag(inputSellNumListener);
			inputSellNumET.addTextChangedListener(inputSellNumListener);
			
			//Listener of Seek Bar of unit price.
			SeekBar.OnSeekBarChangeListener onSeekListener_UnitPrice = new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar){}
				@Override
				public void onStartTrackingTouch(SeekBar seekBar){}
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					marketSellItem.setPrice(progress / 100.0);
					inputUnitPriceET.removeTextChangedListener((TextWatcher)inputUnitPriceET.getTag());
					inputUnitPriceET.setText(String.valueOf(marketSellItem.getPrice()));
					inputUnitPriceET.addTextChangedListener((TextWatcher)inputUnitPriceET.getTag());
					double totalPrice = marketSellItem.getPrice()*marketSellItem.getSellNum();
					totalCountLabel.setText(CommonUtil.getDecimalDot2(totalPrice));
				}
			};
			seekUnitPrice.setTag(onSeekListener_UnitPrice);
			seekUnitPrice.setOnSeekBarChangeListener(onSeekListener_UnitPrice);
			
			//Listener of Seek Bar of total count.
			SeekBar.OnSeekBarChangeListener onSeekListener_TotalCount = new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar){}
				@Override
				public void onStartTrackingTouch(SeekBar seekBar){}
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Progress is the sell count itself, since this bar's max is already the
					// allowed maximum.
					marketSellItem.setSellNum(progress);
					inputSellNumET.removeTextChangedListener((TextWatcher)inputSellNumET.getTag());
					inputSellNumET.setText(String.valueOf(progress));
					inputSellNumET.addTextChangedListener((TextWatcher)inputSellNumET.getTag());
					double totalPrice = marketSellItem.getPrice()*progress;
					totalCountLabel.setText(CommonUtil.getDecimalDot2(totalPrice));
				}
			};
			seekTotalCount.setTag(onSeekListener_TotalCount);
			seekTotalCount.setOnSeekBarChangeListener(onSeekListener_TotalCount);
			
			// Sell reads the two text fields rather than the item; empty fields, a price of 0 or
			// less, or a count of 0 or less show a toast and send nothing. Otherwise the parsed
			// values are written into the item before doSell.
			btnSell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String strPrice=inputUnitPriceET.getText().toString().trim();
					String strNum=inputSellNumET.getText().toString().trim();
					//judge whether is empty
					if(strPrice.length()<=0){
						DialogUtil.showToast(R.string.please_input_price_tip);
						return;
					}
					if(strNum.length()<=0){
						DialogUtil.showToast(R.string.please_set_right_number_tip);
						return;
					}
					
					//get value
					double sellPrice=Double.parseDouble(inputUnitPriceET.getText().toString().trim());
					int sellNum=Integer.parseInt(inputSellNumET.getText().toString().trim());
					
					//price must be more than 0
					if(sellPrice<=0.0){
						DialogUtil.showToast(R.string.sell_price_must_be_more_0_tip);
						return ;
					}
					
					//sell number must be more than 0
					if(sellNum<=0){
						DialogUtil.showToast(R.string.please_set_right_number_tip);
						return ;
					}
					
					//deal
					marketSellItem.setPrice(sellPrice);
					marketSellItem.setSellNum(sellNum);
					doSell(marketSellItem);
				}
			});
		}
	}
	
	/**
	 * Dispatches replies from MarketLogic by message code: 4000 carries a MarketData for the buy
	 * list; 4001 carries the transaction list; 4002 to 4004 carry an Integer status for buy, sell
	 * and cancel; 4005 carries the sell list, with arg1 as the sale cap and arg2 shown in
	 * remain_sale_num.
	 */
	private class LogicHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			Log.d("MarketDialog", "handler message called, id = " + msg.what);
			switch (msg.what) {
			case 4000:
				// 数据结构为MarketData
				Log.d("MarketDialog", "handler message in case N_MARKETLIST");
				// Replaces the whole MarketData. The first reply creates and attaches the buy
				// adapter, and later ones only notify it, because the adapter reads mMarketData
				// directly.
				mMarketData = (MarketData) msg.obj;
				if(mBuyListAdapter == null){
					mBuyListAdapter = new MarketBuyListAdapter();
					mBuyListView.setAdapter(mBuyListAdapter);
				}else{
					mBuyListAdapter.notifyDataSetChanged();
				}
				refreshPageBtnState();
				break;
			case 4001:
				// 交易市场列表，数据结构为ArrayList<MarketItemData>
				Log.d("MarketDialog", "handler message in case N_MARKETUSERLIST");
				ArrayList<MarketItemData> marketTranItemList = (ArrayList<MarketItemData>) msg.obj;
				// An empty or null list shows the empty-content text and leaves the adapter as it
				// is.
				if (marketTranItemList == null || marketTranItemList.isEmpty()) {
					setEmptyContent(mContext.getString(R.string.transaction_empty));
					
				}else{
					// Without MarketData this reply's list is dropped, and only the buy list is
					// requested.
					if(mMarketData== null){
						requestMarketDataFirst();
					}else{
						mMarketData.setMaketTransactionList(marketTranItemList);
						if (mTranListAdapter == null) {
							mTranListAdapter = new MarketTranListAdapter();
							mTransactionListView.setAdapter(mTranListAdapter);
						} else {
							mTranListAdapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 4002:
				Log.d("MarketDialog", "N_MARKET_BUY_RESPONSE");
				int buyStatus = (Integer)msg.obj;
				handleBuyResponse(buyStatus);
				break;
			case 4003:
				Log.d("MarketDialog", "N_MARKET_SELL_RESPONSE");
				int sellStatus = (Integer)msg.obj;
				handleSellResponse(sellStatus);
				break;
			case 4004:
				Log.d("MarketDialog", "N_MARKET_CANCEL_RESPONSE");
				int cancelStatus = (Integer)msg.obj;
				handleCancelTradeResponse(cancelStatus);
				break;
			case 4005:
				Log.d("MarketDialog", "handler message in case N_MARKESELL");
				// 出售页面显示item
				ArrayList<MarketItemData> marketSellItemList = (ArrayList<MarketItemData>) msg.obj;
				TextView maxAmountView = (TextView)mSellContent.findViewById(R.id.sale_max_amount);
				TextView saleCountView = (TextView)mSellContent.findViewById(R.id.remain_sale_num);
				
				// The cap is saved before the adapter is refreshed, so rows bound from this reply
				// use the new limit.
				saleMaxAmount =  msg.arg1;
				maxAmountView.setText(String.valueOf(msg.arg1));
				saleCountView.setText(String.valueOf(msg.arg2));
				
				if(mMarketData== null){
					requestMarketDataFirst();
				}else{
					mMarketData.setMaketSellList(marketSellItemList);
					if(mSellListAdapter == null){
						mSellListAdapter = new MarketSellAdapter();
						mSellListView.setAdapter(mSellListAdapter);
					}else{
						mSellListAdapter.notifyDataSetChanged();
						
					}
				}
				break;
			}
		}
	}
	
	/**
	 * Status 1 means success here: the cancelled amount goes back into the city's assets, the item
	 * is removed from the transaction list and the pending cancel is cleared. The item is the same
	 * object the row took from that list, so remove finds it while the list is unchanged. Any
	 * other status shows the error dialog.
	 */
	private void handleCancelTradeResponse(int status) {
		if(status == 1){
			MarketItemData tradeItem = mMarketData.getTempCancelTradeingItem();
			if(tradeItem!=null){
				AppData.getInstance().getCityInfo().addAssetsValue(tradeItem.getType(),tradeItem.getNum());
				if(mMarketData== null){
					requestMarketDataFirst();
				}else{
					mMarketData.getMaketTransactionList().remove(tradeItem);
					mTranListAdapter.notifyDataSetChanged();
					mMarketData.setTempCancelTradeingItem(null);
				}
			}
		}else{
			DialogUtil.showErrorMessageDialog(status);
		}
	}
	
	/**
	 * Success needs status 1 and a pending sell item. The view switches to the transaction tab,
	 * the listed amount is taken from the city's assets, and the row's sell count is reset to 0 so
	 * the refreshed sell list shows 0. Otherwise the status goes to the error dialog.
	 */
	private void handleSellResponse(int status) {
		MarketSellItemData sellItem = mMarketData.getTempSellItem();
		if(sellItem!=null && status == 1){
			DebugLog.d(TAG, "handle-tempSellItem-num:"+sellItem.getSellNum()+" price:"+sellItem.getPrice());
			setCurrentTab(TAB_INDEX_TRANS);
			AppData.getInstance().getCityInfo().addAssetsValue(sellItem.getType(),-sellItem.getSellNum());
			sellItem.setSellNum(0);
			mMarketData.setTempSellItem(null);
			mSellListAdapter.notifyDataSetChanged();
			DialogUtil.showToast(R.string.an_status_ok);
		}else{
			DialogUtil.showErrorMessageDialog(status);
		}
	}
	
	/**
	 * Unlike sell and cancel, a buy succeeds on status 0. The cost is deducted as amount × price,
	 * e.g. 200 × 1.5 = 300, and the amount is added to assets. Statuses 38 and 14 show a toast,
	 * and all others show the error dialog.
	 */
	private void handleBuyResponse(int status) {
		MarketItemData buyItem = mMarketData.getTempBuyItem();
		if(buyItem!=null && status == 0){
			DebugLog.d(TAG, "handle-buyItem-num:"+buyItem.getNum()+" price:"+buyItem.getPrice());
			double costMoney = buyItem.getNum()*buyItem.getPrice();
			AppData.getInstance().getCityInfo().addMoney(-costMoney);
			AppData.getInstance().getCityInfo().addAssetsValue(buyItem.getType(), buyItem.getNum());
			mMarketData.setTempBuyItem(null);
			mBuyListAdapter.notifyDataSetChanged();
			DialogUtil.showToast(R.string.alert_buy_suc);
		}else if (status == 38 || status == 14 ){
			DialogUtil.showToastErrMsg(status);
		}else{
			DialogUtil.showErrorMessageDialog(status);
		}
	}

	/**
	 * The item is kept as the pending sell so handleSellResponse knows which type and count to
	 * deduct once the server accepts.
	 */
	private void doSell(MarketSellItemData sellItem) {
		DebugLog.d(TAG, "sellItem-num:"+sellItem.getSellNum()+" price:"+sellItem.getPrice());
		// deal
		mMarketData.setTempSellItem(sellItem);
		mLogic.marketSell(sellItem.getType(), sellItem.getPrice(), sellItem.getSellNum());
		CloudAnalysisUitl.trackClickEvent("UI_CityView", "Market", "Sell",
				"" + sellItem.getType());
	}
	
	/**
	 * The cancelled amount returns to the store, so the whole amount must fit before the request
	 * is sent; otherwise only a toast is shown and no request goes out.
	 */
	private void doCancelTradingItem(MarketItemData tradeItem) {
		DebugLog.d(TAG, "cancelItem-num:"+tradeItem.getNum()+" price:"+tradeItem.getPrice());
		
		if(AppData.getInstance().getCityInfo()
				.canPutAssetsToStore(tradeItem.getType(),tradeItem.getNum())){
			mMarketData.setTempCancelTradeingItem(tradeItem);
			mLogic.marketCancel(tradeItem.getTradeId());
			CloudAnalysisUitl.trackClickEvent("UI_CityView", "Market", "TradeCancel",
					"" + tradeItem.getType());
		}else {
			DialogUtil.showToast(R.string.warehouse_have_no_enough_space);
		}
	}
	
	@Override
	protected String getBuildingDesp() {
		return "market";
	}
}
