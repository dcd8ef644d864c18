/*
 * Shows a two-tab dialog with the city's war reports and reinforcement records, both lists read
 * from AppData's city info when the dialog is constructed. Each tab's ListView gets its adapter
 * lazily: the first visit builds a CommonListAdapter with an item binder, and later visits only
 * call notifyDataSetChanged. The war-report tab is filled in viewDidLoad because it is shown
 * first, and the reinforcement tab is filled only when the user switches to it. Row buttons move
 * the map to a coordinate, save a coordinate as a favourite, open the battle mail or open a
 * reinforcement dialog, and closing the dialog clears both lists.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.AbsTabDialog;
import com.lorvorix.empire.common.dialog.CommonAdapterDataBinder;
import com.lorvorix.empire.common.dialog.CommonListAdapter;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.manager.GameScene;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.ReinforceData;
import com.lorvorix.empire.data.WarReportData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WarReportDialog extends AbsTabDialog implements View.OnClickListener{
	private String mTitle;
	private List<WarReportData> mWarReportList = new ArrayList<WarReportData>();
	private List<ReinforceData> mReinForceList = new ArrayList<ReinforceData>();
	private ListView mWarReportView;
	private WarReportAdapter mWarReportAdapter;
	private ListView mReinForceView;
	private ReinForceAdapter mReinForceAdapter;
	@Override
	public void dismiss() {
		super.dismiss();
	}
	@Override
	public void onClick(View v) {

	}
	public WarReportDialog(Context context) {
		super(context);
		init();
	}
	public WarReportDialog(Context context,int mode) {
		super(context);
		init();
	}
	@Override
	protected void addTab(GoeTabHost tabhost) {
		// Both tab pages inflate the same layout and cast its root to ListView, so that layout's
		// root must stay a ListView.
		mWarReportView = (ListView)LayoutInflater.from(mContext).inflate(R.layout.common_dialog_list_content, null);
		mReinForceView = (ListView)LayoutInflater.from(mContext).inflate(R.layout.common_dialog_list_content, null);

		// Tab order fixes the indices that onTabChanged checks: tag1 (war reports) is index 0 and
		// tag2 (reinforcements) is index 1.
		tabhost.addTabSpec(this.newTabSpec("tag1").setTitle(this.mContext.getString(R.string.war_report_fight)).setContent(mWarReportView));
		tabhost.addTabSpec(this.newTabSpec("tag2").setTitle(this.mContext.getString(R.string.map_reinforce)).setContent(mReinForceView));
	}
	public static final int MODE_WAR_REPORT = 0;
	public static final int MODE_WAR_REPORT_REINFORCE = 1;
	/**
	 * Runs from both constructors and only reads the lists; the adapters are created later in
	 * initWarReport and initReinForce.
	 */
	private void init(){
		mTitle = mContext.getString(R.string.war_report_title);
		mWarReportList = AppData.getInstance().getCityInfo().getWarReportList();
		mReinForceList = AppData.getInstance().getCityInfo().getReinforcList();
	}
	private void initWarReport(){
		// A null adapter marks the first visit to this tab; later calls reuse the adapter and only
		// refresh it, because it was built around the same list field.
		if(mWarReportAdapter == null){
			mWarReportAdapter = new WarReportAdapter(R.layout.war_report_item,new WarReportItemBinder(),mWarReportList);
			mWarReportView.setAdapter(mWarReportAdapter);
		}else{
			mWarReportAdapter.notifyDataSetChanged();
		}
	}
	private void initReinForce(){
		if(mReinForceAdapter == null){
			mReinForceAdapter = new ReinForceAdapter(R.layout.war_report_reinforce_item,new ReinForceItemBinder(),mReinForceList);
			this.mReinForceView.setAdapter(mReinForceAdapter);
		}else{
			mReinForceAdapter.notifyDataSetChanged();
		}
	}
	@Override
    protected void onTabChanged(int tabIndex) {
    	// The getCurrentIndex check runs before super.onTabChanged, so selecting the tab that is
    	// already current neither refreshes it nor logs a second analytics event.
    	if( tabIndex==0 && this.getCurrentIndex() != 0 ){
    		initWarReport();
    		CloudAnalysisUitl.trackClickEvent("UI_Other", "OfflineReport", "WarReport");
    	}else if (tabIndex==1 && this.getCurrentIndex() != 1){
    		initReinForce();
    		CloudAnalysisUitl.trackClickEvent("UI_Other", "OfflineReport", "Reinforce");
    	}
    	super.onTabChanged(tabIndex);
    }
	@Override
	public void show() {
		super.show();		
	}
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

	}
	@Override
	protected void viewDidLoad() {
		super.viewDidLoad();
		this.mDlgHelpBtn.setVisibility(View.GONE);
		// Tab 0 is visible from the start without any tab change, so its list has to be filled
		// here instead of in onTabChanged.
		initWarReport();//首次不需要选择
	}
	@Override
	protected void onClose() {
		super.onClose();
		clearList();
	}

	@Override
	protected String getTitle() {
		return mTitle;
	}
	private void clearList(){
		// The null checks cover AppData returning no list for either kind of record.
		if(mWarReportList != null){
			mWarReportList.clear();
		}
		if(mReinForceList != null){
			mReinForceList.clear();
		}
	}
	private class ReinForceAdapter extends CommonListAdapter<ReinforceData>{

		public ReinForceAdapter(int mItemlayoutId,
				CommonAdapterDataBinder mDataBinder, List<ReinforceData> mList) {
			super(mItemlayoutId, mDataBinder, mList);
		}
	}
	private class WarReportAdapter extends CommonListAdapter<WarReportData>{

		public WarReportAdapter(int mItemlayoutId,
				CommonAdapterDataBinder mDataBinder,
				List<WarReportData> mList) {
			super(mItemlayoutId, mDataBinder, mList);
		}
	}
	/**
	 * Binds one reinforcement row: the time, a message chosen by reinforcement type, and a button
	 * that opens ReinForceDialog for this record.
	 */
	private class ReinForceItemBinder implements CommonAdapterDataBinder{//援助记录表
		@Override
		public void bindView(View view, int position, Object obj) {
		    final ReinforceData data = (ReinforceData)obj;
		    TextView tvTime = (TextView)view.findViewById(R.id.war_report_reinforce_time);
		    tvTime.setText(data.getTime());

		    TextView tvContent = (TextView)view.findViewById(R.id.war_reinforce_content);
			String tipText="";
			// Type 1 uses the system-message string filled with the ally and attacker names, and
			// type 0 uses the ally-message string with the ally name only; other types get no
			// message.
			if( 1== data.getReinForceType() ){
				tipText = CommonUtil.getStringName(R.string.war_report_reinforce_system_msg, data.getAllyer(),data.getAttacker());
			}else if(data.getReinForceType() == 0){
				tipText = CommonUtil.getStringName(R.string.war_report_reinforce_ally_msg, data.getAllyer());
			}
			tvContent.setText(tipText);
			Button btReinForce = (Button)view.findViewById(R.id.war_report_btn_reinforce);
			// Setting the listener on each bind replaces any earlier listener on this button, so a
			// click always acts on the record bound last.
			btReinForce.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CloudAnalysisUitl.trackClickEvent("UI_Other", "OfflineReport", "Reinforce","DoReinforce");
					ReinForceDialog reinDlg = new ReinForceDialog(GameContext.getActivityInstance());
					reinDlg.setReinForceData(data);
					reinDlg.show();
				}
			});
		}
	}
	
	/**
	 * Binds one war-report row: the time, the attacker's name and coordinate, the status, the
	 * target point, the four resource amounts, and the Collect and Detail buttons.
	 */
	private class WarReportItemBinder implements CommonAdapterDataBinder{//战斗记录表
		@Override
		public void bindView(View view, int position, Object obj) {
			final WarReportData data = (WarReportData)obj;
		    TextView tvTime = (TextView)view.findViewById(R.id.war_report_time);
		    tvTime.setText("[ "+data.getTime()+" ] ");
		    TextView tvAttacker = (TextView)view.findViewById(R.id.war_attacker);
		    String attacker = CommonUtil.getStringName(R.string.war_report_attacker, data.getAttacker());
		    tvAttacker.setText(attacker);
		    TextView tvAttackerPoint = (TextView)view.findViewById(R.id.war_attacker_point);
		    // Html.fromHtml with <u> underlines the coordinate to show it can be tapped; a tap
		    // moves the map to the attacker's X/Y and closes this dialog.
		    tvAttackerPoint.setText(Html.fromHtml("<u>"+data.getAttackCoordinate()+"</u>"));
		    tvAttackerPoint.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					GameScene.getInstance().goMapScene(data.getAttackX(), data.getAttackY());
					dismiss();
				}
			});
		    
		    TextView tvStatus = (TextView)view.findViewById(R.id.war_attacker_status);
		    // The status text is the report type followed directly by the status string with no
		    // separator, e.g. type 2 with status "Win" shows "2Win".
		    tvStatus.setText(String.valueOf(data.getType()) + data.getStatus());
		    TextView tvPiont = (TextView)view.findViewById(R.id.war_attack_piont);//蛮族或野外资源点
		    tvPiont.setText(Html.fromHtml("<u>"+data.getCoordinate()+"</u>"));
		    tvPiont.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CloudAnalysisUitl.trackClickEvent("UI_Other", "OfflineReport", "WarReport","GoToWild");
					// Unlike the attacker link, this one moves the map to the target point's X/Y.
					GameScene.getInstance().goMapScene(data.getX(), data.getY());
					dismiss();
				}
			});
			TextView tvWood = (TextView)view.findViewById(R.id.wood_text);
			tvWood.setText(data.getWoodRes());
			TextView tvStone = (TextView)view.findViewById(R.id.stone_text);
			tvStone.setText(data.getStoneRes());
			TextView tvIiron = (TextView)view.findViewById(R.id.iron_text);
			tvIiron.setText(data.getIronRes());
			TextView tvCrop = (TextView)view.findViewById(R.id.crop_text);
			tvCrop.setText(data.getCropRes());
			Button btCollect = (Button)view.findViewById(R.id.war_report_btn_collect);
			btCollect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CloudAnalysisUitl.trackClickEvent("UI_Other", "OfflineReport", "WarReport","Collect");
					// Collect saves the attacker's coordinate, not the target point's, as a map
					// favourite keyed by the id from mapPointToId.
					int mapId = CommonUtil.mapPointToId(data.getAttackX(), data.getAttackY());
					int server_id = AppData.getInstance().getCityInfo().getServerId();
					// Favourites are kept in one private preferences file per server, named
					// map_fav_ plus the server id, with one string entry per map id.
					SharedPreferences shared = mContext.getSharedPreferences("map_fav_" + server_id, Context.MODE_PRIVATE);
					@SuppressWarnings("unchecked")
					Map<String,String> favMaps = (Map<String,String>)shared.getAll();
					// An existing key means the point is already a favourite, so only the alert is
					// shown and nothing is written.
					if(favMaps != null && favMaps.containsKey(String.valueOf(mapId))){
						DialogUtil.showConfrimAlertDlg(R.string.map_add_fav_exsit);
					}else{
						SharedPreferences.Editor editor = shared.edit();
						// The stored value is display text; for example, attack point (12, 34) is
						// stored as " [12,34]".
						String display = " ["+data.getAttackX()+","+data.getAttackY()+"]";
						editor.putString(String.valueOf(mapId), display);
						// commit writes synchronously, so the success toast appears only after the
						// entry has been saved.
						editor.commit();
						DialogUtil.showToast(R.string.map_add_success);
					}
				}
			});
			Button btDetail = (Button)view.findViewById(R.id.war_report_btn_detail);
			btDetail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MailDialog mailDlg=new MailDialog(mContext);
					// The mail dialog is shown first, and then it is asked to open the mail whose
					// id this report carries.
					mailDlg.show();
					mailDlg.openDetailMail(data.getMailId());
					CloudAnalysisUitl.trackClickEvent("UI_Other", "OfflineReport", "WarReport","Detail");
				}
			});
		}
	}
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
		}		
	};

}
