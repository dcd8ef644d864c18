/*
 * Builds the city hall dialog. setMainArea inflates the detail layout, wires the header's
 * description popup, fills the population text through onDataChanged, lets the base class bind the
 * upgrade controls, and then attaches the layout. Upgrade entries come from the city hall item
 * table and the level cap comes from city info. For newbies, viewDidLoad either registers a forced
 * tutorial chain in NewbieAutomata or points a single 6005 hint at the upgrade button, and
 * onUpgradeBtnClicked and onClose move or end that guidance.
 */
package com.lorvorix.empire.common.dialog.buildings;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.manager.Newbie;
import com.lorvorix.empire.common.manager.NewbieAutomata;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.common.util.FormulaUtil;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.xml.ItemData;

import java.util.Map;

public class CityHallDialog extends AbsBuildingDialog {

	/**
	 * Set only by getDetailView and read by refreshDetailView, so any refresh must happen after
	 * inflation.
	 */
	private View cityInfoView;

	public CityHallDialog(Context context) {
		super(context);
	}

	@Override
	protected void setMainArea(FrameLayout rootView) {
		View fly = getDetailView();
		getHeaderView(fly);
		// Runs after getDetailView has set cityInfoView, because refreshDetailView looks up the
		// text view inside it.
		onDataChanged();
		bindBuildingUpgradeViews(fly);
		rootView.addView(fly);
	}

	private View getDetailView() {
		cityInfoView = LayoutInflater.from(mContext).inflate(R.layout.cityhall_detail_content, null);
		return cityInfoView;
	}

	/**
	 * Formats the max population, rate, free persons and workers from city info, in that order,
	 * into the city detail string resource.
	 */
	private void refreshDetailView() {
		TextView tv = (TextView) cityInfoView.findViewById(R.id.city_info_text);
		int populationMax = AppData.getInstance().getCityInfo().getMax_population();
		AppData.getInstance().getCityInfo().getCityHall();
		int ratePerson = AppData.getInstance().getCityInfo().getRatePerson();
		int freePerson = AppData.getInstance().getCityInfo().getFreePerson();
		int population_now = AppData.getInstance().getCityInfo().getWorker();
		String content = mContext.getString(R.string.cityhall_tab_city_detail, String.valueOf(populationMax), String.valueOf(ratePerson),
		        String.valueOf(freePerson), population_now);
		tv.setText(content);
	}

	protected void getHeaderView(View rootView) {
		View upLayout = rootView.findViewById(R.id.top_layout);
		upLayout.setBackgroundDrawable(null);
		TextView tv = (TextView) upLayout.findViewById(R.id.discription);
		tv.setText(getDiscription());

		// Tapping the header shows the same description text as a popup anchored at the header
		// inside dialogLayoutRoot.
		upLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogUtil.showBuildingPopTextInfo(upLayout, dialogLayoutRoot, getDiscription());

			}
		});
	}

	private int getDiscription() {
		return R.string.cityhall_tab_city_discription;
	}

	@Override
	protected void onDataChanged() {
		// The base class refresh runs first, then the detail text is rebuilt from current city
		// info.
		super.onDataChanged();
		refreshDetailView();
	}

	@Override
	protected Map<Integer, ItemData> getBuildingUpgradeItemData() {
		return AppData.getInstance().getItemList().getCityhalls();
	}

	@Override
	protected int getBuildingUpgradeId() {
		return 0;
	}

	@Override
	protected int getBuildingUpgrade_MaxLV() {
		return AppData.getInstance().getCityInfo().getCityHall_MaxLv();
	}

	@Override
	protected String getTitle() {
		return mContext.getString(R.string.city_hall_text);
	}

	@Override
	protected boolean canBuildingUpgrade() {
		return true;
	}

	private static final String TUTORIAL_ID = "NB_CITYHALL";

	/**
	 * Chains states under one tutorial id: 09 goes to 10 on ENTER_BUILDING, 10 goes to 11 on
	 * START_UPGRADE, 11 goes to 18 on either UPGRADE_FINISHED or TICK_FINISHED, 18 goes to 19 on
	 * QUIT_CLICK, and 19 goes to 20 on NEWBIE_LAYER_CLK. Each transition carries the rect to
	 * highlight next.
	 */
	private void initTutorials() {
		if (CommonUtil.isForceNewBie() ) {

			NewbieAutomata nba = NewbieAutomata.getInstance();
			String id = TUTORIAL_ID;

			nba.addFollow(id, "09_ASK_CLICK_BUILDING", "ENTER_BUILDING", FormulaUtil.getRectForView(getUpgradeBtnView()), "10_ASK_UPGRADE");
			nba.setStateBringToFront(id, "10_ASK_UPGRADE", true);
			// The title rect is widened by 30 px on each side and reused as an extra highlight for
			// both state 10 and state 18.
			Rect r = FormulaUtil.getExtendedRectForView(findViewById(R.id.dialog_window_title));
			r.left -= 30;
			r.right += 30;
			nba.addStateMoreRects(id, "10_ASK_UPGRADE", r);

			nba.addFollow(id, "10_ASK_UPGRADE", "START_UPGRADE", getTickTextRect, "null", "11_UPGRADING");
			nba.setStateFinger(id, "11_UPGRADING", false);
			nba.setFingerType(id, "11_UPGRADING", 0);

			nba.addFollow(id, "11_UPGRADING", "UPGRADE_FINISHED", FormulaUtil.getRectForView(getCloseBtn()), "18_BEFORE_LB");
			nba.addStateMoreRects(id, "18_BEFORE_LB", r);
            nba.addFollow(id, "11_UPGRADING", "TICK_FINISHED", FormulaUtil.getRectForView(getCloseBtn()), "18_BEFORE_LB");

            nba.addFollow(id, "18_BEFORE_LB", "QUIT_CLICK", new Rect(0, 0, 0, 0), "19_READ_INFO_2");
            nba.bindStateDescription(id, "19_READ_INFO_2", R.string.new_newbie_text_cityhall_3);
            nba.setStateFinger(id, "19_READ_INFO_2", false);
            nba.setFingerType(id, "19_READ_INFO_2", 0);


            nba.addFollow(id, "19_READ_INFO_2", "NEWBIE_LAYER_CLK", Newbie.getInstance(), "TASK", "20_ASK_REE_T");
            nba.setSpecialFinger(id, "20_ASK_REE_T", true);
            Newbie.setTaskFinger(nba, id, "20_ASK_REE_T");

            nba.setMaskAlpha(id, "20_ASK_REE_T", 160);

            // The player is already inside the building, so ENTER_BUILDING is fired at once to
            // move the chain to state 10.
            nba.consumeActionAndTriggerNext("ENTER_BUILDING");
		}
	}

	@Override
	protected void viewDidLoad() {
		super.viewDidLoad();
		if (Newbie.getInstance().isNewbie()) {
			if (CommonUtil.isForceNewBie()) {
				initTutorials();
			} else {
				// In non-forced newbie mode, a single 6005 hint is placed at the upgrade button
				// instead of the state chain.
				Newbie.getInstance().triggerNewbie(6005, FormulaUtil.getPositionForView(getUpgradeBtnView()), getUpgradeBtnView(), null);
			}
		}
	}

	@Override
	protected void onClose() {
		super.onClose();
		if (Newbie.getInstance().isNewbie() && !CommonUtil.isForceNewBie()) {
			Newbie.getInstance().dismissNewbie();
		}
		// QUIT_CLICK is sent whether or not the player is a newbie, which lets the automata leave
		// state 18 when the dialog closes.
		NewbieAutomata.getInstance().consumeActionAndTriggerNext("QUIT_CLICK");
	}

	@Override
	protected void onUpgradeBtnClicked() {
		super.onUpgradeBtnClicked();
		if (!CommonUtil.isForceNewBie()) {
			// Once upgrading starts, the non-forced hint moves to the close button.
			Newbie.getInstance().triggerNewbie(6005, FormulaUtil.getPositionForView(getCloseBtn()), getCloseBtn(), null);
		}
	}

	@Override
	protected String getBuildingDesp() {
		return "cityhall";
	}
}
