/*
 * Shows the alliance battle report list and lets the user filter and search it. The constructor
 * inflates the views, wires a radio filter and a search footer, and asks AllianceLogic for the
 * full list. The logic's handler receives message 9027 with an SFSArray, rebuilds reportList by
 * turning each entry into a BattleReportData, and refreshes the adapter through the checked
 * filter. Each row shows date, attacker, defender and outcome. Its arrow opens a dialog that shows
 * the report as a mail, with a button that starts FightActivity with the battle data. reportList
 * is shared by the handler, the filter listener and the adapter; it is cleared and refilled but
 * never reassigned.
 */
package com.lorvorix.empire.common.dialog.alliance;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.lorvorix.empire.R;
import com.lorvorix.empire.common.activity.FightActivity;
import com.lorvorix.empire.common.dialog.AbstractGoeDialog;
import com.lorvorix.empire.common.dialog.CommonAdapterDataBinder;
import com.lorvorix.empire.common.dialog.CommonListAdapter;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.DateUtil;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.BattleData;
import com.lorvorix.empire.data.MailData;
import com.lorvorix.empire.logic.AllianceLogic;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Content module whose main view and footer view are handed to a host dialog through getMainView
 * and getFooterView.
 */
public class AllianceBattleReport implements IContentModule {
	View mainView = null;
	View footerView = null;
	ListView listView = null;
	/**
	 * Unfiltered reports, refilled on every 9027 reply; the filter code builds separate lists from
	 * it, except that the "all" filter passes this list itself.
	 */
	List<BattleReportData> reportList = new ArrayList<AllianceBattleReport.BattleReportData>();
	/**
	 * Binds one BattleReportData to a battle_report_list_item row and gives each row's arrow a
	 * click listener that opens the report detail dialog.
	 */
	private CommonListAdapter<BattleReportData> adapter = new CommonListAdapter<BattleReportData>(
			R.layout.battle_report_list_item, new CommonAdapterDataBinder() {

				@Override
				public void bindView(final View view, int position, Object arg2) {
					final BattleReportData reportData = (BattleReportData) arg2;
					TextView dateView = (TextView) view
							.findViewById(R.id.alliance_battle_date);
					dateView.setText(reportData.getTimeStamp());
					TextView attackerView = (TextView) view
							.findViewById(R.id.alliance_battle_attacker);
					attackerView.setText(reportData.getAttacker());
					TextView defenserView = (TextView) view
							.findViewById(R.id.alliance_battle_defenser);
					defenserView.setText(reportData.getDefenser());
					TextView result = (TextView) view
							.findViewById(R.id.alliance_battle_result);
					// fightType 0 and 1 come from battles where the attacking alliance is the
					// player's own, 2 and 3 from all others; the even value is used when the
					// result is a win. Any other value leaves this text view unchanged.
					if (reportData.getFightType() == 0) {
						result.setText(view
								.getContext()
								.getString(
										R.string.alliance_battle_report_title_attacker_win));
					} else if (reportData.getFightType() == 1) {
						result.setText(view
								.getContext()
								.getString(
										R.string.alliance_battle_report_title_attacker_fail));
					} else if (reportData.getFightType() == 2) {
						result.setText(view
								.getContext()
								.getString(
										R.string.alliance_battle_report_title_defenser_win));
					} else if (reportData.getFightType() == 3) {
						result.setText(view
								.getContext()
								.getString(
										R.string.alliance_battle_report_title_defenser_fail));
					}
					ImageView searchView = (ImageView) view
							.findViewById(R.id.arrow_search);
					searchView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View paramView) {
							// Anonymous detail dialog. footerView is only assigned inside
							// setMainArea, so getFooterView returns null if it is called before
							// setMainArea.
							new AbstractGoeDialog(paramView.getContext()) {
								View footerView = null;

								@Override
								protected void setMainArea(FrameLayout container) {
									View readMailView = LayoutInflater.from(
											view.getContext()).inflate(
											R.layout.mail_read, null);
									final MailData mailInfo = reportData.mailContent;
									// Get main layout componet
									TextView mailTitle = (TextView) readMailView
											.findViewById(R.id.subject_text);
									TextView mailSender = (TextView) readMailView
											.findViewById(R.id.sender_text);
									TextView mailSendTime = (TextView) readMailView
											.findViewById(R.id.sender_time_text);
									TextView mailContent = (TextView) readMailView
											.findViewById(R.id.mail_content_text);

									mailTitle.setText(mailInfo.getTitle());
									mailSender.setText(mailInfo.getUsername());
									mailSendTime.setText(mailInfo.getMailTime());
									// The mail content is split on "|": element 0 is shown here,
									// and element 1 is what the action button passes to
									// FightActivity.
									mailContent.setText(mailInfo.getContent()
											.split("\\|")[0]);

									// Hide the sender layout
									LinearLayout senderLayout = (LinearLayout) readMailView
											.findViewById(R.id.senderLayout);
									senderLayout.setVisibility(View.GONE);

									footerView = LayoutInflater.from(mContext)
											.inflate(
													R.layout.battle_report_detail_footer,
													null);
									Button actionBtn = (Button) footerView
											.findViewById(R.id.mail_action_btn);
									actionBtn
											.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(
														View paramView) {
													String[] array = mailInfo
															.getContent()
															.split("\\|");
													Intent intent = new Intent(
															GameContext
																	.getActivityInstance(),
															FightActivity.class);
													// FightActivity receives the second pipe-separated
													// segment of the mail content under the key
													// battle_result.
													intent.putExtra(
															"battle_result",
															array[1]);
													GameContext
															.getActivityInstance()
															.startActivity(
																	intent);
													// The click is tracked after the activity has been
													// started.
													CloudAnalysisUitl
															.trackClickEvent(
																	"UI_Menu",
																	"Mail",
																	"TabSystem",
																	"Report");
												}
											});
									container.addView(readMailView);
								}

								@Override
								protected String getTitle() {
									return getContext().getString(
											R.string.alliance_fight_report);
								}

								@Override
								protected View getFooterView() {
									return footerView;
								}
							}.show();
						}
					});
				}

			}, reportList);

	/**
	 * Receives replies for requests made through logic. Only 9027 is handled, and msg.obj is cast
	 * to SFSArray; every other code is ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 9027:
				// Clearing first makes each reply replace the previous results, so a new search
				// does not add to the old one.
				reportList.clear();
				SFSArray ary = (SFSArray) msg.obj;
				for (int i = 0; i < ary.size(); i++) {
					SFSObject obj = (SFSObject) ary.getSFSObject(i);
					// battle_time is read as epoch milliseconds and becomes the row's formatted
					// date; the whole object is kept for parsing.
					reportList.add(new BattleReportData(obj
							.getLong("battle_time"), obj));
				}
				// Shows the new list through the currently selected radio filter.
				int checkedId = radioGroup.getCheckedRadioButtonId();
				if (checkedId == R.id.typeAtt || checkedId == R.id.typeDef) {
					List<BattleReportData> showList = new ArrayList<AllianceBattleReport.BattleReportData>();
					for (BattleReportData data : reportList) {
						// Both sides are booleans: an attack report (type below 2) passes only
						// when typeAtt is checked, and a defence report only when typeDef is
						// checked. Example: type 2 with typeDef checked gives false == false, so
						// it is shown.
						if ((data.getFightType() < 2) == (checkedId == R.id.typeAtt)) {
							showList.add(data);
						}
					}
					adapter.notifyDataSetChanged(showList);
				} else {
					adapter.notifyDataSetChanged(reportList);
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Passing handler here makes the server replies to this module's requests arrive in
	 * handleMessage above.
	 */
	private AllianceLogic logic = new AllianceLogic(handler);
	/**
	 * Assigned in the constructor before the first request is sent; the 9027 branch reads it to
	 * pick the filter.
	 */
	RadioGroup radioGroup;

	public AllianceBattleReport(final Context mContext,
			final AllianceDialog allianceDialog) {
		mainView = LayoutInflater.from(mContext).inflate(
				R.layout.battle_report_main_view, null);
		TextView curTimeStamp = (TextView) mainView
				.findViewById(R.id.curTimeStamp);
		// The header time comes from the city info's UTC time in milliseconds, not the device
		// clock, shown as MM-dd HH:mm.
		curTimeStamp.setText(DateUtil.formatDate("MM-dd HH:mm", new Date(
				AppData.getInstance().getCityInfo().getUtcTime())));
		radioGroup = (RadioGroup) mainView.findViewById(R.id.battleType);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup paramRadioGroup,
					int paramInt) {
				List<BattleReportData> showList = new ArrayList<AllianceBattleReport.BattleReportData>();
				// typeAll hands over reportList itself rather than a copy. If no button is
				// checked, no branch runs and an empty list is shown.
				if (radioGroup.getCheckedRadioButtonId() == R.id.typeAll) {
					showList = reportList;
				} else if (radioGroup.getCheckedRadioButtonId() == R.id.typeAtt) {
					// Iterates over an array snapshot of reportList, so the loop does not walk the
					// live list directly.
					for (BattleReportData data : reportList
							.toArray(new BattleReportData[0])) {
						if (data.getFightType() < 2) {
							showList.add(data);
						}
					}
				} else if (radioGroup.getCheckedRadioButtonId() == R.id.typeDef) {
					for (BattleReportData data : reportList
							.toArray(new BattleReportData[0])) {
						if (data.getFightType() > 1) {
							showList.add(data);
						}
					}
				}
				adapter.notifyDataSetChanged(showList);
			}
		});
		listView = (ListView) mainView.findViewById(R.id.alliance_battle_list);
		footerView = LayoutInflater.from(mContext).inflate(
				R.layout.battle_report_footer_view, null);
		Button searchButton = (Button) footerView
				.findViewById(R.id.alliance_battle_report_search_btn);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				EditText searchText = (EditText) footerView
						.findViewById(R.id.alliance_battle_report_search);
				String search = searchText.getText().toString();
				// searchType is 0 for empty input, 2 for text exactly matching two digits, a
				// hyphen and two digits, and 1 for anything else. Example: "05-17" gives 2 and
				// "Dragons" gives 1.
				byte searchType = 0;
				if (search.length() > 0) {
					String searchPattern = "[0-9]{2}-[0-9]{2}";
					Pattern pattern = Pattern.compile(searchPattern);
					Matcher matcher = pattern.matcher(search);
					if (matcher.matches()) {
						searchType = 2;
					} else {
						searchType = 1;
					}
					if (searchType == 2) {
						// The year comes from the device calendar. Input "05-17" is sent as
						// "<year>-05-17". A date later than today uses the previous year.
						Calendar cal = Calendar.getInstance();
						int year = cal.get(Calendar.YEAR);
						// The fixed substring positions are safe because matches() has already
						// required exactly five characters in the NN-NN shape.
						int month = Integer.parseInt(search.substring(0, 2));
						int day = Integer.parseInt(search.substring(3, 5));
						int curMonth = cal.get(Calendar.MONTH) + 1;
						// Example: today is March 10 and the input is "03-12": the months are
						// equal and 12 > 10, so the year is decremented.
						if (month > curMonth || (month == curMonth && day > cal.get(Calendar.DAY_OF_MONTH))) {
							year--;
						}
						search = year + "-" + search;
					}
				}
				// Type 0 sends an empty string, type 1 the raw text, and type 2 the text with the
				// year added in front.
				logic.csAllianceGetBattleReport(searchType, search);
			}
		});
		listView.setAdapter(adapter);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		this.readMailView = inflater.inflate(R.layout.mail_read, null);
		// The first load uses type 0 with an empty string, the same request an empty search sends,
		// so the unfiltered list is fetched.
		logic.csAllianceGetBattleReport((byte) 0, "");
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
	 * Nothing is released when the module is removed; the list and handler stay as they are.
	 */
	@Override
	public void onRemove() {

	}

	private View readMailView;

	/**
	 * Built from one server report object. Derives the display date, the names, fightType, a mail
	 * record for the detail dialog, and troop totals per type for each side.
	 */
	public class BattleReportData {
		String attacker;
		String defender;
		String timeStamp;
		byte fightType = 0;
		MailData mailContent;
		String attackerNickName;
		String defenserNickName;
		// 是否为自己联盟攻击
		boolean att_is_alliance_fri = true;
		// 掠取的资源
		int[] plunderResources = new int[4];
		// 战场地形类型
		int battleFieldType;
		// 战场地形等级
		int battlefieldLevel;
		int[] attLocation = new int[2];
		int[] defLocation = new int[2];
		/**
		 * Keyed by troop type; the value is the sum of count or dead over all result entries of
		 * that type and side.
		 */
		Map<Integer, Integer> attackerAllCounts = new HashMap<Integer, Integer>();
		Map<Integer, Integer> attackerDeadCounts = new HashMap<Integer, Integer>();
		Map<Integer, Integer> defenserAllCounts = new HashMap<Integer, Integer>();
		Map<Integer, Integer> defenserDeadCounts = new HashMap<Integer, Integer>();

		public BattleReportData(long timeStamp, SFSObject json) {
			Timestamp now = new Timestamp(timeStamp);
			// SimpleDateFormat here uses the device's default time zone and locale, so the same
			// battle_time can display differently on different devices.
			SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm");
			this.timeStamp = df.format(now);
			// Parse the mail content.
			SFSObject tempMailSFS = new SFSObject();
			BattleData battle = BattleData.parseJson(json
					.getUtfString("battle_data"));
			tempMailSFS.putUtfString("message", json.getUtfString("message"));
			tempMailSFS.put("id", json.get("id"));
			tempMailSFS.put("datetime", json.get("battle_time"));
			BattleData.BattleBasicData beginData = battle.getBeginData();
			BattleData.BattleResult mResult = battle.getBattleResult();
			attacker = mResult.getAttackName();
			defender = mResult.getDefenseName();
			boolean isWin = mResult.isWin();
			String myAllianceName = AppData.getInstance().getCityInfo()
					.getAllianceName();
			String attAllianceName = beginData.getAttackAllianceName();
			// The branch is chosen by comparing the attacking alliance's name with the player's
			// alliance name; isWin then picks the even or odd fightType and the matching topic
			// string.
			if (attAllianceName.equals(myAllianceName)) {
				att_is_alliance_fri = true;
				if (isWin) {
					fightType = 0;
					tempMailSFS.putUtfString(
							"topic",
							GameContext
									.getActivityInstance()
									.getApplicationContext()
									.getString(
											R.string.alliance_battle_report_title_attacker_win));
				} else {
					fightType = 1;
					tempMailSFS.putUtfString(
							"topic",
							GameContext
									.getActivityInstance()
									.getApplicationContext()
									.getString(
											R.string.alliance_battle_report_title_attacker_fail));
				}
			} else {
				att_is_alliance_fri = false;
				if (isWin) {
					fightType = 2;
					tempMailSFS.putUtfString(
							"topic",
							GameContext
									.getActivityInstance()
									.getApplicationContext()
									.getString(
											R.string.alliance_battle_report_title_defenser_win));
				} else {
					fightType = 3;
					tempMailSFS.putUtfString(
							"topic",
							GameContext
									.getActivityInstance()
									.getApplicationContext()
									.getString(
											R.string.alliance_battle_report_title_defenser_fail));
				}
			}
			tempMailSFS.putUtfString("owner_name", "");
			// Type 4 is written into the object and also passed to getMailData; owner is set to -1
			// and owner_name to an empty string.
			tempMailSFS.putInt("type", 4);
			tempMailSFS.putInt("owner", -1);
			mailContent = MailData.getMailData(tempMailSFS, 4);
			// For boss battles the defender name is replaced with "BOSS", and the loop below
			// leaves the defender totals empty.
			if (mResult.isBoss()) {
				defender = "BOSS";
			}
			// Loops to mResult.size() and checks each side's list against i, so a shorter list
			// simply stops contributing. Example: size 3 with three attack entries and one defence
			// entry fills the defender maps from index 0 only.
			int size = mResult.size();
			for (int i = 0; i < size; i++) {
				int type;
				BattleData.Troops troop;
				if (mResult.getAttackTroops().size() > i) {
					troop = (BattleData.Troops) mResult.getAttackTroops().get(i);
					type = troop.type;
					// Entries of the same type are merged: two type-5 entries with counts 10 and 4
					// give attackerAllCounts {5=14}.
					Integer oldCount = attackerAllCounts.get(type) == null ? 0
							: attackerAllCounts.get(type);
					attackerAllCounts.put(type, oldCount + troop.count);
					Integer oldDead = attackerDeadCounts.get(type) == null ? 0
							: attackerDeadCounts.get(type);
					attackerDeadCounts.put(type, oldDead + troop.dead);
				}
				if (mResult.getDefenseTroops().size() > i) {
					troop = (BattleData.Troops) mResult.getDefenseTroops().get(i);
					// The attack side has already been processed for this index, so skipping here
					// only drops the boss's defence entries.
					if (mResult.isBoss())
						continue;
					type = troop.type;
					Integer oldCount = defenserAllCounts.get(type) == null ? 0
							: defenserAllCounts.get(type);
					defenserAllCounts.put(type, oldCount + troop.count);
					Integer oldDead = defenserDeadCounts.get(type) == null ? 0
							: defenserDeadCounts.get(type);
					defenserDeadCounts.put(type, oldDead + troop.dead);
				}
			}
		}

		public String getTimeStamp() {
			return this.timeStamp;
		}

		public String getAttacker() {
			return this.attacker;
		}

		public String getDefenser() {
			return this.defender;
		}

		/**
		 * Returns the code 0 to 3 set in the constructor. Both the row binder and the radio
		 * filters depend on it, with values below 2 counting as attacks.
		 */
		public byte getFightType() {
			return this.fightType;
		}

		public String getAttackerNickName() {
			return attackerNickName;
		}

		public String getDefenserNickName() {
			return defenserNickName;
		}

		public boolean isAttIsAllianceFri() {
			return att_is_alliance_fri;
		}

		public int[] getPlunderResources() {
			return plunderResources;
		}

		public int getBattleFieldType() {
			return battleFieldType;
		}

		public int getBattlefieldLevel() {
			return battlefieldLevel;
		}

		public int[] getAttLocation() {
			return attLocation;
		}

		public int[] getDefLocation() {
			return defLocation;
		}

		public Map<Integer, Integer> getAttackerAllCounts() {
			return attackerAllCounts;
		}

		public Map<Integer, Integer> getAttackerDeadCounts() {
			return attackerDeadCounts;
		}

		public Map<Integer, Integer> getDefenserAllCounts() {
			return defenserAllCounts;
		}

		public Map<Integer, Integer> getDefenserDeadCounts() {
			return defenserDeadCounts;
		}
	}

	/**
	 * No cleanup is done when the host dialog closes.
	 */
	@Override
	public void onClose() {

	}
}
