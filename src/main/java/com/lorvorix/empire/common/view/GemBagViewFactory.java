/*
 * Builds paged grid views of gem items on top of AbsGridPagerView. SimpleGemBagView draws each
 * cell from the item at that page and position, and opens gem info on a long press.
 * AutoGetDataGemBagView asks DiamondExplorerLogic for the bag in onOpen. When its handler gets
 * N_GEM_OPEN_QUEST, it copies, filters and sorts the shared AppData gem list and hands it to the
 * grid; its add and remove calls also change that shared list. HeroEquipGemGrids shows one hero's
 * gems and locks the slots past the hero's equip limit.
 */
package com.lorvorix.empire.common.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.constant.NotificationConst;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.view.items.ItemImageView;
import com.lorvorix.empire.common.view.items.ItemInfoLayerHelper;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.GemItemData;
import com.lorvorix.empire.data.GemItemDataHelper;
import com.lorvorix.empire.data.HeroData;
import com.lorvorix.empire.logic.DiamondExplorerLogic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 用来构造宝石背包的预定义视图（Predefined GemBagView）
 */
public abstract class GemBagViewFactory {
	
	/**
	 * Used only in createGemBagView, where it is added to the gem count before dividing by the
	 * cells per page.
	 */
	public static final int MAX_GEM_BAG_COUNT = 60;
	
	/**
	 * 返回一个不自动获取数据的GemBagView
	 */
	public static AbsGridPagerView<GemItemData> createWithNoneDataSet(int pages, int raw, int column) {
		// The returned view never loads data by itself; the caller must hand it items, and its
		// onOpen and onClose do nothing.
		return new SimpleGemBagView(GameContext.getActivityInstance(), pages, raw, column);
		
	}
	
	public static AbsGridPagerView<GemItemData> createWithNoneDataSet(int raw, int column) {
		return new SimpleGemBagView(GameContext.getActivityInstance(), 1, raw, column);
	}
	
	/**
	 * 创建宝石背包视图，该视图自动获取数据，不需要用户显式初始化数据集，如果有数据更新会自动刷新
	 */
	public static AbsGridPagerView<GemItemData> createGemBagView(int row, int column, 
			boolean filterEquiped, 
			Comparator<GemItemData> comparator) {
		int gems = GemItemDataHelper.getGemsFromHero();
		// Example: 10 gems in a 4 by 5 grid give (10 + 59) / 20 + 1 = 3 + 1 = 4 pages; row times
		// column must not be zero, or the integer division throws ArithmeticException.
		int page = (gems + MAX_GEM_BAG_COUNT - 1) / (row * column) + 1;
		
		// The filter flag and comparator take effect only later, when prepareDataSet runs after
		// onOpen's request is answered.
		AutoGetDataGemBagView view = new AutoGetDataGemBagView(GameContext.getActivityInstance(), page, row, column);
		view.setShouldFilterEquipedGems(filterEquiped);
		view.setComparator(comparator);
		return view;
	}
	
	/**
	 * Shared cell renderer; it registers itself as its own long-press listener in the constructor,
	 * so subclasses get gem info on long press without extra setup.
	 */
	private static class SimpleGemBagView extends AbsGridPagerView<GemItemData> implements AbsGridPagerView.OnPageItemLongClickListener<GemItemData> {
		
		public SimpleGemBagView(Context context, int pages, int raw, int column) {
			super(context, pages, raw, column);
			setOnItemLongClickListener(this);
		}

		@Override
		public void onOpen() {
			
		}

		@Override
		public void onClose() {
			
		}

		@Override
		protected View getGridItemView(int page, int position, View convertView, ViewGroup parent) {
			View layout = null;
			// Cells are recycled: one is inflated and sized to the gem_bag_item dimensions only
			// when there is no convertView, so each branch below must reset what it shows.
			if (convertView == null) {
				layout = View.inflate(mContext, R.layout.gem_bag_grid_item, null);
				int itemWidth = CommonUtil.getDimenSize(R.dimen.gem_bag_item_width);
				int itemHeight = CommonUtil.getDimenSize(R.dimen.gem_bag_item_height);
				AbsListView.LayoutParams rlp = new AbsListView.LayoutParams(itemWidth, itemHeight);
				layout.setLayoutParams(rlp);
			} else {
				layout = convertView;
			}
			
			ItemImageView icon = (ItemImageView) layout.findViewById(R.id.bag_item_icon);
			icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			TextView levelLabel = (TextView) layout.findViewById(R.id.bag_item_count);
			ImageView equipedImage = (ImageView) layout.findViewById(R.id.gem_equiped);
			ImageView lockImage = (ImageView) layout.findViewById(R.id.bag_item_lock);
			
			if (getItemInBag(page, position) != null) {
				GemItemData item = getItemInBag(page, position);
				// 矿物图标
				icon.setItemType(item.getType());
				icon.setImageResource(GemItemDataHelper.getDrawableResId(item.getType(), item.getStar()));
				levelLabel.setText("Lv" + String.valueOf(item.getLevel()));
				// Level 0 and unlocked is drawn as an empty slot, a locked item shows only the
				// lock image, and anything else shows icon and level badge; the equipped mark set
				// here is then overwritten by the check below.
				if(item.getLevel() == 0 && !item.isLock()){
					levelLabel.setBackgroundDrawable(null);
					levelLabel.setText(null);
					icon.setItemType(0);
					icon.setImageDrawable(null);
					equipedImage.setVisibility(View.INVISIBLE);
					lockImage.setVisibility(View.INVISIBLE);
				}else if(item.isLock()){
					icon.setVisibility(View.INVISIBLE);
					equipedImage.setVisibility(View.INVISIBLE);
					levelLabel.setVisibility(View.INVISIBLE);
					lockImage.setVisibility(View.VISIBLE);
				}else{
					icon.setVisibility(View.VISIBLE);
					equipedImage.setVisibility(View.VISIBLE);
					levelLabel.setVisibility(View.VISIBLE);
					levelLabel.setBackgroundResource(R.drawable.gem_lvbg);
					lockImage.setVisibility(View.INVISIBLE);
				}
				// 是否穿戴
				equipedImage.setVisibility(!item.isLock() && item.getLevel() != 0 && item.getHeroid() > 0 ? View.VISIBLE : View.INVISIBLE);
				
				// Runs last, so for this type the level label is hidden even in the branch that
				// just made it visible.
				if(item.getType() == 103) {// 该类型不显示等级
					levelLabel.setVisibility(View.GONE);
				} 
			} else {
				levelLabel.setBackgroundDrawable(null);
				levelLabel.setText(null);
				icon.setItemType(0);
				icon.setImageDrawable(null);
				equipedImage.setVisibility(View.INVISIBLE);
				lockImage.setVisibility(View.INVISIBLE);
			}
			return layout;
		}
		
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, GemItemData data) {
			ItemInfoLayerHelper.showGemInfo(view, data);
			return true;
		}
		
	}

	/**
	 * Keeps in dataSet a working copy of the gem list held by AppData, rebuilt each time the bag
	 * reply arrives.
	 */
	private static class AutoGetDataGemBagView extends SimpleGemBagView {
		private List<GemItemData> dataSet = new ArrayList<GemItemData>();
		private boolean shouldFilterEquipedGems;
		private Comparator<GemItemData> mComparator;
		
		private MyHandler mHandler = new MyHandler();
		/**
		 * Field initializers run in order, so mHandler already exists when it is passed to
		 * DiamondExplorerLogic; the Handler is bound to the looper of the thread that builds the
		 * view.
		 */
		private DiamondExplorerLogic mLogic = new DiamondExplorerLogic(mHandler);
		public AutoGetDataGemBagView(Context context, int pages, int raw, int column) {
			super(context, pages, raw, column);
		}
		
		public void setShouldFilterEquipedGems(boolean value) {
			shouldFilterEquipedGems = value;
		}
		
		public void setComparator(Comparator<GemItemData> comparator) {
			mComparator = comparator;
		}
		
		@Override
		public boolean addData(GemItemData data) {
			// The item enters the shared AppData list before the grid, whether or not
			// super.addData accepts it.
			AppData.getInstance().getGemList().add(data);
			boolean value = super.addData(data);
			if (value) {
				if (mComparator != null) {
					// Resorts only the local dataSet copy with the caller's comparator, and only
					// when the add succeeded.
					Collections.sort(dataSet, mComparator);
				}
			}
			return value;
		}
		@Override
		public GemItemData removeDataAt(int index) {
			GemItemData data = super.removeDataAt(index);
			// The item returned by the grid is what gets removed from the shared list, so the grid
			// removal must come first here, unlike in removeData below.
			AppData.getInstance().getGemList().remove(data);
			return data;
		}
		@Override
		public GemItemData removeData(GemItemData data) {
			AppData.getInstance().getGemList().remove(data);
			return super.removeData(data);
		}
		
		@Override
		public void onOpen() {
			mLogic.csGemBagItemList();
		}
		
		private void prepareDataSet() {
			// Clearing first keeps repeated replies from stacking duplicate items in the copy.
			dataSet.clear();
			dataSet.addAll(AppData.getInstance().getGemList());
			if(shouldFilterEquipedGems) {
				GemItemDataHelper.filterEquipedData(dataSet);
			}
			if (mComparator != null) {
				Collections.sort(dataSet, mComparator);
			}
			onReceiveData(dataSet);
		}
		
		@Override
		public void onClose() {
			mLogic.removeEvent();
		}
		
		private class MyHandler extends Handler {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// 背包宝石列表返回后刷新数据
				if (msg.what == NotificationConst.N_GEM_OPEN_QUEST) {
					prepareDataSet();
				}
			}
		}
	}
	
	/**
	 * 创建宝石镶嵌界面
	 */
	public static HeroEquipGemGrids createHeroEquipGemGrids(int row, int column) {
		int page = 1;
		
		return new HeroEquipGemGrids(GameContext.getActivityInstance(), page, row, column);
	}

	public static class HeroEquipGemGrids extends SimpleGemBagView {
		private HeroData mHero;
		private int itemWidth;
		private int itemHeight;
		
		public HeroEquipGemGrids(Context context, int pages, int raw,
				int column) {
			super(context, pages, raw, column);
			itemWidth = CommonUtil.getDimenSize(R.dimen.gem_bag_item_width);
			itemHeight = CommonUtil.getDimenSize(R.dimen.gem_bag_item_height);
		}
		
		public void setHeroData(HeroData data) {
			mHero = data;
			if(mHero != null) {
				// 显示宝石镶嵌
				onReceiveData(mHero.getGemList());
			} else {
				clearAll();
			}
		}
		
		/**
		 * 定制宝石镶嵌位置的Item宽高
		 */
		public void setGridSize(int width, int height) {
			// Only cells inflated after this call get the new size, because recycled cells keep
			// the layout params they were given.
			itemWidth = width;
			itemHeight = height;
		}
		
		@Override
		protected View getGridItemView(int page, int position, View convertView, ViewGroup parent) {
			View layout = null;
			if (convertView == null) {
				layout = View.inflate(mContext, R.layout.gem_bag_grid_item, null);
				AbsListView.LayoutParams rlp = new AbsListView.LayoutParams(itemWidth, itemHeight);
				layout.setLayoutParams(rlp);
			} else {
				layout = convertView;
			}
			// 清除Tag
			layout.setTag(null);
			
			ItemImageView icon = (ItemImageView) layout.findViewById(R.id.bag_item_icon);
			icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			TextView levelLabel = (TextView) layout.findViewById(R.id.bag_item_count);
			ImageView equipedImage = (ImageView) layout.findViewById(R.id.gem_equiped);
			ImageView lockImage = (ImageView) layout.findViewById(R.id.bag_item_lock);
			
			// 查找镶嵌位数
			int equipLimit = mHero == null ? 0 : mHero.getEquipLimit();
			
			// 显示
			if (getItemInBag(page, position) != null) {
				GemItemData item = getItemInBag(page, position);
				// 矿物图标
				icon.setItemType(item.getType());
				icon.setImageResource(GemItemDataHelper.getDrawableResId(item.getType(), item.getStar()));
				
				levelLabel.setText("Lv" + String.valueOf(item.getLevel()));
				levelLabel.setBackgroundResource(R.drawable.gem_lvbg);
				// 不允许显示宝石详情
				icon.setItemType(0);
				
				// Every filled slot shows the equipped mark and hides the lock, whatever the
				// item's own lock flag or hero id.
				equipedImage.setVisibility(View.VISIBLE);
				lockImage.setVisibility(View.INVISIBLE);
				
				// 该类型不显示等级
				if(item.getType() == 103) {
					levelLabel.setVisibility(View.GONE);
				} else {
					levelLabel.setVisibility(View.VISIBLE);
				}
			} else {
				// Slots below the equip limit are open, and the rest are locked. With a limit of
				// 2, positions 0 and 1 show empty, 2 shows the lock and gets the "locked" tag, and
				// 3 shows the lock with no tag. A null hero gives a limit of 0.
				if(equipLimit > position) {
					levelLabel.setBackgroundDrawable(null);
					levelLabel.setText(null);
					icon.setItemType(0);
					icon.setImageDrawable(null);
					equipedImage.setVisibility(View.INVISIBLE);
					lockImage.setVisibility(View.INVISIBLE);
				} else {
					levelLabel.setBackgroundDrawable(null);
					levelLabel.setText(null);
					icon.setItemType(0);
					icon.setImageDrawable(null);
					equipedImage.setVisibility(View.INVISIBLE);
					lockImage.setVisibility(View.VISIBLE);
					// 只有第三格显示lock时才设置Tag
					if(position == 2){
						layout.setTag("locked");
					}else{
						layout.setTag(null);
					}
				}
			}
			return layout;
		}
		
	}
}
