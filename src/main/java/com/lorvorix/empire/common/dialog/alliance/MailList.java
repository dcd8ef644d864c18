/*
 * Shows the alliance mailbox as a paged list inside an AllianceDialog, with a detail view, single,
 * batch and delete-all removal, and read tracking. Requests go out through mLogic, and each reply
 * comes back as a message to MailListHandler, which updates mDataList, the adapter and the footer
 * buttons. mDataList, itemChecked and clickPosition are shared by the handler, the row binder, the
 * click listeners and MailDetail. The footer buttons are only assigned in getFooterView, so it
 * must run before any reply reaches updateFooterBtnsState.
 */
package com.lorvorix.empire.common.dialog.alliance;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.constant.NotificationConst;
import com.lorvorix.empire.common.dialog.CommonAdapterDataBinder;
import com.lorvorix.empire.common.dialog.CommonListAdapter;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.manager.GameScene;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.data.MailData;
import com.lorvorix.empire.data.MailInfoData;
import com.lorvorix.empire.logic.AllianceLogic;
import com.lorvorix.empire.logic.MailLogic;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class MailList implements IContentModule, AdapterView.OnItemClickListener{

	private AllianceLogic mainLogic;
	private MailLogic mLogic;
	private ListView mListView;
	private CommonListAdapter mAdapter;
	private List<MailData> mDataList;

	private AllianceDialog mDialog;

	private View itemFooter;
	/**
	 * Page most recently requested; the footer row increments it and a successful single delete
	 * resets it to 1.
	 */
	private int currentPage = 1;
	/**
	 * Set once the detail view is shown, so the next onRemove only clears it and keeps the list
	 * subscribed to mail events.
	 */
	private boolean isDemailMode = false;
	/**
	 * True while the detail view is open, so a successful delete flips the dialog back to the
	 * list.
	 */
	private boolean isInMail = false;
	
	private Button btnDeleteMailSelected, deleteAll;
	
	/**
	 * Index into mDataList of the last clicked row; MailDetail reads it for the header, delete and
	 * action buttons.
	 */
	private int clickPosition;
	/**
	 * Holds mail ids, not row positions, so selections survive appended pages and removed rows.
	 */
	private HashSet<Integer> itemChecked;

	
	public MailList(Context context, AllianceDialog allianceDialog, AllianceLogic logic){
		mDialog = allianceDialog;
		mainLogic = logic;
		
		if(mLogic != null){
			mLogic.removeEvent();
		}
		
		// Every reply to requests made through mLogic is delivered to MailListHandler.
		mLogic = new MailLogic(new MailListHandler());

		mListView = (ListView)LayoutInflater.from(context).inflate(R.layout.common_dialog_list_content, null);

		itemFooter = View.inflate(context, R.layout.mail_list_item_more_mail, null);
		// Each click asks for the next page, with the same second argument 4 that every list
		// request in this class uses.
		itemFooter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				currentPage ++;
				mLogic.mailList(currentPage,4);
			}
		});
		mListView.addFooterView(itemFooter);
		mListView.setOnItemClickListener(this);
		mDataList = new ArrayList<MailData>();
		// Requests the first page; the handler appends whatever arrives to mDataList.
		mLogic.mailList(1,4);
		itemChecked = new HashSet<Integer>();
	}

	@Override
	public View getMainView() {
		return mListView;
	}

	@Override
	public View getFooterView() {
		View view = LayoutInflater.from(GameContext.getActivityInstance())
				.inflate(R.layout.alliance_mail_footer_view, null);
		
		view.findViewById(R.id.alliance_sendmail).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CloudAnalysisUitl.trackClickEvent("UI_Menu", "Alliance", "MailList", "Send");
				
				Mail module = new Mail(GameContext.getActivityInstance(), mDialog);
				mDialog.flipperNext(module.getMainView(), module.getFooterView());
			}
		});

		deleteAll = (Button) view.findViewById(R.id.mail_delall_btn);
		deleteAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CloudAnalysisUitl.trackClickEvent("UI_Menu", "Alliance", "MailList", "DeleteAll");
				
				mLogic.delAllMail(1);
			}
		});


		btnDeleteMailSelected = (Button) view.findViewById(R.id.mail_del_selected);
		btnDeleteMailSelected.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				CloudAnalysisUitl.trackClickEvent("UI_Menu", "Alliance", "MailList", "Delete");
				
				//confirm batch delete
				DialogUtil.showConfrimAlert(R.string.confirm_batch_delete,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									// remove mail
									mLogic.delMails(itemChecked.toArray());
									// remove items from UI
									for (int mailId : itemChecked) {
										for (MailData md : mDataList) {
											if (md.getMailId() == mailId) {
												mDataList.remove(md);
												// Leaving the loop right after remove keeps the
												// for-each iterator from being advanced over a
												// modified list, which would throw
												// ConcurrentModificationException.
												break;
											}
										}
									}
									itemChecked.clear();
									if (mAdapter != null) {
										mAdapter.notifyDataSetChanged(mDataList);
									}
									updateFooterBtnsState();
								}
							}, null
						);
			}
		});
		
		return view;
	}

	@Override
	public void onRemove() {
		// The first removal after opening the detail view keeps events registered, since the list
		// is still in use; any later removal unregisters them.
		if(isDemailMode){
			isDemailMode = false;
		}else{
			mLogic.removeEvent();
		}
	}

	@Override
	public void onClose() {
	}

	private class MailListHandler extends Handler{
		
		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == NotificationConst.N_MAIL_ALLIANCE_LIST){
				MailInfoData data = (MailInfoData) msg.obj;
				
				// Pages are appended, so after pages 1 and 2 the list holds both; the adapter
				// works on this same list.
				mDataList.addAll(data.getMailList());
				
				if(mAdapter == null){
					mAdapter = new CommonListAdapter<MailData>(R.layout.mail_list_item, new MailItemBinder(), mDataList);
					mListView.setAdapter(mAdapter);
				}else{
					mAdapter.notifyDataSetChanged(mDataList);
				}
				
				// The "more" footer stays visible only while the reply says another page exists.
				if(data.hasNextPage()){
					itemFooter.setVisibility(View.VISIBLE);
				}else{
					itemFooter.setVisibility(View.GONE);
				}
				
				// keep only the selections that are still in the list
				List<Integer> tmpList = new ArrayList<Integer>();
				for (MailData md : mDataList) {
					if (itemChecked.contains(md.getMailId())) {
						tmpList.add(md.getMailId());
					}
				}
				itemChecked.clear();
				for (int id : tmpList) {
					itemChecked.add(id);
				}
				updateFooterBtnsState();
				
				
			}else if(msg.what == NotificationConst.N_MAIL_READ){
				// The reply supplies only the body; MailDetail takes title, sender and time from
				// the row at clickPosition.
				MailData data = (MailData) msg.obj;

				MailDetail module = new MailDetail(data.getContent());
				isInMail = true;
				mDialog.flipperNext(module.getMainView(), module.getFooterView());
				isDemailMode = true;
			}else if(msg.what == NotificationConst.N_MAIL_DEL){
				int status = (Integer) msg.obj;
				
				// Status 1 means success; the list is cleared and reloaded from page 1, so with
				// currentPage at 3 only the first page is shown again afterwards.
				if(status == 1){
					if(isInMail){
						mDialog.flipperBackAll();
					}
					isInMail = false;
					mDataList.clear();
					currentPage = 1;
					mLogic.mailList(1,4);
				}else{
					DialogUtil.showToast(R.string.STATUS_ERROR_OP_FAILURE);
				}
			}else if(msg.what == NotificationConst.N_MAIL_DELALL){
				int status = (Integer) msg.obj;
				
				// Delete-all clears the local list and selections without requesting a new page.
				if(status == 1){
					if(mDataList != null){
						mDataList.clear();
						itemChecked.clear();
					}
					mAdapter.notifyDataSetChanged(mDataList);
					updateFooterBtnsState();
				}else{
					DialogUtil.showToast(R.string.STATUS_ERROR_OP_FAILURE);
				}
			}
		}
	}
	
	/**
	 * Batch delete is enabled only with at least one ticked mail, delete-all only with at least
	 * one mail in the list.
	 */
	private void updateFooterBtnsState(){
		// update footer button status
		btnDeleteMailSelected.setEnabled(true);
		if (itemChecked.size() <= 0) {
			btnDeleteMailSelected.setEnabled(false);
		}
		
		deleteAll.setEnabled(true);
		if (mDataList.size() <= 0) {
			deleteAll.setEnabled(false);
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long arg3) {
		clickPosition = position;
		// Status 0 is unread, as the binder's icon choice shows, so the alliance logic is told
		// only on the first open of a mail.
		if(mDataList.get(clickPosition).getStatus() == 0){
			mainLogic.readNewMailHandle();
		}
		
		mDataList.get(clickPosition).setStatus(1);
		
		// The icon is switched directly on the clicked row, without rebinding the whole list.
		ImageView previewIcon = (ImageView)view.findViewById(R.id.status_icon);
		previewIcon.setImageResource(R.drawable.notice_read);
		
		
		// The reply to this read request opens the detail view.
		mLogic.readMail(mDataList.get(clickPosition).getMailId());
	}	
	
	/**
	 * Rows are recycled, so every bind resets the icon, text and checkbox for the mail now shown.
	 */
	private class MailItemBinder implements CommonAdapterDataBinder{

		@Override
		public void bindView(View itemView, final int position, Object data) {

			ImageView previewIcon = (ImageView)itemView.findViewById(R.id.status_icon);
			TextView senderTextView = (TextView)itemView.findViewById(R.id.sender);
			TextView subjectTextView = (TextView)itemView.findViewById(R.id.subject);
			TextView createTime = (TextView)itemView.findViewById(R.id.create_time);

			MailData itemData = (MailData) data;

			previewIcon.setImageResource(itemData.getStatus() == 0 ? R.drawable.notice_unread : R.drawable.notice_read);
			senderTextView.setText(itemData.getUsername());
			subjectTextView.setText(itemData.getTitle());
			createTime.setText(itemData.getMailTime());
			
			// CheckBox
			CheckBox cbox = (CheckBox) itemView.findViewById(R.id.selection);
			int mailId = itemData.getMailId();
			// The listener is detached before setChecked, so restoring a recycled row's state does
			// not add or remove ids from itemChecked.
			cbox.setOnCheckedChangeListener(null);
			
			// The tag carries the mail id that the shared check listener reads.
			cbox.setTag(itemData.getMailId());
			if (itemChecked.contains(mailId)) {
				cbox.setChecked(true);
			} else {
				cbox.setChecked(false);
			}
			cbox.setOnCheckedChangeListener(myCheckChangedListener);
		}
	}
	

	/**
	 * Detail page for the clicked mail, shown by the dialog on top of the list.
	 */
	private class MailDetail implements IContentModule{
		private String mailBody;

		public MailDetail(String body){
			mailBody = body;
		}

		@Override
		public View getMainView() {
			View view = LayoutInflater.from(GameContext.getActivityInstance()).inflate(R.layout.mail_read, null);

			TextView mailTitle = (TextView) view.findViewById(R.id.subject_text);
			TextView mailSender = (TextView) view.findViewById(R.id.sender_text);
			TextView mailSendTime = (TextView) view.findViewById(R.id.sender_time_text);

			TextView mailContent = (TextView) view.findViewById(R.id.mail_content_text);

			if(clickPosition >= 0 && clickPosition < mDataList.size()){
				MailData mailInfo = mDataList.get(clickPosition);

				mailTitle.setText(mailInfo.getTitle());
				mailSender.setText(mailInfo.getUsername());
				mailSendTime.setText(mailInfo.getMailTime());
			}

			mailContent.setText(mailBody);

			return view;
		}

		
		
		@Override
		public void onClose() {
		}

		@Override
		public void onRemove() {
		}

		@Override
		public View getFooterView() {
			View view = LayoutInflater.from(GameContext.getActivityInstance())
			.inflate(R.layout.mail_footer, null);

			view.findViewById(R.id.mail_footer_receive).setVisibility(View.GONE);
			view.findViewById(R.id.mail_forward_btn).setVisibility(View.GONE);
			view.findViewById(R.id.mail_footer_read).setVisibility(View.VISIBLE);
			view.findViewById(R.id.mail_del_btn).setVisibility(View.VISIBLE);
			view.findViewById(R.id.mail_del_btn).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The bounds check guards against a list that was cleared or reloaded after
					// the detail view opened.
					if(clickPosition < mDataList.size() && clickPosition >= 0){
						mLogic.delMail(mDataList.get(clickPosition).getMailId());
					}
				}
			});
			// action type 1 offers a reinforce button for the map position in the mail
			if((clickPosition < mDataList.size()) && clickPosition >= 0 && mDataList.get(clickPosition).getActionType() == 1){
				view.findViewById(R.id.mail_action_btn).setVisibility(View.VISIBLE);
				((Button)view.findViewById(R.id.mail_action_btn)).setText(R.string.map_reinforce);
				view.findViewById(R.id.mail_action_btn).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A coordinate that fails to parse is caught before removeEvent and
						// dismiss run, so the dialog stays open and still receives events.
						try{
							//Try parse x and y
							int x = Integer.parseInt(mDataList.get(clickPosition).getActionParam1());
							int y = Integer.parseInt(mDataList.get(clickPosition).getActionParam2());
							
							// Stop receiving mail events
							mLogic.removeEvent();
							mDialog.dismiss();

							//Navigate to map scene
							GameScene.getInstance().goMapScene(x, y);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				});
			}

			return view;
		}
	}
	
	
	
	/**
	 * One listener is shared by all rows; it finds the mail through the checkbox tag rather than a
	 * row position.
	 */
	private CompoundButton.OnCheckedChangeListener myCheckChangedListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
			CheckBox cbox = (CheckBox) arg0;
			int mailId = (Integer) cbox.getTag();
			if (arg1) {
				itemChecked.add(mailId);
			} else {
				itemChecked.remove(mailId);
			}
			updateFooterBtnsState();
		}
	};
}
