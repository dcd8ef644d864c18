/*
 * Shows the player's friend list inside the dialog frame, plus a second page, flipped in over it,
 * for adding a friend by nickname. viewDidLoad asks FriendsLogic for the list, and the logic
 * answers through FriendsHandler. Message 11000 carries the list and fills or refreshes the
 * adapter. Messages 11001 and 11002 both lead to a new list request, and 11001 first flips back to
 * the list page. Each row offers mail and delete actions, and onClose calls mLogic.removeEvent()
 * after the base close.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.AbstractGoeDialog;
import com.lorvorix.empire.common.dialog.CommonAdapterDataBinder;
import com.lorvorix.empire.common.dialog.CommonListAdapter;
import com.lorvorix.empire.common.manager.TickManager;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.data.FriendsData;
import com.lorvorix.empire.logic.FriendsLogic;

import java.util.List;

/**
 * @description  好友列表及添加好友
 */
public class FriendsDialog extends AbstractGoeDialog {
    /**
     * Must stay declared above mLogic: field initializers run in textual order, so moving it below
     * would construct FriendsLogic with a null handler.
     */
    private FriendsHandler mHandler = new FriendsHandler();
    private FriendsLogic mLogic = new FriendsLogic(mHandler);
    private ListView mListView;
    private View mEmptyView;
	private View addFriendsView;
	private View addFriendsFooter;
	/**
	 * Created on the first 11000 message and reused afterwards, so later lists refresh the same
	 * adapter instead of replacing it.
	 */
	private CommonListAdapter< FriendsData > mAdapter;
	
	public FriendsDialog(Context context) {
		super(context);
	}

	@Override
	protected void onClose() {
		super.onClose();
		mLogic.removeEvent();
	}
	@Override
	protected void onBackPress(){
		super.onBackPress();
		// Besides the base handling, back also returns from the add-friend page to the list page.
		flipperBackAll();
	}
	
	@Override
	protected View getFooterView() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.friends_list_footer, null);
		Button cofirmBtn = (Button) view.findViewById(R.id.operation_btn);
		cofirmBtn.setText(R.string.add_friends);
		cofirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CloudAnalysisUitl.trackClickEvent("UI_Menu","Friends","Add");
				goToAddFriend();
			}
		});
		return view;
	}
	/**
	 * Needs setMainArea to have run, since addFriendsView is created there. The field starts
	 * unfocused with a hidden cursor, and after 500 ms the cursor is shown and focus requested.
	 */
	public void goToAddFriend() {
		flipperNext(addFriendsView,addFriendsFooter);
		final EditText nameEditText = (EditText) addFriendsView.findViewById(R.id.name_edit_text); 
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
	}
	/**
	 * Same flip as goToAddFriend(), but the name field is prefilled with nickName before focus is
	 * cleared.
	 */
	public void goToAddFriend(String nickName) {
		flipperNext(addFriendsView,addFriendsFooter);
		final EditText nameEditText = (EditText) addFriendsView.findViewById(R.id.name_edit_text); 
		nameEditText.setText(nickName);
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
	}
	
	@Override
	protected void setMainArea(FrameLayout parent) {
		FrameLayout contentContainer = new FrameLayout(mContext);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		
		//加载列表
		mListView = (ListView) inflater.inflate(R.layout.common_dialog_list_content, null);
		// The header reuses the row layout with its background removed, so it sits above the rows
		// in the same column arrangement.
		View headerView = inflater.inflate(R.layout.friends_list_item, null);
		headerView.setBackgroundDrawable(null);
		mListView.addHeaderView(headerView);
		contentContainer.addView(mListView);
		
		//加载空白内容窗
		mEmptyView = LayoutInflater.from(mContext).inflate(R.layout.empty_content, null);
		TextView textView =  (TextView) mEmptyView.findViewById(R.id.text);
		textView.setText(R.string.friends_empty);
		// Stacked over the list in the same FrameLayout and hidden at first; only the 11000
		// handler makes it visible.
		mEmptyView.setVisibility(View.INVISIBLE);
		contentContainer.addView(mEmptyView);
		parent.addView(contentContainer);
		
		//加载添加好友窗
		addFriendsView = inflater.inflate(R.layout.friends_add, null);
		addFriendsFooter = inflater.inflate(R.layout.friends_list_footer, null);
		Button cofirmBtn = (Button) addFriendsFooter.findViewById(R.id.operation_btn);
		cofirmBtn.setText(R.string.confirm);
		cofirmBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CloudAnalysisUitl.trackClickEvent("UI_Menu","Friends","Add","Search");
				EditText nameEditText = (EditText) addFriendsView.findViewById(R.id.name_edit_text); 
				// The request goes through TickManager's game data logic rather than mLogic, and
				// the field is emptied only after a name passes the check.
				if(checkValidName(nameEditText.getText().toString())){
					TickManager.getInstance().getGameDataLogic().csFriendAdd(nameEditText.getText().toString());
					nameEditText.setText("");
				}
			}
		});
	}

	/**
	 * 是否是合乎规则的玩家名称
	 */
	private boolean checkValidName(String nickName){
		// Rejects only null or zero-length text, so a name made of spaces still passes and is
		// sent.
		boolean isTrue = true;
		if (TextUtils.isEmpty(nickName)) {
			isTrue = false;	
			DialogUtil.showConfrimAlertDlg(R.string.add_friends_alert);
		} 
		return isTrue;
	}
	
	@Override
	protected void viewDidLoad() {
		super.viewDidLoad();
		mLogic.csFriendsList();
	}
	
	@Override
	protected String getTitle() {
		return mContext.getString(R.string.friends_text);
	}
	
	private class FriendsHandler extends Handler {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 11000:
				List<FriendsData> dataList = ( List<FriendsData> )msg.obj;
				if (mAdapter == null) {
					mAdapter = new CommonListAdapter<FriendsData>(R.layout.friends_list_item,new FriendsListDataBinder(),dataList);
					mListView.setAdapter(mAdapter);
				} else {
					mAdapter.notifyDataSetChanged(dataList);
				}
				// A null or empty list shows the empty view over the list; any item hides it
				// again.
				if (dataList == null || dataList.isEmpty()) {
                    mEmptyView.setVisibility(View.VISIBLE);
                } else {
                    mEmptyView.setVisibility(View.INVISIBLE);
                }
				break;
			// No break: after flipping back to the list page, control falls into 11002 and
			// requests a fresh list.
			case 11001:
				flipperBackAll();
				// 继续刷新列表
			case 11002:
				mLogic.csFriendsList();
				break;
			}
		}
	}
	
	private class FriendsListDataBinder implements CommonAdapterDataBinder {

		@Override
		public void bindView(View convertView, int position, Object itemData) {
			TextView name = (TextView)convertView.findViewById(R.id.name);
			TextView title = (TextView)convertView.findViewById(R.id.title);
			TextView alliance = (TextView)convertView.findViewById(R.id.alliance);
			
			//对应操作
			TextView operTv = (TextView)convertView.findViewById(R.id.operation);
			Button mailBtn = (Button)convertView.findViewById(R.id.mailto);
			Button deleteBtn = (Button)convertView.findViewById(R.id.delete);
			// Visibility is set on every bind, so each row shows mail and delete and hides the
			// operation text whatever state its view had before.
			operTv.setVisibility(View.GONE);
			mailBtn.setVisibility(View.VISIBLE);
			deleteBtn.setVisibility(View.VISIBLE);
			// Held final for the click listeners, which are replaced on every bind so that they
			// act on this row's current item.
			final FriendsData data = (FriendsData)itemData;
			name.setText(data.getNickname());
			title.setText(data.getTitle());
			alliance.setText(data.getAllianceName());
			
			mailBtn.setOnClickListener( new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// The mail dialog is shown first, then given the friend's nickname as
					// recipient.
					MailDialog mailDialog = new MailDialog(mContext);
					mailDialog.show();
					mailDialog.sendMailTo(data.getNickname());
					CloudAnalysisUitl.trackClickEvent("UI_Menu","Friends","Add","Search","Send");
				}
			});
			
			deleteBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Nothing is removed locally; the row disappears only when a new list reaches
					// the handler.
					mLogic.csFriendRemove(data.getNickname());
					CloudAnalysisUitl.trackClickEvent("UI_Menu","Friends","Add","Search","Delete");
				}
			});
		}
	}
	
}
