/*
 * Lists the alliance's members, without the current user, as a single-choice list and sends a
 * reinforcement request for the chosen member. init builds the views and requests member page 1.
 * The Handler stores or appends each page, and after the first page it asks for the remaining
 * reinforcement counts 200 ms later. The confirm button is enabled only when a member is chosen
 * and both counts are above zero, so selection changes and count replies both go through
 * refreshConfirmBtn. A successful request disables the entry button passed in and calls
 * flipperBackAll on the dialog.
 */
package com.lorvorix.empire.common.dialog.alliance;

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
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.lorvorix.empire.R;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.core.util.DebugLog;
import com.lorvorix.empire.data.AllianceData;
import com.lorvorix.empire.data.AllianceInfoData;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.logic.AllianceLogic;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Reinforce implements IContentModule {
	private AllianceDialog allianceDialog;
	private Context mContext;
	private AllianceLogic logic;
	private ListView memberListView;
	private AllianceData memberListData;
	private int nextPage;
	private boolean loading;
	private LinearLayout mainView;
	private TimerTask task;
	private Timer timer;
	private Button confirmBtn;
	private Button entryBtn;
	/**
	 * userChecked holds the chosen member's id (-1 for none) and clickPosition the chosen row;
	 * clickPosition starts at 0, so the first row is shown checked and becomes the choice when it
	 * is first bound.
	 */
	private int userChecked = -1;
	private int clickPosition = 0;
	private RelativeLayout footerView;
	private TextView countdownText;
	/**
	 * Both counts stay 0 until the 17002 reply arrives, which keeps the confirm button disabled
	 * until then.
	 */
	private int applyTimesLeft;
	private int personApplyTimesLeft;
	
	public Reinforce(Context context, AllianceDialog dialog, Button _entryBtn){
		mContext = context;
		// init does not touch allianceDialog or entryBtn; only the Handler reads them.
		init();
		allianceDialog = dialog;
		entryBtn = _entryBtn;
	}
	
	private void init(){
		nextPage = 1;
		mainView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.alliance_reinforce_memberlist, null);
		logic = new AllianceLogic(handler);
                
		memberListView = (ListView)mainView.findViewById(R.id.alliance_member_list);
		memberListView.setAdapter(memberListAdapter);
    	memberListView.setOnScrollListener(new AbsListView.OnScrollListener() {

                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {

                        }

                        @Override
                        public void onScroll(AbsListView view,
                                    int firstVisibleItem, int visibleItemCount,
                                    int totalItemCount) {
                                int lastInScreen = firstVisibleItem + visibleItemCount;
                                if (lastInScreen == totalItemCount) {
                                      // loading is already true from the request at the end of
                                      // init, so any scroll callback before page 1 arrives does
                                      // not send page 1 a second time.
                                      if (!loading && (memberListData == null || memberListData.getHasNextPage())) {
                                              loading = true;
                                              logic.csAllianceMemberList(nextPage);
                                      }
                                }

                        }
                });
    	memberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CheckBox checkbox = (CheckBox) view.findViewById(R.id.selection);
 
				// The clicked row's state is read before the checkboxes are cleared, so a second
				// click on a checked row unchecks it. Example: tapping row 3 selects it and stores
				// its member id, and tapping row 3 again leaves userChecked at -1 and disables
				// confirm.
				boolean flag = checkbox.isChecked();
				// Only on-screen rows have child views here; rows scrolled off are drawn again
				// from clickPosition by the adapter.
				for(int i =0,count=parent.getChildCount();i<count;i++){
					if(parent.getChildAt(i)!=null){
						CheckBox cb = (CheckBox) parent.getChildAt(i).findViewById(R.id.selection);
						cb.setChecked(false);
					}
				}
				userChecked = -1;
				clickPosition = -1;
				checkbox.setChecked(!flag);
				if(checkbox.isChecked()){
					clickPosition = position;
					userChecked = memberListData.getAnList().get(clickPosition).getId();
				}
				refreshConfirmBtn();
				DebugLog.i("cctest4","checked " + userChecked);
			}
		});
    	footerView = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.alliance_reinforce_footer, null);
        confirmBtn = (Button)footerView.findViewById(R.id.confirm);
        confirmBtn.setEnabled(false);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (userChecked != -1) {
					logic.csAllianceApplyReinforce(userChecked);
					CloudAnalysisUitl.trackClickEvent("UI_Menu", "Alliance", "Reinforce", "Apply");
				}
				
			}
		});
        countdownText = (TextView) footerView.findViewById(R.id.countdown_text);
        
		loading = true;
		logic.csAllianceMemberList(nextPage);
	}
	
	private void refreshConfirmBtn() {
		if (confirmBtn != null) {
			confirmBtn.setEnabled(userChecked != -1 && applyTimesLeft > 0 && personApplyTimesLeft > 0);
		}
	}
	
	private void refreshTimesLeft() {
	}
	
	private BaseAdapter memberListAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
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
				convertView = inflater.inflate(R.layout.alliance_reinforce_member_item, parent, false);
			}
			bindView(memberListData.getAnList().get(position), convertView,position);
			return convertView;
		}
		
		private void bindView(final AllianceInfoData data, View convertView,int position) {
			
			CheckBox cbox = (CheckBox) convertView.findViewById(R.id.selection);
			// A row is checked only if it is the selected row, and binding it fills userChecked
			// when nothing is chosen yet; this is how the default first row becomes the choice.
			if (position == clickPosition) {
				cbox.setChecked(true);
				if (userChecked == -1) {
					userChecked = data.getId();
				}
			} else {
				cbox.setChecked(false);
			}
			
			TextView name = (TextView) convertView.findViewById(R.id.alliance_name);
			name.setText(data.getNickName());
			TextView post = (TextView) convertView.findViewById(R.id.alliance_post);
			post.setText(data.getPositionName());
			TextView renown = (TextView) convertView.findViewById(R.id.alliance_renown);
			renown.setText(String.valueOf(data.getPrestige()));
			TextView lastLogin = (TextView) convertView.findViewById(R.id.alliance_last_login);
			lastLogin.setText(String.valueOf(data.getLastLoginTime()));
			
		}
	};
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 9012:{
				loading = false;
				AllianceData data = (AllianceData)msg.obj;
				List<AllianceInfoData> list = data.getAnList();
				// the current user cannot reinforce himself
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getId() == AppData.getInstance().getCityInfo().getUserId()) {
						// Only the first matching row is removed, and the loop stops there so no
						// index is skipped after the shift.
						list.remove(i);
						break;
					}
				}
				// Only the first page triggers the delayed counts request. Later pages are
				// appended only while the stored data still reports a next page, and nextPage
				// grows only when the new page says more pages follow.
				if(memberListData == null){
					memberListData = data;
					nextPage = 2;
					postDelayed(new Runnable() {
						
						@Override
						public void run() {
							logic.csAllianceGetReinforceInfo();
						}
					}, 200);
				} else if(memberListData.getHasNextPage()){
					memberListData.getAnList().addAll(data.getAnList());
					memberListData.setHasNextPage(data.getHasNextPage());
					if (data.getHasNextPage()) {
						nextPage++;
						DebugLog.i("cctest4", "np " + nextPage);
					}
				}
				memberListAdapter.notifyDataSetChanged();
				break;
			}
			case 17002:{
				ISFSObject params = (SFSObject) msg.obj;
				DebugLog.i("cctest4", params.getDump());
				Integer ret = params.getInt("status");
				// The counts are read only on status 0; any other status leaves the old counts and
				// the button state as they were.
				if(ret == 0){
					applyTimesLeft = params.getInt("aly_rein_times");
					personApplyTimesLeft = params.getInt("person_aly_rein_times");
					updateReinforceInfo();
				}
				break;
			}
			case 17001:{
				Integer status = (Integer)msg.obj;
				// Status 0 is success; on failure the counts are fetched again, so the confirm
				// button reflects what is left.
				int tipRes = status == 0?R.string.alliance_reinforce_apply_succ:R.string.STATUS_ERROR_OP_FAILURE;
				Toast.makeText(mContext, tipRes, 3000).show();
				if(status == 0){
					entryBtn.setEnabled(false);
					allianceDialog.flipperBackAll();
				} else {
					logic.csAllianceGetReinforceInfo();
				}
				break;
			}
			}
		}
	};
	
	private void updateReinforceInfo() {
		refreshConfirmBtn();
		refreshTimesLeft();
		
	}

	@Override
	public View getMainView() {
		return mainView;
	}
	
	@Override
	public View getFooterView(){
		return footerView;
	}
	
	@Override
	public void onRemove(){
		logic.removeEvent();
		if(timer != null){
			timer.cancel();
		}
		DebugLog.i("cctest4","remove event called");
	}

	@Override
	public void onClose() {
		
	}
}
