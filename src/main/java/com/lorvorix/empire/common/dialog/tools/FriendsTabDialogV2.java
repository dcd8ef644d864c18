/*
 * Shows a four-tab friends dialog: the friends list, an invite-reward list with mail and Facebook
 * invite actions, a page for entering an inviter's code, and a page for redeeming an exchange
 * code. Every server request goes through FriendsLogic, which is built around this dialog's
 * FriendsHandler. Replies come back as Messages whose what code picks the UI update. All tabs
 * share one lazily inflated footer, and onTabChanged toggles its buttons and then reloads the
 * selected tab's data. A Facebook Session is made active in onCreate and onStart so the footer can
 * choose between a login and an invite button.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.SessionState;
import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.lorvorix.empire.R;
import com.lorvorix.empire.common.activity.FBInviteFriendsActivity;
import com.lorvorix.empire.common.activity.FBLoginActivity;
import com.lorvorix.empire.common.dialog.AbsTabDialog;
import com.lorvorix.empire.common.dialog.CommonAdapterDataBinder;
import com.lorvorix.empire.common.dialog.CommonListAdapter;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.manager.TickManager;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.FrdInviteCodeInfo;
import com.lorvorix.empire.data.FrdRewardData;
import com.lorvorix.empire.data.FrdRewardsData;
import com.lorvorix.empire.data.FriendsData;
import com.lorvorix.empire.debug.UMLogger;
import com.lorvorix.empire.logic.FriendsLogic;
import com.lorvorix.empire.logic.SFSController;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnClickListener so that a single onClick serves the shared footer buttons, the copy
 * button, the invite-code button and the exchange button, dispatching on the clicked view's id.
 */
public class FriendsTabDialogV2 extends AbsTabDialog implements View.OnClickListener {

	private EditText invite_codeEditText;
	private EditText exchange_codeEditText;
	private Button getInviteCode;

	/**
	 * Must be declared before mLogic, because field initializers run in textual order and mLogic
	 * is constructed with this handler.
	 */
	private FriendsHandler mHandler = new FriendsHandler();

	/**
	 * Sends all friend, reward, invite-code and exchange-code requests; its replies are delivered
	 * to mHandler.
	 */
	private FriendsLogic mLogic = new FriendsLogic(mHandler);;

	private ListView mListView;

	private View addFriendsView;

	private View mEmptyView;

	/**
	 * Created on the first friends-list reply (code 11000); later replies reuse it through
	 * notifyDataSetChanged(dataList).
	 */
	private CommonListAdapter<FriendsData> mAdapter;

	/**
	 * Shared by all tabs and inflated by whichever of getFooterView or onTabChanged runs first.
	 */
	private View mFooterView;

	private Button mFooterButton;
	private Button mEmailButton;
	private View mFaceBookButton;
	private Button go_fb_fans_btn;

	/**
	 * Separate footer for the add-friends page, pushed together with addFriendsView by
	 * flipperNext.
	 */
	private View addFriendsFooter;

	/**
	 * Holds the last code sent for checking; reply 11005 reuses it to bind the code or to store it
	 * before a server change.
	 */
	private String invite_code;

	/**
	 * These indices follow the order in which addTab registers the tab specs.
	 */
	public static final int TAB_FRIENDS_LIST = 0;
	public static final int TAB_FRIENDS_REWARD_LIST = 1;
	public static final int TAB_FRIENDS_INVITEE = 2;
	public static final int TAB_FRIENDS_EXCHANGE = 3;
	
	/**
	 * Passed to CommonUtil.postFeed_email as the picture argument of the invite mail.
	 */
	private static final String SHARE_PIC_URI = "invite_share.jpg"; 

	/**
	 * Reward-tab views built in getRewardView and refreshed by handler code 11003.
	 */
	ListView mRewardListView;
	TextView frdInviteeNum;

	FrdRewardAdapter mFrdRewardAdapter;

	public FriendsTabDialogV2(Context context, int initialTab) {
		super(context, initialTab);

	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Creates and registers a new Session when none is active yet.
		Session session = Session.getActiveSession();
		if(session == null){
			session = new Session(mContext);
			Session.setActiveSession(session);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Session session = Session.getActiveSession();
		if(session == null){
			session = new Session(mContext);
			Session.setActiveSession(session);
		}
		// A session that has loaded a cached token is opened for reading, so isOpened() can be
		// true when onTabChanged picks the Facebook button image.
		if(SessionState.CREATED_TOKEN_LOADED.equals(session.getState())){
			session.openForRead(null);
		}
	}
	
	@Override
	protected void onClose() {
		super.onClose();
		// Lets the logic drop its event registration once the dialog closes.
		mLogic.removeEvent();
	}

	@Override
	protected void onBackPress() {
		super.onBackPress();
		// Returns any pushed page, such as the add-friends page, to the root of the flipper.
		flipperBackAll();
	}

	@Override
	protected String getTitle() {
		return mContext.getString(R.string.friends_text);
	}

	@Override
	protected void addTab(AbsTabDialog.GoeTabHost host) {
		// Tabs must be added in the order of the TAB_ constants, since onTabChanged and loadData
		// compare the index against them.
		host.addTabSpec(newTabSpec("tag1")
				.setTitle(mContext.getString(R.string.friends_text))
				.setContent(getFriendsView()));
		host.addTabSpec(newTabSpec("tag2")
				.setTitle(mContext.getString(R.string.share_to_sns_title))
				.setContent(getRewardView()));
		host.addTabSpec(newTabSpec("tag3")
				.setTitle(mContext.getString(R.string.invited))
				.setContent(getInviteeView()));
		host.addTabSpec(newTabSpec("tag4")
				.setTitle(mContext.getString(R.string.fb_exchange_code_title))
				.setContent(getExchangeCodeView()));
	}

	/**
	 * Starts the view's frame animation. If the background just set is not an AnimationDrawable,
	 * it is replaced with ani_gem_scene and that animation starts instead.
	 */
	private void startAnimationFB(View view) {
		if (view.getBackground() instanceof AnimationDrawable) {
			AnimationDrawable drawable = (AnimationDrawable) view
					.getBackground();
			if (!drawable.isRunning()) {
				drawable.start();
			}
		} else {
			AnimationDrawable drawable = (AnimationDrawable) mContext
					.getResources().getDrawable(R.drawable.ani_gem_scene);
			view.setBackgroundDrawable(drawable);
			drawable.start();
		}
	}

	@Override
	protected void onTabChanged(int index) {
		super.onTabChanged(index);
		// This callback can run before getFooterView, so the footer is inflated here when missing.
		if (mFooterView == null) {
			initFooter();
		}
		
		// The fans button and any view animation are cleared on every switch; only the exchange
		// tab shows the button again.
		go_fb_fans_btn.setVisibility(View.GONE);
		mFaceBookButton.clearAnimation();
		// On the reward tab the Facebook button shows the invite image when the session is open
		// and the login image otherwise. onClick makes the same open/closed check to choose the
		// activity.
		if (index == TAB_FRIENDS_REWARD_LIST) {
			Session session = Session.getActiveSession();
			if (session != null && session.isOpened()) {
				mFaceBookButton.setBackgroundResource(R.drawable.frd_fb_invite_btn);
			} else {
				mFaceBookButton.setBackgroundResource(R.drawable.frd_fb_login_btn);
			}
			mFaceBookButton.setVisibility(View.VISIBLE);
			mEmailButton.setVisibility(View.VISIBLE);
			mFooterButton.setVisibility(View.GONE);
			startAnimationFB(mFaceBookButton);
		} else if (index == TAB_FRIENDS_LIST) {
			mFooterButton.setText(R.string.add_friends);
			mFaceBookButton.setVisibility(View.GONE);
			mEmailButton.setVisibility(View.GONE);

			mFooterButton.setVisibility(View.VISIBLE);
		} else if (index == TAB_FRIENDS_INVITEE ) {
			mFaceBookButton.setVisibility(View.GONE);
			mEmailButton.setVisibility(View.GONE);

			mFooterButton.setVisibility(View.GONE);
		}else if(index == TAB_FRIENDS_EXCHANGE){
			mFaceBookButton.setVisibility(View.GONE);
			mEmailButton.setVisibility(View.GONE);

			mFooterButton.setVisibility(View.GONE);
			go_fb_fans_btn.setVisibility(View.VISIBLE);
		}
		// Listeners are reassigned on each switch; setting the same listener again replaces the
		// previous one.
		mFooterButton.setOnClickListener(this);
		mEmailButton.setOnClickListener(this);
		mFaceBookButton.setOnClickListener(this);
		go_fb_fans_btn.setOnClickListener(this);
		loadData();
	}

	private void loadData() {
		// The exchange tab has no case, so switching to it sends no request and tracks no event.
		// The invitee tab only tracks an event.
		switch (getCurrentIndex()) {
			case TAB_FRIENDS_LIST:
				mLogic.csFriendsList();
				CloudAnalysisUitl.trackClickEvent("UI_Menu", "Friends", "Invite", "tab_Friend");
				break;
			case TAB_FRIENDS_REWARD_LIST:
				mLogic.csFriendsRewardList();
				CloudAnalysisUitl.trackClickEvent("UI_Menu", "Friends", "Invite", "tab_reward_list");
				break;
			case TAB_FRIENDS_INVITEE:
				CloudAnalysisUitl.trackClickEvent("UI_Menu", "Friends", "Invite", "tab_invitee");
				break;
		}
	}

	@Override
	protected View getFooterView() {
		if (mFooterView == null) {
			initFooter();
		}
		return mFooterView;
	}

	private void initFooter() {
		// The inflated footer has no parent, because the tab host places it; the same layout also
		// serves addFriendsFooter.
		mFooterView = LayoutInflater.from(mContext).inflate(
				R.layout.friends_list_footer, null);
		mFooterButton = (Button) mFooterView.findViewById(R.id.operation_btn);
		mEmailButton = (Button) mFooterView.findViewById(R.id.email_btn);
		mFaceBookButton = mFooterView.findViewById(R.id.facebook_btn);
		go_fb_fans_btn = (Button)mFooterView.findViewById(R.id.go_fb_fans_btn);
	}

	private View getFriendsView() {
		FrameLayout frameLayout = new FrameLayout(mContext);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		mListView = (ListView) inflater.inflate(
				R.layout.common_dialog_list_content, null);
		// A friends_list_item row with a background is added as the list header to act as column
		// titles.
		View headerView = inflater.inflate(R.layout.friends_list_item, null);
		headerView.setBackgroundResource(R.drawable.ui_item_bg_0);
		mListView.addHeaderView(headerView);
		frameLayout.addView(mListView);

		// The empty view sits over the list in the same FrameLayout, and handler code 11000 makes
		// exactly one of the two visible.
		mEmptyView = LayoutInflater.from(mContext).inflate(
				R.layout.empty_content, null);
		TextView textView = (TextView) mEmptyView.findViewById(R.id.text);
		textView.setText(R.string.friends_empty);
		mEmptyView.setVisibility(View.INVISIBLE);
		frameLayout.addView(mEmptyView);

		// Add friends
		addFriendsView = inflater.inflate(R.layout.friends_add, null);
		addFriendsFooter = inflater.inflate(R.layout.friends_list_footer, null);
		Button operationBtn = (Button) addFriendsFooter
				.findViewById(R.id.operation_btn);
		operationBtn.setText(R.string.confirm);
		// The add page's confirm button sends the typed name through the game data logic rather
		// than mLogic, then clears the field.
		operationBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CloudAnalysisUitl.trackClickEvent("UI_Menu", "Friends", "Add", "Search");
				EditText nameEditText = (EditText) addFriendsView
						.findViewById(R.id.name_edit_text);
				if (checkValidName(nameEditText.getText().toString())) {
					TickManager.getInstance().getGameDataLogic()
							.csFriendAdd(nameEditText.getText().toString());
					nameEditText.setText("");
				}
			}
		});
		return frameLayout;
	}

	/**
	 * Only an empty name is rejected, with an alert; a name of spaces such as "  " passes.
	 */
	private boolean checkValidName(String name) {
		if (TextUtils.isEmpty(name)) {
			DialogUtil.showConfrimAlertDlg(R.string.add_friends_alert);
			return false;
		}
		return true;
	}

	/**
	 * Binds one friend row: it hides the operation text, shows the mail and delete buttons and
	 * fills in the name, title and alliance.
	 */
	private class FriendsListDataBinder implements CommonAdapterDataBinder {

		@Override
		public void bindView(View view, int position, Object obj) {
			TextView name = (TextView) view.findViewById(R.id.name);
			TextView title = (TextView) view.findViewById(R.id.title);
			TextView alliance = (TextView) view.findViewById(R.id.alliance);
			TextView operation = (TextView) view.findViewById(R.id.operation);
			Button mailto = (Button) view.findViewById(R.id.mailto);
			Button delete = (Button) view.findViewById(R.id.delete);

			operation.setVisibility(View.GONE);
			mailto.setVisibility(View.VISIBLE);
			delete.setVisibility(View.VISIBLE);

			// Declared final so that both click listeners act on the friend bound at this
			// position; rebinding a recycled row replaces both listeners.
			final FriendsData data = (FriendsData) obj;
			name.setText(data.getNickname());
			title.setText(data.getTitle());
			alliance.setText(data.getAllianceName());

			mailto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MailDialog dialog = new MailDialog(mContext);
					dialog.show();
					dialog.sendMailTo(data.getNickname());
					CloudAnalysisUitl.trackClickEvent("UI_Menu", "Friends", "Add", "Search", "Send");
				}
			});

			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removal replies as code 11002, which fetches the list again.
					mLogic.csFriendRemove(data.getNickname());
					CloudAnalysisUitl.trackClickEvent("UI_Menu", "Friends", "Add", "Search", "Delete");
				}
			});
		}

	}

	/**
	 * Runs server replies for this dialog: 11000 to 11007 cover the list, add, remove, reward
	 * list, reward claim, invite check, invite bind and exchange. Unknown codes are ignored.
	 */
	private class FriendsHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// friends list loaded
			case 11000: {
				// A null list is treated as empty, so the empty view is shown in place of the
				// list.
				List<FriendsData> dataList = (List<FriendsData>) msg.obj;
				if (mAdapter == null) {
					mAdapter = new CommonListAdapter<FriendsData>(
							R.layout.friends_list_item,
							new FriendsListDataBinder(), dataList);
					mListView.setAdapter(mAdapter);
				} else {
					mAdapter.notifyDataSetChanged(dataList);
				}
				if (dataList != null && !dataList.isEmpty()) {
					mEmptyView.setVisibility(View.INVISIBLE);
					mListView.setVisibility(View.VISIBLE);
				} else {
					mEmptyView.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.INVISIBLE);
				}
			}
				break;

			// friend added
			case 11001:
				// Leaves the add-friends page and requests the list again so the new friend
				// appears.
				flipperBackAll();
				mLogic.csFriendsList();
				break;

			// friend removed
			case 11002:
				mLogic.csFriendsList();
				break;

			// reward list loaded
			case 11003: {
				// The count fills the header as the number followed by the people string; for
				// example, a count of 3 shows "3" and then that text.
				FrdRewardsData frdRewardsData = (FrdRewardsData) msg.obj;
				mFrdRewardAdapter.update(frdRewardsData.getRewards(),
						frdRewardsData.getCount());
				frdInviteeNum.setText(new StringBuilder().append(
						frdRewardsData.getCount()).append(mContext.getString(R.string.people)).toString());
			}
				break;

			// reward received
			case 11004: {
				// The reply object is parsed as an int through toString. Any positive value counts
				// as success, and either way the list is fetched again to refresh the claim
				// buttons.
				int gold = Integer.parseInt(msg.obj.toString());
				if (gold > 0) {
					DialogUtil.showToast(R.string.fb_receive_sucess);
				} else {
					DialogUtil.showToast(R.string.fb_receive_fail);
				}
				mLogic.csFriendsRewardList();
			}
				break;

			// invite code checked
			case 11005: {
				final FrdInviteCodeInfo frdInviteCodeInfo = (FrdInviteCodeInfo) msg.obj;
				// Status 0 means the code is valid. The player's server id is then compared with
				// the inviter's server id to decide between binding at once and moving to the
				// inviter's server.
				if (frdInviteCodeInfo.getStatus() == 0) {
					int localId = AppData.getInstance().getCityInfo()
							.getServerId();
					int inviterServerId = frdInviteCodeInfo.getServerItemData()
							.getId();
					if (localId != inviterServerId) {
						// On confirmation, the code and inviteeRegTime are saved in the
						// "invite_code" preferences, the server is changed to the inviter's, and
						// the dialog is dismissed. Declining the dialog does nothing.
						DialogUtil.showConfrimAlert(GameContext
								.getActivityInstance().getResources()
								.getString(R.string.invite_code_change_server),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										SharedPreferences preference = GameContext
												.getActivityInstance()
												.getSharedPreferences(
														"invite_code",
														0);
										SharedPreferences.Editor editor = preference.edit();
										editor.putString(
												"invite_code",
												invite_code);
										editor.putInt("inviteeRegTime",
												frdInviteCodeInfo
														.getInviteeRegTime());
										// commit writes synchronously, so the values are stored
										// before changeServer runs.
										editor.commit();
										SFSController
												.getInstance()
												.changeServer(
														frdInviteCodeInfo
																.getServerItemData(),
														false);

										dismiss();
									}
								}, null);
					} else {
						// Same server: the code is bound directly, and the reply arrives as code
						// 11006.
						mLogic.csBindInviteCode(
								invite_code,
								frdInviteCodeInfo.getInviteeRegTime(),
								AppData.getInstance().getLoginData().getSystem(),
								GameContext.getGamePublisher()
										.getPublish_ServerCV());
					}
				} else {
					// Only 77, 78, 80 and 82 show a toast; any other non-zero status shows
					// nothing.
					if (frdInviteCodeInfo.getStatus() == 77) {
						DialogUtil.showToast(R.string.empty_invite_code);
					} else if (frdInviteCodeInfo.getStatus() == 78) {
						DialogUtil.showToast(R.string.invalid_invite_code);
					} else if (frdInviteCodeInfo.getStatus() == 80) {
						DialogUtil.showToast(R.string.overtime_invite_code);
					} else if (frdInviteCodeInfo.getStatus() == 82) {
						DialogUtil
								.showToast(R.string.can_not_enter_self_invite_code);
					}
				}
			}
				break;
			// invite code bound
			case 11006: {
				// The bind result is parsed from the reply's string form and handed to the shared
				// static status mapper.
				int status = Integer.parseInt(msg.obj.toString());
				excuteBindInviteCode(status);
			}
				break;
			// exchange code result
			case 11007: {
				ISFSObject params = (SFSObject) msg.obj;
				// Status 0 opens the reward board with the items, gold, money and resources from
				// the reply. Status 1, and statuses 6 or 8, have their own tips. Any other status
				// is formatted into the fourth tip, for example status 5 is inserted into that
				// message.
				int status = params.getInt("status");
				if(0 == status){
					int money = params.getInt("money");
					int reward_gold = params.getInt("gold");
					ISFSArray rewardItem = params.getSFSArray("reward_item");
					ISFSArray rewardRes = params.getSFSArray("resource");
						
					DialogUtil.showRewardBoard(rewardItem,
								reward_gold, money, 0, rewardRes);

				}else if(1 == status){
					DialogUtil.showToast(R.string.fb_exchange_code_resp_err_tips_1);
				}else if(6 == status || 8 == status){
					DialogUtil.showToast(R.string.fb_exchange_code_resp_err_tips_2);
				}else{
					DialogUtil.showToast(CommonUtil.getStringName(R.string.fb_exchange_code_resp_err_tips_4,status));
				}
			}
				break;
			}

		}

	}

	/**
	 * Public and static, so a status can be shown without a dialog instance. 0 is success, and 77,
	 * 78, 79, 80 and 82 map to their own messages; other codes show nothing.
	 */
	public static void excuteBindInviteCode(int status) {
		if (status == 0) {
			DialogUtil.showToast(R.string.bind_invite_code_sucess);
		} else if (status == 77) {
			DialogUtil.showToast(R.string.empty_invite_code);
		} else if (status == 78) {
			DialogUtil.showToast(R.string.invalid_invite_code);
		} else if (status == 79) {
			DialogUtil.showToast(R.string.has_enter_invite_code);
		} else if (status == 80) {
			DialogUtil.showToast(R.string.overtime_invite_code);
		} else if (status == 82) {
			DialogUtil.showToast(R.string.can_not_enter_self_invite_code);
		}
	}

	/**
	 * Builds the reward tab. The header holds the invitee count and the footer holds the player's
	 * invitation code with a copy button. The code text is read once, when the view is built.
	 */
	private View getRewardView() {

		LinearLayout view = (LinearLayout) (LayoutInflater.from(mContext)
				.inflate(R.layout.friend_invite_view, null));

		mRewardListView = (ListView) view.findViewById(R.id.frd_invite_list);

		View headerView = LayoutInflater.from(mContext).inflate(
				R.layout.frd_invite_header, null);
		frdInviteeNum = (TextView) headerView
				.findViewById(R.id.frd_invitee_num_text);

		View footerView = LayoutInflater.from(mContext).inflate(
				R.layout.frd_invite_footer, null);
		View copy_toclip = footerView
				.findViewById(R.id.share_to_sns_click_to_copy_btn);
		copy_toclip.setOnClickListener(this);
		TextView invite_code_text = (TextView) footerView
				.findViewById(R.id.share_to_sns_invitation_code);
		invite_code_text.setText(AppData.getInstance().getInvitation_code());

		mRewardListView.addHeaderView(headerView);
		mRewardListView.addFooterView(footerView);

		// The adapter starts empty and is filled by update when code 11003 arrives.
		mFrdRewardAdapter = new FrdRewardAdapter(mContext);
		mRewardListView.setAdapter(mFrdRewardAdapter);
		mRewardListView.setDividerHeight(0);
		return view;
	}

	/**
	 * Builds the tab for entering an inviter's code; its button is handled in onClick.
	 */
	private View getInviteeView() {
		LinearLayout view = (LinearLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.friends_invitee, null);

		invite_codeEditText = (EditText) view
				.findViewById(R.id.invite_code_edit_text);

		getInviteCode = (Button) view.findViewById(R.id.invite_code_btn);
		getInviteCode.setOnClickListener(this);

		return view;
	}
	
	/**
	 * Builds the exchange-code tab; its button is handled in onClick.
	 */
	private View getExchangeCodeView() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.friends_exchange_code, null);

		exchange_codeEditText = (EditText) view.findViewById(R.id.exchange_code_edit_text);

		View btn_exchange = view.findViewById(R.id.btn_exchange);
		btn_exchange.setOnClickListener(this);

		return view;
	}

	@Override
	public void onClick(View v) {

		// The operation button is shown only on the friends tab, and it pushes the add page with
		// its own footer. The name field's cursor is hidden, then shown again and focused after
		// 500 ms.
		if (R.id.operation_btn == v.getId()) {
			CloudAnalysisUitl.trackClickEvent("UI_Menu", "Friends", "Add");
			flipperNext(addFriendsView, addFriendsFooter);
			final EditText nameEditText = (EditText) addFriendsView
					.findViewById(R.id.name_edit_text);
			nameEditText.clearFocus();
			nameEditText.setCursorVisible(false);
			nameEditText.postDelayed(new Runnable() {

				@Override
				public void run() {
					nameEditText.setCursorVisible(true);
					nameEditText.requestLayout();
					nameEditText.requestFocus();

				}
			}, 500);

		} else if (R.id.email_btn == v.getId()) {
			CloudAnalysisUitl.trackClickEvent("UI_Menu", "Friends", "Invite", "mail");
			UMLogger.generalEventCountLog("invite_mail");
			String subject = CommonUtil.getStringName(R.string.sns_post_feed_msg_subject);
			String msg = CommonUtil.getStringName(R.string.sns_post_feed_msg);
			// The resource message must take two format arguments: the invitation code and the
			// download URL string.
			String mShareMsg = String.format(msg, AppData.getInstance().getInvitation_code(),CommonUtil.getStringName(R.string.sns_share_download_apk_url));
			CommonUtil.postFeed_email(subject, mShareMsg, SHARE_PIC_URI);
		} else if (R.id.facebook_btn == v.getId()) {
			CloudAnalysisUitl.trackClickEvent("UI_Menu", "Friends", "Invite", "Facebook");
			Session session = Session.getActiveSession();
			// Without an open session it starts the login activity and dismisses this dialog; with
			// one it starts the invite activity.
			if (session == null || !session.isOpened()) {
				Intent intent = new Intent(mContext, FBLoginActivity.class);
				mContext.startActivity(intent);
				dismiss();
			} else {
				Intent intent = new Intent(mContext, FBInviteFriendsActivity.class);
				mContext.startActivity(intent);
			}
		} else if (R.id.invite_code_btn == v.getId()) {
			CloudAnalysisUitl.trackClickEvent("UI_Menu", "Friends", "Invite", "InviteCode");
			invite_code = invite_codeEditText.getText().toString();
			// Only an empty field is rejected; the text is kept in invite_code for use when reply
			// 11005 arrives.
			if (invite_code.length() > 0) {
				mLogic.csSendInviteCode(invite_code);
			} else {
				DialogUtil.showToast(R.string.chat_input_alert);
			}
		} else if (v.getId() == R.id.share_to_sns_click_to_copy_btn) {
			copyInvitationCodeToClipboard();
			DialogUtil.showToast(R.string.copy_sucess_tip);
		}else if (v.getId()== R.id.btn_exchange) {
			String code = exchange_codeEditText.getText().toString();
			if(!CommonUtil.isEmpty(code)){
				// The code is uppercased before sending, so "ab12" is sent as "AB12".
				mLogic.csSendExchangeCode(code.toUpperCase());
			}else{
				DialogUtil.showToast(R.string.fb_exchange_code_pls_input_exchange_code);
			}
		}else if(v.getId() == R.id.go_fb_fans_btn){
			FBFansWallDialog dialog = new FBFansWallDialog(mContext);
			dialog.show();
		}
	}

	private void copyInvitationCodeToClipboard() {
		// Uses the android.text ClipboardManager, whose setText places plain text on the
		// clipboard.
		ClipboardManager c = (ClipboardManager) mContext
				.getSystemService(Context.CLIPBOARD_SERVICE);
		c.setText(AppData.getInstance().getInvitation_code());
	}

	@Override
	protected boolean isFooterHasBackground() {
		return true;
	}

	/**
	 * Feeds the reward list. Each row shows the reward condition, inviter and invitee, and has a
	 * claim button that is enabled only when the reward can be collected.
	 */
	public class FrdRewardAdapter extends BaseAdapter {

		/**
		 * Starts as an empty list, which the array constructor relies on when it appends elements.
		 */
		List<FrdRewardData> frdInvites = new ArrayList<FrdRewardData>();
		private Context mContext;
		protected LayoutInflater mInflater;
		private int invitecount;

		public FrdRewardAdapter(Context c) {
			mContext = c;
			mInflater = LayoutInflater.from(mContext);
			frdInvites = new ArrayList<FrdRewardData>();
		}

		public FrdRewardAdapter(Context c, List<FrdRewardData> frdInvites) {
			mContext = c;
			this.frdInvites = frdInvites;
			mInflater = LayoutInflater.from(mContext);
		}

		public FrdRewardAdapter(Context c, FrdRewardData[] frdInvites) {
			mContext = c;
			if (frdInvites != null && frdInvites.length > 0) {
				for (int i = 0; i < frdInvites.length; i++) {
					this.frdInvites.add(frdInvites[i]);
				}
			}
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			// A null list, which update can store, yields zero rows.
			return frdInvites == null ? 0 : frdInvites.size();
		}

		/**
		 * Stores the given list reference and the count, then asks the list view to redraw.
		 */
		public void update(List<FrdRewardData> frdInvites, int count) {
			this.frdInvites = frdInvites;
			this.invitecount = count;

			notifyDataSetChanged();

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			// A new row is inflated only when there is no recycled view; its child views are
			// cached in a ViewHolder stored as the tag, so recycled rows skip findViewById.
			if (convertView == null) {
				view = mInflater.inflate(R.layout.frd_invite_reward_item,
						parent, false);

				ViewHolder holder = new ViewHolder();

				holder.rewardConditionTextView = (TextView) view
						.findViewById(R.id.frd_reward_condition_text);
				holder.inviterTextView = (TextView) view
						.findViewById(R.id.frd_inviter_text);
				holder.inviteeTextView = (TextView) view
						.findViewById(R.id.frd_invitee_text);
				holder.receiveButton = (Button) view
						.findViewById(R.id.frd_invite_receive_btn);

				view.setTag(holder);

			} else {
				view = convertView;
			}

			ViewHolder holder = (ViewHolder) view.getTag();

			FrdRewardData frdInviteObj = frdInvites.get(position);

			holder.rewardConditionTextView.setText(frdInviteObj
					.getReward_condition());
			holder.inviterTextView.setText(frdInviteObj.getInviter());
			holder.inviteeTextView.setText(frdInviteObj.getInvitee());

			holder.receiveButton.setText(mContext
					.getString(R.string.frd_invite_receive));
			// A collectable reward puts its key in the button tag, and clicking sends it to
			// csFriendsGetReward, whose reply is code 11004. Other rows just disable the button.
			if (frdInviteObj.isGet()) {
				holder.receiveButton.setTag(frdInviteObj.getKey());
				holder.receiveButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String keyString = v.getTag().toString();
						mLogic.csFriendsGetReward(keyString);
					}
				});
				holder.receiveButton.setEnabled(true);
			} else {
				holder.receiveButton.setEnabled(false);
			}
			return view;

		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return frdInvites.get(position);
		}

		/**
		 * Caches a row's three text views and its claim button so getView can rebind them without
		 * looking them up again.
		 */
		public class ViewHolder {
			TextView rewardConditionTextView;
			TextView inviterTextView;
			TextView inviteeTextView;
			Button receiveButton;
		}
	}

}
