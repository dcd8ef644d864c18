/*
 * Builds the arena ranking page that ArenaDialog pushes onto its flipper from a RankData reply.
 * The content view shows the top three names above a list with a fixed label row and one row per
 * rank entry. A separate footer shows the player's own rank and power. Each call inflates fresh
 * views through the activity held by GameContext.
 */
package com.lorvorix.empire.common.dialog.arena;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.CommonAdapterDataBinder;
import com.lorvorix.empire.common.dialog.CommonListAdapter;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.data.RankData;
import com.lorvorix.empire.data.RankItemData;

public class RankView {
	private static final int TAG_LIST_FOOTER = 100;

	private RankData mData;
	private int power;

	public RankView(RankData d, int power) {
		this.mData = d;
		this.power = power;
	}

	public String getTitle() {
		return GameContext.getActivityInstance().getString(R.string.arena_rank_title);
	}

	public View getContentView() {
		LayoutInflater inflater = GameContext.getActivityInstance().getLayoutInflater();
		View contentView = inflater.inflate(R.layout.rank_content, null);

		TextView rankUser1 = (TextView) contentView.findViewById(R.id.rank_1_name);
		TextView rankUser2 = (TextView) contentView.findViewById(R.id.rank_2_name);
		TextView rankUser3 = (TextView) contentView.findViewById(R.id.rank_3_name);
		// A null rank list counts as empty. Names are set only for entries that exist, so two
		// entries fill ranks 1 and 2 and leave rank 3 at its layout default.
		int size = mData.getRankList() == null ? 0 : mData.getRankList().size();
		if (size > 0) {
			rankUser1.setText(mData.getRankList().get(0).getNickname());
		}
		if (size > 1) {
			rankUser2.setText(mData.getRankList().get(1).getNickname());
		}
		if (size > 2) {
			rankUser3.setText(mData.getRankList().get(2).getNickname());
		}
		/** 设置list */
		ListView listView = (ListView) contentView.findViewById(R.id.list);
		// The label row reuses the data row layout so its columns line up with the entries. It is
		// added as a list header before the adapter is set.
		View headerView = inflater.inflate(R.layout.rank_list_item, null);
		TextView rank = (TextView) headerView.findViewById(R.id.rank);
		TextView name = (TextView) headerView.findViewById(R.id.name);
		TextView value = (TextView) headerView.findViewById(R.id.value);
		headerView.setBackgroundResource(R.drawable.ui_item_bg_0);
		rank.setText(R.string.ranking);
		name.setText(R.string.pve_rank_title_username);
		value.setText(R.string.arena_power);
		listView.addHeaderView(headerView);
		listView.setAdapter(new CommonListAdapter(R.layout.rank_list_item, new RankItemDataBander(), mData
				.getRankList()));
		return contentView;
	}

	public View getFooter() {
		Context context = GameContext.getActivityInstance();
		TextView footerTextView = new TextView(GameContext.getActivityInstance());
		footerTextView.setTextAppearance(context, R.style.DialogTextH1_white);
		LinearLayout.LayoutParams pa = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The footer is indented by a 50-pixel left margin.
		pa.setMargins(50, 0, 0, 0);
		footerTextView.setLayoutParams(pa);
		// Reads as the rank_self text with the player's rank, two spaces, then the power label, a
		// colon and the power, for example a power of 1234.
		footerTextView.setText("\t" + context.getString(R.string.rank_self, mData.getMyrank()) + "  "
				+ context.getString(R.string.arena_power) + ":" + power);
		return footerTextView;
	}

	private class RankItemDataBander implements CommonAdapterDataBinder {

		/**
		 * Fills one list row from a RankItemData. VIP entries get the VIP icon to the right of the
		 * name. Other entries clear their drawables, so a reused row view does not keep an icon
		 * from an earlier entry.
		 */
		public void bindView(View paramView, int paramInt, Object obj) {
			RankItemData data = (RankItemData) obj;
			TextView rank = (TextView) paramView.findViewById(R.id.rank);
			TextView name = (TextView) paramView.findViewById(R.id.name);
			TextView value = (TextView) paramView.findViewById(R.id.value);
			rank.setText(String.valueOf(data.getRanknum()));
			name.setText(data.getNickname());
			value.setText(String.valueOf(data.getPower()));
			if (data.isVip()) {
				name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_vip_on, 0);
			} else {
				name.setCompoundDrawables(null, null, null, null);
			}
		}
	}

}
