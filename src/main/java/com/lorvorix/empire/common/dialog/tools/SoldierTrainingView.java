/*
 * Shows four soldier cards in a checkable group and, for the selected card, its resource,
 * population and time costs. It also shows a count control whose seek bar and text field mirror
 * each other. One ItemDataCache holds the current selection (position, product id, count, time)
 * and is shared by refreshContentView, the seek and text listeners and doFastUpgrade. The
 * constructor runs initView, which inflates the layout, creates the cards and shows position 0.
 * Checking a card or changing the count calls the OnChangeSeekBar callback, so setUpgrageBtnStatus
 * must be called before the user interacts. Protected hooks let a subclass switch from training to
 * an upgrade mode keyed by building level.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.CommonAlertDialog;
import com.lorvorix.empire.common.dialog.buildings.SoldierCardView;
import com.lorvorix.empire.common.manager.TickManager;
import com.lorvorix.empire.common.util.DateUtil;
import com.lorvorix.empire.common.util.FormulaUtil;
import com.lorvorix.empire.common.view.XRadioCheckableGroup;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.xml.ItemData;

import java.util.HashMap;
import java.util.Map;

public class SoldierTrainingView extends LinearLayout implements View.OnClickListener, XRadioCheckableGroup.OnCheckedChangeListener {
	public static final String TAG = "SoldierTrainingView";
	protected static final boolean DBG = true;
	/**
	 * Position last checked; refreshListView redraws the panel for this one.
	 */
	public int mSelectedPosition = 0;
	protected Context mContext;
	View basicBuildView;
	protected XRadioCheckableGroup mList;
	protected SeekBar mSeekbar;
	protected EditText mSeekbarText;
	private TextWatcher mCountTextWatcher;
	/**
	 * Product ids per card position, 100 to 103 by default; training mode subtracts 100 to get the
	 * item key and the seek bar index.
	 */
	private int[] mProductIds;
	private Map<Integer, ItemData> mItemDataMap;
	/**
	 * Created by the first refreshContentView and reused for every later selection; it is also set
	 * as the tag of the cost layout.
	 */
	private ItemDataCache mCache;
	private View mCloseBtn;
	private OnChangeSeekBar mUpgrageOnChange; //升级按钮的状态
	private Map<Integer, TickManager.TickObserver> observerCache;
	/**
	 * Number of cards created; each position needs an entry in mProductIds, because
	 * refreshContentView throws for a position past its end.
	 */
	private static final int COUNT_MAX = 4;	//项数目

	/**
	 * Called when the count changes, by dragging or typing, and when a card is checked.
	 */
	public interface OnChangeSeekBar {
		void onUpgrageBtnSeekBar(int currentProgress);

		void onSelectSoldier(int selectedIndex);
	}

	public SoldierTrainingView(Context context) {
		super(context);
		mContext = context;
		observerCache = new HashMap<Integer, TickManager.TickObserver>();
		initView();
	}

	public void setColseBtn(View closeBtn) {
		mCloseBtn = closeBtn;
	}

	public SeekBar getSeekBar() {
		return this.mSeekbar;
	}

	public EditText getEditText() {
		return this.mSeekbarText;
	}

	public XRadioCheckableGroup getGroupViewList() {
		return this.mList;
	}

	/**
	 * 调整资源折行问题
	 */
	private void adjustResourceText() {
		LinearLayout resTextListLayout = (LinearLayout) basicBuildView.findViewById(R.id.resource_text_list);
		AppData.getInstance().getSystemData().getScaleWidth();
		int childCount = resTextListLayout.getChildCount();
		LinearLayout.LayoutParams lpNoClockView = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, 0.15f);
		LinearLayout.LayoutParams lpClockView = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Every TextView except the last child gets full width with weight 0.15 and no minimum
		// width; the last child keeps its wrapped size.
		for (int i = 0; i < childCount; i++) {
			View childView = resTextListLayout.getChildAt(i);
			if (childView instanceof TextView) {
				TextView tv = ((TextView) childView);
				tv.setMinimumWidth(0);
				tv.setMinWidth(0);
				if (i != (childCount - 1))
					tv.setLayoutParams(lpNoClockView);
				else
					tv.setLayoutParams(lpClockView);
			}
		}
	}

	protected void initView() {
		mProductIds = getProductIds();
		mItemDataMap = getItemDataList();
		// With no item data the view stays empty and basicBuildView stays null; the other methods
		// read it and rely on this not happening.
		if (mItemDataMap == null || mItemDataMap.isEmpty()) { // 内容实体为空的话，不需要显示就应该退出了。
			return;
		}
		basicBuildView = LayoutInflater.from(mContext).inflate(R.layout.basics_radiocheck_dialog_view, null);
		this.removeAllViews();
		this.addView(basicBuildView);
		mList = (XRadioCheckableGroup) basicBuildView.findViewById(R.id.basics_item_list);
		// Card checks come back through OnCheckedChangeListener below.
		mList.setOnCheckedChangeListener(this);
		adjustResourceText();
		bindHeaderView(basicBuildView);
		// item list init.
		initListView();
	}
	public void refreshListView() { //刷新到数据上。
		int size = mList.getChildCount();
		// Each card reloads its own data by position, then the cost panel is redrawn for the
		// remembered selection.
		for (int i = 0; i < size; i++) {
			SoldierCardView resItemView = (SoldierCardView)mList.getChildAt(i);
			resItemView.refreshSoldierInfo(i);
		}
		refreshContentView(mSelectedPosition);
	}
	private void initListView() {
		SoldierCardView resItemView;
		// Clears the checked card before the old cards are removed.
		mList.setCheckedChild(null);
		mList.removeAllViews();
		for (int i=0; i<COUNT_MAX; i++) {
			// Card position i matches mProductIds[i].
			resItemView = new SoldierCardView(getContext(), i);
			mList.addView(resItemView);
		}
		refreshContentView(0); //默认选中第一项

	}
	public void setSoldierView(){ // 有关士兵招募的显示。
		basicBuildView.findViewById(R.id.header).setVisibility(View.GONE);
		basicBuildView.findViewById(R.id.item_upgrade_progress).setVisibility(View.GONE);
		basicBuildView.findViewById(R.id.product_count_layout).setVisibility(View.VISIBLE);
		basicBuildView.findViewById(R.id.padding_left_view).setVisibility(View.GONE);
		basicBuildView.findViewById(R.id.padding_right_view).setVisibility(View.GONE);
	}
	protected Map<Integer, ItemData> getItemDataList() {
		return AppData.getInstance().getItemList().getSoldiers();
	}

	protected void bindHeaderView(View headView) {
	}

	protected void bindResourceView() {

	}

	protected int getItemIcon(int index) {
		return R.drawable.crop_origin;
	}

	protected boolean isProduceEnable() {
		return true;
	}

	protected int[] getProductIds() {
		return new int[] { 100, 101, 102, 103 };
	}

	protected boolean isItemUpgradeTextEnable() {
		return false;
	}

	protected int getBuildingLevelByIndex(int index) {
		return 0;
	}

	protected void setBuildingLevelByIndex(int index, int level) {

	}

	protected void onFirstItemUpgradeBtnClicked() {
	}

	protected void onFirstItemFastUpgradeBtnClicked() {
	}

	@Override
	public void onClick(View v) {
	}

	public void doFastUpgrade() {
		// mCache.time holds the item's per-unit time after a selection, and per-unit time times
		// count once the count text changes.
		int time = mCache.time;
		final boolean _isProduceEnable = isProduceEnable();
		int coin = 0;
		if (_isProduceEnable) { //产兵。
			// When a tick already runs for this product, the price comes from its remaining
			// seconds instead of the cached time.
			if (TickManager.getInstance().isExistTick(mCache.productId)) //如果训练的东西存在！
				coin = FormulaUtil.updatedCoin(TickManager.getInstance().getFinishSeconds(mCache.productId));
			else
				coin = FormulaUtil.updatedCoin(time);
		}
		else{ //升级
			if (TickManager.getInstance().isExistTick(mCache.productId)) //这个是还在cd的时间快速升级。
				coin = FormulaUtil.updatedCoin(TickManager.getInstance().getFinishSeconds(mCache.productId));
			else
				coin = FormulaUtil.updatedCoin(time);
		}
		// Copied to a final local so the confirm handler charges the same amount that the message
		// shows.
		final int gold = coin;
		CommonAlertDialog.Builder dialog = new CommonAlertDialog.Builder(mContext);
		dialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (_isProduceEnable) {
					// The training speed-up also sends the cached count; the upgrade path sends
					// only the id and the price.
					TickManager.getInstance().getGameDataLogic().csSpeedTraining(1, mCache.productId, gold, mCache.produceCount);
				}
				else
					TickManager.getInstance().getGameDataLogic().csSpeedUpgrade(0, mCache.productId, gold);
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton(R.string.cancel_btn_label, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		if (_isProduceEnable) {
			dialog.setMessage(mContext.getString(R.string.produce_by_cash_confirm, gold));
		} else {
			dialog.setMessage(mContext.getString(R.string.upgrade_by_cash_confirm, gold));
		}
		dialog.show();
	}
	public void setUpgrageBtnStatus(OnChangeSeekBar upgrageOnChange) {
		mUpgrageOnChange = upgrageOnChange;
	}
	private class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			EditText countTextView = (EditText) basicBuildView.findViewById(R.id.product_count_text);
			// Writing the text fires the text watcher, which stores the same value and sets the
			// progress with this listener detached, so the exchange stops there.
			countTextView.setText(String.valueOf(progress));
			mCache.produceCount = progress;
			// Requires setUpgrageBtnStatus to have been called first.
			mUpgrageOnChange.onUpgrageBtnSeekBar(progress);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}
	private int getSeekBarMax(int index) {
		return FormulaUtil.canDoSoldierCount(index);
	}
	@Override
	public void OnCheckedChangeListener(XRadioCheckableGroup group) {
		// Only SoldierCardView children are handled; other checked children are ignored.
		if (group.getCheckedChild() instanceof SoldierCardView) {
			SoldierCardView checkedChild = (SoldierCardView) group.getCheckedChild();
			int position = checkedChild.getPosition();
			mSelectedPosition = position;
			refreshContentView(position); //信息加载到页面上
			mUpgrageOnChange.onSelectSoldier(position);
		}
	}

	private void refreshContentView(int index) {
		// If the seek bar already has a listener from an earlier refresh and its progress was
		// non-zero, this reset runs onProgressChanged, which sets mCache.produceCount and the
		// count text to 0 before the new item is shown.
		resetSeekbar();
		View countLayout = basicBuildView.findViewById(R.id.upgrade_res_layout);
		if (mCache == null) {
			mCache = new ItemDataCache();
		}
		int productId = -1;
		if (mProductIds != null) {
			// E.g. position 4 with the four default ids throws here.
			if (index > mProductIds.length - 1)
				throw new IllegalArgumentException("product count is different with list item's count. position=" + index + " products count=" + mProductIds.length);
			productId = mProductIds[index];
		}

		mCache.index = index;
		mCache.productId = productId;
		ItemData item = null;
		if (mItemDataMap != null && !mItemDataMap.isEmpty()) {
			if (isProduceEnable()) {
				// E.g. card 2 has id 102 and so reads item key 2.
				int itemKey = productId - 100;
				// A missing key is only logged; the lookup still runs.
				if (!mItemDataMap.containsKey(itemKey))
					Log.e(TAG, "invalid key " + itemKey + " for mItemDataMap");
				item = mItemDataMap.get(itemKey);
				countLayout.setTag(mCache);
			} else {
				// Upgrade mode looks the item up by the level the subclass reports for this
				// position.
				int level = getBuildingLevelByIndex(index);
				mCache.level = level;
				item = mItemDataMap.get(level);
				countLayout.setTag(mCache);
			}
			mCache.time = item.getTime(); //训练的时间。
		}
		// Per-unit time captured for the text watcher built below; each refresh replaces that
		// watcher, so only the latest item's time is used.
		final int fBaseTime = item.getTime();
		TextView productiongressText = (TextView) countLayout.findViewById(R.id.item_upgrade_progress);
		TextView woodResText = (TextView) countLayout.findViewById(R.id.wood_text);
		TextView stoneResText = (TextView) countLayout.findViewById(R.id.stone_text);
		TextView ironResText = (TextView) countLayout.findViewById(R.id.iron_text);
		TextView cropResText = (TextView) countLayout.findViewById(R.id.crop_text);
		TextView costPersonText = (TextView) countLayout.findViewById(R.id.person_text);
		TextView timeText = (TextView) countLayout.findViewById(R.id.time_text);

		mSeekbar = (SeekBar) basicBuildView.findViewById(R.id.seek);
		mSeekbarText = (EditText) basicBuildView.findViewById(R.id.product_count_text);

		int costPerson = 1;
		if (isItemUpgradeTextEnable()) {
			productiongressText.setVisibility(View.VISIBLE);
			// E.g. with maxLv 10, levels up to 8 show the next level and the population
			// difference, while level 9 counts as the top and costs 0 people.
			if (item.getLevel() < (item.getMaxLv() - 1)) { //当前不是最高等级。
				ItemData nextLevelItem = mItemDataMap.get((item.getLevel() + 1)); //获取下一等级的itemdata内容
				productiongressText.setText("Lv" + item.getLevel() + " " + item.getRate() + "/h" + "-->" + "Lv" + nextLevelItem.getLevel() + " " //
								+ nextLevelItem.getRate() + "/h");
				costPerson = nextLevelItem.getPerson() - item.getPerson(); //从下一等级减去当前人口。
			} else {
				productiongressText.setText("Lv" + item.getLevel() + " " + item.getRate() + "/h");
				costPerson = 0;
			}
		} else
		{
			costPerson = 1;
		}
		// Each cost is drawn red (0xFFFF0000) when it exceeds the city's stock, otherwise orange
		// (0xFFE89300).
		if (item.getWood() > AppData.getInstance().getCityInfo().getWood()) //所需木头比现有的木头多的话
			woodResText.setTextColor(0xFFFF0000);
		else
			woodResText.setTextColor(0xFFE89300);
		woodResText.setText(String.valueOf(item.getWood()));
		if (item.getStone() > AppData.getInstance().getCityInfo().getStone())
			stoneResText.setTextColor(0xFFFF0000);
		else
			stoneResText.setTextColor(0xFFE89300);
		stoneResText.setText(String.valueOf(item.getStone()));
		if (item.getIntiron() > AppData.getInstance().getCityInfo().getIron())
			ironResText.setTextColor(0xFFFF0000);
		else
			ironResText.setTextColor(0xFFE89300);
		ironResText.setText(String.valueOf(item.getIntiron()));
		if (item.getCrop() > AppData.getInstance().getCityInfo().getCrop())
			cropResText.setTextColor(0xFFFF0000);
		else
			cropResText.setTextColor(0xFFE89300);
		cropResText.setText(String.valueOf(item.getCrop()));
		if (costPerson > AppData.getInstance().getCityInfo().getFreePerson())
			costPersonText.setTextColor(0xFFFF0000);
		else
			costPersonText.setTextColor(0xFFE89300);
		costPersonText.setText(String.valueOf(costPerson));
		// Item time is in seconds and is multiplied by 1000 for the millisecond formatter.
		timeText.setText(DateUtil.changeMillisToTime(item.getTime() * 1000)); //时间的文字显示。

		if (isProduceEnable()) {
			mSeekbar.setProgress(mCache.produceCount);
			mSeekbarText.setText(String.valueOf(mCache.produceCount)); //seekbar的进度对应的也是训练的数目

			// While a tick exists for this product the count controls are hidden, so no new count
			// can be entered.
			if (TickManager.getInstance().isExistTick(mCache.productId)) { //士兵正在训练/处于cd.
				mSeekbar.setVisibility(View.INVISIBLE);
				mSeekbarText.setVisibility(View.INVISIBLE);
			} else {
				mSeekbar.setVisibility(View.VISIBLE);
				mSeekbarText.setVisibility(View.VISIBLE);
			}

		}
		mSeekbarText.setText(String.valueOf(mCache.produceCount));
		View countControlLayout = basicBuildView.findViewById(R.id.product_count_layout);
		if (isProduceEnable()) {
			countControlLayout.setVisibility(View.VISIBLE);
			// The maximum comes from FormulaUtil for index 0 to 3.
			mSeekbar.setMax(getSeekBarMax(productId - 100)); //根据资源算出能够建造的最大数量。
			SeekBarChangeListener ls = new SeekBarChangeListener(); // seek bar ,
																	// listener.
			mSeekbar.setOnSeekBarChangeListener(ls);
			
			// Removes the previous watcher so only one watcher, holding the current base time,
			// stays attached.
			if (mCountTextWatcher != null)
				mSeekbarText.removeTextChangedListener(mCountTextWatcher);
			mCountTextWatcher = new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					SeekBar seekbar = (SeekBar) basicBuildView.findViewById(R.id.seek);
					EditText seekbarText = (EditText) basicBuildView.findViewById(R.id.product_count_text);
					String tmp = s.toString(); //获取editText中的内容。
					boolean needUpdateText = false;
					int value = 0;
					if (tmp.length() > 0) {
						value = Integer.parseInt(tmp);
						// E.g. with max 50, typing 80 stores 50 and rewrites the text.
						if (value > seekbar.getMax()) { //只能输入seekbar.max以内的数字
							value = seekbar.getMax();
							needUpdateText = true;
						}
						// Non-canonical input such as 07 is rewritten as 7; the rewrite runs this
						// method once more, where the text already matches and nothing is written.
						if(!tmp.equals(String.valueOf(value))){
							needUpdateText= true;
						}
					} else {
						value = 0;
						needUpdateText = true;
					}

					mCache.produceCount = value;
					// E.g. a base time of 30 s and a count of 5 give 150 s, which doFastUpgrade
					// prices.
					mCache.time = fBaseTime * mCache.produceCount;
					if (needUpdateText) {
						seekbarText.setText(String.valueOf(value));
						seekbarText.setSelection(String.valueOf(value).length());
					}
					// Detached so that setProgress does not call onProgressChanged and write the
					// text again.
					seekbar.setOnSeekBarChangeListener(null); //更新进度时不触发监听
					seekbar.setProgress(value);
					seekbar.setOnSeekBarChangeListener(new SeekBarChangeListener());
					mUpgrageOnChange.onUpgrageBtnSeekBar(value);
				}
			};
			mSeekbarText.addTextChangedListener(mCountTextWatcher);
		} else {
			countControlLayout.setVisibility(View.GONE);
		}
		// On every refresh this hides the header, progress text and side paddings and shows the
		// count layout.
		setSoldierView();
	}

	/**
	 * 获取seek bar选择的数值。
	 */
	public int getSeekBarValue(){
		// Reads the widget directly, not mCache.
		SeekBar seekbar = (SeekBar) basicBuildView.findViewById(R.id.seek);
		return seekbar.getProgress();
	}

	public void resetSeekbar() {
		SeekBar seekbar = (SeekBar) basicBuildView.findViewById(R.id.seek);
		seekbar.setProgress(0);
	}

	private class ItemDataCache {
		public int index;

		public int level;

		public int productId;

		public int time;

		public int produceCount;
	}
	public void onTickFinish(Object item) {
		int uuid = -1;
		// Only Integer items are handled; a matching product id redraws all cards and the selected
		// panel once.
		if (item instanceof Integer)
			uuid = (Integer) item;
		else
			return;
		int count = this.getProductIds().length;
		for (int i = 0; i < count; i++) {
			if (uuid == getProductIds()[i]) {
				refreshListView();
				break;
			}
		}
	}
}
