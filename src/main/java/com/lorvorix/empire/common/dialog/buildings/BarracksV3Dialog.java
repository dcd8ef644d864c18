/*
 * Shows the barracks as a three-tab dialog: a list for training four soldier kinds, and two panels
 * that raise per-troop strengthen levels, one for attack, defense and health and one for critical
 * hit. Views read city and item tables from AppData. Requests go out through BarrackLogic, and
 * replies return as Messages to BarrackHandler, which refreshes the panels. Countdowns are
 * followed by TickManager observers keyed by product or troop-type id and kept in observerCache,
 * so onClose can unregister them. viewDidLoad wires a tutorial state machine, and handlers across
 * the file fire the actions that advance it.
 */
package com.lorvorix.empire.common.dialog.buildings;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.AbsTabDialog;
import com.lorvorix.empire.common.dialog.AbstractGoeDialog;
import com.lorvorix.empire.common.dialog.tools.ShopDialog;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.manager.Newbie;
import com.lorvorix.empire.common.manager.NewbieAutomata;
import com.lorvorix.empire.common.manager.NotificationCenter;
import com.lorvorix.empire.common.manager.TickManager;
import com.lorvorix.empire.common.manager.UnlockManager;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DateUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.common.util.FormulaUtil;
import com.lorvorix.empire.common.view.items.ItemImageView;
import com.lorvorix.empire.common.view.items.ItemInfoLayerHelper;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.CityInfoData;
import com.lorvorix.empire.data.UpgradeData;
import com.lorvorix.empire.data.xml.ItemData;
import com.lorvorix.empire.logic.BarrackLogic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The three panels are created inside addTab and kept in fields so that the handler, tick
 * observers and notification callback can refresh them later. Until addTab runs, these fields are
 * null.
 */
public class BarracksV3Dialog extends AbsTabDialog implements View.OnClickListener {

    private Context mContext;
    /**
     * Built with mHandler, so every server reply it receives is delivered as a Message to
     * BarrackHandler.handleMessage on the handler's thread.
     */
    private BarrackLogic mLogic;
    private BarrackHandler mHandler;

    private TrainingPanel mTrainingPanel;
    private StrengthenPanel mStrengthenPanel;
    private CriticalHitPanel mCriticalHitPanel;

    /**
     * Tick observers keyed by product id (100 to 103) or troop-type id (32 to 39). Each observer
     * constructor puts itself here, replacing any earlier entry for that id. onClose walks the map
     * to unregister them. Removing an entry does not unregister the observer, so callers below do
     * both.
     */
    private Map<Integer, TickManager.TickObserver> observerCache;

    /**
     * Soldier item data keyed by soldier index. TrainingPanel reads it once when it is built and
     * looks up productId minus 100, so product 102 reads key 2.
     */
    protected Map<Integer, ItemData> getItemDataList() {
        return AppData.getInstance().getItemList().getSoldiers();
    }
    
    /**
     * Barracks item data keyed by barracks level. The header, pop-up and refreshUI index it with
     * the city's current barracks level, and the next level's entry holds the next capacity.
     */
    @Override
    protected Map<Integer, ItemData> getBuildingUpgradeItemData() {
        return AppData.getInstance().getItemList().getBarracks();
    }

    /**
     * Strengthen type passed down through the panel methods to choose which ItemData getters
     * apply. Type 1 reads cast-iron cost, money, time, attack, defense and health. Type 2 reads
     * the critical-hit cost, money, time, rate and value getters.
     */
    private static final int TYPE_CAST_IRON_ATTACK_DEFENSE = 1;
    private static final int TYPE_CAST_IRON_CRITICAL_HIT = 2;

    /**
     * mHandler must exist before BarrackLogic is built. The barrack info request goes out at once,
     * and its reply is handled whenever it arrives. The resource observer is registered by the
     * method name onResourceChanged and is removed only in onClose.
     */
    public BarracksV3Dialog(Context context) {
        super(context);
        mContext = context;
        mHandler = new BarrackHandler();
        mLogic = new BarrackLogic(mHandler);
        mLogic.csBarrackInfo();
        
        observerCache = new HashMap<Integer, TickManager.TickObserver>();
        
        NotificationCenter.sharedNotifCenter().addObserver(this, "onResourceChanged", "resource_changed", null);
    }
    
    /**
     * Acts only while the training tab (index 0) is showing and its panel exists. The refresh is
     * posted through runOnUiThread, so list views are touched on the UI thread whichever thread
     * posts the notification.
     */
    public void onResourceChanged(Object param){
    		if(this.getCurrentIndex() != 0 || mTrainingPanel == null) return;
    		GameContext.getActivityInstance().runOnUiThread(new Runnable(){
				@Override
				public void run() {
					mTrainingPanel.refreshlistUI();	
				}
			});  
    		
    }

    /**
     * Tear-down order: base close, detach BarrackLogic events, drop the resource observer, fire
     * QUIT_CLICK so the tutorial state 18_BEFORE_LB can advance, then unregister every cached tick
     * observer so later ticks no longer reach this dialog's views. The map itself is left filled.
     */
    @Override
    protected void onClose() {
		super.onClose();
		mLogic.removeEvent();
		
		NotificationCenter.sharedNotifCenter().removeObserver(this, "resource_changed");
		
		NewbieAutomata.getInstance().consumeActionAndTriggerNext("QUIT_CLICK");
		
        if (observerCache != null) {
            Set<Integer> set = observerCache.keySet();
            Iterator<Integer> it = set.iterator();
            while (it.hasNext()) {
                int key = it.next();
                TickManager.TickObserver ob = observerCache.get(key);
                TickManager.getInstance().unregisterObserver(ob);
            }
        }
    }

    /**
     * One shared callback instance. The tutorial calls it with a key to get the on-screen rect of
     * the first training row's seek bar, train button or fast-train button at the moment it needs
     * one.
     */
    private GetItemRect getItemRect = new GetItemRect();
    
    /**
     * Runs only while newbie task 8001 is in progress and adds states to stage NB_BARRACK. The
     * flow is ENTER_BUILDING (posted by BarrackHandler), then the seek-bar step, where SCROL_GOOD
     * or SCROL_BAD come from onStopTrackingTouch. START_UPGRADE and TICK_FINISHED come from the
     * row tick observer, and QUIT_CLICK comes from onClose.
     */
    private void initTutorials() {
        if (CommonUtil.isAbNewbieDoingTask(8001)) {
            String stage = "NB_BARRACK";
            NewbieAutomata nba = NewbieAutomata.getInstance();
            nba.addFollow(stage, "09_ASK_CLICK_BUILDING", "ENTER_BUILDING", "10_ASK_CHANGE_SCR");
            // The rect for key SCROLLBAR is fetched from getItemRect each time it is needed, so it
            // follows wherever the first row currently sits.
            nba.addStateMoreRects(stage, "10_ASK_CHANGE_SCR", getItemRect, "SCROLLBAR");
            nba.setStateBringToFront(stage, "10_ASK_CHANGE_SCR", true);
            nba.setFingerType(stage, "10_ASK_CHANGE_SCR", 261);
            nba.addFollow(stage, "10_ASK_CHANGE_SCR", "SCROL_GOOD", "11_ASK_TRAIN");
            nba.addStateMoreRects(stage, "11_ASK_TRAIN", getItemRect, "TRAINING_BTN");
            // A bad scroll (progress left at 0) sends the tutorial from the train step back to the
            // seek-bar step.
            nba.addFollow(stage, "11_ASK_TRAIN", "SCROL_BAD", "10_ASK_CHANGE_SCR");
            
            // START_UPGRADE is fired by UpgradeOrProduceTickObserver.onStart when forced newbie
            // mode is on, that is, once a training countdown starts.
            nba.addFollow(stage, "11_ASK_TRAIN", 
            		"START_UPGRADE", new Rect(0, 0, 0, 0), 
            		"12_0TRAINING");
            nba.setFingerType(stage, "12_0TRAINING", 0);
            nba.bindStateDescription(stage, "12_0TRAINING", R.string.new_newbie_text_barrack_1);
            nba.setStateMessageStyle(stage, "12_0TRAINING", 1);
            nba.addFollow(stage, "12_0TRAINING", 
            		"TYPEING_FINISHED", getItemRect, "F_TRAINING_BTN", 
            		"12_1TRAINING");
            nba.addFollow(stage, "12_0TRAINING", 
            		"NEWBIE_LAYER_CLK", 
            		"12_1TRAINING");
            // If the countdown ends while still in 12_0TRAINING, the flow jumps straight to
            // waiting for the server, skipping 12_1TRAINING.
            nba.addFollow(stage, "12_0TRAINING", 
            		"TICK_FINISHED", new Rect(0, 0, 0, 0), 
            		"12_WAIT4SVR");
            nba.addFollow(stage, "12_1TRAINING", 
            		"TICK_FINISHED", 
            		"12_WAIT4SVR");

            // Unlike the getItemRect entries, the close button's rect is computed once here,
            // during viewDidLoad, before super.viewDidLoad runs.
            nba.addFollow(stage, "12_WAIT4SVR", 
            		"UPGRADE_FINISHED", 
            		FormulaUtil.getRectForView(getCloseBtn()), "18_BEFORE_LB");
            nba.addFollow(stage, "12_0TRAINING", 
            		"UPGRADE_FINISHED", 
            		"18_BEFORE_LB");
            nba.addFollow(stage, "12_1TRAINING", 
            		"UPGRADE_FINISHED", 
            		"18_BEFORE_LB");

            // QUIT_CLICK is the action onClose fires, so this step advances only when the dialog
            // is closed.
            nba.addFollow(stage, "18_BEFORE_LB", "QUIT_CLICK", Newbie.getInstance(), "TASK",
                    "20_ASK_REE_T");
            nba.setMaskAlpha(stage, "20_ASK_REE_T", 160);
        }
    }

    /**
     * The order of addTabSpec calls fixes the tab indexes: 0 is training, 1 is attack/defense
     * strengthen, 2 is critical hit. onResourceChanged, setCurrentTab and onTabChanged all depend
     * on these indexes.
     */
    @Override
    protected void addTab(GoeTabHost host) {
        initTrainView();
        host.addTabSpec(newTabSpec("tag1").setTitle(getContext().getString(R.string.training))
                .setContent(mTrainingPanel.getMainView()));

        
        
        initStrengtherView();
        host.addTabSpec(newTabSpec("tag2").setTitle(
        		getContext().getString(R.string.hero_strengthen_btn_text))
                .setContent(mStrengthenPanel.getMainView()));

        
        
        initCriticalHitView();
        host.addTabSpec(newTabSpec("tag3").setTitle(
        		getContext().getString(R.string.troop_strengthen_criticalhit))
                .setContent(mCriticalHitPanel.getMainView()));

    }

    private void initTrainView() {
        mTrainingPanel = new TrainingPanel();
    }

    private void initStrengtherView() {
        mStrengthenPanel = new StrengthenPanel();
    }

    private void initCriticalHitView() {
        mCriticalHitPanel = new CriticalHitPanel();
    }

    /**
     * Common base for the three tabs. The subclass constructor must set mMainView. refreshUI
     * re-reads AppData into views that already exist instead of rebuilding them.
     */
    abstract class TabPanel {
        protected View mMainView;

        public View getMainView() {
            return mMainView;
        }
        
        abstract void refreshUI();
    }

    // 升级铸铁
    class StrengthenPanel extends AbsStrengthenPanel {

        /**
         * The layout is inflated before parseUI, because parseUI looks up every child view inside
         * mMainView.
         */
        StrengthenPanel() {
            mMainView = View.inflate(mContext, R.layout.barrack_v3_strengthen,
                    null);
            parseUI();
        }

        /**
         * Each id here is both the TickManager tick key for that troop's upgrade and the type that
         * the switches below map to a level field and an item table.
         */
        @Override
        int[] getProductIds() {
            return new int[] {
                    32, 33, 34, 35
            };
        }

        @Override
        protected int getStrengthenType() {
            return TYPE_CAST_IRON_ATTACK_DEFENSE;
        }

        /**
         * The description is formatted with the city's maximum cast-iron level.
         */
        @Override
        protected String getDesc() {
            return CommonUtil.getStringName(R.string.barrack_strengthen_desc,
                    AppData.getInstance().getCityInfo().getTroopCastIron_MaxLv());
        }

    }

    // 升级暴击铁
    class CriticalHitPanel extends AbsStrengthenPanel {

        /**
         * Uses the same layout as StrengthenPanel. For each row, bindCritHitDataValue hides the
         * attack/defense block and shows the critical-hit block.
         */
        CriticalHitPanel() {
            mMainView = View.inflate(mContext,
                    R.layout.barrack_v3_strengthen, null);
            parseUI();
        }

        @Override
        int[] getProductIds() {
            return new int[] {
                    36, 37, 38, 39
            };
        }
        @Override
        protected int getStrengthenType() {
            return TYPE_CAST_IRON_CRITICAL_HIT;
        }
        @Override
        protected String getDesc() {
            return mContext.getString(R.string.troop_strengthen_criticalhit_desc);
        }

    }
    
    /**
     * Builds one row per product id. Each row's tag is its troop-type id, which refreshItemView
     * uses to find it again. Refreshes rebind the existing rows and keep their listeners.
     */
    abstract class AbsStrengthenPanel extends TabPanel implements View.OnClickListener {
        protected int[] mProductIds;
        abstract int[] getProductIds();
        
        /**
         * Level 0 binds a null current entry and level 1 as next. Any other level binds its own
         * entry, plus level+1 while below the max. Example with max 10: level 10 gives next null,
         * and bindItemView hides the controls and shows the max-level tip.
         */
        protected void parseUI() {
            mProductIds = getProductIds();
            if(null == mProductIds || mProductIds.length == 0) {
                throw new IllegalStateException("The data array 'mProductsIds' cannot be null.");
            }
            
            final View top_layout = mMainView.findViewById(R.id.top_layout);
            TextView barrack_strengthen_desc = ((TextView) mMainView
                    .findViewById(R.id.discription));
            
            top_layout.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    showPopStrengthInfo(top_layout);
                }
            });
            
            barrack_strengthen_desc.setText(getDesc());

            LinearLayout kind_of_solider_list = ((LinearLayout) mMainView
                    .findViewById(R.id.kind_of_solider_list));
            // Clears the list so that calling parseUI again does not add duplicate rows.
            kind_of_solider_list.removeAllViews();
            for (int troopTypeCastIron : mProductIds) {
                int lv = getCurrentTroopsCastIronLv(troopTypeCastIron);
                if (lv == 0) {
                    ItemData nextData = getTroopsItemData(troopTypeCastIron,
                            lv + 1);
                    loadTroopsTypeItemView(kind_of_solider_list,
                            troopTypeCastIron, null, nextData,
                            getStrengthenType());
                } else {
                    ItemData lvData = getTroopsItemData(troopTypeCastIron, lv);
                    ItemData nextData = null;
                    // Both strengthen panels cap levels with getTroopCastIron_MaxLv, including the
                    // critical-hit panel.
                    if (lv < AppData.getInstance().getCityInfo()
                            .getTroopCastIron_MaxLv()) {
                        nextData = getTroopsItemData(troopTypeCastIron, lv + 1);
                    }
                    loadTroopsTypeItemView(kind_of_solider_list,
                            troopTypeCastIron, lvData, nextData,
                            getStrengthenType());
                }
            }
        }

        abstract protected int getStrengthenType();

        protected abstract String getDesc();

        /**
         * Rebinds each id's row in place, which leaves the radio buttons, click handlers and
         * observers set up by loadTroopsTypeItemView unchanged.
         */
        @Override
        void refreshUI() {
            for (int troopTypeCastIron : mProductIds) {
                refreshItemView(troopTypeCastIron);
            }
        }

        /**
         * The pop-up shows the same text as getDesc. The height of the dialog header is passed to
         * showResInfoPop along with the anchor.
         */
        private void showPopStrengthInfo(View parent) {
            View descriptionPopView = LayoutInflater.from(mContext).inflate(
                    R.layout.barrack_v3_strengthen_info_pop, null);
            TextView pop_desc = (TextView) descriptionPopView
                    .findViewById(R.id.pop_desc);
            pop_desc.setText(getDesc());
            View topHeadView = dialogLayoutRoot.findViewById(R.id.dialog_root_header_layout);
            DialogUtil.showResInfoPop(parent, descriptionPopView,topHeadView.getHeight());
        }

        /**
         * Scans every row and unboxes its Integer tag, so every child of the list must carry the
         * tag loadTroopsTypeItemView sets. Only the row whose tag matches is rebound, using the
         * same level rules as parseUI.
         */
        private void refreshItemView(int troopTypeCastIron) {
            LinearLayout kind_of_solider_list = ((LinearLayout) mMainView
                    .findViewById(R.id.kind_of_solider_list));
            for (int i = 0; i < kind_of_solider_list.getChildCount(); i++) {
                View itemView = kind_of_solider_list.getChildAt(i);
                int type = (Integer) itemView.getTag();
                if (troopTypeCastIron == type) {
                    int lv = getCurrentTroopsCastIronLv(type);
                    if (lv == 0) {
                        ItemData nextData = getTroopsItemData(type, lv + 1);
                        bindItemView(itemView, type, null, nextData,
                                getStrengthenType());
                    } else {
                        ItemData lvData = getTroopsItemData(type, lv);
                        ItemData nextData = null;
                        if (lv < AppData.getInstance().getCityInfo()
                                .getTroopCastIron_MaxLv()) {
                            nextData = getTroopsItemData(type, lv + 1);
                        }

                        bindItemView(itemView, type, lvData, nextData,
                                getStrengthenType());
                    }
                }
            }
        }

        /**
         * Ids pair up on one table: 32/36 read ci_infantry, 33/37 ci_cavalry, 34/38 ci_archer, and
         * 35/39 ci_catapult. The two panels therefore share per-level entries and differ only in
         * which getters they call. Unknown ids get an empty map, so any lookup returns null.
         */
        private Map<Integer, ItemData> getTroopsItemDataList(int type) {
            Map<Integer, ItemData> itemDataMap;
            switch (type) {
                case 32:
                case 36: {
                    itemDataMap = AppData.getInstance().getItemList()
                            .getItemDataMap("ci_infantry");
                    break;
                }
                case 33:
                case 37: {
                    itemDataMap = AppData.getInstance().getItemList()
                            .getItemDataMap("ci_cavalry");
                    break;
                }
                case 34:
                case 38: {
                    itemDataMap = AppData.getInstance().getItemList()
                            .getItemDataMap("ci_archer");
                    break;
                }
                case 35:
                case 39: {
                    itemDataMap = AppData.getInstance().getItemList()
                            .getItemDataMap("ci_catapult");
                    break;
                }
                default: {
                    itemDataMap = new HashMap<Integer, ItemData>();
                }
            }
            return itemDataMap;
        }

        /**
         * Returns null when the table has no entry for the level. Callers treat that as "no next
         * level".
         */
        private ItemData getTroopsItemData(int type, int lv) {
            Map<Integer, ItemData> itemDataMap = getTroopsItemDataList(type);
            return itemDataMap.get(lv);
        }

        /**
         * Ids 32 to 35 read the cast-iron levels and ids 36 to 39 read the critical-hit levels
         * from CityInfo. Any other id gives -1.
         */
        private int getCurrentTroopsCastIronLv(int type) {
            int troopCastIron_InfantryLv;
            switch (type) {
            case 32:
                troopCastIron_InfantryLv = AppData.getInstance().getCityInfo()
                        .getTroopCastIron_InfantryLv();
                break;
            case 33:
                troopCastIron_InfantryLv = AppData.getInstance().getCityInfo()
                        .getTroopCastIron_CavalryLv();
                break;
            case 34:
                troopCastIron_InfantryLv = AppData.getInstance().getCityInfo()
                        .getTroopCastIron_ArcherLv();
                break;
            case 35:
                troopCastIron_InfantryLv = AppData.getInstance().getCityInfo()
                        .getTroopCastIron_CatapultLv();
                break;
            case 36:
                troopCastIron_InfantryLv = AppData.getInstance().getCityInfo()
                        .getTroopCritHit_InfantryLv();
                break;
            case 37:
                troopCastIron_InfantryLv = AppData.getInstance().getCityInfo()
                        .getTroopCritHit_CavalryLv();
                break;
            case 38:
                troopCastIron_InfantryLv = AppData.getInstance().getCityInfo()
                        .getTroopCritHit_ArcherLv();
                break;
            case 39:
                troopCastIron_InfantryLv = AppData.getInstance().getCityInfo()
                        .getTroopCritHit_CatapultLv();
                break;

            default:
                troopCastIron_InfantryLv = -1;
                break;
            }
            return troopCastIron_InfantryLv;
        }

        /**
         * Returns false as soon as any id in this panel has a running tick, so only one timed
         * upgrade runs per panel. Example: a tick on 33 blocks a money upgrade of 32, but a tick
         * on 36 does not, since 36 belongs to the other panel.
         */
        private boolean canUpgradeByMoney() {
            boolean result = false;
            for (int c : mProductIds) {
                if (TickManager.getInstance().isExistTick(c)) {
                    return result;
                }
            }
            result = true;
            return result;
        }

        /**
         * Type 1 uses getCostCastIronNum and type 2 uses getCritHitIronCost. A null next level or
         * an unknown type costs 0, which is what the max-level rows display.
         */
        private int getCostCastIronNum_Upgrade(int strengthenType, ItemData nextLvData) {

            int cost = 0;
            if (strengthenType == TYPE_CAST_IRON_ATTACK_DEFENSE) {
                if (nextLvData != null)
                    cost = nextLvData.getCostCastIronNum();
            } else if (strengthenType == TYPE_CAST_IRON_CRITICAL_HIT) {
                if (nextLvData != null)
                    cost = nextLvData.getCritHitIronCost();
            }

            return cost;
        }

        /**
         * Builds and binds one row, then wires its radio buttons, shop shortcut, animations, tick
         * observer and upgrade button. The row is added to the list before binding, and its tag is
         * set first so refreshItemView can find it later.
         */
        private void loadTroopsTypeItemView(LinearLayout listView, int troopTypeCastIron,
                ItemData data, ItemData nextLvData, int strengthenType) {
            View itemView = View.inflate(mContext, R.layout.barrack_v3_strengthen_list_item, null);
            itemView.setTag(troopTypeCastIron);
            listView.addView(itemView);

            final RadioButton upgrade_by_cast_iron = (RadioButton) itemView
                    .findViewById(R.id.upgrade_by_cast_iron);
            final RadioButton upgrade_by_money = (RadioButton) itemView.findViewById(R.id.upgrade_by_money);
            final TextView countDownTimeText = (TextView) itemView.findViewById(R.id.time_text);
            final View time_text_icon = itemView.findViewById(R.id.time_text_icon);
            final Button upgrade_btn = (Button) itemView
                    .findViewById(R.id.upgrade_btn);

            // The starting radio state follows the tick. A running upgrade selects money and keeps
            // the countdown visible. Otherwise cast iron is selected and the countdown is hidden.
            if (TickManager.getInstance().isExistTick(troopTypeCastIron)) {
                upgrade_by_money.setChecked(true);
                upgrade_by_cast_iron.setChecked(false);

            } else {
                upgrade_by_money.setChecked(false);
                upgrade_by_cast_iron.setChecked(true);
                countDownTimeText.setVisibility(View.INVISIBLE);
                time_text_icon.setVisibility(View.INVISIBLE);

            }

            bindItemView(itemView, troopTypeCastIron, data, nextLvData,
                    strengthenType);

            // The shortcut goes to this panel's onClick, which opens the shop.
            View go_shop_shortcut = itemView.findViewById(R.id.go_shop_shortcut);
            go_shop_shortcut.setOnClickListener(this);

            // Keeps the two radio buttons exclusive by hand. Each nested setChecked call re-enters
            // this listener only when it actually changes a button's state, so the calls settle
            // after one round. Choosing money shows the countdown and, while a tick runs, turns
            // the button into fast upgrade labelled with the next level's cast-iron cost.
            CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                        boolean isChecked) {
                    if (buttonView.getId() == R.id.upgrade_by_cast_iron) {
                        upgrade_by_cast_iron.setChecked(isChecked);
                        upgrade_by_money.setChecked(!isChecked);
                        countDownTimeText.setVisibility(View.INVISIBLE);
                        time_text_icon.setVisibility(View.INVISIBLE);
                    } else {
                        upgrade_by_cast_iron.setChecked(!isChecked);
                        upgrade_by_money.setChecked(isChecked);
                        countDownTimeText.setVisibility(View.VISIBLE);
                        time_text_icon.setVisibility(View.VISIBLE);
                        if (TickManager.getInstance().isExistTick(troopTypeCastIron)) {
                            upgrade_btn.setBackgroundResource(R.drawable.ui_btn_fast_upgrade_1);
                            // The next level is worked out again at toggle time, because the level
                            // may have changed since the row was built.
                            int lv = getCurrentTroopsCastIronLv(troopTypeCastIron);
                            ItemData nextData = null;
                            if (lv == 0) {
                                nextData = getTroopsItemData(troopTypeCastIron, lv + 1);
                            } else if (lv < AppData.getInstance().getCityInfo()
                                    .getTroopCastIron_MaxLv()) {
                                nextData = getTroopsItemData(troopTypeCastIron, lv + 1);
                            }
                            int costCastIronNum = getCostCastIronNum_Upgrade(strengthenType,
                                    nextData);
                            upgrade_btn.setText(String.valueOf(costCastIronNum));
                        } else {
                            upgrade_btn.setBackgroundResource(R.drawable.ui_btn_upgrade);
                            upgrade_btn.setText(null);
                        }
                    }
                }
            };
            ImageView troops_ani1 = (ImageView) itemView
                    .findViewById(R.id.troops_ani1);
            ImageView troops_ani2 = (ImageView) itemView
                    .findViewById(R.id.troops_ani2);
            // Only type 1 rows animate. Both animations start 500 ms after posting on troops_ani1.
            // Type 2 hides both image views.
            if (strengthenType == TYPE_CAST_IRON_ATTACK_DEFENSE) {
                final AnimationDrawable ani1 = (AnimationDrawable) mContext
                        .getResources().getDrawable(R.drawable.ani_cast_iron_b);
                final AnimationDrawable ani2 = (AnimationDrawable) mContext
                        .getResources().getDrawable(R.drawable.ani_cast_iron_p);
                troops_ani2.setImageDrawable(ani2);
                troops_ani1.setImageDrawable(ani1);
                troops_ani1.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ani1.start();
                        ani2.start();
                    }
                }, 500);
            } else if (strengthenType == TYPE_CAST_IRON_CRITICAL_HIT) {
                troops_ani1.setVisibility(View.INVISIBLE);
                troops_ani2.setVisibility(View.INVISIBLE);
            }
            
            upgrade_by_cast_iron.setOnCheckedChangeListener(listener);
            upgrade_by_money.setOnCheckedChangeListener(listener);
            // Any observer left on the button is unregistered and its cache entry removed before a
            // new one is registered for a running tick, so at most one cast-iron observer drives
            // this row's countdown.
            Object oldObserver = upgrade_btn.getTag();
            if(oldObserver != null){
            		TickManager.getInstance().unregisterObserver((TickManager.TickObserver)oldObserver);
            		observerCache.remove(troopTypeCastIron);
            }
            if (TickManager.getInstance().isExistTick(troopTypeCastIron)) {
            		UpgradeCastIronObserver ob = new UpgradeCastIronObserver(troopTypeCastIron);
            		upgrade_btn.setTag(ob);
            		ob.setCountDownTimeText(countDownTimeText);
            		TickManager.getInstance().registerObserver(ob, troopTypeCastIron);
            }
            
            
            // Reads the level at click time and does nothing once there is no next level. The
            // money path runs only when money is selected and no tick exists for this type.
            // Otherwise the cast-iron path runs, which covers a speed-up while a tick is active.
            upgrade_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String logTag = getTroopsLogNameByType(troopTypeCastIron);
                    int currentLv = getCurrentTroopsCastIronLv(troopTypeCastIron);
                    ItemData nextLevelData = getTroopsItemData(troopTypeCastIron,
                            currentLv + 1);
                    if (nextLevelData != null) {
                        if (!upgrade_by_cast_iron.isChecked() && !TickManager.getInstance().isExistTick(troopTypeCastIron)) {
                            CloudAnalysisUitl.trackClickEvent("UI_CityView", "Barrack", "CastIron", "UseMoney", logTag);
                            // The money check uses the critical-hit money cost for type 2 and
                            // getMoney for type 1, matching the cost bindItemView displays.
                            if (AppData.getInstance().getCityInfo().getMoney() < (strengthenType == TYPE_CAST_IRON_CRITICAL_HIT
                                    ? nextLevelData.getCritHitMoneyCost() : nextLevelData.getMoney())) {
                                DialogUtil.showErrorMessageDialog(3);
                            } else if (!canUpgradeByMoney()) {
                                DialogUtil.showToast(R.string.tick_limit_cast_iron_tips);
                            } else {
                                // Right after sending the request, an observer is registered and
                                // stored on the button's tag. This happens without waiting for the
                                // reply, so the countdown text can update once the tick exists.
                                mLogic.csUpgradeTroops_CastIron(troopTypeCastIron, 2, false);
								UpgradeCastIronObserver ob = new UpgradeCastIronObserver(
										troopTypeCastIron);
								upgrade_btn.setTag(ob);
								ob.setCountDownTimeText(countDownTimeText);
								TickManager.getInstance().registerObserver(ob,
										troopTypeCastIron);
                            }
                        } else {
                            CloudAnalysisUitl.trackClickEvent("UI_CityView", "Barrack", "CastIron", "UseCastIron", logTag);
                            // Enough cast iron sends the request directly. Otherwise the shortfall
                            // is priced in gold, as worked out below.
                            if (AppData.getInstance().getCityInfo().getCast_iron_total() < getCostCastIronNum_Upgrade(strengthenType, nextLevelData)) {
                                int price = AppData.getInstance().getCityInfo().getCastIron_price();
                                int yourCastIronNum = AppData.getInstance().getCityInfo().getCast_iron_total();
                                // Shortfall times price. Example: cost 10, owned 4, price 5 gives
                                // (10 − 4) × 5 = 30 gold.
                                int needGold = (getCostCastIronNum_Upgrade(strengthenType, nextLevelData) - yourCastIronNum) * price;
                                // With enough gold, a confirmation shows the owned cast iron and
                                // the gold needed, and confirming sends the request with the flag
                                // set to true. Without enough gold, a lack-of-cast-iron alert
                                // offers the shop.
                                if(AppData.getInstance().getCityInfo().getGold() >= needGold){
                                    String message = CommonUtil.getStringName(R.string.cast_iron_speed_upgrade_tips, yourCastIronNum, needGold);
                                    DialogUtil.showConfrimAlert(message, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0,
                                                int arg1) {
                                            CloudAnalysisUitl.trackClickEvent("UI_CityView", "Barrack", "CastIron", "UseCastIron_Gold", logTag);
                                            mLogic.csUpgradeTroops_CastIron(troopTypeCastIron, 1, true);
                                        }
                                    }, null);
                                }else{
                                    DialogUtil.showConfrimAlert(R.string.STATUS_LACK_OF_CAST_IRON, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0,
                                                int arg1) {
                                            goShoping();
                                        }
                                    }, null);
                                }
                            } else {
                                mLogic.csUpgradeTroops_CastIron(troopTypeCastIron, 1, false);                           
                            }
                        }
                    }
                }
            });
        }

        /**
         * Sets the level label ("Lv 0" when there is no current data), the indicators, the troop
         * icon (tagged for the tips pop-up), the stat block and the costs for the strengthen type.
         * A row with no next level loses its controls and shows the max-level tip.
         */
        private void bindItemView(View itemView, int troopType, ItemData data,
                ItemData nextLvData, int strengthenType) {
            TextView kind_of_soldier_lv = (TextView) itemView
                    .findViewById(R.id.kind_of_soldier_lv);
            if (data == null) {
                kind_of_soldier_lv.setText("Lv 0");
            } else {
                kind_of_soldier_lv.setText("Lv " + data.getLevel());
            }

            // Indicators are lit only when a current level exists. setIndicatorLv sets indicators
            // 1 to lv and does not touch higher ones.
            if (data != null)
                setIndicatorLv(data.getLevel(), itemView, strengthenType);

            ImageView kind_of_troops_icon = (ImageView) itemView
                    .findViewById(R.id.kind_of_troops_icon);
            kind_of_troops_icon.setImageResource(getTroopsTypeIcon(troopType));
            kind_of_troops_icon.setOnClickListener(this);
            kind_of_troops_icon.setTag(troopType);

            int costCastIronNum = getCostCastIronNum_Upgrade(strengthenType,
                    nextLvData);
            int costMoney = 0;
            int costTime = 0;

            if (strengthenType == TYPE_CAST_IRON_ATTACK_DEFENSE) {
                bindAttDenDataValue(itemView, data, nextLvData);
                costMoney = nextLvData != null ? nextLvData.getMoney() : 0;
                costTime = nextLvData != null ? nextLvData.getTime() : 0;
            } else if (strengthenType == TYPE_CAST_IRON_CRITICAL_HIT) {
                bindCritHitDataValue(itemView, data, nextLvData);
                costMoney = nextLvData != null ? nextLvData.getCritHitMoneyCost()
                        : 0;
                costTime = nextLvData != null ? nextLvData.getCritHitTime() : 0;
            }

            // A null next level means the row is at the cap. Hiding the panel and button removes
            // every upgrade action from it.
            if (nextLvData == null) {
                View operation_pannel = itemView
                        .findViewById(R.id.operation_pannel);
                operation_pannel.setVisibility(View.GONE);

                itemView.findViewById(R.id.upgrade_btn)
                        .setVisibility(View.INVISIBLE);

                View max_level_tips = itemView
                        .findViewById(R.id.max_level_tips);
                max_level_tips.setVisibility(View.VISIBLE);
            } else {
                TextView cost_casting_num = (TextView) itemView
                        .findViewById(R.id.cost_casting_num);
                // Shows owned versus needed cast iron. Example: 4 owned and a cost of 10 display
                // "4/10".
                String costText = AppData.getInstance().getCityInfo().getCast_iron_total()
                        + "/"
                        + costCastIronNum;
                cost_casting_num.setText(costText);

                TextView cost_money_num = (TextView) itemView
                        .findViewById(R.id.cost_money_num);
                cost_money_num.setText(String.valueOf(costMoney));

                TextView time_text = (TextView) itemView
                        .findViewById(R.id.time_text);
                if (nextLvData != null) {
                    // Item times are in seconds, so they are multiplied by 1000 to get the
                    // milliseconds changeMillisToTime takes.
                    time_text.setText(DateUtil.changeMillisToTime(costTime * 1000));
                }
                Button upgrade_btn = (Button) itemView
                        .findViewById(R.id.upgrade_btn);
                // While a tick runs, the button shows the fast-upgrade background labelled with
                // the cast-iron cost, matching the toggle listener's money branch.
                if (TickManager.getInstance().isExistTick(troopType)) {
                    upgrade_btn.setBackgroundResource(R.drawable.ui_btn_fast_upgrade_1);
                    upgrade_btn.setText(String.valueOf(costCastIronNum));
                } else {
                    upgrade_btn.setBackgroundResource(R.drawable.ui_btn_upgrade);
                    upgrade_btn.setText(null);
                }

            }

        }

        /**
         * Current attack, defense and health show "0" with no current data. Next values get the
         * "->" prefix. At the cap, next attack and defense are hidden, while next health is set to
         * empty text instead.
         */
        private void bindAttDenDataValue(View itemView, ItemData data,
                ItemData nextLvData) {
            TextView current_attack = (TextView) itemView
                    .findViewById(R.id.current_attack);
            if (data == null) {
                current_attack.setText("0");
            } else {
                current_attack.setText(String.valueOf(data.getAttack()));
            }
            TextView next_attack = (TextView) itemView
                    .findViewById(R.id.next_attack);
            if (nextLvData == null) {
                next_attack.setVisibility(View.GONE);
            } else {
                next_attack.setText("->" + String.valueOf(nextLvData.getAttack()));
            }

            TextView current_definse = (TextView) itemView
                    .findViewById(R.id.current_definse);
            if (data == null) {
                current_definse.setText("0");
            } else {
                current_definse.setText(String.valueOf(data.getDefense()));
            }

            TextView next_definse = (TextView) itemView
                    .findViewById(R.id.next_definse);
            if (nextLvData == null) {
                next_definse.setVisibility(View.GONE);
            } else {
                next_definse
                        .setText("->" + String.valueOf(nextLvData.getDefense()));
            }

            TextView current_blood = (TextView) itemView
                    .findViewById(R.id.current_blood);
            if (data == null) {
                current_blood.setText("0");
            } else {
                current_blood.setText(String.valueOf(data.getHealth()));
            }

            TextView next_blood = (TextView) itemView
                    .findViewById(R.id.next_blood);
            if (nextLvData == null) {
                next_blood.setText(null);
            } else {
                next_blood.setText("->" + String.valueOf(nextLvData.getHealth()));
            }

        }

        /**
         * Swaps the attack/defense block for the critical-hit block and marks the row. The rate is
         * shown as "+N%" as stored.
         */
        private void bindCritHitDataValue(View itemView, ItemData data,
                ItemData nextLvData) {
            itemView.findViewById(R.id.critical_hit_mark).setVisibility(
                    View.VISIBLE);
            itemView.findViewById(R.id.troops_strengthen_attr_layout)
                    .setVisibility(View.GONE);
            View troopStrengthenCritLayout = itemView
                    .findViewById(R.id.troops_strengthen_crit_layout);
            troopStrengthenCritLayout.setVisibility(View.VISIBLE);

            TextView current_crit_hit_rate = (TextView) itemView
                    .findViewById(R.id.critical_rate);
            if (data == null) {
                current_crit_hit_rate.setText(mContext
                        .getString(R.string.troop_strengthen_criticalhit_rate)
                        + ":+" + "0%");
            } else {
                current_crit_hit_rate.setText(mContext
                        .getString(R.string.troop_strengthen_criticalhit_rate)
                        + ":+" + String.valueOf(data.getCritHitRate()) + "%");
            }
            TextView next_attack = (TextView) itemView
                    .findViewById(R.id.next_critical_rate);
            if (nextLvData == null) {
                next_attack.setVisibility(View.GONE);
            } else {
                next_attack.setText("->+" + String.valueOf(nextLvData.getCritHitRate()) + "%");
            }

            TextView current_crit_hit_value = (TextView) itemView
                    .findViewById(R.id.critical_damage);
            if (data == null) {
                current_crit_hit_value
                        .setText(mContext
                                .getString(R.string.troop_strengthen_criticalhit_value)
                                + ":+" + "0%");
            } else {
                // The critical value is shown minus 100. Example: a stored value of 150 displays
                // ":+50%".
                current_crit_hit_value.setText(mContext
                        .getString(R.string.troop_strengthen_criticalhit_value)
                        + ":+" + String.valueOf(data.getCritHitValue() - 100) + "%");
            }

            TextView next_blood = (TextView) itemView
                    .findViewById(R.id.next_critical_damage);
            if (nextLvData == null) {
                next_blood.setText(null);
            } else {
                next_blood.setText("->+" +
                        String.valueOf(nextLvData.getCritHitValue() - 100)
                        + "%");
            }

        }

        /**
         * Finds views named indicator_1 to indicator_lv through CommonUtil. Each lit indicator
         * uses the h1 image, except the one whose index equals the max level, which uses h2.
         * Example with max 10: level 3 lights 1 to 3 with h1, and level 10 lights 1 to 9 with h1
         * and 10 with h2.
         */
        private void setIndicatorLv(int lv, View itemView, int strengthenType) {
            int maxLv = AppData.getInstance().getCityInfo()
                    .getTroopCastIron_MaxLv();
            for (int i = 1; i <= lv; i++) {
                int id = CommonUtil.getLayoutViews_Id("indicator_" + i);
                ImageView indicatorView = (ImageView) itemView
                        .findViewById(id);
                if (i == maxLv) {
                    indicatorView
                            .setImageResource(R.drawable.barrack_cs_indicator_h2);
                } else {
                    indicatorView
                            .setImageResource(R.drawable.barrack_cs_indicator_h1);
                }
            }

        }

        /**
         * The troop icon's tag is the type set in bindItemView. The tips get that type's display
         * name and its full level table.
         */
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.go_shop_shortcut) {
                goShoping();
            } else if (v.getId() == R.id.kind_of_troops_icon) {
                int castIronType = (Integer) v.getTag();
                ItemInfoLayerHelper.showTroopsCastIronTips(v,
                        getTroopsNameByType(castIronType),
                        getTroopsItemDataList(castIronType), castIronType);
            }
        }

        /**
         * The shop's tab is set after show. When the shop closes, both strengthen panels are
         * refreshed so their cast-iron counts and costs are read again.
         */
        private void goShoping() {
            ShopDialog dlg = new ShopDialog(mContext);
            dlg.show();
            dlg.setCurrentTab(2);
            dlg.setOnCloseDialogLisener(new AbstractGoeDialog.OnCloseDialogLisener() {
                @Override
                public void onClose() {
                    mStrengthenPanel.refreshUI();
                    mCriticalHitPanel.refreshUI();
                }
            });
        }
    }
    
    // 训练部队
    class TrainingPanel extends TabPanel {
        /**
         * Training product ids. Each is the TickManager key for that soldier's training, and minus
         * 100 it becomes the soldier table key. Row positions 0 to 3 follow this order.
         */
        private int[] mProductIds = new int[] {
                100,
                101,
                102,
                103,
        };
        
        /**
         * Read once when the panel is built, via the dialog's getItemDataList.
         */
        private Map<Integer, ItemData> mItemDataMap = getItemDataList();
        
        private MyListAdapter mAdapter;
        
        ListView mainList;
        
        /**
         * The header comes from getCustomizedListHeaderView, which also sets countText and the
         * building-upgrade handler. It is added before setAdapter, the order older ListView
         * versions require.
         */
        TrainingPanel() {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            mainList = (ListView) inflater.inflate(
                    R.layout.common_dialog_list_content, null);
            View headerView = getCustomizedListHeaderView();
            
            if(headerView != null) {
                if(headerView == null) {
                    headerView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, null);
                    TextView text1 = (TextView)headerView.findViewById(android.R.id.text1);
                    text1.setText(null);
                    text1.setTextAppearance(mContext, R.style.DialogTextH1);
                }
                mainList.addHeaderView(headerView);
            } 
            
            mAdapter = new MyListAdapter(mContext);
            mainList.setAdapter(mAdapter);

            mMainView = mainList;
        }

        /**
         * Re-reads the header, then notifyDataSetChanged makes the list call getView again for
         * visible rows. That gives each one a fresh cache, observer and text watcher.
         */
        private void refreshlistUI() {
            refreshUI();
            mAdapter.notifyDataSetChanged();
            if(cacheList != null){
            		for(Iterator iterator = cacheList.iterator(); iterator.hasNext();){
                    ItemDataCache cache = (ItemDataCache)iterator.next();
					cache.produceCount = 0;
				}
            }
        }
		/**
		 * Both A/B branches end in updateTroopsInfo, which writes to countText. countText is
		 * assigned when the header is built, so this must run after construction.
		 * updateHeadView(mainList) finds the header's views through the list.
		 */
		@Override
		void refreshUI() {
			int level = AppData.getInstance().getCityInfo().getBarracksLv();
            Map<Integer, ItemData> barracks = getBuildingUpgradeItemData();
            if (barracks != null) {
                ItemData data = barracks.get(level);
                if("first_play_time_change1_A".equals(AppData.getInstance().getCityInfo().getAbtestFlag())){
                	   data.getCapacity();
                	   updateTroopsInfo();
                }else{
                	   updateTroopsInfo();
                }
            }
            updateHeadView(mainList);
		}
        /**
         * These helpers use the last view getView produced for position 0. Before the list has
         * laid out its first row, that view is null.
         */
        protected Point getFirstItemUpgradeBtnPosition(){
	        	View view = mAdapter.getFirstItemView();
	      	  	View upgradeView = view.findViewById(R.id.upgrade);
	      	  	return FormulaUtil.getPositionForView(upgradeView);
        }
        protected View getFirstItemUpgradeBtn(){
        		View view = mAdapter.getFirstItemView();
        		return view.findViewById(R.id.upgrade);
        }
        protected Point getFirstItemFastUpgradeBtnPosition(){
	    		View view = mAdapter.getFirstItemView();
	    	  	 View fastupgradeView = view.findViewById(R.id.fast_upgrade);
	    	  	 return FormulaUtil.getPositionForView(fastupgradeView);
        }
        protected View getFirstItemFastUpgradeBtn(){
    			View view = mAdapter.getFirstItemView();
    	  	 	return view.findViewById(R.id.fast_upgrade);
         }
        protected View getFirstItemView(){
	    		return mAdapter.getFirstItemView();
        }

        /**
         * The pop-up shows the population cost of the current barracks level, anchored under the
         * dialog header.
         */
        private void showPopTrainInfo(View parent) {

            View descriptionPopView = LayoutInflater.from(mContext).inflate(
                    R.layout.barrack_v3_info_pop, null);
            final int level = AppData.getInstance().getCityInfo().getBarracksLv();
            ItemData data = AppData.getInstance().getItemList().getBarracks().get(level);
            TextView populationCostText = (TextView) descriptionPopView.findViewById(R.id.population_cost);
            populationCostText.setText(String.valueOf(data.getPerson()));
            
            View topHeadView = dialogLayoutRoot.findViewById(R.id.dialog_root_header_layout);
            DialogUtil.showResInfoPop(parent, descriptionPopView,topHeadView.getHeight());
        }
        
        /**
         * Builds the list header with the barracks level, troop count, capacity and
         * building-upgrade controls. The starting state follows whether a tick exists for building
         * id 17. The listener passed to setUpgradeHandler then switches between the resource block
         * and the countdown block as that upgrade starts, ticks and ends.
         */
        protected View getCustomizedListHeaderView(){
           
                LayoutInflater inflater = LayoutInflater.from(mContext);
                View header = inflater.inflate(R.layout.barrack_v3_training_header, null);
                bindBuildingUpgradeViews(header);
                
                final View top_layout = header.findViewById(R.id.top_layout);
                top_layout.setBackgroundDrawable(null);
                TextView discription = ((TextView) header.findViewById(R.id.discription));
                discription.setText(R.string.barrack_discription);
                  top_layout.setOnClickListener(new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                          showPopTrainInfo(top_layout);
                      }
                  });

                updateHeadView(header);
                
                final View upgradeStatusLayout = header.findViewById(R.id.upgrade_status_layout);
                final ProgressBar countDownProgressBar = (ProgressBar) header.findViewById(R.id.upgrade_countdown_bg);
                final View resLayout = header.findViewById(R.id.res_layout);
                final View upgradeBtn = header.findViewById(R.id.upgrade);
                final TextView countDownTimeText = (TextView) header.findViewById(R.id.time_text);
                final Button fastUpgradeBtn = (Button) header.findViewById(R.id.fast_upgrade);

                if (TickManager.getInstance().isExistTick(getBuildingUpgradeId())) {
                    upgradeStatusLayout.setVisibility(View.VISIBLE);
                    resLayout.setVisibility(View.GONE);
                    countDownProgressBar.setMax(100);
                    countDownProgressBar.setProgress(0);
                } else {
                    resLayout.setVisibility(View.VISIBLE);
                    upgradeStatusLayout.setVisibility(View.GONE);
                }

                setUpgradeHandler(countDownTimeText, upgradeBtn, fastUpgradeBtn,
                        new AbsBuildingDialog.OnUpgradeStateListener() {

                            @Override
                            public void onStart(int time) {
                                resLayout.setVisibility(View.GONE);
                                upgradeStatusLayout.setVisibility(View.VISIBLE);
                                countDownProgressBar.setMax(100);
                                countDownProgressBar.setProgress(0);
                            }

                            @Override
                            public void onFinish() {
                                resLayout.setVisibility(View.VISIBLE);
                                upgradeStatusLayout.setVisibility(View.GONE);
                                // When the building upgrade finishes, barrack info is requested
                                // again, and the reply refreshes the training tab through
                                // BarrackHandler.
                                mLogic.csBarrackInfo();
                            }

                            @Override
                            public void onTick(long millisUntilFinished) {
                                UpgradeData upgradeData = TickManager.getInstance().getTipData(getBuildingUpgradeId());
                                if (upgradeData != null) {
                                    // The progress bar fills as time runs out. Example: 30,000 ms
                                    // left of a 120-second upgrade with max 100 gives 30000 × 100
                                    // / 120 / 1000 = 25, so progress is 75.
                                    int nowProgress = (int) (1.0 * millisUntilFinished
                                            * countDownProgressBar.getMax()
                                            / upgradeData.getTime() / 1000);
                                    countDownProgressBar.setProgress(countDownProgressBar.getMax()
                                            - nowProgress);
                                }
                            }

                        });
                

                return header;
        }

        /**
         * Does nothing when the view has no level text. Otherwise it shows "Lv.N", finds countText
         * and fills it. Near the cap, the count is replaced with troops/capacity and the max text
         * shows. Below that, the current and next capacity are shown.
         */
        private void updateHeadView(View header) {
            int level = AppData.getInstance().getCityInfo().getBarracksLv();
            TextView lvText = (TextView) header.findViewById(R.id.number);
            if (lvText != null) {
                lvText.setText("Lv." + String.valueOf(level));

                ItemData data = AppData.getInstance().getItemList().getBarracks().get(level);
                countText = (TextView) header.findViewById(R.id.soldier_count_proportion);
               
                updateTroopsInfo();
            
                // The max branch starts one level below getBarracks_MaxLv. Example: with a max of
                // 20, levels 19 and 20 both show the max-level text.
                if (level >= AppData.getInstance().getCityInfo().getBarracks_MaxLv() -1) {
                    countText.setText(AppData.getInstance().getCityInfo().getTroop()
                            + "/"
                            + data.getCapacity());
                    ((TextView) header.findViewById(R.id.max_level_text)).setVisibility(View.VISIBLE);
                    header.findViewById(R.id.main_data_layout).setVisibility(View.GONE);
                } else {
                    ImageView from_res_item = (ImageView) header.findViewById(R.id.from_res_item);
                    from_res_item.setImageResource(R.drawable.gicon_commander);

                    TextView fromResText = (TextView) header.findViewById(R.id.from_res_text);

                    TextView toResText = (TextView) header.findViewById(R.id.to_res_text);

                    ItemData nextLvData = AppData.getInstance().getItemList().getBarracks()
                            .get(level + 1);
                    fromResText.setText(String.valueOf(data.getCapacity()));
                    toResText.setText(String.valueOf(nextLvData.getCapacity()));
                }
            }
        }
        /**
         * Adds the count still in training when there is one. Example: 120 troops with 30 training
         * shows "120 + 30", and with none training it shows "120".
         */
        private void updateTroopsInfo(){
        		if(AppData.getInstance().getCityInfo().getTrainingTroops() > 0){
                countText.setText(String.valueOf(AppData.getInstance().getCityInfo().getTroop()) + 
                		" + " + AppData.getInstance().getCityInfo().getTrainingTroops());
        		}else{
        		countText.setText(String.valueOf(AppData.getInstance().getCityInfo().getTroop()));
        		}
        }
        /**
         * One listener per row, holding the row root so it can read the row's ItemDataCache tag.
         * The button tags carry the product id into mBuildingId, which is only used in log lines.
         */
        private class GoeDialogBtnClickListener implements View.OnClickListener {

            private int mBuildingId;
            private View mRootView;
            public GoeDialogBtnClickListener(View root) {
                mRootView = root;
            }

            @Override
            public void onClick(View v) {
                Object obj = v.getTag();
                if (v.getId() == R.id.upgrade) {

                    if (obj != null && obj instanceof Integer) {
                        mBuildingId = (Integer) obj;
                    }
                    // The entered count is checked against the soldier maximum before training
                    // starts.
                    if (checkBarracksLvMax(mRootView)) {
                        doUpgrade();
                    }
                } else if (v.getId() == R.id.fast_upgrade) {

                    if (obj != null && obj instanceof Integer) {
                        mBuildingId = (Integer) obj;
                    }

                    // The gold cost comes from the tick's remaining seconds. A shortfall opens the
                    // lack-of-gold dialog with a source label. isProduceEnable returns true in
                    // this class, so that label is "SpeedTrain".
                    ItemDataCache cache = (ItemDataCache) mRootView.getTag();
                    int time = TickManager.getInstance().getFinishSeconds(cache.productId);
                    int gold = FormulaUtil.updatedCoin(time);
                    int lackCoin = gold - AppData.getInstance().getCityInfo().getGold();
                    if (lackCoin > 0) {
                        DialogUtil.showLackCoinDialog(lackCoin,
                                (isProduceEnable() ? "SpeedTrain" : "SpeedUpgrade4Build"));
                    } else {
                        doFastUpgrade();
                    }

                }
            }
            /**
             * Returns true when the count exceeds the soldier capacity.
             */
            private boolean checkWhetherExceedMax(int count) {
                return !FormulaUtil.checkSoldierMax(count);
            }

            private void doUpgrade() {
                ItemDataCache cache = (ItemDataCache) mRootView.getTag();
                // With production enabled, the count goes through FormulaUtil.checkSoldierMax
                // first. An over-limit count only shows an alert and sends nothing.
                if (isProduceEnable()) {
                    if (checkWhetherExceedMax(cache.produceCount)) {
                        DialogUtil.showConfrimAlertDlg(R.string.alert_produce_count_exceed);
                    } else {
                        Log.d("AbstractGoeDialog", "begin to produce : building id = "
                                + mBuildingId + ", produce count = " + cache.produceCount);
                        TickManager.getInstance().getGameDataLogic()
                                .csTraining(cache.productId, cache.produceCount);
                    }
                } else {
                    Log.d("AbstractGoeDialog", "begin to upgrade : building id = " + mBuildingId);
                    TickManager.getInstance().getGameDataLogic().csUpgrade(cache.productId);
                }
            }

            /**
             * The price comes from the remaining tick time when one runs, or else from cache.time,
             * which the text watcher sets to base time times count. Example: a 30-second soldier
             * times 5 gives 150 seconds, priced with updatedCoin(150).
             */
            private void doFastUpgrade() {
                ItemDataCache cache = (ItemDataCache) mRootView.getTag();
                int time = cache.time;
                int useCoin;
                if (TickManager.getInstance().isExistTick(cache.productId)) {
                    useCoin = FormulaUtil.updatedCoin(TickManager.getInstance().getFinishSeconds(
                            cache.productId));
                } else {
                    useCoin = FormulaUtil.updatedCoin(time);
                }

                int coin = useCoin;

                if (isProduceEnable()) {
                    int fastType = 1;
                    TickManager.getInstance().getGameDataLogic()
                            .csSpeedTraining(fastType, cache.productId, coin, cache.produceCount);
                } else {
                    int fastType = 0;
                    TickManager.getInstance().getGameDataLogic()
                            .csSpeedUpgrade(fastType, cache.productId, coin);
                }
            }
        }

        /**
         * One row per training product. Rows may be recycled through convertView, so each getView
         * builds a fresh cache, observer and text watcher and removes the ones the recycled view
         * was carrying.
         */
        private class MyListAdapter extends BaseAdapter implements View.OnClickListener {
            private Context mContext;

            public MyListAdapter(Context context) {
                mContext = context;
            }

            @Override
            public int getCount() {
                // mProductIds is set when the field is initialized, so the count is its length, 4.
                return mProductIds != null ? mProductIds.length : 4;
            }
            @Override
			public boolean areAllItemsEnabled() {
				return false;
			}
			@Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            private View firstItemView;
            public View getFirstItemView(){
              	 return firstItemView;
            }
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ItemDataCache cache = new ItemDataCache();

                int time = -1;
                ItemData itemData = null;

                View newView;
                if (convertView == null) {
                    newView = LayoutInflater.from(mContext).inflate(R.layout.barracks_list_item_content, parent, false);
                } else {
                    newView = convertView;
                }
                // The first row is recorded for the tutorial and newbie helpers. A recycled view
                // shown at position 0 replaces the earlier one.
                if(position == 0){
                	firstItemView = newView;
                }
                
                int productId = -1;
                if (mProductIds != null) {
                    // The row count and the id array must match. A position outside the array
                    // throws.
                    if (position > mProductIds.length - 1) {
                        throw new IllegalArgumentException(
                                "product count is different with list item's count. position="
                                        + position + " products count=" + mProductIds.length);
                    }
                    productId = mProductIds[position];
                }

                cache.index = position;

                cache.productId = productId;

                // The cache becomes the row tag only when the soldier key is found. A missing key
                // logs and returns the row unbound, with any tag it already had.
                if (mItemDataMap != null && !mItemDataMap.isEmpty()) {
                    int soldierKey = productId - 100;
                    if (mItemDataMap.containsKey(soldierKey)) {
                        itemData = mItemDataMap.get(soldierKey);

                        newView.setTag(cache);

                        time = itemData.getTime();
                        cache.time = time;
                    } else {
                        Log.e("AbstractGoeDialog", "invalid key " + soldierKey + " for mItemDataMap");
                        return newView;
                    }
                }

                final int fBaseTime = itemData.getTime();

                GoeDialogBtnClickListener listener = new GoeDialogBtnClickListener(
                        newView);

                final TextView upgradeAmount = (TextView) newView.findViewById(R.id.upgrade_amount);
                View upgradeStatusLayout = newView.findViewById(R.id.upgrade_status_layout);
                upgradeStatusLayout.setVisibility(View.GONE);

                Object oldObserver = upgradeStatusLayout.getTag();
                // A recycled row still carries the observer registered for its previous position.
                // That observer is reset, unregistered and its cache entry dropped before a new
                // one is registered, so only one observer drives these views.
                if (oldObserver != null) {
                    ((UpgradeOrProduceTickObserver) oldObserver).reset();
                    TickManager.getInstance().unregisterObserver((TickManager.TickObserver) oldObserver);
                    observerCache.remove(productId);
                }
                final ProgressBar countDownProgressBar = (ProgressBar) newView.findViewById(R.id.upgrade_countdown_bg);
                final View resLayout = newView.findViewById(R.id.res_layout);
                final Button upgradeBtn = (Button) newView.findViewById(R.id.upgrade);
                final Button fastUpgrade = (Button)newView.findViewById(R.id.fast_upgrade);
                
                upgradeBtn.setTag(productId);
                upgradeBtn.setOnClickListener(listener);

                // see if current product is producing soldiers or not
                if (TickManager.getInstance().isExistTick(productId)) {
                	    upgradeBtn.setVisibility(View.GONE);
                    upgradeStatusLayout.setVisibility(View.VISIBLE);
                    upgradeAmount.setVisibility(View.VISIBLE);
                		resLayout.setVisibility(View.GONE);
                		
                    // While training runs, the count box shows how many soldiers of this product
                    // are in the current tick.
                    int count = TickManager.getInstance().getCountByType(productId);
                	    final EditText seekbarText = (EditText)newView.findViewById(R.id.product_count_text);
                	    seekbarText.setText(String.valueOf(count));
                } else {
                	    upgradeBtn.setVisibility(View.VISIBLE);
                    upgradeAmount.setVisibility(View.GONE);
                		resLayout.setVisibility(View.VISIBLE);
                		fastUpgrade.setVisibility(View.GONE);
                }
				fastUpgrade.setOnClickListener(listener);
				fastUpgrade.setTag(productId);
                upgradeBtn.setBackgroundResource(R.drawable.ui_btn_train);
                fastUpgrade.setBackgroundResource(R.drawable.ui_btn_fast_train);
				// A new observer is registered for this product whether or not a tick is running.
				// It gets every view it will toggle and is kept on the status layout's tag for the
				// next recycle.
				UpgradeOrProduceTickObserver ob = new UpgradeOrProduceTickObserver(productId);
                TextView time_text = (TextView) newView.findViewById(R.id.time_text);
                ob.setCountDownTimeText(time_text);
                ob.setUpgradeBtn(upgradeBtn);
                ob.setFastUpgradeBtn(fastUpgrade);
                ob.setUpgradeLayout(upgradeStatusLayout);
                ob.setAmountView(upgradeAmount);
    				ob.setCountDownProgressBar(countDownProgressBar);
    				ob.setResLayout(resLayout);
                TickManager.getInstance().registerObserver(ob, productId);
				upgradeStatusLayout.setTag(ob);
                
                View countControlLayout = newView.findViewById(R.id.product_count_layout);
                if (isProduceEnable()) {
                    countControlLayout.setVisibility(View.VISIBLE);
                    SeekBar seekbar = (SeekBar) newView.findViewById(R.id.seek);
                    ob.setSeekBar(seekbar);
                    // The seek bar's maximum is how many of this soldier can be made. When that is
                    // 0, it falls back to the overall soldier cap minus the amount in training.
                    // Example: a cap of 500 with 120 training gives 380.
                    int maxCount = getSeekBarMax(productId - 100);
                    if(maxCount == 0){ 
                    	    maxCount = FormulaUtil.getCanDoSoldierMax() - getTrainingCount();
                    }
                    Log.d("training_count", getTrainingCount() + " | " + maxCount);
                    seekbar.setMax(maxCount);
                    
                    // during the barracks newbie task only one soldier can be trained
                    if(CommonUtil.isAbNewbieDoingTask(8001)){
                  	   // During newbie task 8001 the maximum is forced to 1, so the tutorial step
                  	   // trains a single soldier.
                  	   seekbar.setMax(1);
                    }
                    
                    SeekBarChangeListener ls = new SeekBarChangeListener(newView);
                    seekbar.setOnSeekBarChangeListener(ls);

                    EditText seekbarText = (EditText)newView.findViewById(R.id.product_count_text);
                    ob.setSoldierCountText(seekbarText);
                    // A recycled EditText keeps its old watcher. The one stored in its tag is
                    // removed before a new one is added, so each box has exactly one watcher
                    // writing to the current cache.
                    Object oldWatcher = seekbarText.getTag();
                    if (oldWatcher != null) {
                        seekbarText.removeTextChangedListener((TextWatcher) oldWatcher);
                    }
                    TextWatcher watcher = new TextWatcher() {

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count,
                                int after) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            if (!TextUtils.isEmpty(s)) {
                                // Each text change updates the row's count and total time. Train
                                // is enabled only for a positive count. Fast is enabled while a
                                // tick runs, and otherwise only for a positive count.
                                cache.produceCount = Integer.parseInt(s.toString());
                                cache.time = fBaseTime * cache.produceCount;
                                upgradeBtn.setEnabled(cache.produceCount > 0);
							if (TickManager.getInstance().isExistTick(
									cache.productId)) {
								fastUpgrade
										.setEnabled(true);
							} else {
								fastUpgrade
										.setEnabled(cache.produceCount > 0);
							}
                            }
                        }
                    };
                    seekbarText.addTextChangedListener(watcher);
                    seekbarText.setTag(watcher);
                } else {
                    countControlLayout.setVisibility(View.GONE);
                }

                // bindItemView reads the cache through the row tag set above, so it needs the key
                // lookup to have succeeded.
                bindItemView(position, newView, itemData);

                return newView;
            }

            /**
             * Fills the icon, the resource and population costs, the time, the trained count and
             * the count controls. Any cost above the city's stock turns red. The count controls
             * are hidden while this product trains.
             */
            private void bindItemView(int position, View view, ItemData item) {
                ItemDataCache cache = (ItemDataCache) view.getTag();

                final ItemImageView itemIcon = (ItemImageView) view
                        .findViewById(R.id.item_icon);
                itemIcon.setTag(item);
                itemIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                itemIcon.setOnClickListener(this);

                TextView buildingIndex = (TextView) view.findViewById(R.id.number);
                TextView wood = (TextView) view.findViewById(R.id.wood_text);
                TextView stone = (TextView) view.findViewById(R.id.stone_text);
                TextView iron = (TextView) view.findViewById(R.id.iron_text);
                TextView crop = (TextView) view.findViewById(R.id.crop_text);
                TextView person = (TextView) view.findViewById(R.id.person_text);
                TextView time = (TextView) view.findViewById(R.id.time_text);
                
                final SeekBar seekbar = (SeekBar) view.findViewById(R.id.seek);
                final EditText seekbarText = (EditText)view.findViewById(R.id.product_count_text);
                final Button upgrade = (Button) view.findViewById(R.id.upgrade);
                final Button button = (Button) view.findViewById(R.id.fast_upgrade);

                View item_left_layout = view.findViewById(R.id.item_left_layout);
                itemIcon.setImageDrawable(mContext.getResources().getDrawable(getItemIcon(position)));

                int needPerson = item.getPerson();
                if (item.getWood() > AppData.getInstance().getCityInfo().getWood()) {
                    wood.setTextColor(Color.RED);
                } else {
                		// Resetting the text appearance clears a red colour left from an earlier
                		// bind of a recycled row.
                		wood.setTextAppearance(mContext, R.style.DialogTextH2_5);
                }
                wood.setText(String.valueOf(item.getWood()));

                if (item.getStone() > AppData.getInstance().getCityInfo().getStone()) {
                    stone.setTextColor(Color.RED);
                } else {
                	    stone.setTextAppearance(mContext, R.style.DialogTextH2_5);
                }
                stone.setText(String.valueOf(item.getStone()));

                if (item.getIntiron() > AppData.getInstance().getCityInfo().getIron()) {
                    iron.setTextColor(Color.RED);
                } else {
                	    iron.setTextAppearance(mContext, R.style.DialogTextH2_5);
                }
                iron.setText(String.valueOf(item.getIntiron()));

                if (item.getCrop() > AppData.getInstance().getCityInfo().getCrop()) {
                    crop.setTextColor(Color.RED);
                } else {
                	    crop.setTextAppearance(mContext, R.style.DialogTextH2_5);
                }
                crop.setText(String.valueOf(item.getCrop()));

                if (needPerson > AppData.getInstance().getCityInfo().getFreePerson()) {
                    person.setTextColor(Color.RED);
                } else {
                	    person.setTextAppearance(mContext, R.style.DialogTextH2_5);
                }
                person.setText(String.valueOf(needPerson));
                // With A/B flag bks_time_and_coin_remove_A and item type 9, the shown time is
                // halved. Example: 60 seconds shows as 30,000 ms instead of 60,000.
                if (CommonUtil.checkAB("bks_time_and_coin_remove_A") && item.getItemType() == 9) {
                    time.setText(DateUtil
                            .changeMillisToTime(item.getTime() * 500));
                } else {
                    time.setText(DateUtil
                            .changeMillisToTime(item.getTime() * 1000));
                }
                // A fresh cache has a count of 0, so the bar and text restart at 0. Setting the
                // text fires the watcher added in getView, which sets the button states again from
                // that text.
                seekbar.setProgress(cache.produceCount);
                seekbarText.setText(String.valueOf(cache.produceCount));
                AppData.getInstance().getCityInfo().getInfantryNum();
                int trainCount = FormulaUtil.getSoidlerCount(cache.productId);
                buildingIndex.setText(String.valueOf(trainCount));
                upgrade.setEnabled(cache.produceCount > 0);

                if (TickManager.getInstance().isExistTick(cache.productId)) {
                    seekbar.setVisibility(View.INVISIBLE);
                    seekbarText.setVisibility(View.GONE);
                } else {
                    seekbar.setVisibility(View.VISIBLE);
                    seekbarText.setVisibility(View.VISIBLE);
                }
                seekbarText.setText(String.valueOf(cache.produceCount));
            }

            /**
             * Takes the soldier key (product id minus 100) and returns how many of that soldier
             * can be made.
             */
            private int getSeekBarMax(int type) {
                return FormulaUtil.canDoSoldierCount(type);
            }

            /**
             * The icon's tag is the ItemData set in bindItemView. The click is logged with its
             * item type, and the soldier info pop-up opens.
             */
            @Override
            public void onClick(View v) {
                ItemData item = (ItemData) v.getTag();
                CloudAnalysisUitl.trackClickEvent("UI_CityView", "Barrack", "Tips", String.valueOf(item.getItemType()));
                ItemImageView itemIcon = (ItemImageView) v;
                ItemInfoLayerHelper.showSoldierInfo(itemIcon, item);
            }

        }
        /**
         * Sums the counts in training across products 100 to 103.
         */
        private int getTrainingCount(){
        		int infantryAmount = TickManager.getInstance().getCountByType(100);
    			int cavalryAmount = TickManager.getInstance().getCountByType(101);
    			int archerAmount =  TickManager.getInstance().getCountByType(102);
    			int catapultAmount =  TickManager.getInstance().getCountByType(103);
    			return infantryAmount + cavalryAmount + archerAmount + catapultAmount;
        }
        /**
         * The header's troop count view. updateHeadView assigns it and updateTroopsInfo writes to
         * it.
         */
        private TextView countText;
        /**
         * Returns false without training when the entered count is empty or above the current
         * maximum. Above it, the text and seek bar are clamped to that maximum and error 15 is
         * shown. A null root also returns false.
         */
        private boolean checkBarracksLvMax(View mRootView) {
            boolean result = false;
            if(mRootView != null){
            	 	final EditText upgradeAmount = (EditText)mRootView.findViewById(R.id.product_count_text);
                final SeekBar seek = (SeekBar) mRootView
                        .findViewById(R.id.seek);
                String str = upgradeAmount.getText().toString();
                int canDoMax = FormulaUtil.getCanDoSoldierMax();
                if (TextUtils.isEmpty(str)) {
                    return false;
                }
                // Example: a cap of 200 with 250 typed sets the text, bar maximum and bar progress
                // to 200 and shows the error instead of training.
                if (Integer.valueOf(str) > canDoMax) {
                    upgradeAmount.setText(String.valueOf(canDoMax));
                    seek.setMax(canDoMax);
                    seek.setProgress(canDoMax);
                    DialogUtil.showErrorMessageDialog(15);
                } else {
                    result = true;
                }
            }
           
            return result;
        }

        /**
         * Per-row state stored as the row's tag. It holds the position, the product id, the total
         * time (base seconds times count once edited) and the number of soldiers to train.
         */
        private class ItemDataCache {
            public int index;

            public int productId;

            public int level;

            public int time;

            public int produceCount;
        }

        private ArrayList<ItemDataCache> cacheList;
        /**
         * Moving the bar writes the value into the text box, which fires the watcher, and into the
         * cache, and enables Train only for a positive value.
         */
        private class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
            private View mRootView;
            public SeekBarChangeListener(View rootView) {
                mRootView = rootView;
            }
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                EditText text = (EditText)mRootView.findViewById(R.id.product_count_text);
                text.setText(String.valueOf(progress));

                ItemDataCache cache = (ItemDataCache) mRootView.getTag();
                cache.produceCount = progress;

                Button upgrade = (Button) mRootView.findViewById(R.id.upgrade);
                Button button = (Button)mRootView.findViewById(R.id.fast_upgrade);

                upgrade.setEnabled(progress > 0);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // In the barracks tutorial, releasing the bar at 1 or more moves on to the train
                // step. Releasing at 0 sends the flow back to the seek-bar step.
                if(CommonUtil.isAbNewbieDoingTask(8001)){
                  	   if(seekBar.getProgress() >= 1){
                  		   NewbieAutomata.getInstance().consumeActionAndTriggerNext("SCROL_GOOD");
                  	   }else{
                  		   NewbieAutomata.getInstance().consumeActionAndTriggerNext("SCROL_BAD");
                  	   }
                  }
            }

        }

        /**
         * Drives one training row from its tick. onStart hides the train controls, onTick updates
         * the count, cost, time and progress, and onFinish restores the controls and refreshes the
         * list. Its views are attached through setters after construction.
         */
        private class UpgradeOrProduceTickObserver implements TickManager.TickObserver {
            private UpgradeData upgradeData;

            private int type = 0;

            private View upgradeBtn;
            private Button fastUpgradeBtn;
            private View upgradeLayout;
            private TextView countDownTimeText;
            private TextView amountView;
            private SeekBar seekBar;
            private EditText soldierCountText;
            private ProgressBar countDownProgressBar;
            private View resLayout;
            
				/**
				 * Registers itself in observerCache under the product id, replacing any earlier
				 * observer for that id.
				 */
				public UpgradeOrProduceTickObserver(int id) {
                observerCache.put(id, this);
                type = id;
                
            }

            /**
             * Detaches the observer from its row views and sets type to -1 before the row is
             * reused for another product.
             */
            public void reset(){
            	    type = -1;
                upgradeData = null;
                upgradeBtn = null;
                fastUpgradeBtn = null;
                upgradeLayout = null;
                countDownProgressBar = null;
                seekBar = null;
                soldierCountText = null;
                amountView = null;
                countDownProgressBar = null;
                resLayout = null;
            }
            public void setAmountView(TextView amountView){
            	    this.amountView = amountView;    
            }

            public void setUpgradeBtn(View upgradeBtn) {
                this.upgradeBtn = upgradeBtn;
            }

            public void setFastUpgradeBtn(Button fastUpgradeBtn) {
                this.fastUpgradeBtn = fastUpgradeBtn;
            }
            public void setUpgradeLayout(View upgradeLayout) {
                this.upgradeLayout = upgradeLayout;
            }

            public void setCountDownTimeText(TextView countDownTimeText) {
                this.countDownTimeText = countDownTimeText;
            }
            public void setSeekBar(SeekBar view){
            	    seekBar = view;
            }
            public void setSoldierCountText(EditText view){
            	    soldierCountText = view;
            }

            /**
             * Each restore step checks for null, so a reset observer only triggers the refreshes.
             * refreshlistUI rebuilds visible rows with new observers. In forced newbie mode,
             * TICK_FINISHED moves the tutorial on.
             */
            @Override
            public void onFinish() {
                
                if (upgradeBtn != null) {
                    upgradeBtn.setVisibility(View.VISIBLE);
                    upgradeBtn.setEnabled(true);
                }
                
                if(fastUpgradeBtn != null){
                  	 fastUpgradeBtn.setVisibility(View.GONE);
                }
                
                if (upgradeLayout != null) {
                    upgradeLayout.setVisibility(View.GONE);
                }
                
               if(amountView != null){
               	  amountView.setVisibility(View.GONE);
               }
               if(resLayout != null){
            	   	 resLayout.setVisibility(View.VISIBLE);
               }
               if(seekBar != null && seekBar.getVisibility() == View.INVISIBLE){
               	    seekBar.setVisibility(View.VISIBLE);
               }
               if(soldierCountText != null){
             	    soldierCountText.setVisibility(View.VISIBLE);
               }
               mTrainingPanel.refreshlistUI();
               notifyDataChanged();
               
               if (CommonUtil.isForceNewBie()) {
                   NewbieAutomata.getInstance().consumeActionAndTriggerNext("TICK_FINISHED");
               }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // The tick's data is fetched on the first tick that finds it. Until it exists,
                // ticks are ignored, since the progress maths divides by its time.
                if (upgradeData == null) {
                    upgradeData = TickManager.getInstance().getTipData(type);
                    if (upgradeData == null) {
                        return;
                    }
                }
               
              if(amountView != null){
              	 int count = TickManager.getInstance().getCountByType(type);
               	 String amountStr = CommonUtil.getStringName(R.string.soldier_training_amount, FormulaUtil.getSoldierTextByType(type), count);
                   amountView.setText(amountStr);
                   if(count > 0 && amountView.getVisibility() == View.GONE){
              	     amountView.setVisibility(View.VISIBLE);
                   }
               }
               if (upgradeBtn.getVisibility() == View.VISIBLE) {
                   upgradeBtn.setVisibility(View.GONE);
               }
               
               if (upgradeLayout.getVisibility() == View.GONE) {
                   upgradeLayout.setVisibility(View.VISIBLE);
               }
               
              if(resLayout != null){
                  resLayout.setVisibility(View.GONE);
              }
                 
               if(fastUpgradeBtn.getVisibility() == View.GONE){
               	fastUpgradeBtn.setVisibility(View.VISIBLE);
               }
                // The fast-train price uses whole seconds left. Example: 89,999 ms becomes 89
                // seconds before pricing.
                int gold = FormulaUtil.updatedCoin((int)(millisUntilFinished / 1000));
               
                fastUpgradeBtn.setText(String.valueOf(gold));
                countDownTimeText.setText(DateUtil.changeMillisToTime(millisUntilFinished));
                
               // Same fill-as-time-runs-out formula as the header: progress equals max minus
               // remaining time as a share of total time.
               int nowProgress = (int) (1.0 * millisUntilFinished * countDownProgressBar.getMax() / upgradeData.getTime() / 1000);
               countDownProgressBar.setProgress(countDownProgressBar.getMax() - nowProgress);
            }

            /**
             * Hides the train button and count controls and shows the countdown block. For a
             * newbie, forced mode fires START_UPGRADE. Otherwise the fast-train hint starts only
             * when this observer belongs to the first row's train button.
             */
            @Override
            public void onStart(int time) {
                if (upgradeBtn != null) {
                    upgradeBtn.setVisibility(View.GONE);
                }
                if (upgradeLayout != null) {
                    upgradeLayout.setVisibility(View.VISIBLE);
                }
                if(seekBar != null && seekBar.getVisibility() == View.VISIBLE){
              	    seekBar.setVisibility(View.INVISIBLE);
                   }
                if(soldierCountText != null && soldierCountText.getVisibility() == View.VISIBLE){
              	    soldierCountText.setVisibility(View.GONE);
                   }
                if(resLayout != null){
                  	resLayout.setVisibility(View.GONE);
                }
                
                
                if(Newbie.getInstance().isNewbie()){
                 	   if(CommonUtil.isForceNewBie())
	                 		NewbieAutomata.getInstance().consumeActionAndTriggerNext("START_UPGRADE");
	                 	else{
		                   View view = mTrainingPanel.getFirstItemView();
		             	  	View upgradeView = view.findViewById(R.id.upgrade);
		             	  	if(upgradeBtn == upgradeView){
			                    onFirstItemUpgradeBtnClicked(); 
		             	  	}	                  		
	                   }
                }
            }

			public void setCountDownProgressBar(ProgressBar countDownProgressBar) {
				this.countDownProgressBar = countDownProgressBar;
			}

			public void setResLayout(View resLayout) {
				this.resLayout = resLayout;			
			}
        }
    }


    /**
     * Tracks a cast-iron upgrade tick for one troop type. It only writes the countdown text, and
     * when the tick ends it rebinds both strengthen panels. The constructor registers it in
     * observerCache.
     */
    class UpgradeCastIronObserver implements TickManager.TickObserver{
    		private TextView countDownTimeText;
		private View opButton;
    	
    		
		public UpgradeCastIronObserver(int id) {
            observerCache.put(id, this);
		}
		public void setOpButton(View opButton) {
		        this.opButton = opButton;
		    }
		public void setCountDownTimeText(TextView countDownTimeText) {
            this.countDownTimeText = countDownTimeText;
        }
		@Override
		public void onStart(int time) {
		}

		@Override
		public void onTick(long millisUntilFinished) {
            countDownTimeText.setText(DateUtil.changeMillisToTime(millisUntilFinished));
		}

		@Override
		public void onFinish() {
            mStrengthenPanel.refreshUI();
            mCriticalHitPanel.refreshUI();
		}
    	
    }
    /**
     * Maps tutorial keys to first-row views: the seek bar, the train button and the fast-train
     * button. Any other key gets an empty rect.
     */
    class GetItemRect implements NewbieAutomata.GetClickableRectCb{

        @Override
        public Rect getRect(String key) {
            if ("SCROLLBAR".equals(key)) {
            	    return FormulaUtil.getRectForView(mTrainingPanel.getFirstItemView().findViewById(R.id.seek));
            } else if ("TRAINING_BTN".equals(key)){
            	    return FormulaUtil.getRectForView(mTrainingPanel.getFirstItemUpgradeBtn());
            } else if ("F_TRAINING_BTN".equals(key)){
            	    return FormulaUtil.getRectForView(mTrainingPanel.getFirstItemFastUpgradeBtn());
            }
            return new Rect(0, 0, 0, 0);
        }
        
    }
    /**
     * The message code chooses the action. For the first code, msg.obj must be an object with
     * troop_type. If that type's tick still runs, it is cancelled using the id under "i", or -1
     * when missing, and its observer and cache entry are removed. The second code only refreshes
     * the strengthen panels. The third refreshes training.
     */
    private class BarrackHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
        		Log.d("dev-test", "handleMessage>> msg what=" + msg.what);
            switch (msg.what) {
                case 1500087: {
                    ISFSObject params = (ISFSObject) msg.obj;
                    int upgradeType = params.getInt("troop_type");
                    if(TickManager.getInstance().isExistTick(upgradeType)){
                    		int tickId = -1;
                    		if(params.containsKey("i"))
                    			tickId = params.getInt("i");
						TickManager.getInstance().cancelTick(tickId);
						TickManager.getInstance().unregisterObserver(upgradeType);
						observerCache.remove(upgradeType);
                    }
                    stopAnimationTabBtn();
                    mStrengthenPanel.refreshUI();
                    mCriticalHitPanel.refreshUI();
                    break;
                }
                case 1500088: {
                    stopAnimationTabBtn();
                    mStrengthenPanel.refreshUI();
                    mCriticalHitPanel.refreshUI();
                    break;
                }
                case 1500089: {
                    mTrainingPanel.refreshUI();
                    if (CommonUtil.isAbNewbieDoingTask(8001)) {
                    		// List position 0 is the header, so position 1 is the first training
                    		// row. ENTER_BUILDING is posted 300 ms later on the main looper.
                    		mTrainingPanel.mainList.setSelection(1);
                        new Handler(GameContext.getActivityInstance().getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                NewbieAutomata.getInstance().consumeActionAndTriggerNext("ENTER_BUILDING");
                            }
                        }, 300);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    protected boolean canBuildingUpgrade() {
        return true;
    }

    /**
     * The tick key for the barracks' own upgrade, which the training header's countdown checks.
     */
    @Override
    protected int getBuildingUpgradeId() {
        return 17;
    }

    @Override
    protected String getTitle() {
        return mContext.getString(R.string.barracks_text);
    }

    /**
     * Any data change re-requests barrack info, and the reply refreshes the panels through
     * BarrackHandler.
     */
    @Override
    protected void onDataChanged() {
        mLogic.csBarrackInfo();
    }

    @Override
    protected int getBuildingUpgrade_MaxLV() {
        return AppData.getInstance().getCityInfo().getBarracks_MaxLv();
    }

    /**
     * Returns true here, which turns on the count controls, csTraining and csSpeedTraining in the
     * training rows.
     */
    protected boolean isProduceEnable() {
        return true;
    }

    /**
     * Tab 2, critical hit, opens only when UnlockManager allows it for the city's critical-hit
     * level limit. Other indexes always switch.
     */
    @Override
    public void setCurrentTab(int index) {
        CityInfoData info = AppData.getInstance().getCityInfo();
        if (index != 2 || UnlockManager.isUnlockByGeneralLv(8, info.getTroopsCritHit_level_limit())) {
            super.setCurrentTab(index);
        }
    }

    /**
     * The title shows the barracks level. The tutorial is set up before the base viewDidLoad runs,
     * and tab button 1 starts animating afterwards.
     */
    @Override
    protected void viewDidLoad() {
        mLogic.csBarrackInfo();
        int level = AppData.getInstance().getCityInfo().getBarracksLv();
        TextView titleView = getTitleView();
        titleView.setText(getTitle() + " Lv" + level);
        initTutorials();
        
        super.viewDidLoad();
        
        openAnimationTabBtn(1);
    }

    @Override
    protected void onTabChanged(int index) {
        super.onTabChanged(index);
        // Logs tab 0 as Train, and both strengthen tabs under the same CastIron label.
        CloudAnalysisUitl.trackClickEvent("UI_CityView", "Barrack", index == 0 ? "Train" : "CastIron");
    }

    @Override
    protected View getFooterView() {
        return null;
    } 
    
    
    /**
     * Only for newbies: marks the task as in progress, then 300 ms later triggers newbie step
     * 6000, pointing at the first row's fast-train button with the speed-train text.
     */
    protected void  onFirstItemUpgradeBtnClicked() {
    	 	if(Newbie.getInstance().isNewbie()){
    		 	Newbie.getInstance().setDoingTask(true);
		     	mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Newbie.getInstance().triggerNewbie(6000, 
								mTrainingPanel.getFirstItemFastUpgradeBtnPosition(), 
								null,
								getContext().getString(R.string.newbie_v1_barracks_speed_train));
					}
				}, 300);
            }	  	
    }
    
   /**
    * Row position picks the troop icon. Any position outside 0 to 3 falls back to troop1.
    */
   protected int getItemIcon(int position) {
       int icon;
       switch (position) {
           case 0: {
               icon = R.drawable.troop1;
               break;
           }
           case 1: {
               icon = R.drawable.troop2;
               break;
           }
           case 2: {
               icon = R.drawable.troop3;
               break;
           }
           case 3: {
               icon = R.drawable.troop4;
               break;
           }
           default: {
               icon = R.drawable.troop1;
               break;
           }
       }
       return icon;
   }

    /**
     * Paired ids share an icon: 32/36, 33/37 and 34/38. Ids 35, 39 and any other id use the
     * default icon.
     */
    protected int getTroopsTypeIcon(int type) {
        int icon;
        switch (type) {
            case 32:
            case 36: {
                icon = R.drawable.lt_type_17;
                break;
            }
            case 33:
            case 37: {
                icon = R.drawable.lt_type_18;
                break;
            }
            case 34:
            case 38: {
                icon = R.drawable.lt_type_19;
                break;
            }
            default: {
                icon = R.drawable.lt_type_20;
                break;
            }
        }
        return icon;
    }

    /**
     * Uses the same pairing as the icon switch, with 35, 39 and unknown ids all using soldier_4's
     * name.
     */
    private String getTroopsNameByType(int type) {
        String name;
        switch (type) {
            case 32:
            case 36:
                name = mContext.getString(R.string.soldier_1);
                break;
            case 33:
            case 37:
                name  = mContext.getString(R.string.soldier_2);
                break;
            case 34:
            case 38:
                name = mContext.getString(R.string.soldier_3);
                break;
            default:
                name = mContext.getString(R.string.soldier_4);
                break;
        }
        return name;
    }
    
    /**
     * Analytics labels for the upgrade button's click events. Each id from 32 to 39 has its own
     * name, and other ids give "unknown".
     */
    private String getTroopsLogNameByType(int type) {
    		String logName;
            switch (type) {
                case 32:
                    logName = "Infantry";
                    break;
                case 33:
                    logName  = "Cavalry";
                    break;
                case 34:
                    logName = "Archer";
                    break;
                case 35:
                    logName = "Catapult";
                    break;
                case 36:
                    logName = "CriticalHitInfantry";
                    break;
                case 37:
                    logName = "CriticalHitCavalry";
                    break;
                case 38:
                    logName = "CriticalHitArcher";
                    break;
                case 39:
                	logName = "CriticalHitCatapult";
                    break;
                default:
                	logName = "unknown";
                    break;
            }
            return logName;
        }
    protected String getBuildingDesp() {
        return "barracks";
    }

    /**
     * The dialog is registered as a click listener, and this handler only shows a toast.
     */
    @Override
    public void onClick(View v) {
        DialogUtil.showToast("toucn her");

    }
}
