/*
 * Runs a dialog where the player picks a hero, rolls a random attack and defense bonus at one of
 * three tiers, and then either keeps the bonus or rolls again. viewDidLoad asks
 * HeroStrengthenLogic to open the window, and its replies come back through MyHandler. Message
 * 3000 loads the tier costs, the bonus ranges and the hero list. Message 3009 holds a rolled bonus
 * as pending and charges for it, and message 3010 adds the pending bonus to the hero's stats.
 * Every handler reads the shared mCurrentSelectHero and currentFrame when the reply arrives, so
 * the tier charged is the one selected at that moment. onClose detaches the logic events and the
 * hero-list listener.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.AbstractGoeDialog;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.common.view.HerosConfigView;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.HeroData;
import com.lorvorix.empire.debug.UMLogger;
import com.lorvorix.empire.logic.HeroStrengthenLogic;

import java.util.List;

/**
 * Acts as the hero-list selection listener and as the click listener for the three tier frames and
 * both footer buttons, so onClick tells them apart by view id.
 */
public class HeroStrengthenDialog extends AbstractGoeDialog implements
		HerosConfigView.IHeroSelectListener, View.OnClickListener {

	private HerosConfigView mHeroListView;

	private HeroStrengthenLogic mLogic;

	private List<HeroData> mHeroList;

	private Button refreshBtn;

	private Button strengthBtn;

	private HeroData mCurrentSelectHero;

	private TextView mStrengthenTimes;

	/**
	 * Holds the view id of the selected tier frame and starts at the low tier. It decides the
	 * request type, the cost charged and the free-count field used.
	 */
	private int currentFrame = R.id.frame_low;

	/**
	 * Receives the server replies that mLogic posts and runs them on the thread that created it.
	 */
	private MyHandler mHandler;

	private ImageView mAniImage;

	/**
	 * The three costs stay 0 until a 3000 reply carries the matching key.
	 */
	private int moneyCostLow;

	private int goldCostMiddle;

	private int goldCostAddvanced;

	/**
	 * Filled from the six-entry strength_range array in the 3000 reply and shown as "min-max".
	 */
	private int range_low_min, range_low_max;

	private int range_middle_min, range_middle_max;

	private int range_high_min, range_high_max;

	public HeroStrengthenDialog(Context context) {
		super(context);
		// The handler must exist before the logic is built, because the logic is given it for
		// posting replies.
		mHandler = new MyHandler();
		mLogic = new HeroStrengthenLogic(mHandler);
	}

	@Override
	protected void onClose() {
		super.onClose();
		// Stops server events from reaching MyHandler after the dialog has closed.
		mLogic.removeEvent();
		mHeroListView.unregisterListener();
	}

	@Override
	protected void setMainArea(FrameLayout container) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.hero_strengthen_content, null);
		mHeroListView = (HerosConfigView) view
				.findViewById(R.id.hero_config_layout);
		mHeroListView.setConfigReadonly(true);
		mHeroListView.setOnHeroSelectListener(this);
		mHeroListView.setMode(2);
		view.findViewById(R.id.frame_low).setOnClickListener(this);
		view.findViewById(R.id.frame_middle).setOnClickListener(this);
		view.findViewById(R.id.frame_high).setOnClickListener(this);
		container.addView(view);
		// Added after the content so this overlay is drawn on top of it inside the FrameLayout,
		// for the save animation.
		mAniImage = new ImageView(mContext);
		container.addView(mAniImage);
	}

	@Override
	protected void viewDidLoad() {
		super.viewDidLoad();
		// The answer arrives as message 3000, which fills the whole dialog.
		mLogic.csOpenHeroStrengthen();
	}

	@Override
	protected View getFooterView() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.hero_strengthen_footer, null);
		strengthBtn = (Button) view.findViewById(R.id.strength_btn);
		refreshBtn = (Button) view.findViewById(R.id.refresh_btn);
		mStrengthenTimes = (TextView) view
				.findViewById(R.id.hero_strengthen_times);
		strengthBtn.setOnClickListener(this);
		refreshBtn.setOnClickListener(this);
		return view;
	}

	@Override
	protected String getTitle() {
		return mContext.getString(R.string.hero_strengthen_title);
	}

	@Override
	public void onSelectedHeroSlot(HerosConfigView.XHeroSlot heroSlot) {
		// An empty slot is ignored, so the earlier selection and its panels stay as they were.
		if (heroSlot.getHero() != null) {
			mCurrentSelectHero = heroSlot.getHero();
			refreshCurrentHeroAttr();
			refreshFooter();
			toggleFrameByCurrentHero();
			configCostContent();
		}
	}

	/**
	 * Shows each tier's range and cost. A tier's cost reads "0", and its free-count badge is
	 * shown, only while that tier still has free uses. For example, two free low uses give cost_1
	 * "0" and free_1 "2", while zero free uses show moneyCostLow and hide free_1_layout.
	 */
	private void configCostContent() {
		TextView range1 = (TextView) dialogLayoutRoot.findViewById(R.id.range_1);
		TextView range2 = (TextView) dialogLayoutRoot.findViewById(R.id.range_2);
		TextView range3 = (TextView) dialogLayoutRoot.findViewById(R.id.range_3);

		TextView cost1 = (TextView) dialogLayoutRoot.findViewById(R.id.cost_1);
		TextView cost2 = (TextView) dialogLayoutRoot.findViewById(R.id.cost_2);
		TextView cost3 = (TextView) dialogLayoutRoot.findViewById(R.id.cost_3);

		range1.setText(new StringBuilder(String.valueOf(range_low_min))
				.append("-").append(range_low_max).toString());
		range2.setText(new StringBuilder(String.valueOf(range_middle_min))
				.append("-").append(range_middle_max).toString());
		range3.setText(new StringBuilder(String.valueOf(range_high_min))
				.append("-").append(range_high_max).toString());

		cost1.setText(mCurrentSelectHero.getLowFreeStrengthenTimes() <= 0 ? String
				.valueOf(moneyCostLow) : "0");
		cost2.setText(mCurrentSelectHero.getMidFreeStrengthenTimes() <= 0 ? String
				.valueOf(goldCostMiddle) : "0");
		cost3.setText(mCurrentSelectHero.getHighFreeStrengthenTimes() <= 0 ? String
				.valueOf(goldCostAddvanced) : "0");
		if (mCurrentSelectHero.getLowFreeStrengthenTimes() > 0) {
			dialogLayoutRoot.findViewById(R.id.free_1_layout).setVisibility(
					View.VISIBLE);
			TextView free1Text = (TextView) dialogLayoutRoot
					.findViewById(R.id.free_1);
			free1Text.setText(String.valueOf(mCurrentSelectHero
					.getLowFreeStrengthenTimes()));
		} else {
			dialogLayoutRoot.findViewById(R.id.free_1_layout).setVisibility(
					View.GONE);
		}
		if (mCurrentSelectHero.getMidFreeStrengthenTimes() > 0) {
			dialogLayoutRoot.findViewById(R.id.free_2_layout).setVisibility(
					View.VISIBLE);
			TextView free2Text = (TextView) dialogLayoutRoot
					.findViewById(R.id.free_2);
			free2Text.setText(String.valueOf(mCurrentSelectHero
					.getMidFreeStrengthenTimes()));
		} else {
			dialogLayoutRoot.findViewById(R.id.free_2_layout).setVisibility(
					View.GONE);
		}
		if (mCurrentSelectHero.getHighFreeStrengthenTimes() > 0) {
			dialogLayoutRoot.findViewById(R.id.free_3_layout).setVisibility(
					View.VISIBLE);
			TextView free3Text = (TextView) dialogLayoutRoot
					.findViewById(R.id.free_3);
			free3Text.setText(String.valueOf(mCurrentSelectHero
					.getHighFreeStrengthenTimes()));
		} else {
			dialogLayoutRoot.findViewById(R.id.free_3_layout).setVisibility(
					View.GONE);
		}

	}

	private void refreshCurrentHeroAttr() {
		TextView nameText = (TextView) dialogLayoutRoot.findViewById(R.id.name);
		ImageView star = (ImageView) dialogLayoutRoot.findViewById(R.id.star);
		TextView ori_attack = (TextView) dialogLayoutRoot
				.findViewById(R.id.ori_attack);
		TextView view = (TextView) dialogLayoutRoot
				.findViewById(R.id.ori_attack_s);
		TextView ori_defense = (TextView) dialogLayoutRoot
				.findViewById(R.id.ori_defense);
		TextView view1 = (TextView) dialogLayoutRoot
				.findViewById(R.id.ori_defense_s);

		TextView ori_grow = (TextView) dialogLayoutRoot
				.findViewById(R.id.ori_grow);
		nameText.setText(mCurrentSelectHero.getName());
		star.setImageResource(CommonUtil.getDrawableId("star"
				+ mCurrentSelectHero.getStar()));
		ori_attack.setText(String.valueOf(mCurrentSelectHero.getAttack()));
		ori_defense.setText(String.valueOf(mCurrentSelectHero.getDefense()));
		ori_grow.setText(String.valueOf(mCurrentSelectHero.getAtkGrowth()));
		// While a rolled bonus has not been saved, the "now" column shows it. Once it is saved,
		// that column is blanked.
		if (!isHerosStrengthenSaved()) {
			showResult();
		} else {
			clearResult();
		}
	}

	private boolean isHerosStrengthenSaved() {
		if (mCurrentSelectHero.isStrengthenSaved()) {
			return true;
		}
		return false;
	}

	private void refreshFooter() {
		mStrengthenTimes.setText(mContext.getString(
				R.string.hero_strengthen_left_count,
				mCurrentSelectHero.getStrengthCount()));
		// Rolling is only allowed while the hero has strengthen uses left. The keep button shows
		// only while an unsaved roll is pending.
		refreshBtn.setEnabled(mCurrentSelectHero.getStrengthCount() > 0);
		if (!isHerosStrengthenSaved()) {
			strengthBtn.setVisibility(View.VISIBLE);
		} else {
			strengthBtn.setVisibility(View.GONE);
		}
	}

	private void showResult() {
		TextView now_attack = (TextView) dialogLayoutRoot
				.findViewById(R.id.now_attack);
		TextView now_attack_s = (TextView) dialogLayoutRoot
				.findViewById(R.id.now_attack_s);
		TextView now_defense = (TextView) dialogLayoutRoot
				.findViewById(R.id.now_defense);
		TextView now_defense_s = (TextView) dialogLayoutRoot
				.findViewById(R.id.now_defense_s);
		TextView now_grow = (TextView) dialogLayoutRoot
				.findViewById(R.id.now_grow);

		now_attack.setText(String.valueOf(mCurrentSelectHero.getAttack()));
		// The base value is shown unchanged next to the cached "+N" bonus, because the base only
		// grows when 3010 applies the cache.
		now_attack_s.setText("+"
				+ mCurrentSelectHero.getAttackStrengthCache());
		now_defense.setText(String.valueOf(mCurrentSelectHero.getDefense()));
		now_defense_s.setText("+"
				+ mCurrentSelectHero.getDefenceStrengthCache());
		now_grow.setText(String.valueOf(mCurrentSelectHero.getAtkGrowth()));

	}

	private void clearResult() {
		TextView now_attack = (TextView) dialogLayoutRoot
				.findViewById(R.id.now_attack);
		TextView now_attack_s = (TextView) dialogLayoutRoot
				.findViewById(R.id.now_attack_s);
		TextView now_defense = (TextView) dialogLayoutRoot
				.findViewById(R.id.now_defense);
		TextView now_defense_s = (TextView) dialogLayoutRoot
				.findViewById(R.id.now_defense_s);
		TextView now_grow = (TextView) dialogLayoutRoot
				.findViewById(R.id.now_grow);
		now_attack.setText("");
		now_attack_s.setText("");
		now_defense.setText("");
		now_defense_s.setText("");
		now_grow.setText("");
	}

	@Override
	public void onClick(View view) {
		// The type values 0, 1 and 2 follow the same tier order that toggleFrameByCurrentHero uses
		// to map lastStrengthenType back to a frame.
		if (view.getId() == R.id.refresh_btn) {
			int type = 0;
			int arg1 = 0;
			int freeTimes = 0;
			String arg2 = "";
			int lackGold = 0;
			// The low tier is paid in money and has no shortfall check, so lackGold stays 0 and a
			// confirm box is shown.
			if (currentFrame == R.id.frame_low) {
				type = 0;
				arg1 = moneyCostLow;
				arg2 = mContext.getString(R.string.pack_type_MONEY);
				freeTimes = mCurrentSelectHero.getLowFreeStrengthenTimes();
			} else if (currentFrame == R.id.frame_middle) {
				type = 1;
				arg1 = goldCostMiddle;
				arg2 = mContext.getString(R.string.coin);
				freeTimes = mCurrentSelectHero.getMidFreeStrengthenTimes();
				// The shortfall is the cost minus the city's gold. For example, a cost of 50 with
				// 30 gold gives 20, which opens the lack-coin dialog instead of sending the
				// request.
				lackGold = goldCostMiddle
						- AppData.getInstance().getCityInfo().getGold();
			} else if (currentFrame == R.id.frame_high) {
				type = 2;
				arg1 = goldCostAddvanced;
				arg2 = mContext.getString(R.string.coin);
				freeTimes = mCurrentSelectHero.getHighFreeStrengthenTimes();
				lackGold = goldCostAddvanced
						- AppData.getInstance().getCityInfo().getGold();
			}
			// Copied into a final local so the anonymous confirm listener can capture it.
			final int stengthenType = type;
			String text = mContext.getString(R.string.hero_strengthen_confirm,
					arg1, arg2);
			// A free use skips both the gold check and the confirm box, and the request is sent at
			// once.
			if (freeTimes > 0) {
				mLogic.csStartStrengthen(mCurrentSelectHero.getHeroId(),
						stengthenType);
			} else if (lackGold > 0) {
				DialogUtil.showLackCoinDialog(lackGold, "strengthen");
			} else {
				DialogUtil.showConfrimAlert(text,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mLogic.csStartStrengthen(
										mCurrentSelectHero.getHeroId(),
										stengthenType);
							}
						}, null);
			}
		} else if (view.getId() == R.id.strength_btn) {
			// Asks the server to keep the pending roll, and the reply arrives as 3010.
			mLogic.csSaveStrengthen(mCurrentSelectHero.getHeroId());
		} else if (view.getId() == R.id.frame_low
				|| view.getId() == R.id.frame_middle
				|| view.getId() == R.id.frame_high) {
			toggleFrame(view.getId());
		}
	}

	/**
	 * Charges the city locally for a paid roll only. 3009 calls this before it lowers the free
	 * count, so the last free use (count 1) is not charged. If the order were reversed, that count
	 * would read 0 and the tier's cost would be deducted.
	 */
	private void cost() {
		if (currentFrame == R.id.frame_low && mCurrentSelectHero.getLowFreeStrengthenTimes() <= 0) {
			AppData.getInstance().getCityInfo()
					.decreaseMoney((double) moneyCostLow);
		} else if (currentFrame == R.id.frame_middle && mCurrentSelectHero.getMidFreeStrengthenTimes() <= 0) {
			AppData.getInstance().getCityInfo().decreaseGold(goldCostMiddle);
		} else if (currentFrame == R.id.frame_high && mCurrentSelectHero.getHighFreeStrengthenTimes() <= 0) {
			AppData.getInstance().getCityInfo()
					.decreaseGold(goldCostAddvanced);
		}
	}

	/**
	 * Clears the old frame's highlight and check mark before marking the new one. If both ids
	 * match, the frame still ends up marked, because the second call wins.
	 */
	private void toggleFrame(int frameId) {
		dialogLayoutRoot.findViewById(currentFrame).setBackgroundResource(
				R.drawable.hero_s_board);
		dialogLayoutRoot.findViewById(frameId).setBackgroundResource(
				R.drawable.hero_s_board_on);
		dialogLayoutRoot.findViewById(currentFrame).findViewById(R.id.icon_check).setVisibility(View.INVISIBLE);
		dialogLayoutRoot.findViewById(frameId).findViewById(R.id.icon_check).setVisibility(View.VISIBLE);
		currentFrame = frameId;
	}

	/**
	 * Reselects the tier the hero last rolled. Any value other than 0, 1 or 2 falls back to the
	 * low tier.
	 */
	private void toggleFrameByCurrentHero() {
		if (mCurrentSelectHero != null) {
			int type = mCurrentSelectHero.getLastStrengthenType();
			int frameId = R.id.frame_low;
			switch (type) {
			case 0:
				frameId = R.id.frame_low;
				break;
			case 1:
				frameId = R.id.frame_middle;
				break;
			case 2:
				frameId = R.id.frame_high;
				break;
			default:
				frameId = R.id.frame_low;
				break;
			}
			toggleFrame(frameId);
		}
	}

	@Override
	protected String getBuildingDesp() {
		return "strengthen";
	}

	private class MyHandler extends Handler {
		@Override
		public void handleMessage(final Message msg) {
			// 3000 is the open reply, 3009 the rolled bonus and 3010 the saved bonus. Each casts
			// msg.obj to ISFSObject where it uses it.
			switch (msg.what) {
			// strengthen window opened
			case 3000:
				ISFSObject obj = (ISFSObject) msg.obj;
				// A missing cost key keeps the value already held, which is 0 on first open.
				if (obj.containsKey("low_need_money")) {
					moneyCostLow = obj.getInt("low_need_money");
				}
				if (obj.containsKey("middle_need_gold")) {
					goldCostMiddle = obj.getInt("middle_need_gold");
				}
				if (obj.containsKey("high_need_gold")) {
					goldCostAddvanced = obj.getInt("high_need_gold");
				}
				ISFSArray rangeArray = obj.getSFSArray("strength_range");
				// The array lists the three minimums first and then the three maximums. For
				// example, [1,3,5,4,8,12] gives low 1-4, middle 3-8 and high 5-12. Any other size
				// leaves the ranges unchanged.
				if (rangeArray != null && rangeArray.size() == 6) {
					range_low_min = rangeArray.getInt(0);
					range_middle_min = rangeArray.getInt(1);
					range_high_min = rangeArray.getInt(2);
					range_low_max = rangeArray.getInt(3);
					range_middle_max = rangeArray.getInt(4);
					range_high_max = rangeArray.getInt(5);
				}
				// Replaces the hero list. When the list is not empty, its first hero is selected
				// and every panel is refreshed from it.
				mHeroList = HeroData.setHeroList((SFSArray) obj
						.getSFSArray("hero_data"));
				mHeroListView.setHerosConfig(mHeroList);
				if (mHeroList != null && mHeroList.size() > 0) {
					mCurrentSelectHero = mHeroList.get(0);
					refreshCurrentHeroAttr();
					refreshFooter();
					mHeroListView.setSelected(mCurrentSelectHero);
					toggleFrameByCurrentHero();
				}
				// Guarded because, with an empty list and no earlier selection, no hero exists
				// whose free counts could be read.
				if (mCurrentSelectHero != null) {
					configCostContent();
				}
				break;
			// strengthen started
			case 3009:
				ISFSObject result = (ISFSObject) msg.obj;
				// The bonuses are only cached here, not added to the stats. Marking the hero
				// unsaved makes refreshFooter show the keep button and lets a later refresh show
				// the result.
				mCurrentSelectHero.setAttackStrengthCache(result
						.getInt("attack_addition"));
				mCurrentSelectHero.setDefenceStrengthCache(result
						.getInt("defence_addition"));
				mCurrentSelectHero.setStrengthenSaved(false);
				refreshFooter();
				showResult();
				// cost() must run before the free counts below are lowered, so it still sees the
				// count as it was before this use.
				cost();
				int type = 0;
				int count;
				if (currentFrame == R.id.frame_low) {
					type = 0;
					count = mCurrentSelectHero.getLowFreeStrengthenTimes();
					if (count > 0) {
						mCurrentSelectHero
								.setLowFreeStrengthenTimes(count - 1);
					}
				} else if (currentFrame == R.id.frame_middle) {
					type = 1;
					count = mCurrentSelectHero.getMidFreeStrengthenTimes();
					if (count > 0) {
						mCurrentSelectHero
								.setMidFreeStrengthenTimes(count - 1);
					}
				} else if (currentFrame == R.id.frame_high) {
					type = 2;
					count = mCurrentSelectHero.getHighFreeStrengthenTimes();
					if (count > 0) {
						mCurrentSelectHero
								.setHighFreeStrengthenTimes(count - 1);
					}
				}
				// Redraws the costs after the decrement, so a tier whose last free use was just
				// spent now shows its real price.
				configCostContent();
				// Stored so that selecting this hero again, or reopening the dialog, reselects the
				// same tier.
				mCurrentSelectHero.setLastStrengthenType(type);
				UMLogger.generalEventCountLog("strengthen", "refresh", "type_" + type, "LV" + mCurrentSelectHero.getLevel());
				break;
			// strengthen saved
			case 3010:
				// Adds the cached bonus to both the stat and its running strengthen total. For
				// example, attack 100 with cache 7 becomes 107, and attackStrength rises by 7. The
				// cache is not reset here.
				mCurrentSelectHero.setAttack(mCurrentSelectHero.getAttack()
						+ mCurrentSelectHero.getAttackStrengthCache());
				mCurrentSelectHero.setDefense(mCurrentSelectHero.getDefense()
						+ mCurrentSelectHero.getDefenceStrengthCache());
				mCurrentSelectHero.setAttackStrength(mCurrentSelectHero
						.getAttackStrength()
						+ mCurrentSelectHero.getAttackStrengthCache());
				mCurrentSelectHero.setDefenseStrength(mCurrentSelectHero
						.getDefenseStrength()
						+ mCurrentSelectHero.getDefenceStrengthCache());
				mCurrentSelectHero.setStrengthenSaved(true);
				// Each saved roll uses one strengthen, so a count of 1 drops to 0 and
				// refreshFooter then disables the refresh button.
				mCurrentSelectHero.setStrengthCount(mCurrentSelectHero
						.getStrengthCount() - 1);
				// Because the hero is now marked saved, this refresh blanks the result column and
				// refreshFooter hides the keep button.
				refreshCurrentHeroAttr();
				refreshFooter();
				final AnimationDrawable drawable = (AnimationDrawable) mContext
						.getResources().getDrawable(R.drawable.ani_strengthen);
				mAniImage.setImageDrawable(drawable);
				drawable.start();
				// Posted on this handler, so the animation stops and the overlay image is cleared
				// 1000 ms after it starts.
				postDelayed(new Runnable() {
					@Override
					public void run() {
						drawable.stop();
						mAniImage.setImageDrawable(null);
					}
				}, 1000);
				// Logs the tier of the last roll, which is the tier of the bonus being kept.
				UMLogger.generalEventCountLog("strengthen", "save", "type_" + mCurrentSelectHero.getLastStrengthenType(),
						"LV" + mCurrentSelectHero.getLevel());
				break;
			}
		}
	}
}
