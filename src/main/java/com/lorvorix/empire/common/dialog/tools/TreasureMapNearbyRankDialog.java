/*
 * Lists nearby treasure-map holders and walks the player through attacking one. A row's attack
 * button flips to a troop view whose footer offers a normal or a speed attack. Clicking the troop
 * view asks HeroLogic for the hero list, and the reply flips to hero selection. Confirming that
 * selection stores the chosen heroes and their ids, refreshes the troop view and flips to a
 * formation page. An attack packs up to four heroes into SFSArrays, asks for confirmation in speed
 * mode, and sends the request through the shared TreasureMapLogic, prompting first if the city is
 * under protection. selectedHero carries the choice across these steps and is cleared after each
 * send.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.smartfoxserver.v2.entities.data.SFSArray;
import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.AbstractGoeDialog;
import com.lorvorix.empire.common.dialog.CommonAdapterDataBinder;
import com.lorvorix.empire.common.dialog.CommonAlertDialog;
import com.lorvorix.empire.common.dialog.CommonListAdapter;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.HeroData;
import com.lorvorix.empire.data.TreasureMapData;
import com.lorvorix.empire.data.TreasureMapData.TreasureMapRank;
import com.lorvorix.empire.logic.HeroLogic;
import com.lorvorix.empire.logic.TreasureMapLogic;

import java.util.ArrayList;
import java.util.List;

public class TreasureMapNearbyRankDialog extends AbstractGoeDialog {
	private ListView mTreasuerMapListView;
	private CommonListAdapter<TreasureMapRank> mRankListAdapter;
	/**
	 * Supplied by the caller, already sorted, and shown without any further request.
	 */
	private List<TreasureMapRank> mRankList;
	private TreasureMapLogic logic;

	/**
	 * Hero ids recorded at selection confirm; sendAtkPlayer passes them with selectedHero to
	 * checkSendXingCloudForFormation.
	 */
	private List<Integer> mOriginalArray = new ArrayList<Integer>();
	private HeroArmyViewV2 mTroopsStatusLayout;
	/**
	 * Filled when hero selection is confirmed, read by the formation page and by the attack, and
	 * cleared after each send. A second attack without reselecting therefore falls back to
	 * requesting the hero list.
	 */
	private List<HeroData> selectedHero = new ArrayList<HeroData>();
	private AbsHeroSelectView selectHeroView;
	/**
	 * The hero-list reply is handled here; onClose calls removeEvent on this logic.
	 */
	private HeroLogic mHeroLogic = new HeroLogic(new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3000: // hero list received
				goHeroSelectListView();
				break;
			}
		}
	});

	public TreasureMapNearbyRankDialog(Context context,
			List<TreasureMapRank> rankList, TreasureMapLogic logic) {
		super(context);
		this.logic = logic;
		mRankList = rankList;
	}

	@Override
	protected void setMainArea(FrameLayout mainArea) {
		// The inflated layout root is itself the ListView. The header is added before
		// setRankListData sets the adapter, which older Android releases require.
		mTreasuerMapListView = (ListView) View.inflate(mContext,
				R.layout.treasure_map_nearby_content, null);
		View headView = View.inflate(mContext,
				R.layout.treasure_map_nearby_rank_head, null);
		mTreasuerMapListView.addHeaderView(headView);
		mainArea.removeAllViews();
		mainArea.addView(mTreasuerMapListView);

		// The list is filled straight from the constructor data; no network request is made.
		setRankListData();

	}

	@Override
	protected void onClose() {
		super.onClose();
		mHeroLogic.removeEvent();
	}

	@Override
	protected void onBackPress() {
		super.onBackPress();
		// After the base back handling, the flipper returns all the way to the first page.
		flipperBackAll();
	}

	@Override
	protected String getTitle() {
		return mContext.getString(R.string.treasure_map_rank_title);
	}

	private void setRankListData() {
		if (mRankListAdapter == null) {
			mRankListAdapter = new CommonListAdapter<TreasureMapData.TreasureMapRank>(
					R.layout.treasure_map_nearby_rank_item,
					new RankDataBinder(), mRankList);
			mTreasuerMapListView.setAdapter(mRankListAdapter);
		} else {
			mRankListAdapter.notifyDataSetChanged(mRankList);
		}

	}

	private class RankDataBinder implements CommonAdapterDataBinder {
		@Override
		public void bindView(View view, int position, Object data) {
			final TreasureMapRank item = (TreasureMapRank) data;
			TextView rank = (TextView) view.findViewById(R.id.rank);
			TextView name = (TextView) view.findViewById(R.id.name);
			TextView treasuer_map_counts = (TextView) view
					.findViewById(R.id.treasuer_map_counts);

			rank.setText(String.valueOf(item.getRank_or_lv()));
			name.setText(String.valueOf(item.getName()));
			treasuer_map_counts.setText(String.valueOf(item.getCount()));
			View btn_atk_treasure_map = view
					.findViewById(R.id.btn_atk_treasure_map);
			// A new listener is set on every bind and captures this row's item, so a recycled row
			// attacks the target it currently shows.
			btn_atk_treasure_map.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goTroopAryView(item.getId());
					CloudAnalysisUitl.trackClickEvent("UI_CityView",
							"treasure_map_btn", "LookNearBy", "Attack");
				}
			});

		}
	}

	private void goTroopAryView(final int targetId) {

		final View footer = LayoutInflater.from(mContext).inflate(
				R.layout.map_attack_troop_footer, null);
		// A fresh troop view and footer are built on each attack tap; the footer is wired after it
		// is pushed.
		flipperNext(getTroopsStatusView(), footer);
		footer.findViewById(R.id.go_attack).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CloudAnalysisUitl.trackClickEvent("UI_Other",
								"HeroSelect", "Atk_noraml", "TreasureMap");
						// Click attack now button
						attackOtherPlayer(0, targetId);
					}
				});
		footer.findViewById(R.id.go_speed_attack).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CloudAnalysisUitl.trackClickEvent("UI_Other",
								"HeroSelect", "Atk_speedup", "TreasureMap");
						attackOtherPlayer(1, targetId);
					}
				});
	}

	private View getTroopsStatusView() {
		// The troop view starts with an empty hero list and is replaced on every attack tap.
		// Clicking it requests the hero list, and the reply leads to goHeroSelectListView.
		mTroopsStatusLayout = new HeroArmyViewV2(mContext, this,
				new ArrayList<>(), 4,
				8, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mHeroLogic.csHeroList();
					}
				});
		return mTroopsStatusLayout;
	}

	private void goHeroSelectListView() {
		// The selection view starts with the current selectedHero, so earlier choices show as
		// preselected.
		selectHeroView = AbsHeroSelectView.createHeroSelectView(this,
				mContext, selectedHero,
				4,
				6);
		View footer = selectHeroView.getFooterView();
		flipperNext(selectHeroView, footer);
		footer.findViewById(R.id.pve_confirm_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// With nothing selected, a toast is shown and the page stays open.
						if (selectHeroView.getSelectedHero().isEmpty()) {
							DialogUtil
									.showToast(R.string.please_select_hero_to_march_tips);
						} else {
							CloudAnalysisUitl.trackClickEvent("UI_Other",
									"HeroSelect", "Confirm", "TreasureMap");
							// selectedHero is replaced by the view's selection and mOriginalArray
							// is rebuilt to match. For example, heroes with ids 12 and 7 give [12,
							// 7].
							selectedHero = selectHeroView.getSelectedHero();
							mOriginalArray.clear();
							for (HeroData data : selectedHero) {
								mOriginalArray.add(data.getHeroId());
							}
							goHeroFormationView();
							mTroopsStatusLayout
									.refreshWithHeroList(selectedHero);
						}
					}
				});
	}

	private void goHeroFormationView() {
		// Without any selected hero there is no formation to arrange, so no page is pushed.
		if (selectedHero == null || selectedHero.isEmpty()) {
			return;
		}

		HeroFormation formationView = new HeroFormation(mContext, selectedHero);
		flipperNext(formationView.getMainView(), formationView.getFooterView());
		formationView.getFooterView().findViewById(R.id.confirm)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						flipperBackAll();
						flipperBackAll();
					}
				});
	}

	// 攻打其他玩家
	private void attackOtherPlayer(int atkMode, final int playerId) {

		// With no hero selected, no attack is sent; the hero list is requested instead, and its
		// reply opens hero selection.
		if (!selectedHero.isEmpty()) {
			final SFSArray array = new SFSArray();
			final SFSArray formationArray = new SFSArray();
			int size = selectedHero.size();
			// Exactly four slots are always sent, and extra heroes are dropped. For example, two
			// heroes with ids 12 and 7 and formation indexes 1 and 3 give [12, 7, 0, 0] and [1, 3,
			// 0, 0].
			for (int i = 0; i < 4; i++) {
				if (size - 1 < i) {
					array.addInt(0);
					formationArray.addInt(0);
				} else {
					array.addInt(selectedHero.get(i).getHeroId());
					formationArray.addInt(selectedHero.get(i)
							.getFormationIndex());
				}
			}

			if (atkMode == 0) // normal
			{
				flipperBackAll();
				sendAtkPlayer(playerId, array, false, formationArray);

			} else if (atkMode == 1) // speed
			{
				// In speed mode both buttons send the same troops; the positive button sends
				// isSpeedUp true and the negative button sends false.
				final CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(
						GameContext.getActivityInstance());

				final SFSArray atkData = array;
				builder.setPositiveButton(R.string.use_gold,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								flipperBackAll();
								sendAtkPlayer(playerId, atkData, true,
										formationArray);
							}
						});
				builder.setNegativeButton(R.string.no_label,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								flipperBackAll();
								dialog.dismiss();
								sendAtkPlayer(playerId, atkData, false,
										formationArray);
							}
						});
				builder.setMessage(
						getContext().getString(R.string.map_speed_troop_confirm),
						51);
				builder.show();
			}

		} else {
			mHeroLogic.csHeroList();

		}
	}

	private void sendAtkPlayer(final int playeId, final SFSArray heroAry, final boolean isSpeedUp,
			final SFSArray formationArray) {

		// This check runs before the protection prompt, so it happens even if the player then
		// declines.
		CommonUtil.checkSendXingCloudForFormation(mOriginalArray, selectedHero);
		// 若处于护盾中则需要先弹出提示框确认
		if (AppData.getInstance().getCityInfo().isInProtection()) {
			DialogUtil.showConfrimAlert(R.string.out_of_protection_attack,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							logic.csRobOthersTreasureMap( playeId,  heroAry,
									isSpeedUp,  formationArray);
						}
					}, null);

		} else {
			logic.csRobOthersTreasureMap( playeId,  heroAry,
					isSpeedUp,  formationArray);
		}

		// The list is cleared at once, even while a protection prompt is still pending. The
		// prompt's callback uses heroAry, which already holds the hero ids, so the troops it sends
		// are unaffected.
		selectedHero.clear();
	}
}
