/*
 * Shows a row of hero slot item views. The child at index i is backed by the XHeroSlot at index i
 * of mHeroSlotList and gets view id i, so a click can find its slot. setHerosConfig rebuilds both
 * lists together, and refreshView binds each child through bindHeroItemView, whose layout depends
 * on the current mode. A click highlights the slot and notifies the listener. Unless the view is
 * read-only, the click also opens a hero selection page in the dialog set by setDialog, first
 * fetching the hero list through HeroLogic and HerosHandler if it has not loaded yet. Confirming a
 * selection replaces the configuration and, when formations are switched on, opens an ordering
 * page before returning.
 */
package com.lorvorix.empire.common.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.AbstractGoeDialog;
import com.lorvorix.empire.common.dialog.tools.AbsHeroSelectView;
import com.lorvorix.empire.common.dialog.tools.HeroFormation;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.HeroData;
import com.lorvorix.empire.logic.HeroLogic;

import java.util.ArrayList;
import java.util.List;

/**
 * 武将配置混合界面
 * 
 */
public class HerosConfigView extends LinearLayout implements View.OnClickListener {
	private final String namespace = "http://com.lorvorix.empire";

	public static final int MODE_DEFAULT = 1;
	/**
	 * MODE_COMPLEX shares the value 1 with MODE_DEFAULT, so the two behave identically everywhere
	 * the mode is checked.
	 */
	public static final int MODE_COMPLEX = MODE_DEFAULT;
	public static final int MODE_STRENGTHEN = 2;
	public static final int MODE_PVE = 3;
	public static final int MODE_ARENA = 4;
	public static final int MODE_COMPOUND = 5;
	public static final int MODE_HERO = 6;
	public static final int MODE_HERO_CARD = 7;

	private final static String TAG = "HerosConfigView";
	/**
	 * Kept parallel to the child views: removeAllViews clears it and addHeroSlot appends to both,
	 * so slot i matches child i as long as children are only added through addHeroSlot.
	 */
	private List<XHeroSlot> mHeroSlotList = new ArrayList<HerosConfigView.XHeroSlot>();
	private boolean isConfigReadonly = false;// 是否只是显示配置，如果是，点击无效
	private boolean isHeroDataLoaded = false;// 武将数据是否已经加载，如果已加载，不需要再从网络请求
	private int mMode = MODE_DEFAULT;

	private IHeroSelectListener mOnHeroSelectListener;
	private HerosHandler mHandler;
	private HeroLogic mLogic;

	public interface IHeroSelectListener {
		public void onSelectedHeroSlot(XHeroSlot heroSlot);
	}

	private AbstractGoeDialog mDialog;

	/**
	 * The child view last highlighted; the next click or setSelected resets its background before
	 * another view is highlighted.
	 */
	private View mLastFocuedView;

	/** 原来上阵顺序 */
	private List<Integer> mOriginalArray = new ArrayList<Integer>();

	public void setMode(int mode) {
		this.mMode = mode;
	}

	public void setOnHeroSelectListener(IHeroSelectListener listener) {
		mOnHeroSelectListener = listener;
	}

	/**
	 * Detaches the HeroLogic event registration; the handler calls this as soon as the hero list
	 * message arrives, before opening the selection page.
	 */
	public void unregisterListener() {
		if (mLogic != null) {
			mLogic.removeEvent();
		}
	}

	public HerosConfigView(Context context) {
		super(context);
		init();
	}

	public HerosConfigView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Starts with four empty slots, the same minimum that setHerosConfig keeps.
	 */
	private void init() {
		for (int i = 0; i < 4; i++) {
			addEmptyHeroSlot();
		}
		refreshView();
	}

	public void setDialog(AbstractGoeDialog dialog) {
		mDialog = dialog;
	}

	@Override
	public void onClick(View v) {
		if (mLastFocuedView != null) {
			setItemViewStateDrawable(mLastFocuedView, false);
		}
		setItemViewStateDrawable(v, true);
		mLastFocuedView = v;
		if (mOnHeroSelectListener != null) {
			mOnHeroSelectListener.onSelectedHeroSlot(mHeroSlotList.get(v.getId()));
		}

		if (!isConfigReadonly) {
			// An editable view must have a dialog before its first click; read-only views never
			// need one.
			if (mDialog == null) {
				throw new IllegalStateException("Cannot flipper dialog view, please config abstractGoeDialog first.");
			}

			if (isHeroDataLoaded) {
				goToSelectHeroView();
			} else {
				// The handler and logic are created once and reused. The reply to the request
				// arrives at HerosHandler, which opens the selection page. The Handler is bound to
				// the looper of the thread running the click.
				if (mHandler == null) {
					mHandler = new HerosHandler();
					mLogic = new HeroLogic(mHandler);
				}
				mLogic.csHeroList();
			}
		}
	}

	/**
	 * These three modes use the alternate "_1" frame drawables for both the normal and the
	 * highlighted background.
	 */
	private boolean isUsingItemStyle2() {
		return mMode == MODE_HERO_CARD || mMode == MODE_STRENGTHEN || mMode == MODE_COMPOUND;
	}

	public void refreshView() {
		// Ids are reassigned on every refresh so they stay equal to child indexes; only the
		// alternate-style modes reset the background to unhighlighted here.
		for (int i = 0; i < getChildCount(); i++) {
			View heroItemView = getChildAt(i);
			heroItemView.setId(i);
			if (isUsingItemStyle2()) {
				setItemViewStateDrawable(heroItemView, false);
			}
			bindHeroItemView(heroItemView, mHeroSlotList.get(i), mMode);
		}
	}

	/**
	 * Collects heroes in slot order, skipping slots without a hero; four empty slots give an empty
	 * list.
	 */
	private List<HeroData> getAllNormalHeroListData() {
		List<HeroData> list = new ArrayList<HeroData>();
		for (XHeroSlot slot : mHeroSlotList) {
			if (slot.mHero != null) {
				list.add(slot.mHero);
			}
		}
		return list;
	}

	private void goToSelectHeroView() {
		if (mDialog == null) {
			Log.e(TAG, "mDialog is null");
		} else {

			List<HeroData> list = getAllNormalHeroListData();
			// The current heroes are handed to the selection page, which the dialog then shows
			// with its footer as the next page.
			final AbsHeroSelectView selectHeroView = AbsHeroSelectView.createHeroSelectView(mDialog, getContext(), list, 4, 5);
			final View footer = selectHeroView.getFooterView();
			mDialog.flipperNext(selectHeroView, footer);
			footer.findViewById(R.id.pve_confirm_btn).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// An empty selection only shows a toast and leaves the page open.
					if (!selectHeroView.getSelectedHero().isEmpty()) {
						CloudAnalysisUitl.trackClickEvent("UI_Other", "HeroSelect", "Confirm", "Other");
						List<HeroData> selectList = selectHeroView.getSelectedHero();
						setHerosConfig(selectList);
						mOriginalArray.clear();
						for (HeroData data : selectList) {
							mOriginalArray.add(data.getHeroId());
						}
						// With formations enabled the ordering page follows; otherwise the dialog
						// returns to its first page and the slots are redrawn.
						if (AppData.getInstance().getSwitchData().isFormationEnable()) {
							goHeroFormationView();
						} else {
							mDialog.flipperBackAll();
							refreshView();
						}

					} else {
						DialogUtil.showToast(R.string.please_select_hero_to_march_tips);
					}
				}

			});
		}
	}

	/**
	 * @return the originalArray
	 */
	public List<Integer> getOriginalArray() {
		return mOriginalArray;
	}

	/** 跳转到排序界面。 */
	private void goHeroFormationView() {
		// There is nothing to order when no slots exist.
		if (mHeroSlotList == null || mHeroSlotList.isEmpty()) {
			return;
		}
		List<HeroData> heroList = getAllNormalHeroListData();
		// The ordering page is built from the same list of HeroData objects that is sorted and
		// reapplied on confirm.
		HeroFormation formationView = new HeroFormation(mDialog.getContext(), heroList);
		mDialog.flipperNext(formationView.getMainView(), formationView.getFooterView());
		formationView.getFooterView().findViewById(R.id.confirm).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.flipperBackAll();
				mDialog.flipperBackAll();
				// The sort reorders heroList in place, and setHerosConfig then rebuilds the slots
				// in that order.
				HeroData.sortByFormation(heroList);
				setHerosConfig(heroList);
				refreshView();
			}
		});
	}

	@Override
	public void removeAllViews() {
		mHeroSlotList.clear();
		super.removeAllViews();
	}

	private View getNewSlotView() {
		return View.inflate(getContext(), R.layout.pve_fighter_item, null);
	}

	public void addEmptyHeroSlot() {
		addHeroSlot(new XHeroSlot());
	}

	public void addLockedHeroSlot() {
		addHeroSlot(new XHeroSlot(XHeroSlot.SLOT_LOCKED));
	}

	/**
	 * The new view's id is its index in the slot list, and this view handles its clicks.
	 */
	public void addHeroSlot(XHeroSlot slot) {
		mHeroSlotList.add(slot);
		View slotView = getNewSlotView();
		slotView.setId(mHeroSlotList.size() - 1);
		slotView.setOnClickListener(HerosConfigView.this);
		addView(slotView);
	}

	public int getSlotSize() {
		return mHeroSlotList.size();
	}

	/**
	 * Pads the row up to four slots and never trims it. Two heroes give two hero slots and two
	 * empty ones, six heroes give six slots, and null or empty gives four empty slots.
	 */
	public void setHerosConfig(List<HeroData> list) {
		removeAllViews();
		if (list == null || list.isEmpty()) {
			for (int i = 0; i < 4; i++) {
				addEmptyHeroSlot();
			}
			refreshView();
		} else {
			for (HeroData hero : list) {
				addHeroSlot(new XHeroSlot(hero));
			}
			for (int emptyIndex = getSlotSize(); emptyIndex < 4; emptyIndex++) {
				addEmptyHeroSlot();
			}
			refreshView();
		}
	}

	public List<HeroData> getHerosConfig() {
		return getAllNormalHeroListData();
	}

	public void setConfigReadonly(boolean value) {
		this.isConfigReadonly = value;
	}

	/**
	 * Highlights the first slot whose hero id matches and reports that slot to the listener. If
	 * none matches, the previous highlight is cleared and mLastFocuedView becomes null.
	 */
	public void setSelected(HeroData selecteHero) {
		View tempSelectedView = null;
		for (int i = 0; i < getChildCount(); i++) {
			View heroItemView = getChildAt(i);
			HeroData hero = mHeroSlotList.get(i).mHero;
			if (hero != null && hero.getHeroId() == selecteHero.getHeroId()) {
				setItemViewStateDrawable(heroItemView, true);
				tempSelectedView = heroItemView;
				if (mOnHeroSelectListener != null) {
					mOnHeroSelectListener.onSelectedHeroSlot(mHeroSlotList.get(i));
				}
				break;
			}
		}
		if (mLastFocuedView != null && mLastFocuedView != tempSelectedView) {
			setItemViewStateDrawable(mLastFocuedView, false);
		}
		mLastFocuedView = tempSelectedView;
	}

	/**
	 * Chooses one of four backgrounds from the highlight flag and whether the mode uses the
	 * alternate style.
	 */
	private void setItemViewStateDrawable(View itemView, boolean isHightLight) {
		if (isHightLight) {// true
			if (isUsingItemStyle2()) {
				itemView.setBackgroundResource(R.drawable.general_frame_pressed_1);
			} else {
				itemView.setBackgroundResource(R.drawable.general_frame_pressed);
			}
		} else {// false
			if (isUsingItemStyle2()) {
				itemView.setBackgroundResource(R.drawable.ui_btn_pve_hero_1);
			} else {
				itemView.setBackgroundResource(R.drawable.ui_btn_pve_hero);
			}
		}
	}

	/**
	 * Stores the slot as the view's tag and first hides every optional widget, so a view rebound
	 * from a hero to an empty slot shows no stale data. Empty and locked slots are checked before
	 * the hero, so a locked slot shows the lock icon even if it holds a hero.
	 */
	public static void bindHeroItemView(View heroItemView, XHeroSlot heroSlot, int viewMode) {
		heroItemView.setTag(heroSlot);

		ImageView head = (ImageView) heroItemView.findViewById(R.id.pve_fighter_head_icon);
		TextView level = (TextView) heroItemView.findViewById(R.id.pve_fighter_lv);
		level.setVisibility(View.INVISIBLE);
		TextView name = (TextView) heroItemView.findViewById(R.id.pve_fighter_name);
		name.setVisibility(View.INVISIBLE);
		ImageView troopImg = (ImageView) heroItemView.findViewById(R.id.pve_fighter_type_icon);
		troopImg.setImageDrawable(null);
		troopImg.setVisibility(View.GONE);
		TextView pve_fighter_troopslv = (TextView) heroItemView.findViewById(R.id.pve_fighter_troopslv);
		pve_fighter_troopslv.setVisibility(View.GONE);
		// 武将星级显示
		ImageView starImg = (ImageView) heroItemView.findViewById(R.id.pve_hero_star_b);
		starImg.setVisibility(View.GONE);

		TextView troopInfo = (TextView) heroItemView.findViewById(R.id.pve_fighter_strength); // 带兵
		troopInfo.setVisibility(View.GONE);

		ImageView hero_status_icon = (ImageView) heroItemView.findViewById(R.id.hero_status_icon);
		hero_status_icon.setVisibility(View.GONE);

		if (heroSlot.isEmptySlot()) {
			head.setBackgroundResource(R.drawable.icon_nohero);
		} else if (heroSlot.isLockedSlot()) {
			head.setBackgroundResource(R.drawable.lockhero);
		} else if (heroSlot.mHero != null) {
			head.setBackgroundResource(CommonUtil.getHeroHeadIconId(heroSlot.mHero.getHeadImgId()));
			level.setText(String.valueOf(heroSlot.mHero.getLevel()));
			level.setVisibility(View.VISIBLE);
			name.setVisibility(View.VISIBLE);
			name.setText(heroSlot.mHero.getName());

			int heroTroopIcon = CommonUtil.getWarTroopIconId(heroSlot.mHero.getTrooptype());
			int troopCount = heroSlot.mHero.getTroopcount();
			int totalLeadership = heroSlot.mHero.getLeadership();
			int status_id = heroSlot.mHero.getStatusImageId();
			int troopType = heroSlot.mHero.getTrooptype();
			String[] troopLevel = heroSlot.mHero.getTroopLevelString();
			// The troop type is used directly as an index into the troop level strings, so it must
			// lie within that array.
			String troopLvLabel = troopLevel[troopType];

			switch (viewMode) {
			case MODE_COMPOUND:// 合成模式
			case MODE_HERO_CARD://武将卡片
			case MODE_STRENGTHEN://升级模式
			case MODE_HERO: {//卡牌，升级，合成 状态图标显示
				hero_status_icon.setVisibility(View.VISIBLE);
				// A status id of -1 means no status drawable, so the background is cleared
				// instead.
				if (status_id != -1) {
					hero_status_icon.setBackgroundResource(status_id);
				} else {
					hero_status_icon.setBackgroundDrawable(null);
				}
				starImg.setVisibility(View.VISIBLE);
				// The star drawable is looked up by name; for example, a hero with star 3 uses
				// "star3".
				starImg.setImageResource(CommonUtil.getDrawableId("star" + heroSlot.mHero.getStar()));
			}
				break;
			default: {//其他只显示带兵，兵种头像
				troopImg.setVisibility(View.VISIBLE);
				troopImg.setImageResource(heroTroopIcon);
				troopInfo.setVisibility(View.VISIBLE);
				// Shown as troop count over leadership, for example "300/500".
				troopInfo.setText(troopCount + "/" + totalLeadership);
				pve_fighter_troopslv.setVisibility(View.VISIBLE);
				pve_fighter_troopslv.setText(troopLvLabel);
			}
				break;
			}
		}
	}

	/**
	 * A slot is empty, holds a hero, or is locked; isSelected never reports true for an empty
	 * slot.
	 */
	public static class XHeroSlot {
		public final static int SLOT_EMPTY = 0;
		public final static int SLOT_HERO = 1;
		public final static int SLOT_LOCKED = 2;

		private int mSlotType = SLOT_EMPTY;
		private HeroData mHero;
		private boolean isSelected;

		public boolean isEmptySlot() {
			return mSlotType == SLOT_EMPTY;
		}

		public boolean isLockedSlot() {
			return mSlotType == SLOT_LOCKED;
		}

		public boolean isSelected() {
			return isSelected && !isEmptySlot();
		}

		public void setSelected(boolean isSelected) {
			this.isSelected = isSelected;
		}

		public HeroData getHero() {
			return mHero;
		}

		public XHeroSlot() {
			this(null, SLOT_EMPTY);
		}

		public XHeroSlot(int slotType) {
			this(null, slotType);
		}

		public XHeroSlot(HeroData hero) {
			this(hero, SLOT_HERO);
		}

		/**
		 * A hero-type slot with a null hero is stored as empty, so isEmptySlot is true for it; the
		 * other types keep whatever hero is passed.
		 */
		public XHeroSlot(HeroData hero, int slotType) {
			this.mHero = hero;
			mSlotType = slotType;
			if (hero == null && mSlotType == SLOT_HERO) {
				mSlotType = SLOT_EMPTY;
			}
		}

	}

	/**
	 * Runs on the looper of the thread that created it in onClick.
	 */
	private class HerosHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 武将列表已返回
			case 3000: {
				// When the list reply arrives, events are detached and the selection page opens.
				// The loaded flag is then set, so later clicks go straight to the selection page.
				unregisterListener();
				goToSelectHeroView();
				isHeroDataLoaded = true;
			}
				break;
			default:
				break;
			}
		}
	}
}
