/*
 * Shows the player's VIP recharge progress and, for every VIP level in the data, the privileges it
 * grants. viewDidLoad asks VipLogic for the data, and the reply arrives on VipHandler as message
 * 1100061 carrying a VipData, which refreshUI turns into the progress bar, texts and level list.
 * The recharge button opens ShopDialog, and closing the shop requests the data again, so refreshUI
 * can run more than once on the same views. refreshUI looks everything up through mMainView, so it
 * relies on setMainArea having inflated the content first.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.AbsNewUIDialog;
import com.lorvorix.empire.common.dialog.AbstractGoeDialog;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.data.VipData;
import com.lorvorix.empire.logic.VipLogic;

public class Vip2Dialog extends AbsNewUIDialog implements View.OnClickListener {
	
	/**
	 * Declared before mLogic so the handler already exists when the field initializer below passes
	 * it to VipLogic.
	 */
	private VipHandler mHandler = new VipHandler();
    private VipLogic mLogic = new VipLogic(mHandler);
    /**
     * Root of the inflated content; every view lookup in refreshUI starts here.
     */
    View mMainView;
	public Vip2Dialog(Context context) {
		super(context);
		
	}
	
	@Override
	protected void viewDidLoad() {
		// The answer comes back asynchronously through mHandler rather than as a return value.
		mLogic.csGetVipData_New();
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.vip_action_recharge_btn) {
			// The shop is shown first and the close listener attached afterwards; a later reload
			// then runs refreshUI over the existing views.
			ShopDialog dlg = new ShopDialog(mContext);
			dlg.show();
			// reload the VIP data once the shop is closed
			dlg.setOnCloseDialogLisener(new AbstractGoeDialog.OnCloseDialogLisener(){
				@Override
				public void onClose() {
					mLogic.csGetVipData_New();
				}} );
		}
	}
	@Override
 	protected void setMainArea(FrameLayout container) {
        // Inflated with a null root so the view is unattached until container.addView adds it.
        mMainView = LayoutInflater.from(mContext).inflate(R.layout.vip_dlg_content_v2, null);
        container.addView(mMainView);
        View vip_action_recharge_btn = mMainView.findViewById(R.id.vip_action_recharge_btn);
        vip_action_recharge_btn.setOnClickListener(this);
	}
	@Override
    protected String getTitle() {
        return mContext.getString(R.string.vip_dlg_title);
    }

    @Override
    protected void onClose() {
        super.onClose();
        // Base close handling runs first, then the logic built around mHandler is told to remove
        // its event.
        mLogic.removeEvent();
    }
    
    /**
     * Fills the header from one VipData and then rebuilds the level list from data.getVipList().
     */
    private void refreshUI(VipData data) {
    	ProgressBar vip_upgrade_prg = (ProgressBar)mMainView.findViewById(R.id.vip_upgrade_prg);
    	vip_upgrade_prg.setMax(100);
    	TextView vip_prg_text = (TextView)mMainView.findViewById(R.id.vip_prg_text);
    	TextView vip_prg_desc_view = (TextView)mMainView.findViewById(R.id.vip_prg_desc);
    	
    	// Only exact equality counts as max level; any other level takes the percentage branch.
    	if(data.getLevel() == data.getMaxLevel()){
    		vip_upgrade_prg.setProgress(100);
    		vip_prg_text.setText(data.getRechargeAmount()+ "/" + data.getRechargeAmount());
    		String vip_prg_desc_text = CommonUtil.getStringName(R.string.vip_v2_current_lv_max_label, data.getLevel(), data.getLevel());
    		vip_prg_desc_view.setText(Html.fromHtml(vip_prg_desc_text));
    	}else{
    		// Float math keeps amount*100 from overflowing int; e.g. recharge 30 and next 120
    		// gives 3000.0/120 = 25, shown as "30/120" with 90 remaining toward level+1. A value
    		// above 100 is clamped by ProgressBar to its max of 100.
    		int prg = (int) (data.getRechargeAmount() * 100.0F / data.getNextRechargeAmount());
    		vip_upgrade_prg.setProgress(prg);
    		vip_prg_text.setText(data.getRechargeAmount()+ "/" + data.getNextRechargeAmount());
    		int remine = data.getNextRechargeAmount() - data.getRechargeAmount();
    		String vip_prg_desc_text = CommonUtil.getStringName(R.string.vip_v2_current_lv_label, data.getLevel(),remine, data.getLevel()+1);
    		vip_prg_desc_view.setText(Html.fromHtml(vip_prg_desc_text));
    	}
    	
    	// vip list
    	LinearLayout vip_list_view = (LinearLayout)mMainView.findViewById(R.id.vip_list_view);
    	// each fill (again after the shop closes) lists each level once
    	vip_list_view.removeAllViews();
    	
    	// lpww sizes each privilege line; lpwf makes each level column fill the list's height.
    	LinearLayout.LayoutParams lpww = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
		LinearLayout.LayoutParams.WRAP_CONTENT);

		LinearLayout.LayoutParams lpwf = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		
		// Margins in LayoutParams are pixels, so columns are separated by a 1px gap.
		lpwf.rightMargin = 1;
		
    	// One inflated column per level, added before its children are filled in.
    	for(VipData.VipLevelData vip:data.getVipList()) {
    		View itemView = View.inflate(mContext, R.layout.vip_item_view_v2, null);
    		vip_list_view.addView(itemView,lpwf);
    		
    		LinearLayout vip_privilege_list_item = (LinearLayout)itemView.findViewById(R.id.vip_privilege_list);
    		
    		TextView vip_level_labelView = (TextView)itemView.findViewById(R.id.vip_level_label);
    		
    		String vipLvText = CommonUtil.getStringName(R.string.vip_v2_prestige_lv_label,vip.getVipLv());
    		vip_level_labelView.setText(vipLvText);
    		
    		// numbered list of the privileges this level grants
    		int line = 1;
    		// Each privilege block below repeats this pattern and is skipped when its value is
    		// zero or negative; e.g. arena 0, building 2, hero 1 yields "1.<building text> 2" and
    		// "2.<hero text> 1".
    		if(vip.getAdd_arena_counts() > 0) {
    			
    			TextView textView = new TextView(mContext);
    			textView.setTextAppearance(mContext, R.style.VIPTextStyleSmall);
    			
    			String text = CommonUtil.getStringName(R.string.vip_v2_add_arena_counts);
    			
    			textView.setText(line+"."+text+" "+vip.getAdd_arena_counts());
    			line++;
    			vip_privilege_list_item.addView(textView,lpww);
    		}
    		
    		if(vip.getAdd_building_counts() > 0) {
    			
    			TextView textView = new TextView(mContext);
    			textView.setTextAppearance(mContext, R.style.VIPTextStyleSmall);
    			
    			String text = CommonUtil.getStringName(R.string.vip_v2_add_building_counts);
    			
    			textView.setText(line+"."+text+" "+vip.getAdd_building_counts());
    			line++;
    			vip_privilege_list_item.addView(textView,lpww);
    		}
    		
    		if(vip.getAdd_hero_expand_counts() > 0) {
    			
    			TextView textView = new TextView(mContext);
    			textView.setTextAppearance(mContext, R.style.VIPTextStyleSmall);
    			
    			String text = CommonUtil.getStringName(R.string.vip_v2_add_hero_expand_counts);
    			
    			textView.setText(line+"."+text+" "+vip.getAdd_hero_expand_counts());
    			line++;
    			vip_privilege_list_item.addView(textView,lpww);
    		}
    		
    		if(vip.getAdd_lottery_free_counts() > 0) {
    			
    			TextView textView = new TextView(mContext);
    			textView.setTextAppearance(mContext, R.style.VIPTextStyleSmall);
    			
    			String text = CommonUtil.getStringName(R.string.vip_v2_add_lottery_free_counts);
    			
    			textView.setText(line+"."+text+" "+vip.getAdd_lottery_free_counts());
    			line++;
    			vip_privilege_list_item.addView(textView,lpww);
    		}
    		
    		// Same numbered pattern for the march time value.
    		if(vip.getReduce_march_time_point() > 0 ) {
    			
    			TextView textView = new TextView(mContext);
    			textView.setTextAppearance(mContext, R.style.VIPTextStyleSmall);
    			
    			String text = CommonUtil.getStringName(R.string.vip_v2_reduce_march_time_point);
    			
    			textView.setText(line+"."+text+" "+vip.getReduce_march_time_point());
    			line++;
    			vip_privilege_list_item.addView(textView,lpww);
    		}
    		
    		// Last privilege checked; line is not used after this block.
    		if(vip.getAdd_atk_boss_point() > 0 ) {
    			
    			TextView textView = new TextView(mContext);
    			textView.setTextAppearance(mContext, R.style.VIPTextStyleSmall);
    			
    			String text = CommonUtil.getStringName(R.string.vip_v2_add_atk_boss_point);
    			
    			textView.setText(line+"."+text+" "+vip.getAdd_atk_boss_point());
    			line++;
    			vip_privilege_list_item.addView(textView,lpww);
    		}
    	}
    }
	
	/**
	 * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that constructs the dialog and refreshUI runs on that thread.
	 */
	private class VipHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Only this code is handled; any other message is ignored, and obj is assumed to
                // hold a VipData.
                case 1100061:
                	VipData data = (VipData)msg.obj;
                	refreshUI(data);
            		break;
            }
        }
    }

}
