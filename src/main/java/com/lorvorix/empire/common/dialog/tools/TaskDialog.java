/*
 * Implements a two-tab task dialog: the first tab lists the main tasks and the second lists daily
 * activity tasks, which are only added when a switch flag is off. Opening or switching tabs asks
 * TaskLogic or ActivityLogic for data. Both logic objects were built around mHandler, which
 * receives the list and reward messages, fills the shared lists and adapters, and flips to a
 * detail view. Row clicks and reward buttons record currentFocusedIndex before a reward request,
 * and the reward-success handler later reads the same index to pick the task. When forced newbie
 * mode is on, the dialog registers tutorial transitions and reports actions such as
 * ENTER_TASK_DIALOG, CLICK_TASK, FLIPPER_DONE and REWARD_GET to NewbieAutomata.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.constant.NotificationConst;
import com.lorvorix.empire.common.dialog.AbsTabDialog;
import com.lorvorix.empire.common.dialog.CommonAdapterDataBinder;
import com.lorvorix.empire.common.dialog.CommonListAdapter;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.manager.GameMusic;
import com.lorvorix.empire.common.manager.GameScene;
import com.lorvorix.empire.common.manager.Newbie;
import com.lorvorix.empire.common.manager.NewbieAutomata;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.common.util.FormulaUtil;
import com.lorvorix.empire.core.util.DebugLog;
import com.lorvorix.empire.data.ActivityData;
import com.lorvorix.empire.data.ActivityRewardData;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.BagDataHelper;
import com.lorvorix.empire.data.CityInfoData;
import com.lorvorix.empire.data.TaskData;
import com.lorvorix.empire.debug.UMLogger;
import com.lorvorix.empire.logic.ActivityLogic;
import com.lorvorix.empire.logic.TaskLogic;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TaskDialog extends AbsTabDialog implements View.OnClickListener{

	/**
	 * MODE_DEFAULT shows the normal list. With MODE_SHOW_PAY_TASK_WHEN_OPEN, the first task list
	 * reply jumps straight to the first task of type 2 and never builds the list adapter.
	 */
	public static final int MODE_DEFAULT = 0;
	public static final int MODE_SHOW_PAY_TASK_WHEN_OPEN = 1;
	
	private int mMode = MODE_DEFAULT;
	private ListView mListView;
	private String mTaskTitle;
	private Button mGetReward;
	/**
	 * Position of the task or daily row last clicked. getTaskReward, getReward, increaseResource
	 * and the N_TASK_REWARD_SUCCESS handler all index their list with it, so it must be set before
	 * any reward request is sent.
	 */
	private int currentFocusedIndex;
	
	private List<TaskData> mTaskDataList;
	private TaskLogic mTaskLogic;
	private TaskListAdapter mAdapter;
	
	/**
	 * Time of the last accepted reward-button click, in milliseconds. It starts at 0, so the first
	 * click always passes the 1500 ms debounce in TaskListAdapterDataBinder.
	 */
	private long lastClickTimeIsMs;
	
	/**
	 * Chosen once in init from the "task_process_modify_A" AB check. It selects the v2 layouts,
	 * which put the reward button inside the detail view instead of a separate footer.
	 */
	private boolean mIsTaskV2 = false;

	private boolean isOpened;
	private GetItemRect getItemRect;
	/**
	 * True while a detail page is flipped in. Reward handlers use it to decide whether to flip
	 * back to the list first.
	 */
	private boolean isInContentView;
	@Override
	protected String getTitle() {
		return mTaskTitle;
	}
	
	@Override
	protected void onFlipperBack(View lastView) {
		if (!mIsTaskV2) {
			mGetReward.setVisibility(View.INVISIBLE);
		}
		isInContentView = false;
	}
	
	public TaskDialog(Context context) {
		super(context);
		init();
	}

	public TaskDialog(Context context, int mode) {
		super(context);
		init();
		// mMode is assigned after init() returns, so the MODE_DEFAULT check inside init always
		// sees the default value.
		mMode = mode;
	}
	
	/**
	 * Supplies NewbieAutomata with target rectangles by id. "REWARD_BTN" gives the reward button
	 * in the first list row, and "TASK_TARGET" gives the enlarged rect of the detail page's target
	 * text. Any other id, including null, gives the whole first row.
	 */
	class GetItemRect implements NewbieAutomata.GetClickableRectCb{
		@Override
		public Rect getRect(String id) {
			if ("REWARD_BTN".equals(id)){
				return FormulaUtil.getRectForView(mListView.getChildAt(0).findViewById(R.id.get_reward));
			}else if ("TASK_TARGET".equals(id)){
				return FormulaUtil.getExtendedRectForView(findViewById(R.id.target));
			}
			return FormulaUtil.getRectForView(mListView.getChildAt(0));
		}
	}

	@Override
	protected void addTab(GoeTabHost tabHost) {
		// Both list views are inflated even when the daily tab is not added, so mDaiyTaskListView
		// is non-null once tabs exist.
		mListView = (ListView) LayoutInflater.from(mContext).inflate(
				R.layout.common_dialog_list_content, null);
		mDaiyTaskListView = (ListView) LayoutInflater.from(mContext).inflate(
				R.layout.common_dialog_list_content, null);
		tabHost.addTabSpec(newTabSpec("tag1").setTitle(mContext.getString(R.string.task_title))
				.setContent(mListView));
		// The daily tab is added only when getDailyBehaviorFlag() is false. Otherwise the dialog
		// has the single task tab at index 0.
		if(!AppData.getInstance().getSwitchData().getDailyBehaviorFlag()){
			tabHost.addTabSpec(newTabSpec("tag2").setTitle(mContext.getString(R.string.daily_task_label))
					.setContent(mDaiyTaskListView));
		}
	}
	private void init(){
		mTaskTitle = mContext.getString(R.string.task_title);
		// Both logic objects get mHandler, and mHandler is where N_TASK_LIST, reward and daily
		// list messages are handled.
		mTaskLogic = new TaskLogic(mHandler);
		mDailyTaskLogic = new ActivityLogic(mHandler);
		if(Newbie.getInstance().isNewbie() && mMode == MODE_DEFAULT){
			UMLogger.generalEventCountLog("newbie", "opentask",
					String.valueOf(AppData.getInstance().getCityInfo().getCurrentTask()));
		}
		getItemRect = new GetItemRect();
		mIsTaskV2 = CommonUtil.checkAB("task_process_modify_A");
	}

	@Override
	protected void onTabChanged(int index) {
		// This check runs before super.onTabChanged, so getCurrentIndex() still returns the old
		// tab. A request is sent only when the tab actually changes, which avoids reloading on a
		// repeat selection.
		if(index == 0 && getCurrentIndex() != 0){
			mTaskTitle = mContext.getString(R.string.task_title);
			mTaskLogic.csTaskList();
		}
		else if(index == 1 && getCurrentIndex() != 1){
			// In a non-forced newbie session, moving to the daily tab dismisses the newbie
			// guidance, because it points at task list rows.
			if(Newbie.getInstance().isNewbie() && mMode == MODE_DEFAULT){
				Newbie.getInstance().dismissNewbie();
			}
			mTaskTitle = mContext.getString(R.string.daily_task_label);
			mDailyTaskLogic.csDailyTaskList();
		}
		super.onTabChanged(index);
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Event listeners registered by the task logic are released here as well as in onClose, so
		// whichever path closes the dialog stops further task messages.
		mTaskLogic.removeEvent();
	}

	/**
	 * Builds the forced-newbie state graph for every stage name in Newbie.stages. Each addFollow
	 * links a state, the action that leaves it, an area to highlight and the next state. The flow
	 * is enter dialog, read a task, flip to detail, quit, then either a building intro or a direct
	 * ask to click a building. A second chain covers fetching a reward.
	 */
	private void initTutorials(){
		if (!CommonUtil.isForceNewBie()){
			return;
		}
		NewbieAutomata nba = NewbieAutomata.getInstance();
		for (String s : Newbie.stages.values()){
			nba.addFollow(s, "02_ASK_GET_TASK", "ENTER_TASK_DIALOG", getItemRect, null, "03_ASK_READ_TASK");
			nba.setStateBringToFront(s, "03_ASK_READ_TASK", true);
			// An empty Rect(0,0,0,0) is passed where no area is highlighted during the step.
			nba.addFollow(s, "03_ASK_READ_TASK", "CLICK_TASK", new Rect(0,0,0,0), "04_FLIPPING");
			nba.setStateFinger(s, "04_FLIPPING", false);
			nba.setFingerType(s, "04_FLIPPING", 0);
			nba.addFollow(s, "04_FLIPPING", "FLIPPER_DONE", FormulaUtil.getRectForView(getCloseBtn()), "06_AFTER_READ_TASK");
			nba.addStateMoreRects(s, "06_AFTER_READ_TASK", getItemRect, "TASK_TARGET");
			
			// strId stays 0 for any stage not named here. Those stages skip the 07_INTRO_BUILDING
			// description step and go from quitting straight to 09_ASK_CLICK_BUILDING.
			int strId = 0;
			if ("NB_CITYHALL".equals(s)){
				strId = R.string.new_newbie_text_cityhall_2;
			}else if ("NB_CROPLAND".equals(s)){
				strId = R.string.new_newbie_text_farmland_0;
			}else if ("NB_WAREHOUSE".equals(s)){
				strId = R.string.new_newbie_text_warehouse_0;
			}else if ("NB_TOWER".equals(s)){
				strId = R.string.new_newbie_text_tower_0;
			}else if ("NB_BARRACK".equals(s)){
				strId = R.string.new_newbie_text_barrack_0;
			}
			if (strId!=0){
				nba.addFollow(s, "06_AFTER_READ_TASK", "QUIT_CLICK", new Rect(0,0,0,0), "07_INTRO_BUILDING");
				nba.bindStateDescription(s, "07_INTRO_BUILDING", strId);
				nba.setStateFinger(s, "07_INTRO_BUILDING", false);
				nba.setFingerType(s, "07_INTRO_BUILDING", 0);
				nba.addFollow(s, "07_INTRO_BUILDING", "NEWBIE_LAYER_CLK", Newbie.getInstance(), s, "09_ASK_CLICK_BUILDING");
				nba.setMaskAlpha(s, "09_ASK_CLICK_BUILDING");
			}else{
				nba.addFollow(s, "06_AFTER_READ_TASK", "QUIT_CLICK", Newbie.getInstance(), s, "09_ASK_CLICK_BUILDING");
				nba.setMaskAlpha(s, "09_ASK_CLICK_BUILDING");
			}

			//=== get reward ===
			nba.addFollow(s, "20_ASK_REE_T", "ENTER_TASK_DIALOG", getItemRect, "REWARD_BTN", "21_ASK_GET_REWARD");
			nba.setStateBringToFront(s, "21_ASK_GET_REWARD", true);
			nba.addFollow(s, "21_ASK_GET_REWARD", "CLICK_GET_REWARD", new Rect(0,0,0,0), "22_GETTING_REWARD");

			// Only the stage stored under key 8000 in Newbie.stages ends its reward chain with the
			// lottery introduction. Every other stage goes on to read the next task and then
			// finishes.
			if (s.equals(Newbie.stages.get(8000))){
				nba.addFollow(s, "22_GETTING_REWARD", "REWARD_GET", FormulaUtil.getRectForView(getCloseBtn()), "24_BEFORE_QUIT");
				nba.addFollow(s, "24_BEFORE_QUIT", "QUIT_CLICK", new Rect(0,0,0,0), "25_INTRO_LOTTERY");
				nba.bindStateDescription(s, "25_INTRO_LOTTERY", R.string.new_newbie_text_lottery_0);
				nba.setStateFinger(s, "25_INTRO_LOTTERY", false);
				nba.setFingerType(s, "25_INTRO_LOTTERY", 0);
				nba.addFollow(s, "25_INTRO_LOTTERY", "NEWBIE_LAYER_CLK", Newbie.getInstance(), "LOTTERY", "26_ASK_CLOTTER");
				nba.setMaskAlpha(s, "26_ASK_CLOTTER");
			}else{
				nba.addFollow(s, "22_GETTING_REWARD", "REWARD_GET", getItemRect, null, "23_READ_NEXT_TASK");

				nba.addFollow(s, "23_READ_NEXT_TASK", "CLICK_TASK", new Rect(0,0,0,0), "25_FLIPPING_2");
				nba.setStateFinger(s, "25_FLIPPING_2", false);
				nba.setFingerType(s, "25_FLIPPING_2", 0);
				nba.addFollow(s, "25_FLIPPING_2", "FLIPPER_DONE", FormulaUtil.getRectForView(getCloseBtn()), "24_BEFORE_QUIT");
				nba.addStateMoreRects(s, "24_BEFORE_QUIT", getItemRect, "TASK_TARGET");
				// A null rect on the final QUIT_CLICK transition leads to the FINISH state.
				nba.addFollow(s, "24_BEFORE_QUIT", "QUIT_CLICK", null, "FINISH");
			}
		}
	}
	
	@Override
	protected void viewDidLoad() {
		super.viewDidLoad();
		// Tutorial states are registered before the first list request, so the ENTER_TASK_DIALOG
		// action posted when rows bind finds its transition already defined.
		initTutorials();
		mTaskLogic.csTaskList();
	}
	
	@Override
	protected void onClose() {
		super.onClose();
		mTaskLogic.removeEvent();
		mDailyTaskLogic.removeEvent();
		// Non-forced newbie sessions restart the guide on close. Forced sessions instead advance
		// the automaton with QUIT_CLICK, which the graph built in initTutorials expects when the
		// dialog is left.
		if(Newbie.getInstance().isNewbie() && mMode == MODE_DEFAULT && !CommonUtil.isForceNewBie()){
			Newbie.getInstance().triggerNewbie();
		}
		if (CommonUtil.isForceNewBie()){
			NewbieAutomata.getInstance().consumeActionAndTriggerNext("QUIT_CLICK");
		}
	}

	@Override
	protected void onBackPress() {
		super.onBackPress();
		flipperBackAll();
	}

	/**
	 * Builds the detail page for one task. Tasks of type 1 always get four reward rows in the
	 * fixed order wood, stone, iron, crop, using values from getReward(), even when a value is 0.
	 * Other types get one row per entry of getRewardList(), with the icon looked up from the
	 * entry's bag type.
	 */
	private View getTaskContentView(TaskData data) {
		int layoutId = 0;
		if(mIsTaskV2){
			layoutId = R.layout.task_content_v2;
		}
		else{
			layoutId = R.layout.task_content;
		}
		View taskContentView = LayoutInflater.from(mContext).inflate(layoutId, null);
		LinearLayout rewardLayout = (LinearLayout) taskContentView.findViewById(R.id.reward_layout);
		TextView target = (TextView) taskContentView.findViewById(R.id.target);
		TextView status = (TextView) taskContentView.findViewById(R.id.status);
		TextView content = (TextView) taskContentView.findViewById(R.id.content);
		if(1 == data.getTaskType()){
			for(int i = 0; i < 4; ++i){
				View itemView = LayoutInflater.from(mContext).inflate(R.layout.task_content_reward_item, null);
				ImageView icon = (ImageView) itemView.findViewById(R.id.icon);
				TextView value = (TextView) itemView.findViewById(R.id.value);
				switch(i){
				case 0:
					icon.setImageResource(R.drawable.res_wood);
					value.setText(String.valueOf(data.getReward().getWood()));
					break;
				case 1:
					icon.setImageResource(R.drawable.res_stone);
					value.setText(String.valueOf(data.getReward().getStone()));
					break;
				case 2:
					icon.setImageResource(R.drawable.res_iron);
					value.setText(String.valueOf(data.getReward().getIron()));
					break;
				case 3:
					icon.setImageResource(R.drawable.res_crop);
					value.setText(String.valueOf(data.getReward().getCrop()));
					break;
				default:
					break;
				}
				rewardLayout.addView(itemView);
			}
		}else{
			List<ActivityRewardData> rewardList = data.getRewardList();
			for(ActivityRewardData reward : rewardList){
				View itemView = LayoutInflater.from(mContext).inflate(R.layout.task_content_reward_item, null);
				ImageView icon = (ImageView) itemView.findViewById(R.id.icon);
				TextView value = (TextView) itemView.findViewById(R.id.value);
				int resourceId = BagDataHelper.getBagItemDrawableId(reward.getType());
				icon.setImageResource(resourceId);
				value.setText(String.valueOf(reward.getCount()));
				rewardLayout.addView(itemView);
			}
		}
		target.setText(data.getTarget());
		// Status 0 means the task is not done. Any other value counts as done and enables reward
		// actions elsewhere.
		status.setText(data.getStatus() == 0 ? R.string.task_undo : R.string.task_done);
		content.setText(data.getContent());
		
		if (mIsTaskV2){
			//tasks v2
			ImageView taskCompleteImg = (ImageView) taskContentView.findViewById(R.id.task_complete_img);
			taskCompleteImg.setVisibility(data.getStatus() == 0 ? View.INVISIBLE : View.VISIBLE);
			
			Button getRewardBtn = (Button)taskContentView.findViewById(R.id.get_reward);
			if(data.getStatus() != 0){
				getRewardBtn.setEnabled(true);
				getRewardBtn.setOnClickListener(this);
				// Rotating from 0 to 45 degrees with a duration of 0 and fillAfter set leaves the
				// completion stamp tilted at 45 degrees right away.
				RotateAnimation ani = new RotateAnimation(0, 45);
				ani.setDuration(0);
				ani.setFillAfter(true);
				taskCompleteImg.startAnimation(ani);
			}
		}
		return taskContentView;
	}

	/**
	 * Handles messages from both logic objects on the looper the Handler was created on. These are
	 * task list replies, task reward success or failure, daily list replies and daily reward
	 * receipts.
	 */
	private Handler mHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == NotificationConst.N_TASK_LIST){
				List<TaskData> dataList = (List<TaskData>) msg.obj;
				// The first reply's list becomes mTaskDataList and is the same list given to the
				// adapter. Later replies refill it in place, so notifyDataSetChanged shows the new
				// contents without building a new adapter.
				if(mTaskDataList == null){
					mTaskDataList = dataList;
				}
				else {
					mTaskDataList.clear();
					mTaskDataList.addAll(dataList);
				}
				// In pay-task mode only the first task with type 2 is shown, with its back button
				// hidden so the list cannot be reached. The early return skips adapter setup and
				// the mCurId lookup. If no type 2 task exists, nothing is shown.
				if (mMode == 1){
					for (TaskData td : mTaskDataList){
						if (td.getTaskType() == 2){
							flipperNext(getTaskContentView(td), getDetailFooter(td.getStatus() != 0));
							getBackButton().setVisibility(View.INVISIBLE);
							isInContentView = true;
							break;
						}
					}
					return;
				}
				if(null == mAdapter){
					mAdapter = new TaskListAdapter(R.layout.task_list_item, new TaskListAdapterDataBinder(), mTaskDataList);
					mListView.setOnItemClickListener(mAdapter);
					mListView.setAdapter(mAdapter);
				}else{
					mAdapter.notifyDataSetChanged();
				}
				getTitleView().setText(mTaskTitle);
				

				//查看指定任务详情
				if (mCurId != 0){
					int index = 0;
					for (TaskData td : mTaskDataList){
						if (td.getTaskId() == mCurId){
							break;
						}
						index++;
					}
					if (index < mTaskDataList.size()){
						currentFocusedIndex = index;
						isInContentView = true;
						if(mIsTaskV2){
							flipperNext(getTaskContentView(mTaskDataList.get(index)));
						}else{
							flipperNext(getTaskContentView(mTaskDataList.get(index)), getDetailFooter(mTaskDataList.get(index).getStatus() != 0));
						}
					}					
				}
			}
			else if(msg.what == NotificationConst.N_TASK_REWARD_SUCCESS){
				GameMusic.getInstance().playLotter();
				// Relies on currentFocusedIndex still pointing at the task whose reward was
				// requested. A list refresh between the request and this reply could shift that
				// position.
				final TaskData taskData = mTaskDataList.get(currentFocusedIndex);
				int taskType = taskData.getTaskType();
				// Runs after the reward board is gone. It flips back to the list on the UI thread,
				// requests a fresh task list, and in forced newbie mode posts REWARD_GET to the
				// main looper so the tutorial advances only after that step.
				Runnable taskRun = new Runnable(){

					@Override
					public void run() {
						if(isInContentView){
							GameContext.getActivityInstance().runOnUiThread(new Runnable(){
								@Override
								public void run() {
									flipperBackAll();
								}
							});
						}
						mTaskLogic.csTaskList();
						if (CommonUtil.isForceNewBie()){
							Handler handler = new Handler(GameContext.getActivityInstance().getMainLooper());
							handler.post(new Runnable() {
								@Override
								public void run() {
									NewbieAutomata.getInstance().consumeActionAndTriggerNext("REWARD_GET");
								}
							});
						}
					}
					
				};
				if(1== taskType){
					// Type 1 rewards are also added to the local city resources, clamped to
					// storage, before the board is shown.
					increaseResource();
					DialogUtil.showRewardBoardAndGone(taskData.getReward(), taskRun);
				}else{
					DialogUtil.showRewardBoardAndGone(taskData.getRewardList(), taskRun);
				}
			}else if(msg.what == NotificationConst.N_TASK_REWARD_FAILURE){
				// On failure the dialog still returns to the list and reloads, so the shown status
				// matches the server again.
				DialogUtil.showConfrimAlertDlg(R.string.task_get_reward_failure);
				if(isInContentView){
					flipperBackAll();
				}
				mTaskLogic.csTaskList();
			}
			else if (msg.what == NotificationConst.N_ACTIVITY_DALIY_TASK_LIST){
				// mDaiyTaskListView is created in addTab, so this branch runs whenever tabs exist,
				// whichever tab is current.
				if(getCurrentIndex() == 1 || mDaiyTaskListView!=null){
					List<ActivityData> dataList = (List<ActivityData>) msg.obj;
					if(mDailyDataList == null){
						mDailyDataList = dataList;
					}
					else{
						mDailyDataList.clear();
						mDailyDataList.addAll(dataList);
					}
					if(null == mDailyTaskListAdapter){
						// The adapter is built with dataList, which on the first reply is the same
						// object as mDailyDataList, so later in-place refills reach it.
						mDailyTaskListAdapter = new DailyListAdapter(R.layout.daily_task_list_item, new DialyListAdapterDataBinder(), dataList);
						mDaiyTaskListView.setOnItemClickListener(mDailyTaskListAdapter);
						mDaiyTaskListView.setAdapter(mDailyTaskListAdapter);
					}else{
						mDailyTaskListAdapter.notifyDataSetChanged();
					}
					getTitleView().setText(mTaskTitle);
				}
			}
			//日常任务奖励成功
			else if(msg.what == NotificationConst.N_ACTIVITY_RECEIVE){
				// A received daily reward flips back, shows the reward board, and reloads the
				// daily list once the board is gone. It then sends message what=105 to the current
				// scene.
				flipperBackAll();
				DialogUtil.showRewardBoardAndGone((List<ActivityRewardData>)msg.obj, new Runnable(){

					@Override
					public void run() {
						mDailyTaskLogic.csDailyTaskList();
					}
					
				});
				Message message = new Message();
				message.what = 105;
				GameScene.getInstance().getCurrentScene().sendMessage(message);
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		// Only get_reward is handled. Both the v1 footer button and the v2 detail button use this
		// listener.
		switch(v.getId()){
		default:
			break;
		case R.id.get_reward:
			getTaskReward();
		}
	}
	
	/**
	 * Picks the request by the current tab. On tab 0, a type 1 task goes through the overflow
	 * check in getReward and any other type uses csRewardPayTasK. On tab 1 the daily reward is
	 * requested with the focused activity id. Each request is also logged as a click event.
	 */
	private void getTaskReward(){
		if (getCurrentIndex() == 0){
			if(mTaskDataList.get(currentFocusedIndex) != null){
				if(1 == mTaskDataList.get(currentFocusedIndex).getTaskType()){
					getReward();
				}else{
					mTaskLogic.csRewardPayTasK(mTaskDataList.get(currentFocusedIndex).getTaskId());
				}
				CloudAnalysisUitl.trackClickEvent("UI_Menu", "Task", "Normal", "GetReward", "id_" + mTaskDataList.get(currentFocusedIndex).getTaskId());
			}
		}
		else if (getCurrentIndex() == 1){
			// The daily branch guards against a null or empty list. The task branch assumes
			// mTaskDataList is already loaded.
			if (mDailyDataList != null && mDailyDataList.size() != 0 && mDailyDataList.get(currentFocusedIndex) != null){
				mDailyTaskLogic.csGetActivityReward(mDailyDataList.get(currentFocusedIndex).getId());
				CloudAnalysisUitl.trackClickEvent("UI_Menu", "Task", "Daily", "GetReward", "id_" + mDailyDataList.get(currentFocusedIndex).getId());
			}
		}
	}
	
	/**
	 * Adds each type 1 reward to the city's current stock and asks for confirmation if any result
	 * would exceed getMaxStore(). For example, wood 900 plus reward 200 against a max of 1000
	 * gives 1100, so the alert appears and only its positive button sends csRewardWithTaskId.
	 * Cancelling just dismisses.
	 */
	private void getReward(){
		CityInfoData cityInfo = AppData.getInstance().getCityInfo();
		double wood = cityInfo.getWood() + mTaskDataList.get(currentFocusedIndex).getReward().getWood();
		double stone = cityInfo.getStone() + mTaskDataList.get(currentFocusedIndex).getReward().getStone();
		double iron = cityInfo.getIron() + mTaskDataList.get(currentFocusedIndex).getReward().getIron();
		double crop = cityInfo.getCrop() + mTaskDataList.get(currentFocusedIndex).getReward().getCrop();
		boolean needAlert = false;
		if(wood > cityInfo.getMaxStore()){
			needAlert = true;
		}
		if(stone > cityInfo.getMaxStore()){
			needAlert = true;
		}
		if(iron > cityInfo.getMaxStore()){
			needAlert = true;
		}
		if(crop > cityInfo.getMaxStore()){
			needAlert = true;
		}
		if(needAlert){
			DialogUtil.showConfrimAlert(R.string.task_get_reward_overflow, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mTaskLogic.csRewardWithTaskId(mTaskDataList.get(currentFocusedIndex).getTaskId());
					dialog.dismiss();
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
		else{
			mTaskLogic.csRewardWithTaskId(mTaskDataList.get(currentFocusedIndex).getTaskId());
		}	
	}
	
	/**
	 * Updates local city resources after a successful type 1 reward, clamping each one to
	 * getMaxStore(). With wood 900, reward 200 and a max of 1000, wood becomes 1000 and the excess
	 * is dropped.
	 */
	private void increaseResource(){
        CityInfoData cityInfo = AppData.getInstance().getCityInfo();
        double wood = cityInfo.getWood() + mTaskDataList.get(currentFocusedIndex).getReward().getWood();
        double stone = cityInfo.getStone() + mTaskDataList.get(currentFocusedIndex).getReward().getStone();
        double iron = cityInfo.getIron() + mTaskDataList.get(currentFocusedIndex).getReward().getIron();
        double crop = cityInfo.getCrop() + mTaskDataList.get(currentFocusedIndex).getReward().getCrop();
        if(wood > cityInfo.getMaxStore()){
            wood = cityInfo.getMaxStore();
        }
        if(stone > cityInfo.getMaxStore()){
            stone = cityInfo.getMaxStore();
        }
        if(iron > cityInfo.getMaxStore()){
            iron = cityInfo.getMaxStore();
        }
        if(crop > cityInfo.getMaxStore()){
            crop = cityInfo.getMaxStore();
        }
        cityInfo.setWood(wood);
        cityInfo.setStone(stone);
        cityInfo.setIron(iron);
        cityInfo.setCrop(crop);
    }
	
	/**
	 * Binds one task row. v2 rows get a section header, a completion stamp, an arrow and a colour
	 * by status. v1 rows get a done or undone icon. Every row gets the debounced reward button and
	 * posted newbie actions.
	 */
	private class TaskListAdapterDataBinder implements CommonAdapterDataBinder{

		@Override
		public void bindView(final View view, final int position, Object obj) {
			final TaskData data = (TaskData) obj;
			ImageView statusIcon = (ImageView) view.findViewById(R.id.status_icon);
			TextView title = (TextView) view.findViewById(R.id.title);
			final Button getReward = (Button) view.findViewById(R.id.get_reward);
			LinearLayout categoryLayout = (LinearLayout) view.findViewById(R.id.category_layout);
			
			if (mIsTaskV2){
				TextView sectionTitle = (TextView) view.findViewById(R.id.category_text);
				// A header is shown when the task starts a section or is recommended. Otherwise it
				// is hidden and its text cleared, because rows are recycled and would keep a stale
				// title.
				if(data.isSectionStart() || data.isRecommend()){
					categoryLayout.setVisibility(View.VISIBLE);
					sectionTitle.setText(getSectionTitle(data));
				}else{
					categoryLayout.setVisibility(View.GONE);
					sectionTitle.setText("");
				}
				
				ImageView taskCompleteImg =  (ImageView) view.findViewById(R.id.task_complete_img);
				if(data.getStatus() == 0){
					taskCompleteImg.setVisibility(View.GONE);
				}else{
					Matrix matrix = new Matrix();
					// Rotate by -5 degrees, then scale to 0.7. On xlarge low-dpi screens a further
					// 0.6 is applied, for a total scale of 0.42.
					matrix.postRotate(-5);
					matrix.postScale(0.7f, 0.7f);
					if(CommonUtil.isXlargeAndLowDpi()){
						matrix.postScale(0.6f, 0.6f);
					}
					taskCompleteImg.setImageMatrix(matrix);
					taskCompleteImg.setVisibility(View.VISIBLE);
				}
				//根据任务完成情况显示小箭头
				ImageView arraw = (ImageView) view.findViewById(R.id.two_arraw);
				arraw.setVisibility(data.getStatus()==0?View.VISIBLE:View.GONE);
				
				//根据任务完成情况修改标题的颜色
				title.setTextColor(data.getStatus()==0?mContext.getResources().getColor(R.color.content_text_color):0xFFFFFF00);
				statusIcon.setVisibility(View.GONE);
				view.findViewById(R.id.task_list_item_layout_1).setBackgroundResource(R.drawable.ui_item_bg_1);
			}else{
				categoryLayout.setVisibility(View.GONE);
				
				view.setBackgroundResource(R.drawable.ui_item_bg_1);
				if(data.getStatus() == 0){
					statusIcon.setImageResource(R.drawable.task_no_a);
				}
				else{
					statusIcon.setImageResource(R.drawable.task_ok_a);
				}
			}
			
			getReward.setVisibility(data.getStatus() == 0 ? View.GONE : View.VISIBLE);
			getReward.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {	
					// The position is recorded before the debounce check, so a rejected click
					// still moves currentFocusedIndex.
					currentFocusedIndex = position;
					// Clicks less than 1500 ms after the last accepted one are ignored. For
					// example, an accepted click at 10000 ms blocks another at 11000 ms, but one
					// at 11500 ms passes.
					if(System.currentTimeMillis() - lastClickTimeIsMs >= 1500){
						lastClickTimeIsMs = System.currentTimeMillis();
						getTaskReward();
						if (CommonUtil.isForceNewBie()){
							NewbieAutomata.getInstance().consumeActionAndTriggerNext("CLICK_GET_REWARD");
						}
					}
				}
			});
			title.setText(data.getTitle());
			// Posted so the view has been laid out before its screen position is read. It points
			// the guide at the reward button when the current task status is 1, and otherwise at
			// the row itself.
			if(Newbie.getInstance().isNewbie() && mMode == MODE_DEFAULT){
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Point p = null;
						View goeview = null;
						if(AppData.getInstance().getCityInfo().getCurrentTaskStatus() == 1){
							p = FormulaUtil.getPositionForView(getReward);
							goeview = getReward;
						}
						else{
							p = FormulaUtil.getPositionForView(view);
							goeview = view;
						}
						if (!CommonUtil.isForceNewBie()){
							Newbie.getInstance().triggerNewbie(AppData.getInstance().getCityInfo().getCurrentTask(), p, goeview, null);
						}
					}
				});
			} 
			// Posted on every bind, so NewbieAutomata receives ENTER_TASK_DIALOG once per bound
			// row. It only moves on when its current state expects that action.
			mHandler.post(new Runnable(){
				@Override
				public void run() {
					DebugLog.i("cctest", "enter task");
					NewbieAutomata nba = NewbieAutomata.getInstance();
					nba.consumeActionAndTriggerNext("ENTER_TASK_DIALOG");
				}
			});
		}
		
	}
	
	private class TaskListAdapter extends CommonListAdapter<TaskData> implements AdapterView.OnItemClickListener{

		public TaskListAdapter(int resourceId, CommonAdapterDataBinder dataBinder, List<TaskData> data) {
			super(resourceId, dataBinder, data);
		}

		/**
		 * Opens the task detail. v2 passes no footer because the v2 detail layout holds its own
		 * reward button. In v1 the footer button is enabled only for done tasks.
		 */
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
			currentFocusedIndex = position;			
			if(mIsTaskV2){
				flipperNext(getTaskContentView((TaskData) getItem(position)));
			}else{
				flipperNext(getTaskContentView((TaskData) getItem(position)), getDetailFooter(((TaskData) getItem(position)).getStatus() != 0));
			}
			isInContentView = true;
			if(Newbie.getInstance().isNewbie() && mMode == MODE_DEFAULT && !CommonUtil.isForceNewBie()){
				Newbie.getInstance().triggerNewbie(AppData.getInstance().getCityInfo().getCurrentTask(), FormulaUtil.getPositionForView(getCloseBtn()), getCloseBtn(), null);
			}
			DebugLog.i("cctest5", "a is called");
			NewbieAutomata.getInstance().consumeActionAndTriggerNext("CLICK_TASK");
			// FLIPPER_DONE is sent 200 ms later on the main looper, after CLICK_TASK, so the
			// tutorial moves from 04_FLIPPING only once the flip has had time to run.
			Handler handler = new Handler(GameContext.getActivityInstance().getMainLooper());
			handler.postDelayed(new Runnable(){
				@Override
				public void run() {
					NewbieAutomata.getInstance().consumeActionAndTriggerNext("FLIPPER_DONE");
				}
			}, 200);
		}
		
	}
	
	/**
	 * Builds the daily task detail from the v1 task_content layout. Reward entries come from
	 * getRewardMap() and are followed by prestige, money and gold when each is above 0. The
	 * free-text reward is used only if nothing else was added.
	 */
	private View getDailyTaskContentView(ActivityData data){
		View taskContentView = LayoutInflater.from(mContext).inflate(R.layout.task_content, null);
		LinearLayout rewardLayout = (LinearLayout) taskContentView.findViewById(R.id.reward_layout);
		TextView target = (TextView) taskContentView.findViewById(R.id.target);
		TextView status = (TextView) taskContentView.findViewById(R.id.status);
		TextView content = (TextView) taskContentView.findViewById(R.id.content);
		LinearLayout itemLayout = (LinearLayout) taskContentView.findViewById(R.id.items_layout);
		target.setText(data.getTitle());
		status.setText(data.getRewardCount() <= 0 ? R.string.task_undo : R.string.task_done);
		content.setText(data.getRule());
		float ratio = AppData.getInstance().getSystemData().getScaleWidth();
		// Icons are scaled by the screen width ratio. A ratio of 1.5 gives 60 pixel icons.
		int iconSize = (int) (40 * ratio);
		Map<Integer, Integer> map = data.getRewardMap();
		if(!map.isEmpty()){
			Set<Integer> keys = map.keySet();
			Iterator<Integer> iter = keys.iterator();
			while(iter.hasNext()){
				int bagItemType = iter.next();
				int count = map.get(bagItemType);
				ImageView icon = new ImageView(mContext);
				icon.setImageResource(BagDataHelper.getBagItemDrawableId(bagItemType));
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconSize, iconSize);
				rewardLayout.addView(icon, params);
				TextView text = new TextView(mContext);
				text.setTextAppearance(mContext, R.style.DialogTextH2);
				text.setText("x" + count);
				rewardLayout.addView(text);
			}
		}
		if(data.getRewardPrestige() > 0){
			ImageView icon = new ImageView(mContext);
			icon.setImageResource(R.drawable.icon_prestige);
			rewardLayout.addView(icon);
			TextView text = new TextView(mContext);
			text.setTextAppearance(mContext, R.style.DialogTextH2);
			text.setText("x" + data.getRewardPrestige());
			rewardLayout.addView(text);
		}
		if(data.getRewardMoney() > 0){
			ImageView icon = new ImageView(mContext);
			icon.setImageResource(R.drawable.res_money);
			// The money icon uses a fixed 40 by 40 size, while the other map icons use iconSize.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(40, 40);
			rewardLayout.addView(icon, params);
			TextView text = new TextView(mContext);
			text.setTextAppearance(mContext, R.style.DialogTextH2);
			text.setText("x" + data.getRewardMoney());
			rewardLayout.addView(text);
		}
		if(data.getRewardGold() > 0){
			ImageView icon = new ImageView(mContext);
			icon.setImageResource(R.drawable.icon_gold);
			rewardLayout.addView(icon);
			TextView text = new TextView(mContext);
			text.setTextAppearance(mContext, R.style.DialogTextH2);
			text.setText("x" + data.getRewardGold());
			rewardLayout.addView(text);
		}
		// The child count is checked after all numeric rewards are added, so getRewardText()
		// appears only when the map was empty and prestige, money and gold were all 0 or below.
		if(rewardLayout.getChildCount() == 0 && !TextUtils.isEmpty(data.getRewardText())){
			TextView text = new TextView(mContext);
			text.setTextAppearance(mContext, R.style.DialogTextH2);
			text.setText(data.getRewardText());
			rewardLayout.addView(text);
		}
		// "H" type activities show the progress of collected items
		if("H".equals(data.getType())){
			itemLayout.setVisibility(View.VISIBLE);
			List<ActivityData.DailyItem> collectedItems = data.getCollectedItems();
			Iterator<ActivityData.DailyItem> itemIter = collectedItems.iterator();
			while(itemIter.hasNext()){
				ActivityData.DailyItem item = itemIter.next();
				ImageView icon = new ImageView(mContext);
				icon.setImageResource(BagDataHelper.getBagItemDrawableId(item.getBagItemType()));
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconSize, iconSize);
				itemLayout.addView(icon, params);
				TextView text = new TextView(mContext);
				text.setTextAppearance(mContext, R.style.DialogTextH2);
				text.setText(item.getCurrentCount() + "/" + item.getNeedCount());
				itemLayout.addView(text);
			}
		}
		return taskContentView;
	}
	
	//日常任务
	private ListView mDaiyTaskListView;
	private List<ActivityData> mDailyDataList;
	private DailyListAdapter mDailyTaskListAdapter;
	private ActivityLogic mDailyTaskLogic;
	
	private class DailyListAdapter extends CommonListAdapter<ActivityData> implements AdapterView.OnItemClickListener{

		public DailyListAdapter(int resourceId, CommonAdapterDataBinder dataBinder,
				List<ActivityData> data) {
			super(resourceId, dataBinder, data);
		}
		
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long id) {
			currentFocusedIndex = position;
			// A daily task counts as complete when getRewardCount() is above 0, which enables the
			// footer's reward button.
			flipperNext(getDailyTaskContentView((ActivityData) getItem(position)), getDetailFooter(((ActivityData)getItem(position)).getRewardCount() > 0));
			isInContentView = true;
		}

	}
	
	/**
	 * Binds a daily row. Rows with a reward pending show the reward button. Rows with none show
	 * progress for the collected items and, if getDailyConditionNeed() is positive, a have/need
	 * counter.
	 */
	private class DialyListAdapterDataBinder implements CommonAdapterDataBinder{
		@Override
		public void bindView(final View view, final int position, Object obj) {
			final ActivityData data = (ActivityData) obj;
			ImageView statusIcon = (ImageView) view.findViewById(R.id.status_icon);
			TextView title = (TextView) view.findViewById(R.id.title);
			Button getReward = (Button) view.findViewById(R.id.get_reward);
			LinearLayout itemLayout = (LinearLayout) view.findViewById(R.id.items_layout);
			getReward.setVisibility(data.getRewardCount() <= 0 ? View.GONE : View.VISIBLE);
			itemLayout.setVisibility(data.getRewardCount() <= 0 ? View.VISIBLE : View.GONE);
			getReward.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					currentFocusedIndex = position;
					getTaskReward();
				}
			});
			if(data.getRewardCount() <= 0){
				statusIcon.setImageResource(R.drawable.task_no_a);
			}
			else{
				statusIcon.setImageResource(R.drawable.task_ok_a);
			}
			title.setText(data.getTitle());

			// Rows are recycled, so the old progress views are removed before new ones are added.
			itemLayout.removeAllViews();
			if(data.getRewardCount() <= 0){
				float iconSize = mContext.getResources().getDimension(R.dimen.daily_task_item_size);
				List<ActivityData.DailyItem> itemList = data.getCollectedItems();
				Iterator<ActivityData.DailyItem> iter = itemList.iterator();
				while(iter.hasNext()){
					ActivityData.DailyItem item = iter.next();
					ImageView image = new ImageView(mContext);
					image.setImageResource(BagDataHelper.getBagItemDrawableId(item.getBagItemType()));
					int size = (int) (iconSize * AppData.getInstance().getSystemData().getScaleWidth());
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
					itemLayout.addView(image, params);
					TextView textView = new TextView(mContext);
					textView.setTextAppearance(mContext, R.style.DialogTextH2);
					// Caps the shown count at the needed count by writing back into the item. For
					// example, need 5 and current 7 stores 5 and shows "5/5".
					if(item.getNeedCount() <= item.getCurrentCount()){
						item.setCurrentCount(item.getNeedCount());
					}
					textView.setText(item.getCurrentCount() + "/" + item.getNeedCount());
					itemLayout.addView(textView);
				}
				if(data.getDailyConditionNeed() > 0){
					TextView textView = new TextView(mContext);
					textView.setTextAppearance(mContext, R.style.DialogTextH2);
					textView.setText(data.getDailyConditionHave() + "/" + data.getDailyConditionNeed());
					itemLayout.addView(textView);
				}
			}
		}
		
	}
	
	@Override
	protected String getBuildingDesp(){
		return "task";
	}
	
	@Override
	public void flipperBackAll() {
		// changeBackground(false) runs after the base flip-back, so the background is reset for
		// the list view.
		super.flipperBackAll();
		changeBackground(false);
	}
	
	private View getDetailFooter(boolean isComplete){
		View footerDetailView = LayoutInflater.from(mContext).inflate(R.layout.task_footer, null);
		// Each footer replaces mGetReward, so the field always refers to the most recently built
		// footer's button.
		mGetReward = (Button) footerDetailView.findViewById(R.id.get_reward);
		mGetReward.setOnClickListener(this);
		if(isComplete){
			mGetReward.setEnabled(true);
		}
		else{
			mGetReward.setEnabled(false);
		}
		return footerDetailView;
	}
	
	private String getSectionTitle(TaskData taskData){
		// A recommended task shows the recommend title whatever its category. Otherwise categories
		// 1, 2 and 3 map to city, resource and military, and any other value gives an empty title.
		String title = taskData.isRecommend()?mContext.getString(R.string.task_recommend)
				:taskData.getCategory()==1?mContext.getString(R.string.task_category_city)
				:taskData.getCategory()==2?mContext.getString(R.string.task_category_resource)
				:taskData.getCategory()==3?mContext.getString(R.string.task_category_military):"";
		return title;
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		// The opened flag in AppData is cleared on dismiss and set on show, so other code can
		// check whether this dialog is up.
		AppData.getInstance().setTaskDialogOpened(false);
	}
	
	@Override
	public void show() {
		super.show();
		AppData.getInstance().setTaskDialogOpened(true);
	}
	
	/**
	 * Task id to open directly when the next task list arrives. 0 means none, and it must be set
	 * before that list reply is handled.
	 */
	private int mCurId;
	public void setCurTaskId(int curId){
		mCurId = curId;
	}


}
