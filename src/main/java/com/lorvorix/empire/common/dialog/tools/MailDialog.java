/*
 * Runs the in-game mail window as a tabbed dialog with four tabs: battle reports, received
 * personal mail, a compose tab, and a web page for bulletins and customer service. On a tab change
 * the paging is reset and MailLogic is asked for the first page. Replies arrive on MailHandler and
 * are merged into the single shared mMailInfoData, which every list adapter reads. Clicking a row
 * stores its position in index and then either shows cached content or requests it; startReadMail
 * then picks the battle detail view or the plain read view, which are pushed with flipperNext and
 * popped by onBackPress. Per-tab checkbox selections in itemChecked drive the delete buttons
 * through tryUpdateDisplay, and footer button groups are switched between VISIBLE and GONE to
 * match the current screen.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.smartfoxserver.v2.entities.data.SFSObject;
import com.lorvorix.empire.R;
import com.lorvorix.empire.common.activity.FightActivity;
import com.lorvorix.empire.common.constant.TypeConst;
import com.lorvorix.empire.common.dialog.AbsTabDialog;
import com.lorvorix.empire.common.dialog.CommonProgressDialog;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.manager.GameScene;
import com.lorvorix.empire.common.manager.NotificationCenter;
import com.lorvorix.empire.common.scene.MainScene;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.core.manager.SceneManager;
import com.lorvorix.empire.core.util.DebugLog;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.BattleData;
import com.lorvorix.empire.data.MailData;
import com.lorvorix.empire.data.MailInfoData;
import com.lorvorix.empire.logic.MailLogic;
import com.lorvorix.empire.logic.SFSController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single View.OnClickListener serves every footer button; onClick dispatches on the id of the
 * clicked view.
 */
public class MailDialog extends AbsTabDialog implements View.OnClickListener {
	private static final String TAG = "Mail";
	/**
	 * These indices follow the order in which addTab registers the tabs: report list, received
	 * list, compose view, then the web view.
	 */
	private static final int TAB_INDEX_NOTICE = 0;
	private static final int TAB_INDEX_PERSONAL = 1;
	private static final int TAB_INDEX_SEND_BOX = 2;
	private static final int TAB_INDEX_SYS_NOTICE = 3;
	private MailHandler mHandler;

	private MailLogic mLogic;
	private View mSendMailView;
	private ListView mReportMailListView;
	private ListView mSysMailListView;
	private ListView mPersonlMailListView;
	private MailListAdapter mReportMailAdapter;
	private MailListAdapter mSysMailMailAdapter;
	private MailListAdapter mPersonalMailAdapter;
	/**
	 * Holds only the list currently on screen and is shared by all three adapters. loadListData
	 * sets it to null on each tab change, and the row positions and index point into its mail
	 * list.
	 */
	MailInfoData mMailInfoData;

	/**
	 * Set only by the public sendMailTo(String); once it is true, any send result, success or
	 * failure, dismisses the dialog.
	 */
	private boolean needCloseAfterSend = false;

	/**
	 * Page numbers start at 1. loadListData resets the page to 1 and each click on a list's "more"
	 * footer increases it by one.
	 */
	private int currentPage = 1;
	private WebView mWebView;
	/**
	 * onBackPress uses this flag to decide whether the receive footer or the GM footer comes back;
	 * showDetailedMail and showMailInfo set it to false.
	 */
	private boolean mIsReadGm = false;
	/**
	 * Set through mailTo; when it is true, only a successful send result dismisses the dialog.
	 */
	private boolean isSendMailClose = false;
	/**
	 * When this flag is true, getFooterView never looks up footerGm and the field stays null, so
	 * every use of footerGm is guarded by a check of this flag.
	 */
	private boolean mIsPublishJP = false;

	public MailDialog(Context context) {
		super(context);
		// The read views are inflated here, before any tab exists, so flipperNext can push them as
		// soon as a mail is opened.
		createReadMailView();
		mHandler = new MailHandler();
		// The handler has to exist before MailLogic is built, because MailLogic receives it in its
		// constructor.
		mLogic = new MailLogic(mHandler);
		String region = GameContext.getGamePublisher().getPublish_Region();
		// The publisher region is compared with a fixed string; the result decides which footer
		// group and which bulletin tab title are used.
		mIsPublishJP = "market_jp".equals(region);
		// Java cannot create a generic array, so a raw HashSet array is made with one slot per tab
		// index 0..3, and each slot is filled with an empty set of mail ids.
		itemChecked = new HashSet[4];
		for (int i = 0; i < itemChecked.length; ++i) {
    		itemChecked[i] = new HashSet<Integer>();
    	}
		mailItemId2Position = new HashMap<Integer, Integer> ();
	}

	@Override
	protected void viewDidLoad() {

	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// The same cleanup runs on dismiss and on close, so either way of leaving the dialog calls
		// mLogic.removeEvent.
		mLogic.removeEvent();
	}

	@Override
	protected void onClose() {
		super.onClose();
		mLogic.removeEvent();
	}

	private View readMailView;
	private View detailedMailView;
	private View footer, footerReceive, footerSend, footerRead, footerGm;

	private void createReadMailView() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// Both views are inflated without a parent; they are only attached when flipperNext shows
		// them.
		readMailView = inflater.inflate(R.layout.mail_read, null);
		detailedMailView = inflater.inflate(R.layout.mail_detailed_main, null);
	}

	@Override
	protected void onBackPress() {
		super.onBackPress();
		// After the read view is popped, the footers are put back for the list: the receive group
		// unless mIsReadGm is set, and the GM group only when it exists. The delete, reply and
		// forward handlers also call this to leave the read view.
		flipperBack();
		if (!mIsReadGm) {
			footerReceive.setVisibility(View.VISIBLE);
			if (!mIsPublishJP) {
				footerGm.setVisibility(View.GONE);
			}
		} else {
			footerReceive.setVisibility(View.GONE);
			if (!mIsPublishJP) {
				footerGm.setVisibility(View.VISIBLE);
			}
		}
		footerSend.setVisibility(View.GONE);
		footerRead.setVisibility(View.GONE);

	}

	private EditText editUserName;
	private EditText editSubject;
	private EditText editContent;
	/**
	 * Position of the opened mail in mMailInfoData's list. A row click sets it; the delete, action
	 * and mail-content (5104) paths read it.
	 */
	private int index;

	@Override
	public void onClick(View v) {
		// Delete-all runs only after confirmation. The server type is chosen by tab: report tab
		// gives 3, personal tab gives 4, and any other tab falls back to 3.
		if(v.getId() == R.id.mail_delall_btn) {
			DialogUtil.showConfrimAlert(R.string.confrim_del_all_mail_msg, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					int type = 0;
					switch (getCurrentIndex()) {
                    case TAB_INDEX_NOTICE:
                        type = 3;
                        break;
                    case TAB_INDEX_PERSONAL:
                        type = 4;
                        break;
                    default:
                        type = 3;
                        break;
                    }
					mLogic.delAllMail(type);
					if (getCurrentIndex() == TAB_INDEX_NOTICE) {
						CloudAnalysisUitl.trackClickEvent("UI_Menu", "Mail", "TabSystem", "DeleteAll");
					} else if (getCurrentIndex() == TAB_INDEX_PERSONAL) {
						CloudAnalysisUitl.trackClickEvent("UI_Menu", "Mail", "TabPersonal", "DeleteAll");
					}

					// Only the selection is cleared here. The local list is emptied later, when
					// the delete-all result (5102) arrives with success.
					int curTab = getCurrentIndex();
					if (curTab < itemChecked.length) {
						itemChecked[curTab].clear();
						tryUpdateDisplay();
					}

				}
			}, null);
		} else if(v.getId() == R.id.mail_del_btn) {
			DialogUtil.showConfrimAlert(R.string.confrim_del_this_mail_msg, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The id is read before the entry is removed, because removal shifts later
					// mails down and index would then point at the next one.
					int mailId = mMailInfoData.getMailList().get(index).getMailId();
					mLogic.delMail(mMailInfoData.getMailList().get(index).getMailId());
					mMailInfoData.getMailList().remove(index);
					// Returning to the list happens before the selection update, so
					// tryUpdateDisplay sees the list without the deleted mail.
					onBackPress();

					int curTab = getCurrentIndex();
					itemChecked[curTab].remove(mailId);
					tryUpdateDisplay();
				}
			}, null);
		} else if(v.getId() == R.id.mail_send_btn) {
			doSendMail();
		} else if(v.getId() == R.id.mail_action_btn) {
			// Only war mails (type 1) do anything. Their content is "text|battleData", for example
			// "Won|[...]" gives array[1] "[...]", and that part is passed to FightActivity as
			// "battle_result".
			MailData data = mMailInfoData.getMailList().get(index);
			if(data.getType() == 1) { //war
				String[] array = data.getContent().split("\\|");
				if (array.length < 2) {
					Log.e(TAG, "the data is error, can not find battle data in mail content");
				} else {
					Intent intent = new Intent(GameContext.getActivityInstance(), FightActivity.class);
					intent.putExtra("battle_result", array[1]);
					GameContext.getActivityInstance().startActivity(intent);
					CloudAnalysisUitl.trackClickEvent("UI_Menu", "Mail", "TabSystem", "Report");
				}
			}
		} else if(v.getId() == R.id.mail_replay_btn) {
			// The tag map is built in showDetailedMail or showMailInfo with the keys "name" and
			// "title". It is set only for type 7 mails, and for other types the reply button is
			// made invisible.
			HashMap<String, String> senderInfo = (HashMap<String, String>) v.getTag();
			sendMailTo(senderInfo.get("name"), senderInfo.get("title"));
		} else if (v.getId() == R.id.contact_us_btn) {
			ContactUsDialog cdlg = new ContactUsDialog(GameContext.getActivityInstance());
			cdlg.show();
		} else if (v.getId() == R.id.mail_del_selected) {
			// Batch delete sends all ids selected on the current tab in one request, then removes
			// the matching mails locally. Unread mails (status 0) are counted so the city's
			// new-letter count drops by that amount; for example, 3 selected with 2 unread and a
			// count of 5 gives 3.
			DialogUtil.showConfrimAlert(R.string.confirm_batch_delete, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					int curTab = getCurrentIndex();
					if (curTab < itemChecked.length) {
						HashSet<Integer> tmp = itemChecked[curTab];

						mLogic.delMails(tmp.toArray());
						int unreadDeleted = 0;
						for (Integer mailId : itemChecked[curTab]) {
							List<MailData> tmpMailList = mMailInfoData.getMailList();

							for (MailData md : tmpMailList) {
								if (md.getMailId() == mailId) {
									if (md.getStatus() == 0) {
										unreadDeleted++;
									}
									// Removing inside the for-each loop is followed straight away
									// by break, so the loop's iterator is never advanced after the
									// list changes.
									tmpMailList.remove(md);
									break;
								}
							}
						}

						int lc = AppData.getInstance().getCityInfo().getNewLetterCount();
						AppData.getInstance().getCityInfo().setNewLetterCount(lc - unreadDeleted);
						DebugLog.i("cctest9", "unread delte: "+ unreadDeleted + "lc: " + lc);
						Message msg = new Message();
						// Message 100002 goes to the current scene so it can refresh its
						// new-letter display from the lowered count.
						msg.what = 100002;
						GameScene.getInstance().getCurrentScene()
								.sendMessage(msg);
						itemChecked[curTab].clear();
						tryUpdateDisplay();
					}
				}
			}, null);
		} else if(v.getId() == R.id.mail_forward_btn) {
			HashMap<String, String> senderInfo = (HashMap<String, String>) v.getTag();
			// The forward tag holds "title" and "content"; the content is HTML that forwardMailTo
			// converts.
			forwardMailTo(senderInfo.get("title"), senderInfo.get("content"));
		}
	}

	private void sendMailTo(String toName, String title) {
		onBackPress();
		// The fields are filled after setCurrentTab. If the tab switch reaches loadListData,
		// resetSendMailTab clears the fields, so filling them first would lose the values.
		setCurrentTab(TAB_INDEX_SEND_BOX);
		editUserName.setText(toName);
		editSubject.setText(title);

	}

	private void forwardMailTo(String title, String content) {
		onBackPress();
		setCurrentTab(TAB_INDEX_SEND_BOX);
		editSubject.setText(title);
		// Forwarded content is stored as HTML, so Html.fromHtml turns its tags into styled text in
		// the editor. No recipient is filled in.
		editContent.setText(Html.fromHtml(content));
	}

	/**
	 * Opens the compose tab with the recipient filled in; isClose decides whether a successful
	 * send closes the dialog.
	 */
	public void mailTo(String toName, boolean isClose) {
		isSendMailClose = isClose;
		setCurrentTab(TAB_INDEX_SEND_BOX);
		editUserName.setText(toName);
	}

	public void doSendMail() {
		String userName = editUserName.getText().toString();
		String subject = editSubject.getText().toString();
		// Line breaks are turned into HTML breaks before sending, because received mail is
		// displayed through Html.fromHtml.
		String content = editContent.getText().toString().replaceAll("\n",
				"<br/>");
		// Fields are checked in the order recipient, subject, content, and only the first empty
		// one raises an alert. Content is checked after the conversion, so input of only "\n\n"
		// becomes "<br/><br/>" and passes.
		if (CommonUtil.isEmpty(userName)) {
			DialogUtil.showConfrimAlertDlg(R.string.check_input_mail_username);
		} else if (CommonUtil.isEmpty(subject)) {
			DialogUtil.showConfrimAlertDlg(R.string.check_input_mail_subject);
		} else if (CommonUtil.isEmpty(content)) {
			DialogUtil.showConfrimAlertDlg(R.string.check_input_mail_content);
		} else {
			mLogic.sendMail(subject, content, userName);
			CloudAnalysisUitl.trackClickEvent("UI_Menu", "Mail", "TabSend", "Send");
		}
	}

	@Override
	protected void onTabChanged(int index) {
		super.onTabChanged(index);
		// On the web tab, when footerGm exists, the contact button is shown and the ticket-list
		// page is loaded; every tab, this one included, then goes through loadListData.
		if (!mIsPublishJP && index == TAB_INDEX_SYS_NOTICE) {
			View gm = footerGm.findViewById(R.id.contact_us_btn);
			gm.setVisibility(View.VISIBLE);
			loadCustomerServiceWebView(true);
		}
		loadListData();
	}

	@Override
	protected View getFooterView() {
		// The footer is inflated once and cached. All of its buttons share this dialog as their
		// click listener, and footerGm is looked up only when the flag allows it.
		if (footer == null) {
			footer = LayoutInflater.from(mContext)
					.inflate(R.layout.mail_footer, null);
			footerReceive = footer.findViewById(R.id.mail_footer_receive);
			footerSend = footer.findViewById(R.id.mail_footer_send);
			footerRead = footer.findViewById(R.id.mail_footer_read);
			if (!mIsPublishJP) {
				footerGm = footer.findViewById(R.id.mail_footer_gm);
			}
			Button btn = (Button) footerReceive.findViewById(R.id.mail_delall_btn);
			btn.setOnClickListener(this);
			btn = (Button) footerReceive.findViewById(R.id.mail_del_selected);
			btn.setOnClickListener(this);
			btn = (Button) footerSend.findViewById(R.id.mail_send_btn);
			btn.setOnClickListener(this);

			btn = (Button) footerRead.findViewById(R.id.mail_del_btn);
			btn.setOnClickListener(this);
			btn = (Button) footerRead.findViewById(R.id.mail_action_btn);
			btn.setOnClickListener(this);
			btn = (Button) footerRead.findViewById(R.id.mail_replay_btn);
			btn.setOnClickListener(this);
			btn = (Button) footerRead.findViewById(R.id.mail_forward_btn);
			btn.setOnClickListener(this);
			if (!mIsPublishJP) {
				btn = (Button) footerGm.findViewById(R.id.contact_us_btn);
				btn.setOnClickListener(this);
			}
		}
		return footer;
	}

	private void loadListData() {
		if (footer == null) {
			// The footer groups are used below, so the footer is created first if the tab host has
			// not asked for it yet.
			getFooterView();
		}

		currentPage = 1;
		// Dropping the old data makes onRecvMailListData take the first reply as it is, instead of
		// appending it to another tab's list.
		mMailInfoData = null;
		switch (getCurrentIndex()) {
			case TAB_INDEX_NOTICE:
				footerReceive.setVisibility(View.VISIBLE);
				footerSend.setVisibility(View.GONE);
				footerRead.setVisibility(View.GONE);
				// The report tab asks for list type 5 and the personal tab for type 3; these are
				// the same numbers the list footers and onRecvMailListData use.
				mLogic.mailList(currentPage, 5);
				CloudAnalysisUitl.trackClickEvent("UI_Menu", "Mail", "TabSystem");
				break;
			case TAB_INDEX_PERSONAL:
				footerReceive.setVisibility(View.VISIBLE);
				footerSend.setVisibility(View.GONE);
				footerRead.setVisibility(View.GONE);
				mLogic.mailList(currentPage, 3);
				CloudAnalysisUitl.trackClickEvent("UI_Menu", "Mail", "TabSend");
				break;
			// The web tab requests no list; it only switches footers, since onTabChanged has
			// already loaded the page.
			case TAB_INDEX_SYS_NOTICE:
				footerReceive.setVisibility(View.GONE);
				footerSend.setVisibility(View.GONE);
				footerRead.setVisibility(View.GONE);
				if (!mIsPublishJP) {
					footerGm.setVisibility(View.VISIBLE);
				}
				CloudAnalysisUitl.trackClickEvent("UI_Menu", "Mail", "TabPersonal");
				break;
			// The compose tab always starts with empty fields, then shows only the send footer.
			case TAB_INDEX_SEND_BOX:
				resetSendMailTab();
				footerReceive.setVisibility(View.GONE);
				footerSend.setVisibility(View.VISIBLE);
				footerRead.setVisibility(View.GONE);
				if (!mIsPublishJP) {
					footerGm.setVisibility(View.GONE);
				}
				CloudAnalysisUitl.trackClickEvent("UI_Menu", "Mail", "TabGM");
				break;
		}
	}

	private void resetSendMailTab() {
		editUserName.setText(null);
		editSubject.setText(null);
		editContent.setText(null);
	}

	/**
	 * Merge rules: with no current data, the reply is taken as it is. If the current data has no
	 * next page and the reply has no previous page, the reply is a fresh first page and replaces
	 * it. Otherwise the reply is a following page: its mails are appended and its paging flags
	 * copied, so page 1 with hasNextPage followed by page 2 with hasPreviousPage is appended.
	 */
	private synchronized void onRecvMailListData(MailInfoData newData) {
		try {
			if (newData != null) {
				if (mMailInfoData == null) {
					mMailInfoData = newData;
				} else if (!mMailInfoData.hasNextPage()
						&& !newData.hasPreviousPage()) {
					mMailInfoData = newData;
				} else {
					mMailInfoData.setMailListType(newData.getMailListType());
					mMailInfoData.getMailList().addAll(newData.getMailList());
					mMailInfoData.setHasNextPage(newData.hasNextPage());
					mMailInfoData.setHasPreviousPage(newData.hasPreviousPage());
				}

				// Each list view keeps its "more" footer as its tag. The footer is shown only
				// while the server reports another page. List types other than 5, 2 and 3 leave it
				// untouched.
				View moreItemView = null;
				switch (mMailInfoData.getMailListType()) {
					case 5:
						moreItemView = (View) mReportMailListView.getTag();
						break;
					case 2:
						moreItemView = (View) mSysMailListView.getTag();
						break;
					case 3:
						moreItemView = (View) mPersonlMailListView.getTag();
						break;
				default:
					break;
				}
				if (moreItemView != null) {
					if (mMailInfoData.hasNextPage()) {
						moreItemView.setVisibility(View.VISIBLE);
					} else {
						moreItemView.setVisibility(View.GONE);
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * Each list gets its own "more" row bound to its list type. A click requests currentPage + 1,
	 * for example page 2 after page 1, and the reply is appended by onRecvMailListData.
	 */
	private View getPageDownFooterView(final int mailListType) {
		View pageDown = View.inflate(mContext,
				R.layout.mail_list_item_more_mail, null);
		pageDown.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currentPage += 1;
				mLogic.mailList(currentPage, mailListType);
			}
		});
		return pageDown;
	}

	/**
	 * Only the adapter for the list type of the current data is refreshed; types other than 5, 2
	 * and 3 do nothing.
	 */
	private void notifyUpdateMailAdapter() {
		if(mMailInfoData != null) {
			DebugLog.i("cctest9", "mail type: " + mMailInfoData.getMailListType());
			switch (mMailInfoData.getMailListType()) {
			case 5:
				mReportMailAdapter.notifyDataSetChanged();
				break;
			case 2:
				mSysMailMailAdapter.notifyDataSetChanged();
				break;
			case 3:
				mPersonalMailAdapter.notifyDataSetChanged();
				break;
		}
		}
	}

    /**
     * Delete-selected is enabled only when the current tab has at least one checked id. Delete-all
     * and the list header follow whether the list has mails, and the "no info" hint is shown only
     * when it is empty.
     */
    private void tryUpdateDisplay() {
    	// Setup select-to-delete button.
    	int curTab = getCurrentIndex();
    	Button deleteSelectedButton = (Button) footerReceive.findViewById(R.id.mail_del_selected);
    	if (deleteSelectedButton != null)
    	deleteSelectedButton.setEnabled(itemChecked[curTab].size() > 0);

    	// Setup delete-all button.
    	boolean hasMail = mMailInfoData != null && mMailInfoData.getMailList().size() > 0;
    	Button delAllButton = (Button) footerReceive.findViewById(R.id.mail_delall_btn);
    	if (delAllButton != null)
    		delAllButton.setEnabled(hasMail);

    	// Setup tip text.
    	View hintText = findViewById(R.id.alert_no_info_label);
    	if (hintText != null)
    	hintText.setVisibility(hasMail ? View.GONE : View.VISIBLE);

    	// Setup list header.
    	View listHeader = findViewById(R.id.list_header);
    	if (listHeader != null)
    	listHeader.setVisibility(hasMail ? View.VISIBLE : View.GONE);
    }

	/**
	 * Indexed directly by hero star rating 1..5. Entry 0 repeats star1 and is never used, because
	 * setTroopsViews hides stars outside 1..5.
	 */
	private int[] stars = { R.drawable.star1, R.drawable.star1,
			R.drawable.star2, R.drawable.star3, R.drawable.star4,
			R.drawable.star5 };
	/**
	 * A position in this array plus one gives the Troops.type that setTroopsViews assigns.
	 */
	private String[] soldierTypes = { "infantry", "cavalry", "archer",
			"catapult" };
	/**
	 * resKeys and resIds, like facKeys and facIds, are read in pairs by setListViews, which
	 * indexes the id array with every key index. Each id array must therefore be at least as long
	 * as its key array.
	 */
	private String[] resKeys = { "wood", "stone", "iron", "crop" };
	private int[] resIds = { R.id.wood_text, R.id.stone_text, R.id.iron_text,
			R.id.crop_text };
	private String[] facKeys = TypeConst.FACILITY_KEYS;
	private int[] facIds = { R.id.facility1, R.id.facility2, R.id.facility3,
			R.id.facility4 };

	/**
	 * System list mails (type 2) always get the system icon; other lists show unread for status 0
	 * and read for any other status.
	 */
	private int getMailStatusDrawableId(int mailType, int status) {
		if (mailType == 2) {
			return R.drawable.sys_notice;
		}
		switch (status) {
		case 0:
			return R.drawable.notice_unread;
		default:
			return R.drawable.notice_read;
		}
	}

	/**
	 * One set of checked mail ids per tab index; only tabs 0 and 1 ever get checkboxes.
	 */
	private HashSet<Integer>[] itemChecked;
	@Override
	protected void addTab(GoeTabHost host) {
		// The order of these calls fixes the tab indices used throughout the class: report,
		// received, compose, then the web view added last.
		host.addTabSpec(
				newTabSpec("tag1").setTitle(
						mContext.getString(R.string.title_mail_report))
						.setContent(getReportMailListView()));

		host.addTabSpec(
				newTabSpec("tag3").setTitle(
						mContext.getString(R.string.title_mail_receive))
						.setContent(getPersonalMailListView()));
		host.addTabSpec(
				newTabSpec("tag4").setTitle(
						mContext.getString(R.string.title_mail_send))
						.setContent(getSendMailView()));

		mWebView = new WebView(mContext);
		mWebView.requestFocus();
		mWebView.setBackgroundColor(0x00000000);
		// JavaScript is enabled for the support pages, and the transparent background lets the
		// dialog show behind the page.
		mWebView.getSettings().setJavaScriptEnabled(true);

		mWebView.getSettings().setBlockNetworkImage(false);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Full progress closes the progress dialog that loadCustomerServiceWebView opened.
				if (progress == 100) {
					CommonProgressDialog.clseProgresss();
				}
			}
		});

		// Both branches add the same web view and differ only in the tab title.
		if (mIsPublishJP) {
			host.addTabSpec(
					newTabSpec("tag2").setTitle(mContext.getString(R.string.title_mail_bulletin_old)).setContent(mWebView));
		} else {
		host.addTabSpec(
				newTabSpec("tag2").setTitle(
						mContext.getString(R.string.title_mail_bulletin))
						.setContent(mWebView));
		}

	}

	private View getPersonalMailListView() {
		// Built once, for list type 3. The "more" footer is stored as the list's tag so
		// onRecvMailListData can find it, and the list's parent layout is what goes into the tab.
		if (mPersonlMailListView == null) {
			View mainView = createMailListView();
			mPersonlMailListView = (ListView) mainView.findViewById(R.id.list);
			View pageFoot = getPageDownFooterView(3);
			mPersonlMailListView.setTag(pageFoot);
			mPersonlMailListView.addFooterView(pageFoot);
		}
		return (View) mPersonlMailListView.getParent();
	}

	private View getSysMailListView() {
		// Same construction as the other lists, with the "more" footer bound to list type 2.
		if (mSysMailListView == null) {
			View mainView = createMailListView();
			mSysMailListView = (ListView) mainView.findViewById(R.id.list);
			View pageFoot = getPageDownFooterView(2);
			mSysMailListView.setTag(pageFoot);
			mSysMailListView.addFooterView(pageFoot);
		}
		return (View) mSysMailListView.getParent();
	}

	/**
	 * Same construction for list type 5; the sender column title is hidden, as report rows show a
	 * type icon instead of a sender.
	 */
	private View getReportMailListView() {
		if (mReportMailListView == null) {
			View mainView = createMailListView();
			TextView senderTitle = (TextView) mainView.findViewById(R.id.title_mail_sender);
			senderTitle.setVisibility(View.GONE);

			mReportMailListView = (ListView) mainView.findViewById(R.id.list);


			View pageFoot = getPageDownFooterView(5);
			mReportMailListView.setTag(pageFoot);
			mReportMailListView.addFooterView(pageFoot);
		}
		return (View) mReportMailListView.getParent();
	}

	private View createMailListView() {
		View mainView = LayoutInflater.from(mContext).inflate(
				R.layout.mail_list_content, null);
		ListView listView = (ListView) mainView.findViewById(R.id.list);
		// One listener shared by every list; it always reads mMailInfoData, meaning the list of
		// the current tab.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				// The size check skips the "more" footer row, which sits at the position just
				// after the last mail.
				if(mMailInfoData != null && position < mMailInfoData.getMailList().size()) {
					index = position;
					MailData mailInfo = mMailInfoData.getMailList().get(position);
					// Mail content already held locally is shown at once; otherwise it is
					// requested, and the 5104 reply stores it at index and calls startReadMail.
					if (mailInfo.getContent() != null) {
						startReadMail();
					} else {
						mLogic.readMail(mailInfo.getMailId());
					}

					// Opening an unread mail lowers the city's new-letter count by one and tells
					// the scene, with arg1 carrying the old count; for example, 4 becomes 3 with
					// arg1 4. The show methods set status 1, so a later click does not lower it
					// again.
					if (mailInfo.getStatus() == 0) {
						int letterCount =AppData.getInstance().getCityInfo()
								.getNewLetterCount();
						AppData.getInstance().getCityInfo()
								.setNewLetterCount(letterCount - 1);
						Message msg = new Message();
						msg.what = 100002;
						msg.arg1 = letterCount;
						GameScene.getInstance().getCurrentScene()
								.sendMessage(msg);
					}

					if (getCurrentIndex() == TAB_INDEX_NOTICE) {
						CloudAnalysisUitl.trackClickEvent("UI_Menu", "Mail", "TabSystem", "Read");
					} else if (getCurrentIndex() == TAB_INDEX_PERSONAL) {
						CloudAnalysisUitl.trackClickEvent("UI_Menu", "Mail", "TabPersonal", "Read");
					} else if (getCurrentIndex() == TAB_INDEX_SYS_NOTICE) {
						CloudAnalysisUitl.trackClickEvent("UI_Menu", "Mail", "TabGM", "Read");
					}

				}
			}
		});
		return mainView;
	}

	private HashMap<Integer, Integer> mailItemId2Position;
	/**
	 * Every instance reads the same mMailInfoData, so any adapter shows whatever list was loaded
	 * last; getCount returns 0 while it is null.
	 */
	private class MailListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mMailInfoData != null ? mMailInfoData.getMailList().size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mMailInfoData.getMailList().get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is the mail id, not the position.
			return mMailInfoData.getMailList().get(position).getMailId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and bindView resets every field it sets, including the
			// checkbox state.
			convertView = convertView != null ? convertView : LayoutInflater
					.from(mContext).inflate(R.layout.mail_list_item, parent,
							false);
			bindView(position, convertView);
			return convertView;
		}

		private void bindView(int position, View itemView) {
			ImageView icon = (ImageView) itemView
					.findViewById(R.id.status_icon);
			TextView sender = (TextView) itemView
					.findViewById(R.id.sender);
			TextView subject = (TextView) itemView
					.findViewById(R.id.subject);
			TextView createTime = (TextView) itemView
					.findViewById(R.id.create_time);

			MailData itemData = mMailInfoData.getMailList().get(position);

			// Set which icon to use for this mail type.
			int drawable = getMailStatusDrawableId(mMailInfoData.getMailListType(), itemData.getStatus());
			icon.setImageResource(drawable);

			// Set sender name according to mail type.
			sender.setText(itemData.getUsername());

			ImageView typeIcon = (ImageView)itemView.findViewById(R.id.type_icon);
			// For action type 2, or a sender id of -1, the sender name is replaced by an icon. The
			// icon is chosen by parsing getActionParam1 as an integer for getTypeIconDrawble.
			if (itemData.getActionType() == 2
					|| itemData.getSenderId() == -1) {
				int typeIconDrawable = getTypeIconDrawble(Integer
				.parseInt(itemData.getActionParam1()));

				typeIcon.setImageResource(typeIconDrawable);
				typeIcon.setVisibility(View.VISIBLE);
				sender.setVisibility(View.GONE);
			} else {
				typeIcon.setVisibility(View.GONE);
				sender.setVisibility(View.VISIBLE);
			}

			// Set subject.
			subject.setText(itemData.getTitle());

			// Set mail time.
			createTime.setText(itemData.getMailTime());

			// Setup checkbox.
			CheckBox cbox = (CheckBox) itemView.findViewById(R.id.selection);


			int curTab = getCurrentIndex();
			// Checkboxes exist only on the report and personal tabs; on other tabs they are
			// hidden.
			if (curTab == TAB_INDEX_NOTICE || curTab == TAB_INDEX_PERSONAL) {
				int mailId = itemData.getMailId();

				mailItemId2Position.put(mailId, position);
				// The listener is detached before setChecked so that restoring a recycled row's
				// state does not add or remove ids in itemChecked.
				cbox.setOnCheckedChangeListener(null);
				// The mail id is kept on the checkbox so the shared listener knows which mail was
				// toggled.
				cbox.setTag(itemData.getMailId());
				if (curTab < itemChecked.length) {
					HashSet<Integer> tmp = itemChecked[curTab];
					if (tmp.contains(mailId)) {
						cbox.setChecked(true);
					}
					else {
						cbox.setChecked(false);
					}
				}

				cbox.setOnCheckedChangeListener(myCheckChangedListener);
			}
			else {
				cbox.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * A single listener for all rows adds or removes the tagged mail id in the current tab's set,
	 * then updates the delete buttons.
	 */
	private CompoundButton.OnCheckedChangeListener myCheckChangedListener = new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			int curTab = getCurrentIndex();
			if (curTab < itemChecked.length) {
				CheckBox cbox = (CheckBox) buttonView;
				int mailId = (Integer)cbox.getTag();
				if (isChecked) {
					itemChecked[curTab].add(mailId);
				} else {
					itemChecked[curTab].remove(mailId);
				}
				tryUpdateDisplay();
			}
		}

	};

	/**
	 * Only requests the content. The 5104 reply needs mMailInfoData to be non-null and writes into
	 * the entry at index.
	 */
	public void openDetailMail(int mailId) {
		mLogic.readMail(mailId);
	}

	/**
	 * A war mail with at least two "|" parts opens the battle detail view, and any exception there
	 * falls back to the plain view. A war mail without battle data, and every other type, opens
	 * the plain view.
	 */
	private void startReadMail() {
		if (mMailInfoData == null
				|| mMailInfoData.getMailList().get(index) == null) {
			return;
		}

		MailData mailInfo = mMailInfoData.getMailList().get(index);
		if (mailInfo.getType() == 1) {// war
			String[] array = mailInfo.getContent().split("\\|");
			if (array.length < 2) {
				Log.e(TAG,
						"the data is error, can not find battle data in mail content");
				showMailInfo(mailInfo);
			} else {
				try {
					showDetailedMail(mailInfo);
				} catch (Exception e) {
					showMailInfo(mailInfo);
				}
				return;
			}
		} else {
			showMailInfo(mailInfo);
		}
	}

	/**
	 * Walks every key except the last as a nested object and returns the object that should hold
	 * the last key, or null if a step is missing. For ("a","b","c") it returns obj.a.b; with one
	 * key it returns jsonObj itself.
	 */
	public static JSONObject getKey(JSONObject jsonObj, String... keys)
			throws JSONException {
		for (int i = 0; i < keys.length - 1; ++i) {
			String key = keys[i];
			if (jsonObj.has(key)) {
				jsonObj = jsonObj.getJSONObject(key);
			} else {
				jsonObj = null;
				break;
			}
		}
		return jsonObj;
	}

	/**
	 * Returns 0 when the path is missing. If the last key is absent from an object that does
	 * exist, getInt throws a JSONException.
	 */
	public static int getInt(JSONObject jsonObj, String... keys)
			throws JSONException {
		JSONObject tmp = getKey(jsonObj, keys);
		int ret = 0;
		if (tmp != null) {
			ret = tmp.getInt(keys[keys.length - 1]);
		}
		return ret;
	}

	/**
	 * Same path rules as getInt, with an empty string when a step of the path is missing.
	 */
	public static String getString(JSONObject jsonObj, String... keys)
			throws JSONException {
		JSONObject tmp = getKey(jsonObj, keys);
		String ret = "";
		if (tmp != null) {
			ret = tmp.getString(keys[keys.length - 1]);
		}
		return ret;
	}

	/**
	 * Same path rules, with null when a step of the path is missing.
	 */
	public static JSONArray getJSONAry(JSONObject jsonObj, String... keys)
			throws JSONException {
		JSONObject tmp = getKey(jsonObj, keys);
		JSONArray ret = null;
		if (tmp != null) {
			ret = tmp.getJSONArray(keys[keys.length - 1]);
		}
		return ret;
	}

	private String getTargetType(JSONObject jsonObj) throws JSONException {
		// Maps battle_field_type through CommonUtil to a display name; a missing path yields type
		// 0.
		int x = getInt(jsonObj, "defender_info", "battle_point_info",
				"battle_field_type");
		return CommonUtil.getStringName(CommonUtil
				.getResourceFieldStringByType(x));
	}

	/**
	 * First updates the attack troops from attacker_info.citywall_facility_data.battle_data. For
	 * each entry i, the first soldier key found sets entry i's count to original_num and adds the
	 * difference to dead; a left_num of 0 first inserts a new Troops at i. For example, an
	 * existing count of 80 with original_num 100 adds 20 dead.
	 */
	private void setTroopsViews(JSONObject troopsInfo, BattleData battleData) {

		BattleData.BattleResult br = battleData.getBattleResult();
		List<BattleData.Troops> attackTroops = br.getAttackTroops();
		List<BattleData.Troops> defendTroops = br.getDefenseTroops();
		List<BattleData.TroopsLeader> atkLeader = battleData.getBeginData()
				.getAtkTroopsLeaders();
		List<BattleData.TroopsLeader> defLeader = battleData.getBeginData()
				.getDefenseTroopsLeaders();
		try {
			JSONArray realLostInfo = getJSONAry(troopsInfo, "attacker_info",
					"citywall_facility_data", "battle_data");
			if (realLostInfo != null) {
				for (int i = 0; i < realLostInfo.length(); ++i) {
					JSONObject tmp = realLostInfo.getJSONObject(i);
					for (int type = 0; type < 4; ++type) {
						if (tmp.has(soldierTypes[type])) {
							int originCount = getInt(tmp, soldierTypes[type],
									"original_num");
							int left_num = getInt(tmp, soldierTypes[type],
									"left_num");
							if (left_num == 0) {
								BattleData.Troops tp = new BattleData.Troops();
								attackTroops.add(i, tp);
								tp.type = type + 1;
							}
							BattleData.Troops tp = attackTroops.get(i);
							int old = tp.count;
							tp.count = originCount;
							tp.dead += (originCount - old);
							break;
						}
					}
				}
			}
			// Index 0 is the attacker and 1 the defender; the defender uses the reversed row
			// layout.
			List<BattleData.Troops>[] troops = new List[] { attackTroops, defendTroops };
			List<BattleData.TroopsLeader>[] leaders = new List[] { atkLeader, defLeader };
			int[] ids = new int[] { R.id.attacker_hero_info,
					R.id.defender_hero_info };
			int[] itemLayoutIds = new int[] {
					R.layout.mail_hero_and_troop_info,
					R.layout.mail_hero_and_troop_info_reverse };
			DebugLog.i("cctest10",
					" c" + attackTroops.size() + " " + defendTroops.size());
			DebugLog.i("cctest10",
					" " + atkLeader.size() + " " + defLeader.size());
			for (int side = 0; side < 2; side++) {
				LinearLayout container = (LinearLayout) detailedMailView
						.findViewById(ids[side]);
				container.removeAllViews();
				for (int j = 0; j < troops[side].size(); ++j) {
					BattleData.Troops tp = troops[side].get(j);
					// Troops and leaders are paired by position, so each side's leader list needs
					// at least as many entries as its troop list.
					BattleData.TroopsLeader tl = leaders[side].get(j);

					View tmp = LayoutInflater.from(mContext).inflate(
							itemLayoutIds[side], null, false);

					TextView hero_name = (TextView) tmp
							.findViewById(R.id.hero_name);
					if (tl.name != null)
						hero_name.setText(tl.name);

					ImageView icon = (ImageView) tmp
							.findViewById(R.id.troop_icon);
					icon.setImageResource(CommonUtil
							.getTroopsDrawable(tp.type));
					tmp.findViewById(R.id.hero_head_big).setBackgroundResource(
							CommonUtil.getHeroHeadIconId(tl.heroType));

					if (tl.level > 0) {
						((TextView) tmp.findViewById(R.id.hero_level_big))
								.setText(String.valueOf(tl.level));
					} else {
						tmp.findViewById(R.id.hero_level_big).setVisibility(
								View.GONE);
					}

					DebugLog.i("cctest10", " star:" + tl.star);
					DebugLog.i("cctest10",
							"count: " + tp.count + " dead:" + tp.dead);
					// Ratings outside 1..5 hide the star image but keep its space.
					if (tl.star < 1 || tl.star > 5) {
						((ImageView) tmp.findViewById(R.id.hero_star_big)).setVisibility(View.INVISIBLE);
					} else {
						((ImageView) tmp.findViewById(R.id.hero_star_big)).setImageResource(stars[tl.star]);
					}

					((TextView) tmp.findViewById(R.id.name)).setText(tl.name);

					// Troops remaining are count minus dead plus recovered. For example, 100 - 30
					// + 10 gives 80, which shows "100" and "80"; when nothing changed, only the
					// original count stays visible.
					int left = tp.count - tp.dead + tp.recovery;
					((TextView) tmp.findViewById(R.id.troop_origin))
							.setText("" + tp.count);
					if (left == tp.count) {
						tmp.findViewById(R.id.troop_now).setVisibility(
								View.GONE);
						tmp.findViewById(R.id.decrease).setVisibility(View.GONE);
					}
					((TextView) tmp.findViewById(R.id.troop_now))
							.setText(((Integer) left).toString());
					tmp.findViewById(R.id.level_up).setVisibility(View.INVISIBLE);

					container.addView(tmp);

				}
			}
		} catch (JSONException e) {
		}

	}

	/**
	 * Values get "+" for the attacker and "-" otherwise, and 0 gets no sign. The attacker's text
	 * is orange; otherwise redColor is used, and a redColor of 0 means orange. Returns whether any
	 * key was present. It shows the section only then and never hides it, so hiding is left to the
	 * caller. Null info returns false.
	 */
	private boolean setListViews(int viewId, MailData mailInfo,
			boolean isAttacker, SFSObject listInfo, String[] listKeys,
			int[] listIds, int redColor) {
		LinearLayout p = (LinearLayout) detailedMailView.findViewById(viewId);

		if (listInfo != null) {
			boolean flag = false;
			String sign;
			if (isAttacker) {
				sign = "+";
			} else {
				sign = "-";
			}

			int color;
			if (isAttacker) {
				color = 0;
			} else {
				color = redColor;
			}

			for (int i = 0; i < listKeys.length; ++i) {
				if (listInfo.containsKey(listKeys[i])) {
					flag = true;
				}
				TextView tmp = (TextView) p.findViewById(listIds[i]);
				String tmpSign = sign;
				if (listInfo.getInt(listKeys[i]) == 0) {
					tmpSign = "";
				}
				tmp.setText(tmpSign + listInfo.getInt(listKeys[i]));
				if (color != 0) {
					tmp.setTextColor(color);
				} else {
					tmp.setTextColor(0xFFE89300);
				}
			}

			if (flag) {
				p.setVisibility(View.VISIBLE);
			}
			return flag;
		}
		return false;
	}

	/**
	 * Consumes every touch. The first touch on a widget with links checks its first URL, and a URL
	 * containing "mailto" starts a send through SFSController. The flag makes this happen once per
	 * instance, and showMailInfo makes a new instance each time.
	 */
	private class CatchLinkedEvent extends LinkMovementMethod {

		private boolean flag = false;

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer,
				MotionEvent event) {
			if (widget.getUrls() != null && widget.getUrls().length != 0) {
				if (!flag) {
					flag = true;
					String catchedUrl = widget.getUrls()[0].getURL();
					if (!TextUtils.isEmpty(catchedUrl)) {
						if (catchedUrl.contains("mailto")) {
							SFSController.getInstance().prepareSendmail("Payment-m");
						}
					}
				}
			}
			return true;
		}
	};

	private void showDetailedMail(MailData mailInfo) {
		try {
			// Opening the mail marks it read, which bindView shows as the read icon after the
			// adapter is refreshed at the end.
			mIsReadGm = false;
			mailInfo.setStatus(1);
			TextView subject = (TextView) detailedMailView
					.findViewById(R.id.subject_text);
			subject.setText(mailInfo.getTitle());
			boolean shouldShowBattleWatchButton = true;
				DebugLog.i("cctest10", "***" + mailInfo.getContent());
				String content = mailInfo.getContent();

				String[] array = content.split("\\|");
				// The battle part is parsed twice: into BattleData and as a raw JSONArray whose
				// element 4 holds attacker_info and defender_info.
				BattleData bd = BattleData.parseJson(array[1]);
				JSONArray jsonAry = new JSONArray(array[1]);
				JSONObject jsonObj = jsonAry.getJSONObject(4);

				TextView timeText = (TextView) detailedMailView
						.findViewById(R.id.battle_time);
				timeText.setText(mailInfo.getMailTime());

				TextView resultText = (TextView) detailedMailView
						.findViewById(R.id.battle_result);
				resultText.setVisibility(View.GONE);

				TextView battleTargetType = (TextView) detailedMailView
						.findViewById(R.id.battle_target_type);
				String type = getTargetType(jsonObj);
				int lvl = getInt(jsonObj, "defender_info", "battle_point_info",
						"battle_field_level");
				battleTargetType.setText("Lv." + lvl + " " + type);

				TextView battleLocation = (TextView) detailedMailView
						.findViewById(R.id.battle_location);
				final int x = getInt(jsonObj, "defender_info",
						"battle_point_info", "def_x");
				final int y = getInt(jsonObj, "defender_info",
						"battle_point_info", "def_y");
				battleLocation.setText(Html.fromHtml("(<u>" + x + "," + y
						+ "</u>)"));
				// Tapping the coordinates moves the map to the defender's position and closes the
				// dialog.
				battleLocation.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						GameScene.getInstance().goMapScene(x, y);
						dismiss();
					}
				});

				boolean hasRobInfo = setListViews(R.id.rob_view, mailInfo,
						bd.isAttacker(), mailInfo.getResourceInfo(), resKeys,
						resIds, 0xFFFF0000);
				boolean showRob = false;

				// Battle field type 1 marks a city. Robbed resources and facility changes are
				// shown only for cities, and only when setListViews found data.
				final boolean isCity = getInt(jsonObj, "defender_info",
						"battle_point_info", "battle_field_type") == 1;
				if (hasRobInfo && isCity) {
					showRob = true;
				}
				if (!showRob) {
					detailedMailView.findViewById(R.id.rob_view).setVisibility(
							View.GONE);
				}

				detailedMailView.findViewById(R.id.mail_content_text)
						.setVisibility(View.VISIBLE);
				((TextView) detailedMailView
						.findViewById(R.id.mail_content_text))
						.setText(array[0]);

				int[] ids = new int[] { R.id.attacker, R.id.defender };
				int[] iconIds = new int[] { R.drawable.gicon_attack,
						R.drawable.gicon_defense };
				String[] catalog = new String[] { "attacker_info",
						"defender_info" };
				String[] xkey = new String[] { "att_x", "def_x" };
				String[] ykey = new String[] { "att_y", "def_y" };
				String[] nameKeys = new String[] { "", "" };
				String[] infoKeys = new String[] { "", "", "" };
				// The attacker row is filled first, then the defender row; each takes its name and
				// coordinates from its own catalog key and gets its own map link.
				for (int i = 0; i < ids.length; ++i) {
					LinearLayout tmp = (LinearLayout) detailedMailView
							.findViewById(ids[i]);
					tmp.findViewById(R.id.icon).setBackgroundResource(
							iconIds[i]);

					nameKeys[0] = catalog[i];
					nameKeys[1] = "nickName";
					((TextView) tmp.findViewById(R.id.name)).setText(getString(
							jsonObj, nameKeys));

					infoKeys[0] = catalog[i];
					infoKeys[1] = "battle_point_info";
					infoKeys[2] = xkey[i];
					int mx = getInt(jsonObj, infoKeys);
					infoKeys[2] = ykey[i];
					int my = getInt(jsonObj, infoKeys);
					((TextView) tmp.findViewById(R.id.info)).setText(Html
							.fromHtml("(<u>" + mx + "," + my + "</u>)"));

					final int tmpX = mx, tmpY = my;
					tmp.findViewById(R.id.info).setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									GameScene.getInstance().goMapScene(tmpX,
											tmpY);
									dismiss();
								}
							});
				}

				setTroopsViews(jsonObj, bd);
				boolean showFac = setListViews(R.id.facility_changed, mailInfo,
						false, mailInfo.getFacilityInfo(), facKeys, facIds,
						bd.isAttacker() ? 0 : 0xFFFF0000);
				if (!showFac || !isCity) {
					detailedMailView.findViewById(R.id.facility_changed)
							.setVisibility(View.GONE);
				} else {
					detailedMailView.findViewById(R.id.facility_changed)
							.setVisibility(View.VISIBLE);
				}
				TextView expView = (TextView) detailedMailView
						.findViewById(R.id.exp);
				// An exp of 0 still shows "Exp: +0"; only a negative value hides the line.
				if (mailInfo.getExp() >= 0) {
					expView.setText("Exp: +" + mailInfo.getExp());
					expView.setVisibility(View.VISIBLE);
				} else {
					expView.setVisibility(View.GONE);
				}

				footerReceive.setVisibility(View.GONE);
				footerSend.setVisibility(View.GONE);
				if (!mIsPublishJP) {
					footerGm.setVisibility(View.GONE);
				}

				// Mails from the system list (type 2) get no read footer, so they cannot be
				// deleted, answered or forwarded from here.
				if (mMailInfoData.getMailListType() == 2) {
					footerRead.setVisibility(View.GONE);
				} else {
					footerRead.setVisibility(View.VISIBLE);
					footerRead.findViewById(R.id.mail_del_btn).setVisibility(
							View.VISIBLE);
					Button actionBtn = (Button) footerRead
							.findViewById(R.id.mail_action_btn);
					Button forwardBtn = (Button) footerRead.findViewById(R.id.mail_forward_btn);
				if (shouldShowBattleWatchButton) {
					actionBtn.setText(R.string.fight_watch);
					actionBtn.setVisibility(View.VISIBLE);
				} else {
					actionBtn.setVisibility(View.INVISIBLE);
				}

					Button replayBtn = (Button) footerRead
							.findViewById(R.id.mail_replay_btn);
					// Both tags are cleared first, so a mail that is not type 7 never keeps the
					// reply data of a mail opened earlier.
					replayBtn.setTag(null);
					forwardBtn.setTag(null);

					if (mailInfo.getType() == 7) {
						replayBtn.setVisibility(View.VISIBLE);
						forwardBtn.setVisibility(View.VISIBLE);
						HashMap<String, String> senderInfo = new HashMap<String, String> ();

						String title = mailInfo.getTitle();

						String replayLabel = CommonUtil.getStringName(R.string.mail_replay_label);
						// The reply title is the label, ":" and the title, cut to 15 characters
						// plus ".." when the title is 15 or more characters long; a 20-character
						// title keeps its first 15.
						String replayTitle = replayLabel + ":" + ((title.length()>=15)? (title.substring(0,15) +"..") : title) ;

						senderInfo.put("name", mailInfo.getUsername());
						senderInfo.put("title", replayTitle);
						senderInfo.put("content", mailInfo.getContent());

						replayBtn.setTag(senderInfo);

					} else {
						replayBtn.setVisibility(View.INVISIBLE);
					}

					// Set up info for forwarding a mail.
					HashMap<String, String> forwardInfo = new HashMap<String, String>();
					String forwardTitle = CommonUtil.getStringName(R.string.mail_forward_title_header) + ":"
							+mailInfo.getTitle();
					forwardInfo.put("title", forwardTitle);
					// For war mails only the text before the first "|" is forwarded, without the
					// battle data.
					if (mailInfo.getType() == 1) {
						String battleTemp = mailInfo.getContent();
						String [] parts = battleTemp.split("\\|");
						forwardInfo.put("content",CommonUtil.getStringName(R.string.mail_forward_content_header)
								+ parts[0]);
					}
					else
						forwardInfo.put("content", CommonUtil.getStringName(R.string.mail_forward_content_header)+
								mailInfo.getContent());
					forwardBtn.setTag(forwardInfo);
				}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		detailedMailView.setVisibility(View.VISIBLE);
		flipperNext(detailedMailView);

		// Refreshing the adapter switches the row icon to read.
		notifyUpdateMailAdapter();
	}

	/**
	 * Treats a link target of the form "x,y" as a map position; "120,45" becomes (120,45). A
	 * target with another number of comma parts leaves p null, so clicks do nothing, and
	 * non-numeric parts make parseInt throw a NumberFormatException.
	 */
	private class MyURLSpan extends ClickableSpan {

		private Point p;

		MyURLSpan(String url) {
			String[] strs = url.split(",");
			if (strs.length == 2) {
				p = new Point();
				p.x = Integer.parseInt(strs[0]);
				p.y = Integer.parseInt(strs[1]);
			}
		}

		@Override
		public void onClick(View widget) {
			if (p != null) {
				// The dialog closes first. Then the map is moved directly when the main scene is
				// current; otherwise the new position is posted as a "map_location_update"
				// notification.
				dismiss();
				if (SceneManager.getInstance().getCurrentScene() instanceof MainScene) {
					GameScene.getInstance().goMapScene(p.x, p.y);
				}
				else {
					NotificationCenter.sharedNotifCenter().postNotification("map_location_update", new Point(p.x, p.y));
				}
			}
		}
	}

	private void showMailInfo(MailData mailInfo) {
		readMailView.setVisibility(View.VISIBLE);
		// The view is pushed before it is filled; its widgets are reused for every mail, so each
		// branch below sets every field it depends on.
		flipperNext(readMailView);
		mIsReadGm = false;
		mailInfo.setStatus(1);
		TextView subject = (TextView) readMailView
				.findViewById(R.id.subject_text);
		TextView sender = (TextView) readMailView
				.findViewById(R.id.sender_text);
		TextView createTime = (TextView) readMailView
				.findViewById(R.id.sender_time_text);
		TextView mailContent = (TextView) readMailView
				.findViewById(R.id.mail_content_text);
		subject.setText(mailInfo.getTitle());
		sender.setText(mailInfo.getUsername());
		createTime.setText(mailInfo.getMailTime());
		boolean shouldShowBattleWatchButton = false;

		LinearLayout senderLayout = (LinearLayout) readMailView
				.findViewById(R.id.senderLayout);
		if (mailInfo.getType() == 1) {// war
			String content = mailInfo.getContent();
			String[] array = content.split("\\|");
			// A war mail without battle data is shown as HTML, with CatchLinkedEvent handling its
			// links. A war mail with battle data shows only its text part, hides the sender row
			// and enables the watch button.
			if (array.length < 2) {
				Log.e(TAG,
						"the data is error, can not find battle data in mail content");
				mailContent.setText(Html.fromHtml(content));
				mailContent.setMovementMethod(new CatchLinkedEvent());
			} else {
				shouldShowBattleWatchButton = true;
				mailContent.setText(array[0]);
				senderLayout.setVisibility(View.GONE);
			}
		} else if (mailInfo.getType() == 9) {
			// Links of the form "x,y" jump to that map location.
			mailContent.setText(Html.fromHtml(mailInfo.getContent()));
			mailContent.setMovementMethod(LinkMovementMethod.getInstance());
			// Html.fromHtml produces URLSpans. Each one is replaced by a MyURLSpan over the same
			// range, so clicks go to the map instead of opening a browser.
			CharSequence c = mailContent.getText();
			if (c instanceof Spannable) {
				int end = c.length();
				Spannable sp = (Spannable) mailContent.getText();
				URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
				SpannableStringBuilder style = new SpannableStringBuilder(c);
				// clearSpans also drops bold and other formatting spans, so in the copy only the
				// new link spans remain.
				style.clearSpans();
				for (URLSpan url : urls) {
					MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
					style.setSpan(myURLSpan, sp.getSpanStart(url),
							sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				}
				mailContent.setText(style);
			}
		} else {
			mailContent.setText(Html.fromHtml(mailInfo.getContent()));
			senderLayout.setVisibility(View.VISIBLE);
		}

		// A sender id of -1 hides the sender row whatever the mail type.
		if (mailInfo.getSenderId() == -1) {
			senderLayout.setVisibility(View.GONE);
		}

		footerReceive.setVisibility(View.GONE);
		footerSend.setVisibility(View.GONE);
		if (!mIsPublishJP) {
			footerGm.setVisibility(View.GONE);
		}

		// The footer setup matches showDetailedMail, except that the watch button appears only for
		// war mails with battle data.
		if (mMailInfoData.getMailListType() == 2) {
			footerRead.setVisibility(View.GONE);
		} else {
			footerRead.setVisibility(View.VISIBLE);
			footerRead.findViewById(R.id.mail_del_btn).setVisibility(
					View.VISIBLE);
			Button actionBtn = (Button) footerRead
					.findViewById(R.id.mail_action_btn);
			Button forwardBtn = (Button) footerRead.findViewById(R.id.mail_forward_btn);

			if (shouldShowBattleWatchButton) {
				actionBtn.setText(R.string.fight_watch);
				actionBtn.setVisibility(View.VISIBLE);
			} else {
				actionBtn.setVisibility(View.INVISIBLE);
			}

			Button replayBtn = (Button) footerRead
					.findViewById(R.id.mail_replay_btn);
			replayBtn.setTag(null);
			forwardBtn.setTag(null);
			if (mailInfo.getType() == 7) {
				replayBtn.setVisibility(View.VISIBLE);
				forwardBtn.setVisibility(View.VISIBLE);
				HashMap<String, String> senderInfo = new HashMap<String, String> ();
				String title = mailInfo.getTitle();

				String replayLabel = CommonUtil.getStringName(R.string.mail_replay_label);
				String replayTitle = replayLabel + ":" + ((title.length()>=15)? (title.substring(0,15) +"..") : title) ;

				senderInfo.put("name", mailInfo.getUsername());
				senderInfo.put("title", replayTitle);
				senderInfo.put("content", mailInfo.getContent());

				replayBtn.setTag(senderInfo);

			} else {
				replayBtn.setVisibility(View.INVISIBLE);
			}

			// Set up info for forwarding a mail.
			HashMap<String, String> forwardInfo = new HashMap<String, String>();
			String forwardTitle = CommonUtil.getStringName(R.string.mail_forward_title_header)
					+ ":" + mailInfo.getTitle();
			forwardInfo.put("title", forwardTitle);
			if (mailInfo.getType() == 1) {
				String battleTemp = mailInfo.getContent();
				String [] parts = battleTemp.split("\\|");
				forwardInfo.put("content", CommonUtil.getStringName(R.string.mail_forward_content_header)
						+ parts[0]);
			}
			else
				forwardInfo.put("content", CommonUtil.getStringName(R.string.mail_forward_content_header)+
						mailInfo.getContent());
			forwardBtn.setTag(forwardInfo);
		}

		notifyUpdateMailAdapter();
	}

	@Override
	protected String getTitle() {
		return mContext.getString(R.string.title_mail);
	}

	/**
	 * Must run, through addTab, before any method that fills the compose fields; those fields are
	 * cached here.
	 */
	private View getSendMailView() {
		mSendMailView = LayoutInflater.from(mContext).inflate(
				R.layout.mail_send_tab, null);
		editUserName = (EditText) mSendMailView.findViewById(R.id.sender_text);
		editSubject = (EditText) mSendMailView.findViewById(R.id.subject_text);
		editContent = (EditText) mSendMailView
				.findViewById(R.id.mail_content_text);

		return mSendMailView;
	}

	/**
	 * Unlike mailTo, this marks the dialog to close after any send result.
	 */
	public void sendMailTo(String username) {
		setCurrentTab(TAB_INDEX_SEND_BOX);
		editUserName.setText(username);
		needCloseAfterSend = true;
	}

	/**
	 * Created in the constructor with the no-argument Handler constructor, so it runs messages on
	 * that thread's Looper. Cases are picked by msg.what.
	 */
	private class MailHandler extends Handler {		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Report list page: merged, the adapter is created on the first reply, and delete-all
			// is enabled only when mails exist.
			case 5106: // report mail list
				onRecvMailListData((MailInfoData) msg.obj);
				if (mReportMailAdapter == null) {
					mReportMailAdapter = new MailListAdapter();
					mReportMailListView.setAdapter(mReportMailAdapter);
				} else {
					mReportMailAdapter.notifyDataSetChanged();
				}
				if (mMailInfoData != null && mMailInfoData.getMailList().size()!=0) {
					footerReceive.findViewById(R.id.mail_delall_btn).setEnabled(true);
				} else {
					footerReceive.findViewById(R.id.mail_delall_btn).setEnabled(false);
				}
				tryUpdateDisplay();
				break;
			// System list page: the receive footer is hidden, so this list offers no delete
			// buttons.
			case 5107: // system mail list
				onRecvMailListData((MailInfoData) msg.obj);
				if (mSysMailMailAdapter == null) {
					mSysMailMailAdapter = new MailListAdapter();
					mSysMailListView.setAdapter(mSysMailMailAdapter);
				} else {
					mSysMailMailAdapter.notifyDataSetChanged();
				}
				if (msg.what == 5107) {
					footerReceive.setVisibility(View.GONE);
				}
				break;
			case 5108: // personal mail list
				onRecvMailListData((MailInfoData) msg.obj);
				if (mPersonalMailAdapter == null) {
					mPersonalMailAdapter = new MailListAdapter();
					mPersonlMailListView.setAdapter(mPersonalMailAdapter);
				} else {
					mPersonalMailAdapter.notifyDataSetChanged();
				}

				if (mMailInfoData != null && mMailInfoData.getMailList().size()!=0) {
					footerReceive.findViewById(R.id.mail_delall_btn).setEnabled(true);
				} else {
					footerReceive.findViewById(R.id.mail_delall_btn).setEnabled(false);
				}

				tryUpdateDisplay();

				break;
			// Mail content is copied into the entry at index, including resource and facility data
			// and exp, and the mail is then opened. If index is out of range nothing is copied,
			// but startReadMail still runs.
			case 5104: // mail content
				if (mMailInfoData != null) {
					MailData md = (MailData) msg.obj;
					String content = md.getContent();
					SFSObject resInfo = md.getResourceInfo();
					SFSObject facInfo = md.getFacilityInfo();
					Log.d(TAG, "recv: mail content:" + content);
					List<MailData> list = mMailInfoData.getMailList();
					if (list != null && index >= 0 && index < list.size()) {
						list.get(index).setContent(content);
						list.get(index).setResourceInfo(resInfo);
						list.get(index).setFacilityInfo(facInfo);
						list.get(index).setExp(md.getExp());
					}
					startReadMail();
				}
				break;
			// A result of 1 means success: a toast is shown, the fields are cleared, and the
			// dialog closes if mailTo asked for that. needCloseAfterSend closes it whatever the
			// result.
			case 5105: // send mail result
				if ((Integer) msg.obj == 1) {// that`s mean send succeed.
					DialogUtil.showToast(R.string.send_succed_tip);
					resetSendMailTab();
					if (isSendMailClose) {
						dismiss();
					}
				} else {
					DialogUtil.showToast(R.string.STATUS_ERROR_OP_FAILURE);
				}
				if (needCloseAfterSend) {
					dismiss();
				}
				break;
			// Status 1 refreshes the current list's adapter; any other status shows the failure
			// toast.
			case 5103:
				int status = (Integer) msg.obj;
				DebugLog.i("cctest9", "what"+status);
				if (status == 1) {
					notifyUpdateMailAdapter();
				} else {
					DialogUtil.showToast(R.string.STATUS_ERROR_OP_FAILURE);
				}
				break;
			// Unread mails are counted before the list is replaced with an empty one, so the
			// letter count drops correctly; 6 mails with 2 unread take a count of 10 down to 8.
			case 5102: // delete all result
				if ((Integer) msg.obj == 1 && mMailInfoData != null) {
					int unreadDeletedCnt = 0;
					for (MailData md: mMailInfoData.getMailList()) {
						if (md.getStatus() == 0) {
							unreadDeletedCnt++;
						}
					}
				    mMailInfoData.setMailList(new ArrayList<MailData>());
				    notifyUpdateMailAdapter();
				    int lc = AppData.getInstance().getCityInfo().getNewLetterCount();
				    AppData.getInstance().getCityInfo().setNewLetterCount(lc - unreadDeletedCnt);
				    Message delAllMsg = new Message();
				    delAllMsg.what = 100002;
				    GameScene.getInstance().getCurrentScene().sendMessage(delAllMsg);
				} else {
					DialogUtil.showToast(R.string.STATUS_ERROR_OP_FAILURE);
				}
				tryUpdateDisplay();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Builds the support page query from the user id, the URL-encoded nickname, a language_country
	 * code and the publisher app id. A new-ticket page also adds a tag, the device model and
	 * "android " followed by the OS release.
	 */
	private void loadCustomerServiceWebView(boolean isLoadTicketList) {
		String url;
		if (isLoadTicketList) {
			url = "https://support.example/support/form_mobile/ticket_list.php?sig_user=";
		} else {
			url = "https://support.example/support/form_mobile/newticket.php?sig_user=";
		}
	    String lan = Locale.getDefault().getLanguage();
	    String country = Locale.getDefault().getCountry();

	    // Locale language codes contain no underscore, so the country is always appended; "en"
	    // with "US" gives "en_US", and an empty country gives "en_".
	    if (!lan.contains("_")) {
	    	lan = lan + "_" +country;
	    }

		url += CommonUtil.getUidForCpb();
		url += "&name=";
		url += Uri.encode(AppData.getInstance().getCityInfo().getNickName());
		url += "&lang=";
		url += lan;
  		url += "&gKey=";
  		url += GameContext.getGamePublisher().getPublish_XingCould_AppId();
  		if (!isLoadTicketList) {
			url += "&tag=";
			url += "AOE vip";
	  		url += "&mobile_name=";
			url += Build.MODEL;
	  		url += "&mobile_system=android ";
			url += Build.VERSION.RELEASE;
		}
		mWebView.loadUrl(url);
		// The progress dialog stays up until the WebChromeClient reports progress 100.
		CommonProgressDialog.showContactProgress();
	}


	/**
	 * Maps action parameters 0..7 to type icons; any other value returns -1, which bindView passes
	 * straight to setImageResource.
	 */
	private int getTypeIconDrawble(int index) {
		switch (index) {
			case 0:
				return R.drawable.report_sys;
			case 1:
				return R.drawable.gicon_attack;
			case 2:
				return R.drawable.gicon_defense;
			case 3:
				return R.drawable.queue_ic_marching;
			case 4:
				return R.drawable.report_trade;
			case 5:
				return R.drawable.icon_treasure_map;
			case 6:
				return R.drawable.mu_08_03;
			case 7:
				return R.drawable.gicon_declare;
		}
		return -1;
	}

	/**
	 * Tells AbsTabDialog to draw a background behind the footer.
	 */
	@Override
	protected boolean isFooterHasBackground() {
		return true;
	}
}
