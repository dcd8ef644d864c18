/*
 * Shows one map tile (empty land, a player city, a resource point or stronghold, or a treasure) in
 * a tabbed dialog and runs the actions the player can take on it. The constructor picks the title
 * from the tile type, and viewDidLoad asks MapLogic for server data. The reply comes back through
 * showPointInfo, showTreasureInfo or showOasesEnemy, which fill the content through configContent;
 * configContent then calls configFooter to choose which footer buttons to show. A march action
 * stores a march code in mAttackType and asks HeroLogic for the hero list. Message 3000 then opens
 * the hero picker, then an optional formation screen, then a march footer whose buttons call
 * attackTheOases. The declare-war and digging countdowns are kept in fields so that each can be
 * replaced and cancelled when the dialog is dismissed.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.AbsTabDialog;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.manager.GameScene;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DateUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.common.util.FormulaUtil;
import com.lorvorix.empire.common.view.ReinForceView;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.GoeMapData;
import com.lorvorix.empire.data.HeroData;
import com.lorvorix.empire.logic.HeroLogic;
import com.lorvorix.empire.logic.MapLogic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapResourceDialog extends AbsTabDialog implements View.OnClickListener {
	/**
	 * String resource chosen by configTitle from the tile type; used for the title and as the
	 * displayed name of resource points.
	 */
	private int mTitleRes;
	private int mContentLayout;
	/**
	 * The single digging countdown; startCountDown_Dig cancels the old one before replacing it,
	 * and onDismiss cancels it.
	 */
	private CountDownTimer mDiggingTimer;
	private View mContentView;

	/**
	 * Hero picker created by goHeroSelectListView; onFlipperBack refreshes it when the user
	 * returns to it.
	 */
	private AbsHeroSelectView selectHeroView;

	/**
	 * Hero ids in the order they were picked, captured before the formation screen reorders
	 * selectedHero; both lists go to checkSendXingCloudForFormation when a march is sent.
	 */
	private List<Integer> mOriginalArray = new ArrayList<Integer>();

	private View mFooterLayout;
	private GoeMapData mMapData;
	private int mAttackType;
	/**
	 * Every march action in onClick calls csHeroList on this logic; when message 3000 arrives
	 * here, the hero picker opens.
	 */
	private HeroLogic mHeroLogic = new HeroLogic(new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3000:
				goHeroSelectListView();
				break;
			}
		}
	});
	/**
	 * Heroes chosen for the march; attackTheOases sends at most the first four and pads the rest
	 * with zeros.
	 */
	private List<HeroData> selectedHero = new ArrayList<HeroData>();
	private MapLogic mMapLogic;
	/**
	 * Remaining PvP attack count shown on the attack button; refreshPvpAttackTimes updates it.
	 */
	private int mPvpAttackTimes;
	/**
	 * When true, a foreign city's attack button follows the declare-war state machine in
	 * configAttackBtnByState instead of being shown directly.
	 */
	private boolean isDeclareWar;
	/**
	 * When true, configFooter reads "pvp_times" from the point info, and the PvP attack-count
	 * layer is shown or hidden with the war state.
	 */
	private boolean isPvpTimes;
	/**
	 * One of the BATTLE_STATE_* values; it is read from "pvp_state" and advanced when the
	 * declare-war countdown finishes.
	 */
	private int mPvpStatus;
	/**
	 * Declare-war countdown; a new one replaces and cancels the previous one, and onDismiss
	 * cancels it.
	 */
	private CountDownTimer mBattleTicker;

	/**
	 * Milliseconds left on the declare-war countdown at its last tick.
	 */
	private long timeStamp;

	/**
	 * User id of the viewed city's owner, taken from the "id" key; the reinforce confirm button
	 * sends only when it is above zero.
	 */
	private int cityUserId;

	/**
	 * Number of march speed-up items the player owns, taken from "speed_up" in the server replies;
	 * it decides whether the speed-up board offers "use" or "buy".
	 */
	private int speedupCardNum;

	/**
	 * Title built once by getTitle and put back by onFlipperBack after a sub-view has changed the
	 * title.
	 */
	private String titleString;

	@Override
	protected boolean isFooterHasBackground() {
		return true;
	}

	/**
	 * War states cycle COMMON, then DECLARE_WAR, then IN_WAR (each step taken when the countdown
	 * finishes), then back to COMMON.
	 */
	public static final int BATTLE_STATE_COMMON = 0;

	public static final int BATTLE_STATE_DECLARE_WAR = 1;

	public static final int BATTLE_STATE_IN_WAR = 2;


	/**
	 * Display name of the tile, used for the favourites entry, the mail recipient and the dig
	 * panel.
	 */
	private String mMapName;

	/**
	 * Analytics label for the tile type; it stays empty for empty land and unknown types.
	 */
	private String mapType = "";

	/**
	 * The footer is inflated here, before any server data arrives, so that configFooter,
	 * setPvpAttackInfo and the dig methods can always find their buttons in it.
	 */
	public MapResourceDialog(Context context, GoeMapData data, MapLogic l) {
		super(context);
		mMapData = data;
		mMapLogic = l;

		mFooterLayout = LayoutInflater.from(context).inflate(
				R.layout.map_resource_dialog_footer, null);
		configTitle();
	}

	@Override
	protected boolean isAutoHideTabWidget() {
		return true;
	}

	/**
	 * Maps the tile type to a title and an analytics label: for example type 6 gives map_iron and
	 * "Iron". Types 3 and 99 share the stronghold title, and any unknown type falls back to the
	 * empty-land title with no label.
	 */
	private void configTitle() {
		switch (mMapData.getMapType()) {
		case 0:
			mTitleRes = R.string.map_empty;
			break;
		case 1:
			mTitleRes = R.string.map_city;
			mapType = "City";
			break;
		case 3:
			mTitleRes = R.string.map_stronghold;
			mapType = "Stronghold";
			break;
		case 4:
			mTitleRes = R.string.map_wood;
			mapType = "Wood";
			break;
		case 5:
			mTitleRes = R.string.map_stone;
			mapType = "Stone";
			break;
		case 6:
			mTitleRes = R.string.map_iron;
			mapType = "Iron";
			break;
		case 7:
			mTitleRes = R.string.map_crop;
			mapType = "Crop";
			break;
		case 8:
			mTitleRes = R.string.map_treasure;
			mapType = "Treasure";
			break;
		case 99:
			mTitleRes = R.string.map_stronghold;
			mapType = "Stronghold";
			break;
		default:
			mTitleRes = R.string.map_empty;
			break;
		}

		CloudAnalysisUitl.trackClickEvent("UI_Map", mapType);
	}


	/**
	 * Empty land (type 0) needs no request, because initNormalResourceView fills it at once. A
	 * treasure asks for treasure info, an occupied tile asks for its point info, and an unoccupied
	 * resource asks for its defending garrison.
	 */
	@Override
	protected void viewDidLoad() {
		super.viewDidLoad();

		if (mMapData.getMapType() != 0) {
			if(mMapData.getMapType()==8){
				mMapLogic.csGetTreasureInfo(mMapData.getMapid());
			}else if(mMapData.isBeOccupied()){
				mMapLogic.csGetPointInfo(mMapData.getMapid());
			}else{
				mMapLogic.csGetOasesEnemy(mMapData.getMapid());
			}
		}
	}

	/**
	 * Stopping both timers here keeps their callbacks from updating views after the dialog has
	 * closed.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		mHeroLogic.removeEvent();

		if (mBattleTicker != null) {
			mBattleTicker.cancel();
		}
		if (mDiggingTimer != null) {
			mDiggingTimer.cancel();
		}
	}

	public GoeMapData getMapData() {
		return mMapData;
	}

	/**
	 * Every footer button gets this dialog as its click listener; then only the buttons that fit
	 * the tile type and its relation to the player are made visible, and the others keep the
	 * visibility set in the footer layout.
	 */
	private void configFooter(final SFSObject pointInfo) {
		View addFav = mFooterLayout.findViewById(R.id.add_fav);
		addFav.setOnClickListener(this);

		View mail = mFooterLayout.findViewById(R.id.mail);
		mail.setOnClickListener(this);

		View giveup = mFooterLayout.findViewById(R.id.giveup);
		giveup.setOnClickListener(this);

		View dispatch = mFooterLayout.findViewById(R.id.dispatch);
		dispatch.setOnClickListener(this);

		View investigate = mFooterLayout.findViewById(R.id.investigate);
		investigate.setOnClickListener(this);

		View occupation = mFooterLayout.findViewById(R.id.occupation);
		occupation.setOnClickListener(this);

		View attack = mFooterLayout.findViewById(R.id.attack);
		attack.setOnClickListener(this);

		View declareWar = mFooterLayout.findViewById(R.id.declare_war);
		declareWar.setOnClickListener(this);

		View callback = mFooterLayout.findViewById(R.id.callback);
		callback.setOnClickListener(this);

		View move_city = mFooterLayout.findViewById(R.id.move_city);
		move_city.setOnClickListener(this);
		
		View gointo_city = mFooterLayout.findViewById(R.id.gointo_city);
		gointo_city.setOnClickListener(this);
		
		View reinforce = mFooterLayout.findViewById(R.id.reinforce);
		reinforce.setOnClickListener(this);

		View go_dig_btn = mFooterLayout.findViewById(R.id.go_dig_btn);
		go_dig_btn.setOnClickListener(this);

		View collect_dig_btn = mFooterLayout.findViewById(R.id.collect_dig_btn);
		collect_dig_btn.setOnClickListener(this);

		// Must run before the type switch, because configAttackBtnByState may then hide the PvP
		// layer again for the current war state.
		if(isPvpTimes){
			setPvpAttackInfo(pointInfo);
		}

		switch (mMapData.getMapType()) {
		case 0:
			move_city.setVisibility(View.VISIBLE);
			break;
		case 1:
			mContentLayout = R.layout.map_city_content_2;			
			// A city is the player's own when its coordinates equal the player's city coordinates.
			boolean isSelf = mMapData.getX() == AppData.getInstance().getCityInfo().getX()
					&& mMapData.getY() == AppData.getInstance().getCityInfo().getY();
			
			boolean isSameAlliance = false;
			if(pointInfo!=null){
				int allianceId = 0;
				if(pointInfo.containsKey("alliance")){
					allianceId = pointInfo.getInt("alliance");
				}
				// Alliance id 0 means no alliance, so two players without an alliance do not count
				// as allies; for example ids 12 and 12 match, but 0 and 0 do not.
				isSameAlliance = (allianceId == AppData.getInstance().getCityInfo().getAllianceId()) && allianceId!=0;
			}
			
			if (isSelf) {
				addFav.setVisibility(View.INVISIBLE);
				gointo_city.setVisibility(View.VISIBLE);
			} else if(isSameAlliance){
				reinforce.setVisibility(View.VISIBLE);
				mail.setVisibility(View.VISIBLE);
			}else {
				// setDeclareWarInfo may call configAttackBtnByState, and it runs again below with
				// the same state, so the buttons end up matching mPvpStatus in either case.
				if (isDeclareWar) {
					setDeclareWarInfo(pointInfo);
				}
				
				mail.setVisibility(View.VISIBLE);
				investigate.setVisibility(View.VISIBLE);
				if (isDeclareWar) {
					configAttackBtnByState(mPvpStatus);
				} else {
					attack.setVisibility(View.VISIBLE);
					declareWar.setVisibility(View.GONE);
				}
			}
			break;
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
			// The owner of a resource point may dispatch troops to it, call them back or give it
			// up.
			if (mMapData.getOccupied() == AppData.getInstance()
					.getCityInfo().getUserId()) {
				dispatch.setVisibility(View.VISIBLE);
				callback.setVisibility(View.VISIBLE);
				giveup.setVisibility(View.VISIBLE);
				
			} else {
				// Scouting and occupying are offered unless the holder is in the player's own
				// non-zero alliance; for example a missing point info, a missing "alliance" key or
				// an alliance of 0 all show both buttons.
				if (pointInfo == null || !pointInfo.containsKey("alliance")
						|| (pointInfo.getInt("alliance") != AppData
								.getInstance().getCityInfo().getAllianceId() || pointInfo
								.getInt("alliance") == 0)) {
					investigate.setVisibility(View.VISIBLE);
					occupation.setVisibility(View.VISIBLE);
				} else {
					investigate.setVisibility(View.INVISIBLE);
					occupation.setVisibility(View.INVISIBLE);
				}
			}
			break;
		// A treasure can only be attacked; it cannot be scouted or occupied.
		case 8:
			attack.setVisibility(View.VISIBLE);
			investigate.setVisibility(View.INVISIBLE);
			occupation.setVisibility(View.INVISIBLE);
			break;
		}
	}

	/**
	 * Built once from the type title plus " Lv" and the level, so level 3 gives "<title> Lv3";
	 * later calls return the cached string.
	 */
	@Override
	protected String getTitle() {
		if(TextUtils.isEmpty(titleString)){
			titleString = mContext.getString(mTitleRes) + " Lv"
					+ String.valueOf(mMapData.getLevle());
		}
		return titleString;
	}

	/**
	 * Fills the shared content layout for every tile type and always ends by configuring the
	 * footer. pointInfo is null for empty land and for the unoccupied-garrison view, and every
	 * read of it here is guarded.
	 */
	private void configContent(SFSObject pointInfo) {
		ImageView img = (ImageView) mContentView.findViewById(R.id.image);
		TextView kingName = (TextView) mContentView
				.findViewById(R.id.city_king_name);
		TextView unionName = (TextView) mContentView
				.findViewById(R.id.city_title);
		TextView nickName = (TextView) mContentView
				.findViewById(R.id.city_union_name);
		TextView positionTv = (TextView) mContentView
				.findViewById(R.id.resource_locate);
		TextView distanceTv = (TextView) mContentView
				.findViewById(R.id.resource_distance);
		TextView prodectCount = (TextView) mContentView.findViewById(R.id.map_resource_produce_count);

		View titleLayout = mContentView.findViewById(R.id.row_king);
		View nickNameLayout = mContentView.findViewById(R.id.row_allience);
		View unionNameLayout = mContentView.findViewById(R.id.row_title);
		View prodectLayout = mContentView.findViewById(R.id.row_produce);

		img.setImageResource(CommonUtil.getMapTileDrawable(
				mMapData.getMapType(), mMapData.getLevle()));

		// 计算距离
		int mut = AppData.getInstance().getCityInfo().getMapUnitTime();
		// Tile distance times the player's per-tile march time gives seconds, which are then
		// turned into milliseconds; for example a distance of 2.5 with a unit time of 60 gives 150
		// s, shown from 150000 ms.
		float distance = getDistanceWithMe() * mut;
		distanceTv.setText(DateUtil.changeMillisToTime((long) (distance * 1000)));

		positionTv.setText("(" + mMapData.getX() + "," + mMapData.getY() + ")");

		// 判断类型
		final int mapType = mMapData.getMapType();

		String levelInfo = "";
		// The civilization level is appended only to the holder name of an occupied resource
		// point.
		if(pointInfo != null && pointInfo.containsKey("level")){
			int civilizaLevel = pointInfo.getInt("level");
			levelInfo = "(Lv" + civilizaLevel + ")";
		}

		// 配置不同的界面
		if (mapType == 1) {
			prodectLayout.setVisibility(View.GONE);
			if (pointInfo != null) {
				mMapName = pointInfo.getUtfString("nickname");
				kingName.setText(mMapName);
				unionName.setText(pointInfo.getUtfString("title"));
				nickName.setText(pointInfo.getUtfString("a"));
				if(pointInfo.containsKey("id")){
					cityUserId = pointInfo.getInt("id");
				}
				if(pointInfo.containsKey("speed_up")){
					speedupCardNum = pointInfo.getInt("speed_up");
				}
			} else {
				Log.e("AbstractGoeDialog", "pointInfo is null");
			}
		} else if (mapType == 0) {
			mMapName = mContext.getString(R.string.map_empty);
			titleLayout.setVisibility(View.GONE);
			nickNameLayout.setVisibility(View.GONE);
			unionNameLayout.setVisibility(View.GONE);
			titleLayout.setVisibility(View.GONE);
			prodectLayout.setVisibility(View.GONE);
		} else if(mapType == 8){
			mMapName = mContext.getString(R.string.map_treasure);
			titleLayout.setVisibility(View.GONE);
			nickNameLayout.setVisibility(View.GONE);
			unionNameLayout.setVisibility(View.GONE);
			prodectLayout.setVisibility(View.GONE);
			if(pointInfo!=null&&pointInfo.containsKey("speed_up")){
				speedupCardNum = pointInfo.getInt("speed_up");
			}
		}
		else {
			mMapName = mContext.getString(mTitleRes);
			if(!mMapData.isBeOccupied()){
				nickNameLayout.setVisibility(View.GONE);
				unionNameLayout.setVisibility(View.GONE);
				titleLayout.setVisibility(View.GONE);
			}else if(pointInfo != null){
				mMapName = pointInfo.getUtfString("nickname");
				kingName.setText(mMapName+levelInfo);
				unionName.setText(pointInfo.getUtfString("title"));
				nickName.setText(pointInfo.getUtfString("a"));
				if(pointInfo.containsKey("speed_up")){
					speedupCardNum = pointInfo.getInt("speed_up");
				}
			}

			// The dig panel exists only for diggable wild resources, which is the same check
			// addTab uses before it creates mDigWildTabPanel.
			if(mMapData.isCanDig_WildRes()){
				configWildPanel(pointInfo);
			}

			if (pointInfo != null && pointInfo.containsKey("troop")) {
				SFSArray troops = (SFSArray) pointInfo.getSFSArray("troop");
				configTroopsLayout(troops, true);
			}

			// The production table may not be loaded yet; in that case a waiting toast is shown
			// and the count text is left unchanged.
			if (AppData.getInstance().getItemList().getOases() == null) {
				DialogUtil.showToast(R.string.waiting_tip);
			} else {
				int count;
				// Strongholds read the fort table and other resources read the oases table, each
				// looked up by the tile level.
				if (mapType == 3) {
					count = AppData.getInstance().getItemList().getFort()
							.get(mMapData.getLevle());
				} else {
					count = AppData.getInstance().getItemList().getOases()
							.get(mMapData.getLevle());
				}
				prodectCount.setText(count + " / h");
			}
		}
		// 配置底部菜单
		configFooter(pointInfo);
	}

	/**
	 * Reads the war state and starts the countdown only when the expiry, in seconds, is positive;
	 * a missing or zero expiry leaves the countdown layer as it was.
	 */
	private void setDeclareWarInfo(final SFSObject pointInfo) {
		if (pointInfo != null) {
			if (pointInfo.containsKey("pvp_state")) {
				mPvpStatus = pointInfo.getInt("pvp_state");
				configAttackBtnByState(mPvpStatus);
			}
			if (pointInfo.containsKey("pvp_expire_time")) {
				int time = pointInfo.getInt("pvp_expire_time");
				if (time > 0) {
					startDeclareCountDown(time);
				}
			}
		}
	}

	/**
	 * The attack button shows the remaining attack count and is disabled at zero; without
	 * "pvp_times" the PvP layer is hidden, the attack button is enabled and the stored count is
	 * reset to 0.
	 */
	private void setPvpAttackInfo(final SFSObject pointInfo) {
		Button attack = (Button) mFooterLayout.findViewById(R.id.attack);
		String attackStr = mContext.getResources().getString(
				R.string.map_attack);
		if (pointInfo != null && pointInfo.containsKey("pvp_times")) {
			int mPvpAttackTimes = pointInfo.getInt("pvp_times");
			if (mPvpAttackTimes > 0) {
				attack.setEnabled(true);
				attack.setText(attackStr + "(" + mPvpAttackTimes + ")");
			} else {
				attack.setEnabled(false);
				attack.setText(attackStr);
			}
			mContentView.findViewById(R.id.pvp_attack_layer).setVisibility(
					View.VISIBLE);
			TextView pvpAttackTimesInfo = (TextView) mContentView
					.findViewById(R.id.pvp_attack_times);
			pvpAttackTimesInfo.setText(mContext.getResources().getString(
					R.string.pvp_attack_times, mPvpAttackTimes));
			mContentView.findViewById(R.id.pvp_attack_add).setOnClickListener(
					this);
		} else {
			mContentView.findViewById(R.id.pvp_attack_layer).setVisibility(
					View.GONE);
			attack.setEnabled(true);
			attack.setText(attackStr);
			mPvpAttackTimes = 0;
		}
	}

	/**
	 * Tile distance between the player's city and this tile, as computed by FormulaUtil from the
	 * two pairs of coordinates.
	 */
	private float getDistanceWithMe() {
		int userX = AppData.getInstance().getCityInfo().getX();
		int userY = AppData.getInstance().getCityInfo().getY();
		float dis = FormulaUtil.getTileDistance(userX, userY, mMapData.getX(),
				mMapData.getY());
		return dis;
	}

	@Override
	protected View getFooterView() {
		return mFooterLayout;
	}

	private void check() {
		
	}
	
	
	
	/**
	 * Dispatches on the clicked view's id. March actions store a code in mAttackType (150 attack,
	 * 151 occupy, 153 dispatch); attackTheOases reads it after the heroes have been picked.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.attack) {
			// Under declare-war rules, a click does nothing unless the war has actually started.
			if (isDeclareWar) {
				if (mPvpStatus == BATTLE_STATE_IN_WAR) {
					// A target with protect set to 1 cannot be attacked; error message 9 is shown
					// instead.
					if (mMapData.getProtect() == 1) {
						DialogUtil
								.showErrorMessageDialog(9);
					} else {
						mAttackType = 150;
						mHeroLogic.csHeroList();
					}
				}
			} else {
				if (mMapData.getProtect() == 1) {
					DialogUtil
							.showErrorMessageDialog(9);
				}// in protection: ask for confirmation before attacking
				else if(AppData.getInstance().getCityInfo().isInProtection()){
					DialogUtil.showConfrimAlert(R.string.out_of_protection_attack, 
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									mAttackType = 150;
									mHeroLogic.csHeroList();
								}
							}, null);
				}
				else {
					mAttackType = 150;
					mHeroLogic.csHeroList();
				}
			}
		}
		else if (v.getId() == R.id.occupation) {
			// Resource points of level 0 cannot be occupied, so an alert replaces the march.
			if (mMapData.getMapType() >= 3 && mMapData.getMapType() <= 7
					&& mMapData.getLevle() == 0) {
				DialogUtil
						.showConfrimAlertDlg(R.string.STATUS_ERROR_OASIS_ZERO);
			} else {
				// in protection: ask for confirmation before occupying
				if(AppData.getInstance().getCityInfo().isInProtection()){
					DialogUtil.showConfrimAlert(R.string.out_of_protection_attack,
							new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							mAttackType = 151;
							mHeroLogic.csHeroList();
						}

					}, null);
				}else{
				mAttackType = 151; 
				mHeroLogic.csHeroList();
				}
			}
		}
		// 派遣
		else if (v.getId() == R.id.dispatch) {
			mAttackType = 153;
			mHeroLogic.csHeroList();
		}// 召回
		else if (v.getId() == R.id.callback) {
			// The callback request is sent only after the player confirms in the dialog.
			DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mMapLogic.csCallbackOases(mMapData.getMapid());
					dialog.dismiss();
				}
			};
			DialogInterface.OnClickListener negLik = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			};
			DialogUtil.showConfrimAlert(R.string.map_callback_confirm, l,
					negLik);
			CloudAnalysisUitl.trackClickEvent("UI_Map", mapType, "Call");
		}

		// 放弃
		else if (v.getId() == R.id.giveup) {
			DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mMapLogic.csCallbackWild(mMapData.getMapid());
					dialog.dismiss();
				}
			};
			DialogInterface.OnClickListener cancelLik = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			};
			DialogUtil.showConfrimAlert(
					R.string.map_giveup_conform, l, cancelLik);
			CloudAnalysisUitl.trackClickEvent("UI_Map", mapType, "Cancel");
		}
		// 侦查
		else if (v.getId() == R.id.investigate) {
			// Scout cost is ((level - 1) * 10) * level + 10; for example level 3 gives (2 * 10) *
			// 3 + 10 = 70, and level 1 gives 10.
			final int cost = (((mMapData.getLevle() - 1) * 10) * mMapData
					.getLevle()) + 10;
			String message = mContext.getString(
					R.string.map_investigate_confirm, cost);
			DialogUtil.showConfrimAlert(message,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mMapLogic.csMapScout(mMapData.getMapid(), cost);
							dialog.dismiss();
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			CloudAnalysisUitl.trackClickEvent("UI_Map", mapType, "Scot");
		}

		// 加入收藏
		else if (v.getId() == R.id.add_fav) {
			// Favourites are stored in a preferences file per server, named "map_fav_<serverId>",
			// keyed by map id with the value "name [x,y]". A map id already stored shows an
			// "already exists" alert instead of overwriting it.
			int mapId = mMapData.getMapid();
			int server_id = AppData.getInstance().getCityInfo().getServerId();
			SharedPreferences shared = mContext.getSharedPreferences(
					"map_fav_" + server_id, Context.MODE_PRIVATE);

			Map<String, String> favMaps = (Map<String, String>) shared.getAll();
			if (favMaps == null || !favMaps.containsKey(String.valueOf(mapId))) {
				SharedPreferences.Editor editor = shared.edit();
				String display = mMapName + " [" + mMapData.getX() + ","
						+ mMapData.getY() + "]";
				editor.putString(String.valueOf(mapId), display);
				editor.commit();
				DialogUtil.showToast(R.string.map_add_success);
			} else {
				DialogUtil.showConfrimAlertDlg(R.string.map_add_fav_exsit);
			}
			CloudAnalysisUitl.trackClickEvent("UI_Map", mapType, "Favourite");
		}//迁城
		else if(v.getId() == R.id.move_city){
			DialogUtil.showConfrimAlert(R.string.map_move_city_confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					int x = mMapData.getX();
					int y = mMapData.getY();
					int mapid = mMapData.getMapid();
					
					// A tile without a map id gets one computed from its coordinates; if that is
					// still 0, the move is aborted with an exception.
					if(mapid == 0) {
						mapid = CommonUtil.mapPointToId(x, y);
					}
					if(mapid == 0) {
						throw new IllegalStateException("can not move city, the map id is 0");
					}
										
					mMapLogic.csMoveMainCityWithMapId(mapid);
					dialog.dismiss();
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			CloudAnalysisUitl.trackClickEvent("UI_Map", "MoveCity");
		}//回城
		else if(v.getId() == R.id.gointo_city){
			//返回主城
			GameScene.getInstance().goMainScene();
			CloudAnalysisUitl.trackClickEvent("UI_Map", "Back");
			dismiss();
		}// 发邮件
		else if (v.getId() == R.id.mail) {
			// 提交给邮件系统来处理
			MailDialog dialog = new MailDialog(mContext);
			dialog.show();
			dialog.sendMailTo(mMapName);
			CloudAnalysisUitl.trackClickEvent("UI_Map", mapType, "Mail");
		}
		//增援
		else if(v.getId() == R.id.reinforce){
			// Flips to the reinforce view with its own footer; the title change is undone by
			// onFlipperBack.
			ReinForce reinForce = new ReinForce();
			flipperNext(reinForce.getContentView(), reinForce.getFooter());
			getTitleView().setText(mContext.getString(R.string.map_reinforce));
			CloudAnalysisUitl.trackClickEvent("UI_Map", mapType, "Reinforce");
		}
		
		// buy pvp attack times
		else if (v.getId() == R.id.pvp_attack_add) {
			DialogUtil.showConfrimAlert(
					R.string.pvp_attack_purchase_confirm,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Buying costs 5 gold; a shortfall opens the lack-coin dialog with the
							// missing amount, so 3 gold gives a shortfall of 2.
							int cost = 5;
							int lackCoin = cost
									- AppData.getInstance().getCityInfo()
											.getGold();
							if (lackCoin > 0) {
								DialogUtil.showLackCoinDialog(lackCoin,
										"BuyPvpAttackTimes");
							} else {
								mMapLogic.csBuyPvpAttackTimes();
							}
						}
					}, null);
		}// 宣战
		else if (v.getId() == R.id.declare_war) {
			// Declares war on the user id that occupies the tile.
			mMapLogic.csDeclareWar(mMapData.getOccupied());

		}// 挖矿
		else if (v.getId() == R.id.go_dig_btn) {
			// Dig operation 0 starts digging and 3 collects; onReceiveDigData handles the reply
			// with the same operation codes.
			if (mMapLogic.canDig(true)) {
				mMapLogic.csDig(0, mMapData.getMapid());
			}

		} else if (v.getId() == R.id.collect_dig_btn) {
			mMapLogic.csDig(3, mMapData.getMapid());
		}

		else {
			Log.w("AbstractGoeDialog", "uncatched click event, view id = "
					+ Integer.toHexString(v.getId()));
		}
	}

	/**
	 * Footer with a normal march (flag 0) and a speed-up march (flag 1). When it comes after the
	 * formation screen, selectedHero is first sorted by formation slot so the send order follows
	 * the formation.
	 */
	private View getMarchFooter(final boolean sortByFormation) {
		View footer = LayoutInflater.from(mContext).inflate(
				R.layout.map_attack_troop_footer, null);
		footer.findViewById(R.id.go_attack).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						CloudAnalysisUitl.trackClickEvent("UI_Other","HeroSelect","Atk_normal","Map");
						if (sortByFormation) {
							HeroData.sortByFormation(selectedHero);
						}
						attackTheOases(0);
					}
				});
		footer.findViewById(R.id.go_speed_attack).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						CloudAnalysisUitl.trackClickEvent("UI_Other","HeroSelect","Atk_speedup","Map");
						if (sortByFormation) {
							HeroData.sortByFormation(selectedHero);
						}
						attackTheOases(1);
					}
				});
		return footer;
	}

	/**
	 * Opens the hero picker and passes it the distance to the tile. When formations are enabled,
	 * confirming saves the selection and its original order, then opens the formation screen;
	 * otherwise the march footer is used directly with no sorting.
	 */
	private void goHeroSelectListView() {
		selectHeroView = AbsHeroSelectView.createHeroSelectView(this, mContext,
				selectedHero, 4, 4);

		Map<String, Object> argsMap = new HashMap<String, Object>();
		argsMap.put("dis", getDistanceWithMe());

		selectHeroView.setArgsMapFromUI(argsMap);
		View footer;
		if (AppData.getInstance().getSwitchData().isFormationEnable()) {
			footer = selectHeroView.getFooterView();
			(footer.findViewById(R.id.pve_confirm_btn))
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// An empty selection only shows a tip and stays on the picker.
							if (!selectHeroView.getSelectedHero().isEmpty()) {
								CloudAnalysisUitl.trackClickEvent("UI_Other","HeroSelect","Confirm","Map");
								selectedHero = selectHeroView.getSelectedHero();
								mOriginalArray.clear();
								for (HeroData data : selectedHero) {
									mOriginalArray.add(data.getHeroId());
								}
								goHeroFormationView();
							} else {
								DialogUtil
										.showToast(R.string.please_select_hero_to_march_tips);
							}
						}
					});
		} else {
			footer = getMarchFooter(false);
		}
		flipperNext(selectHeroView, footer);
	}

	/**
	 * Does nothing when no heroes are selected; otherwise shows the formation screen with the
	 * sorting march footer.
	 */
	private void goHeroFormationView() {
		if (selectedHero != null && !selectedHero.isEmpty()) {
			HeroFormation formationView = new HeroFormation(mContext,
					selectedHero);
			
			View footer = getMarchFooter(true);
			flipperNext(formationView.getMainView(), footer);
		}
	}

	/**
	 * Puts back the dialog title, which the reinforce view replaces, and refreshes the hero list
	 * if a picker exists.
	 */
	@Override
	protected void onFlipperBack(View lastView) {
		super.onFlipperBack(lastView);
		if (selectHeroView != null) {
			selectHeroView.refreshHeroList();
		}

		getTitleView().setText(titleString);
	}

	/**
	 * Sends a march using the selected heroes. An empty selection asks for the hero list again
	 * instead. Hero ids and formation indexes are packed into four slots padded with 0, so heroes
	 * 11 and 27 give [11, 27, 0, 0]. Flag 0 sends at once; flag 1 first shows the speed-up item
	 * board.
	 */
	private void attackTheOases(int flg) {
		if (selectedHero.isEmpty()) {
			mHeroLogic.csHeroList();
		} else {
			final SFSArray array = new SFSArray();
			final SFSArray formationArray = new SFSArray();
			int size = selectedHero.size();
			for (int i = 0; i < 4; i++) {

				if (size - 1 < i) {
					array.addInt(0);
					formationArray.addInt(0);
				} else {
					array.addInt(selectedHero.get(i).getHeroId());
					formationArray.addInt(selectedHero.get(i)
							.getFormationIndex());
				}
			}
			// The plain attack code 150 is accepted only for cities and treasures; for any other
			// tile an error is shown and the dialog closes.
			if (mMapData.getMapType() != 1
					&& mMapData.getMapType() != 8
					&& mAttackType == 150) {
				Log.e("AbstractGoeDialog",
						"type error, cannot attack oases with type '150'");
				DialogUtil
						.showConfrimAlertDlg(R.string.STATUS_ERROR_OP_FAILURE);
				dismiss();
				return;
			}

			final boolean isAttackTreasure = mMapData.getMapType() == 8;
			if (flg == 0) {
				CommonUtil.checkSendXingCloudForFormation(mOriginalArray, selectedHero);
				CloudAnalysisUitl
						.trackClickEvent("UI_Map", mapType,
								mAttackType == 153 ? "Send" : "Attack", "Normal");
				// Treasures use a separate request whose two flags mean "speed-up" and "use card";
				// both are false for a normal march.
				if (isAttackTreasure) {
					mMapLogic.csAttackTreasure(mMapData.getMapid(), array,
							false, false, formationArray);
				} else {
					mMapLogic.csAttack(mAttackType, mMapData.getMapid(), array,
							formationArray);
				}
			} else if (flg == 1) {
				
				// The board is built on the activity context taken from GameContext rather than on
				// this dialog's context.
				final Context context = GameContext.getActivityInstance();
				final ItemBoard board = new ItemBoard(context);
				board.setMode(2);
				board.setText(context
						.getString(R.string.march_speedup_use_item));

				View view = LayoutInflater.from(context).inflate(
						R.layout.growup_buf_list_item, null);
				board.appendItem(view);

				ImageView icon = (ImageView) view
						.findViewById(R.id.buf_growup_type);
				TextView text = (TextView) view
						.findViewById(R.id.buf_growup_desc);
				final Button activeBtn = (Button) view
						.findViewById(R.id.active_buff_btn);
				final Button buyBtn = (Button) view
						.findViewById(R.id.buy_buff_btn);
				final TextView ownCount = (TextView) view
						.findViewById(R.id.own_count);

				ownCount.setText(String.valueOf(speedupCardNum));
				ownCount.setVisibility(speedupCardNum>0?View.VISIBLE:View.INVISIBLE);

				icon.setImageResource(R.drawable.icon_march_speedup);
				text.setText(R.string.pack_type_march_speedup_description);

				// With no cards only the buy button is shown, and with cards only the use button,
				// so the shared listener can tell the two apart by the clicked view's id.
				activeBtn.setVisibility(speedupCardNum == 0 ? View.GONE
						: View.VISIBLE);
				buyBtn.setVisibility(speedupCardNum == 0 ? View.VISIBLE
						: View.GONE);

				buyBtn.setText(new StringBuilder(String.valueOf(10)).append(context.getString(R.string.buy)).toString());
				
				final boolean attackTreasure = isAttackTreasure;
				View.OnClickListener listener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Buying costs 10 gold, so 4 gold gives a shortfall of 6. The shortfall
						// blocks the march only when the player has no cards, and the board closes
						// whether the march was sent or not.
						int lackCoin = 10 - AppData.getInstance().getCityInfo().getGold();
						boolean useCard = (v.getId() == R.id.active_buff_btn);
						if (speedupCardNum == 0 && lackCoin > 0) {
							DialogUtil.showLackCoinDialog(lackCoin,"SpeedMarch");
						} else {
							CloudAnalysisUitl.trackClickEvent("UI_Map", mapType, mAttackType == 153
									? "Send" : "Attack", "Speedup");
							CommonUtil.checkSendXingCloudForFormation(mOriginalArray, selectedHero);
							if (attackTreasure) {
								mMapLogic.csAttackTreasure(mMapData.getMapid(), array, true, useCard, formationArray);
							} else {
								mMapLogic.csSpeedTroop(mAttackType, mMapData.getMapid(), array,useCard, formationArray);
							}
						}

						board.dismiss();
					}
				};
				buyBtn.setOnClickListener(listener);
				activeBtn.setOnClickListener(listener);

				board.show();

				CloudAnalysisUitl.trackClickEvent("UI_Other", "ItemBoard", "SpeedMarch");
			}
		}
	}

	/**
	 * Going back returns to the first view of the flipper.
	 */
	@Override
	protected void onBackPress() {
		super.onBackPress();
		flipperBackAll();
	}

	/**
	 * The troop array is flat pairs of type and count, so [1, 30, 3, 0] gives two items, and an
	 * odd last entry is ignored. Each call appends items to the layout. With clear set to true the
	 * exact counts are shown and zero entries are hidden; otherwise the counts are shown as
	 * approximate values.
	 */
	private void configTroopsLayout(final SFSArray troopsArray, boolean clear) {
		LinearLayout troopLayout = (LinearLayout) mContentView
				.findViewById(R.id.troops_layout);
		troopLayout.setVisibility(View.VISIBLE);
		int size = troopsArray.size();
		for (int i = 0; i < (size / 2); i++) {
			int type = troopsArray.getInt(i * 2);
			int count = troopsArray.getInt(i * 2 + 1);
			int imageRes = CommonUtil.getTroopsDrawable(type);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
			View itemLayout = LayoutInflater.from(mContext).inflate(
					R.layout.troops_garrison_item, null);
			ImageView troopImage = (ImageView) itemLayout
					.findViewById(R.id.troop_image);
			TextView countText = (TextView) itemLayout
					.findViewById(R.id.troop_count);
			troopImage.setImageResource(imageRes);
			if (clear) {
				countText.setText(String.valueOf(count));
				if (count == 0) {
					countText.setVisibility(View.INVISIBLE);
					troopImage.setVisibility(View.INVISIBLE);
				}
			} else {
				countText.setText(CommonUtil.getProbablyNumsByIndex(count));
			}
			troopLayout.addView(itemLayout, params);
		}
	}

	/**
	 * The garrison of an unoccupied point: the content is filled without point info, and the
	 * "clear" flag from the reply decides whether troop counts are exact or approximate.
	 */
	public void showOasesEnemy(SFSObject enemy) {
		mContentView.setVisibility(View.VISIBLE);
		configContent(null);
		SFSArray troopsArray = (SFSArray) enemy.getSFSArray("ot");
		boolean clear = enemy.getBool("clear");
		if(enemy.containsKey("speed_up")){
			speedupCardNum = enemy.getInt("speed_up");
		}
		configTroopsLayout(troopsArray, clear);
	}
	
	/**
	 * A treasure with "available" equal to 1 shows its chest and reward. Chests 1 to 3 have their
	 * own icon and any other value uses the fourth. Money is shown only when gold is 0 and money
	 * is positive; otherwise gold is shown, so gold 0 with money 0 shows a coin icon with 0. An
	 * unavailable treasure disables attack and favourite and shows the plundered marker.
	 */
	public void showTreasureInfo(SFSObject treasureInfo) {
		mContentView.setVisibility(View.VISIBLE);
		configContent(treasureInfo);
		SFSArray troopsArray = (SFSArray) treasureInfo.getSFSArray("troop");
		configTroopsLayout(troopsArray, true);
		boolean canAttack = treasureInfo.getInt("available")==1;
		//灰化
		if(canAttack){
			View treasure_box_normal = mContentView.findViewById(R.id.treasure_box_normal);
			treasure_box_normal.setVisibility(View.VISIBLE);
			ImageView treasure_box_type = (ImageView) treasure_box_normal.findViewById(R.id.treasure_box_type);
			int money = treasureInfo.getInt("money");
			int gold = treasureInfo.getInt("gold");
			int chest = treasureInfo.getInt("chest");
			if(chest==3){
				treasure_box_type.setBackgroundResource(R.drawable.icon_treasure3);
			}else if(chest==2){
				treasure_box_type.setBackgroundResource(R.drawable.icon_treasure2);
			}else if(chest==1){
				treasure_box_type.setBackgroundResource(R.drawable.icon_treasure1);
			}else{
				treasure_box_type.setBackgroundResource(R.drawable.icon_treasure4);
			}

			ImageView currency_icon = (ImageView) treasure_box_normal.findViewById(R.id.treasure_box_reward_currency_icon);
			TextView currency_count = (TextView) treasure_box_normal.findViewById(R.id.treasure_box_reward_currency_count);
			if(gold==0&&money>0){
				currency_icon.setBackgroundResource(R.drawable.res_money);
				currency_count.setText(String.valueOf(money));
			}else{
				currency_icon.setBackgroundResource(R.drawable.res_coin);
				currency_count.setText(String.valueOf(gold));
			}
			
		}
		else{
			mFooterLayout.findViewById(R.id.attack).setEnabled(false);
			mFooterLayout.findViewById(R.id.add_fav).setEnabled(false);
			mContentView.findViewById(R.id.treasure_box_already_plundered).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Occupied tiles and cities: the content becomes visible and is filled from the reply.
	 */
	public void showPointInfo(SFSObject pointInfo) {
		mContentView.setVisibility(View.VISIBLE);
		configContent(pointInfo);
	}

	/**
	 * Builds the scout report from the pairs of type and count in "a" and places pair i in slot i.
	 * Cities show approximate troop counts, plus fortifications and resources when present; other
	 * tiles show exact counts. Resources arrive as floats and are cut to whole numbers.
	 */
	public void showMapScout(ISFSObject param) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.map_scout_content, null);
		view.findViewById(R.id.troop_row).setVisibility(View.VISIBLE);
		TextView[] tvTroops = new TextView[4];
		tvTroops[0] = (TextView) view.findViewById(R.id.troop1);
		tvTroops[1] = (TextView) view.findViewById(R.id.troop2);
		tvTroops[2] = (TextView) view.findViewById(R.id.troop3);
		tvTroops[3] = (TextView) view.findViewById(R.id.troop4);

		ImageView[] imageTroops = new ImageView[4];
		imageTroops[0] = (ImageView) view.findViewById(R.id.troop1_img);
		imageTroops[1] = (ImageView) view.findViewById(R.id.troop2_img);
		imageTroops[2] = (ImageView) view.findViewById(R.id.troop3_img);
		imageTroops[3] = (ImageView) view.findViewById(R.id.troop4_img);

		ISFSArray scoutInfo = param.getSFSArray("a");
		int size = scoutInfo.size();

		int troop = 0;
		String strTroop = "0";
		for (int i = 0; i < size / 2; i++) {
			int type = scoutInfo.getInt(i * 2);
			int count = scoutInfo.getInt(i * 2 + 1);
			if (mMapData.getMapType() == 1) {
				String countText = CommonUtil.getProbablyNumsByIndex(count);
				switch (type) {
				case 1:
					strTroop = countText;
					imageTroops[i].setBackgroundResource(R.drawable.troop1);
					break;
				case 2:
					strTroop = countText;
					imageTroops[i].setBackgroundResource(R.drawable.troop2);
					break;
				case 3:
					strTroop = countText;
					imageTroops[i].setBackgroundResource(R.drawable.troop3);
					break;
				case 4:
					strTroop = countText;
					imageTroops[i].setBackgroundResource(R.drawable.troop4);
					break;
				}
				tvTroops[i].setText(strTroop);
			} else {
				switch (type) {
				case 1:
					troop = count;
					imageTroops[i].setBackgroundResource(R.drawable.troop1);
					break;
				case 2:
					troop = count;
					imageTroops[i].setBackgroundResource(R.drawable.troop2);
					break;
				case 3:
					troop = count;
					imageTroops[i].setBackgroundResource(R.drawable.troop3);
					break;
				case 4:
					troop = count;
					imageTroops[i].setBackgroundResource(R.drawable.troop4);
					break;
				}

				tvTroops[i].setText(String.valueOf(troop));
			}
		}

		if (mMapData.getMapType() == 1) {
			if (param.containsKey("fortifications")) {
				view.findViewById(R.id.facility_row).setVisibility(
						View.VISIBLE);

				TextView[] tvFacilities = new TextView[4];
				tvFacilities[0] = (TextView) view.findViewById(R.id.facility1);
				tvFacilities[1] = (TextView) view.findViewById(R.id.facility2);
				tvFacilities[2] = (TextView) view.findViewById(R.id.facility3);
				tvFacilities[3] = (TextView) view.findViewById(R.id.facility4);

				ISFSObject fortifications = param
						.getSFSObject("fortifications");
				int barrages = fortifications.getInt("barrages");
				int spiked = fortifications.getInt("spiked");
				int trap = fortifications.getInt("trap");
				int bowls = fortifications.getInt("bowls");

				// The new scout mode shows fortification counts as approximate values instead of
				// exact numbers.
				if (AppData.getInstance().getSwitchData().isNewMapScout()) {
					tvFacilities[0]
							.setText(CommonUtil.getProbablyNums(barrages));
					tvFacilities[1]
							.setText(CommonUtil.getProbablyNums(spiked));
					tvFacilities[2].setText(CommonUtil.getProbablyNums(trap));
					tvFacilities[3].setText(CommonUtil.getProbablyNums(bowls));
				} else {
					tvFacilities[0].setText(String.valueOf(barrages));
					tvFacilities[1].setText(String.valueOf(spiked));
					tvFacilities[2].setText(String.valueOf(trap));
					tvFacilities[3].setText(String.valueOf(bowls));
				}
			}

			if (param.containsKey("resources")) {
				view.findViewById(R.id.resource_row).setVisibility(View.VISIBLE);

				TextView[] tvResources = new TextView[4];
				tvResources[0] = (TextView) view.findViewById(R.id.resource1);
				tvResources[1] = (TextView) view.findViewById(R.id.resource2);
				tvResources[2] = (TextView) view.findViewById(R.id.resource3);
				tvResources[3] = (TextView) view.findViewById(R.id.resource4);

				ISFSObject resources = param.getSFSObject("resources");
				int wood = resources.getFloat("wood").intValue();
				int stone = resources.getFloat("stone").intValue();
				int iron = resources.getFloat("iron").intValue();
				int crop = resources.getFloat("crop").intValue();

				tvResources[0].setText(CommonUtil.getProbablyNums(wood));
				tvResources[1].setText(CommonUtil.getProbablyNums(stone));
				tvResources[2].setText(CommonUtil.getProbablyNums(iron));
				tvResources[3].setText(CommonUtil.getProbablyNums(crop));
			}
		}
		ScoutResultDialog dlg = new ScoutResultDialog(mContext);
		dlg.setView(view);
		dlg.show();
	}

	/**
	 * Called with the new count after attacks are bought; the attack button is always re-enabled
	 * and labelled with that count.
	 */
	public void refreshPvpAttackTimes(int times) {
		mPvpAttackTimes = times;
		if (mContentView != null) {
			TextView pvpAttackTimesInfo = (TextView) mContentView
					.findViewById(R.id.pvp_attack_times);
			pvpAttackTimesInfo.setText(mContext.getResources().getString(
					R.string.pvp_attack_times, mPvpAttackTimes));
			Button attack = (Button) mFooterLayout.findViewById(R.id.attack);
			String attackStr = mContext.getResources().getString(
					R.string.map_attack);
			attack.setText(attackStr + "(" + mPvpAttackTimes + ")");
			attack.setEnabled(true);
		}
	}

	/**
	 * Shows the countdown layer and replaces any running ticker; time is in seconds, so 90 runs
	 * for 90000 ms, ticking once a second.
	 */
	private void startDeclareCountDown(int time) {
		mContentView.findViewById(R.id.pvp_declare_war_layer).setVisibility(
				View.VISIBLE);
		final long timeInFurtrue = time * 1000L;
		if (mBattleTicker != null) {
			mBattleTicker.cancel();
		}

		mBattleTicker = new CountDownTimer(timeInFurtrue, 1000L) {
			@Override
			public void onTick(long millisUntilFinished) {
				TextView text = (TextView) mContentView
						.findViewById(R.id.pvp_declare_war_countdown);
				// The countdown text is shown only during the declare phase and is blank
				// otherwise.
				if (mPvpStatus == BATTLE_STATE_DECLARE_WAR) {
					text.setText(mContext.getResources().getString(
							R.string.pvp_declare_war_countdown,
							DateUtil.changeMillisToTime(millisUntilFinished)));
				} else {
					text.setText(null);
				}
				timeStamp = millisUntilFinished;
			}

			@Override
			public void onFinish() {
				// When the countdown finishes, the state moves one step: declare becomes in-war,
				// and in-war returns to common. The buttons are then rebuilt for the new state.
				mContentView.findViewById(R.id.pvp_declare_war_layer)
						.setVisibility(View.GONE);
				// 如果是宣战状态
				if (mPvpStatus == BATTLE_STATE_DECLARE_WAR) {
					mPvpStatus = BATTLE_STATE_IN_WAR;
				}
				// 如果是战争状态
				else if (mPvpStatus == BATTLE_STATE_IN_WAR) {
					mPvpStatus = BATTLE_STATE_COMMON;
				}
				configAttackBtnByState(mPvpStatus);
			}
		};
		mBattleTicker.start();
	}

	/**
	 * Has no effect unless declare-war rules apply. Common shows the declare button; declare shows
	 * a disabled attack button; in-war and any other state show an enabled attack button.
	 */
	protected void configAttackBtnByState(int state) {
		if (isDeclareWar) {
			View attack = mFooterLayout.findViewById(R.id.attack);
			View declareWar = mFooterLayout.findViewById(R.id.declare_war);

			switch (state) {
			case BATTLE_STATE_COMMON: {
				attack.setVisibility(View.GONE);
				declareWar.setVisibility(View.VISIBLE);
				if (isPvpTimes) {
					mContentView.findViewById(R.id.pvp_attack_layer)
							.setVisibility(View.GONE);
				}
				break;
			}
			case BATTLE_STATE_DECLARE_WAR: {
				attack.setVisibility(View.VISIBLE);
				attack.setEnabled(false);
				declareWar.setVisibility(View.GONE);
				if (isPvpTimes) {
					mContentView.findViewById(R.id.pvp_attack_layer)
							.setVisibility(View.VISIBLE);
				}

				break;
			}
			default: {
				attack.setVisibility(View.VISIBLE);
				attack.setEnabled(true);
				declareWar.setVisibility(View.GONE);
				if (isPvpTimes) {
					mContentView.findViewById(R.id.pvp_attack_layer)
							.setVisibility(View.VISIBLE);
				}
				break;
			}
			}
		}
	}

	/**
	 * Enters the declare phase right after war is declared and starts its countdown of time
	 * seconds.
	 */
	public void refreshPvpDeclareStatus(int time) {
		mPvpStatus = BATTLE_STATE_DECLARE_WAR;
		configAttackBtnByState(mPvpStatus);
		startDeclareCountDown(time);
	}

	@Override
	protected void onTabChanged(int index) {
		super.onTabChanged(index);
		loadListData();
	}

	/**
	 * Tab 0 shows the normal footer. Tab 1 shows the dig footer only when the player holds the
	 * tile; otherwise the footer keeps whatever was showing.
	 */
	private void loadListData() {
		View map_footer_normal = mFooterLayout
				.findViewById(R.id.map_footer_normal);
		View map_footer_dig = mFooterLayout.findViewById(R.id.map_footer_dig);

		switch (getCurrentIndex()) {
		// 通用
		case 0:
			map_footer_normal.setVisibility(View.VISIBLE);
			map_footer_dig.setVisibility(View.GONE);
			break;
		// 挖矿
		case 1:
			if (mMapData.isOccupiedByPlayerSelf()) {	
				map_footer_normal.setVisibility(View.GONE);
				map_footer_dig.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	/**
	 * Fills the dig panel from "mine_info". Status 0 (idle) shows the full duration and enables
	 * starting only when troops are present. Status 1 (digging) counts down the total minus the
	 * elapsed seconds, so 3600 and 1200 give 2400000 ms, with collect disabled until the count
	 * ends. Status 2 (done) enables collect and shows the income plus the extra reward.
	 */
	private void configWildPanel(SFSObject pointInfo) {
		// Without point info (a wild no one holds: showOasesEnemy passes none) or without a
		// "mine_info" entry the panel is left untouched.
		if (pointInfo != null && pointInfo.containsKey("mine_info")) {
			SFSObject mineInfo = (SFSObject) pointInfo.getSFSObject("mine_info");
			// 总时长
			int mine_total = mineInfo.getInt("mine_total");
			// 速度
			int speed = mineInfo.getInt("speed");
			// 挖矿保底
			int extra_reward = mineInfo.getInt("extra_reward");
			// 挖矿状态
			int mine_status = mineInfo.getInt("mine_status");
			// true表示有兵
			boolean has_troop = mineInfo.getBool("has_troop");
			int mine_process = 0;
			// 开矿到现在的持续时间
			if (mineInfo.containsKey("mine_process")) {
				mine_process = mineInfo.getInt("mine_process");
			}

			// 挖矿的当前收益
			int cur_income = 0;
			if (mineInfo.containsKey("cur_income")) {
				cur_income = mineInfo.getInt("cur_income");
			}
			if (AppData.getInstance().getCityInfo().getDig_next_mine_cd() > 0) {
			}
			// mDigWildTabPanel exists only when addTab created the dig tab, which uses the same
			// diggable check as the caller.
			TextView map_digger_name = (TextView) mDigWildTabPanel
					.findViewById(R.id.map_digger_name);
			TextView map_dig_time_label = (TextView) mDigWildTabPanel
					.findViewById(R.id.map_dig_time_label);
			TextView map_dig_countdown_time = (TextView) mDigWildTabPanel
					.findViewById(R.id.map_dig_countdown_time);
			TextView map_dig_speed = (TextView) mDigWildTabPanel
					.findViewById(R.id.map_dig_speed);
			map_dig_speed.setText(new StringBuilder(String.valueOf(String.valueOf(speed))).append("/h").toString());
			TextView map_dig_completed_reward = (TextView) mDigWildTabPanel
					.findViewById(R.id.map_dig_completed_reward);
			map_dig_completed_reward.setText(String.valueOf(extra_reward));
			TextView map_digging_current_income = (TextView) mDigWildTabPanel
					.findViewById(R.id.map_digging_current_income);
			map_digging_current_income.setText(String.valueOf(cur_income));

			final View go_dig_btn = mFooterLayout.findViewById(R.id.go_dig_btn);
			final View collect_dig_btn = mFooterLayout
					.findViewById(R.id.collect_dig_btn);
			map_digger_name.setText(mMapName);
			
			if(mMapData.isOccupiedByPlayerSelf()){
				mDigWildTabPanel.findViewById(R.id.map_dig_tips_label).setVisibility(View.VISIBLE);
			}else{
				mDigWildTabPanel.findViewById(R.id.map_dig_tips_label).setVisibility(View.GONE);
			}
			
			switch (mine_status) {
			case 0: {
				map_dig_time_label.setText(R.string.map_dig_time_label);
				map_dig_countdown_time.setText(DateUtil
						.changeMillisToTime(mine_total * 1000L));

				collect_dig_btn.setVisibility(View.GONE);
				go_dig_btn.setVisibility(View.VISIBLE);

				if (has_troop) {
					go_dig_btn.setEnabled(true);
				} else {
					go_dig_btn.setEnabled(false);
				}
				break;
			}
			case 1: {
				collect_dig_btn.setEnabled(false);

				map_dig_time_label.setText(R.string.map_dig_countdown_time_label);
				go_dig_btn.setVisibility(View.GONE);
				collect_dig_btn.setVisibility(View.VISIBLE);
				long remindTime = (mine_total - mine_process) * 1000L;
				startCountDown_Dig(map_dig_countdown_time, remindTime);
				break;
			}
			case 2: {
				// 计算值
				collect_dig_btn.setEnabled(true);
				map_dig_time_label.setText(R.string.map_dig_countdown_time_label);
				map_dig_countdown_time.setText("0:00:00");
				go_dig_btn.setVisibility(View.GONE);
				collect_dig_btn.setVisibility(View.VISIBLE);

				int total = (cur_income + extra_reward);
				map_digging_current_income.setText((String.valueOf(total)));
				break;
			}
			}
		}
	}

	/**
	 * A non-zero status is shown as an error using the status code. Operation 0 (start) switches
	 * to the collect button and starts a countdown of total_mine_time seconds. Operation 3
	 * (collect) re-renders the panel from the reply, which is applied only if the reply carries
	 * "mine_info".
	 */
	public void onReceiveDigData(SFSObject data) {
		int status = data.getInt("status");
		if (status == 0) {
			int operation_type = data.getInt("operation_type");
			switch (operation_type) {
			case 0: {
				int total_mine_time = data.getInt("total_mine_time");
				TextView map_dig_time_label = (TextView) mDigWildTabPanel.findViewById(R.id.map_dig_time_label);
				final TextView map_dig_countdown_time = (TextView) mDigWildTabPanel.findViewById(R.id.map_dig_countdown_time);
				map_dig_time_label.setText(R.string.map_dig_countdown_time_label);

				final View go_dig_btn = mFooterLayout
						.findViewById(R.id.go_dig_btn);
				final View collect_dig_btn = mFooterLayout
						.findViewById(R.id.collect_dig_btn);
				go_dig_btn.setVisibility(View.GONE);
				collect_dig_btn.setVisibility(View.VISIBLE);
				collect_dig_btn.setEnabled(false);

				startCountDown_Dig(map_dig_countdown_time, total_mine_time*1000L);
				break;
			}
			case 3: {
				configWildPanel(data);
				break;
			}
			}
		} else {
			DialogUtil.showErrorMessageDialog(status);
		}
	}

	/**
	 * Empty land is filled at once because viewDidLoad sends no request for it; other tiles stay
	 * invisible until a server callback fills them and makes them visible.
	 */
	private void initNormalResourceView() {
		mContentView = LayoutInflater.from(mContext).inflate(
				R.layout.map_city_content_2, null);
		if (mMapData.getMapType() == 0) {
			configContent(null);
		} else {
			mContentView.setVisibility(View.INVISIBLE);
		}
	}

	private void initDigTabPanel() {
		mDigWildTabPanel = LayoutInflater.from(mContext).inflate(
				R.layout.map_city_content_tab_dig_panel, null);
	}

	/**
	 * mContentView and mDigWildTabPanel are created here, so the server callbacks that write into
	 * them must arrive after this. The detail tab is always added; the dig tab only for diggable
	 * wild resources.
	 */
	@Override
	protected void addTab(GoeTabHost host) {
		initNormalResourceView();
		host.addTabSpec(newTabSpec("tag1").setTitle(
				getContext().getString(R.string.walls_tab_detail_title))
				.setContent(mContentView));

		if (mMapData.isCanDig_WildRes()) {
			initDigTabPanel();

			host.addTabSpec(newTabSpec("tag2").setTitle(
					getContext().getString(R.string.map_dig_label)).setContent(
					mDigWildTabPanel));
		}
	}

	private View mDigWildTabPanel;

	/**
	 * 启动倒计时
	 * 
	 * @param timeTickText
	 */
	private void startCountDown_Dig(final TextView timeTickText,
			final long timeInFuture) {
		// Only one dig timer runs at a time; the old one is cancelled so that two timers do not
		// write into the same text view.
		if (mDiggingTimer != null) {
			mDiggingTimer.cancel();
		}
		mDiggingTimer = new CountDownTimer(timeInFuture, 1000L) {
			@Override
			public void onTick(long millisUntilFinished) {
				timeTickText.setText(DateUtil
						.changeMillisToTime(millisUntilFinished));
			}

			@Override
			public void onFinish() {
				// When the countdown ends, collecting is enabled and the time is shown as zero.
				mFooterLayout.findViewById(R.id.collect_dig_btn).setEnabled(true);
				timeTickText.setText("00:00:00");
			}
		};
		mDiggingTimer.start();
	}
	
    /**
     * Reports "dig" while the wild mining switch is open; otherwise it uses the base class
     * description.
     */
    @Override
    protected String getBuildingDesp() {
        if(AppData.getInstance().getSwitchData().isOpen_wildness_mine()){
    		return "dig";
    	}else{
    		return super.getBuildingDesp();
    	}
    }
	
	/**
	 * Reinforce screen: a ReinForceView for choosing the amounts, plus a footer whose confirm
	 * button sends them to the viewed city.
	 */
	private class ReinForce{
		
		ReinForceView reinView = new ReinForceView(mContext);
		public ReinForce() {
		}

		public View getContentView(){
			return reinView.getContentView();
		}
		
		/**
		 * The retreat button is hidden. Confirm sends the chosen money and gold amounts to
		 * cityUserId only when that id is above zero, which happens only after point info with
		 * "id" was received.
		 */
		public View getFooter(){
			View footer = LayoutInflater.from(mContext).inflate(R.layout.footer_wall, null);
			footer.findViewById(R.id.retreat_hero_btn).setVisibility(View.INVISIBLE);
			footer.findViewById(R.id.confirm_btn).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (cityUserId > 0) {
								mMapLogic.csReinforceToTarget(cityUserId,reinView.getrMoney(),reinView.getrGold());
							}
						}
					});
			return footer;
		}
	}
}
