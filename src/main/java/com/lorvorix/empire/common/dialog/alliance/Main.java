/*
 * Builds the alliance screen, a four-tab view (info, announcement, member list, donation ranking)
 * with a footer of action buttons, and keeps it in step with replies. Tab changes, scrolling and
 * button taps call methods on an AllianceLogic built with this class's handler, and handleMessage
 * switches on message.what to store replies in the fields that the two list adapters and
 * refreshAllianceInfo read. The member and donation lists load page by page: reaching the end of a
 * list asks for the next page number, and each reply appends rows and advances that number. Footer
 * buttons either confirm and send quit or dismiss requests, or flip the dialog to a Management2,
 * MailList or Donate module, which is remembered so onRemove can release it together with the
 * logic's events.
 */
package com.lorvorix.empire.common.dialog.alliance;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.data.AllianceData;
import com.lorvorix.empire.data.AllianceInfoData;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.logic.AllianceLogic;

public class Main implements IContentModule {
	/**
	 * Owning dialog; it supplies the context for toasts, a logic used to reload info after quit or
	 * dismiss, and flipperNext for showing inner modules.
	 */
	private AllianceDialog allianceDialog;
	//business logic
	private AllianceLogic logic;
	/**
	 * The inner module opened last from the footer; each new open replaces it, and only this one
	 * is passed onRemove.
	 */
	private IContentModule mMainInnerModule;
	
	/**
	 * Created with the no-argument constructor, so it binds to the Looper of the thread that
	 * builds Main and handleMessage runs on that thread, which lets it update views directly.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {		
			// alliance info
			case 9022:
			{
				// Kept so the manage and donate buttons can hand the latest info to their modules.
				allianceInfoData = (AllianceInfoData)message.obj;
				refreshAllianceInfo(allianceInfoData);
			}
				break;
			// quit result
			case 9005:
				int quitResult = (Integer)message.obj;
				// A reply of 1 means success; any other value shows the failure toast and leaves
				// the screen unchanged.
				if(quitResult == 1) {
					Toast.makeText(allianceDialog.getContext(), R.string.alliance_dialog_message_quit_success, Toast.LENGTH_SHORT).show();
					
					// Reloads alliance info, whose 9022 reply rewrites the buttons and info fields
					// for the new state.
					allianceDialog.getLogic().csAllianceInfo();
				}else {
					Toast.makeText(allianceDialog.getContext(), R.string.alliance_dialog_message_quit_failed, Toast.LENGTH_SHORT).show();
				}
				break;
			// dismiss result
			case 9006:
				// Reuses the quitResult variable from the quit case, with the same rule that 1
				// means success.
				quitResult = (Integer)message.obj;
				if(quitResult == 1) {
					Toast.makeText(allianceDialog.getContext(), R.string.alliance_dialog_message_dismiss_success, Toast.LENGTH_SHORT).show();
					
					allianceDialog.getLogic().csAllianceInfo();
				}else {
					Toast.makeText(allianceDialog.getContext(), R.string.alliance_dialog_message_dismiss_failed, Toast.LENGTH_SHORT).show();
				}
				break;
			// member list page
			case 9012:
				{
					AllianceData responseLists = (AllianceData) message.obj;
					// First page: store it whole and point the next request at page 2.
					if (memberListData == null) {
						memberListData = responseLists;
						memberListNextPage = 2;
					}else if(memberListData.getHasNextPage()) {
						memberListData.getAnList().addAll(responseLists.getAnList());
						memberListData.setHasNextPage(responseLists.getHasNextPage());
						if(responseLists.getHasNextPage()) {
							memberListNextPage++;
						}
					}
					
					// Called even when a reply was dropped; the adapter re-reads memberListData on
					// every call.
					memberListAdapter.notifyDataSetChanged();
				}
				break;
			// donate list page
			case 9023:
				{
					AllianceData responseLists = (AllianceData) message.obj;
					// Same paging rules as the member list, applied to the donation fields.
					if (donateListData == null) {
						donateListData = responseLists;
						donateListNextPage = 2;
					}else if(donateListData.getHasNextPage()) {
						donateListData.getAnList().addAll(responseLists.getAnList());
						donateListData.setHasNextPage(responseLists.getHasNextPage());
						if(responseLists.getHasNextPage()) {
							donateListNextPage++;
						}
					}
					
					donateListAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		};
	};
	
	private View mainView;
	private TabHost tabHost;
	
	private View infoView;
	private View announcementView;
	private ListView memberListView;
	private ListView donateListView;
	
	private View footerView;
	private Button dismissBtn;
	private Button manageBtn;
	private Button quitBtn;
	private Button mailBtn;
	private AllianceInfoData allianceInfoData;
	private AllianceData memberListData;
	/**
	 * Page number the next member-list request asks for; starting at 1 makes the first request
	 * load page 1.
	 */
	private int memberListNextPage = 1;
	/**
	 * Reads memberListData on each call, so growing or replacing it needs only
	 * notifyDataSetChanged; a null list counts as empty.
	 */
	private BaseAdapter memberListAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return memberListData == null ? 0 : memberListData.getAnList().size();
		}
		@Override
		public Object getItem(int position) {
			return memberListData == null ? null : memberListData.getAnList().get(position);
		}
		@Override
		public long getItemId(int position) {
			return memberListData == null ? 0 : ((AllianceInfoData) memberListData.getAnList().get(position)).getId();
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a row only when the ListView offers no recycled one; recycled rows are
			// fully rebound below, so old values never linger.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.alliance_main_member_item, parent, false);
			}
			
			bindView((AllianceInfoData) memberListData.getAnList().get(position), convertView);
			
			return convertView;
		}
		
		private void bindView(AllianceInfoData infoData, View convertView) {
			TextView textView = (TextView) convertView.findViewById(R.id.alliance_rank);
			// A rank of 0 is shown as a dash instead of the number.
			textView.setText(infoData.getRank() == 0 ? "-" : String.valueOf(infoData.getRank()));
			
			textView = (TextView) convertView.findViewById(R.id.alliance_name);
			textView.setText(infoData.getNickName());
			
			textView = (TextView) convertView.findViewById(R.id.alliance_post);
			textView.setText(infoData.getPositionName());

			textView = (TextView) convertView.findViewById(R.id.alliance_renown);
			textView.setText(String.valueOf(infoData.getPrestige()));
			
			textView = (TextView) convertView.findViewById(R.id.alliance_last_login);
			// Shows the raw login-time value as a plain number, without date formatting.
			textView.setText(String.valueOf(infoData.getLastLoginTime()));
		}
	};
	private AllianceData donateListData;
	private int donateListNextPage = 1;
	/**
	 * Mirrors memberListAdapter for donation rows, showing money and gold in place of post,
	 * prestige and login time.
	 */
	private BaseAdapter donateListAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return donateListData == null ? 0 : donateListData.getAnList().size();
		}
		@Override
		public Object getItem(int position) {
			return donateListData == null ? null : donateListData.getAnList().get(position);
		}
		@Override
		public long getItemId(int position) {
			return donateListData == null ? 0 : ((AllianceInfoData) donateListData.getAnList().get(position)).getId();
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.alliance_main_donate_item, parent, false);
			}
			
			bindView((AllianceInfoData) donateListData.getAnList().get(position), convertView);
			
			return convertView;
		}
		
		private void bindView(AllianceInfoData infoData, View convertView) {
			TextView textView = (TextView) convertView.findViewById(R.id.alliance_rank);
			textView.setText(infoData.getRank() == 0 ? "-" : String.valueOf(infoData.getRank()));
			
			textView = (TextView) convertView.findViewById(R.id.alliance_name);
			textView.setText(infoData.getNickName());
			
			textView = (TextView) convertView.findViewById(R.id.alliance_money);
			textView.setText(String.valueOf(infoData.getMoney()));
			
			textView = (TextView) convertView.findViewById(R.id.alliance_coin);
			textView.setText(String.valueOf(infoData.getGold()));
		}
	};
	
	public Main(final Context context, AllianceDialog allianceDlg) {
		allianceDialog = allianceDlg;
		// The logic gets this handler so its replies come back through handleMessage.
		logic = new AllianceLogic(handler);
		
		mainView = LayoutInflater.from(context).inflate(R.layout.alliance_main_main_view, null);
		tabHost = (TabHost)mainView.findViewById(R.id.tab_host);
		// setup() must run before addTab because this TabHost comes from an inflated layout rather
		// than a TabActivity.
		tabHost.setup();
		// Only index 0, the info tab added first below, sends a request; the list tabs load
		// through their scroll listeners.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				int tabIndex = tabHost.getCurrentTab();
				switch (tabIndex) {
				case 0:
					logic.csAllianceInfo();
					break;

				default:
					break;
				}
			}
		});
		
		LayoutInflater inflater = LayoutInflater.from(context);
		String stringName = CommonUtil.getStringName(R.string.alliance_tab_info);
		// Each tab's content is inflated into the tab content view before addTab, because
		// setContent looks the given id up there. Tabs are added in the order info, announcement,
		// members, donations, which fixes their indexes 0 to 3.
		inflater.inflate(R.layout.alliance_main_info, tabHost.getTabContentView());
		Button button = (Button)inflater.inflate(R.layout.alliance_main_tab_button, null);
		button.setText(stringName);
		// The localized tab title also serves as the tab's tag.
		tabHost.addTab(tabHost.newTabSpec(stringName).setIndicator(button).setContent(R.id.alliance_main_info));
		infoView = tabHost.findViewById(R.id.alliance_main_info);
		
		stringName = CommonUtil.getStringName(R.string.alliance_tab_announcement);
		inflater.inflate(R.layout.alliance_main_announcement, tabHost.getTabContentView());
		button = (Button)inflater.inflate(R.layout.alliance_main_tab_button, null);
		button.setText(stringName);
		tabHost.addTab(tabHost.newTabSpec(stringName).setIndicator(button).setContent(R.id.alliance_main_announcement));
		announcementView = tabHost.findViewById(R.id.alliance_announcement);
		
		stringName = CommonUtil.getStringName(R.string.alliance_tab_member);
		inflater.inflate(R.layout.alliance_main_memberlist, tabHost.getTabContentView());
		button = (Button)inflater.inflate(R.layout.alliance_main_tab_button, null);
		button.setText(stringName);
		tabHost.addTab(tabHost.newTabSpec(stringName).setIndicator(button).setContent(R.id.alliance_main_memberlist));
		memberListView = (ListView)tabHost.findViewById(R.id.alliance_member_list);
		memberListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// True when the last row is on screen. On an empty list 0 + 0 equals 0, so a
				// callback then requests page 1; with 20 rows and rows 12 to 19 visible, 12 + 8 =
				// 20 requests the next page.
				int lastItem = firstVisibleItem + visibleItemCount;
				if (lastItem == totalItemCount) {
					// Requests stop once a stored reply says there is no next page.
					if (memberListData == null || memberListData.getHasNextPage()) {
						logic.csAllianceMemberList(memberListNextPage);
					}
				}
			}
		});
		memberListView.setAdapter(memberListAdapter);
		
		stringName = CommonUtil.getStringName(R.string.alliance_tab_donaterank);
		inflater.inflate(R.layout.alliance_main_donatelist, tabHost.getTabContentView());
		button = (Button)inflater.inflate(R.layout.alliance_main_tab_button, null);
		button.setText(stringName);
		tabHost.addTab(tabHost.newTabSpec(stringName).setIndicator(button).setContent(R.id.alliance_main_donatelist));
		donateListView = (ListView)tabHost.findViewById(R.id.alliance_donate_list);
		donateListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				int lastItem = firstVisibleItem + visibleItemCount;
				if (lastItem == totalItemCount) {
					// Same end-of-list rule as the member list, using the donation page state.
					if (donateListData == null || donateListData.getHasNextPage()) {
						logic.csAllianceDonateList(donateListNextPage);
					}
				}
			}
		});
		donateListView.setAdapter(donateListAdapter);
	
		// The footer is a separate view returned by getFooterView; its buttons keep the layout's
		// visibility until refreshAllianceInfo applies the position rules.
		footerView = LayoutInflater.from(context).inflate(R.layout.alliance_main_footer_view, null);
		
		dismissBtn = (Button)footerView.findViewById(R.id.alliance_dismiss);
		dismissBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dismiss request is sent and tracked only after the user confirms; its reply
				// arrives as 9006.
				DialogUtil.showConfrimAlert(R.string.dialog_message_alliance_dismiss_confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								CloudAnalysisUitl.milestoneTrackEvent("Allies_Info_Basic_Release");//统计 同盟管理功能里点解散按钮
								logic.csAllianceDismiss();
							}
						}, null);
			}
		});
		manageBtn = (Button)footerView.findViewById(R.id.alliance_manage);
		manageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CloudAnalysisUitl.milestoneTrackEvent("Allies_Info_Basic_Manage");//统计 同盟管理功能里点管理按钮
				// Management2 needs the loaded info, so before the first 9022 reply a tap only
				// logs an error.
				if (allianceInfoData == null) {
					Log.e("alliance>>Main", "allianceInfoData is null");
				}else {
					// Replaces any previous inner module and shares this class's logic with it.
					mMainInnerModule = new Management2(context, allianceDialog, allianceInfoData, logic);
					allianceDialog.flipperNext(mMainInnerModule.getMainView(), mMainInnerModule.getFooterView());
				}
			}
		});
		quitBtn = (Button)footerView.findViewById(R.id.alliance_quit);
		quitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Unlike dismiss, the quit tap is tracked before the confirmation, so it is
				// counted even when the user cancels.
				CloudAnalysisUitl.milestoneTrackEvent("Allies_Info_Basic_Quit");//统计 同盟管理功能里点退出按钮
				DialogUtil.showConfrimAlert(R.string.dialog_message_alliance_quit_confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								logic.csAllianceQuit();
							}
						}, null);
			}
		});
		mailBtn = (Button)footerView.findViewById(R.id.alliance_mail);
		mailBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CloudAnalysisUitl.milestoneTrackEvent("Allies_Info_Mail");//统计 同盟管理功能里点信件按钮
				mMainInnerModule = new MailList(context, allianceDialog, logic);
				allianceDialog.flipperNext(mMainInnerModule.getMainView(), mMainInnerModule.getFooterView());
			}
		});
		
		Button donateBtn = (Button) footerView.findViewById(R.id.alliance_go_donate);  //点击图标，打开捐献界面
		donateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CloudAnalysisUitl.milestoneTrackEvent("Allies_Info_Devote");//统计 同盟管理功能里点捐献按钮
				// Donation opens only when the city hall level is above 6, that is 7 or more; at
				// level 6 the tip is shown instead, formatted with 7.
				if(AppData.getInstance().getCityInfo().getCityHall()>6 )
				{
					mMainInnerModule = new Donate(context, allianceDialog, allianceInfoData);
					allianceDialog.flipperNext(mMainInnerModule.getMainView(), mMainInnerModule.getFooterView());
				}else {
					Toast.makeText(GameContext.getActivityInstance(),
							GameContext.getActivityInstance().getString(R.string.open_market_cond_tip, 7),
							3000).show();
				}
			}
		});
	}
	
	/**
	 * Applies one info reply to the footer buttons and the info and announcement tabs.
	 */
	private void refreshAllianceInfo(AllianceInfoData allianceInfoData) {
		// button visibility depends on the member's position
		switch (allianceInfoData.getPosition()) {
		// Position 1 can dismiss but not quit, 2 can manage and quit, 3 can only quit; mail is
		// shown for all three. INVISIBLE keeps each button's space, so the footer layout does not
		// shift, and any other position leaves the buttons as they were.
		case 1:
			dismissBtn.setVisibility(View.VISIBLE);
			manageBtn.setVisibility(View.VISIBLE);
			quitBtn.setVisibility(View.INVISIBLE);
			mailBtn.setVisibility(View.VISIBLE);
			break;
		case 2:
			dismissBtn.setVisibility(View.INVISIBLE);
			manageBtn.setVisibility(View.VISIBLE);
			quitBtn.setVisibility(View.VISIBLE);
			mailBtn.setVisibility(View.VISIBLE);
			break;
		case 3:
			dismissBtn.setVisibility(View.INVISIBLE);
			manageBtn.setVisibility(View.INVISIBLE);
			quitBtn.setVisibility(View.VISIBLE);
			mailBtn.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		
		TextView textView = (TextView)infoView.findViewById(R.id.alliance_level);
		textView.setText(String.valueOf(allianceInfoData.getLevel()));
		
		textView = (TextView)infoView.findViewById(R.id.alliance_leader);
		textView.setText(allianceInfoData.getLeadername());
		
		textView = (TextView)infoView.findViewById(R.id.alliance_rank);
		textView.setText(allianceInfoData.getRank() == 0 ? "-" : String.valueOf(allianceInfoData.getRank()));
		
		textView = (TextView)infoView.findViewById(R.id.alliance_renown);
		textView.setText(String.valueOf(allianceInfoData.getPrestige()));
		
		textView = (TextView)infoView.findViewById(R.id.alliance_money);
		textView.setText(String.valueOf(allianceInfoData.getMoney()));
		
		textView = (TextView)infoView.findViewById(R.id.alliance_coin);
		textView.setText(String.valueOf(allianceInfoData.getGold()));

		textView = (TextView)infoView.findViewById(R.id.alliance_wood);
		// Resource bonuses are shown as signed percentages, so a value of 5 becomes +5%.
		textView.setText("+" + allianceInfoData.getWood() + "%");
		
		textView = (TextView)infoView.findViewById(R.id.alliance_stone);
		textView.setText("+" + allianceInfoData.getStone() + "%");
		
		textView = (TextView)infoView.findViewById(R.id.alliance_iron);
		textView.setText("+" + allianceInfoData.getIron() + "%");
		
		textView = (TextView)infoView.findViewById(R.id.alliance_crop);
		textView.setText("+" + allianceInfoData.getCrop() + "%");
		
		// 下一等级
		textView = (TextView)infoView.findViewById(R.id.alliance_next_money);
		// Read from the N-prefixed getters, in the same formats as the current-level values above.
		textView.setText(String.valueOf(allianceInfoData.getNmoney()));
		
		textView = (TextView)infoView.findViewById(R.id.alliance_next_coin);
		textView.setText(String.valueOf(allianceInfoData.getNgold()));

		textView = (TextView)infoView.findViewById(R.id.alliance_next_wood);
		textView.setText("+" + allianceInfoData.getNwood() + "%");
		
		textView = (TextView)infoView.findViewById(R.id.alliance_next_stone);
		textView.setText("+" + allianceInfoData.getNstone() + "%");
		
		textView = (TextView)infoView.findViewById(R.id.alliance_next_iron);
		textView.setText("+" + allianceInfoData.getNiron() + "%");
		
		textView = (TextView)infoView.findViewById(R.id.alliance_next_crop);
		textView.setText("+" + allianceInfoData.getNcrop() + "%");
		
		textView = (TextView)infoView.findViewById(R.id.alliance_number_of_member);
		// Shown as count over capacity, so 12 and 30 give 12/30; the applicant count uses the same
		// max.
		textView.setText(new StringBuilder().append(allianceInfoData.getMember()).append("/").append(allianceInfoData.getMax()).toString());

		textView = (TextView)infoView.findViewById(R.id.alliance_number_of_apply_member);
		textView.setText(new StringBuilder().append(allianceInfoData.getApply()).append("/").append(allianceInfoData.getMax()).toString());
		
		//公告
		if (allianceInfoData.getNotice() != null && allianceInfoData.getNotice().length() > 0) {
			// A null or empty notice leaves the announcement text from the previous reply in
			// place.
			textView = (TextView)announcementView;
			textView.setText(allianceInfoData.getNotice());
		}
	}

	@Override
	public View getMainView() {
		return mainView;
	}

	@Override
	public View getFooterView() {
		return footerView;
	}

	/**
	 * Exposes the same logic instance that answers through this handler.
	 */
	public AllianceLogic getMainLogic() {
		return logic;
	}

	@Override
	public void onRemove() {
		// Releases the logic's events, then the last opened inner module; modules replaced earlier
		// are not reached here.
		logic.removeEvent();
		if (mMainInnerModule != null) {
			mMainInnerModule.onRemove();
		}
	}

	/**
	 * Nothing to do on close; release work happens in onRemove.
	 */
	@Override
	public void onClose() {
	}
}
