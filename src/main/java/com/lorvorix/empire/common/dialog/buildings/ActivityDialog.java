/*
 * Shows game activities as swipeable pages, with a reward button and an info button in the footer
 * whose role depends on the activity type. viewDidLoad asks ActivityLogic for the list. The reply
 * reaches ActivityHandle, which drops the type-A entry, rebuilds the indicator dots and installs a
 * PageAdapter sized to the entries that remain. onPageSelected keeps mCurrentPage, the buttons and
 * the dots in step with the visible page, and onClick sends requests for that page's activity id.
 * Rank replies fill a lazily built list shown with flipperNext, and reward replies show a board
 * and then request the list again. activityAry must be loaded before a page is selected or a
 * button is clicked.
 */
package com.lorvorix.empire.common.dialog.buildings;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.AbstractGoeDialog;
import com.lorvorix.empire.common.dialog.CommonAdapterDataBinder;
import com.lorvorix.empire.common.dialog.CommonListAdapter;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.manager.GameScene;
import com.lorvorix.empire.common.manager.NotificationCenter;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.DateUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.core.util.DebugLog;
import com.lorvorix.empire.data.ActivityData;
import com.lorvorix.empire.data.BagDataHelper;
import com.lorvorix.empire.logic.ActivityLogic;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityDialog extends AbstractGoeDialog implements View.OnClickListener, ViewPager.OnPageChangeListener {	
	
	/**
	 * Value of mFlg that makes the pager and the initial page selection use mPayItemIndex instead
	 * of the given position.
	 */
	public static final int FIRST_CHARGE_ACTIVATION = 1;

	/**
	 * Activity type that getPayPageIndex looks for and that the list reply removes from the pages.
	 */
	private static final String TYPE_FIRST_CHARGE = "A";
	
	private CommonListAdapter<ActivityData.RankData> mRankAdapter;
	private View mMainView;
	private View mRewardBtn;
	private ViewPager mViewPager;
	private LinearLayout mFlgView;
	private PageAdapter mAdapter;
	/**
	 * Static, so one count is shared by every instance of this dialog; it is rewritten on each
	 * list reply and passed to the new PageAdapter.
	 */
	private static int NUM_PAGES = 0;
	/**
	 * Activities shown as pages, in pager order; null until the first list reply, and
	 * onPageSelected and onClick index it by mCurrentPage.
	 */
	private List<ActivityData> activityAry;
	private ActivityLogic mLogic;
	/**
	 * Index the type-A entry had in the list as received, before it was removed, or -1 when there
	 * is none.
	 */
	private int mPayItemIndex;
	private Map<Integer, BagView.ItemPerPageAdapter> mPerPageAdapterMap = new HashMap<Integer, BagView.ItemPerPageAdapter>();
	private Button mInfoBtn;
	private ListView mInfoView;
	private String mActivityType;
	/**
	 * Number of leading rank rows drawn with a medal icon, taken from arg1 of the rank reply.
	 */
	private int awardsCount;
	private int mCurrentPage = 0;
	private int mFlg = 0;
	
	
	/**
	 * The Handler is created here, on the constructing thread, so ActivityLogic's replies are
	 * handled by ActivityHandle on that thread's looper.
	 */
	public ActivityDialog(Context context) {
		super(context);
		mLogic = new ActivityLogic(new ActivityHandle());
	}

	public ActivityDialog(Context context,int flg) {
		super(context);
		mFlg = 0;
		mLogic = new ActivityLogic(new ActivityHandle());
	}
	@Override
	protected void setMainArea(FrameLayout mainContainer) {
		mMainView = View.inflate(mContext, R.layout.activity_pager, null);
		mViewPager = (ViewPager) mMainView.findViewById(R.id.activity_pager);
		mFlgView = (LinearLayout) mMainView.findViewById(R.id.activity_flag_view);
		// Swipes call onPageSelected, which syncs the footer buttons and the indicator dots.
		mViewPager.setOnPageChangeListener(this);
		
		mainContainer.addView(mMainView);
	}

	@Override
	protected View getFooterView() {
		View footerView = LayoutInflater.from(mContext).inflate(R.layout.activity_footer, null);
		
		mRewardBtn = footerView.findViewById(R.id.activity_reward_btn);
		mRewardBtn.setOnClickListener(this);
		mInfoBtn = (Button) footerView.findViewById(R.id.activity_info_btn);
		mInfoBtn.setOnClickListener(this);
		
		return footerView;
	}

	@Override
	protected void onClose() {
		super.onClose();
		mLogic.removeEvent();
	}

	@Override
	protected void onBackPress() {
		flipperBackAll();
	}

	/**
	 * Builds one activity_view per position, bound from activityAry. The page count is fixed when
	 * the adapter is created, so a new list needs a new adapter, which the list reply creates.
	 */
	class PageAdapter extends PagerAdapter {
		private Context mCtx;
		private int mPageNum;
		
		public PageAdapter(Context ctx, int pages) {
			mCtx = ctx;
			mPageNum = pages;
		}
		@Override
		public int getCount() {
			return mPageNum;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override 
        public Object instantiateItem(View collection, int position) {
			// In first-charge mode every page is bound to the mPayItemIndex entry rather than to
			// its own position.
			if(mFlg == FIRST_CHARGE_ACTIVATION) {
				position = mPayItemIndex;
			}
			DebugLog.d("page", "instantiateItem-" + position);
         View itemView = View.inflate(mCtx, R.layout.activity_view, null);
         itemView.setTag(position);
         bindView(position, itemView);

         ((ViewPager) collection).addView(itemView);
         return itemView;
     }

		@Override
		public void destroyItem(View container, int position, Object view) {
			((ViewPager) container).removeView((View) view);
		}
		
	}
	
	/**
	 * Rebuilds the row of 8x8 indicator dots, one per activity with the first one selected, then
	 * selects the start page so the footer buttons match it. A null or empty list returns before
	 * onPageSelected, which would otherwise index into an empty list.
	 */
	private void setPaperFlgImg(List<ActivityData> ary) {
		if(ary==null || ary.size()<=0){
			return;
		}else{					
			mFlgView.removeAllViews();
			for (int i = 1; i <= ary.size(); i++) {		
				ImageView img = new ImageView(GameContext.getActivityInstance());	
				// Ids start at 10001, but onPageSelected finds the dots by child index, not by id.
				img.setId(i+10000);
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(8, 8);
				param.setMargins(10, 0, 0, 0);
				img.setLayoutParams(param);
				if(i == 1) {
					img.setImageResource(R.drawable.view_pager_flag_selected);
				}else{
					img.setImageResource(R.drawable.view_pager_flag_normal);
				}
				mFlgView.addView(img);
			}//end for
			if(mFlg == FIRST_CHARGE_ACTIVATION) {
				onPageSelected(mPayItemIndex);
				return;
			}
			onPageSelected(0);
		}//end else	
	}
	
	/**
	 * Linear scan for the first entry of type A. For example, types B, A, G give 1, and types B, G
	 * give -1.
	 */
	private int getPayPageIndex(List<ActivityData> ary) {
		int ret = -1;
		for(int i=0;i<ary.size();i++) {
			if(ary.get(i).getType().equals(TYPE_FIRST_CHARGE)) {
				ret = i;
		        break;
		    }
		}
		return ret;
	}
	private void doRefresh() {
		mLogic.csGetActivityList();
	}
	
	/**
	 * Copies one activity's texts into a page view. It also stores the bound entry's type in
	 * mActivityType, so that field holds the last page the pager built, which can be a neighbour
	 * of the visible page.
	 */
	private void bindView(int position, View itemView) {
		if(itemView == null) {
			Log.e("AbstractGoeDialog", "pager item view is null");
		} else {
			if(activityAry == null || activityAry.size() ==0){
				return;
			}
			ActivityData data = activityAry.get(position);
			mActivityType = data.getType();
			TextView title = (TextView) itemView.findViewById(R.id.activity_title_value);
			title.setText(data.getTitle());
			TextView time = (TextView) itemView.findViewById(R.id.activity_time_value);
			time.setText(data.getTime());
			TextView obj = (TextView) itemView.findViewById(R.id.activity_obj_value);
			obj.setText(data.getTargetObj());
			TextView rule = (TextView) itemView.findViewById(R.id.activity_rule_value);
			rule.setText(data.getRule());
			TextView reward = (TextView) itemView.findViewById(R.id.activity_reward_value);
			reward.setText(data.getRewardText());
		}
	}
	
	/**
	 * Receives ActivityLogic replies keyed by msg.what and updates the dialog; each case casts
	 * msg.obj to the type that reply carries.
	 */
	private class ActivityHandle extends Handler {
		
		
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 120010:
				// With types B, A, G, the A entry at index 1 is removed, leaving B, G and
				// NUM_PAGES 2. The dots and the adapter must be built after this removal so they
				// match the remaining pages.
				activityAry = (List<ActivityData>) msg.obj;
				mPayItemIndex = getPayPageIndex(activityAry);
				// the first-charge activity is not shown as a page
				if(mPayItemIndex>=0){
				    activityAry.remove(mPayItemIndex);
				}
				NUM_PAGES = activityAry.size();
				setPaperFlgImg(activityAry);
				mAdapter = new PageAdapter(mContext, NUM_PAGES);
				mViewPager.setAdapter(mAdapter);
				break;
			case 120011:
				// The button stays disabled until the list is fetched again. The reward board gets
				// doRefresh as its callback so that the list, with its reward counts, is requested
				// again.
				mRewardBtn.setEnabled(false);
				DialogUtil.
				showRewardBoard((List) msg.obj, new Runnable() {
					
					@Override
					public void run() {
						doRefresh();
					}
				});
				// Sends what 105 to the current scene and posts first_pay_complete through
				// NotificationCenter.
				Message mesg = new Message();
				mesg.what = 105;
				GameScene.getInstance().getCurrentScene().sendMessage(mesg);
				NotificationCenter.sharedNotifCenter().postNotification("first_pay_complete","");
				break;
			case 120013: {
				
				List<ActivityData.RankData> dataList = (List<ActivityData.RankData>) msg.obj;
				
				// The list view and the adapter are built on the first rank reply only; later
				// replies just replace the data.
				if(mRankAdapter == null) {
					mRankAdapter = new CommonListAdapter<ActivityData.RankData>(
							R.layout.activity_rank_item, new RankBinder(), dataList);
					getInfoView();
					mInfoView.setAdapter(mRankAdapter);
				} else {
					mRankAdapter.notifyDataSetChanged(dataList);
				}
				// Stored before the view is flipped in, so RankBinder reads this reply's count
				// when the rows are laid out.
				awardsCount = msg.arg1;
				flipperNext(mInfoView, new View(mContext));
				break;
				
			}
			case 120014: {
				// Formats the count from msg.obj into the lottery-times string and shows it in a
				// confirm alert.
				String str = mContext.getString(R.string.activity_my_lottery_times_content, (Integer) msg.obj);
				DialogUtil.showConfrimAlertDlg(str);
				break;
			}	
			}
			
		}
		
	}
	
	@Override
	protected String getTitle() {
		return mContext.getString(R.string.activity_title_text);
	}

	@Override
	protected void viewDidLoad() {
		// Pages are built only when the list reply reaches ActivityHandle, not here.
		doRefresh();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	/**
	 * Syncs the footer and the dots with the page at position. The reward button is enabled only
	 * when that activity's reward count is above zero. The info button is shown for type B with
	 * the ranking label and for types G and H with the lottery-times label; for other types it is
	 * hidden but still takes its space.
	 */
	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		if (activityAry.get(mCurrentPage).getRewardCount() > 0) {
			mRewardBtn.setEnabled(true);
		} else {
			mRewardBtn.setEnabled(false);
		}
		if ("B".equals(activityAry.get(mCurrentPage).getType())) {
			mInfoBtn.setVisibility(View.VISIBLE);
			mInfoBtn.setText(R.string.ranking);
		} else if ("G".equals(activityAry.get(mCurrentPage).getType())) {
			mInfoBtn.setVisibility(View.VISIBLE);
			mInfoBtn.setText(R.string.activity_my_lottery_times);
		} else if ("H".equals(activityAry.get(mCurrentPage).getType())) {
			mInfoBtn.setVisibility(View.VISIBLE);
			mInfoBtn.setText(R.string.activity_my_lottery_times);
		} else {
			mInfoBtn.setVisibility(View.INVISIBLE);
		}
		// Skips the dot update when position is past the last dot.
		if(position<= mFlgView.getChildCount() - 1) {
			for (int i = 0; i < mFlgView.getChildCount(); i++) {
				ImageView img = (ImageView) mFlgView.getChildAt(i);
				if (i == position) {
					img.setImageResource(R.drawable.view_pager_flag_selected);
				}else{
					img.setImageResource(R.drawable.view_pager_flag_normal);
				}
			}
		}
		
	}
	
	/**
	 * Builds the rank ListView once, with a header row made from the same item layout: the rank
	 * text is shown, the icon is removed, and the name and time columns get labels.
	 */
	private View getInfoView() {
		if(mInfoView == null) {
			View headerView = LayoutInflater.from(mContext).inflate(R.layout.activity_rank_item, null);
			((TextView) headerView.findViewById(R.id.rank)).setVisibility(View.VISIBLE);
			headerView.findViewById(R.id.icon).setVisibility(View.GONE);
			TextView nameText =((TextView) headerView.findViewById(R.id.name));
			nameText.setText(R.string.alliance_member_list_name);
			TextView timeText =((TextView) headerView.findViewById(R.id.time));
			timeText.setText(R.string.activity_occupy_time);
			mInfoView = (ListView) LayoutInflater.from(mContext).inflate(R.layout.common_dialog_list_content, null);
			mInfoView.addHeaderView(headerView);
		}
		return mInfoView;
	}
	
	/**
	 * Rows before awardsCount show a medal icon chosen by rank (1, 2, 3 or other). From
	 * awardsCount on, the icon is hidden but keeps its space and the rank number is shown. With
	 * awardsCount 3, positions 0 to 2 get icons and position 3 shows its rank as text.
	 */
	private class RankBinder implements CommonAdapterDataBinder {

		@Override
		public void bindView(View view, int position, Object obj) {
			
			ActivityData.RankData data = (ActivityData.RankData) obj;
			
			TextView rankText = (TextView) view.findViewById(R.id.rank);
			ImageView icon = (ImageView) view.findViewById(R.id.icon);
			TextView name =((TextView) view.findViewById(R.id.name));
			TextView time =((TextView) view.findViewById(R.id.time));
			// Reset on every bind so the state from an earlier bind of the same view does not
			// carry over.
			icon.setVisibility(View.VISIBLE);
			rankText.setVisibility(View.GONE);
			if(awardsCount <= position) {
				icon.setVisibility(View.INVISIBLE);
				rankText.setVisibility(View.VISIBLE);
				rankText.setText(String.valueOf(data.getRank()));
			}else if(data.getRank() == 1) {
				icon.setImageResource(R.drawable.activity_rank1);
			}else if(data.getRank() == 2) {
				icon.setImageResource(R.drawable.activity_rank2);
			}else if(data.getRank() == 3) {
				icon.setImageResource(R.drawable.activity_rank3);
			}else {
				icon.setImageResource(R.drawable.activity_rank4);
			}
			name.setText(data.getName());
			// The cast applies before the multiplication, so the seconds-to-milliseconds product
			// is computed in long; for example, 1,500,000,000 s times 1000 would overflow int.
			long t = (long) data.getTime() * 1000;
			time.setText(DateUtil.changeMillisToTime(t));

			
		}
		
	}

	/**
	 * Both buttons act on activityAry.get(mCurrentPage), so they assume a list has already
	 * arrived.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.activity_reward_btn) {
			mLogic.csGetActivityReward(activityAry.get(mCurrentPage).getId());
			CloudAnalysisUitl.trackClickEvent("Activity", "GetReward", "id_" + activityAry.get(mCurrentPage).getId());
			
		}else if(v.getId() == R.id.activity_info_btn) {
			// Type B requests the ranking for this activity id, G requests lottery times, and H
			// shows the collected items locally without a request; each branch also logs a click
			// event.
			if ("B".equals(activityAry.get(mCurrentPage).getType())) {
				mLogic.csGetTopList(activityAry.get(mCurrentPage).getId());
				CloudAnalysisUitl.trackClickEvent("Activity", "ClickInfoBtn", "id_" + activityAry.get(mCurrentPage).getId());
			} else if ("G".equals(activityAry.get(mCurrentPage).getType())) {
				mLogic.csGetDaliyLotteryTimes();
				CloudAnalysisUitl.trackClickEvent("Activity", "ClickLotteryTimesBtn", "id_" + activityAry.get(mCurrentPage).getId());
			} else if ("H".equals(activityAry.get(mCurrentPage).getType())) {
				CloudAnalysisUitl.trackClickEvent("Activity", "ClickItemPickInfoBtn", "id_" + activityAry.get(mCurrentPage).getId());
				// A default horizontal LinearLayout holds, per item, its icon, the current count
				// capped at the need, and "/need". For example, current 7 and need 5 show 5 and
				// /5. A null or empty list shows an empty row.
				LinearLayout view = new LinearLayout(mContext);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER_HORIZONTAL;
				view.setLayoutParams(params);
				List<ActivityData.DailyItem> list = activityAry.get(mCurrentPage).getCollectedItems();
				if (list != null && list.size() > 0) {
					for (ActivityData.DailyItem item : list) {
					    ImageView itemIcon = new ImageView(mContext);
					    itemIcon.setImageResource(BagDataHelper.getBagItemDrawableId(item.getBagItemType()));
					    TextView playHave = new TextView(mContext);
					    playHave.setTextAppearance(mContext, R.style.DialogTextH2);
					    playHave.setText(String.valueOf((item.getCurrentCount() > item.getNeedCount() ? item.getNeedCount() : item.getCurrentCount())));
					    TextView needCount = new TextView(mContext);
					    needCount.setTextAppearance(mContext, R.style.DialogTextH2);
					    needCount.setText("/" + item.getNeedCount());
					    view.addView(itemIcon);
					    view.addView(playHave);
					    view.addView(needCount);
					}
				}
				DialogUtil.showAlertWithView(view);
			}
		}
	}
	
}
