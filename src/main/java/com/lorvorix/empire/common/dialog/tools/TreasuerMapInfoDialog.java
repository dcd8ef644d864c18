/*
 * Shows the player's treasure-map standing and opens the nearby-rank list. When the view loads it
 * asks TreasureMapLogic for data, and the replies come back to TMHandler, which routes them by
 * msg.what. The info reply fills the rank and count labels, sets the reward button's state,
 * restarts the footer countdown, and creates or refreshes the global rank list. The footer is
 * built lazily by getFooterView, which also finds mCountTimeLabel, so any code that touches the
 * footer calls it first. The nearby-rank reply sorts the list and opens
 * TreasureMapNearbyRankDialog with the same logic instance; onClose cancels the countdown and
 * calls logic.removeEvent.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.AbstractGoeDialog;
import com.lorvorix.empire.common.dialog.CommonAdapterDataBinder;
import com.lorvorix.empire.common.dialog.CommonListAdapter;
import com.lorvorix.empire.common.manager.TickManager;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.DateUtil;
import com.lorvorix.empire.data.TreasureMapData;
import com.lorvorix.empire.data.TreasureMapData.TreasureMapRank;
import com.lorvorix.empire.data.UpgradeData;
import com.lorvorix.empire.logic.TreasureMapLogic;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TreasuerMapInfoDialog extends AbstractGoeDialog implements
		View.OnClickListener {
	private ListView mTreasuerMapListView;
	private TextView mMyRank;
	private TextView mMyTreasureMapCounts;
	private View mMainView;
	private CommonListAdapter<TreasureMapRank> mRankListAdapter;
	private TreasureMapLogic logic;
	/**
	 * Initialized at its declaration, which runs before the constructor body, so it is already
	 * non-null when the constructor hands it to TreasureMapLogic.
	 */
	private TMHandler mHandler = new TMHandler();
	private TextView mCountTimeLabel;
	/**
	 * Holds the most recent info reply; each new reply replaces it.
	 */
	private TreasureMapData data;
	private View mFooterView;
	/**
	 * Only one countdown exists at a time; it is kept so a restart or onClose can cancel it. It
	 * stays null until the first info reply arrives.
	 */
	private CountDownTimer mTicker;

	public TreasuerMapInfoDialog(Context context) {
		super(context);
		logic = new TreasureMapLogic(mHandler);
	}

	@Override
	protected void setMainArea(FrameLayout mainArea) {
		mMainView = View.inflate(mContext, R.layout.treasure_map_info_content,
				null);
		mTreasuerMapListView = (ListView) mMainView.findViewById(R.id.list);
		mMyRank = (TextView) mMainView.findViewById(R.id.my_rank);
		mMyTreasureMapCounts = (TextView) mMainView
				.findViewById(R.id.my_treasure_map_label);
		mainArea.removeAllViews();
		mainArea.addView(mMainView);

	}

	@Override
	protected void viewDidLoad() {
		// handleReceiveTM writes to the views found in setMainArea, so those views must exist by
		// the time this reply is handled.
		logic.csGetTreasureMapInfo();
	}

	@Override
	protected void onClose() {
		super.onClose();
		if (mTicker != null) {
			mTicker.cancel();
		}
		logic.removeEvent();
	}

	private class TMHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Replies are routed by message code; any code not listed here is ignored.
			switch (msg.what) {
			case 150001: // treasure map info received
				handleReceiveTM((TreasureMapData) msg.obj);
				break;
			case 150004: // nearby rank list received
				handelReceiveNearbyTMInfo((List<TreasureMapRank>) msg.obj);
				break;
			case 150002: // reward received
				// getFooterView inflates the footer if it is not built yet, so the button can be
				// found here even before the footer is shown.
				View btn = getFooterView().findViewById(
						R.id.btn_get_reward);
				btn.setEnabled(false);
				break;
			case 8002:
				UpgradeData upgradeData = (UpgradeData) msg.obj;
				// The UpgradeData carried by message code 8002 is passed to the TickManager
				// singleton.
				TickManager.getInstance().addNewTick(upgradeData);
				break;
			}
		}

	}

	@Override
	protected String getTitle() {
		return mContext.getString(R.string.treasure_map_dlg_title);
	}

	@Override
	protected View getFooterView() {
		// The first call inflates the footer, finds the countdown label and wires the buttons;
		// later calls return the same view, so that setup runs once.
		if (mFooterView == null) {
			mFooterView = View.inflate(mContext,
					R.layout.treasure_map_info_footer, null);
			mCountTimeLabel = (TextView) mFooterView
					.findViewById(R.id.treasure_map_count_down);
			praseFooterUI(mFooterView);
		}
		return mFooterView;
	}

	private void praseFooterUI(View footer) {
		View btn_look_nearby_treasure_map = footer
				.findViewById(R.id.btn_look_nearby_treasure_map);
		btn_look_nearby_treasure_map.setOnClickListener(this);
		View btn_get_reward = footer.findViewById(R.id.btn_get_reward);
		btn_get_reward.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Both footer buttons share this listener and are told apart by view id.
		if (v.getId() == R.id.btn_look_nearby_treasure_map) {
			logic.csLookNearbyTresureRank();
			CloudAnalysisUitl.trackClickEvent("UI_CityView",
					"treasure_map_btn", "LookNearBy");
		} else if (v.getId() == R.id.btn_get_reward) {
			logic.csGetTreasureMapReward();
			CloudAnalysisUitl.trackClickEvent("UI_CityView",
					"treasure_map_btn", "Reward");
		}

	}

	/**
	 * time is in milliseconds, and the label updates every 1000 ms. For example, 90000 shows about
	 * 90 updates before the label is hidden. Each call replaces any running timer.
	 */
	private void startCountDownRevival(long time) {
		if (mTicker != null) {
			mTicker.cancel();
		}
		mTicker = new CountDownTimer(time, 1000) {
			public void onTick(long millisUntilFinished) {
				// mCountTimeLabel is assigned in getFooterView, which handleReceiveTM calls before
				// it starts this timer.
				mCountTimeLabel.setText(DateUtil
						.changeMillisToTime(millisUntilFinished));
			}

			public void onFinish() {
				mCountTimeLabel.setVisibility(View.GONE);
			}
		};
		mTicker.start();
	}

	private void handelReceiveNearbyTMInfo(List<TreasureMapRank> rankList) {
		// red entries first, each group ordered by count descending
		Collections.sort(rankList, new Comparator<TreasureMapRank>() {

			@Override
			public int compare(TreasureMapRank lhs, TreasureMapRank rhs) {
				// Example: red entries with counts 5 and 9 and a non-red entry with count 20 end
				// up ordered red 9, red 5, then 20.
				if (lhs.isRed() && rhs.isRed()) {
					return rhs.getCount() - lhs.getCount();
				} else if (lhs.isRed()) {
					return -1;
				} else if (rhs.isRed()) {
					return 1;
				} else {
					return rhs.getCount() - lhs.getCount();
				}
			}

		});

		// The sorted list is handed over as is, together with this dialog's logic instance.
		TreasureMapNearbyRankDialog dlg = new TreasureMapNearbyRankDialog(
				mContext, rankList, logic);
		dlg.show();
	}

	private void handleReceiveTM(TreasureMapData data) {
		this.data = data;
		mMyRank.setText(String.valueOf(this.data.getMyRank()));
		mMyTreasureMapCounts.setText(String.valueOf(this.data
				.getMyTreasureMapCounts()));
		View btn_get_reward = getFooterView().findViewById(
				R.id.btn_get_reward);
		// The button's enabled state is set from the server data on every info reply.
		btn_get_reward.setEnabled(this.data.isEnableGetReward());

		startCountDownRevival(this.data.getRefreshCountTime());
		// The adapter is created on the first reply; later replies only swap in the new global
		// rank list.
		if (mRankListAdapter == null) {
			mRankListAdapter = new CommonListAdapter<TreasureMapData.TreasureMapRank>(
					R.layout.treasure_map_rank_item, new RankDataBinder(),
					data.getGlobalRankList());
			mTreasuerMapListView.setAdapter(mRankListAdapter);
		} else {
			mRankListAdapter.notifyDataSetChanged(data.getGlobalRankList());
		}

	}

	/**
	 * Fills one global-rank row from a TreasureMapRank; the position argument is not used.
	 */
	private class RankDataBinder implements CommonAdapterDataBinder {
		@Override
		public void bindView(View view, int position, Object data) {
			TreasureMapRank r = (TreasureMapRank) data;
			TextView rank = (TextView) view.findViewById(R.id.rank);
			TextView name = (TextView) view.findViewById(R.id.name);
			TextView treasuer_map_counts = (TextView) view
					.findViewById(R.id.treasuer_map_counts);
			rank.setText(String.valueOf(r.getRank_or_lv()));
			name.setText(String.valueOf(r.getName()));
			treasuer_map_counts.setText(String.valueOf(r.getCount()));
		}
	}
}
