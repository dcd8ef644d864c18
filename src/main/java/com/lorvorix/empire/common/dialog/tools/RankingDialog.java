/*
 * Shows three paged leaderboards as tabs: player prestige, alliance, and tower. RankingLogic is
 * given RankHandler, and each of its responses sets the shared footer text to the player's own
 * rank and may refresh that tab's top-three names. The response then appends the page to the tab's
 * adapter and either advances the tab's page counter or removes the "more" footer row. Tapping
 * that footer row asks for the current tab's next page. The prestige list is fetched once when the
 * view loads, while the alliance and tower lists are cleared and fetched from page 1 each time
 * their tab is selected.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.constant.NotificationConst;
import com.lorvorix.empire.common.dialog.AbsTabDialog;
import com.lorvorix.empire.common.dialog.CommonAdapterDataBinder;
import com.lorvorix.empire.common.dialog.CommonListAdapter;
import com.lorvorix.empire.common.view.MenuForClipboardListener;
import com.lorvorix.empire.data.RankData;
import com.lorvorix.empire.data.RankItemData;
import com.lorvorix.empire.logic.RankingLogic;

import java.util.List;

public class RankingDialog extends AbsTabDialog implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Tab indices as returned by getCurrentIndex; they match the order in which addTab adds the
	 * three tabs.
	 */
	private static final int RANK_FAME = 0;
	private static final int RANK_UNION = 1;
	private static final int RANK_TOWER = 2;

	/**
	 * Next page to request for each tab; each starts at 1 and grows by one after every response
	 * whose isDown() is true.
	 */
	private int famePage = 1;
	private int alliancePage = 1;
	private int towerPage = 1;
	/**
	 * The player's own prestige rank from the last fame response, kept so that selecting the fame
	 * tab can restore the shared footer text without a new request.
	 */
	private int fameRank = 0;
	
	/**
	 * Set only on the three "more" footer rows, so that onItemClick can tell them apart from
	 * ranking rows.
	 */
	private static final int TAG_LIST_FOOTER = 101;
	
	/**
	 * One label shared by all tabs; whichever response or tab change came last decides what it
	 * shows.
	 */
	private TextView footerTextView;

	private ListView fameListView;
	private ListView allianceListView;
	private ListView towerListView;// 通天塔

	private View fameFooterView;
	private View allianceFooterView;
	private View towerFooterView;
	
	private View fameTop3View;
	private View allianceTop3View;
	private View towerTop3View;
	
	private CommonListAdapter<RankItemData> mFameListAdapter;
	private CommonListAdapter<RankItemData> mAllianceListAdapter;
	private CommonListAdapter<RankItemData> mTowerListAdapter;
	private RankHandler mHandler;
	private RankingLogic mLogic;

	public RankingDialog(Context pContext) {
		super(pContext);
		mHandler = new RankHandler();
		mLogic = new RankingLogic(mHandler);
	}

	@Override
	protected void onClose() {
		super.onClose();
		mLogic.removeEvent();
	}
	
	@Override
    protected String getTitle() {
        return mContext.getString(R.string.ranking);
    }

	@Override
	protected View getFooterView() {
		footerTextView = new TextView(mContext);
		footerTextView.setTextAppearance(mContext, R.style.DialogTextH1);
		
		LinearLayout.LayoutParams pa = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The left margin of 50, together with the leading tab character added to the text,
		// indents the own-rank line.
		pa.setMargins(50, 0, 0, 0);
		footerTextView.setLayoutParams(pa);
		return footerTextView;
	}
	
	@Override
	protected void onTabChanged(int arg0) {
		super.onTabChanged(arg0);
		// Selecting the fame tab only restores its cached rank text; its list keeps the pages
		// already loaded.
		if (arg0==RANK_FAME) {
			if (footerTextView!=null) {
				footerTextView.setText("\t"+mContext.getString(R.string.rank_self, fameRank));
			}
		}else if (arg0==RANK_UNION) {
			// Clearing the loaded rows before asking for page 1 keeps the new response from being
			// appended after the old pages; the page counter is reset along with it.
			if (mAllianceListAdapter!=null&&mAllianceListAdapter.getDataList()!=null) {
				mAllianceListAdapter.getDataList().clear();
				mAllianceListAdapter.notifyDataSetChanged();
			}
			mLogic.csRankAlliance(1);
			alliancePage = 1;
		}else if (arg0 == RANK_TOWER) {
		    if (mTowerListAdapter != null && mTowerListAdapter.getDataList() != null) {
		        mTowerListAdapter.getDataList().clear();
		        mTowerListAdapter.notifyDataSetChanged();
		    }
		    mLogic.csRankTower(1);
		    towerPage = 1;
		}
	}

	@Override
	protected void addTab(GoeTabHost host) {
		// Builds the three tabs from the same rank_content layout, each with its own top-three
		// area, list, column header and "more" footer. Header and footer are added before any
		// adapter is set, as ListView requires on older platform versions.
		LayoutInflater factory = LayoutInflater.from(mContext);

		// fame
		View contentView = factory.inflate(R.layout.rank_content, null); 
		
		fameTop3View = contentView.findViewById(R.id.rank_left);
		
		fameListView = (ListView)contentView.findViewById(R.id.list);
		fameFooterView = factory.inflate(R.layout.rank_list_item_more, null);
		fameFooterView.setTag(TAG_LIST_FOOTER);
		
		// add header
		View header = factory.inflate(R.layout.rank_list_item, null);
		TextView rankTv = (TextView)header.findViewById(R.id.rank);
		TextView usernameTv = (TextView)header.findViewById(R.id.name);
		TextView valueTv = (TextView)header.findViewById(R.id.value);
		rankTv.setText(R.string.ranking);
		usernameTv.setText(R.string.pve_rank_title_username);
		valueTv.setText(R.string.prestige);
		header.setBackgroundResource(R.drawable.ui_item_bg_0);
		fameListView.addHeaderView(header);
		fameListView.addFooterView(fameFooterView);
		
		fameListView.setOnItemClickListener(this);
		
		host.addTabSpec(
		        newTabSpec("tag1").setTitle(mContext.getString(R.string.prestige))
		        .setContent(contentView));

		// coalition
		contentView = factory.inflate(R.layout.rank_content, null);
		allianceTop3View = contentView.findViewById(R.id.rank_left);
		allianceListView = (ListView)contentView.findViewById(R.id.list);
		allianceFooterView = factory.inflate(R.layout.rank_list_item_more, null);
		allianceFooterView.setTag(TAG_LIST_FOOTER);
		
		// add header
		header = factory.inflate(R.layout.rank_list_item, null);
		rankTv = (TextView)header.findViewById(R.id.rank);
		usernameTv = (TextView)header.findViewById(R.id.name);
		valueTv = (TextView)header.findViewById(R.id.value);
		rankTv.setText(R.string.ranking);
		usernameTv.setText(R.string.alliance_name);
		valueTv.setText(R.string.prestige);
		header.setBackgroundResource(R.drawable.ui_item_bg_0);
		
		allianceListView.addHeaderView(header);
		allianceListView.addFooterView(allianceFooterView);
		allianceListView.setOnItemClickListener(this);
		
		host.addTabSpec(
		        newTabSpec("tag2").setTitle(mContext.getString(R.string.alliance_title))
		        .setContent(contentView));
		
		// tower
		{            
		    contentView = factory.inflate(R.layout.rank_content, null);
		    towerTop3View = contentView.findViewById(R.id.rank_left);
		    towerListView = (ListView)contentView.findViewById(R.id.list);
		    towerFooterView = factory.inflate(R.layout.rank_list_item_more, null);
		    towerFooterView.setTag(TAG_LIST_FOOTER);
		    
		    // add header
		    header = factory.inflate(R.layout.rank_list_item, null);
		    rankTv = (TextView)header.findViewById(R.id.rank);
		    usernameTv = (TextView)header.findViewById(R.id.name);
		    valueTv = (TextView)header.findViewById(R.id.value);
		    rankTv.setText(R.string.ranking);
		    usernameTv.setText(R.string.pve_rank_title_username);
		    valueTv.setText(R.string.pve_rank_title_layer);
		    header.setBackgroundResource(R.drawable.ui_item_bg_0);
		    towerListView.addHeaderView(header);
		    towerListView.addFooterView(towerFooterView);
		    towerListView.setOnItemClickListener(this);
		    
		    host.addTabSpec(
		            newTabSpec("tag3").setTitle(mContext.getString(R.string.building_tower))
		            .setContent(contentView));
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void viewDidLoad() {
		// Only the prestige list is requested here; the other tabs are filled when they are
		// selected.
		mLogic.csRankFame(1);
	}
	
	/**
	 * Fewer than three entries leaves the remaining name slots unchanged. The name field follows
	 * the list being refreshed, not the currently selected tab.
	 */
	private void refreshTop3(View topView, List<RankItemData> dataList) {
	    TextView rank_1_text = (TextView)topView.findViewById(R.id.rank_1_name);
	    TextView rank_2_text = (TextView)topView.findViewById(R.id.rank_2_name);
	    TextView rank_3_text = (TextView)topView.findViewById(R.id.rank_3_name);
	    int dataSize = dataList.size();
	    if (dataSize > 0) {
	        rank_1_text.setText(topView == allianceTop3View ? dataList.get(0).getAllianceName() : dataList.get(0).getNickname());
	    }
	    if (dataSize > 1) {
	        rank_2_text.setText(topView == allianceTop3View ? dataList.get(1).getAllianceName() : dataList.get(1).getNickname());
        }
        if (dataSize > 2) {
            rank_3_text.setText(topView == allianceTop3View ? dataList.get(2).getAllianceName() : dataList.get(2).getNickname());
        }
	}
	
	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Of the views built in this class, only the footer rows get an Integer tag, so a tap on
        // the footer requests the stored next page of whichever tab is showing.
        if (view.getTag() instanceof Integer) {
            int tag = (Integer)view.getTag();
            if (tag == TAG_LIST_FOOTER) {
                if (getCurrentIndex() == RANK_FAME) {
                    mLogic.csRankFame(famePage);
                } else if (getCurrentIndex() == RANK_UNION) {
                    mLogic.csRankAlliance(alliancePage);
                } else if (getCurrentIndex() == RANK_TOWER) {
                    mLogic.csRankTower(towerPage);
                }
            }
        }
    }

	private class RankHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Prestige response: fameRank is cached for onTabChanged, and the top three are
			// refreshed only when isUp() is false, so pages where it is true only add rows.
			if (msg.what == NotificationConst.N_AN_RANK_USR) {
				RankData rankData = (RankData)msg.obj;
				
				footerTextView.setText("\t"+mContext.getString(R.string.rank_self, rankData.getMyrank()));
				fameRank = rankData.getMyrank();
				
				if (!rankData.isUp()) {
				    refreshTop3(fameTop3View, rankData.getRankList());
				}
				
				if (mFameListAdapter==null) {
					mFameListAdapter = new CommonListAdapter<RankItemData>(R.layout.rank_list_item, new RankItemDataBinder(), rankData.getRankList());
					fameListView.setAdapter(mFameListAdapter);
				}else {
					mFameListAdapter.getDataList().addAll(rankData.getRankList());
					mFameListAdapter.notifyDataSetChanged();
				}
				// 判斷是否還有下一頁
				if (rankData.isDown()) {
					// For example, page 1 arrives with isDown() true, famePage becomes 2 and the
					// footer stays; tapping the footer requests page 2, and if that reply has
					// isDown() false the footer is removed and no further pages are requested.
					famePage++;
				} else {
					// The fame list is never reloaded from page 1, and its footer is not added
					// back once removed.
					fameListView.removeFooterView(fameFooterView);
				}
			}else if (msg.what == NotificationConst.N_AN_RANK_ALLIANCE) {
				RankData rankData = (RankData)msg.obj;
				// A rank of 0 shows the alert_chat_no_an text in place of a rank number.
				if (rankData.getMyrank() == 0) {
					footerTextView.setText("\t"+mContext.getString(R.string.alert_chat_no_an));
				} else {
					footerTextView.setText("\t" + mContext.getString(R.string.rank_self, rankData.getMyrank()));
				}
				
				if (!rankData.isUp()) {
                    refreshTop3(allianceTop3View, rankData.getRankList());
                }
				
				if (mAllianceListAdapter==null) {
					mAllianceListAdapter = new CommonListAdapter<RankItemData>(R.layout.rank_list_item, new RankItemDataBinder(), rankData.getRankList());
					allianceListView.setAdapter(mAllianceListAdapter);
				}else {
					mAllianceListAdapter.getDataList().addAll(rankData.getRankList());	
					mAllianceListAdapter.notifyDataSetChanged();
				}
				// 判斷是否還有下一頁
				if (rankData.isDown()) {
					alliancePage++;
					// Selecting the tab again restarts at page 1, so a footer removed after an
					// earlier last page is added back while more pages exist.
					if (allianceListView.getFooterViewsCount() == 0) {
						allianceListView.addFooterView(allianceFooterView);
					}
				} else {
					allianceListView.removeFooterView(allianceFooterView);
				}
			} else if (msg.what == NotificationConst.N_AN_RANK_TOWER) {
				RankData rankData = (RankData)msg.obj;
				// Unlike the alliance case, a rank of 0 is shown here as a number.
				footerTextView.setText("\t"+mContext.getString(R.string.rank_self, rankData.getMyrank()));
				
				if (!rankData.isUp()) {
	                refreshTop3(towerTop3View, rankData.getRankList());
	            }
				
				if (mTowerListAdapter==null) {
					mTowerListAdapter = new CommonListAdapter<RankItemData>(R.layout.rank_list_item, new RankItemDataBinder(), rankData.getRankList());
					towerListView.setAdapter(mTowerListAdapter);
				}else {
					mTowerListAdapter.getDataList().addAll(rankData.getRankList());	
					mTowerListAdapter.notifyDataSetChanged();
				}
				// 判斷是否還有下一頁
				if (rankData.isDown()) {
				    towerPage++;
				    if (towerListView.getFooterViewsCount() == 0) {
				        towerListView.addFooterView(towerFooterView);
				    }
				} else {
					towerListView.removeFooterView(towerFooterView);
				}
			}
		}
	}

	private class RankItemDataBinder implements CommonAdapterDataBinder {

		@Override
		public void bindView(View view, int position, Object obj) {
			// Columns follow the tab selected at bind time rather than the list being bound: fame
			// shows nickname and prestige, alliance shows alliance name and prestige, and tower
			// shows nickname and layer.
			int tabIndex = getCurrentIndex();
			RankItemData rankItemData = (RankItemData)obj;
			TextView rankTv = (TextView)view.findViewById(R.id.rank);
			TextView usernameTv = (TextView)view.findViewById(R.id.name);
			TextView valueTv = (TextView)view.findViewById(R.id.value);
			rankTv.setText(String.valueOf(rankItemData.getRanknum()));
			if (tabIndex == RANK_FAME) {
				usernameTv.setText(String.valueOf(rankItemData.getNickname()));
				valueTv.setText(String.valueOf(rankItemData.getPrestige()));
				
				if (rankItemData.isVip()) {
					// VIP rows get an icon to the right of the name; the null setCompoundDrawables
					// call clears it again when the row view is rebound for a non-VIP entry.
					usernameTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_vip_on, 0);
				} else {
					usernameTv.setCompoundDrawables(null, null, null, null);
				}
				
			} else if (tabIndex == RANK_UNION) {
				usernameTv.setText(String.valueOf(rankItemData.getAllianceName()));
				valueTv.setText(String.valueOf(rankItemData.getPrestige()));
			} else if (tabIndex == RANK_TOWER) {
				usernameTv.setText(String.valueOf(rankItemData.getNickname()));
				valueTv.setText(String.valueOf(rankItemData.getLayer()));
				if (rankItemData.isVip()) {
					usernameTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_vip_on, 0);
				} else {
					usernameTv.setCompoundDrawables(null, null, null, null);
				}
			}

            // The row's context menu is built by MenuForClipboardListener from the nickname on
            // every tab, the alliance tab included.
            view.setOnCreateContextMenuListener(new MenuForClipboardListener(rankItemData.getNickname()));
		}

	}
}
