/*
 * Lets the player fill six slots with idle heroes and send them off to be merged into a new hero.
 * viewDidLoad asks HeroCompoundLogic for the hero list, and its answer arrives in LogicHandler as
 * message 3000. That message rebuilds the left list and auto-places the first idle hero. Tapping a
 * row shows that hero's stats in the middle area, and tapping a slot moves the shown hero into it.
 * The merge button is enabled only while all six slot ids are set; message 13000 then carries the
 * new hero, which is animated before the whole view is reset. State is shared through
 * mToCompHerosId, mSelectedHeroIndex, mItemSelected_LeftHeroList and each XHeroData's selected
 * flag.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.AbstractGoeDialog;
import com.lorvorix.empire.common.dialog.CommonAdapterDataBinder;
import com.lorvorix.empire.common.dialog.CommonListAdapter;
import com.lorvorix.empire.common.manager.GameMusic;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.common.view.HerosConfigView;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.HeroData;
import com.lorvorix.empire.debug.UMLogger;
import com.lorvorix.empire.logic.HeroCompoundLogic;

import java.util.ArrayList;
import java.util.List;

public class HeroCompoundDialog extends AbstractGoeDialog implements View.OnClickListener {
	/**
	 * Sentinel used both as the id of an empty slot and as "no index". When passed as a position
	 * to setSelectedHeroInfo, it means "pick the first list entry automatically".
	 */
	private final static int NONE_HERO = -1;
	/**
	 * Sizes all three slot arrays and bounds every slot loop; praseHeroMergeView and onClick
	 * additionally hard-code slot indices 0 to 5.
	 */
	private final static int HERO_COPMPOUND_NEED_COUNT = 6;
	
	private ListView mHeroListView;
	private View mMergeRuleInfoView;
	private List<XHeroData> mHeroList = new ArrayList<XHeroData>();
	private CommonListAdapter<XHeroData> mHeroListAdapter;
	
	// data of selected hero to be merge
	private int[] mToCompHerosId = new int[HERO_COPMPOUND_NEED_COUNT];
	// UI of selected hero to be merge
	private ImageButton[] mToCompHeroView = new ImageButton[HERO_COPMPOUND_NEED_COUNT];
	/**
	 * One fire animation view per slot, indexed the same way as mToCompHeroView.
	 */
	private ImageView[] mSelectedHeroFireView = new ImageView[HERO_COPMPOUND_NEED_COUNT];
	// current hero in mid area
	private int mSelectedHeroIndex = NONE_HERO;
	// hero list position clicked
	private int mItemSelected_LeftHeroList = NONE_HERO;
	
	/**
	 * Flag image that animates only while every slot is filled.
	 */
	ImageView can_comp_flagImgView;
	View hero_merge_btn;
	View footerView;
	
	/**
	 * Passed to the logic object, which reports results back as messages handled in LogicHandler.
	 */
	private LogicHandler mHandler = new LogicHandler();
	private HeroCompoundLogic mLogic = new HeroCompoundLogic(mHandler);

	/**
	 * int arrays start at 0, which isAlreadyToCompound would treat as a filled slot, so every id
	 * is set to NONE_HERO here.
	 */
	public HeroCompoundDialog(Context context) {
		super(context);
		for(int i=0; i<HERO_COPMPOUND_NEED_COUNT; i++){
			mToCompHerosId[i] = NONE_HERO;
		}
	}
	
	@Override
	public void show() {
		super.show();
		
		// add analysis log
		CloudAnalysisUitl.trackClickEvent("UI_Menu", "Merge");
		UMLogger.generalEventCountLog("main","UI_Menu","merge");
	}

	@Override
	protected void onBackPress() {
		// The footer is hidden when the rule page is opened, so going back must show it again.
		flipperBack();
		footerView.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onClose() {
		super.onClose();
		mLogic.removeEvent();
	}
	
	@Override
	protected String getTitle() {
		return mContext.getString(R.string.hero_comp_dlg_title);
	}
	
	@Override
	protected View getFooterView() {
		// Kept in a field because onBackPress and the rule button toggle its visibility later.
		footerView = View.inflate(mContext, R.layout.hero_to_compound_footer, null);
		
		hero_merge_btn = footerView.findViewById(R.id.hero_merge_btn);
		View hero_compound_rule_btn = footerView.findViewById(R.id.hero_compound_rule_btn);
		
		View.OnClickListener clickLisener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.hero_merge_btn) {
					// The button is already disabled until all slots are full, but the click
					// rechecks before sending.
					if (isAlreadyToCompound()) {
						onAction_CompositionHero();
					}
				} else if (v.getId() == R.id.hero_compound_rule_btn) {
					footerView.setVisibility(View.INVISIBLE);
					flipperNext(getMergeRuleInfoView());
				}
			}
		};
		
		hero_merge_btn.setOnClickListener(clickLisener);
		// Starts disabled; startCanMergeFlash and stopCanMergeFlash switch it on and off as slots
		// fill and empty.
		hero_merge_btn.setEnabled(false);

		hero_compound_rule_btn.setOnClickListener(clickLisener);
		
		return footerView;
	}

	private void onAction_CompositionHero() {
		// Counts every owned hero, not just idle ones. With seven or more the request is sent at
		// once; with six or fewer (for example exactly six) it waits for the player to accept the
		// confirmation alert.
		int currentHeroNum = AppData.getInstance().getHeroList().size();
		if (currentHeroNum > 6) {
			mLogic.csCompositionHero(mToCompHerosId);
			CloudAnalysisUitl.trackClickEvent("UI_Menu", "Merge","Accept");
		} else {
			DialogUtil.showConfrimAlert(R.string.hero_compound_alert_tip,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mLogic.csCompositionHero(mToCompHerosId);
							CloudAnalysisUitl.trackClickEvent("UI_Menu", "Merge","Accept");
						}
					}, null);
		}
	}
	
	private View getMergeRuleInfoView() {
		// Inflated on the first visit and reused afterwards.
		if (mMergeRuleInfoView == null) {
			mMergeRuleInfoView = View.inflate(mContext, R.layout.hero_to_compound_rule_view, null);
		}
		return mMergeRuleInfoView;
	}

	@Override
	protected void viewDidLoad() {
		super.viewDidLoad();
		// The reply is handled as message 3000 in LogicHandler.
		mLogic.csHeroList();
	}
	
	@Override
	protected void setMainArea(FrameLayout container) {
		View mainView = LayoutInflater.from(mContext).inflate(R.layout.hero_to_compound_view, null);
		
		mHeroListView = (ListView) mainView.findViewById(R.id.hero_list_view);
		mHeroListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Stored so bindView can highlight this row; the new-hero result panel from a
				// previous merge is hidden.
				mItemSelected_LeftHeroList = position;
				new_compounded_heroView.setVisibility(View.INVISIBLE);
				setSelectedHeroInfo(position);
			}
		});
		
		praseHeroMergeView(mainView);

		container.addView(mainView);
	}
	
	private void clearMidHeroInfo(){
		final String defaultLabel = "000";
		hero_name.setText(null);
		hero_level.setText(defaultLabel);
		hero_atk.setText(defaultLabel);
		hero_defense.setText(defaultLabel);
		hero_growth.setText(defaultLabel);
		hero_leadership.setText(defaultLabel);
		hero_star.setImageDrawable(null);
		// Clearing the middle area also drops the selection, so slot taps do nothing until a row
		// is chosen.
		mSelectedHeroIndex = NONE_HERO;
	}
	
	private void setMidHeroInfo(HeroData hero){
		hero_name.setText(hero.getName());
		hero_level.setText(String.valueOf(hero.getLevel()));
		hero_atk.setText(String.valueOf(hero.getAttack()));
		hero_defense.setText(String.valueOf(hero.getDefense()));
		// Growth is shown as the sum of the two growth values, for example attack growth 3 plus
		// defense growth 2 shows 5.
		hero_growth.setText(String.valueOf(hero.getAtkGrowth() + hero.getDefenseGrowth()));
		hero_leadership.setText(String.valueOf(hero.getLeadership()));
		// The star drawable is found by name, for example star 3 looks up "star3".
		hero_star.setImageResource(CommonUtil.getDrawableId("star" + hero.getStar()));
	}

	private void setSelectedHeroInfo(int position) {
		
		// Before the selection moves, the previous hero loses its selected mark unless it sits in
		// a slot, so only slotted heroes keep the flag.
		if(mSelectedHeroIndex != NONE_HERO && !isPutToRightMerged(mHeroList.get(mSelectedHeroIndex).getHero().getHeroId())){
			mHeroList.get(mSelectedHeroIndex).setSelected(false);
		}

		// After loadAll_Hero_Idle the list holds at least four entries, so the empty-list branch
		// only covers a list that was never loaded.
		if(position == NONE_HERO && mHeroList.size() == 0){
			clearMidHeroInfo();
		} else if(position == NONE_HERO) {
			// Real heroes are added before the padding, so an empty first entry means there are no
			// idle heroes at all.
			if(mHeroList.get(0).isEmpty()){
				clearMidHeroInfo();
			} else {
				// Auto-fills slot 0 with the first idle hero and shows it in the middle.
				putOneHeroToCompound(0, mHeroList.get(0));
				mSelectedHeroIndex = 0;
				setMidHeroInfo(mHeroList.get(0).getHero());
			}
		} else {
			// Tapping a padding row leaves the current selection and middle area unchanged.
			if(!mHeroList.get(position).isEmpty()){
				mSelectedHeroIndex = position;
				// Redraws the list so the row highlight and selected flags match the new state.
				mHeroListAdapter.notifyDataSetChanged();
				HeroData hero = mHeroList.get(mSelectedHeroIndex).getHero();
				setMidHeroInfo(hero);
			}
		}
	}
	
	TextView hero_name;
	TextView hero_level;
	TextView hero_atk;
	TextView hero_defense;
	TextView hero_growth;
	TextView hero_leadership;
	ImageView hero_star;
	
	private void praseHeroMergeView(View mainView) {
		hero_name = (TextView) mainView.findViewById(R.id.hero_name);
		hero_level = (TextView) mainView.findViewById(R.id.hero_level);
		hero_atk = (TextView) mainView.findViewById(R.id.hero_atk);
		hero_defense = (TextView) mainView.findViewById(R.id.hero_defense);
		hero_growth = (TextView) mainView.findViewById(R.id.hero_growth);
		hero_leadership = (TextView) mainView.findViewById(R.id.hero_leadership);
		hero_star = (ImageView) mainView.findViewById(R.id.hero_star);
		
		// The order here fixes which slot index each on-screen position has; onClick and the fire
		// views use the same mapping.
		mToCompHeroView[0] = (ImageButton) mainView.findViewById(R.id.hero_top);
		mToCompHeroView[1] = (ImageButton) mainView.findViewById(R.id.hero_left_top);
		mToCompHeroView[2] = (ImageButton) mainView.findViewById(R.id.hero_left_bottom);
		mToCompHeroView[3] = (ImageButton) mainView.findViewById(R.id.hero_bottom);
		mToCompHeroView[4] = (ImageButton) mainView.findViewById(R.id.hero_right_top);
		mToCompHeroView[5] = (ImageButton) mainView.findViewById(R.id.hero_right_bottom);
		for(int i=0; i<HERO_COPMPOUND_NEED_COUNT; i++){
			mToCompHeroView[i].setOnClickListener(this);
			mToCompHeroView[i].setImageDrawable(null);
		}
		new_compounded_heroView = mainView.findViewById(R.id.new_compounded_hero);
		
		can_comp_flagImgView = (ImageView) mainView.findViewById(R.id.can_comp_flag);
		mSelectedHeroFireView[0] = (ImageView) mainView.findViewById(R.id.hero_top_ready_ani);
		mSelectedHeroFireView[1] = (ImageView) mainView.findViewById(R.id.hero_left_top_ready_ani);
		mSelectedHeroFireView[2] = (ImageView) mainView.findViewById(R.id.hero_left_bottom_ready_ani);
		mSelectedHeroFireView[3] = (ImageView) mainView.findViewById(R.id.hero_bottom_ready_ani);
		mSelectedHeroFireView[4] = (ImageView) mainView.findViewById(R.id.hero_right_top_ready_ani);
		mSelectedHeroFireView[5] = (ImageView) mainView.findViewById(R.id.hero_right_bottom_ready_ani);
		for(int i=0; i<HERO_COPMPOUND_NEED_COUNT; i++){
			mSelectedHeroFireView[i].setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * ANDs the check over every slot, so the result is true only when all six hold a hero id.
	 */
	private boolean isAlreadyToCompound() {
		boolean isAlready = true;
		for(int i=0; i<HERO_COPMPOUND_NEED_COUNT; i++){
			isAlready &= (mToCompHerosId[i] != NONE_HERO);
		}
		return isAlready;
	}
	
	private boolean isValidSelectedHero(){
		return 0 <= mSelectedHeroIndex && mSelectedHeroIndex < mHeroList.size();
	}
	
	/**
	 * Linear search that stops at the first slot holding the id.
	 */
	private boolean isPutToRightMerged(int leftHeroId) {
		boolean merged = false;
		for(int i=0; i<HERO_COPMPOUND_NEED_COUNT; i++){
			merged = (mToCompHerosId[i] == leftHeroId);
			if (merged == true) {
				break;
			}
		}
		return merged;
	}
	
	/**
	 * Removes the hero from any slot it already occupies, so one hero can never fill two slots.
	 * The list is then redrawn to refresh the selected flags.
	 */
	private void clearTheSameSelectedHero(final int heroId) {
		for(int i=0; i<HERO_COPMPOUND_NEED_COUNT; i++){
			if (mToCompHerosId[i] == heroId) {
				clearOldMergeHero(i);
			}
		}
		mHeroListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * The button's tag holds the XHeroData placed there; unmarking it hides its flag in the list.
	 */
	private void clearOldMergeHero(int index) {
		if (mToCompHeroView[index].getTag() != null) {
			((XHeroData)mToCompHeroView[index].getTag()).setSelected(false);
		}
		mToCompHeroView[index].setImageDrawable(null);
		mToCompHerosId[index] = NONE_HERO;
		closeAlreadyPutHero_FireFlash(index);
	}
	
	// add selected hero to merging list
	private void putOneHeroToCompound(int position, final XHeroData xHero) {
		// already have hero in the position, then clear it
		if(mToCompHerosId[position] != NONE_HERO){
			// Replacing an occupant first unmarks it and stops its fire animation.
			clearOldMergeHero(position);
		}
		
		// record selected hero for create request
		int selectedHeroId = xHero.getHero().getHeroId();

		// set hero
		mToCompHerosId[position] = selectedHeroId;
		ImageButton headBtn = mToCompHeroView[position];
		xHero.setSelected(true);
		// The tag lets clearOldMergeHero unmark this hero later.
		headBtn.setTag(xHero);

		// set hero image
		int headImgId = xHero.getHero().getHeadImgId();
		headBtn.setImageResource(CommonUtil.getHeroHeadIconId(headImgId));
		
		// already put selected flash
		showAlreadyPutHero_FireFlash(position);
	}

	@Override
	public void onClick(View v) {
		// Slot taps are ignored unless the middle area shows a valid list entry, but the merge
		// flag is still re-evaluated below.
		if (isValidSelectedHero()) {
			XHeroData xHero = mHeroList.get(mSelectedHeroIndex);

			// make sure no same hero in the whole diag
			clearTheSameSelectedHero(xHero.getHero().getHeroId());
			
			// put it into the clicked slot
			if(v.getId() == R.id.hero_top){
				putOneHeroToCompound(0, xHero);
			} else if(v.getId() == R.id.hero_left_top){
				putOneHeroToCompound(1, xHero);
			} else if(v.getId() == R.id.hero_left_bottom){
				putOneHeroToCompound(2, xHero);
			} else if(v.getId() == R.id.hero_bottom){
				putOneHeroToCompound(3, xHero);
			} else if(v.getId() == R.id.hero_right_top){
				putOneHeroToCompound(4, xHero);
			} else if(v.getId() == R.id.hero_right_bottom){
				putOneHeroToCompound(5, xHero);
			}
			
		}
		
		// Runs after every tap, so emptying a slot (by moving its hero elsewhere) also disables
		// merging again.
		if(isAlreadyToCompound()){
			startCanMergeFlash();
		}else{
			stopCanMergeFlash();
		}
	}
	
	private void startCanMergeFlash() {
		hero_merge_btn.setEnabled(true);
		can_comp_flagImgView.setImageResource(R.anim.an_composition_full);
		can_comp_flagImgView.setVisibility(View.VISIBLE);
		// The cast requires an_composition_full to be an animation-list resource. The start is
		// posted to run 400 ms later on the view's queue.
		final AnimationDrawable animer1 = (AnimationDrawable)can_comp_flagImgView.getDrawable();
		can_comp_flagImgView.postDelayed(new Runnable(){
			@Override
			public void run() {  
				animer1.start();
			}
        }, 400);
	}
	
	private void stopCanMergeFlash() {
		can_comp_flagImgView.setVisibility(View.INVISIBLE);
		// Dropping the drawable discards the animation; startCanMergeFlash loads it fresh each
		// time.
		can_comp_flagImgView.setImageDrawable(null);
		hero_merge_btn.setEnabled(false);
	}
	
	private void showAlreadyPutHero_FireFlash(int pos) {
		mSelectedHeroFireView[pos].setImageResource(R.anim.ani_fire);
		mSelectedHeroFireView[pos].setVisibility(View.VISIBLE);
		// Same 400 ms delayed start as the merge flag, applied to this slot's fire view.
		final AnimationDrawable animer1 = (AnimationDrawable)mSelectedHeroFireView[pos].getDrawable();
		mSelectedHeroFireView[pos].postDelayed(new Runnable() {
			@Override
			public void run() {
				animer1.start();
			}
		}, 400);
	}
	
	private void closeAlreadyPutHero_FireFlash(int pos) {
		mSelectedHeroFireView[pos].setVisibility(View.INVISIBLE);
		mSelectedHeroFireView[pos].setImageDrawable(null);
	}
	
	/**
	 * Rebuilds mHeroList from every hero in AppData, keeping only idle ones. It then pads the list
	 * to four rows with empty entries; for example, two idle heroes get two padding rows, while
	 * five get none.
	 */
	private void loadAll_Hero_Idle(){
		List<HeroData> allList = AppData.getInstance().getHeroList();
		mHeroList.clear();
		for(HeroData hero : allList){
			if (hero.isIdle()) {
				XHeroData xHero = new XHeroData(hero);
				mHeroList.add(xHero);
			}
		}

		// pad the list with empty slots up to four items
		int heroListSize = mHeroList.size();
		if (heroListSize < 4) {
			int emptyItemSize = 4 - mHeroList.size();
			for (int i = 0; i < emptyItemSize; i++) {
				XHeroData xHero = new XHeroData(null);
				mHeroList.add(xHero);
			}
		}
	}
	
	private void refreshHeroList(){
		loadAll_Hero_Idle();
		// The adapter is created once over mHeroList, which is cleared and refilled in place.
		// Later refreshes therefore only reset the row highlight and request a redraw.
		if(mHeroListAdapter == null){
			mHeroListAdapter = new CommonListAdapter<XHeroData>(
					R.layout.pve_fighter_item, new CommonAdapterDataBinder() {
						@Override
						public void bindView(View heroItemView, int position, Object data) {
							XHeroData xHero = (XHeroData)data;
							HerosConfigView.bindHeroItemView(heroItemView, new HerosConfigView.XHeroSlot(xHero.getHero()),
									5);
							ImageView selectFlag = (ImageView)heroItemView.findViewById(R.id.hero_selected_flag);
							// Item views can be reused between rows, so the flag and background
							// are reset on every bind rather than only when set.
							selectFlag.setVisibility(View.GONE);
							if (!xHero.isEmpty() && xHero.isSelected()) {
								selectFlag.setVisibility(View.VISIBLE);
							}
							if(mItemSelected_LeftHeroList == position) {
								heroItemView.setBackgroundResource(R.drawable.general_frame_pressed_1);
							} else {
								heroItemView.setBackgroundResource(R.drawable.ui_btn_pve_hero_1);
							}
						}
					}, mHeroList);
			mHeroListView.setAdapter(mHeroListAdapter);
		}else{
			mItemSelected_LeftHeroList = NONE_HERO;
			mHeroListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The list is reloaded first so merged heroes disappear. Every slot is then cleared, which
	 * also unmarks the old tagged entries, and merging is disabled.
	 */
	private void resetView(){
		refreshHeroList();
		for(int i=0; i<HERO_COPMPOUND_NEED_COUNT; i++){
			clearOldMergeHero(i);
		}
		mSelectedHeroIndex = NONE_HERO;
		
		stopCanMergeFlash();
	}
	
	View new_compounded_heroView;
	
	/**
	 * Shows the new hero's icon in the result panel. Its animation starts after 1000 ms and is
	 * stopped and hidden after 3000 ms.
	 */
	private void handleGotNewHeroFlash(final HeroData newHero) {
		new_compounded_heroView.setVisibility(View.VISIBLE);
		ImageView hero_icon = (ImageView)new_compounded_heroView.findViewById(R.id.hero_icon);
		int headImgId = newHero.getHeadImgId();
		hero_icon.setImageResource(CommonUtil.getHeroHeadIconId(headImgId));

		final ImageView got_hero_ani = (ImageView)new_compounded_heroView.findViewById(R.id.got_hero_ani);
		got_hero_ani.setImageResource(R.anim.ani_composition);
		got_hero_ani.setVisibility(View.VISIBLE);
		final AnimationDrawable animer1 = (AnimationDrawable)got_hero_ani.getDrawable();
		got_hero_ani.postDelayed(new Runnable() {
			@Override
			public void run() {
				animer1.start();
			}
		}, 1000);
		got_hero_ani.postDelayed(new Runnable() {
			@Override
			public void run() {
				animer1.stop();
				got_hero_ani.setImageDrawable(null);
				got_hero_ani.setVisibility(View.INVISIBLE);
			}
		}, 3000);
		
		// resetView clears the middle area, so the new hero's stats are set afterwards.
		// mSelectedHeroIndex stays NONE_HERO, so slot taps are ignored until a row is tapped.
		resetView();
		setMidHeroInfo(newHero);
	}
	
	private class LogicHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			// Rebuilds the list and passes NONE_HERO so the first idle hero is placed
			// automatically.
			case 3000:
				// 即使一个英雄都没有，英雄列表对象也不应该为null！
				assert (AppData.getInstance().getHeroList() != null) : "即使一个英雄都没有，英雄列表对象也不应该为null！";
				refreshHeroList();
				setSelectedHeroInfo(NONE_HERO);
				break;

			case 13000:
				GameMusic.getInstance().playLotter();
				DialogUtil.showToast(R.string.compound_hero_sucess_tip);
				// The new hero arrives in msg.obj and is cast to HeroData here.
				HeroData newHero = (HeroData) msg.obj;
				handleGotNewHeroFlash(newHero);
				break;
				
			}
		}
	}
	
	/**
	 * Pairs a hero with its list-row state; a null hero marks a padding row that can never report
	 * as selected.
	 */
	private class XHeroData {
		// hero data
		private HeroData mHero;
		
		/**
		 * Set only by the constructor, when it receives null.
		 */
		private boolean isEmptyPosition;
		private boolean isSelected;
		
		public XHeroData(HeroData data) {
			mHero = data;
			if (data == null) {
				isEmptyPosition = true;
			}
		}
		
		public boolean isEmpty() {
			return isEmptyPosition;
		}
		
		/**
		 * Get the selected state of hero.
		 * @return selected state, return false for empty slot
		 */
		public boolean isSelected() {
			return (isSelected && !isEmptyPosition);
		}
		
		/**
		 * Set hero selected state.
		 * @param isSelected
		 */
		public void setSelected(boolean isSelected) {
			this.isSelected = isSelected;
		}
		
		public HeroData getHero() {
			return mHero;
		}
	}
	
}
