/*
 * Shows a two-page bag grid inside the bag dialog and lets the player select, sell, use or open
 * items and unlock more cells. The constructor gives one BagHandle handler to both logic objects,
 * and onOpen asks for the bag contents. Server replies come back as message codes in BagHandle,
 * which routes them to handlers. Those handlers call onReceiveData, which refreshes the pager and
 * the cached per-page grid adapters and restores the selection. mSelectedItem is shared by the
 * grids, which draw the highlight, and the sell and use buttons; the pending use request is kept
 * in fields until its result arrives. onClose must be called to unregister the logic events and
 * the "msg_use_bag_item" observer.
 */
package com.lorvorix.empire.common.dialog.buildings;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.smartfoxserver.v2.entities.data.SFSObject;
import com.lorvorix.empire.R;
import com.lorvorix.empire.common.constant.BagItemConst;
import com.lorvorix.empire.common.dialog.CommonAlertDialog;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.manager.NotificationCenter;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.common.view.EasterEgg;
import com.lorvorix.empire.core.util.DebugLog;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.BagData;
import com.lorvorix.empire.data.BagDataHelper;
import com.lorvorix.empire.data.BagItemData;
import com.lorvorix.empire.data.ChestRewardData;
import com.lorvorix.empire.data.HeroInfoData;
import com.lorvorix.empire.data.xml.BufferData;
import com.lorvorix.empire.logic.GrowUpLogic;
import com.lorvorix.empire.logic.HeroLogic;
import com.lorvorix.empire.logic.LotteryLogic;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BagView implements View.OnClickListener, ViewPager.OnPageChangeListener, BagDialog.IBagPanel{
	/**
	 * Number of grid cells on one page; an item's absolute index is page * 20 + position, so the
	 * two pages hold 40 cells in total.
	 */
	private static final int MAX_ITEM_PER_PAGE = 20;
	/** 背包最大页数*/
	private static final int NUM_PAGES = 2;
	
	private Context mContext;
	private View mMainView;
	
	private ViewPager mViewPager;
	private BagPageAdapter mAdapter;
	private LinearLayout mBagPageIndicatorGroup;
	private ImageView[] mBagPageIndicator;
	
	private ImageView mBag_current_item_icon;
	private TextView mBag_current_item_info;
	private TextView mBag_current_item_name;

	/**
	 * The item shown in the detail area and acted on by the sell and use buttons; null when the
	 * bag is empty.
	 */
	private BagItemData mSelectedItem;
	
	/**
	 * Starts as an empty BagData so the grids can draw before the first server reply arrives.
	 */
	private BagData mBagData = new BagData();
	private LotteryLogic mLogic;
	private HeroLogic mHeroLogic;
	/**
	 * The count and type of the last use request, kept so a success can replay the local effect;
	 * both return to 0 on success or failure.
	 */
	private int tempRequestUsingItem_count;
	private int tempRequestUsingItem_Type;
	/**
	 * 同一页物品的GridAdapter列表
	 */
	private Map<Integer,ItemPerPageAdapter> mItemPerPageAdapterMap = new HashMap<Integer, ItemPerPageAdapter>();
	
	/** 可批量使用的道具类型 */
	private int[] mutipleUsableList ={ 13, 14, 16, 15, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 33, 37, 98,
			99, 100};
	/**
	 * Type of the active buff found to conflict with the item being used; the conflict confirm
	 * callback reads it to mark that buff inactive locally.
	 */
	private int mConflictBuffType;
	protected String getTitle() {
		return mContext.getString(R.string.lottery_bag_title);
	}
	
	/**
	 * The order matters: the logic objects need the handler, and praseUI must run before any reply
	 * reaches onReceiveData, because it creates mAdapter and the indicator views.
	 */
	public BagView(Context context){
		this.mContext = context;
		Handler handler = new BagHandle();
		this.mLogic = new LotteryLogic(handler);
		this.mHeroLogic = new HeroLogic(handler);
		
		// The observer is bound by the method name "onUseItem", so renaming that method stops use
		// results from this channel from arriving.
		NotificationCenter.sharedNotifCenter().addObserver(
				this,"onUseItem",  "msg_use_bag_item", null);
		
		this.mHeroLogic.csHeroList();
		praseUI(); 
		
		checkHasBuffData();
	} 
	
	@Override
	public View getMainView() {
		return mMainView;
	}
	
	@Override
	public void onOpen() {
		// The reply arrives as message 20002 and replaces the bag data through onReceiveData.
		mLogic.csPacket_New();
	}
	
	/**
	 * Created at most once, and only when the buff list is empty at construction time.
	 */
	GrowUpLogic tempBuffLogic;
	private void checkHasBuffData(){
		List<BufferData> list =  AppData.getInstance().getItemList().getBuffList();
		// Buffs are fetched only when the list is null or empty, because sendRequestUsingItem
		// scans this list for conflicting active buffs.
		if((list==null || list.isEmpty()) && tempBuffLogic ==null){
			tempBuffLogic = new GrowUpLogic(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
						// On reply code 5301 the logic unregisters its events, so this helper
						// handles a single reply.
						case 5301:
							tempBuffLogic.removeEvent();
							break;
						default:
							break;
					}
				}

			});
			tempBuffLogic.csGetBuff();
		}
	}

	@Override
	public void onClose() {
		// Must pair with the constructor; without it the handlers and the named observer keep
		// receiving replies after the panel is gone.
		mLogic.removeEvent();
		mHeroLogic.removeEvent();
		NotificationCenter.sharedNotifCenter().removeObserver(this,
				"msg_use_bag_item");
	}
	

	/**
	 * Returns a hidden, empty view, so the dialog shows no footer for this panel.
	 */
	public View getFootView() {
		View view = new View(mContext);
		view.setVisibility(View.GONE);
		return view;
	}	
	
	/**
	 * Order: swap the data, refresh the pager and every cached page grid, then re-select, because
	 * selection relies on the new item list.
	 */
	public void onReceiveData(BagData data) {
		mBagData = data;
		mAdapter.notifyDataSetChanged();
		refreshPageView();
		setDefaultSelectedItem();
	}
	
	public void onSucess_ExpendSlot(int newCapcity){
		//设置为格子容量在背包数据中 重新刷新格子数据
		mBagData.setCapcity_unlocked(newCapcity);
		refreshPageView();
	}
	
	/**
	 * Only adapters already in the map are notified; a page that has not been created yet reads
	 * the current data when it is built.
	 */
	private void refreshPageView(){
		for(ItemPerPageAdapter adpter: mItemPerPageAdapterMap.values()){
			adpter.notifyDataSetChanged();
		}
	}
	
	public void onSucessUsingItem(){
		// The local effect is applied once per used unit; for example, using 3 items of one type
		// calls handleUsingItemInLocal three times with that type.
		for(int i=0;i<tempRequestUsingItem_count;i++){
			BagDataHelper.handleUsingItemInLocal(tempRequestUsingItem_Type);
		}
		resetTempRequestUsingItem();
		
	}
	
	private void resetTempRequestUsingItem(){
		tempRequestUsingItem_count = 0;
		tempRequestUsingItem_Type =0;
	}
	
	public void onFailedUsingItem(){
		resetTempRequestUsingItem();
	}

	
	/**
	 * A reload brings new item objects, so the previous selection is matched by id; clearing the
	 * field first keeps setSelectedItem from touching the object from the replaced list. Otherwise
	 * the first item is chosen, and an empty bag clears the detail area.
	 */
	private void setDefaultSelectedItem(){
		if(mBagData.getItemList().size()>0){
			if(mSelectedItem != null){
				for (BagItemData item : mBagData.getItemList()) {
					if (item.getId() == mSelectedItem.getId()) {
						mSelectedItem = null;
						setSelectedItem(item);
						return;
					}
				}
			}
			setSelectedItem(mBagData.getItemList().get(0));
		}else{
			clearSelectedItem();
		}
	}
	
	private void praseUI(){
		mMainView =  View.inflate(mContext, R.layout.lottery_bag_pager, null);
		mViewPager = (ViewPager) mMainView.findViewById(R.id.lottery_bag_pager);
		mViewPager.setOnPageChangeListener(this);
		//初始化适配器
		mAdapter = new BagPageAdapter(mContext,NUM_PAGES);
		mViewPager.setAdapter(mAdapter);
		
		mBagPageIndicatorGroup = (LinearLayout) mMainView.findViewById(R.id.bag_page_indicator);
		loadPageIndicators();
		
		mBag_current_item_icon = (ImageView) mMainView.findViewById(R.id.bag_current_item_icon);
		mBag_current_item_info = (TextView) mMainView.findViewById(R.id.bag_current_item_info);
		mBag_current_item_name = (TextView) mMainView.findViewById(R.id.bag_current_item_name);
		

		View sell_item_btn = mMainView.findViewById(R.id.sell_item_btn);
		View using_item_btn = mMainView.findViewById(R.id.using_item_btn);
		
		sell_item_btn.setOnClickListener(this);
		using_item_btn.setOnClickListener(this);
	}
	
	private void loadPageIndicators(){
		mBagPageIndicatorGroup.removeAllViews();
		mBagPageIndicator = new ImageView[NUM_PAGES];
		// Each indicator is 8 by 8 pixels with a 6-pixel left margin; the first dot is marked
		// because the pager starts on page 0.
		LinearLayout.LayoutParams lpwh = new LinearLayout.LayoutParams(8,8);
		lpwh.leftMargin =6;
		for (int i = 0; i < NUM_PAGES; i++) {
			mBagPageIndicator[i] = new ImageView(mContext);
			mBagPageIndicator[i].setBackgroundResource(R.drawable.view_pager_flag_normal);
			mBagPageIndicatorGroup.addView(mBagPageIndicator[i],lpwh);
		}
		mBagPageIndicator[0].setImageResource(R.drawable.view_pager_flag_selected);
	}
	
	@Override
	public void onClick(View v) {
		// Selling asks for confirmation, then sends the item id; the result comes back as message
		// 20004.
		if(v.getId()==R.id.sell_item_btn && mSelectedItem != null){
			DialogUtil.showConfrimAlert(R.string.are_you_sure_sell_bagitem, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mLogic.sellItem(mSelectedItem.getId());
					CloudAnalysisUitl.trackClickEvent("UI_Menu","Package","Sell","type_" + mSelectedItem.getItemType() );
				}
			},null);
		}else if(v.getId()==R.id.using_item_btn && mSelectedItem != null){
			
			// Use checks run in order: the item must be usable, then free space is checked, then
			// chests are opened and other items go through doUseItem.
			if(!mSelectedItem.isUseable()){
				DialogUtil.showToast(R.string.STATUS_CANNOT_USE_IN_PACK);
				return;
			}
			
			// When space is short the player is warned but may confirm, and confirming continues
			// to doUseItem.
			if(!BagDataHelper.hasEnoughSpace(mSelectedItem.getItemType()) ){
				final String msg = CommonUtil.getStringName(R.string.task_get_reward_overflow);
				DialogUtil.showConfrimAlert(msg, Gravity.CENTER, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						doUseItem(mSelectedItem);
						
					}
				},null);
				return;
			}
			
			
			// Chests use a separate request whose reply is 20005 on success or 20006 with a
			// status.
			if(mSelectedItem.isTreasureChest()){
				String msg = CommonUtil.getStringName(R.string.confirm_open_chest_tip);
				DialogUtil.showConfrimAlert(msg, Gravity.CENTER, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mLogic.openTreasureChest(mSelectedItem.getId());
					}
				},null);
			}else{
				doUseItem(mSelectedItem);
			}
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Clears the image on every dot, then marks the new page; the normal background set in
		// loadPageIndicators stays in place.
		for (int i = 0; i < NUM_PAGES; i++) {
			mBagPageIndicator[i].setImageDrawable(null);
		}
		mBagPageIndicator[position].setImageResource(R.drawable.view_pager_flag_selected);
	}
	
	/**
	 * Moves the selected flag from the old item to the new one so that getView can highlight it,
	 * then redraws every page. Unknown items disable the use button. The argument must not be
	 * null.
	 */
	private void setSelectedItem(BagItemData newSelectedItem){
		DebugLog.d("Bag", "setSelectedItem:" + newSelectedItem);
		if(mSelectedItem != null){
			mSelectedItem.setSelected(false); 
		}
		newSelectedItem.setSelected(true);

		mSelectedItem = newSelectedItem;
		mBag_current_item_icon.setImageResource(newSelectedItem.getItemDrawableId());
		mBag_current_item_name.setText(newSelectedItem.getItemName());
		mBag_current_item_info.setText(newSelectedItem.getItemDesc());
	
		View using_item_btn = mMainView.findViewById(R.id.using_item_btn);
		if(newSelectedItem.isUnknowItem()){
			using_item_btn.setEnabled(false);
		}else{
			using_item_btn.setEnabled(true);
		}
		
		refreshPageView();
	}
	
	
	/**
	 * The grids are refreshed only when a highlighted item loses its flag; the detail area is
	 * blanked either way.
	 */
	private void clearSelectedItem(){
		if(mSelectedItem != null && mSelectedItem.isSelected()){
			mSelectedItem.setSelected(false);
			refreshPageView();
		} 
		mSelectedItem = null;
		mBag_current_item_icon.setImageDrawable(null);
		mBag_current_item_name.setText(null);
		mBag_current_item_info.setText(null);
	}
	
	/**
	 * Maps a grid cell to the item list; for example, page 1, position 3 gives index 23. Returns
	 * null when the index is past the list end, for both unlocked and locked empty cells.
	 */
	private BagItemData getItemInBag(int page,int position){
		int absIndex = position + page*MAX_ITEM_PER_PAGE;
		return  absIndex< mBagData.getItemList().size()? mBagData.getItemList().get(absIndex):null;
	}
	
	private int getAbsloutePosition(int page,int position){
		return page*MAX_ITEM_PER_PAGE + position;
	}
	
	/**
	 * Linear search of the type table; a match lets items with a count above 1 open the quantity
	 * dialog.
	 */
	private boolean isMutipleUsable(BagItemData item){
		for(int i=0;i<mutipleUsableList.length;i++){
			if(item.getItemType()==mutipleUsableList[i])
				return true;
		}
		return false;
	}
	
	/**
	 * Three paths: several units of a type in the batch table open the quantity dialog; types 138
	 * and 139 play the EasterEgg animation and send one unit when it ends; every other item sends
	 * one unit at once.
	 */
	private  void doUseItem(final BagItemData item){
		CloudAnalysisUitl.trackClickEvent("UI_Menu","Package","Use","type_" + item.getItemType() );
		if(!useOrAlert(item)){
			return ;
		}
		if(item.getCount()>1 && isMutipleUsable(item)){
			showUsingItemConfirmDialog(item);
		}else if(item.getItemType() != 139 && item.getItemType() != 138){
			sendRequestUsingItem(item, 1);
		}else{
			// 类型138、139先播放彩蛋动画再使用
			EasterEgg.playAnimation(item.getItemType(), new EasterEgg.AnimationListener() {
				@Override
				public void onAnimationEnd() {
					sendRequestUsingItem(item, 1);						
				}					
			});
		}
	}
	
	/**
	 * Returns true as soon as any bag item has type 137.
	 */
	private boolean gotEgg(){
		boolean found = false;
		for(BagItemData item: mBagData.getItemList()){
			if(item.getItemType()==137){
				found = true;
				break;
			}
		}
		return found;
	}
	
	/**
	 * Types 138 and 139 are blocked with an alert when the bag holds no type-137 item; all other
	 * types pass.
	 */
	private boolean useOrAlert(BagItemData item){
		if(item.getItemType() == 139 || item.getItemType() == 138){
			if(!gotEgg()){
				DialogUtil.showConfrimAlertDlg(R.string.ALERT_NEED_MORE_EGG);
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Records the pending request first so the result handlers can replay or reset it. For types
	 * in BUFF_ITEM_LIST the buff type is the list index plus 1, so the item at index 0 gives 1.
	 * Any active buff whose conflict type equals that value makes the player confirm first.
	 */
	private void sendRequestUsingItem(final BagItemData item,final int count){
		//send request
		tempRequestUsingItem_count = count;
		tempRequestUsingItem_Type = item.getItemType();
		
		boolean conflictBuff = false;
		final List<BufferData> list =  AppData.getInstance().getItemList().getBuffList();
		if(BagItemConst.BUFF_ITEM_LIST.contains(tempRequestUsingItem_Type)){
			int buffType = BagItemConst.BUFF_ITEM_LIST.indexOf(tempRequestUsingItem_Type)+1;
			
			for(BufferData data:list){
				if(data.isActive() && BagItemConst.getConflictType(data.getType())==buffType){
					conflictBuff = true;
					mConflictBuffType = data.getType();
					break;
				}
			}
		}
		
		if(conflictBuff){
			DialogUtil.showConfrimAlert(R.string.buff_conflict_confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// After confirmation the request is sent and the conflicting buff is marked
					// inactive in the local list, without waiting for the reply.
					mLogic.useItem(item,count);
					for(BufferData data:list){
						if(data.getType() == mConflictBuffType){
							data.setActive(false);
							break;
						}
					}					
				}
			}, null);
		}else if(BagItemConst.BUFF_ITEM_LIST.contains(tempRequestUsingItem_Type)){
			mLogic.useItem(item,count);
		}else{
			mLogic.useItem(item,count);
		}
	}

	
	/**
	 * 批量使用
	 */
	private void showUsingItemConfirmDialog(final BagItemData item){
		// The quantity dialog pairs a seek bar and a text field that update each other.
		View view = LayoutInflater.from(GameContext.getActivityInstance()).inflate(R.layout.using_bag_item_view, null);
		ImageView bag_item_icon = (ImageView)view.findViewById(R.id.bag_item_icon);
		bag_item_icon.setImageResource(item.getItemDrawableId());
		TextView countLabel = (TextView)view.findViewById(R.id.bag_item_count);
		countLabel.setBackgroundResource(R.drawable.hero_a_lvbg);
		countLabel.setText(String.valueOf(item.getCount()));
		final SeekBar seekTotalCount = (SeekBar) view.findViewById(R.id.sell_item_count_seek);
		final EditText inputNumET = (EditText) view.findViewById(R.id.sell_item_count_input);

		// The seek bar ranges from 0 to the item count, and both controls start at 1.
		seekTotalCount.setMax(item.getCount()); 
		inputNumET.setText("1");
		seekTotalCount.setProgress(1);

		final TextWatcher inputSellNumListener = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {

				// Empty text is reset to "1", and values above the count are capped; for example,
				// with 5 items, typing 9 rewrites the field to 5 and moves the bar to 5. Calling
				// setText here runs this watcher again, and that second pass finds the value in
				// range.
				inputNumET.invalidate();
				String input = inputNumET.getText().toString();								
				if (input.length() <= 0) {
					input = "1";
					inputNumET.setText(input);
				}

				int inputTotal = Integer.parseInt(input);
				if (inputTotal > item.getCount()) {
					inputTotal = item.getCount();
					inputNumET.setText(String.valueOf(inputTotal));
				}
				inputNumET.setSelection(inputNumET.getText().length());
				// The seek listener is detached while the progress is set, so the bar does not
				// write back into the text field, then restored from the bar's tag.
				seekTotalCount.setOnSeekBarChangeListener(null);
				seekTotalCount.setProgress(inputTotal);
				seekTotalCount.setOnSeekBarChangeListener((SeekBar.OnSeekBarChangeListener) seekTotalCount.getTag());
			}
		};
		// Each listener is also stored as its view's tag, so the other control can detach and
		// reattach it.
		inputNumET.setTag(inputSellNumListener);
		inputNumET.addTextChangedListener(inputSellNumListener);


		SeekBar.OnSeekBarChangeListener onSeekTotalListener = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// The watcher is removed while the text is written, so the bar's value is not
				// clamped and echoed back into the bar.
				inputNumET.removeTextChangedListener(inputSellNumListener);
				inputNumET.setText(String.valueOf(progress));
				inputNumET.addTextChangedListener(inputSellNumListener);
			}
		};
		seekTotalCount.setTag(onSeekTotalListener);
		seekTotalCount.setOnSeekBarChangeListener(onSeekTotalListener);

		final CommonAlertDialog.Builder alert = new CommonAlertDialog.Builder(GameContext.getActivityInstance());
		alert.setContentView(view);
		alert.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The bar can reach 0; in that case the dialog closes and no request is sent.
				int count = Integer.parseInt(inputNumET.getText().toString());
				if(count > 0){
					sendRequestUsingItem(item, count);
				}
			}
		});
		alert.setNegativeButton(R.string.cancel_btn_label, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alert.show();
	}
	
	private void showUnLockConfirmDialog(){
		String tip = CommonUtil.getStringName(R.string.buy_one_bag_gird_tip);
		// The unlock price from the bag data is formatted into the prompt; the new capacity
		// arrives as message 20009.
		int costGold = mBagData.getCostGold_unlocked();
		DialogUtil.showConfrimAlert(String.format(tip, costGold),new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mLogic.buyOneSlot_Bag();
				CloudAnalysisUitl.trackClickEvent("UI_Menu","Package","Unlock");
			}
		}, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			} 
		});
		
		
	}
	

	/**
	 * 背包页的Pager适配器
	 */
	class BagPageAdapter extends PagerAdapter {
		
		private Context mCtx;
		private int mPageNum;
		public BagPageAdapter(Context ctx, int pages) {
			mCtx = ctx;
			mPageNum = pages;
		}

		@Override
		public int getCount() {
			return mPageNum;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(View collection, int position) {
			DebugLog.d("page", "instantiateItem-" + position);

			View pageView = View.inflate(mCtx, R.layout.lottery_bag_pager_grid, null);
			GridView pageGrid = (GridView) pageView.findViewById(R.id.bag_grid_view);

			int itemWidth = CommonUtil.getDimenSize(R.dimen.bag_page_item_column_width);
			pageGrid.setColumnWidth(itemWidth);
			pageGrid.setVerticalSpacing(CommonUtil.getDimenSize(R.dimen.bag_page_item_horizontalSpacing));

			loadPageItems(pageGrid, position);

			((ViewPager) collection).addView(pageView);
			return pageView;
		}

		@Override
		public void destroyItem(View container, int position, Object view) {
			((ViewPager) container).removeView((View) view);
		}
		
		
		private void loadPageItems(GridView pageGrid,final int pageIndex){
			// The adapter is created, cached and attached only the first time a page index is
			// built; the click listener is set on every build.
			if (!mItemPerPageAdapterMap.containsKey(pageIndex)) {// 如果缓存池内没有缓存Adapter，则新建一个
				ItemPerPageAdapter adpter = new ItemPerPageAdapter(pageIndex);
				mItemPerPageAdapterMap.put(pageIndex, adpter);
				pageGrid.setAdapter(adpter);
			}
			pageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
					// An occupied cell selects its item, an empty cell at or past the unlocked
					// capacity offers an unlock, and an empty unlocked cell does nothing. For
					// example, with capacity 25, page 1 position 7 is index 27, so the unlock
					// prompt opens.
					BagItemData item = getItemInBag(pageIndex,position);
					if (item != null) {
						setSelectedItem(item);
					} else if (getAbsloutePosition(pageIndex,position) >= mBagData.getCapcity_unlocked()) {
						showUnLockConfirmDialog();
					}
				}
			});			
		}
	}
	
	/**
	 * Always reports 20 cells per page, filled from the shared bag list through getItemInBag.
	 */
	class ItemPerPageAdapter extends BaseAdapter {

		private int mPageIndex;
		public ItemPerPageAdapter(int pageIndex){
			mPageIndex = pageIndex;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View layout = null;
			// Recycled views keep their size; only newly inflated cells get their width and height
			// set.
			if (convertView == null) {
				layout = View.inflate(mContext, R.layout.lottery_bag_grid_item,
						null);
				int itemWidth = CommonUtil.getDimenSize(R.dimen.bag_page_item_column_width);
				int itemHeight = CommonUtil.getDimenSize(R.dimen.bag_page_item_column_height);
				AbsListView.LayoutParams rlp = new AbsListView.LayoutParams(
						itemWidth,itemHeight);
				layout.setLayoutParams(rlp);
			} else {
				layout = convertView;
			}
			
			ImageView bag_item_icon = (ImageView)layout.findViewById(R.id.bag_item_icon);
			bag_item_icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			TextView countLabel = (TextView)layout.findViewById(R.id.bag_item_count);
			
			// The plain background is set on every bind, because a recycled cell may still carry
			// the highlight from another item.
			layout.setBackgroundResource(R.drawable.block_bg);
			if (getItem(position) != null) {
				BagItemData item = (BagItemData) getItem(position);
				
				bag_item_icon.setImageResource(item.getItemDrawableId());
				countLabel.setBackgroundResource(R.drawable.hero_a_lvbg);
				countLabel.setText(String.valueOf(item.getCount()));

				if (item.isSelected()) {
					layout.setBackgroundResource(R.drawable.block_bg_on);
				}

			} else {
				countLabel.setBackgroundDrawable(null);
				countLabel.setText(null);
				// Empty cells below the unlocked capacity stay blank, and cells at or past it show
				// the lock icon.
				if (getAbsloutePosition(mPageIndex,position) < mBagData.getCapcity_unlocked()) {
					bag_item_icon.setImageDrawable(null);
				} else {
					bag_item_icon.setImageResource(R.drawable.unlock);
				}
			}

			return layout;
		}

		@Override
		public final int getCount() {
			return MAX_ITEM_PER_PAGE;
		}

		@Override
		public final Object getItem(int position) {
			return getItemInBag(mPageIndex,position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}
	}

	private void handleReceiveBagList(BagData data){
		onReceiveData(data);
	}
	
	/**
	 * Success returns [status, money, BagData]: the money is added to the city, the bag is
	 * reloaded and a toast shows the amount; any other status opens the error dialog.
	 */
	private void handleSellItemResult(Object[] result){
		int status = (Integer)result[0];
		if(status==0){
			int money = (Integer)result[1];
			AppData.getInstance().getCityInfo().addMoney(money);
			String tip = String.format(CommonUtil.getStringName(R.string.sell_item_get_money_tip),money);
			BagData data = (BagData)result[2];
			onReceiveData(data);
			DialogUtil.showToast(mContext.getString(R.string.sell_item_sucess) +"  "+ tip);
			return;
		}
		
		DialogUtil.showErrorMessageDialog(status);
	}

	/**
	 * @param result
	 * result[0] 为状态码，0 表示成功，此时 result[1] 为背包数据
	 */
	private void handleUsingItemResult(Object[] result){
		// On failure the pending request is cleared before the status is mapped. Listed cases
		// return early, except 40, which shows its dialog and then the generic failure toast.
		// Unlisted statuses only show the toast.
		int status = (Integer)result[0];
		if(status==0){
			BagData data = (BagData)result[1];
			onReceiveData(data);
			onSucessUsingItem();
			return;
		}
		
		onFailedUsingItem();
		
		switch(status){
		case 1:
			 Context ctx = GameContext.getActivityInstance();
			 // Status 1 offers to buy hero space for its coin cost while the owned maximum is
			 // below the hero maximum; the purchase reply 3003 reloads the hero list. Otherwise
			 // the player only sees an alert.
			 if(AppData.getInstance().getCityInfo().getOwnedHeroMax() < AppData.getInstance().getHeroMaximum()){
				HeroInfoData heroInfoData = AppData.getInstance().getHeroInfoData();
				View view =LayoutInflater.from(ctx).inflate(R.layout.purchase_dialog_content, null);
				TextView text = (TextView)view.findViewById(R.id.text);
				text.setText(ctx.getString(R.string.hero_exceed_info));
				Runnable callback = new Runnable() {
					@Override
					public void run() {
						mHeroLogic.csEpHero(AppData.getInstance().getHeroInfoData().getCostCoin());
					}
				};
				DialogUtil.showPurchaseDialog(view, heroInfoData.getCostCoin(),0,callback);
			 }else{
				 DialogUtil.showConfrimAlertDlg(ctx.getString(R.string.hero_exceed_max_info));
			 }
			return;
		case 22:
			DialogUtil.showErrorMessageDialog(22);
			return;
		case 2:
			DialogUtil.showToast(R.string.STATUS_ERROR_FREE_PEOPLE_NO_ENOUGH);
			return;
		case 15:
			DialogUtil.showToast(R.string.STATUS_ERROR_BARRACK_CAPACITY_OVER);
			return;
		case 39:
			DialogUtil.showErrorMessageDialog(39);
			return;
		case 40:
			DialogUtil.showErrorMessageDialog(40);
			break;
		}
		
		DialogUtil.showToast(R.string.STATUS_ERROR_OP_FAILURE);
	}
	
	/**
	 * Status 0 expects result as [BagData, ChestRewardData]; 1 reports the bag is full, 7 reports
	 * a missing chest, and any other status shows the generic failure toast.
	 */
	private void handleOpenTreasureChestResult(int status, Object[] result){
		if(status==0){
			BagData bagData = (BagData)result[0];
			onReceiveData(bagData);
			ChestRewardData rewardData = (ChestRewardData)result[1];
			DialogUtil.showRewardBoard_Chest(rewardData);
		}else if(status==1){
			DialogUtil.showToast(R.string.bag_has_no_enough_space_desc);
		}else if(status==7){
			DialogUtil.showToast(R.string.chest_does_not_exist_tip);
		}else{
			DialogUtil.showToast(R.string.STATUS_ERROR_OP_FAILURE);
		}
	}
	
	private void handleBuyPacketSlotSuccess(int newCapcity){
		onSucess_ExpendSlot(newCapcity);
	}
	
	/**
	 * 消息处理对象
	 */
	private  class BagHandle extends Handler {
		@Override
		public void handleMessage(Message msg) {
			DebugLog.i("cctest11", "msg:" + msg.what);
			switch (msg.what) {
			case 20002:
				handleReceiveBagList((BagData)msg.obj);
				break;
			case 20003:
				handleUsingItemResult((Object[])msg.obj);
				break;
			case 20004:
				 handleSellItemResult((Object[])msg.obj);
				break;
			case 20005:
				handleOpenTreasureChestResult(0, (Object[])msg.obj);
				break;
			case 20006:
				handleOpenTreasureChestResult((Integer)msg.obj, null);
				break;
			case 20009:
				handleBuyPacketSlotSuccess((Integer)msg.obj);
				break;
			case 3003:
				mHeroLogic.csHeroList();
				break;
			case 3004:
				int status = (Integer)msg.obj;
				DialogUtil.showToastErrMsg(status);
				break;
			default:
				break;
			}
		}
	}

	
	/**
	 * Receives the raw server object from the "msg_use_bag_item" channel, builds the same [status,
	 * BagData] array as message 20003, and hands it to the UI thread with runOnUiThread, so the
	 * view updates run there.
	 */
	public void onUseItem(Object obj){
		SFSObject param = (SFSObject) obj;
		BagData data = BagData.praseBagData(param);
		final Object[] value = new Object[]{param.getInt("status"), data};
		GameContext.getActivityInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				handleUsingItemResult(value);
			}
		});
	}
}
