/*
 * Builds the card for one of four soldier types, chosen by position 0 to 3. getView inflates the
 * layout, picks the icon, keeps the stat text views, and fills them through refreshSoldierInfo.
 * Callers get the training layout, the timer text and the attribute layout through the getters.
 * refreshSoldierInfo can be called again later to redraw the stats.
 */
package com.lorvorix.empire.common.dialog.buildings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.tools.BasicCardView;
import com.lorvorix.empire.common.util.FormulaUtil;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.xml.ItemData;

import java.util.Map;

public class SoldierCardView extends BasicCardView {

	/**
	 * 士兵图片，id
	 */
	private static final int[] soldierIconResId = { R.drawable.troop1,
			R.drawable.troop2, R.drawable.troop3, R.drawable.troop4 };

	/**
	 * 兵力
	 */
	private TextView mSoldierNumberT;
	/**
	 * 攻击
	 */
	private TextView mSoldierAttackT;
	/**
	 * 防御
	 */
	private TextView mSoldierDefenseT;
	/**
	 * 生命
	 */
	private TextView mSoldierHealthT;
	private TextView mTrainingTimeText;
	private View mUpgradeLayout;
	private View mSoldierAttributeLayout;

	public SoldierCardView(Context context, int position) {
		super(context, position);

	}

	@Override
	protected View getView(Context context, int position) {
		// The text fields are assigned here before refreshSoldierInfo reads them, so
		// refreshSoldierInfo needs getView to have run first.
		View view = LayoutInflater.from(context).inflate(
				R.layout.soldier_item_view, null);
		ImageView iv = (ImageView) view.findViewById(R.id.item_icon);
		iv.setImageResource(soldierIconResId[position]);
		mSoldierNumberT = (TextView) view.findViewById(R.id.number);
		mSoldierAttackT = (TextView) view.findViewById(R.id.attack_text);
		mSoldierDefenseT = (TextView) view.findViewById(R.id.defense_text);
		mSoldierHealthT = (TextView) view.findViewById(R.id.health_text);
		mUpgradeLayout = view.findViewById(R.id.soldier_training_layout);
		mTrainingTimeText = (TextView) view.findViewById(R.id.train_timer);
		mSoldierAttributeLayout = (LinearLayout) view
				.findViewById(R.id.soldier_attribute_layout);
		refreshSoldierInfo(position);
		return view;
	}

	public View getUpView() {
		return mUpgradeLayout;
	}

	public TextView getmTrainingTimeText() {
		return mTrainingTimeText;
	}

	public View getmSoldierAttributeLayout() {
		return mSoldierAttributeLayout;
	}

	public void setmTrainingTimeText(TextView mTrainingTimeText) {
		this.mTrainingTimeText = mTrainingTimeText;
	}

	public void refreshSoldierInfo(int position) {
		// The troop count comes from FormulaUtil, and attack, defense and health come from the
		// soldiers map entry keyed by position. A missing entry leaves item null, and the
		// getAttack call then throws NullPointerException.
		Map<Integer, ItemData> soldier = AppData.getInstance().getItemList()
				.getSoldiers();
		ItemData item = soldier.get(position);
		mSoldierNumberT.setText(String.valueOf(FormulaUtil
				.getSoidlerCount(position)));
		mSoldierAttackT.setText(String.valueOf(item.getAttack()));
		mSoldierDefenseT.setText(String.valueOf(item.getDefense()));
		mSoldierHealthT.setText(String.valueOf(item.getHealth()));
	}

}
