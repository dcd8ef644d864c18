/*
 * Builds a building dialog whose main area is a list with one row per product id (four rows when a
 * subclass gives none); each row shows one level's item data, its resource costs checked against
 * the city stock, and upgrade and fast-upgrade buttons. Each bound row registers a tick observer
 * with TickManager under its product id, which switches the row between the idle layout and a
 * countdown layout and refreshes the list when the countdown ends. Button clicks go through a
 * per-row listener that reads the row's ItemDataCache tag and sends upgrade, training or speed-up
 * requests through TickManager's game data logic. The constructor subscribes to "resource_changed"
 * notifications, and onClose unregisters the cached observers and that subscription.
 */
package com.lorvorix.empire.common.dialog.buildings;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.manager.Newbie;
import com.lorvorix.empire.common.manager.NewbieAutomata;
import com.lorvorix.empire.common.manager.NotificationCenter;
import com.lorvorix.empire.common.manager.TickManager;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DateUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.common.util.FormulaUtil;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.UpgradeData;
import com.lorvorix.empire.data.xml.ItemData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class BasicBuildingDialog extends AbsBuildingDialog {
	/**
	 * Passed to bindItemView, which turns it into the icon of the from-resource image through
	 * CommonUtil.getResTypeIcon.
	 */
	protected int resType;
	private MyListAdapter mAdapter;
	protected ListView mList;
	/**
	 * Filled in setMainArea from the subclass; rows look entries up by productId - 100 in produce
	 * mode and by building level in upgrade mode.
	 */
	private Map<Integer, ItemData> mItemDataMap;
	/**
	 * One entry per list row; when null the adapter shows four rows and every row is bound with
	 * productId -1.
	 */
	private int[] mProductIds;
	/**
	 * Maps a product id to the latest observer built for it, since each observer puts itself here
	 * in its constructor; onClose walks this map to unregister them from TickManager.
	 */
	private Map<Integer, TickManager.TickObserver> observerCache = new HashMap<Integer, TickManager.TickObserver>();
	/**
	 * Holds one ItemDataCache per product id, and refreshUI resets their produceCount; rows bind
	 * their own fresh caches in getView.
	 */
	private ArrayList<ItemDataCache> cacheList;

	/**
	 * Per-row TickManager observer that holds the row's views and toggles them between the
	 * countdown state and the idle state; type is the product id it was registered under.
	 */
	private class UpgradeOrProduceTickObserver implements TickManager.TickObserver {
		private int type = 0;
		private UpgradeData upgradeData;
		private TextView countDownTimeText;
		private Button fastUpgradeBtn;
		private View upgradeLayout;
		private View upgradeBtn;
		private View resLayout;
		private ProgressBar countDownProgressBar;
		
		

		/**
		 * Registering in observerCache here replaces any earlier observer stored for the same id.
		 */
		public UpgradeOrProduceTickObserver(int id) {
			this.type = id;
			observerCache.put(id, this);
		}

		public void setResLayout(View resLayout) {
			this.resLayout = resLayout;
		}

		public void setCountDownTimeImage(
				ProgressBar countDownProgressBar) {
			this.countDownProgressBar = countDownProgressBar;
		}

		public void setUpgradeBtn(View upgradeBtn) {
			this.upgradeBtn = upgradeBtn;
		}

		public void setFastUpgradeBtn(Button fastUpgradeBtn) {
			this.fastUpgradeBtn = fastUpgradeBtn;
		}

		public void setUpgradeLayout(View upgradeLayout) {
			this.upgradeLayout = upgradeLayout;
		}

		public void setCountDownTimeText(TextView countDownTimeText) {
			this.countDownTimeText = countDownTimeText;
		}

		/**
		 * Restores the idle layout, with null checks on the four views, then rebinds the list
		 * through refreshUI so the row shows its new level data.
		 */
		@Override
		public void onFinish() {
			if (upgradeBtn != null) {
				upgradeBtn.setVisibility(View.VISIBLE);
				upgradeBtn.setEnabled(true);
			}
			if (upgradeLayout != null) {
				upgradeLayout.setVisibility(View.GONE);
			}
			if (fastUpgradeBtn != null) {
				fastUpgradeBtn.setVisibility(View.GONE);
			}
			if (resLayout != null) {
				resLayout.setVisibility(View.VISIBLE);
			}
			countDownTimeText.setTextAppearance(mContext, R.style.DialogTextResNew);
			countDownProgressBar.setProgress(0);
			refreshUI();
			notifyDataChanged();

			// In the forced newbie flow the finished tick advances the guide state machine.
			if (CommonUtil.isForceNewBie()) { //强制新手流程
				NewbieAutomata.getInstance().consumeActionAndTriggerNext("TICK_FINISHED");
			}
		}

		/**
		 * Fetches the UpgradeData lazily from TickManager and skips ticks until it is available,
		 * since the progress calculation divides by its time.
		 */
		@Override
		public void onTick(long millisUntilFinished) {
			if (upgradeData == null) {
				upgradeData = TickManager.getInstance().getTipData(type);
				if (upgradeData == null) {
					return;
				}
			}
			// Switches the views into the countdown layout in case the row was bound before the
			// tick started.
			if (upgradeBtn.getVisibility() == View.VISIBLE) {
				upgradeBtn.setVisibility(View.GONE);			}
			if (upgradeLayout.getVisibility() == View.GONE) {
				upgradeLayout.setVisibility(View.VISIBLE);
			}
			if (fastUpgradeBtn.getVisibility() == View.GONE) {
				fastUpgradeBtn.setVisibility(View.VISIBLE);
			}
			// The speed-up price is derived from whole remaining seconds, e.g. 15000 ms left gives
			// updatedCoin(15).
			int gold = FormulaUtil.updatedCoin((int) (millisUntilFinished / 1000));
			fastUpgradeBtn.setText(String.valueOf(gold));
			countDownTimeText.setTextAppearance(mContext, R.style.DialogTextResNew_red);
			countDownTimeText.setText(DateUtil
					.changeMillisToTime(millisUntilFinished));
			// getTime is in seconds, hence the extra division by 1000; e.g. time 60 s, 15000 ms
			// left and max 100 give 15000 * 100 / 60 / 1000 = 25, so the bar is set to 75.
			int nowProgress =(int) (1.0 * millisUntilFinished
					* countDownProgressBar.getMax() / upgradeData.getTime() / 1000);
			countDownProgressBar.setProgress(countDownProgressBar.getMax()
					- nowProgress );
		}

		@Override
		public void onStart(int time) {
			upgradeBtn.setVisibility(View.GONE);
			upgradeLayout.setVisibility(View.VISIBLE);
			fastUpgradeBtn.setVisibility(View.VISIBLE);
			resLayout.setVisibility(View.GONE);
			countDownTimeText.setTextAppearance(mContext, R.style.DialogTextResNew_red);
			// onTick scales progress against getMax, so fixing the scale at 100 here keeps that
			// calculation in percent.
			countDownProgressBar.setMax(100);
			countDownProgressBar.setProgress(0);

			//newbie guide automata process.
			if (Newbie.getInstance().isNewbie()) {
				// Forced newbie flow moves the guide on to its next step after an upgrade starts.
				if (CommonUtil.isForceNewBie()) { //强制新手流程
					NewbieAutomata.getInstance().consumeActionAndTriggerNext("START_UPGRADE");
				}
				else { //非强制新手流程
					// Outside the forced flow, the hook fires only when this observer's upgrade
					// button is the one in the first list row.
					View view = mAdapter.getFirstItemView();
					View upgradeView = view.findViewById(R.id.upgrade);
					if (upgradeBtn == upgradeView) {
						BasicBuildingDialog.this.onFirstItemUpgradeBtnClicked();
					}
				}
			}
		}
	}

    @Override
    protected void setMainArea(FrameLayout mainFrame) {

	   // Product ids and the data map are read before the adapter exists, because getCount and
	   // getView rely on both.
	   mProductIds = getProductIds();
	   mItemDataMap = getItemDataList();

	   cacheList = new ArrayList<ItemDataCache>();
	   if (mProductIds != null) {
		   for (int i : mProductIds) {
           	   ItemDataCache itemCache = new ItemDataCache();
        	   cacheList.add(itemCache);
		   }
	   }

       mList = (ListView) LayoutInflater.from(mContext).inflate(R.layout.common_dialog_list_content,null);
       View headerView = getCustomizedListHeaderView();
       CharSequence headerText = getSimpleListHeaderText();
       // A custom header view takes precedence; otherwise a simple text header is built only when
       // header text is supplied.
       if (headerView != null || headerText != null) {
           if (headerView == null) {
		       headerView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, null);
		       TextView text1 = (TextView) headerView.findViewById(android.R.id.text1);
		       text1.setText(getSimpleListHeaderText());
		       text1.setTextAppearance(mContext, R.style.DialogTextH1);
           }
	       // The header is added before setAdapter, which ListView requires on older platform
	       // versions.
	       mList.addHeaderView(headerView);
       }

       mAdapter = new MyListAdapter(mContext);
       mainFrame.addView(mList);
       mList.setAdapter(mAdapter);
    }

	/**
	 * Subclasses return the item data keyed as described for mItemDataMap.
	 */
	protected abstract Map<Integer, ItemData> getItemDataList();

	protected CharSequence getSimpleListHeaderText() {
		return null;
	}
	
	protected View getCustomizedListHeaderView() {
		return null;
	}

	protected int getItemIcon(int position) {
		return R.drawable.crop_origin;
	}

	/**
	 * Returning null makes the list show four rows with productId -1.
	 */
	protected int[] getProductIds() {
		return null;
	}

	/**
	 * When true, rows work in produce (training) mode: item data is keyed by productId - 100 and
	 * clicks send training requests instead of upgrades.
	 */
	protected boolean isProduceEnable() {
		return false;
	}

	protected boolean isItemUpgradeTextEnable() {
		return true;
	}

	/**
	 * Used in upgrade mode to pick each row's item data by level; the default 0 makes every row
	 * use the entry for key 0.
	 */
	protected int getBuildingLevelByIndex(int index) {
		return 0;
	}

    protected void setBuildingLevelByIndex(int index, int level) {}

	public class MyListAdapter extends BaseAdapter {
		private Context mContext;
		private View firstItemView;

		public MyListAdapter(Context context) {
			this.mContext = context;
		}

		@Override
		public int getCount() {
			// Falls back to four rows when the subclass supplies no product ids.
			return mProductIds != null ? mProductIds.length : 4;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Returns whichever view was most recently bound for position 0; the first-item helpers
		 * and the newbie path read buttons from it.
		 */
		public View getFirstItemView() {
			return firstItemView;
		}

		/**
		 * Reuses the recycled view when one is given, binds a fresh ItemDataCache as its tag, then
		 * rebuilds the tick observer and fills the row through bindItemView.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rtnView;
			ItemDataCache cache = new ItemDataCache();
			ItemData itemData = null;
			if (convertView == null) {
				rtnView = LayoutInflater.from(mContext).inflate(
						R.layout.construct_building_list_item, parent, false);
			} else {
				rtnView = convertView;
			}
			
			if (position == 0) {
				firstItemView = rtnView;
			}

			int productId = -1;
			if (mProductIds != null) {
				// Guards against getCount and the product ids disagreeing.
				if (position > mProductIds.length - 1) {
					throw new IllegalArgumentException(
							"product count is different with list item's count. position="
									+ position + " products count="
									+ mProductIds.length);
				}
				productId = mProductIds[position];
			}
			
			cache.index = position;
			cache.productId = productId;
			if (mItemDataMap != null && mItemDataMap.isEmpty() == false) {
				if (isProduceEnable()) {
					// Produce-mode items are keyed by product id minus 100, e.g. product 101 reads
					// key 1; a missing key logs and returns the row unbound.
					int key = productId - 100;
					if (!mItemDataMap.containsKey(key)) {
						Log.e("AbstractGoeDialog",
								"invalid key " + key + " for mItemDataMap");
						return rtnView;
					}
					itemData = mItemDataMap.get(key);
					rtnView.setTag(cache);
				} else {
				    int level = getBuildingLevelByIndex(position);
					cache.level = level;
				    itemData = mItemDataMap.get(level);
					rtnView.setTag(cache);
				}
				// The cached time, in seconds, is what doFastUpgrade prices when no tick is
				// running.
				cache.time = itemData.getTime();
			}
			itemData.getTime();

			GoeDialogBtnClickListener myOnclickListener = new GoeDialogBtnClickListener(
					rtnView);

			TextView timeText = (TextView) rtnView.findViewById(R.id.time_text);
			View upgradeStatusLayout = rtnView
					.findViewById(R.id.upgrade_status_layout);
			View reslayout = rtnView.findViewById(R.id.res_layout);
			ProgressBar countDownProgressBar = (ProgressBar) rtnView
					.findViewById(R.id.upgrade_countdown_bg);
			
			Button upgradeBtn = (Button) rtnView.findViewById(R.id.upgrade);
			Button fastUpgrade = (Button) rtnView
					.findViewById(R.id.fast_upgrade);

			{
				// Everything starts hidden, then either the countdown views or the idle views are
				// shown depending on whether TickManager has a tick for this product id.
				upgradeStatusLayout.setVisibility(View.GONE);
				reslayout.setVisibility(View.GONE);
				upgradeBtn.setVisibility(View.GONE);
				fastUpgrade.setVisibility(View.GONE);
				// The product id tags let the click listener recover which product was pressed.
				upgradeBtn.setTag(productId);
				upgradeBtn.setOnClickListener(myOnclickListener);
				if (TickManager.getInstance().isExistTick(productId)) {
					upgradeStatusLayout.setVisibility(View.VISIBLE);
					fastUpgrade.setVisibility(View.VISIBLE);
					timeText.setTextAppearance(mContext, R.style.DialogTextResNew_red);
				} else {
					upgradeBtn.setVisibility(View.VISIBLE);
					reslayout.setVisibility(View.VISIBLE);
					timeText.setTextAppearance(mContext, R.style.DialogTextResNew);
				}
				fastUpgrade.setOnClickListener(myOnclickListener);

				fastUpgrade.setTag(productId);
				
				upgradeBtn.setBackgroundResource(R.drawable.ui_btn_upgrade);
				fastUpgrade.setBackgroundResource(R.drawable.ui_btn_fast_upgrade);
			}

			// a recycled view may still carry an older observer; unregister it first
			Object tag = (Object) upgradeStatusLayout.getTag();
			if (tag != null) {
				TickManager.getInstance().unregisterObserver((TickManager.TickObserver) tag);
				observerCache.remove(Integer.valueOf(productId));
			}
			// The new observer is stored on the status layout's tag so the next rebinding of this
			// view can find and unregister it.
			UpgradeOrProduceTickObserver ob = new UpgradeOrProduceTickObserver(productId);
			ob.setCountDownTimeText(timeText);
			ob.setUpgradeBtn(upgradeBtn);
			ob.setFastUpgradeBtn(fastUpgrade);
			ob.setUpgradeLayout(upgradeStatusLayout);
			ob.setCountDownTimeImage(countDownProgressBar);
			ob.setResLayout(reslayout);
			TickManager.getInstance().registerObserver(ob, productId);
			upgradeStatusLayout.setTag((Object)ob);
			
			TextView numberText = (TextView) rtnView.findViewById(R.id.res_number);
			// Row numbers shown to the user are 1-based.
			numberText.setText("#" + (position + 1));
			ImageView itemIcon = (ImageView) rtnView.findViewById(R.id.item_icon);

			TextView buildingIndex = (TextView) rtnView.findViewById(R.id.number);
			itemIcon.setImageDrawable(mContext.getResources().getDrawable(
					getItemIcon(position)));

			buildingIndex.setText("Lv." + itemData.getLevel());

             ItemData nextLevelItem = null;
             // A next level exists only below maxLv - 1, e.g. with maxLv 20 level 18 gets level
             // 19's data while level 19 gets none.
             if (itemData.getLevel() < itemData.getMaxLv() -1) {
                 nextLevelItem = mItemDataMap.get(itemData.getLevel() + 1);
             }

            // Passing false makes the row show production rates rather than capacities.
            bindItemView(rtnView, itemData, nextLevelItem, resType, mContext, false);

			return rtnView;
		}
	}

	/**
	 * Fills a row's cost and level-change texts from item data; callers must pass a non-null
	 * nextLevelItem whenever the level is below maxLv - 1.
	 */
	public static void bindItemView(final View rtnView, ItemData itemData, final ItemData nextLevelItem,  int resType, Context mContext, boolean isfromBarrack) {
		TextView timeText = (TextView) rtnView.findViewById(R.id.time_text);
		Button upgradeBtn = (Button) rtnView.findViewById(R.id.upgrade);
        Button fastUpgrade = (Button) rtnView.findViewById(R.id.fast_upgrade);
        ItemDataCache tag = (ItemDataCache)rtnView.getTag();
		TextView woodText = (TextView) rtnView.findViewById(R.id.wood_text);
        TextView stoneText = (TextView) rtnView.findViewById(R.id.stone_text);
        TextView ironText = (TextView) rtnView.findViewById(R.id.iron_text);
        TextView cropText = (TextView) rtnView.findViewById(R.id.crop_text);
        TextView personText = (TextView) rtnView.findViewById(R.id.person_text);
        TextView fromResText = (TextView) rtnView.findViewById(R.id.from_res_text);
        TextView toResText = (TextView) rtnView.findViewById(R.id.to_res_text);
        ImageView fromResImage = (ImageView) rtnView.findViewById(R.id.from_res_item);
        ImageView redArrowImage = (ImageView) rtnView.findViewById( R.id.red_arrow);
        
        fromResImage.setImageResource(CommonUtil.getResTypeIcon(resType));



		// Below the top level the buttons are enabled and the row shows current and next values
		// with an arrow; otherwise the buttons are disabled and only the current value shows.
		if (itemData.getLevel() < itemData.getMaxLv() - 1) {
			upgradeBtn.setEnabled(true);
            fastUpgrade.setEnabled(true);
            redArrowImage.setVisibility(View.VISIBLE);
            toResText.setVisibility(View.VISIBLE);
            if (isfromBarrack) {
                fromResText.setText(String.valueOf(itemData.getCapacity()));
                toResText.setText(String.valueOf(nextLevelItem.getCapacity()));

            }
            else {
                fromResText.setText("+"+ itemData.getRate());
                toResText.setText("+"+nextLevelItem.getRate());
            }
		} else {
			upgradeBtn.setEnabled(false);
            fastUpgrade.setEnabled(false);
            if (isfromBarrack) {
                fromResText.setText(String.valueOf(itemData.getCapacity()));
            }
            else {
                fromResText.setText("+"+itemData.getRate());
            }
            redArrowImage.setVisibility(View.GONE);
            toResText.setVisibility(View.GONE);
		}


		// Each cost turns red when it exceeds the city's stock; the other branch resets the style,
		// which also clears a red set on a recycled view.
		if (itemData.getWood() > AppData.getInstance().getCityInfo().getWood()) {
            woodText.setTextColor(Color.RED);
		} else {
			woodText.setTextAppearance(mContext, R.style.DialogTextResNew);
		}
		woodText.setText(CommonUtil.getAsString((itemData.getWood())));


		if (itemData.getStone() > AppData.getInstance().getCityInfo().getStone()) {
            stoneText.setTextColor(Color.RED);
		} else {
			stoneText.setTextAppearance(mContext, R.style.DialogTextResNew);
		}
		stoneText.setText(CommonUtil.getAsString(itemData.getStone()));


		if (itemData.getIntiron() > AppData.getInstance().getCityInfo().getIron()) {
            ironText.setTextColor(Color.RED);
		} else {
			ironText.setTextAppearance(mContext, R.style.DialogTextResNew);
		}
		ironText.setText(CommonUtil.getAsString(itemData.getIntiron()));


		if (itemData.getCrop() > AppData.getInstance().getCityInfo().getCrop()) {
            cropText.setTextColor(Color.RED);
		} else {
			cropText.setTextAppearance(mContext, R.style.DialogTextResNew);
		}
		cropText.setText(CommonUtil.getAsString(itemData.getCrop()));


        // The person cost is marked red when the city's free population is negative, not by
        // comparing it with the item's person cost.
        if (AppData.getInstance().getCityInfo().getFreePerson() < 0) {
            personText.setTextColor(Color.RED);
        } else {
            personText.setTextAppearance(mContext, R.style.DialogTextResNew);
        }
        personText.setText(CommonUtil.getAsString(itemData.getPerson()));

		//对应模式A：时间和金币消耗为正常的一半
		if (CommonUtil.checkAB("bks_time_and_coin_remove_A")
				&& itemData.getItemType() == 9) {
			// getTime is in seconds, so an itemType 9 item taking 120 s is shown as 60000 ms here
			// and as 120000 ms in the other branch.
			timeText.setText(DateUtil.changeMillisToTime(itemData.getTime() * 500));
		}
		else {
		timeText.setText(DateUtil.changeMillisToTime(itemData.getTime() * 1000));
		}

	}

    /**
     * Rebinds every visible row, then zeroes the produce count held in each cache of cacheList.
     */
    private void refreshUI() {

        mAdapter.notifyDataSetChanged();
        //复位数据缓存
        if (cacheList != null) {
            for (ItemDataCache itemCache : cacheList) {
                itemCache.produceCount = 0;
            }
        }
    }

	@Override
	protected void onClose() {
		super.onClose();
		// Unregisters each observer kept in observerCache under its product id, so TickManager
		// stops calling into views of the closed dialog.
		if (observerCache != null && observerCache.size() > 0) {
			Set<Integer> set = observerCache.keySet();
			for (Iterator<Integer> it = set.iterator(); it.hasNext();) {
				int type = it.next();
				TickManager.TickObserver ob = observerCache.get(type);
				TickManager.getInstance().unregisterObserver(type, ob);
			}
		}
		//将建筑资源变化通知注销
		NotificationCenter.sharedNotifCenter().removeObserver(this, "resource_changed");
	}

	/**
	 * Per-row state stored as the row view's tag and read back by the click listener; level is set
	 * only in upgrade mode.
	 */
	private class ItemDataCache {
        public int index;
        public int productId;
        public int produceCount;
		public int level;
		public int time;
	}

    /**
     * These first-item helpers read from the view bound at position 0, so a row must have been
     * bound there before they are called.
     */
    protected Point getFirstItemUpgradeBtnPosition(){
        View view = mAdapter.getFirstItemView();
        View upgradeView = view.findViewById(R.id.upgrade);
        // Converts the upgrade button into a screen position through
        // FormulaUtil.getPositionForView.
        return FormulaUtil.getPositionForView(upgradeView);
    }

    protected View getFirstItemUpgradeBtn(){
        View view = mAdapter.getFirstItemView();
        return view.findViewById(R.id.upgrade);
    }

  protected Point getFirstItemFastUpgradeBtnPosition(){
        View view = mAdapter.getFirstItemView();
        View fastupgradeView = view.findViewById(R.id.fast_upgrade);
        return FormulaUtil.getPositionForView(fastupgradeView);
  }

    protected View getFirstItemFastUpgradeBtn(){
        View view = mAdapter.getFirstItemView();
        return view.findViewById(R.id.fast_upgrade);
    }
	protected View getFirstItemView(){
        return mAdapter.getFirstItemView();
    }

    /**
     * No-op hooks for subclasses; the upgrade hook is called from the non-forced newbie path in
     * onStart.
     */
    protected void onFirstItemUpgradeBtnClicked() {};
    protected void onFirstItemFastUpgradeBtnClicked() {};


   public BasicBuildingDialog(Context context) {
        super(context);

       // Registers the onResourceChanged method by name for "resource_changed" notifications;
       // onClose removes this registration.
       NotificationCenter.sharedNotifCenter().addObserver(this, "onResourceChanged",
               "resource_changed", null);

   }

   /**
    * Posts the work to a handler on the activity's main looper so the view updates run on the UI
    * thread whichever thread delivered the notification.
    */
   public void onResourceChanged(final Object obj){
       Handler handler=  new Handler(GameContext.getActivityInstance().getMainLooper())
       {
           @Override
           public void handleMessage(Message msg)
           {

               // Only a Boolean true payload rebinds the list; the building information view is
               // refreshed whenever the building can be upgraded.
               if (obj != null && obj instanceof Boolean && (boolean) obj == true) {
                   mAdapter.notifyDataSetChanged();
               }
               if (BasicBuildingDialog.this.canBuildingUpgrade()) {
                   refreshBuildingInformationView();
               }
           }

       };
       handler.sendEmptyMessage(0);
   }

	/**
	 * Created per row binding and kept with that row's root view, whose ItemDataCache tag supplies
	 * the product id, produce count and time.
	 */
	private class GoeDialogBtnClickListener implements View.OnClickListener {
		private View mRootView;
		private int mBuildingId;

		public GoeDialogBtnClickListener(View root) {
			this.mRootView = root;
		}

		@Override
		public void onClick(View v) {

			// mBuildingId comes from the button's product id tag and is used only in log lines.
			Object obj = v.getTag();
			if (v.getId() == R.id.upgrade) {
				if (obj != null && obj instanceof Integer) {
					mBuildingId = (Integer) obj;
				}
				doUpgrade();
			}
			// 加速完成
			else if (v.getId() == R.id.fast_upgrade) {
				if (obj != null && obj instanceof Integer) {
					mBuildingId = (Integer) obj;
				}
				// The speed-up price uses the seconds left on the running tick for this product.
				ItemDataCache cache = (ItemDataCache)mRootView.getTag();
		        int time = TickManager.getInstance().getFinishSeconds(cache.productId);

			int coin = FormulaUtil.updatedCoin(time);
			int leftCoin = AppData.getInstance().getCityInfo().getGold() - coin;

			// A shortfall opens the lack-coin dialog with the missing amount, e.g. gold 30 against
			// a price of 50 asks for 20; the label depends on produce or upgrade mode.
			if (leftCoin < 0) {
				int requireCoin = -1 * leftCoin;
				DialogUtil.showLackCoinDialog(requireCoin, isProduceEnable() ? "SpeedTrain" : "SpeedUpgrade4Build");
			} else {
				doFastUpgrade();
			}
		}
		}

		/**
		 * Returns true when FormulaUtil.checkSoldierMax rejects the total.
		 */
		private boolean checkWhetherExceedMax(final int total) {
			return !FormulaUtil.checkSoldierMax(total);
		}

		/**
		 * Produce mode sends a training request for the cached produce count unless it exceeds the
		 * soldier maximum; upgrade mode sends an upgrade request for the product id.
		 */
		private void doUpgrade() {

			ItemDataCache cache = (ItemDataCache)mRootView.getTag();
			if (isProduceEnable()) {
				if (checkWhetherExceedMax(cache.produceCount)) {
					DialogUtil.showConfrimAlertDlg(R.string.alert_produce_count_exceed);
				} else {
					Log.d("AbstractGoeDialog", "begin to produce : building id = " + mBuildingId + ", produce count = " + cache.produceCount);
					TickManager.getInstance().getGameDataLogic().csTraining(cache.productId, cache.produceCount);
				}
			}
			else{
				Log.d("AbstractGoeDialog", "begin to upgrade : building id = " + mBuildingId);
				TickManager.getInstance().getGameDataLogic()
						.csUpgrade(cache.productId);
			}
		}

		/**
		 * Prices the speed-up from the running tick's remaining seconds, or from the item's full
		 * time when no tick exists, then sends a speed-training request (type 1) or a
		 * speed-upgrade request (type 0).
		 */
		private void doFastUpgrade() {
			
			ItemDataCache cache = (ItemDataCache) mRootView.getTag();

			int time = cache.time;

			int useCoin;
			if (TickManager.getInstance().isExistTick(cache.productId)) { //正常建筑加速
				useCoin = FormulaUtil.updatedCoin(TickManager.getInstance().getFinishSeconds(cache.productId));
			}
			else {
				useCoin = FormulaUtil.updatedCoin(time);
			}

			int coin = useCoin;

			if (isProduceEnable()) {
				int type = 1;
				TickManager.getInstance().getGameDataLogic()
						.csSpeedTraining(type, cache.productId, coin,
								cache.produceCount);

		} else {
			int type = 0;
			TickManager.getInstance().getGameDataLogic()
					.csSpeedUpgrade(type, cache.productId, coin);
		}
     }
   }
}
