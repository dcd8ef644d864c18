/*
 * Abstract Android view that shows the game's timed queues (building, training, science and
 * marching) as rows in a collapsible panel with four tabs. The constructor wires the tab buttons
 * and registers for two notification-center messages. When shouldShowTickList() is true, it also
 * gives TickManager a TickViewResponser and seeds the queue, either from ticks TickManager already
 * holds or from the city info's tips. Each row gets its own TickManager observer that moves its
 * progress bar and countdown and removes the row on finish; refreshTickTabList() recomputes which
 * rows show and the badge counts after every change. onViewRemoved() drops the notification
 * observers and unrigisterAllObservers() drops the per-row tick observers.
 */
package com.lorvorix.empire.common.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.lorvorix.empire.R;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.manager.NotificationCenter;
import com.lorvorix.empire.common.manager.TickManager;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.DateUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.common.util.FormulaUtil;
import com.lorvorix.empire.core.view.AbstractView;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.UpgradeData;

import java.util.ArrayList;
import java.util.List;

/**
 * 队列
 */
public abstract class AbsTickShowView extends AbstractView {
	private static final String TAG = "AbsTickShowView";

	/**
	 * Holds one inflated row per queue entry; each row's tag is its tab type as an Integer, which
	 * refreshTickTabList casts back when it counts and filters rows.
	 */
	private LinearLayout tickListLayout;
	/**
	 * The panel that slides in and out; its isShown() state decides whether hideQueueUi and
	 * ShowQueueUi animate at all.
	 */
	private FrameLayout queueLayout;

	private ImageButton mTabBtnBuilding;
	private ImageButton mTabBtnTrain;
	private ImageButton mTabBtnScience;
	private ImageButton mTabBtnMarching;

	private TextView mTabTipsBuilding;
	private TextView mTabTipsTrain;
	private TextView mTabTipsScience;
	private TextView mTabTipsMarching;//行军提示

	/**
	 * The hide button is visible only while the panel is open; for the show button, its parent
	 * view is toggled rather than the button itself.
	 */
	private View queueBtnHide;
	private View queueBtnShow;

	/**
	 * Used for string resources, the row inflater and the animation interpolator.
	 */
	private Context mContext;
	/**
	 * Created in the constructor, so it posts to the looper of the thread that builds the view;
	 * row observers use it so row removal runs there, whatever thread calls onFinish.
	 */
	private Handler mUIHandler;
	/**
	 * Every observer registered by bindItem, kept so unrigisterAllObservers can unregister them;
	 * each observer removes itself when its tick finishes.
	 */
	private List<TickManager.TickObserver> mObserverCache;
	/**
	 * Created only when shouldShowTickList() returns true, otherwise it stays null.
	 */
	private TickViewResponser tickViewResponser;
	/**
	 * Analytics category, "city" for ControlView instances and "map" otherwise, passed to the
	 * click-tracking calls.
	 */
	private String logCatorgy;

	/**
	 * Order matters here: the tab buttons and badge views must be loaded before any row is added,
	 * because adding a row calls refreshTickTabList, which reads them. shouldShowTickList is
	 * overridable but called from this constructor, so a subclass override runs before that
	 * subclass's own field initialisers.
	 */
	public AbsTickShowView(Context activity) {
		super(activity);
		mContext = activity;
		mUIHandler = new Handler();

		NotificationCenter.sharedNotifCenter().addObserver(this,"onMilitaryCallback", "msg_military_callback", null);
		NotificationCenter.sharedNotifCenter().addObserver(this,"onMarchCancel", "msg_march_cancel", null);
		mObserverCache = new ArrayList<TickManager.TickObserver>();
		if (this instanceof ControlView) {
			logCatorgy = "city";
		} else {
			logCatorgy = "map";
		}
		loadAbMenuUI_TabTick();

		// tips: 是否应该显示队列
		if (shouldShowTickList()) {
			tickViewResponser = new TickViewResponser();
			TickManager.getInstance().setTickListView(tickViewResponser); // 注册队列列表回调

			// With live ticks in TickManager, rows are rebuilt from them directly. Otherwise the
			// city info's tips are only fed into TickManager, and rows appear only if TickManager
			// reports those ticks back through the registered responser.
			if (TickManager.getInstance().hasTimerTick()) {
				initTickData();
			} else {
				List<UpgradeData> list = AppData.getInstance().getCityInfo().getTips();
				// A null or empty tips list seeds nothing.
				if (list != null && list.size() > 0) {
					initTickData(list);
				}
			}
		}
	}

	/**
	 * Removes only the two notification observers added in the constructor; per-row TickManager
	 * observers stay registered until unrigisterAllObservers is called.
	 */
	public void onViewRemoved() {
		NotificationCenter.sharedNotifCenter().removeObserver(this, "msg_military_callback");
		NotificationCenter.sharedNotifCenter().removeObserver(this, "msg_march_cancel");
	}

	/**
	 * Adds a row for each entry returned by getAllTipData that passes isNeedAddTick; a null list
	 * means no rows.
	 */
	private void initTickData() {
		// add management info
		List<UpgradeData> list = TickManager.getInstance().getAllTipData();
		if (list == null) {
			return;
		}

		for (UpgradeData data : list) {
			addTickData(data);
		}
	}

	/**
	 * 将城市信息中的队列数据加入TickManager
	 */
	private void initTickData(List<UpgradeData> list) {
		// Unlike the no-argument overload, this adds no rows itself; it only hands each entry to
		// TickManager.
		for (UpgradeData data : list) {
			TickManager.getInstance().addNewTick(data);
		}
	}

	/**
	 * Subclass hook; when it returns false no responser is registered and no queue is seeded,
	 * though the tab buttons are still wired.
	 */
	protected boolean shouldShowTickList() {
		return true;
	}

	@Override
	protected void parseUI() {
		tickListLayout = (LinearLayout) findViewById(R.id.tick_list_layout);
		queueLayout = (FrameLayout) findViewById(R.id.tick_frame_layout);
		queueBtnHide = findViewById(R.id.queue_btn_hide);
		queueBtnShow = findViewById(R.id.queue_btn_show);

		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (R.id.queue_btn_hide == v.getId()) {
					CloudAnalysisUitl.trackClickEventCheckFirst("UI_Menu","queue_btn_hide", logCatorgy);
					hideQueueUi();
				} else if (R.id.queue_btn_show == v.getId()) {
					CloudAnalysisUitl.trackClickEventCheckFirst("UI_Menu","queue_btn_show", logCatorgy);
					ShowQueueUi(-1);
				}
			}
		};

		queueBtnHide.setOnClickListener(onClickListener);
		queueBtnShow.setOnClickListener(onClickListener);
	}

	/**
	 * Unregisters every observer still cached; observers that already finished removed themselves
	 * in onFinish. The cache itself is not cleared.
	 */
	public void unrigisterAllObservers() {
		for (TickManager.TickObserver ob : mObserverCache) {
			TickManager.getInstance().unregisterObserver(ob);
		}
	}
	
	/**
	 * Inflates and binds the row first, so the refresh that follows already counts it in the tab
	 * badges and visibility.
	 */
	private void addTickItemView(UpgradeData d){
		bindTickItem_tabPannel(d);
		refreshTickTabList();
	}

	/**
	 * Sets the row's text and colour, then registers an observer under the entry's type that moves
	 * the progress bar on a 0 to 1000 scale and updates the countdown text on every tick.
	 */
	private void bindItem(final UpgradeData d, final View view) {
		final TextView discription = (TextView) view.findViewById(R.id.discription);
		discription.setText(getTickString(d));
		final TextView countDownText = (TextView) view.findViewById(R.id.countdownText);
		if ((d.getMoveType() > 0)
				|| (d.getType() >= 150 && d.getType() <= 199)) { // 撤退和行军（150~199）都要标红
			discription.setTextColor(0xffff0000);
			countDownText.setTextColor(0xffff0000);
		}
		final ProgressBar prgbar = (ProgressBar) view.findViewById(R.id.progress_queue_item);

		// A maximum of 1000 gives the bar a resolution of 0.1 percent of the entry's total time.
		prgbar.setMax(1000);
		prgbar.setProgress(0);

		TickManager.UnionKeyObserver ob = new TickManager.UnionKeyObserver() {
			public void onTick(long millisUntilFinished) {
				// getTime() is in seconds and is converted to milliseconds. Example: a 60 s entry
				// with 15000 ms left gives total 60000 and prg = 1000*15000/60000 = 250, so the
				// bar shows 750 of 1000.
				long total = d.getTime() * 1000;
				int prg = (int) ((1000 * millisUntilFinished) / total);

				prgbar.setProgress(1000 - prg);
				countDownText.setText(DateUtil.changeMillisToTime(millisUntilFinished));
			}

			// Removes the row on the handler's thread, refreshes the tabs, and closes the panel
			// once no rows remain; the observer then drops itself from the cache.
			public void onFinish() {
				mUIHandler.post(new Runnable() {

					@Override
					public void run() {
						tickListLayout.removeView(view);
						refreshTickTabList();

						// 队列为空：主动关闭队列
						if (tickListLayout.getChildCount() == 0) {
							hideQueueUi();
						}
					}
				});

				mObserverCache.remove(this);
			}

			public void onStart(int time) {
			}

			// Identifies this observer by the entry's id, alongside the type it is registered
			// under.
			public int getId() {
				return d.getId();
			}
		};

		TickManager.getInstance().registerObserver(ob, d.getType());
		// The add is synchronized on the cache list itself.
		synchronized (mObserverCache) {
			mObserverCache.add(ob);
		}
	}
	
	/**
	 * Wraps the name in brackets and appends the status and two spaces, e.g. name "Barracks(Lv3)"
	 * and status "Upgrading" give "[ Barracks(Lv3) ] Upgrading  ".
	 */
	private String getTickText(String name,String status){
		return new StringBuilder().append("[ ").append(name).append(" ] ").append(status).append("  ").toString();

	}

	/**
	 * Builds a row's label from its type. Types 0 to 18 and 31 are buildings, shown with the level
	 * being reached (current level + 1). Types 20 to 23 are techs, 100 to 107 are units shown with
	 * their amount, and 150 to 162 are march entries. Types 150, 151, 158, 161 and 162 also post
	 * "msg_military_info_arrives" each time their label is built.
	 */
	private String getTickString(UpgradeData data) {
		StringBuilder builder = null;
		String name = null;
		String status=null;
		switch (data.getType()) {
		// building
		case 0:
			// Example: a city hall at level 4 gives "(Lv5)" after the name.
			builder = new StringBuilder(mContext.getString(R.string.city_hall_text))
					.append("(Lv").append(AppData.getInstance().getCityInfo().getCityHall() + 1).append(")");
			name = builder.toString();
			status=mContext.getString(R.string.tick_upgrading);
			break;
		case 1:
			// Cases 1 to 4 append the cropland slot number after the name, then that slot's next
			// level; the lumber, iron and stone cases repeat this pattern for their four slots
			// each.
			builder = new StringBuilder(mContext.getString(R.string.corn_text)).append(1).append("(Lv")
					.append(AppData.getInstance().getCityInfo().getCropland1Lv() + 1).append(")");
			name = builder.toString();
			status=mContext.getString(R.string.tick_upgrading);

			break;
		case 2:
			builder = new StringBuilder(mContext.getString(R.string.corn_text)).append(2).append("(Lv")
					.append(AppData.getInstance().getCityInfo().getCropland2Lv() + 1).append(")");
			name = builder.toString();
			status=mContext.getString(R.string.tick_upgrading);

			break;
		case 3:
			builder = new StringBuilder(mContext.getString(R.string.corn_text)).append(3).append("(Lv")
					.append(AppData.getInstance().getCityInfo().getCropland3Lv() + 1).append(")");
			name = builder.toString();
			status=mContext.getString(R.string.tick_upgrading);

			break;
		case 4:
			builder = new StringBuilder(mContext.getString(R.string.corn_text)).append(4).append("(Lv")
					.append(AppData.getInstance().getCityInfo().getCropland4Lv() + 1).append(")");
			name = builder.toString();
			status=mContext.getString(R.string.tick_upgrading);

			break;
		case 5:
			builder = new StringBuilder(mContext.getString(R.string.wood_field_text)).append(1).append("(Lv")
					.append(AppData.getInstance().getCityInfo().getLumberMill1Lv() + 1).append(")");
			name = builder.toString();
			status=mContext.getString(R.string.tick_upgrading);

			break;
		case 6:
			builder = new StringBuilder(mContext.getString(R.string.wood_field_text)).append(2).append("(Lv")
					.append(AppData.getInstance().getCityInfo().getLumberMill2Lv() + 1).append(")");
			name = builder.toString();
			status=mContext.getString(R.string.tick_upgrading);

			break;
		case 7:
			builder = new StringBuilder(mContext.getString(R.string.wood_field_text)).append(3).append("(Lv")
					.append(AppData.getInstance().getCityInfo().getLumberMill3Lv() + 1).append(")");
			name = builder.toString();
			status=mContext.getString(R.string.tick_upgrading);

			break;
		case 8:
			builder = new StringBuilder(mContext.getString(R.string.wood_field_text)).append(4).append("(Lv")
					.append(AppData.getInstance().getCityInfo().getLumberMill4Lv() + 1).append(")");
			name = builder.toString();
			status=mContext.getString(R.string.tick_upgrading);

			break;
		case 9:
			builder = new StringBuilder(mContext.getString(R.string.iron_mines_text)).append(1).append("(Lv")
					.append(AppData.getInstance().getCityInfo().getIronMine1Lv() + 1).append(")");
			name = builder.toString();
			status=mContext.getString(R.string.tick_upgrading);

			break;
		case 10:
			builder = new StringBuilder(mContext.getString(R.string.iron_mines_text)).append(2).append("(Lv")
					.append(AppData.getInstance().getCityInfo().getIronMine2Lv() + 1).append(")");
			name = builder.toString();
			status=mContext.getString(R.string.tick_upgrading);

			break;
		case 11:
			builder = new StringBuilder(mContext.getString(R.string.iron_mines_text)).append(3).append("(Lv")
					.append(AppData.getInstance().getCityInfo().getIronMine3Lv() + 1).append(")");
			name = builder.toString();
			status=mContext.getString(R.string.tick_upgrading);

			break;
		case 12:
			builder = new StringBuilder(mContext.getString(R.string.iron_mines_text)).append(4).append("(Lv")
					.append(AppData.getInstance().getCityInfo().getIronMine4Lv() + 1).append(")");
			name = builder.toString();
			status=mContext.getString(R.string.tick_upgrading);

			break;
		case 13:
			builder = new StringBuilder(mContext.getString(R.string.stone_mines_text)).append(1).append("(Lv")
					.append(AppData.getInstance().getCityInfo().getStoneMine1Lv() + 1).append(")");
			name = builder.toString();
			status=mContext.getString(R.string.tick_upgrading);

			break;
		case 14:
			builder = new StringBuilder(mContext.getString(R.string.stone_mines_text)).append(2).append("(Lv")
					.append(AppData.getInstance().getCityInfo().getStoneMine2Lv() + 1).append(")");
			name = builder.toString();
			status=mContext.getString(R.string.tick_upgrading);

			break;
		case 15:
			builder = new StringBuilder(mContext.getString(R.string.stone_mines_text)).append(3).append("(Lv")
					.append(AppData.getInstance().getCityInfo().getStoneMine3Lv() + 1).append(")");
			name = builder.toString();
			status=mContext.getString(R.string.tick_upgrading);

			break;
		case 16:
			builder = new StringBuilder(mContext.getString(R.string.stone_mines_text)).append(4).append("(Lv")
					.append(AppData.getInstance().getCityInfo().getStoneMine4Lv() + 1).append(")");
			name = builder.toString();
			status=mContext.getString(R.string.tick_upgrading);

			break;
		case 17:
			builder = new StringBuilder(mContext.getString(R.string.barracks_text)).append("(Lv")
					.append(AppData.getInstance().getCityInfo().getBarracksLv() + 1).append(")");
			name = builder.toString();
			status=mContext.getString(R.string.tick_upgrading);

			break;
		case 18:
			builder = new StringBuilder(mContext.getString(R.string.warehouse_text)).append("(Lv")
			.append(AppData.getInstance().getCityInfo().getWarehouse() + 1).append(")");
			name = builder.toString();
			status=mContext.getString(R.string.tick_upgrading);

			break;
		// techs
		case 20:
			// Tech names come from format string resources that take the next level as their
			// argument.
			name = mContext.getString(R.string.tech_wood,
					AppData.getInstance().getCityInfo().getWoodCuttingLv() + 1);
			status=mContext.getString(R.string.tick_upgrading);

			break;
		case 21:
			name = mContext.getString(R.string.tech_stone,
					AppData.getInstance().getCityInfo().getDiggingLv() + 1);
			status=mContext.getString(R.string.tick_upgrading);

			break;
		case 22:
			name = mContext.getString(R.string.tech_iron,
					AppData.getInstance().getCityInfo().getSmeltingLv() + 1);
			status=mContext.getString(R.string.tick_upgrading);

			break;
		case 23:
			name = mContext.getString(R.string.tech_crop,
					AppData.getInstance().getCityInfo().getPlantingLv() + 1);
			status=mContext.getString(R.string.tick_upgrading);

			break;
		case 31:
			builder = new StringBuilder(mContext.getString(R.string.walls_text)).append("(Lv")
					.append(AppData.getInstance().getCityInfo().getCitywall() + 1).append(")");
			name = builder.toString();
			status=mContext.getString(R.string.tick_upgrading);

			break;
		// soldier
		case 100:
			// Units show the amount after " × ", e.g. an amount of 20 gives name plus " × 20".
			builder = new StringBuilder(mContext.getString(R.string.soldier_1)).append(" × ").append(data.getAmount());
			
			name = builder.toString();
			status=mContext.getString(R.string.tick_training);

			break;
		case 101:
			builder = new StringBuilder(mContext.getString(R.string.soldier_2)).append(" × ").append(data.getAmount());
			
			name = builder.toString();
			status=mContext.getString(R.string.tick_training);

			break;
		case 102:
			builder = new StringBuilder(mContext.getString(R.string.soldier_3)).append(" × ").append(data.getAmount());
			
			name = builder.toString();
			status=mContext.getString(R.string.tick_training);

			break;
		case 103:
			builder = new StringBuilder(mContext.getString(R.string.soldier_4)).append(" × ").append(data.getAmount());
			
			name = builder.toString();
			status=mContext.getString(R.string.tick_training);

			break;
		case 104:
			builder = new StringBuilder(mContext.getString(R.string.facility_1)).append(" × ").append(data.getAmount());
			
			name = builder.toString();
			status=mContext.getString(R.string.tick_building);

			break;
		case 105:
			builder = new StringBuilder(mContext.getString(R.string.facility_2)).append(" × ").append(data.getAmount());
			
			name = builder.toString();
			status=mContext.getString(R.string.tick_building);

			
			break;
		case 106:
			builder = new StringBuilder(mContext.getString(R.string.facility_3)).append(" × ").append(data.getAmount());
			
			name = builder.toString();
			status=mContext.getString(R.string.tick_building);

			break;
		case 107:
			builder = new StringBuilder(mContext.getString(R.string.facility_4)).append(" × ").append(data.getAmount());

			name = builder.toString();
			status=mContext.getString(R.string.tick_building);

			break;
		// tips-map
		case 150:
			// Posting here is a side effect of building the label, so it fires whenever a row of
			// this type is bound.
			NotificationCenter.sharedNotifCenter().postNotification("msg_military_info_arrives",null);
			name = mContext.getString(R.string.march_marching);
			status=mContext.getString(R.string.tick_march_time);

			break;
		case 151:
			NotificationCenter.sharedNotifCenter().postNotification(
					"msg_military_info_arrives", null);
			name = mContext.getString(R.string.march_occupying);
			status=mContext.getString(R.string.tick_march_time);

			break;
		case 152:
			name = mContext.getString(R.string.march_hunting);
			status=mContext.getString(R.string.tick_march_time);

			break;
		case 153:
			name = mContext.getString(R.string.map_dispatch);
			status=mContext.getString(R.string.tick_march_time);
			break;
		case 154:
			name = mContext.getString(R.string.map_callback_attack);
			status=mContext.getString(R.string.tick_march_time);

			break;
		case 155:
			name = mContext.getString(R.string.map_callback_occupy);
			status=mContext.getString(R.string.tick_march_time);

			break;
		case 156:
			name = mContext.getString(R.string.map_callback_hunt);
			status=mContext.getString(R.string.tick_march_time);

			break;
		case 157:
			name = mContext.getString(R.string.map_giveup_occupy);
			status=mContext.getString(R.string.tick_march_time);
			break;
		case 158:
			if (TextUtils.isEmpty(data.getUsername())) { // 玩家名字为空：不知道被谁攻击了
				name = mContext.getString(R.string.map_march_attacked_2);
			} else {
				// Takes the attacker's name and the coordinates as format arguments.
				name = mContext.getString(R.string.map_march_attacked,
						data.getUsername(), data.getX(), data.getY());
			}
			
			NotificationCenter.sharedNotifCenter().postNotification(
					"msg_military_info_arrives", null);
			status=mContext.getString(R.string.tick_march_time);

			break;
		case 160:
			if (TextUtils.isEmpty(data.getUsername())) {
				name = mContext.getString(R.string.map_march_wild_attacked_2);
			} else {
				// Takes the attacker's name, x and y, then ox and oy, as format arguments.
				name = mContext.getString(R.string.map_march_wild_attacked,
						data.getUsername(), data.getX(), data.getY(),
						data.getOx(), data.getOy());
			}
			status=mContext.getString(R.string.tick_march_time);

			break;
		case 161:
			NotificationCenter.sharedNotifCenter().postNotification(
					"msg_military_info_arrives", null);
			name = mContext.getString(R.string.map_march_attack_robber);
			status=mContext.getString(R.string.tick_march_time);

			break;
		case 162:
			NotificationCenter.sharedNotifCenter().postNotification("msg_military_info_arrives",null);

			if (data.getX() == 0 && data.getY() == 0) { // 坐标为空：不显示具体坐标
				name = mContext.getString(R.string.map_march_attacked_by_robber, "");
			} else {
				// Example: x = 12 and y = 7 pass " (12,7) " as the format argument.
				name = mContext.getString(R.string.map_march_attacked_by_robber,
						(" (" + data.getX() + "," + data.getY() + ") "));
			}

			status=mContext.getString(R.string.tick_march_time);

			break;

		default:
			// Unknown types return "unknown" as is, without the bracket and status formatting.
			return "unknown";
		}

		return getTickText(name, status);
	}

	// 判断是否刷新某队列的显示或隐藏
	private boolean isNeedAddTick(UpgradeData tickData) {
		return tickData.getQueueTickTab_Type() == 0
				|| tickData.getQueueTickTab_Type() == 3
				|| tickData.getQueueTickTab_Type() == 2
				|| tickData.getQueueTickTab_Type() == 1;
	}

	private void addTickData(UpgradeData tickData) {
		if (!isNeedAddTick(tickData)) {
			return;
		}
		addTickItemView(tickData);
	}

	/**
	 * Inflates a row, tags it with its tab type, appends it to the list, binds it, then sets up
	 * the row's action button. On the marching tab the button is hidden (with no listener) when
	 * the march cannot be called back, and otherwise labelled as callback; the other tabs keep the
	 * layout's own label.
	 */
	private void bindTickItem_tabPannel(final UpgradeData data) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		final LinearLayout tickItem = (LinearLayout) inflater.inflate( R.layout.main_queue_tick_item, null);
		// This tag is what refreshTickTabList reads to filter and count rows; it must be an
		// Integer.
		tickItem.setTag(data.getQueueTickTab_Type()); // 标记队列

		LinearLayout.LayoutParams fwlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		tickListLayout.addView(tickItem, fwlp);

		bindItem(data, tickItem);

		final Button optBtn = (Button) tickItem.findViewById(R.id.queue_item_btn_op);
		if (data.getQueueTickTab_Type() == 3) {
			if (!data.canCallBack_Marching()) {
				optBtn.setVisibility(View.GONE); // 不能撤回：隐藏按钮
				return;
			} else {
				optBtn.setText(R.string.map_callback);
			}
		}

		optBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tab type is read at click time to pick the speed-up or callback action.
				switch (data.getQueueTickTab_Type()) {
				case 0:
				case 2: {
					if (data.getQueueTickTab_Type() == 0) {
						CloudAnalysisUitl.trackClickEventCheckFirst("UI_Menu","queue_cd", "hurry_building",logCatorgy);
					} else {
						CloudAnalysisUitl.trackClickEventCheckFirst("UI_Menu","queue_cd", "hurry_sceince",logCatorgy);
					}

					// Remaining seconds come from TickManager by entry type and are turned into a
					// gold cost. The cost is fixed when the dialog opens, so the amount shown is
					// the amount sent even if time passes before confirming.
					final int leftSeconds = TickManager.getInstance().getFinishSeconds(data.getType());
					int useCoin = FormulaUtil.updatedCoin(leftSeconds);
					final int costGold = useCoin;

					String tipMsg = mContext.getString(R.string.upgrade_by_cash_confirm, useCoin);
					DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							TickManager.getInstance().getGameDataLogic().csSpeedUpgrade(0, data.getType(), costGold);
						}
					};
					DialogUtil.showConfrimAlert(tipMsg, listener, null);
					break;
				}
				case 1: {
					CloudAnalysisUitl.trackClickEventCheckFirst("UI_Menu", "queue_cd", "hurry_train",logCatorgy);
					final int leftSeconds = TickManager.getInstance().getFinishSeconds(data.getType());
					// Same costing as the upgrade branch, but the training request also sends the
					// entry's amount.
					int useCoin = FormulaUtil.updatedCoin(leftSeconds);
					final int costGold = useCoin;
					String tipMsg = mContext.getString(R.string.produce_by_cash_confirm, useCoin);
					DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							TickManager.getInstance().getGameDataLogic().csSpeedTraining(1, data.getType(),costGold, data.getAmount());
						}
					};
					DialogUtil.showConfrimAlert(tipMsg, listener, null);
					break;
				}
				case 3:
					// Marching callbacks are sent at once, with no confirmation dialog.
					TickManager.getInstance().getGameDataLogic().csActionCallback(data.getType(), data.getId());
					CloudAnalysisUitl.trackClickEventCheckFirst("UI_Menu","queue_cd", "hurry_marching",logCatorgy);
					break;
				}
			}
		});
	}

	/**
	 * 刷新ab菜单tick轮询 listview的显示
	 */
	private void refreshTickTabList() {
		int showTabType = 0;
		// Defaults to building (0) when none of the other three tabs is selected.
		if (mTabBtnTrain.isSelected()) {
			showTabType = 1;
		} else if (mTabBtnScience.isSelected()) {
			showTabType = 2;
		} else if (mTabBtnMarching.isSelected()) {
			showTabType = 3;
		}

		int countsBuilding = 0;
		int countsTrain = 0;
		int countsScience = 0;
		int countsMarching = 0;

		boolean isShowEmptyTips = true;
		for (int i = 0; i < tickListLayout.getChildCount(); i++) {
			View tickItem = tickListLayout.getChildAt(i);
			final int tickTabType = (Integer) tickItem.getTag();
			if (tickTabType == showTabType) {
				tickItem.setVisibility(View.VISIBLE);
				isShowEmptyTips = false;
			} else {
				tickItem.setVisibility(View.GONE);
			}
			if (tickTabType == 0) {
				countsBuilding++;
			} else if (tickTabType == 1) {
				countsTrain++;
			} else if (tickTabType == 2) {
				countsScience++;
			} else {
				// Any tag other than 0, 1 or 2 is counted as marching.
				countsMarching++;
			}

		}

		setQueueTips(countsBuilding, mTabTipsBuilding);
		setQueueTips(countsTrain, mTabTipsTrain);
		setQueueTips(countsScience, mTabTipsScience);
		setQueueTips(countsMarching, mTabTipsMarching);

		// 当前切换的队列没数据：显示空提示
		final View tick_empty_tips = findViewById(R.id.tick_empty_tips);
		if (isShowEmptyTips) {
			tick_empty_tips.setVisibility(View.VISIBLE);
		} else {
			tick_empty_tips.setVisibility(View.GONE);
		}

		// 总队列数量
		TextView queue_tick_total_tips = (TextView) findViewById(R.id.queue_tick_total_tips);
		setQueueTips(tickListLayout.getChildCount(), queue_tick_total_tips);

	}

	/**
	 * A count of zero or less makes the badge INVISIBLE, so it keeps its space in the layout.
	 */
	private void setQueueTips(final int tipsCount, TextView tipsView) {
		if (tipsCount > 0) {
			tipsView.setText(String.valueOf(tipsCount));
			tipsView.setVisibility(View.VISIBLE);
		} else {
			tipsView.setVisibility(View.INVISIBLE);
		}
	}

	// 加载Ab菜单中的TabTick：
	private void loadAbMenuUI_TabTick() {
		mTabBtnBuilding = (ImageButton) findViewById(R.id.mTabBtnBuilding);
		mTabBtnTrain = (ImageButton) findViewById(R.id.mTabBtnTrain);
		mTabBtnScience = (ImageButton) findViewById(R.id.mTabBtnScience);
		mTabBtnMarching = (ImageButton) findViewById(R.id.mTabBtnMarching);

		mTabBtnBuilding.setSelected(true);

		final View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.mTabBtnBuilding) {
					setCurrentTab(0);
					CloudAnalysisUitl.trackClickEventCheckFirst("UI_Menu","queue_cd", "tab_building",logCatorgy);
				} else if (v.getId() == R.id.mTabBtnTrain) {
					setCurrentTab(1);
					CloudAnalysisUitl.trackClickEventCheckFirst("UI_Menu","queue_cd", "tab_train",logCatorgy);
				} else if (v.getId() == R.id.mTabBtnScience) {
					setCurrentTab(2);
					CloudAnalysisUitl.trackClickEventCheckFirst("UI_Menu","queue_cd", "tab_science",logCatorgy);
				} else {
					setCurrentTab(3);
					CloudAnalysisUitl.trackClickEventCheckFirst("UI_Menu","queue_cd", "tab_marching",logCatorgy);
				}
			}
		};

		mTabBtnBuilding.setOnClickListener(listener);
		mTabBtnTrain.setOnClickListener(listener);
		mTabBtnScience.setOnClickListener(listener);
		mTabBtnMarching.setOnClickListener(listener);

		// 显示队列状态数量
		mTabTipsBuilding = (TextView) findViewById(R.id.mTabTipsBuilding);
		mTabTipsTrain = (TextView) findViewById(R.id.mTabTipsTrain);
		mTabTipsScience = (TextView) findViewById(R.id.mTabTipsScience);

		mTabTipsMarching = (TextView) findViewById(R.id.mTabTipsMarching);
	}

	/**
	 * Clears every tab's selection, then selects one (anything other than 0 to 2 selects marching)
	 * and refreshes, because refreshTickTabList reads the selection state.
	 */
	private void setCurrentTab(int tabType) {
		mTabBtnBuilding.setSelected(false);
		mTabBtnTrain.setSelected(false);
		mTabBtnScience.setSelected(false);
		mTabBtnMarching.setSelected(false);

		if (tabType == 0) {
			mTabBtnBuilding.setSelected(true);
		} else if (tabType == 1) {
			mTabBtnTrain.setSelected(true);
		} else if (tabType == 2) {
			mTabBtnScience.setSelected(true);
		} else {
			mTabBtnMarching.setSelected(true);
		}

		refreshTickTabList();
	}

	/**
	 * Runs only while the panel is shown: it slides the panel down by its measured height while
	 * fading it out over 500 ms. Visibility changes only when the animation ends, so the panel
	 * still counts as shown during the slide.
	 */
	private void hideQueueUi() {
		if (queueLayout.isShown()) {
			int height = queueLayout.getMeasuredHeight();
			TranslateAnimation queueAnim = new TranslateAnimation(0f, 0f, 0f, height);

			AlphaAnimation alphAnim = new AlphaAnimation(1f, 0f);

			AnimationSet animSet = new AnimationSet(false);

			animSet.addAnimation(queueAnim);
			animSet.addAnimation(alphAnim);

			animSet.setDuration(500);
			if (mContext != null) {
				animSet.setInterpolator(mContext, android.R.anim.decelerate_interpolator);
			}
			animSet.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// At the end the panel and hide button go INVISIBLE and the show button's
					// parent becomes visible.
					queueLayout.setVisibility(View.INVISIBLE);
					queueBtnHide.setVisibility(View.INVISIBLE);
					((View) queueBtnShow.getParent()).setVisibility(View.VISIBLE);
				}
			});
			queueLayout.startAnimation(animSet);
		}
	}

	/**
	 * If the panel is already shown this only switches tab (-1 keeps the current one). Otherwise
	 * it switches tab and then slides the panel up from its measured height while fading it in.
	 * Unlike hiding, the buttons swap at once rather than when the animation ends.
	 */
	private void ShowQueueUi(final int tabType) {
		// 若已展开：切换选项
		if (queueLayout.isShown()) {
			if (tabType != -1) {
				setCurrentTab(tabType);
			}
			return;
		}

		// The panel is made INVISIBLE rather than GONE when hidden, so it keeps a measured height
		// for this slide.
		int height = queueLayout.getMeasuredHeight();
		TranslateAnimation queueAnim = new TranslateAnimation(0f, 0f, height, 0f);

		AlphaAnimation alphAnim = new AlphaAnimation(0f, 1f);

		AnimationSet animSet = new AnimationSet(false);

		animSet.addAnimation(queueAnim);
		animSet.addAnimation(alphAnim);

		animSet.setDuration(500);
		if (mContext != null) {
			animSet.setInterpolator(mContext, android.R.anim.decelerate_interpolator);
		}
		animSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				queueLayout.setVisibility(View.VISIBLE);
			}
		});

		if (tabType != -1) {
			setCurrentTab(tabType);
		}
		queueLayout.startAnimation(animSet);
		queueBtnHide.setVisibility(View.VISIBLE);
		((View) queueBtnShow.getParent()).setVisibility(View.INVISIBLE);
	}

	/**
	 * Runs on the activity's UI thread. It cancels the tick whose id is in "i", rebuilds an entry
	 * from the same payload, stores it in the city's march data and starts it as a new tick; the
	 * old tick is cancelled before the replacement is added.
	 */
	public void onMilitaryCallback(final Object obj) {
		GameContext.getActivityInstance().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ISFSObject result = (ISFSObject) obj;
				TickManager.getInstance().cancelTick(result.getInt("i"));

				UpgradeData callbackData = UpgradeData.fromUpgradeOrTrain(result);

				AppData.getInstance().getCityInfo().updateMarchDataMap(callbackData); // 更新召回行军信息
				TickManager.getInstance().addNewTick(callbackData); // 新增队列
			}
		});
	}

	/**
	 * Runs on the activity's UI thread and only cancels the tick whose id is in "i"; no
	 * replacement tick is added.
	 */
	public  void onMarchCancel(final Object obj) {
		GameContext.getActivityInstance().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ISFSObject result = (ISFSObject) obj;
				TickManager.getInstance().cancelTick(result.getInt("i"));
			}
		});
	}

	/**
	 * 队列相关的回调，在构造时通过 setTickListView 注册到TickManager
	 */
	private class TickViewResponser implements TickManager.TickListViewInterface {
		/*
		 * 清空当前所有的队列显示元素
		 */
		@Override
		public void onClear() {
			// Removes every row but does not refresh the tab badges or unregister the rows'
			// observers.
			tickListLayout.removeAllViews();
		}

		/*
		 * 新增队列时触发，参数UpgradeData是新增队列的描述对象
		 */
		@Override
		public void onTickRequest(UpgradeData data) {
			// The row is added through the same tab filter; the panel then opens on the entry's
			// tab only when the login-queue flag is set. If the panel is already open, ShowQueueUi
			// just switches to that tab.
			addTickData(data); // 刷新激活可视的队列
			// 用户登陆已成功：针对队列切换而打开队列页面
			if (AppData.getInstance().getSystemData().isLoginQueue() && isNeedAddTick(data)) {
				ShowQueueUi(data.getQueueTickTab_Type());
			}
		}
	}

}
