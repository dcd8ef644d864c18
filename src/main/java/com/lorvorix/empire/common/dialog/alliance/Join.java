/*
 * Shows a paged, searchable list of alliances, and a tap on a row opens that alliance's
 * announcement. Requests go through an AllianceLogic bound to this class's handler. The handler
 * receives replies by message code, merges list pages into allianceData and refreshes the adapter.
 * Scrolling to the end of the list asks for nextPage, and isGettingList stops overlapping page
 * requests. The footer row is removed once no page remains. A search replaces the list, while an
 * empty search restarts paging from page 1.
 */
package com.lorvorix.empire.common.dialog.alliance;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.AbstractGoeDialog;
import com.lorvorix.empire.common.dialog.tools.MailDialog;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.data.AllianceData;
import com.lorvorix.empire.data.AllianceInfoData;
import com.lorvorix.empire.logic.AllianceLogic;

public class Join implements IContentModule {
	private View mainView;
	private View footerView;
	/**
	 * The page number to request next. It starts at 1 and advances as replies arrive.
	 */
	private int nextPage = 1;
	/**
	 * Null until the first reply arrives; later pages are appended to its list.
	 */
	private AllianceData allianceData;
	/**
	 * Set when a page request is sent and cleared when a 9000 reply is handled.
	 */
	private boolean isGettingList = false;
	private AllianceLogic logic;
	private ListView listView;
	private View listViewFooter;
	/**
	 * Chooses the row layout: an apply button when true, or the leader's name when false.
	 */
	private boolean canApply = true; 
	
	private BaseAdapter listAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			// A null allianceData makes the list empty.
			return null == allianceData ? 0 : allianceData.getAnList().size();
		}

		@Override
		public Object getItem(int position) {
			return null == allianceData ? null : allianceData.getAnList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return null == allianceData ? 0 : ((AllianceInfoData) allianceData.getAnList().get(position)).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.alliance_join_list_item, parent, false);
			}
			AllianceInfoData data = (AllianceInfoData) allianceData.getAnList().get(position);
			bindView(data, convertView);
			return convertView;
		}
		
		private void bindView ( final AllianceInfoData data, View view ) {
			TextView textView = (TextView) view.findViewById(R.id.alliance_rank);
			// A rank of 0 is shown as "-".
			String rankStr = data.getRank() == 0 ? "-" : String.valueOf(data.getRank());
			textView.setText(rankStr);
			textView = (TextView) view.findViewById(R.id.alliance_name);
			textView.setText(data.getName());
			textView = (TextView) view.findViewById(R.id.alliance_level);
			textView.setText(String.valueOf(data.getLevel()));
			textView = (TextView) view.findViewById(R.id.alliance_number_of_member);
			textView.setText(String.valueOf(data.getMember()));
			textView = (TextView) view.findViewById(R.id.alliance_renown);
			textView.setText(String.valueOf(data.getPrestige()));
			
			// canApply is read on every bind, so setCanApply affects rows bound after the call.
			if (canApply) {
				Button joinBtn = (Button) view.findViewById(R.id.apply_join);
				// The listener is replaced on each bind because rows are recycled through
				// convertView, so it must target the current row's alliance.
				joinBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CloudAnalysisUitl.trackClickEvent("UI_Menu", "Alliance",
								"Join", "Join");
						logic.csAllianceJoin(data.getName());
					}
				});
				joinBtn.setVisibility(View.VISIBLE);
				// Both branches set both visibilities, because a recycled row may still carry the
				// other state.
				TextView allianceJoinItemLeader = (TextView) view.findViewById(R.id.alliance_join_item_leader);
				allianceJoinItemLeader.setVisibility(View.GONE);
			} else {
				Button joinBtn = (Button) view.findViewById(R.id.apply_join);
				joinBtn.setVisibility(View.GONE);
				TextView allianceJoinItemLeader = (TextView) view.findViewById(R.id.alliance_join_item_leader);
				allianceJoinItemLeader.setText(data.getNickName());
				allianceJoinItemLeader.setVisibility(View.VISIBLE);
			}
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// alliance list page
				case 9000:
					AllianceData newData = (AllianceData) msg.obj;
					// The first reply is adopted whole and nextPage goes from 1 to 2 regardless of
					// the reply's next-page flag. The scroll listener removes the footer later if
					// no page remains.
					if (allianceData == null) {
						allianceData = newData;
						nextPage++;
					} else {
						// A later page is appended only while the current data still reports a
						// next page. nextPage advances only if the new page does too.
						if (allianceData.getHasNextPage()) {
							allianceData.getAnList().addAll(newData.getAnList());
							allianceData.setHasNextPage(newData.getHasNextPage());
							if (newData.getHasNextPage()) {
								nextPage++;
							} else {
								listView.removeFooterView(listViewFooter);
							}
						} else {		
							listView.removeFooterView(listViewFooter);
						}					
					}
					isGettingList = false;
					listAdapter.notifyDataSetChanged();
					break;
				// search result
				case 9024:
					// A search reply replaces the list outright and sets nextPage to 2, so a later
					// scroll fetch asks for page 2.
					AllianceData newData2 = (AllianceData) msg.obj;
					allianceData = newData2;
					nextPage = 2;
					listAdapter.notifyDataSetChanged();
					break;
				// join request result
				case 9003:
					// Only codes 1, 2, 3, 4 and 7 show a toast; any other code shows nothing.
					int retCode = (Integer)msg.obj;
					if (retCode == 1) {
						Toast.makeText(mainView.getContext(), R.string.alliance_toast_join_success, Toast.LENGTH_SHORT).show();
					} else if (retCode == 2) {
						Toast.makeText(mainView.getContext(), R.string.alliance_toast_join_failed,
		                        Toast.LENGTH_SHORT).show();
					} else if (retCode == 3) {
						Toast.makeText(mainView.getContext(), R.string.an_status_name_noexist,
		                        Toast.LENGTH_SHORT).show();
					} else if (retCode == 4) {
						Toast.makeText(mainView.getContext(),
		                        R.string.an_status_applyed, Toast.LENGTH_SHORT)
		                        .show();
					} else if (retCode == 7) {
						Toast.makeText(mainView.getContext(), 
								R.string.an_status_member_full, Toast.LENGTH_SHORT).show();
					}
					break;
			}
		}
	};

	public Join(final Context context, boolean canApply) {
		logic = new AllianceLogic(handler);
		//init alliance_join_main_view
		mainView = LayoutInflater.from(context).inflate(R.layout.alliance_join_main_view, null);
		if (canApply) {
			TextView allianceJoinLeaderLabel = (TextView) mainView.findViewById(R.id.alliance_join_leader_label);
			allianceJoinLeaderLabel.setVisibility(View.GONE);
		}
		//list
		listViewFooter = LayoutInflater.from(context).inflate(R.layout.alliance_join_list_footer, null);
		listView = (ListView) mainView.findViewById(R.id.alliance_list);
		listView.addFooterView(listViewFooter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The footer counts in totalItemCount, so seeing it marks the end. For example,
				// rows 10 to 14 visible out of 15 gives 15 == 15. With no data only the footer
				// shows, so 0 + 1 == 1 triggers the first page-1 request.
				int lastInScreen = firstVisibleItem + visibleItemCount;
				if(!isGettingList && lastInScreen == totalItemCount) {
					// When the data is known to have no next page, the footer is dropped instead
					// of sending a request.
					if (allianceData != null && !allianceData.getHasNextPage()) {
						listView.removeFooterView(listViewFooter);
					} else {
						isGettingList = true;
						logic.csAllianceList(nextPage);
					}
				}
			}
		});
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> paramAdapterView,
					View paramView, int paramInt, long paramLong) {
				// Tapping the footer row gives a position past the data list, so it is ignored.
				if (allianceData == null || paramInt >= allianceData.getAnList().size()) {
					return;
				}
				final AllianceInfoData data = (AllianceInfoData) allianceData.getAnList().get(paramInt);
				AbstractGoeDialog dlg = new AbstractGoeDialog(context) {
					@Override
					protected void setMainArea(FrameLayout container) {
						CloudAnalysisUitl.trackClickEvent("UI_Menu", "Alliance",
								"Join", "AllianceNotice");
						View view = LayoutInflater.from(getContext()).inflate(
								R.layout.alliance_join_announcement_main_view, null);
						// A null or empty notice leaves the layout's default announcement text in
						// place.
						if (data.getPublicNotice() != null && !data.getPublicNotice().equals("")) {
					        TextView textView = (TextView) view.findViewById(R.id.alliance_announcement_content);
				            textView.setText(data.getPublicNotice());
						}
						container.addView(view);
						
						Button btn = (Button) view.findViewById(R.id.alliance_join_contact_leader_btn);
						btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View paramView) {
								// The mail dialog is built on the activity from GameContext and
								// addressed to the alliance leader's nickname.
								MailDialog mailDlg = new MailDialog(GameContext.getActivityInstance());
								mailDlg.show();
								mailDlg.mailTo(data.getNickName(), true);
							}
						});
					}

					@Override
					protected String getTitle() {
						return data.getName();
					}
				};
				dlg.show();
			}
		});
		
		//init alliance_join_footer_view
		footerView = LayoutInflater.from(context).inflate(R.layout.alliance_join_footer_view, null);
		//search
		Button searchBtn = (Button) footerView.findViewById(R.id.alliance_search);
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CloudAnalysisUitl.trackClickEvent("UI_Menu", "Alliance",
						"Join", "Search");
				EditText searchText = (EditText) footerView.findViewById(R.id.search);
				String search = searchText.getText().toString();
				// Clearing the data makes the response replace the list. An empty search requests
				// page 1 again.
				allianceData = null;
				listAdapter.notifyDataSetChanged();
				if(search.length() > 0) {
					logic.csSearchAlliance(search);
				} else {
					nextPage = 1;
					// Marking the list as loading stops the scroll listener from sending a second
					// page-1 request while this one is pending.
					isGettingList = true;
					logic.csAllianceList(nextPage);
				}
			}
		});
		// The field keeps its default of true until here. The adapter reads the field, while the
		// leader label above used the parameter.
		this.canApply = canApply;
	}
	
	@Override
	public View getMainView() {
		return mainView;
	}

	@Override
	public View getFooterView() {
		return footerView;
	}

	@Override
	public void onRemove() {
	}

	public boolean isCanApply() {
		return canApply;
	}

	/**
	 * Rows already on screen keep their layout until they are bound again.
	 */
	public void setCanApply(boolean canApply) {
		this.canApply = canApply;
	}

	@Override
	public void onClose() {
	}
}
