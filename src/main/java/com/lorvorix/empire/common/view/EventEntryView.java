/*
 * A layout that owns countdown timers keyed by int and opens dialogs from clicks.
 * addCountdownTimer cancels any timer already stored under the same key before storing and
 * starting the new one. onClose cancels every timer and empties the map. Each EventTimer writes
 * the remaining time to its TextView on each tick and hides its root view when it finishes, so
 * both must be set before it starts. onClick dispatches on the clicked view's Integer tag to a
 * dialog and an analytics event.
 */
package com.lorvorix.empire.common.view;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvorix.empire.common.dialog.buildings.ActivityDialog;
import com.lorvorix.empire.common.dialog.tools.FestivalActivityDialog;
import com.lorvorix.empire.common.dialog.tools.FeteDialog;
import com.lorvorix.empire.common.dialog.tools.GemRankDialog;
import com.lorvorix.empire.common.dialog.tools.HeroRecruitDialog;
import com.lorvorix.empire.common.dialog.tools.KingOfWorldDialog;
import com.lorvorix.empire.common.dialog.tools.TreasuerMapInfoDialog;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.DateUtil;
import com.lorvorix.empire.common.view.items.ItemInfoLayer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class EventEntryView extends RelativeLayout implements ItemInfoLayer.IClosable, View.OnClickListener{
	
	/**
	 * Maps each key to its running timer; putting the same key again replaces the old one.
	 */
	private Map<Integer, EventTimer> mCache;

	public EventEntryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public EventEntryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EventEntryView(Context context) {
		super(context);
		init();
	}
	
	private void init(){
		mCache = new HashMap<Integer, EventTimer>();
	}
	
	public void addCountdownTimer(EventTimer timer, int key){
		if(mCache.containsKey(key)){
			EventTimer t = mCache.get(key);
			// Cancelling first stops the replaced timer from ticking on after it leaves the map.
			t.cancel();
		}
		
		mCache.put(key, timer);
		// Starts at once, so countdown and root must already be set.
		timer.start();
	}
	
	
	
	@Override
	public void onClose() {
		// Every timer is cancelled before clearing; new timers can be added afterwards.
		Set<Integer> keys = mCache.keySet();
		for (Iterator<Integer> iter = keys.iterator(); iter.hasNext(); ) {
			int key = iter.next();
			EventTimer t = mCache.get(key);
			t.cancel();
		}
		
		mCache.clear();
	}
	
	public static class EventTimer extends CountDownTimer{
		private TextView countdown;
		private View root;
		
		public EventTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// root is used without a null check.
			root.setVisibility(View.GONE);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// The timer fails on its first tick if no TextView was set.
			if(null == countdown){
				throw new RuntimeException("must set countdown textview!");
			}
			countdown.setText(DateUtil.changeMillisToDayTime2(millisUntilFinished));
		}

		public TextView getCountdown() {
			return countdown;
		}

		public void setCountdown(TextView countdown) {
			this.countdown = countdown;
		}

		public View getRoot() {
			return root;
		}

		public void setRoot(View root) {
			this.root = root;
		}
	}

	@Override
	public void onClick(View v) {
		// Views without a tag, or with a non-Integer tag, are ignored.
		if(null == v.getTag()){
			return;
		}else{
			if(!(v.getTag() instanceof Integer)){
				return;
			}
			
			int type = (Integer) v.getTag();
			Context mContext = GameContext.getActivityInstance();
			// Tags 1 to 6 open fixed dialogs. Values 7..19999, zero and negatives do nothing.
			if(type == 2){
			    GemRankDialog dlg = new GemRankDialog(mContext);
			    dlg.show();
	            CloudAnalysisUitl.trackClickEventCheckFirst("UI_CityView", "GemRank");
			}else if(type == 1){
				KingOfWorldDialog dlg = new KingOfWorldDialog(mContext);
				dlg.show();
				CloudAnalysisUitl.trackClickEventCheckFirst("UI_CityView", "KingOfWorld");
			}else if(type == 4){
				ActivityDialog dialog = new ActivityDialog(mContext);
				dialog.show();
				CloudAnalysisUitl.trackClickEventCheckFirst("UI_CityView", "Activity");
			}else if(type == 3){
				CloudAnalysisUitl.trackClickEventCheckFirst("UI_CityView", "treasure_map_btn");
				Dialog dialog = new TreasuerMapInfoDialog(mContext);
				dialog.show();
			}else if(type == 5){
				CloudAnalysisUitl.trackClickEventCheckFirst("UI_CityView", "Fete");
				Dialog dialog = new FeteDialog(mContext);
				dialog.show();
			}
			else if(type == 6) {
				CloudAnalysisUitl.trackClickEventCheckFirst("UI_CityView", "HeroRecruit");
				Dialog dialog = new HeroRecruitDialog(mContext);
				dialog.show();				
			} else if (type >= 20000) {
				// festival entries carry their type id above a base of 20000
				int typeId = type - 20000;
				new FestivalActivityDialog(mContext,typeId).show();
				CloudAnalysisUitl.trackClickEventCheckFirst("UI_CityView", "Festival");
			}
		}
	}

}
