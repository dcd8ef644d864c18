/*
 * Shows the tech center as a fixed list of four technology rows: wood cutting, digging, smelting
 * and planting. Each row shows its level, its bonus percentage, the cost of the next level and the
 * upgrade controls. The constructor loads the per-level tech maps from AppData and subscribes to
 * the "unlock" notification. The adapter binds each row from city info and that level's ItemData,
 * then registers an UpgradeObserver with TickManager under the row's tick type (20 to 23). While a
 * timer runs, ticks replace the upgrade button with a priced speed-up button, and when the timer
 * finishes the list is rebound. onClose unregisters every cached observer and the notification.
 */
package com.lorvorix.empire.common.dialog.buildings;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.AbstractGoeDialog;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.manager.GameMusic;
import com.lorvorix.empire.common.manager.NotificationCenter;
import com.lorvorix.empire.common.manager.TickManager;
import com.lorvorix.empire.common.manager.TickManager.TickObserver;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DateUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.common.util.FormulaUtil;
import com.lorvorix.empire.common.view.items.ItemInfoLayerHelper;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.xml.ItemData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 科技中心
 */
public class ScienceDialog extends AbstractGoeDialog {
	private ListView mList;

	/**
	 * Per-level tech data keyed by level. A row reads the entry keyed by the player's current
	 * level to show the cost of the next upgrade.
	 */
	private Map<Integer, ItemData> woodTechList;
	private Map<Integer, ItemData> stoneTechList;
	private Map<Integer, ItemData> ironTechList;
	private Map<Integer, ItemData> cropTechList;

	/**
	 * The adapter ignores its context argument and inflates through the dialog's mContext, which
	 * is in place by the time any row is bound.
	 */
	private MyListAdapter mAdapter = new MyListAdapter(mContext);

	/**
	 * Holds each UpgradeObserver a row has registered until the row is rebound or the dialog
	 * closes, so none is left registered with TickManager.
	 */
	private List<TickObserver> mObserverCache;
	/**
	 * Percent gained per tech level, reset on every bind. The tip click listeners read this field
	 * when clicked, so they show the value from the latest bind.
	 */
	private int increaseValue;

	public ScienceDialog(Context context) {
		super(context);

		// A missing key leaves its map null. bindItemView only guards against woodTechList being
		// null.
		Map<String, Map<Integer, ItemData>> itemList = AppData.getInstance()
				.getItemList().getTechCenterMap();
		woodTechList = itemList.get("wood_cutting");
		stoneTechList = itemList.get("digging");
		ironTechList = itemList.get("smelting");
		cropTechList = itemList.get("planting");

		mObserverCache = new ArrayList<TickManager.TickObserver>();

		NotificationCenter.sharedNotifCenter().addObserver(this, "onUnlock",
				"unlock", null);

		// Time is in seconds, because the row multiplies it by 1000 before formatting.
		if (CommonUtil.checkAB("task_process_modify_A")) {
			// A 组：第 1 级伐木科技时间改为 40，花费改为 100
			if (woodTechList != null && woodTechList.get(1) != null) {
				woodTechList.get(1).setTime(40);
				woodTechList.get(1).setMoney(100);
			}
		}
	}

	/**
	 * Invoked through the "onUnlock" method name registered in the constructor.
	 * notifyDataSetChanged is posted to the UI thread, and the rebind rereads getTechUnlockFlag,
	 * so the upgrade buttons can appear.
	 */
	public void onUnlock(Object data) {
		GameContext.getActivityInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void setMainArea(FrameLayout p_MainArea) {
		mList = (ListView) LayoutInflater.from(mContext).inflate(
				R.layout.common_dialog_list_content, null);
		mList.setAdapter(mAdapter);
		p_MainArea.addView(mList);
	}

	@Override
	protected String getTitle() {
		return mContext.getString(R.string.science_text);
	}

	/**
	 * Maps rows 0 to 3 to tick types 20 to 23, the keys used for TickManager timers and for
	 * csUpgrade and csSpeedUpgrade. Any other position falls back to 20.
	 */
	private int getType(int position) {
		int type = 20;
		switch (position) {
		case 0:
			type = 20;
			break;
		case 1:
			type = 21;
			break;
		case 2:
			type = 22;
			break;
		case 3:
			type = 23;
			break;
		}
		return type;
	}

	/**
	 * Maps rows 0 to 3 to short labels, defaulting to "Wood" for any other position.
	 */
	private String getTechTypeText(int position) {
		String text = "Wood";
		switch (position) {
		case 0:
			text = "Wood";
			break;
		case 1:
			text = "Mine";
			break;
		case 2:
			text = "Smelt";
			break;
		case 3:
			text = "Plant";
			break;
		}
		return text;
	}

	@Override
	protected void onClose() {
		super.onClose();
		// Without this, TickManager would keep calling observers that update the views of a closed
		// dialog.
		for (TickObserver ob : mObserverCache) {
			TickManager.getInstance().unregisterObserver(ob);
		}
		NotificationCenter.sharedNotifCenter().removeObserver(this,
				"unlock");
	}

	/**
	 * Defaults to the wood cutting cap. bindItemView replaces it with the cap of each row's own
	 * technology.
	 */
	protected int getBuildingUpgrade_MaxLV() {
		return AppData.getInstance().getCityInfo().getTech_wood_cutting_MaxLv();
	}

	@Override
	protected String getBuildingDesp() {
		return "science";
	}

	/**
	 * Bonus percentage as level times rate. For example, level 3 at rate 5 gives "15".
	 */
	private String getData(int number, int rate) {
		int temp = number * rate;
		return String.valueOf(temp);
	}

	private class ItemDataCache {
		public boolean isUpgrading;
	}

	private class MyListAdapter extends BaseAdapter {
		/**
		 * Payment choice per row: 0 pays with money, 1 pays with gold. The array starts zeroed, so
		 * every row begins on money. It lives in the adapter, so the choice survives view
		 * recycling.
		 */
		private int[] checkedCache;

		public MyListAdapter(Context context) {
			checkedCache = new int[4];
		}

		@Override
		public int getCount() {
			// Always four rows, matching the four cases of bindItemView and getType.
			return 4;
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled convertView may still hold another row's values, which is why
			// bindItemView first clears each text.
			View view = (convertView != null) ? convertView : LayoutInflater
					.from(mContext).inflate(R.layout.science_tech_list_item,
							parent, false);
			bindItemView(position, view);
			return view;
		}

		private void bindItemView(final int position, final View view) {
			// 检测科技树用woodTechList初始化，如果为空，则不能正常下面的显示
			if (woodTechList == null) {
				return;
			}
			TextView industry = (TextView) view.findViewById(R.id.industry);
			industry.setText("");

			TextView money_cost = (TextView) view.findViewById(R.id.money_cost);
			money_cost.setText("");
			// The first bind stores the view's default colors in the tag. Later binds restore
			// them, so a red price from an earlier bind does not stick.
			if (money_cost.getTag() == null) {
				money_cost.setTag(money_cost.getTextColors());
			}
			money_cost.setTextColor((android.content.res.ColorStateList) money_cost
					.getTag());

			TextView time_cost = (TextView) view.findViewById(R.id.time_cost);
			time_cost.setText("");

			TextView gold_cost = (TextView) view.findViewById(R.id.gold_cost);

			TextView number = (TextView) view.findViewById(R.id.number);
			number.setText("");

			ImageView pic = (ImageView) view.findViewById(R.id.from_res_item);
			ImageView tech_pic = (ImageView) view
					.findViewById(R.id.tech_type_icon);

			TextView fromResText = (TextView) view
					.findViewById(R.id.from_res_text);
			fromResText.setText("");
			TextView toResText = (TextView) view.findViewById(R.id.to_res_text);
			toResText.setText("");

			// 每级科技提升的百分比
			increaseValue = 5;
			if (CommonUtil
					.checkAB("tech_center_development_A")) {
				// A 组：每级提升由 5% 改为 2%
				increaseValue = 2;
			}

			ItemData item = null;
			boolean isMax = false;
			int level = 0;
			// Each case below overwrites this with its own technology's cap.
			int maxLevel = getBuildingUpgrade_MaxLV();
			final int type2upgrade;
			String typeText2upgrade;
			switch (position) {
			case 0:
				maxLevel = AppData.getInstance().getCityInfo()
						.getTech_wood_cutting_MaxLv();
				level = AppData.getInstance().getCityInfo().getWoodCuttingLv();

				industry.setText(R.string.tech_wood_text);
				pic.setBackgroundResource(R.drawable.res_wood);
				tech_pic.setBackgroundResource(R.drawable.icon_lumbering);
				tech_pic.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ItemInfoLayerHelper
								.showGoldTrainingTips(
										v,
										CommonUtil
												.getStringName(
														R.string.tech_wood_promote,
														increaseValue),
										2001);
					}
				});
				// At or above the cap the shown level is clamped and item stays null, so no costs
				// are filled in. For example, cap 10 and level 12 show LV.10.
				if (level >= maxLevel) {
					isMax = true;
					level = maxLevel;
				} else {
					item = woodTechList.get(level);
				}
				break;
			case 1:
				maxLevel = AppData.getInstance().getCityInfo()
						.getTech_digging_MaxLv();
				level = AppData.getInstance().getCityInfo().getDiggingLv();

				industry.setText(R.string.tech_stone_text);
				pic.setBackgroundResource(R.drawable.res_stone);
				tech_pic.setBackgroundResource(R.drawable.icon_extract);
				tech_pic.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ItemInfoLayerHelper
								.showGoldTrainingTips(
										v,
										CommonUtil
												.getStringName(
														R.string.tech_stone_promote,
														increaseValue),
										2001);
					}
				});
				if (level >= maxLevel) {
					isMax = true;
					level = maxLevel;
				} else {
					item = stoneTechList.get(level);
				}
				break;
			case 2:
				maxLevel = AppData.getInstance().getCityInfo()
						.getTech_smelting_MaxLv();
				level = AppData.getInstance().getCityInfo().getSmeltingLv();

				industry.setText(R.string.tech_iron_text);
				pic.setBackgroundResource(R.drawable.res_iron);
				tech_pic.setBackgroundResource(R.drawable.icon_smelt);
				tech_pic.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ItemInfoLayerHelper
								.showGoldTrainingTips(
										v,
										CommonUtil
												.getStringName(
														R.string.tech_iron_promote,
														increaseValue),
										2001);
					}
				});
				if (level >= maxLevel) {
					isMax = true;
					level = maxLevel;
				} else {
					item = ironTechList.get(level);
				}
				break;
			case 3:
				maxLevel = AppData.getInstance().getCityInfo()
						.getTech_planting_MaxLv();
				level = AppData.getInstance().getCityInfo().getPlantingLv();

				industry.setText(R.string.tech_crop_text);
				pic.setBackgroundResource(R.drawable.res_crop);
				tech_pic.setBackgroundResource(R.drawable.icon_plant);
				tech_pic.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ItemInfoLayerHelper
								.showGoldTrainingTips(
										v,
										CommonUtil
												.getStringName(
														R.string.tech_crop_promote,
														increaseValue),
										2001);
					}
				});
				if (level >= maxLevel) {
					isMax = true;
					level = maxLevel;
				} else {
					item = cropTechList.get(level);
				}
				break;
			}

			// For example, level 4 at rate 5 shows 20% now and 25% at the next level.
			number.setText("LV." + String.valueOf(level));// show科技lv
			fromResText.setText(getData(level, increaseValue) + "%"); // 当前提升
			toResText.setText(getData(level + 1, increaseValue) + "%"); // 下一级提升

			if (item != null) {
				money_cost.setText(String.valueOf(item.getMoney()));
				gold_cost.setText(String.valueOf(item.getGoldCost()));

				// The money price turns red only when it exceeds the city's current money. Gold is
				// not compared here.
				if (item.getMoney() > AppData.getInstance().getCityInfo()
						.getMoney()) {
					money_cost.setTextColor(Color.RED);
				}

				time_cost.setText(DateUtil.changeMillisToTime(item.getTime()
						* 1000));
			}
			type2upgrade = getType(position);
			typeText2upgrade = getTechTypeText(position);
			// 如果有了计时器隐藏打钩界面，直接显示等待状态
			Button upgrade = (Button) view.findViewById(R.id.upgrade);
			// The upgrade button is hidden while a timer of this type exists or while the tech
			// unlock flag is 0.
			upgrade.setVisibility(TickManager.getInstance().isExistTick(
					type2upgrade)
					|| AppData.getInstance().getCityInfo()
							.getTechUnlockFlag() == 0 ? View.GONE : View.VISIBLE);
			// The gold shortfall is fixed at bind time and is 0 at max level, so a click uses the
			// gold amount read at the last bind.
			final int lackAmount = item != null ? (item.getGoldCost() - AppData
					.getInstance().getCityInfo().getGold()) : 0;
			upgrade.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GameMusic.getInstance().playTechUpgrade();
					// With gold chosen and too little of it, this opens the lack-coin dialog.
					// Otherwise it sends csUpgrade with 0 for money or 1 for gold.
					if (checkedCache[position] != 0 && lackAmount > 0) {
						DialogUtil.showLackCoinDialog(lackAmount,
								"TechUpgradeByGold");
					} else {
						TickManager.getInstance().getGameDataLogic()
								.csUpgrade(type2upgrade,
										checkedCache[position] == 0 ? 0 : 1);
					}
				}
			});

			// 加速
			final Button fastUpgrade = (Button) view
					.findViewById(R.id.fast_upgrade);
			// The speed-up button is shown only while this row's timer exists. onTick keeps it
			// visible afterwards.
			if (TickManager.getInstance().isExistTick(type2upgrade)) {
				fastUpgrade.setVisibility(View.VISIBLE);
			} else {
				fastUpgrade.setVisibility(View.GONE);
			}
			fastUpgrade.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GameMusic.getInstance().playTechUpgrade();
					// The price is parsed from the button text, which onTick last set to the
					// speed-up cost.
					final int fastFormNewTemp = Integer.valueOf(fastUpgrade
							.getText().toString());
					final int haveGold = AppData.getInstance().getCityInfo()
							.getGold();
					int lack = 0;
					lack = fastFormNewTemp - haveGold;
					if (lack > 0) {
						DialogUtil.showLackCoinDialog(lack,
								"SpeedTech");
					} else {
						TickManager.getInstance().getGameDataLogic()
								.csSpeedUpgrade(0, type2upgrade, fastFormNewTemp);
					}
				}
			});

			// 设置倒计时
			TextView time = (TextView) view
					.findViewById(R.id.upgrade_countdown_text);

			// A recycled view's tag holds the observer from its previous bind. Dropping it keeps
			// exactly one observer per view registered with TickManager.
			Object obj = view.getTag();
			if (obj != null && obj instanceof TickObserver) {
				TickObserver ob = (TickObserver) obj;
				TickManager.getInstance().unregisterObserver(ob);
				mObserverCache.remove(ob);
			}

			// The countdown writes into the time cost text, so during an upgrade that column shows
			// the remaining time instead of the duration.
			UpgradeObserver ob = new UpgradeObserver();
			ob.setCountDownTimeText(time_cost);
			ob.setUpgradeBtn(upgrade);
			ob.setFastUpgradeBtn(fastUpgrade);
			ob.setFastUpgradeBtn(fastUpgrade);
			TickManager.getInstance().registerObserver(ob, getType(position));
			view.setTag(ob);
			mObserverCache.add(ob);

			ImageView radio1 = (ImageView) view.findViewById(R.id.radio_1);
			ImageView radio2 = (ImageView) view.findViewById(R.id.radio_2);
			// At max level the buttons are disabled, every cost reads 0 and the payment radios are
			// hidden.
			if (isMax) {
				// 设置按钮
				upgrade.setEnabled(false);
				fastUpgrade.setEnabled(false);

				industry.setText(industry.getText().toString() + " "
						+ mContext.getString(R.string.reach_max_level));
				// 设置资源，时间
				money_cost.setText("0");
				gold_cost.setText("0");
				time_cost.setText("0");

				// 隐藏选择图标
				radio1.setVisibility(View.GONE);
				radio2.setVisibility(View.GONE);
			} else {
				upgrade.setEnabled(true);
				fastUpgrade.setEnabled(true);
				radio1.setVisibility(View.VISIBLE);
				radio2.setVisibility(View.VISIBLE);
			}

			// 设置选择按钮状态
			if (checkedCache[position] == 0) {
				radio1.setImageResource(R.drawable.radio_on_big);
				radio2.setImageResource(R.drawable.radio_off_big);
			} else if (checkedCache[position] == 1) {
				radio1.setImageResource(R.drawable.radio_off_big);
				radio2.setImageResource(R.drawable.radio_on_big);
			}

			radio1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					toggleCheck(position, 0, view);
				}
			});
			radio2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					toggleCheck(position, 1, view);
				}
			});

			// Tapping a price selects the same payment method as the matching radio: money is 0,
			// gold is 1.
			money_cost.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					toggleCheck(position, 0, view);
				}
			});

			gold_cost.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					toggleCheck(position, 1, view);
				}
			});

		}

		/**
		 * Only acts when the choice changes, and it updates the two radio images directly instead
		 * of rebinding the list.
		 */
		private void toggleCheck(int position, int checkId, final View view) {
			if (checkedCache[position] != checkId) {
				ImageView radio1 = (ImageView) view.findViewById(R.id.radio_1);
				ImageView radio2 = (ImageView) view.findViewById(R.id.radio_2);
				if (checkId == 0) {
					checkedCache[position] = 0;
					radio1.setImageResource(R.drawable.radio_on_big);
					radio2.setImageResource(R.drawable.radio_off_big);
				} else {
					checkedCache[position] = 1;
					radio1.setImageResource(R.drawable.radio_off_big);
					radio2.setImageResource(R.drawable.radio_on_big);
				}
			}
		}
	}

	/**
	 * Keeps one row's buttons and countdown text in step with TickManager callbacks for that row's
	 * tick type.
	 */
	private class UpgradeObserver implements TickObserver {
		private View upgradeBtn;
		private Button fastUpgradeBtn;
		private TextView countDownTimeText;

		public void setUpgradeBtn(View upgradeBtn) {
			this.upgradeBtn = upgradeBtn;
		}

		public void setFastUpgradeBtn(Button fastUpgradeBtn) {
			this.fastUpgradeBtn = fastUpgradeBtn;
		}

		public void setCountDownTimeText(TextView countDownTimeText) {
			this.countDownTimeText = countDownTimeText;
		}

		@Override
		public void onFinish() {
			if (upgradeBtn != null) {
				upgradeBtn.setVisibility(View.VISIBLE);
				upgradeBtn.setEnabled(true);
			}
			// Rebinding rereads every row's level, so the finished tech shows its new level and
			// the next cost.
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if (upgradeBtn.getVisibility() != View.GONE) {
				upgradeBtn.setVisibility(View.GONE);
			}
			if (fastUpgradeBtn.getVisibility() != View.VISIBLE) {
				fastUpgradeBtn.setVisibility(View.VISIBLE);
			}

			// The speed-up cost comes from the whole seconds remaining. For example, 90500 ms
			// gives updatedCoin(90).
			int gold = FormulaUtil
					.updatedCoin((int) (millisUntilFinished / 1000));
			fastUpgradeBtn.setText(String.valueOf(gold));

			countDownTimeText.setText(DateUtil
					.changeMillisToTime((int) millisUntilFinished));
		}

		@Override
		public void onStart(int total) {
			upgradeBtn.setVisibility(View.GONE);
		}

	}

}
