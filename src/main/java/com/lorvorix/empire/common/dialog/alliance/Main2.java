/*
 * Builds and drives the alliance screen: a four-tab view (info, member list, donation ranking,
 * other alliances) plus a shared footer of action buttons. Tab switches and button clicks send
 * requests through an AllianceLogic built with this class's handler. Replies come back as messages
 * to that handler, which updates the cached AllianceInfoData and the paged member and donation
 * lists, then refreshes views and adapters. Footer button visibility is recomputed whenever the
 * tab or the player's alliance position changes, and the member-list actions depend on the single
 * checked member. Some buttons flip the dialog to an inner module, and the latest one is kept so
 * onRemove can be forwarded to it.
 */
package com.lorvorix.empire.common.dialog.alliance;

import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.tools.MailDialog;
import com.lorvorix.empire.common.dialog.tools.ReinForceDialog;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DateUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.common.view.TabView;
import com.lorvorix.empire.core.util.DebugLog;
import com.lorvorix.empire.data.AllianceData;
import com.lorvorix.empire.data.AllianceInfoData;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.ReinforceData;
import com.lorvorix.empire.data.RewardData;
import com.lorvorix.empire.logic.AllianceLogic;

/**
 * Implements IContentModule so the dialog can show getMainView with getFooterView and call
 * onRemove and onClose.
 */
public class Main2 implements IContentModule {
	private Context mContext;
	private AllianceDialog allianceDialog;
	private RelativeLayout mainView;
	private TabView mTabView;
	private Join join = null;
	private View infoView;
	private ListView memberListView;
	private ListView donateListView;
	private View footerView;
	private Button dismissBtn;
	private Button manageBtn;
	private Button quitBtn;
	private Button mailBtn;
	private Button getBonusBtn;
	private Button reinforceBtn;
	private Button sendMailBtn;
	private Button requestReinforceBtn;
	private Button fightReportBtn;
	/**
	 * Accumulated member list: the first page is stored as is and later pages are appended to its
	 * list; null until the first page arrives.
	 */
	private AllianceData memberListData;
	/**
	 * Accumulated donation ranking, built page by page like memberListData; null until the first
	 * page arrives.
	 */
	private AllianceData donateListData;
	private TextView allianceRewardTip;
	/**
	 * Player's alliance position from the last info reply, used as the row index into
	 * footerBtnShowInfoByLevel, so it must stay within 0 to 3; 0 selects an empty row that hides
	 * every footer button.
	 */
	private int userTypeInAlliance;
	/**
	 * Non-null only while a bonus countdown is running; setBonusRelated starts at most one at a
	 * time.
	 */
	private CountDownTimer countdown;
	private TextView bonusLabel;
	/**
	 * Id of the checked member in the member list, or -1 when none is checked.
	 */
	private int memberListUserChecked;
	/**
	 * Reinforcement requests the player may still make, taken from the info reply and lowered by
	 * one per successful request; the request button is enabled only while it is above zero.
	 */
	private int userRequestReinforceTimeLeft;

	/**
	 * Most recently opened inner screen; only this one receives onRemove.
	 */
	private IContentModule mMainInnerModule;

	public Main2(Context context, AllianceDialog allianceDlg) {

		mContext = context;
		allianceDialog = allianceDlg;
		// handler is a field initializer, so it already exists here even though it is declared
		// below the constructor; all field initializers run before this constructor body.
		logic = new AllianceLogic(handler);
		userTypeInAlliance = 0;
		memberListUserChecked = -1;
		userRequestReinforceTimeLeft = 0;

		mainView = new RelativeLayout(context);
		mTabView = new TabView(context);
		mainView.addView(mTabView);

		mTabView.setOnTabChangedListener(new TabView.OnTabChangedListener() {
			@Override
			public void onTabChanged(TabView tv, int index) {
				DebugLog.i("cctest9", "onTabChanged CALLED" + index);
				// The footer is swapped and filtered before any request so it matches the new tab
				// at once; only the info tab refetches data on every switch, while the two lists
				// load through their scroll listeners.
				changeFooter(index);
				switch (index) {
				case 0:
					logic.csAllianceInfo();
					CloudAnalysisUitl.trackClickEvent("UI_Menu", "Alliance",
							"TabInfo");
					break;
				case 1:
					CloudAnalysisUitl.trackClickEvent("UI_Menu", "Alliance",
							"TabMemberList");
					break;
				case 2:
					CloudAnalysisUitl.trackClickEvent("UI_Menu", "Alliance",
							"TabDonateRank");
					break;
				case 3:
					CloudAnalysisUitl.trackClickEvent("UI_Menu", "Alliance", "");
					break;
				}
			}
		});

		LayoutInflater inflater = LayoutInflater.from(context);
		String infoName = CommonUtil.getStringName(R.string.alliance_tab_info);
		mTabView.addTab(infoName,
				inflater.inflate(R.layout.alliance_main_info_new, null));
		infoView = mTabView.findViewById(R.id.alliance_main_info);

		String memberName = CommonUtil
				.getStringName(R.string.alliance_tab_member);
		View tmp = inflater.inflate(R.layout.alliance_main_memberlist, null);
		mTabView.addTab(memberName, tmp);
		memberListView = (ListView) mTabView
				.findViewById(R.id.alliance_member_list);
		memberListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Scroll callbacks that arrive before mTabView.done() are ignored. Paging triggers
				// when the last visible row is the last row and more pages may exist; while the
				// list is empty, 0 + 0 equals the total of 0 and the data is null, so this is also
				// what requests the first page, number 1.
				if (mTabView.getDone()) {
					int lastInScreen = firstVisibleItem + visibleItemCount;
					if (lastInScreen == totalItemCount
							&& (memberListData == null || memberListData
									.getHasNextPage())) {
						logic.csAllianceMemberList(memberListNextPage);
					}
				}
			}
		});

		memberListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						CheckBox checkbox = (CheckBox) view
								.findViewById(R.id.selection);
						// The player's own row has an invisible checkbox (see bindView), so clicks
						// on it change nothing.
						if (checkbox.getVisibility() == View.VISIBLE) {
							boolean old = checkbox.isChecked();

							// Only the attached child rows are unchecked here; rows recycled later
							// take their state from memberListUserChecked in bindView, so the
							// selection stays single.
							int sz = parent.getChildCount();
							for (int i = 0; i < sz; i++) {
								if (parent.getChildAt(i) == null) {
									continue;
								}
								CheckBox tmp = (CheckBox) parent
										.getChildAt(i).findViewById(
												R.id.selection);
								tmp.setChecked(false);
							}
							memberListUserChecked = -1;
							// Toggles against the state read before the loop cleared it: clicking
							// the checked row unchecks it and leaves -1, any other row becomes the
							// only selection. The member list has no header view, so position
							// indexes getAnList directly.
							checkbox.setChecked(old ? false : true);
							if (checkbox.isChecked()) {
								memberListUserChecked = memberListData
										.getAnList().get(position).getId();
							}
							updateMemberListFooterBtnState();
						}
					}
				});
		memberListView.setAdapter(memberListAdapter);

		String donateName = CommonUtil
				.getStringName(R.string.alliance_tab_donaterank);
		mTabView.addTab(donateName,
				inflater.inflate(R.layout.alliance_main_donatelist, null));
		donateListView = (ListView) mTabView
				.findViewById(R.id.alliance_donate_list);
		donateListView.addHeaderView(inflater.inflate(
				R.layout.alliance_main_donatelist_header, null));
		inflater.inflate(R.layout.alliance_main_memberlist, null);
		donateListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (mTabView.getDone() == false) {
					return;
				}
				int lastInScreen = firstVisibleItem + visibleItemCount;
				if (lastInScreen == totalItemCount
						&& (donateListData == null || donateListData
								.getHasNextPage())) {
					logic.csAllianceDonateList(donateListNextPage);
				}
			}
		});
		donateListView.setAdapter(donateListAdapter);

		footerView = LayoutInflater.from(context).inflate(
				R.layout.alliance_main_footer_view_2, null);
		dismissBtn = (Button) footerView.findViewById(R.id.alliance_dismiss);
		dismissBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissal is requested only from the confirm dialog's positive button.
				DialogUtil
						.showConfrimAlert(
								R.string.dialog_message_alliance_dismiss_confirm,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										CloudAnalysisUitl.trackClickEvent(
												"UI_Menu", "Alliance",
												"Dismiss");
										logic.csAllianceDismiss();
									}
								}, null);
			}
		});
		manageBtn = (Button) footerView.findViewById(R.id.alliance_manage);
		manageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Management needs the loaded info, so a click before the first info reply only
				// logs an error.
				if (allianceInfoData == null) {
					Log.e("alliance>>Main", "allianceInfoData is null");
					CloudAnalysisUitl.trackClickEvent("UI_Menu", "Alliance",
							"Management");
				} else {
					// The shared logic is handed over, and the new screen replaces
					// mMainInnerModule so onRemove reaches it.
					mMainInnerModule = new Management2(context, allianceDialog,
							allianceInfoData, logic);
					allianceDialog.flipperNext(mMainInnerModule.getMainView(),
							mMainInnerModule.getFooterView());
				}
			}
		});

		quitBtn = (Button) footerView.findViewById(R.id.alliance_quit);
		quitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CloudAnalysisUitl.trackClickEvent("UI_Menu", "Alliance",
						"Quit");
				DialogUtil.showConfrimAlert(
						R.string.dialog_message_alliance_quit_confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								logic.csAllianceQuit();
							}
						}, null);
			}
		});
		mailBtn = (Button) footerView.findViewById(R.id.alliance_mail);
		mailBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CloudAnalysisUitl.trackClickEvent("UI_Menu", "Alliance", "Info",
						"Mail");
				// Opens the alliance mail list with the shared logic and records it as the current
				// inner screen.
				mMainInnerModule = new MailList(context, allianceDialog, logic);
				allianceDialog.flipperNext(mMainInnerModule.getMainView(),
						mMainInnerModule.getFooterView());
			}
		});

		Button goDonateBtn = (Button) footerView
				.findViewById(R.id.alliance_go_donate);
		goDonateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CloudAnalysisUitl.trackClickEvent("UI_Menu", "Alliance",
						"Donate");
				// Besides the level rule, donating also needs the loaded info; if either is
				// missing, the level tip toast is shown.
				int cityHallLevel = AppData.getInstance().getCityInfo()
						.getCityHall();
				// donating needs a city hall of level 7 or more
				if (cityHallLevel > 6
						&& allianceInfoData != null) {

					mMainInnerModule = new Donate(context, allianceDialog,
							allianceInfoData);
					allianceDialog.flipperNext(mMainInnerModule.getMainView(),
							mMainInnerModule.getFooterView());

				} else {
					Toast.makeText(
							GameContext.getActivityInstance(),
							GameContext.getActivityInstance().getString(
									R.string.open_market_cond_tip,
									7),
							3000).show();
				}
			}
		});

		getBonusBtn = (Button) footerView.findViewById(R.id.alliance_get_bonus);
		getBonusBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CloudAnalysisUitl.trackClickEvent("UI_Menu", "Alliance",
						"GetBonus");
				logic.csAllianceGetBonus();

			}
		});

		reinforceBtn = (Button) footerView.findViewById(R.id.alliance_reinforce);
		reinforceBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CloudAnalysisUitl.trackClickEvent("UI_Menu", "Alliance",
						"Reinforce", "Send");
				AllianceInfoData data = null;
				// Finds the checked member by id in the loaded pages; with no selection (-1) or an
				// id not in the list, data stays null and nothing opens.
				for (int i = 0; i < memberListData.getAnList().size(); i++) {
					if (memberListData.getAnList().get(i).getId() == memberListUserChecked) {
						data = memberListData.getAnList().get(i);
						break;
					}
				}

				if (data != null) {
					// The target's id, name and map coordinates prefill the reinforcement dialog.
					ReinforceData rData = new ReinforceData();
					rData.setAllyUid(data.getId());
					rData.setAllyer(data.getUserName());
					rData.setAllyX(data.getX());
					rData.setAllyY(data.getY());

					ReinForceDialog reinDlg = new ReinForceDialog(
							GameContext.getActivityInstance());
					reinDlg.setReinForceData(rData);
					reinDlg.show();
				}
			}
		});

		sendMailBtn = (Button) footerView.findViewById(R.id.alliance_send_mail);
		sendMailBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CloudAnalysisUitl.trackClickEvent("UI_Menu", "Alliance",
						"SendAllianceMail");
				AllianceInfoData data = null;
				for (int i = 0; i < memberListData.getAnList().size(); i++) {
					if (memberListData.getAnList().get(i).getId() == memberListUserChecked) {
						data = memberListData.getAnList().get(i);
						break;
					}
				}

				if (data != null) {
					MailDialog mailDlg = new MailDialog(
							GameContext.getActivityInstance());
					// mailTo runs after show, addressing the mail to the member's nickname.
					mailDlg.show();
					mailDlg.mailTo(data.getNickName(), true);
				}
			}
		});

		requestReinforceBtn = (Button) footerView
				.findViewById(R.id.alliance_request_reinforce);
		requestReinforceBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the checked member's id; the remaining count is lowered only when the
				// 17001 reply reports success.
				if (memberListUserChecked != -1) {
					logic.csAllianceApplyReinforce(memberListUserChecked);
					CloudAnalysisUitl.trackClickEvent("UI_Menu", "Alliance",
							"Reinforce", "Apply");
				}

			}
		});

		fightReportBtn = (Button) footerView
				.findViewById(R.id.alliance_fight_report);
		fightReportBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the battle report screen and records it as the current inner screen.
				mMainInnerModule = new AllianceBattleReport(context,allianceDialog);
				allianceDialog.flipperNext(mMainInnerModule.getMainView(),
						mMainInnerModule.getFooterView());
			}
		});

		String otherAlliance = CommonUtil
				.getStringName(R.string.alliance_tab_others);
		// The fourth tab embeds a Join screen, whose own footer changeFooter installs for tab
		// index 3.
		join = new Join(mTabView.getContext(), false);
		mTabView.addTab(otherAlliance, join.getMainView());

		// Marks setup finished; the list scroll listeners check getDone() before requesting pages.
		mTabView.done();

		// All three member actions start disabled because nothing is checked yet.
		updateMemberListFooterBtnState();

		allianceRewardTip = new TextView(context);

		allianceRewardTip
				.setBackgroundResource(R.drawable.task_no_a);

		// Placed after 200 ms on the main looper: the tip's left margin puts its right edge at the
		// right edge of tab button 2, the donation tab. For example, a button right edge of 480 px
		// and a background minimum width of 40 px give a left margin of 440 px.
		final Handler mHandler = new Handler(context.getMainLooper());
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				Rect tmp = mTabView
						.getBtnInWindowRect(2);
				rlp.setMargins(
						tmp.right - allianceRewardTip.getBackground().getMinimumWidth(),
						0, 0, 0);
				rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				allianceRewardTip.setLayoutParams(rlp);
			}
		}, 200);

		// Looked up in mainView, which holds the tabs' inflated layouts; the bonus countdown
		// writes into it.
		bonusLabel = (TextView) mainView.findViewById(R.id.alliance_buff_label);
	}

	/**
	 * The caller places this tip; its visibility follows the reward flag in setBonusRelated.
	 */
	public View getAllianceRewardTip() {
		return allianceRewardTip;
	}

	/**
	 * Installs the footer that belongs to tabIndex, then shows each footer button only when its id
	 * is in both the row for the player's position and the row for the tab. For example, at
	 * position 2 on tab 0 the common ids are quit, the mail group, the manager group and fight
	 * report, so those four are visible and dismiss is gone; at position 1, dismiss replaces quit.
	 */
	private void changeFooter(int tabIndex) {

		// the last tab shows the other alliances with their own footer
		if (tabIndex == 3) {
			allianceDialog.setDialogContentView(getMainView(),
					join.getFooterView());
		} else {
			allianceDialog.setDialogContentView(getMainView(), getFooterView());
		}

		for (int i = 0; i < footerBtnIds.length; i++) {
			int id = footerBtnIds[i];
			View tmp = footerView.findViewById(id);
			if (CommonUtil.arrayHasItem(
					footerBtnShowInfoByLevel[userTypeInAlliance], id)
					&& CommonUtil.arrayHasItem(
							footerBtnShowInfoByTab[tabIndex], id)) {
				tmp.setVisibility(View.VISIBLE);
			} else {
				tmp.setVisibility(View.GONE);
			}
		}

		// The server switch overrides the tables: with reinforcement closed, the request button is
		// hidden on every tab and at every position.
		if (!AppData.getInstance().getSwitchData().isOpenReinForce()) {
			requestReinforceBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Resets the three member actions and re-enables them only when a member is checked;
	 * requesting reinforcement also needs a remaining count above zero.
	 */
	private void updateMemberListFooterBtnState() {
		reinforceBtn.setEnabled(false);
		sendMailBtn.setEnabled(false);
		requestReinforceBtn.setEnabled(false);

		if (memberListUserChecked != -1) {
			reinforceBtn.setEnabled(true);
			sendMailBtn.setEnabled(true);

			requestReinforceBtn
					.setEnabled(userRequestReinforceTimeLeft <= 0 ? false
							: true);
		}
	}

	/**
	 * Called for each info reply. userTypeInAlliance is updated before changeFooter because the
	 * visibility tables are indexed by it.
	 */
	private void refreshAllianceInfo(AllianceInfoData data) {
		userTypeInAlliance = data.getPosition();
		changeFooter(mTabView.getCurTabIndex());

		TextView name = (TextView) infoView.findViewById(R.id.alliance_name);
		name.setText(data.getName());
		TextView leader = (TextView) infoView.findViewById(R.id.alliance_leader);
		leader.setText(data.getLeadername());
		TextView rank = (TextView) infoView.findViewById(R.id.alliance_rank);
		String value;
		// A rank of 0 is shown as a dash.
		if (data.getRank() == 0) {
			value = "-";
		} else {
			value = String.valueOf(data.getRank());
		}
		rank.setText(value);

		TextView renown = (TextView) infoView.findViewById(R.id.alliance_renown);
		renown.setText(String.valueOf(data.getPrestige()));
		TextView level = (TextView) infoView.findViewById(R.id.alliance_level);
		level.setText("Lv." + String.valueOf(data.getLevel()));
		TextView members = (TextView) infoView
				.findViewById(R.id.alliance_number_of_member);
		members.setText(data.getMember() + "/" + data.getMax());

		// An empty or null notice leaves whatever text the announcement view already has.
		if (data.getNotice() != null && data.getNotice().length() > 0) {
			TextView announcementView = (TextView) infoView
					.findViewById(R.id.alliance_announcement);
			announcementView.setText(data.getNotice());
		}

		TextView mailTips = (TextView) footerView
				.findViewById(R.id.alliance_mail_tips);
		// Badges are capped at 99: 150 unread letters shows 99, and 0 hides the badge.
		if (data.getUnReadLetters() > 0) {
			mailTips.setText(String.valueOf(Math
					.min(data.getUnReadLetters(), 99)));
			mailTips.setVisibility(View.VISIBLE);
		} else {
			mailTips.setVisibility(View.GONE);
		}
		TextView manageTips = (TextView) footerView
				.findViewById(R.id.alliance_manage_tips);
		if (data.getApply() > 0) {
			manageTips.setText(String.valueOf(Math.min(data.getApply(),
					99)));
			manageTips.setVisibility(View.VISIBLE);
		} else {
			manageTips.setVisibility(View.GONE);
		}

		// Stored for the next updateMemberListFooterBtnState call, which reads it to enable the
		// request button.
		userRequestReinforceTimeLeft = data.getReinforceTimes();
		setBonusRelated(data);
	}

	/**
	 * With a claimable reward, the tip and button are on; otherwise both are off and a countdown
	 * to the next world-day boundary starts unless one is already running. Its finish re-requests
	 * alliance info, whose reply calls this method again, and clears countdown so a new timer can
	 * start.
	 */
	private void setBonusRelated(AllianceInfoData data) {
		if (data.getRewardFlag()) {
			allianceRewardTip.setVisibility(View.VISIBLE);
			getBonusBtn.setEnabled(true);
		} else {
			allianceRewardTip.setVisibility(View.INVISIBLE);
			getBonusBtn.setEnabled(false);
			long timeNow = AppData.getInstance().getCityInfo().getWorldTime();
			// Milliseconds since the last whole day of world time. For example, with 82,800,000 ms
			// elapsed the timer runs 86,400,000 − 82,800,000 + 15,000 = 3,615,000 ms.
			timeNow = timeNow % (1000 * 60 * 60 * 24);
			if (countdown == null) {
				// counts down to the next day boundary plus 15 seconds
				countdown = new CountDownTimer(
						(1000 * 60 * 60 * 24) - timeNow + 15000, 1000) {
					@Override
					public void onTick(long millisUntilFinished) {
						// Each one-second tick shows the remaining time in the label.
						bonusLabel.setText(DateUtil
								.changeMillisToTime(millisUntilFinished));
					}

					@Override
					public void onFinish() {
						bonusLabel.setText(R.string.alliance_buff);
						logic.csAllianceInfo();
						countdown = null;
					}
				};
				countdown.start();
			}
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
	 * Page number requested by the next member-list scroll: 1 before any page, 2 after the first,
	 * then raised only while the server reports more pages.
	 */
	private int memberListNextPage = 1;

	/**
	 * Reads memberListData directly, so notifyDataSetChanged must follow every change to it, as
	 * the handler does.
	 */
	private BaseAdapter memberListAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return memberListData == null ? 0 : memberListData.getAnList()
					.size();
		}

		@Override
		public Object getItem(int position) {
			return memberListData == null ? null : memberListData.getAnList()
					.get(position);
		}

		@Override
		public long getItemId(int position) {
			return memberListData == null ? 0 : memberListData.getAnList()
					.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (convertView == null) {
				view = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.alliance_main_member_item, parent, false);
			} else {
				view = convertView;
			}

			// Rows are recycled, so bindView sets each row's texts and checkbox state anew rather
			// than relying on what the reused view showed.
			bindView(memberListData.getAnList().get(position), view);

			return view;
		}

		// Ignores null observers instead of passing them to the base class.
		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			if (observer != null) {
				super.unregisterDataSetObserver(observer);
			}
		}

		private void bindView(AllianceInfoData data, View itemView) {

			TextView name = (TextView) itemView.findViewById(R.id.alliance_name);
			name.setText(data.getNickName());

			TextView locate = (TextView) itemView
					.findViewById(R.id.alliance_locate);
			// Without loaded info, the location view keeps whatever visibility it had before.
			if (allianceInfoData != null) {
				// only positions 1 and 2 see member coordinates
				if (allianceInfoData.getPosition() == 1
						|| allianceInfoData.getPosition() == 2) {

					String point = data.getX() + "," + data.getY();
					locate.setText(point);
					locate.setVisibility(View.VISIBLE);
				} else {
					locate.setVisibility(View.GONE);
				}
			}

			TextView post = (TextView) itemView
					.findViewById(R.id.alliance_post);
			post.setText(data.getPositionName());

			TextView renown = (TextView) itemView
					.findViewById(R.id.alliance_renown);
			renown.setText(String.valueOf(data.getPrestige()));

			TextView lastLogin = (TextView) itemView
					.findViewById(R.id.alliance_last_login);
			// Offline or unknown status shows the last login time with a leading year from 2010 to
			// 2099 and its dash removed; online members show nothing.
			if (data.getOnLine() == null || !data.getOnLine()) {
				lastLogin.setText(String.valueOf(data.getLastLoginTime())
						.replaceAll("^20[1-9]\\d-", ""));
			} else {
				lastLogin.setText("");
			}

			CheckBox cbox = (CheckBox) itemView.findViewById(R.id.selection);
			cbox.setTag(data.getId());

			// The player cannot select their own row, which the item click handler respects by
			// checking this visibility.
			if (data.getId() == AppData.getInstance().getCityInfo().getUserId()) {
				cbox.setVisibility(View.INVISIBLE);
			} else {
				cbox.setVisibility(View.VISIBLE);
			}

			// Restores the single selection on recycled rows.
			if (data.getId() == memberListUserChecked) {
				cbox.setChecked(true);
			} else {
				cbox.setChecked(false);
			}
		}
	};

	/**
	 * Same paging rule as memberListNextPage, applied to the donation ranking.
	 */
	private int donateListNextPage = 1;
	/**
	 * Reads donateListData; the ListView offsets positions for its added header, so position here
	 * is already a data index.
	 */
	private BaseAdapter donateListAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return donateListData == null ? 0 : donateListData.getAnList()
					.size();
		}

		@Override
		public Object getItem(int position) {
			return donateListData == null ? null : donateListData.getAnList()
					.get(position);
		}

		@Override
		public long getItemId(int position) {
			return donateListData == null ? 0 : donateListData.getAnList()
					.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (convertView == null) {
				view = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.alliance_main_donate_item, parent, false);
			} else {
				view = convertView;
			}

			bindView(donateListData.getAnList().get(position), view);

			return view;
		}

		private void bindView(AllianceInfoData data, View itemView) {

			TextView rank = (TextView) itemView.findViewById(R.id.alliance_rank);
			// Rank 0 is shown as a dash, as on the info tab.
			rank.setText(data.getRank() == 0 ? "-" : String.valueOf(data
					.getRank()));
			TextView name = (TextView) itemView.findViewById(R.id.alliance_name);
			name.setText(data.getNickName());
			TextView money = (TextView) itemView
					.findViewById(R.id.alliance_money);
			money.setText(String.valueOf(data.getMoney()));
			TextView coin = (TextView) itemView.findViewById(R.id.alliance_coin);
			coin.setText(String.valueOf(data.getGold()));
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			if (observer != null) {
				super.unregisterDataSetObserver(observer);
			}
		}
	};

	/**
	 * Created in the constructor with handler, so replies to its requests arrive in handleMessage.
	 */
	private AllianceLogic logic;

	/**
	 * Exposes the logic so other code can send requests whose replies reach this module's handler.
	 */
	public AllianceLogic getMainLogic() {
		return logic;
	}

	@Override
	public void onRemove() {
		logic.removeEvent();
		if (mMainInnerModule != null) {
			mMainInnerModule.onRemove();
		}
	}

	@Override
	public void onClose() {
		if (countdown != null) {
			countdown.cancel();
		}
	}

	/**
	 * Created with the no-argument constructor, so it uses the looper of the thread that builds
	 * Main2; every reply below runs on that thread and touches views directly.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// alliance info
			case 9022: {
				// Cached for the buttons, the adapters and the later cases that read it.
				allianceInfoData = (AllianceInfoData) msg.obj;
				refreshAllianceInfo(allianceInfoData);
				break;
			}
			// donate list page
			case 9023: {
				AllianceData newData = (AllianceData) msg.obj;
				// The first page is stored and the next request is page 2. A later page is
				// appended only while the stored data still expects more, and hasNextPage is
				// copied from it; a page arriving after the last one is dropped.
				if (donateListData == null) {
					donateListData = newData;
					donateListNextPage = 2;
				} else if (donateListData.getHasNextPage()) {
					donateListData.getAnList().addAll(newData.getAnList());
					donateListData.setHasNextPage(newData.getHasNextPage());
					if (newData.getHasNextPage()) {
						donateListNextPage++;
					}

				}
				// The donation header is filled from cached info, so it stays unfilled until an
				// info reply has arrived.
				if (allianceInfoData != null) {
					TextView money = (TextView) mTabView
							.findViewById(R.id.alliance_money);
					money.setText(allianceInfoData.getMoney() + "/"
							+ allianceInfoData.getNmoney());
					TextView coin = (TextView) mTabView
							.findViewById(R.id.alliance_coin);
					coin.setText(allianceInfoData.getGold() + "/"
							+ allianceInfoData.getNgold());

					ProgressBar progress_alliance_donate_coin = (ProgressBar) mTabView
							.findViewById(R.id.progress_alliance_donate_coin);
					// Progress is the donated share capped at 100 percent: gold 150 of 200 gives
					// 150 * 100 / 200 = 75, and gold 300 of 200 gives 100.
					progress_alliance_donate_coin.setProgress(Math.min(
							allianceInfoData.getGold(),
							allianceInfoData.getNgold()) * 100
							/ allianceInfoData.getNgold());
					ProgressBar progress_alliance_donate_gold = (ProgressBar) mTabView
							.findViewById(R.id.progress_alliance_donate_gold);
					progress_alliance_donate_gold.setProgress(Math.min(
							allianceInfoData.getMoney(),
							allianceInfoData.getNmoney()) * 100
							/ allianceInfoData.getNmoney());

					TextView wood = (TextView) mTabView
							.findViewById(R.id.alliance_wood);
					wood.setText(String.valueOf(allianceInfoData.rewardInfo[0]));
					TextView stone = (TextView) mTabView
							.findViewById(R.id.alliance_stone);
					stone.setText(String.valueOf(allianceInfoData.rewardInfo[1]));
					TextView iron = (TextView) mTabView
							.findViewById(R.id.alliance_iron);
					iron.setText(String.valueOf(allianceInfoData.rewardInfo[2]));
					TextView crop = (TextView) mTabView
							.findViewById(R.id.alliance_crop);
					crop.setText(String.valueOf(allianceInfoData.rewardInfo[3]));
					wood.setText("+" + allianceInfoData.getWood() + "%");
					stone.setText("+" + allianceInfoData.getStone() + "%");
					iron.setText("+" + allianceInfoData.getIron() + "%");
					crop.setText("+" + allianceInfoData.getCrop() + "%");

				}
				donateListAdapter.notifyDataSetChanged();
				break;
			}

			// member list page
			case 9012: {
				// Accumulates pages exactly as the donation case does, using memberListNextPage.
				AllianceData newData = (AllianceData) msg.obj;
				if (memberListData == null) {
					memberListData = newData;
					memberListNextPage = 2;

				} else if (memberListData.getHasNextPage()) {
					memberListData.getAnList().addAll(newData.getAnList());
					memberListData.setHasNextPage(newData.getHasNextPage());
					if (newData.getHasNextPage()) {
						memberListNextPage++;
					}
				}
				if (allianceInfoData != null) {
					// The location column label follows the same position 1 or 2 rule as the row
					// coordinates.
					View temp = mTabView
							.findViewById(R.id.alliance_main_memberlist_locale_label);
					if (allianceInfoData.getPosition() == 1
							|| allianceInfoData.getPosition() == 2) {
						temp.setVisibility(View.VISIBLE);
					} else {
						temp.setVisibility(View.GONE);
					}
				}
				memberListAdapter.notifyDataSetChanged();
				break;
			}
			// dismiss result
			case 9006: {
				int status = (Integer) msg.obj;
				// Status 1 means success; the dialog's own logic then reloads alliance info.
				if (status == 1) {
					Toast.makeText(
							allianceDialog.getContext(),
							R.string.alliance_dialog_message_dismiss_success,
							Toast.LENGTH_SHORT).show();
					allianceDialog.getLogic().csAllianceInfo();
				} else {
					Toast.makeText(
							allianceDialog.getContext(),
							R.string.alliance_dialog_message_dismiss_failed,
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
			// quit result
			case 9005: {
				// Status 1 means success; as with dismissal, the dialog's logic reloads alliance
				// info.
				int status = (Integer) msg.obj;
				if (status == 1) {
					Toast.makeText(
							allianceDialog.getContext(),
							R.string.alliance_dialog_message_quit_success,
							Toast.LENGTH_SHORT).show();
					allianceDialog.getLogic().csAllianceInfo();
				} else {
					Toast.makeText(
							allianceDialog.getContext(),
							R.string.alliance_dialog_message_quit_failed,
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
			// bonus result
			case 5004: {

				int status = ((Integer) msg.obj).intValue();
				// Status 0 means success here. The board shows the four rewardInfo values from the
				// cached info, and alliance info is reloaded after the board goes, which updates
				// the reward flag.
				if (status == 0) {
					RewardData tmp = new RewardData();
					tmp.setWood(allianceInfoData.rewardInfo[0]);
					tmp.setStone(allianceInfoData.rewardInfo[1]);
					tmp.setIron(allianceInfoData.rewardInfo[2]);
					tmp.setCrop(allianceInfoData.rewardInfo[3]);

					DialogUtil.showRewardBoardAndGone(tmp, new Runnable() {

						@Override
						public void run() {
							logic.csAllianceInfo();
						}
					});

				}

				break;
			}
			// reinforce request result
			case 17001: {
				Integer status = (Integer) msg.obj;
				int stringId;
				// Status 0 means success; any other value shows the generic failure text.
				if (status.intValue() == 0) {
					stringId = R.string.alliance_reinforce_apply_succ;
				} else {
					stringId = R.string.STATUS_ERROR_OP_FAILURE;
				}
				Toast.makeText(mContext, stringId,
						3000).show();

				// Only a success uses up one request; reaching 0 disables the request button.
				if (status.intValue() == 0) {
					--userRequestReinforceTimeLeft;
					updateMemberListFooterBtnState();
				}
				break;
			}

			// one alliance mail handled
			case 9025: {
				// Lowers the cached unread count by one locally and redraws the badge with the
				// same cap of 99.
				allianceInfoData
						.setUnReadLetters(allianceInfoData.getUnReadLetters() - 1);
				TextView mailTips = (TextView) footerView
						.findViewById(R.id.alliance_mail_tips);
				if (allianceInfoData.getUnReadLetters() > 0) {
					mailTips.setText(String.valueOf(Math.min(
							allianceInfoData.getUnReadLetters(), 99)));
					mailTips.setVisibility(View.VISIBLE);
				} else {
					mailTips.setVisibility(View.GONE);
				}
				break;
			}
			// one application handled
			case 9026: {
				// Lowers the cached application count by one locally and redraws the manage badge
				// with the same cap of 99.
				allianceInfoData.setApply(allianceInfoData.getApply() - 1);
				TextView manageTips = (TextView) footerView
						.findViewById(R.id.alliance_manage_tips);
				if (allianceInfoData.getApply() > 0) {
					manageTips.setText(String.valueOf(Math.min(
							allianceInfoData.getApply(), 99)));
					manageTips.setVisibility(View.VISIBLE);
				} else {
					manageTips.setVisibility(View.GONE);
				}
				break;
			}
			default:
				break;
			}
		}
	};

	private AllianceInfoData allianceInfoData;

	/**
	 * Every footer button or group that changeFooter may show or hide; the trailing numbers index
	 * them.
	 */
	private int[] footerBtnIds = {

			R.id.alliance_dismiss,// 0
			R.id.alliance_quit,// 1
			R.id.alliance_go_donate,// 2
			R.id.alliance_mail_view_group,// 3
			R.id.alliance_manager_view_group,// 4
			R.id.alliance_reinforce, // 5
			R.id.alliance_send_mail, // 6
			R.id.alliance_request_reinforce, // 7
			R.id.alliance_fight_report, // 8
			R.id.alliance_get_bonus // 9
	};
	/**
	 * Rows by player position: row 0 is empty, rows 1 and 2 differ only in dismiss versus quit,
	 * and row 3 drops the manager group.
	 */
	private int[][] footerBtnShowInfoByLevel = { {}, {
					R.id.alliance_dismiss,// 0
					R.id.alliance_go_donate,// 2
					R.id.alliance_mail_view_group,// 3
					R.id.alliance_manager_view_group,// 4
					R.id.alliance_reinforce, // 5
					R.id.alliance_send_mail, // 6
					R.id.alliance_request_reinforce, // 7
					R.id.alliance_fight_report, R.id.alliance_get_bonus }, { R.id.alliance_quit,// 1
					R.id.alliance_go_donate,// 2
					R.id.alliance_mail_view_group,// 3
					R.id.alliance_manager_view_group,// 4
					R.id.alliance_reinforce, // 5
					R.id.alliance_send_mail, // 6
					R.id.alliance_request_reinforce, // 7
					R.id.alliance_fight_report, R.id.alliance_get_bonus }, { R.id.alliance_quit,// 1
					R.id.alliance_go_donate,// 2
					R.id.alliance_mail_view_group,// 3
					R.id.alliance_reinforce, // 5
					R.id.alliance_send_mail, // 6
					R.id.alliance_request_reinforce, // 7
					R.id.alliance_fight_report, R.id.alliance_get_bonus },// 8
	};

	/**
	 * Rows by tab index 0 to 3; tab 3 shows none of these, since that tab uses the Join footer.
	 */
	private int[][] footerBtnShowInfoByTab = {
			{ R.id.alliance_dismiss, R.id.alliance_quit, R.id.alliance_mail_view_group,
					R.id.alliance_manager_view_group, R.id.alliance_fight_report },
			{ R.id.alliance_send_mail, R.id.alliance_request_reinforce, R.id.alliance_reinforce },
			{ R.id.alliance_go_donate, R.id.alliance_get_bonus },
			{} };

}
