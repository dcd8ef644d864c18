/*
 * Builds the alliance management screen as a three-tab view for join applications, announcement
 * editing and member management, plus a separate footer with a save button that only the
 * announcement tab shows. Tab switches and button presses send requests through an AllianceLogic
 * built around this module's Handler. The Handler switches on the message code to refresh the
 * application list, page the member list, show result toasts or reload data. The member list lives
 * in memberListData and is paged by memberListNextPage and memberListLoading, which the scroll
 * listener and the Handler share. The member adapter reads memberListData on every call, so the
 * Handler calls notifyDataSetChanged after each change.
 */
package com.lorvorix.empire.common.dialog.alliance;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.CommonAdapterDataBinder;
import com.lorvorix.empire.common.dialog.CommonListAdapter;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.common.view.TabView;
import com.lorvorix.empire.data.AllianceData;
import com.lorvorix.empire.data.AllianceInfoData;
import com.lorvorix.empire.logic.AllianceLogic;

import java.util.List;

public class Management2 implements IContentModule{

	/**
	 * Accumulated member rows for the management tab; null means nothing is loaded, which the
	 * adapter shows as zero rows and the scroll listener treats as a reason to fetch.
	 */
	private AllianceData memberListData = null; 
	private AllianceLogic logic;
	private ListView reqMemberListView;
	private ListView manageMemberListView;
	private boolean shouldClearData = false;
	private TabView mTabView;
    private AllianceDialog allianceDialog;
    private AllianceLogic mainInfoLogic;
    private CommonListAdapter<AllianceInfoData> mReqMemberListAdapter;
    /**
     * Both flags come from infoData in the constructor, where a value of 1 means yes, and they are
     * fixed for this module's lifetime; member rows read them to show or hide the deputy and kick
     * buttons.
     */
    private boolean isLeader;
    private boolean hasKickPermission;
	private RelativeLayout footerView;

	public Management2 (Context context, AllianceDialog allianceDlg, AllianceInfoData infoData, AllianceLogic mainInfologic) {
		this.allianceDialog = allianceDlg;
		this.mainInfoLogic = mainInfologic;
		// Field initialisers run before the constructor body, so handler is already set here even
		// though it is declared further down.
		this.logic = new AllianceLogic(handler);
		this.isLeader = infoData.getIsl() == 1 ? true : false;
		this.hasKickPermission = (infoData.getKickPermission() == 1);   
		
		/*
		 * create tab view
		 */
		mTabView = new TabView(context);
		mTabView.setOnTabChangedListener(new TabView.OnTabChangedListener() {
			
			@Override
			public void onTabChanged(TabView tv, int index) {
				// Index 0 reloads the application list every time it is selected; index 1 is the
				// announcement tab and the only one that shows the footer.
				switch (index) {
				case 0:{
					logic.csAllianceApplyList();
					Management2.this.footerView.setVisibility(View.GONE);
					break;
				}
				case 1:{
			    	Management2.this.footerView.setVisibility(View.VISIBLE);
					break;
				}
				case 2:{
					Management2.this.footerView.setVisibility(View.GONE);
					// the scroll listener for paging is attached only once
					if(manageMemberListView.getTag()==null){
						
						// Whenever this callback runs with no rows loaded, first+visible and total
						// are both 0, so it asks for page memberListNextPage, which is 1 before
						// any load.
						manageMemberListView.setOnScrollListener(new AbsListView.OnScrollListener() {

							@Override
							public void onScrollStateChanged(AbsListView view, int scrollState) {

							}

							@Override
							public void onScroll(AbsListView view,
												 int firstVisibleItem, int visibleItemCount,
												 int totalItemCount) {
								// Example: rows 0–19 are loaded and rows 12–19 are visible, so 12
								// + 8 = 20 equals the total of 20; the next page is requested only
								// if the last reply said there is one and no request is in flight.
								int lastInScreen = firstVisibleItem + visibleItemCount;       
								if (lastInScreen == totalItemCount) {
									if ((memberListData == null || memberListData.getHasNextPage()) && !memberListLoading) {
										memberListLoading = true;
										logic.csAllianceMemberList(memberListNextPage);
									}
								}
							
							}
						});
						manageMemberListView.setTag(new Object());
					}
					break;
				}
				}
			}
		});
		LayoutInflater lif = LayoutInflater.from(context);
		String tabReqs = CommonUtil.getStringName(R.string.alliance_tab_apply_list);
		View view = lif.inflate(R.layout.alliance_apply_list, null);
		mTabView.addTab(tabReqs, view);
		// Views are looked up on mTabView rather than on each inflated layout, so ids must not
		// clash across the three tabs.
		reqMemberListView = (ListView) mTabView.findViewById(R.id.alliance_apply_list);
				
		String tabMember =CommonUtil.getStringName(R.string.alliance_edit_announcement);
		view = lif.inflate(R.layout.alliance_edit_announcement,null);
		mTabView.addTab(tabMember,view);
		// The first field holds the private notice and the second the public one; the save button
		// reads both back and sends the public text first.
		EditText noticeTxt = (EditText) mTabView.findViewById(R.id.announcement_content_text);
		noticeTxt.setText(infoData.getNotice());
		EditText noticeTxt1=(EditText) mTabView.findViewById(R.id.announcement_content_text1);
		noticeTxt1.setText(infoData.getPublicNotice());
		
		String tabOper = CommonUtil.getStringName(R.string.alliance_tab_manage_member);
		view = lif.inflate(R.layout.alliance_senior_operation,null);
		mTabView.addTab(tabOper,view);
		manageMemberListView = (ListView) mTabView.findViewById(R.id.alliance_senior_oper_list);
		manageMemberListView.setAdapter(memberListAdapter);
		
		// The footer is inflated without a parent and is not added to the tab view here; the
		// dialog gets it through getFooterView.
		footerView = (RelativeLayout) lif.inflate(R.layout.alliance_edit_announcement_footer, null);
		Button btn = (Button) footerView.findViewById(R.id.alliance_edit_announcement_btn);
		btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				EditText noticeTxt = (EditText) mTabView.findViewById(R.id.announcement_content_text);
				EditText noticeTxt1=(EditText) mTabView.findViewById(R.id.announcement_content_text1);
				String publicNotification = noticeTxt1.getText().toString();
				String privateNotification =noticeTxt.getText().toString();
				logic.csAllianceNotice(publicNotification,privateNotification);
			}
			
		});
		
		mTabView.done();
	}
	
	@Override
	public View getMainView() {
		return mTabView;
	}
	
	/**
	 * Shows the received apply list, reusing the adapter once it exists.
	 * @param listData
	 */
	private void onRecvReqMemberList(List<AllianceInfoData> listData) {
		// The first reply creates the adapter and binds it to the list view; later replies hand
		// their list to the existing adapter.
		if (mReqMemberListAdapter == null) {
			mReqMemberListAdapter = new CommonListAdapter<AllianceInfoData>(
				R.layout.alliance_apply_list_item, new ReqMemberListBinder(), listData);
			reqMemberListView.setAdapter(mReqMemberListAdapter);
		}else{
			mReqMemberListAdapter.notifyDataSetChanged(listData);
		}
	}
	
	private Handler handler = new Handler () {
		public void handleMessage(Message msg) {
			// Each case casts msg.obj to the type that code carries, so a code arriving with
			// another payload type would fail the cast.
			switch (msg.what) {
			case 9013:
				List<AllianceInfoData> listData = (List<AllianceInfoData>) msg.obj;
				onRecvReqMemberList(listData);
				break;
				
			case 9014:
				int errCode = (Integer)msg.obj;
				// A result of 1 is success: the toast is shown and the application list is fetched
				// again so the handled applicant drops out. A result of 2 shows the member-full
				// message, and any other code goes to the generic error toast.
				if (errCode == 1) {
					Toast.makeText(allianceDialog.getContext(), 
							R.string.an_status_ok, Toast.LENGTH_SHORT).show();
					logic.csAllianceApplyList();
				} else if (errCode == 2) {
					Toast.makeText(allianceDialog.getContext(), 
							R.string.an_status_member_full, Toast.LENGTH_SHORT).show();
				} else {
					DialogUtil.showToastErrMsg(errCode);
				}
				break;
				
			case 9015:
				int errCode2 = (Integer)msg.obj;
				// Same success path as the case above, with no member-full case.
				if (errCode2 == 1) {
					Toast.makeText(allianceDialog.getContext(), 
							R.string.an_status_ok, Toast.LENGTH_SHORT).show();
					logic.csAllianceApplyList();
				} else {
					DialogUtil.showToastErrMsg(errCode2);
				}
				break;
				
			case 9012:
				AllianceData dataMemberList = (AllianceData) msg.obj;
				// Clearing the flag lets the scroll listener ask for the next page once this one
				// is shown.
				memberListLoading = false;
				// First page after a reset: the reply becomes the backing data and the next
				// request will be for page 2.
				if(memberListData == null) {
					memberListData = dataMemberList;
					memberListNextPage = 2;
				} else {
					// Example: pages 1 and 2 are loaded and the counter is 3. Page 3 arrives with
					// pages before and after it, so the counter becomes 4 and its rows are
					// appended. If page 3 instead says there is no next page, the counter stays at
					// 3 and the stored hasNextPage turns false, which stops the scroll listener.
					if(memberListData.getHasNextPage()){
						if(dataMemberList.getHasUpPage()){
							shouldClearData = false;
						}
						if (dataMemberList.getHasNextPage()) {
							memberListNextPage++;
						}
					}
					// A first page (after a reload request, 9023 or 9009, or asked for twice by
					// the scroll listener) replaces the old rows, a last page too.
					if(!dataMemberList.getHasUpPage()){
						memberListData.getAnList().clear();
						memberListNextPage = 2;
					}
					memberListData.getAnList().addAll(dataMemberList.getAnList());
					memberListData.setHasNextPage(dataMemberList.getHasNextPage());
				}
				memberListAdapter.notifyDataSetChanged();
				break;
				
			// This reload keeps the current rows on screen until page 1 arrives; page 1 has no
			// previous page, so the 9012 case then clears and refills the list.
			case 9023:
				logic.csAllianceMemberList(1);
				shouldClearData=true;
				break;
				
			// This reload empties the list at once: with memberListData null the adapter reports
			// zero rows, and the next 9012 takes the first-page branch.
			case 9009:
				logic.csAllianceMemberList(1);
				memberListData = null;
				memberListAdapter.notifyDataSetChanged();
				shouldClearData = true;
				break;
			case 9007:
				int errCode3 =(Integer)msg.obj;
				// On success the dialog's own logic is asked for fresh alliance info, so the saved
				// notices show up there too.
				if(errCode3==1){
					Toast.makeText(allianceDialog.getContext(), 
							R.string.alliance_dialog_message_editnotice_success, Toast.LENGTH_SHORT).show();
					allianceDialog.getLogic().csAllianceInfo();
				}else{
					Toast.makeText(allianceDialog.getContext(), 
							R.string.alliance_dialog_message_editnotice_failed, Toast.LENGTH_SHORT).show();
				}			
				break;
				
			}
		};
	};
	
	@Override
	public View getFooterView() {
		return footerView;
	}

	/**
	 * Binds one join-application row; each bind replaces both click listeners, so a recycled row
	 * acts on its current applicant.
	 */
	private class ReqMemberListBinder implements CommonAdapterDataBinder{

		@Override
		public void bindView(View itemView, int position, Object data) {
			final AllianceInfoData info = (AllianceInfoData) data;
			TextView applicantName = (TextView) itemView.findViewById(R.id.applicant_name);
			applicantName.setText(info.getNickName());
			
			TextView applicantRenown = (TextView) itemView.findViewById(R.id.applicant_renown);
			applicantRenown.setText(String.valueOf(info.getPrestige()));
			
			Button refuseBtn = (Button) itemView.findViewById(R.id.refuse_apply);
			refuseBtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Besides the refuse or accept request, both buttons call disposeApplyHandle
					// on the main info logic passed to the constructor.
					logic.csAllianceDisagree(info.getAid());
					mainInfoLogic.disposeApplyHandle();
				}			
			});
			
			Button agreeBtn = (Button) itemView.findViewById(R.id.agree_apply);
			agreeBtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					logic.csAllianceAgree(info.getAid());
					mainInfoLogic.disposeApplyHandle();
				}			
			});
		}
		
	}
	
	private int memberListNextPage = 1;

	private boolean memberListLoading = false;

	private BaseAdapter memberListAdapter = new BaseAdapter(){
		@Override
		public int getCount() {
			// Every method reads memberListData live, which is why each change in the Handler is
			// followed by notifyDataSetChanged.
			return (memberListData == null) ? 0 : memberListData.getAnList().size();
		}

		@Override
		public Object getItem(int position) {
			return (memberListData == null) ? null : memberListData.getAnList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return (memberListData == null) ? 0 : memberListData.getAnList().get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(parent.getContext());
				convertView = inflater.inflate(R.layout.alliance_senior_operation_list_item, parent, false);
			}
			// memberListData is not null here, because ListView only asks for positions below
			// getCount, which is 0 while the data is null.
			bindView(memberListData.getAnList().get(position), convertView);
			return convertView;
		}
		
		private void bindView(final AllianceInfoData data, View convertView) {
			TextView rankTxt = (TextView) convertView.findViewById(R.id.alliance_rank);
			String value = null;
			// A rank of 0 is shown as a dash instead of a number.
			if (data.getRank() == 0) {
				value = "-";
			} else {
				value = String.valueOf(data.getRank());
			}
			rankTxt.setText(value);
			TextView nameTxt = (TextView) convertView.findViewById(R.id.alliance_name);
			nameTxt.setText(data.getNickName());
			
			final int position=data.getPosition();
			boolean canBeKicked = data.isCanBeKicked();
			
			TextView operationTip = (TextView) convertView.findViewById(R.id.operation);
			operationTip.setVisibility(View.GONE);
			TextView renownTxt = (TextView) convertView.findViewById(R.id.alliance_renown);
			renownTxt.setText(String.valueOf(data.getPrestige()));

			Button setAsDeputyBtn = (Button) convertView.findViewById(R.id.set_as_deputy);
			// The deputy button appears only for the leader, and never on a position-1 row.
			if(isLeader && position!=1){
				setAsDeputyBtn.setVisibility(View.VISIBLE);
			}else{
				setAsDeputyBtn.setVisibility(View.INVISIBLE);
			}
			
			Button kickoutBtn = (Button) convertView.findViewById(R.id.kick_out);
			kickoutBtn.setVisibility(View.VISIBLE);
			if(position==1){				
				kickoutBtn.setVisibility(View.INVISIBLE);
			}else{
				// Position-2 rows get the remove-deputy label and other non-1 rows get
				// set-as-deputy, so a recycled row never keeps the wrong label.
				if(position==2){
					setAsDeputyBtn.setText(R.string.alliance_remove_deputy);
					kickoutBtn.setVisibility(View.INVISIBLE);
				}else{
					setAsDeputyBtn.setText(R.string.alliance_set_as_deputy);
				}
			}
			// This call sets the kick button's final visibility, whatever the position branches
			// above set: it is visible only when this user has kick permission and the row's
			// member can be kicked.
			kickoutBtn.setVisibility(hasKickPermission && canBeKicked ? View.VISIBLE:View.INVISIBLE );
			
			setAsDeputyBtn.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					CloudAnalysisUitl.trackClickEvent("UI_Menu", "Alliance", "SetAsDeputy");
					// Toggles the position: a member at 2 is sent to 3 and anyone else to 2.
					// Example: a row at position 4 sends csAllianceSetPosition(2, id).
					int positionI = position == 2?3:2;
					logic.csAllianceSetPosition(positionI,data.getId());
				}
			});
			
			
			kickoutBtn.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					CloudAnalysisUitl.trackClickEvent("UI_Menu", "Alliance", "KickOut");
					logic.csAllianceKick(data.getId());
				}
			});
		}
	};

	@Override
	public void onRemove() {
	}

	@Override
	public void onClose() {
	}
}
