/*
 * Shows a list of action entries, each row with troop counts, a live countdown and buttons chosen
 * by the entry's type. The constructor subscribes to three NotificationCenter messages and onClose
 * unsubscribes them; viewDidLoad requests the list through csActionList, and the reply reaches
 * onMilitaryList, which forwards it to MilitaryHandler so the adapter and empty view are updated
 * on the handler's thread. MilitaryDataBinder fills each row and starts one MilitaryCountDownTimer
 * per row, tracked both in mTimerCache and in the row view's tag. A finished timer or a confirmed
 * callback requests the list again, so the cycle repeats while the dialog is open.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.AbstractGoeDialog;
import com.lorvorix.empire.common.dialog.CommonAdapterDataBinder;
import com.lorvorix.empire.common.dialog.CommonListAdapter;
import com.lorvorix.empire.common.dialog.buildings.BagDialog;
import com.lorvorix.empire.common.dialog.buildings.WallsDialog;
import com.lorvorix.empire.common.manager.GameScene;
import com.lorvorix.empire.common.manager.NotificationCenter;
import com.lorvorix.empire.common.manager.TickManager;
import com.lorvorix.empire.common.scene.MainScene;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DateUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.core.manager.SceneManager;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.MilitaryData;
import com.lorvorix.empire.data.UpgradeData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MilitaryDialog extends AbstractGoeDialog {
	private MilitaryListAdapter mAdapter;
	private ListView mList;
	private View mEmptyView;
	private List<MilitaryData> mDataList;
	/**
	 * Created with the dialog, so it is bound to the Looper of the thread that constructs the
	 * dialog; the notification callbacks pass their data through it.
	 */
	private MilitaryHandler mHandler = new MilitaryHandler();
	/**
	 * Every running row timer, kept so onClose can cancel all of them and bindView can drop a
	 * replaced one.
	 */
	private List<CountDownTimer> mTimerCache = new ArrayList<CountDownTimer>();
	/**
	 * Written by each scout row as it binds, so it holds the name of whichever row bound last;
	 * rows copy it to a local before using it.
	 */
	private String mMapName;

	public MilitaryDialog(Context context) {
		super(context);

		// Each registration names one of the public handler methods below by string, so those
		// names must stay in step with the methods.
		NotificationCenter.sharedNotifCenter().addObserver(this,
				"onMilitaryList", "msg_military_list", null);
		NotificationCenter.sharedNotifCenter().addObserver(this,
				"onMilitaryCallback", "msg_military_callback", null);
		NotificationCenter.sharedNotifCenter().addObserver(this,
				"onMarchCancel", "msg_march_cancel", null);
	}

	@Override
	protected void onClose() {
		super.onClose();
		NotificationCenter.sharedNotifCenter().removeObserver(this,
				"msg_military_list");
		NotificationCenter.sharedNotifCenter().removeObserver(this,
				"msg_military_callback");
		NotificationCenter.sharedNotifCenter().removeObserver(this,
				"msg_march_cancel");

		// Cancelling stops the rows' text updates and keeps onFinish from requesting the list
		// again after the dialog has closed.
		for (CountDownTimer t : mTimerCache) {
			t.cancel();
		}
	}

	@Override
	protected void setMainArea(FrameLayout container) {
		mList = (ListView) LayoutInflater.from(mContext).inflate(
				R.layout.common_dialog_list_content, null);
		mEmptyView = LayoutInflater.from(mContext).inflate(
				R.layout.empty_content, null);
		TextView textView = (TextView) mEmptyView.findViewById(R.id.text);
		textView.setText(R.string.military_empty);
		// Kept hidden until the first list reply decides whether the list is empty; both views
		// share the FrameLayout, so the empty text sits on top of the list.
		mEmptyView.setVisibility(View.INVISIBLE);
		container.addView(mList);
		container.addView(mEmptyView);
	}

	@Override
	protected void viewDidLoad() {
		// Only sends the request; the rows appear later, when the reply arrives through
		// onMilitaryList.
		TickManager.getInstance().getGameDataLogic().csActionList();
	}

	@Override
	protected String getTitle() {
		return mContext.getString(R.string.military_intelligence);
	}

	/**
	 * Maps an action type code to its label resource; 154 and 155 share one label, and any
	 * unlisted code such as 158 falls back to march_attacking.
	 */
	private int getTypeStringRes(int type) {
		int resId;
		switch (type) {
		case 150:
			resId = R.string.march_attacking;// 出征进攻队列
			break;
		case 151:
			resId = R.string.march_occupying;// 占领
			break;
		case 152:
			resId = R.string.march_hunting;
			break;
		case 153:
			resId = R.string.march_dispatching;
			break;
		case 154:
		case 155:
			resId = R.string.march_callbacking;
			break;
		default:
			resId = R.string.march_attacking;
			break;
		}
		return resId;
	}

	/**
	 * Returns the same resource id as getTypeStringRes for every type code.
	 */
	private int getMapTypeImg(int type) {
		int resId;
		switch (type) {
		case 150:
			resId = R.string.march_attacking;// 出征进攻队列
			break;
		case 151:
			resId = R.string.march_occupying;// 占领
			break;
		case 152:
			resId = R.string.march_hunting;
			break;
		case 153:
			resId = R.string.march_dispatching;
			break;
		case 154:
		case 155:
			resId = R.string.march_callbacking;
			break;
		default:
			resId = R.string.march_attacking;
			break;
		}
		return resId;
	}

	/**
	 * The what value 11000 must match the list branch in MilitaryHandler.handleMessage.
	 */
	public void onMilitaryList(Object obj) {
		Message msg = new Message();
		msg.what = 11000;
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}

	/**
	 * The what value 11001 selects the callback branch in MilitaryHandler.handleMessage.
	 */
	public void onMilitaryCallback(Object obj) {
		Message msg = new Message();
		msg.what = 11001;
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}

	public void onMarchCancel(Object obj) {
	}

	private class MilitaryHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 11000) {
				// The first reply becomes mDataList itself; later replies are copied into that
				// same list, so the adapter keeps the instance it was built with.
				if (mDataList == null) {
					mDataList = (List<MilitaryData>) msg.obj;
				} else {
					mDataList.clear();
					mDataList.addAll((List<MilitaryData>) msg.obj);
				}
				if (mAdapter == null) {
					mAdapter = new MilitaryListAdapter(
							R.layout.military_list_item,
							new MilitaryDataBinder(), mDataList);
					mList.setAdapter(mAdapter);
				} else {
					mAdapter.notifyDataSetChanged(mDataList);
				}

				// A null or empty reply shows the empty text over the list.
				if (mDataList != null && !mDataList.isEmpty()) {
					mEmptyView.setVisibility(View.INVISIBLE);
				} else {
					mEmptyView.setVisibility(View.VISIBLE);
				}
			} else if (msg.what == 11001) {
				// The existing tick for the id under "i" is cancelled before the rebuilt data
				// replaces the city's march entry and a new tick is added for it.
				ISFSObject result = (ISFSObject) msg.obj;
				TickManager.getInstance().cancelTick(result.getInt("i"));
				UpgradeData callbackData = UpgradeData
						.fromUpgradeOrTrain(result);
				AppData.getInstance().getCityInfo()
						.updateMarchDataMap(callbackData);
				TickManager.getInstance().addNewTick(callbackData);
			}
		}
	}

	/**
	 * Adds nothing to CommonListAdapter; it only fixes the element type to MilitaryData.
	 */
	private class MilitaryListAdapter extends CommonListAdapter<MilitaryData> {

		public MilitaryListAdapter(int resource,
				CommonAdapterDataBinder binder, List<MilitaryData> dataList) {
			super(resource, binder, dataList);
		}

	}

	/**
	 * Counts down one row's remaining time; setCountDownText must be called before start because
	 * onTick writes to that view.
	 */
	private class MilitaryCountDownTimer extends CountDownTimer {
		private TextView countDownText;

		public MilitaryCountDownTimer(long millisInFuture,
				long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			countDownText.setText(DateUtil
					.changeMillisToTime(millisUntilFinished));
		}

		@Override
		public void onFinish() {
			// When a row reaches zero the whole list is requested again.
			TickManager.getInstance().getGameDataLogic().csActionList();
		}

		public void setCountDownText(TextView countDownText) {
			this.countDownText = countDownText;
		}
	}

	private class MilitaryDataBinder implements CommonAdapterDataBinder {
		@Override
		public void bindView(View view, int position, Object obj) {
			final MilitaryData data = (MilitaryData) obj;
			TextView type = (TextView) view.findViewById(R.id.type);
			TextView location = (TextView) view.findViewById(R.id.location);
			TextView time = (TextView) view.findViewById(R.id.time);
			TextView infantry = (TextView) view
					.findViewById(R.id.troop1_count);
			TextView cavalry = (TextView) view.findViewById(R.id.troop2_count);
			TextView archer = (TextView) view.findViewById(R.id.troop3_count);
			TextView catapult = (TextView) view.findViewById(R.id.troop4_count);
			Button callback = (Button) view.findViewById(R.id.callback);
			LinearLayout layout = (LinearLayout) view
					.findViewById(R.id.military_right_btn_layout);

			ImageView iconView = (ImageView) view
					.findViewById(R.id.icon_map_img);

			iconView.setImageResource(CommonUtil.getMapTileDrawable(
					data.getMapType(), data.getMapLevel()));

			type.setText(getTypeStringRes(data.getType()));
			location.setText(CommonUtil.getHtmlPiont(data.getDefensePosX(),
					data.getDefensePosY()));
			location.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dismiss();
					GameScene.getInstance().goMapScene(data.getDefensePosX(),
							data.getDefensePosY());
				}
			});
			infantry.setText(String.valueOf(data.getInfantry()));
			cavalry.setText(String.valueOf(data.getCavalry()));
			archer.setText(String.valueOf(data.getArcher()));
			catapult.setText(String.valueOf(data.getCatapult()));

			// Row views are reused, so a timer left from an earlier binding is cancelled and
			// forgotten, which leaves only one timer writing to this row.
			Object oldTimer = view.getTag();
			if (oldTimer != null && oldTimer instanceof CountDownTimer) {
				CountDownTimer t = (CountDownTimer) oldTimer;
				t.cancel();
				mTimerCache.remove(t);
			}
			// Seconds become milliseconds; the 1000L literal makes the product a long, so 90 gives
			// 90000 ms, counted down one second at a time.
			MilitaryCountDownTimer timer = new MilitaryCountDownTimer(
					data.getTime() * 1000L, 1000L);
			timer.setCountDownText(time);
			// A reused view may have been a scout row, so the troop area is shown and the
			// declaration area hidden before the type branches run.
			view.findViewById(R.id.scout_troops_layout).setVisibility(
					View.VISIBLE);
			view.findViewById(R.id.scout_declare_layout).setVisibility(
					View.GONE);

			// For types 154 and 155 the wall and items buttons are hidden; for 158 and 162 they
			// are shown and open the walls dialog or the bag dialog, and each closes this dialog
			// first.
			if (data.getType() == 154
					|| data.getType() == 155
					|| data.getType() == 158
					|| data.getType() == 162) { // 回城
				callback.setVisibility(View.INVISIBLE);
				layout.setVisibility(View.VISIBLE);
				layout.findViewById(R.id.add_fav).setVisibility(View.GONE);
				if (data.getType() == 154
						|| data.getType() == 155) {
					layout.findViewById(R.id.go_to_wall).setVisibility(
							View.INVISIBLE);
					layout.findViewById(R.id.items).setVisibility(
							View.INVISIBLE);
				} else {
					layout.findViewById(R.id.go_to_wall).setVisibility(
							View.VISIBLE);
					layout.findViewById(R.id.items).setVisibility(
							View.VISIBLE);
					layout.findViewById(R.id.go_to_wall).setOnClickListener(
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									dismiss();
									new WallsDialog(mContext).show();
								}
							});
					layout.findViewById(R.id.items).setOnClickListener(
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									dismiss();
									BagDialog dlg = new BagDialog(mContext, 1);
									dlg.show();
								}
							});
				}

			} else if (data.getType() == 164) { // 侦查
												// 隐藏兵种列表
												// 显示侦查宣言
				view.findViewById(R.id.scout_troops_layout).setVisibility(
						View.GONE);
				view.findViewById(R.id.scout_declare_layout).setVisibility(
						View.VISIBLE);
				callback.setVisibility(View.GONE);
				layout.setVisibility(View.VISIBLE);
				TextView declareTarget = (TextView) view
						.findViewById(R.id.declare_target);
				final TextView playerName = (TextView) view
						.findViewById(R.id.player_name);
				final TextView playerLocation = (TextView) view
						.findViewById(R.id.player_location);
				TextView declareTime = (TextView) view
						.findViewById(R.id.declare_time);

				final Point p = new Point();
				// Declare type 0 uses the defense position and dName; any other value uses the
				// attack position and aName and leaves go_to_wall visible.
				if (data.getDeclareType() == 0) { // 侦查命令中包含了自己的城池
					p.x = data.getDefensePosX();
					p.y = data.getDefensePosY();
					declareTarget.setText(R.string.military_declare_target);
					playerName.setText(data.getdName());
					mMapName = data.getdName();
					layout.findViewById(R.id.go_to_wall).setVisibility(
							View.GONE);
					layout.findViewById(R.id.items).setVisibility(View.GONE);
				} else { // 侦查命令跟自己的城池无关
					p.x = data.getAttackPosX();
					p.y = data.getAttackPosY();
					declareTarget.setText(R.string.military_declare_source);
					playerName.setText(data.getaName());
					mMapName = data.getaName();
					layout.findViewById(R.id.items).setVisibility(View.GONE);
				}
				// keep this row's name for its own favorite button
				final String mapName = mMapName;
				timer.setCountDownText(declareTime);
				playerLocation.setText("(" + p.x + "," + p.y + ")");
				playerLocation.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				playerLocation.getPaint().setAntiAlias(true);
				// The point is stored in the view's tag, and the click handler reads it back from
				// there.
				playerLocation.setTag(p);
				playerLocation.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (v.getTag() instanceof Point) {
							Point p = (Point) v.getTag();
							dismiss();
							// In MainScene the game switches to the map at the point; in any other
							// scene the point is posted as "map_location_update".
							if (SceneManager.getInstance().getCurrentScene() instanceof MainScene) {
								GameScene.getInstance().goMapScene(p.x, p.y);
							} else {
								NotificationCenter.sharedNotifCenter()
										.postNotification(
												"map_location_update",
												new Point(p.x, p.y));
							}

						}
					}
				});

				Button addFav = (Button) layout.findViewById(R.id.add_fav);
				addFav.setVisibility(View.VISIBLE);
				addFav.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The favorite is stored under the map id in the per-server file that
						// MapFavoriteDialog reads, with the id as key and the display text as
						// value.
						int mapId = CommonUtil.mapPointToId(p.x, p.y);
						int server_id = AppData.getInstance().getCityInfo()
								.getServerId();
						SharedPreferences shared = mContext
								.getSharedPreferences("map_fav_" + server_id,
										Context.MODE_PRIVATE);
						Map favMaps = shared.getAll();
						if (favMaps != null
								&& favMaps.containsKey(String.valueOf(mapId))) {
							DialogUtil
									.showConfrimAlertDlg(R.string.map_add_fav_exsit);
						} else {
							// 把id和mapName+[x,y]字符串保存至SharedPreference中
							SharedPreferences.Editor editor = shared.edit();
							// For example mapName "Fort" at (12,34) is stored as "Fort [12,34]",
							// which MapFavoriteDialog shows as the row label.
							String display = mapName + " [" + p.x + "," + p.y
									+ "]";
							editor.putString(String.valueOf(mapId), display);
							editor.commit();
							DialogUtil
									.showToast(R.string.map_add_success);
						}
					}
				});

				layout.findViewById(R.id.go_to_wall).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
						new WallsDialog(mContext).show();
					}
				});
				layout.findViewById(R.id.items).setVisibility(View.GONE);
			} else {
				// All other types hide the extra buttons and offer a callback; confirming sends
				// csActionCallback with this row's type and id, then asks for a fresh list.
				layout.setVisibility(View.GONE);

				callback.setVisibility(View.VISIBLE);
				callback.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						DialogUtil.showConfrimAlert(R.string.confirm_continue,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										TickManager
												.getInstance()
												.getGameDataLogic()
												.csActionCallback(
														data.getType(),
														data.getId());
										TickManager.getInstance()
												.getGameDataLogic()
												.csActionList();
									}
								},
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
					}
				});
			}

			// The timer is cached so onClose can cancel it and tagged on the view so the next
			// binding of this view can replace it.
			timer.start();
			mTimerCache.add(timer);
			view.setTag(timer);
		}
	}
}
