/*
 * Shows a dialog of heroes that can be redeemed for totems and sends a redeem request for the hero
 * the user picks. viewDidLoad asks the logic object for recruit info, and the reply comes back on
 * MyHandler. The handler fills the two totem counters and builds mRecruitInfoMap from the exchange
 * config, then configHeroCard inflates one clickable card per hero. Clicking a card stores its
 * hero type, enables the recruit button and highlights that card. Clicking recruit sends the
 * redeem request, and the handler turns its status into an alert, refreshing totem counts on
 * success. onClose calls removeEvent on the logic object.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.lorvorix.empire.R;
import com.lorvorix.empire.common.constant.NotificationConst;
import com.lorvorix.empire.common.dialog.AbstractGoeDialog;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.common.util.FormulaUtil;
import com.lorvorix.empire.common.view.items.ItemInfoLayerHelper;
import com.lorvorix.empire.data.HeroData;
import com.lorvorix.empire.logic.HeroRecruitLogic;

import java.util.HashMap;
import java.util.Map;

public class HeroRecruitDialog extends AbstractGoeDialog implements
		View.OnClickListener {
	
	/**
	 * Base offset for card view ids: card i gets id 3000 + i, so onClick can tell cards apart from
	 * the recruit button and recover the index, e.g. id 3002 gives index 2.
	 */
	private final static int HERO_CONTAINER = 3000;
	private MyHandler mHandler = new MyHandler();
	/**
	 * Declared after mHandler so the handler already exists when the logic object receives it; the
	 * logic's replies reach this dialog through that handler.
	 */
	private HeroRecruitLogic mLogic = new HeroRecruitLogic(mHandler);
	private Button mBtnRecruit ;
	
	private TextView mTvTotem1;
	private TextView mTvTotem2;
	
	private int totem1;
	private int totem2;
	
	private ViewGroup mHeroContainer;
	private int mSelectedType;
	/**
	 * Number of cards built by the latest configHeroCard; bounds the card id range in onClick and
	 * is checked against the child count in makeSelected.
	 */
	private int max;
	
	public HeroRecruitDialog(Context context) {
		super(context);
	}
	
	@Override
	protected void onClose() {
		super.onClose();
		mLogic.removeEvent();
	}



	@Override
	protected void setMainArea(FrameLayout container) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.hero_recruit_content, null);
		mHeroContainer = (ViewGroup) view
				.findViewById(R.id.hero_card_container);
		
		container.removeAllViews();
		container.addView(view);
	}
	
	/**
	 * Per-hero recruit data: totemType and totemCount come from the exchange config in MyHandler,
	 * the three strings from the hero's tips object in configHeroCard.
	 */
	public class HeroRecruitInfo{
		int totemType;
		int totemCount;
		public String name;
		public String skillName;
		public String skillDesc;
	}
	
	/**
	 * Keyed by hero type, and must be filled before configHeroCard runs, since each card looks up
	 * and writes into its hero's entry here.
	 */
	private Map<Integer,HeroRecruitInfo> mRecruitInfoMap = new HashMap<Integer,HeroRecruitInfo>();
	
	/**
	 * Rebuilds all cards from the server's hero list, turning each entry into a HeroData bound to
	 * a HeroCardViewV3, plus a totem icon and cost taken from mRecruitInfoMap.
	 */
	private void configHeroCard(ISFSArray array) {
		mHeroContainer.removeAllViews();
		max = array.size();
		for (int i = 0; i < max; i++) {
			ISFSObject obj = array.getSFSObject(i);
			HeroData data = new HeroData();
			int heroType = obj.getInt("special_hero_id");
			int level = obj.getInt("level");
			int leadership = obj.getInt("leadership");
			int attack = obj.getInt("attack");
			int defense = obj.getInt("defence");
			int growth = obj.getInt("growth");
			int star = obj.getInt("star");
			int headImgId = obj.getInt("head");
			String addValue = obj.getUtfString("adaption");
			String[] addValues = addValue.split(",");
			data.setLevel(level);
			data.setLeadership(leadership);
			data.setAttack(attack);
			data.setDefense(defense);
			data.setTotalGrowth(growth);
			data.setStar(star);
			data.setHeadImgId(headImgId);
			data.setExp(0);
			data.setNextExp(0);
			
			// The adaption string must split into exactly four comma-separated integers, e.g.
			// "3,1,2,4", each passed through FormulaUtil.addVlue to the four setters in order; any
			// other count sets all four to "S".
			if(addValues.length == 4){
				int value = Integer.valueOf(addValues[0]);
				data.setAddInfValue(FormulaUtil.addVlue(value));
				data.setAddCavValue(FormulaUtil.addVlue(Integer.valueOf(addValues[1])));
				data.setAddArcValue(FormulaUtil.addVlue(Integer.valueOf(addValues[2])));
				data.setAddCatValue(FormulaUtil.addVlue(Integer.valueOf(addValues[3])));
			}else{
				data.setAddInfValue("S");
				data.setAddCavValue("S");
				data.setAddArcValue("S");
				data.setAddCatValue("S");
			}

			View view = LayoutInflater.from(mContext).inflate(
					R.layout.hero_recruit_item, null);
			// The id encodes the card's position for onClick and makeSelected, while the tag
			// carries the hero type that a redeem request needs.
			view.setId(i + HERO_CONTAINER);
			view.setTag(heroType);
			view.setOnClickListener(this);
			HeroCardViewV3 mHeroCardViewV3 = (HeroCardViewV3) view
					.findViewById(R.id.hero_card);
			mHeroCardViewV3.bindCardView(data, false);

			ImageView image = (ImageView) view.findViewById(R.id.image);
			TextView cost = (TextView) view.findViewById(R.id.cost);
			HeroRecruitInfo info = mRecruitInfoMap.get(heroType);
			
			ISFSObject tips = obj.getSFSObject("tips");
			info.name = tips.getUtfString("tips_hero_name");
			info.skillName = tips.getUtfString("tips_skill_name");
			info.skillDesc = tips.getUtfString("tips_skill_desc");

			// Type 2 shows the second heraldry icon and any other type shows the first; the cost
			// text is the same in both cases.
			if (info.totemType == 2) {
				image.setBackgroundResource(R.drawable.icon_heraldry_2);
				cost.setText(info.totemCount + "");
			} else {
				image.setBackgroundResource(R.drawable.icon_heraldry_1);
				cost.setText(info.totemCount + "");
			}

			mHeroContainer.addView(view);
		}
	}

	@Override
	protected void viewDidLoad() {
		super.viewDidLoad();
		// The reply arrives asynchronously as N_GET_HERO_RECRUIT_INFO on MyHandler, which then
		// builds the cards.
		mLogic.csGetHeroRecruitInfo();
	}

	@Override
	protected String getTitle() {
		return CommonUtil.getStringName(R.string.hero_recruit);
	}

	@Override
	protected View getFooterView() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.hero_recruit_footer, null);
		
		mBtnRecruit = (Button) view.findViewById(R.id.recruit); 
		// Starts disabled so no redeem request can be sent before a card click has stored a hero
		// type in mSelectedType.
		mBtnRecruit.setEnabled(false);
		mBtnRecruit.setOnClickListener(this);

		mTvTotem1 = (TextView) view.findViewById(R.id.totem1_count);
		mTvTotem2 = (TextView) view.findViewById(R.id.totem2_count);
		return view;
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();		
		// Card ids run from 3000 to 3000 + max - 1, e.g. with max 3 only ids 3000 to 3002 match;
		// anything else falls through to the recruit check.
		if (viewId >= HERO_CONTAINER && viewId < max + HERO_CONTAINER) {
			mSelectedType = (Integer)v.getTag();
			mBtnRecruit.setEnabled(true);
			int selected = viewId - HERO_CONTAINER;
			makeSelected(selected);
			ItemInfoLayerHelper.showHeroCardInfo(null,mRecruitInfoMap.get(mSelectedType));
		}else if (viewId == R.id.recruit) {
			// Sends the last selected hero type; the button stays enabled afterwards, so each
			// further click sends another request.
			mLogic.csTotemRedeemHero(mSelectedType);
			CloudAnalysisUitl.trackClickEvent("UI_CityView", "DailyTarget", "HeroRecruit", "HeroRedeemClick");
		}
	}
	
	private void makeSelected(int selected) {
		// Highlights only while the container still holds exactly max cards: it clears every card,
		// then marks the chosen index.
		if(mHeroContainer.getChildCount() == max){
			for (int i = 0; i < max; i++) {
				View v = mHeroContainer.getChildAt(i);
				HeroCardViewV3 mHeroCardViewV3 = (HeroCardViewV3) v.findViewById(R.id.hero_card);
				mHeroCardViewV3.makeSelected(false);
			}
			
			View v = mHeroContainer.getChildAt(selected);
			HeroCardViewV3 mHeroCardViewV3 = (HeroCardViewV3) v
					.findViewById(R.id.hero_card);
			mHeroCardViewV3.makeSelected(true);
		}else{
			Log.e("HeroRecruitDialog", "hero cards number is changed!");
		}
		
	}

	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// totem exchange config and hero list
			if (msg.what == NotificationConst.N_GET_HERO_RECRUIT_INFO) {
				// Recruit info reply: totem counts, then the exchange config, then the hero list,
				// in that order, since configHeroCard reads the map built here.
				ISFSObject obj = (ISFSObject) msg.obj;
				totem1 = obj.getInt("totem1Count");
				totem2 = obj.getInt("totem2Count");
				mTvTotem1.setText(totem1+"");
				mTvTotem2.setText(totem2+"");
					
				ISFSArray array = obj.getSFSArray("totem_exchange_hero_config");
				int len = array.size();
				for(int i=0; i<len; i++){
					HeroRecruitInfo t = new HeroRecruitInfo();
					ISFSObject o = array.getSFSObject(i);
					int heroType = o.getInt("hero_type");
					// These locals shadow the totem1 and totem2 fields, so the fields keep the
					// player's counts set above.
					int totem1 = o.getInt("totem1_count");
					int totem2 = o.getInt("totem2_count");
					// A positive totem1_count means the hero costs totem type 1; otherwise it
					// costs type 2 at totem2_count, e.g. (0, 5) gives type 2, cost 5. A repeated
					// hero type overwrites its earlier entry.
					if(totem1 > 0){
						t.totemType = 1;
						t.totemCount = totem1;
					}else{
						t.totemType = 2;
						t.totemCount = totem2;
					}
					mRecruitInfoMap.put(heroType, t);
				}
				
				array = obj.getSFSArray("hero_infos");
				configHeroCard(array);
			}
			// totem redeem result
			else if (msg.what == NotificationConst.N_TOTEM_REDEEM_HERO) {

				ISFSObject obj = (ISFSObject) msg.obj;
				int status = obj.getInt("status");

				// Status 0 shows the success alert and refreshes both counters from the reply.
				// Each listed failure code shows its own alert and tracks a Fail event, with 91,
				// 93 and 94 sharing one message. Any other status shows nothing.
				if (status == 0) {
					CloudAnalysisUitl.trackClickEvent("UI_CityView", "DailyTarget", "HeroRecruit", "HeroRedeemClick", "Success");
					DialogUtil
							.showConfrimAlertDlg(R.string.fb_receive_sucess);
					
					totem1 = obj.getInt("totem1_count");
					totem2 = obj.getInt("totem2_count");
					mTvTotem1.setText(totem1+"");
					mTvTotem2.setText(totem2+"");
					
				} else if (status == 92) {
					DialogUtil
							.showConfrimAlertDlg(R.string.totem_redeem_error_1);
					CloudAnalysisUitl.trackClickEvent("UI_CityView", "DailyTarget", "HeroRecruit", "HeroRedeemClick", "Fail");
				} else if (status == 91) {
					DialogUtil
							.showConfrimAlertDlg(R.string.STATUS_ERROR_OP_FAILURE);
					CloudAnalysisUitl.trackClickEvent("UI_CityView", "DailyTarget", "HeroRecruit", "HeroRedeemClick", "Fail");
				} else if (status == 93) {
					DialogUtil
							.showConfrimAlertDlg(R.string.STATUS_ERROR_OP_FAILURE);
					CloudAnalysisUitl.trackClickEvent("UI_CityView", "DailyTarget", "HeroRecruit", "HeroRedeemClick", "Fail");
				} else if (status == 94) {
					DialogUtil
							.showConfrimAlertDlg(R.string.STATUS_ERROR_OP_FAILURE);
					CloudAnalysisUitl.trackClickEvent("UI_CityView", "DailyTarget", "HeroRecruit", "HeroRedeemClick", "Fail");
				} else if (status == 15) {
					DialogUtil
							.showConfrimAlertDlg(R.string.bag_has_no_enough_space_desc);
					CloudAnalysisUitl.trackClickEvent("UI_CityView", "DailyTarget", "HeroRecruit", "HeroRedeemClick", "Fail");
				}
			}
		}
	}
}
