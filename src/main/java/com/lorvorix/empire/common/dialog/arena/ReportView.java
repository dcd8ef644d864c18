/*
 * Builds the arena fight-report list that a dialog shows, with getTitle, getContent and getFooter
 * supplying its title, body and footer. getContent sets one ReportAdapter as both the list's
 * adapter and its item-click listener. Each Report row is drawn by ReportItemDataBinder, and
 * tapping a row starts FightActivity with that report's battle. The list given to the constructor
 * is shared by the adapter and the click handler, so click positions index the same list the rows
 * come from.
 */
package com.lorvorix.empire.common.dialog.arena;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.activity.FightActivity;
import com.lorvorix.empire.common.dialog.CommonAdapterDataBinder;
import com.lorvorix.empire.common.dialog.CommonListAdapter;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.data.ArenaData;
import com.lorvorix.empire.data.ArenaData.Report;

import java.util.List;

/**
 * Fight report view at arena.
 */
public class ReportView {
	private List<Report> mReportList;

	public ReportView(List<Report> report) {
		this.mReportList = report;
	}

	public String getTitle() {
		return GameContext.getActivityInstance().getString(R.string.arena_fight_report_title);
	}

	public View getContent() {
		ListView contentView = (ListView) GameContext.getActivityInstance()
				.getLayoutInflater().inflate(R.layout.common_dialog_list_content, null);
		// The adapter draws rows from mReportList and onItemClick reads the same field, so a row's
		// position maps directly to its Report.
		ReportAdapter adapter = new ReportAdapter(R.layout.arena_report_list_item, new ReportItemDataBinder(), mReportList);
		contentView.setAdapter(adapter);
		contentView.setOnItemClickListener(adapter);
		return contentView;
	}

	/**
	 * Returns a blank View instead of footer buttons, so the dialog's footer is empty.
	 */
	public View getFooter() {
		return new View(GameContext.getActivityInstance());
	}

	private class ReportAdapter extends CommonListAdapter<Report> implements OnItemClickListener {

		public ReportAdapter(int itemView, CommonAdapterDataBinder dataBinder, List<Report> report) {
			super(itemView, dataBinder, report);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(GameContext.getActivityInstance(), FightActivity.class);
			// The position is used as an index into mReportList, and the report's battle object is
			// sent to FightActivity under the "battle_result" extra key.
			intent.putExtra("battle_result", mReportList.get(position).getBattle());
			GameContext.getActivityInstance().startActivity(intent);
		}

	}

	private class ReportItemDataBinder implements CommonAdapterDataBinder {

		public void bindView(View view, int position, Object data) {
			ArenaData.Report report = (ArenaData.Report) data;

			TextView isNewText = (TextView) view.findViewById(R.id.new_report_text);
			TextView user1 = (TextView) view.findViewById(R.id.user1);
			TextView user2 = (TextView) view.findViewById(R.id.user2);
			TextView result = (TextView) view.findViewById(R.id.result);

			// GONE rather than INVISIBLE, so a report that is not new takes up no space for the
			// marker.
			isNewText.setVisibility((report.isNew()) ? View.VISIBLE : View.GONE);

			// Check user type
			if (report.getType() == 0) {
				user1.setText(R.string.arena_you);
				user2.setText(report.getName());
			} else if (report.getType() == 1) {
				user1.setText(report.getName());
				user2.setText(R.string.arena_you);
			}

			// Check result type
			if (report.getResult() == 0) {
				result.setText(R.string.arena_you_win);
				result.setTextAppearance(GameContext.getActivityInstance(), R.style.DialogTextH2);
			} else if (report.getResult() == 1) {
				result.setText(R.string.arena_you_lose);
				result.setTextAppearance(GameContext.getActivityInstance(), R.style.DialogTextH2_red);
			}
		}
	}
}
