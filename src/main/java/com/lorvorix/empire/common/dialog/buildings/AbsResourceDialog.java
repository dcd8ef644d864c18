/*
 * Base for resource-building dialogs built on BasicBuildingDialog, which replaces the upgrade
 * footer with none. It adds a description header that, when tapped, opens a popup with the
 * description and the summed population of four buildings at their current levels. A
 * ResDecreaseTickObserver shows and hides a countdown text for a resource-decrease effect.
 * Subclasses give the description through getDiscription. countDownTimerText and ob are not
 * assigned in this class, and onClose unregisters ob only when the new plunder mode switch is on.
 */
package com.lorvorix.empire.common.dialog.buildings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.manager.TickManager;
import com.lorvorix.empire.common.util.DateUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.xml.ItemData;

abstract public class AbsResourceDialog extends BasicBuildingDialog {
	protected TextView countDownTimerText;

	/**
	 * Returns a string resource id, which is used for both the header text and the popup text.
	 */
	protected abstract int getDiscription();

	public AbsResourceDialog(Context context) {
		super(context);
	}

	@Override
	protected View getCustomizedListHeaderView() {
		// Declared final so the click listener can pass this header to the popup as its anchor.
		final View discriptionHeader = LayoutInflater.from(mContext).inflate(R.layout.basic_res_list_header, null);

		TextView discription = (TextView) discriptionHeader.findViewById(R.id.discription);
		discription.setText(getDiscription());
		discriptionHeader.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showPopTextInfo(discriptionHeader);
			}
		});
		return discriptionHeader;
	}

	private void showPopTextInfo(View anchor) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.basic_res_list_pop, null);
		// The gather-by-hand note appears only when the switch is on; otherwise it keeps the
		// layout's own visibility.
		if (AppData.getInstance().getSwitchData().isCollectResourceByHand()) {
			view.findViewById(R.id.res_gather_disc).setVisibility(View.VISIBLE);
		}
		TextView populationText = (TextView) view.findViewById(R.id.population);
		int population = 0;

		// Adds up the person count for the current level of building indices 0 to 3, using each
		// level as an index into getItemDataList. For example, 5 + 5 + 8 + 12 gives 30.
		for (int i = 0; i < 4; i++) {
			// Get the current level
			int level = getBuildingLevelByIndex(i);
			ItemData data = (ItemData) getItemDataList().get(level);
			population += data.getPerson();
		}

		populationText.setText(String.valueOf(population));
		TextView discription = (TextView) view.findViewById(R.id.discription);
		discription.setText(getDiscription());
		// The dialog header's current height is passed to showResInfoPop together with the anchor.
		View topHeadView = dialogLayoutRoot.findViewById(R.id.dialog_root_header_layout);
		DialogUtil.showResInfoPop(anchor, view, topHeadView.getHeight());
	}



	/**
	 * Not assigned in this class; onClose unregisters it when new plunder mode is on.
	 */
	protected ResDecreaseTickObserver ob;

	/**
	 * A union-key observer whose key comes from setId. It shows countDownTimerText while the
	 * effect runs and hides it when the effect finishes.
	 */
	private class ResDecreaseTickObserver implements TickManager.UnionKeyObserver {
		private int id;
		public void setId(int id) {
			this.id = id;
		}
		@Override
		public void onStart(int seconds) {
			countDownTimerText.setVisibility(View.VISIBLE);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if (countDownTimerText.getVisibility() != View.VISIBLE) {
				countDownTimerText.setVisibility(View.VISIBLE);
			}
			String res_decrease_buff_desc = mContext.getResources().getString(R.string.res_decrease_buff_desc);
			// The description and the remaining time are joined with five spaces into a single
			// line.
			String msg = res_decrease_buff_desc + "     " + DateUtil.changeMillisToTime(millisUntilFinished);
			countDownTimerText.setText(msg);
		}

		@Override
		public void onFinish() {
			countDownTimerText.setVisibility(View.GONE);
		}
		@Override
		public int getId() {
			return id;
		}
	}

	@Override
	protected void onClose() {
		super.onClose();
		// Unregisters and hides the countdown only in new plunder mode.
		if (AppData.getInstance().getSwitchData().isNewPlunderMode()) {
			TickManager.getInstance().unregisterObserver(ob);
			if (countDownTimerText != null) {
				countDownTimerText.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returning null replaces AbsBuildingDialog's upgrade footer, so setUpgradeHandler is not
	 * reached from this path.
	 */
	@Override
	protected View getFooterView() {
		return null;
	}

	@Override
	protected String getBuildingDesp() {
		return "resbuilding";
	}
}
