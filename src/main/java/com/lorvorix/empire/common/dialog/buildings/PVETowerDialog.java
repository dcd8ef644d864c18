/*
 * Runs the tower PVE mode inside a building dialog by swapping between three panels: an entry
 * panel with free or paid entry and a ranking list, a battle disposition panel with four hero
 * slots, a floor cursor and fight results, and a hero selection panel pushed on top of it. Server
 * requests go through PVETowerLogic, and its replies come back as Messages to LogicHandler, which
 * reads msg.what to open panels, refresh them or handle a fight result. historyTopFloor is updated
 * from each entry or disposition reply, and it decides whether a fight is replayed in
 * FightActivity. A forced newbie tutorial is registered on load and moved forward by
 * consumeActionAndTriggerNext calls as panels appear and buttons are pressed. The chosen PVE hero
 * ids are kept in AppData and read back to fill the disposition slots.
 */
package com.lorvorix.empire.common.dialog.buildings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smartfoxserver.v2.entities.data.SFSArray;
import com.lorvorix.empire.R;
import com.lorvorix.empire.common.activity.FightActivity;
import com.lorvorix.empire.common.dialog.AbstractGoeDialog;
import com.lorvorix.empire.common.dialog.CommonAdapterDataBinder;
import com.lorvorix.empire.common.dialog.CommonListAdapter;
import com.lorvorix.empire.common.dialog.tools.AbsHeroSelectView;
import com.lorvorix.empire.common.dialog.tools.HeroFormation;
import com.lorvorix.empire.common.dialog.tools.ItemBoard;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.manager.Newbie;
import com.lorvorix.empire.common.manager.NewbieAutomata;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.common.util.FormulaUtil;
import com.lorvorix.empire.common.view.HerosConfigView;
import com.lorvorix.empire.core.util.DebugLog;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.BagDataHelper;
import com.lorvorix.empire.data.BattleData;
import com.lorvorix.empire.data.FightUpgradeData;
import com.lorvorix.empire.data.HeroData;
import com.lorvorix.empire.data.PveBattleDispositionData;
import com.lorvorix.empire.data.PveFightResultData;
import com.lorvorix.empire.data.PveMainData;
import com.lorvorix.empire.data.PveRankItemData;
import com.lorvorix.empire.debug.UMLogger;
import com.lorvorix.empire.logic.PVETowerLogic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

/**
 * Dialog that owns the three panels and the tower logic object. The panels are created lazily on
 * first use and then reused, so their views and listeners outlive each switch between them.
 */
public class PVETowerDialog extends AbstractGoeDialog {
    private static final String TAG_PVE = "PVE";

    /**
     * The panels are kept once built: entering a panel again reuses the same instance and only
     * feeds it new data.
     */
    private PveLoginPanel mPveLoginPanel;
    private PveBattleDispositionPanel mBattleDispositionPanel;
    private PveSelectHeroPanel mPveSelectHeroPanel;
    /**
     * The panel that receives back presses. It stays null until the first server reply opens a
     * panel, and it is switched to the selection panel when that one is pushed on top.
     */
    private PvePanel mCurrentPanel;

    private static final int ST_PVE_LOGINPANEL = 0;
    private static final int ST_PVE_BattlePANEL = 1;
    /**
     * Best floor from the latest entry (9503) or disposition (9506) reply. handleFightResult
     * compares it with the current floor to choose replay, and setPowerInfo uses it to decide
     * whether the replay checkbox is shown.
     */
    private int historyTopFloor;

    private PVETowerLogic mLogic;
    /**
     * Built by the field initializer, which runs before the constructor body, so it already exists
     * when the constructor hands it to PVETowerLogic. A Handler made with no looper argument binds
     * to the looper of the thread that constructs the dialog.
     */
    private LogicHandler mHandler = new LogicHandler();
    /**
     * One callback instance serves every tutorial step that needs a target rectangle, and it looks
     * the view up by key at the moment it is asked.
     */
    private GetClickRects getClickRects = new GetClickRects();
    /**
     * Hero ids in the order the player picked them on the selection panel, recorded before any
     * formation sort. The challenge button passes them together with the sorted list to
     * checkSendXingCloudForFormation.
     */
    private List<Integer> mOriginalArray = new ArrayList<Integer>();

    /**
     * Only the logic object is made here. Panels are not built until a server reply asks for one,
     * so the content area stays empty until csPveOpen is answered.
     */
    public PVETowerDialog(Context context) {
        super(context);
        mLogic = new PVETowerLogic(mHandler);
    }

    @Override
    protected View getFooterView() {
        // Returns an empty placeholder view. The real footers belong to the panels and are
        // installed through setDialogContentView or flipperNext.
        return new View(getContext());
    }

    /**
     * Registers the tower tutorial chain, only when forced newbie mode is on. Each addFollow links
     * a named state to the action string that later calls of consumeActionAndTriggerNext pass,
     * plus a rectangle source and key, and names the following state. The resulting order is 09 →
     * 10 → 11 → 12 → 13 → 14 → 15 → 16 → 18 → 20.
     */
    private void initTutorials() {
        if(CommonUtil.isForceNewBie()) {
            NewbieAutomata b = NewbieAutomata.getInstance();
            b.addFollow("NB_TOWER", "09_ASK_CLICK_BUILDING", "ENTER_LP", getClickRects, "ENTER_BTN", "10_ASK_CLK_ENTER");
            b.setStateBringToFront("NB_TOWER", "10_ASK_CLK_ENTER", true);
            b.addFollow("NB_TOWER", "09_ASK_CLICK_BUILDING", "ENTER_BP", getClickRects, "GENERAL_PANEL","11_ASK_CLICK_CHOOSE_GENERAL");
            b.setStateBringToFront("NB_TOWER", "11_ASK_CLICK_CHOOSE_GENERAL", true);
            // Reaching the disposition panel from step 10 also leads to step 11, so step 11 is
            // reached by either path.
            b.addFollow("NB_TOWER", "10_ASK_CLK_ENTER", "ENTER_BP", getClickRects, "GENERAL_PANEL","11_ASK_CLICK_CHOOSE_GENERAL");
            b.addFollow("NB_TOWER", "11_ASK_CLICK_CHOOSE_GENERAL", "ENTER_CHOOSE_GENERAL", getClickRects, "FIRST_HERO_CARD","12_ASK_CHOOSE_FIRST_GENERAL");
            // Steps 12 and 13 both advance on HEROCARD_ON, once for the first card and once for
            // the second. The callback then reads child 0 or child 1 of the hero list.
            b.addFollow("NB_TOWER", "12_ASK_CHOOSE_FIRST_GENERAL", "HEROCARD_ON", getClickRects, "SECOND_HERO_CARD","13_ASK_CHOOSE_SECOND_GENERAL");
            b.addFollow("NB_TOWER", "13_ASK_CHOOSE_SECOND_GENERAL", "HEROCARD_ON", getClickRects, "CONFIRM_BTN","14_ASK_CLICK_CONFIRM");
            b.addFollow("NB_TOWER", "14_ASK_CLICK_CONFIRM", "CONFIRM_CLICK", getClickRects, "CHALLENGE_BTN","15_BEFORE_FIGHT");
            b.addFollow("NB_TOWER", "15_BEFORE_FIGHT", "START_FIGHT", new Rect(0,0,0,0), "16_FIGHTING");
            b.setStateFinger("NB_TOWER", "16_FIGHTING", false);
            b.setFingerType("NB_TOWER", "16_FIGHTING", 0);
            // The close button rectangle is computed once here, when the tutorial is registered,
            // and not later when step 18 becomes active.
            b.addFollow("NB_TOWER", "16_FIGHTING", "FINISH_FIGHT", FormulaUtil.getRectForView(this.getCloseBtn()),"18_BEFORE_LB");
            // Newbie's singleton supplies the TASK rectangle for the last step. QUIT_CLICK is
            // consumed in onClose, so closing the dialog moves the tutorial forward.
            b.addFollow("NB_TOWER", "18_BEFORE_LB", "QUIT_CLICK",Newbie.getInstance(), "TASK","20_ASK_REE_T");
            b.setMaskAlpha("NB_TOWER", "20_ASK_REE_T", 0xa0);
            b.setSpecialFinger("NB_TOWER", "20_ASK_REE_T", true);
            Newbie.setTaskFinger(b, "NB_TOWER", "20_ASK_REE_T");
        }
    }

    @Override
    protected void viewDidLoad() {
        // When the auto-clear switch is on, the remembered PVE heroes are dropped before the first
        // reply arrives. That way the disposition panel starts with empty slots, and onClose
        // clears them again.
        if(AppData.getInstance().getSwitchData().isAutoClearTroop())
            AppData.getInstance().clearSelectedPVEHerosIdList();
        // Asks the server to open the tower. The reply reaches LogicHandler, which opens either
        // the entry panel or the disposition panel.
        mLogic.csPveOpen();
        initTutorials();
    }

    @Override
    protected void setMainArea(FrameLayout parent) {
    }

    @Override
    protected void onBackPress() {
        // It is null before the first reply, so a back press at that point does nothing here.
        if (mCurrentPanel != null) {
            mCurrentPanel.onBackPress();
        }
    }

    @Override
    protected void onClose() {
    	// Teardown: removeEvent stops the logic, the selection may be cleared, QUIT_CLICK is
    	// consumed for the tutorial, and reSortHeroList puts the shared hero list back in order
    	// after PveSelectHeroPanel may have re-sorted it in place.
    	super.onClose();
        mLogic.removeEvent();
        if(AppData.getInstance().getSwitchData().isAutoClearTroop())
            AppData.getInstance().clearSelectedPVEHerosIdList();
        NewbieAutomata.getInstance().consumeActionAndTriggerNext("QUIT_CLICK");
        AppData.getInstance().reSortHeroList();
    }

    @Override
    protected String getTitle() {
        return mContext.getString(R.string.pve_tower_text);
    }

    /**
     * Sends the exit request and dismisses the dialog, either right away or after the player says
     * yes in a confirm alert. Answering no passes a null listener, so the dialog stays open and
     * nothing is sent.
     */
    private void quitPveTower(boolean isNeedConfirm) {
        if(isNeedConfirm) {
            String tipMsg = CommonUtil.getStringName(R.string.exit_pve_tower_tip);
            DialogUtil.showConfrimAlert(tipMsg, Gravity.CENTER, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mLogic.csPveExit();
                    dismiss();
                }
            }, null,R.string.yes_label, R.string.no_label);
        }
        else {
            mLogic.csPveExit();
            dismiss();
        }
    }

    /**
     * Handles a fight reply. A result code of 1 counts as a win and anything else as a loss.
     * START_FIGHT is consumed first so the tutorial leaves step 15 whatever the outcome. The floor
     * and expSum are copied into finals before any delayed runnable reads them.
     */
    private void handleFightResult(PveFightResultData result) {
        boolean fightSuccess = true;

        NewbieAutomata.getInstance().consumeActionAndTriggerNext("START_FIGHT");

        if(result.getResult() != 1)
            fightSuccess = false;

        CommonUtil.getStringName(R.string.map_battle_start_notification);

        // The floor is taken from the panel's current disposition data, so the panel must have
        // received setData before a fight reply arrives.
        final int floor = mBattleDispositionPanel.getData().getFloor();
        final int expSum = result.getExpSum();

        CheckBox checkBox = (CheckBox)mBattleDispositionPanel.getMainView().findViewById(R.id.pve_tower_battle_option);
        // The checkbox is visible only when historyTopFloor >= floor (see setPowerInfo). Example:
        // with a best floor of 12, floor 13 is replayed whether or not the box is ticked, and
        // floor 8 is replayed only if it is ticked.
        boolean noDrawMap = checkBox.isChecked();
        // Replay the battle when the option is checked or the floor is beyond the best record
        if(noDrawMap || mBattleDispositionPanel.getData().getFloor() > historyTopFloor) {
            // The replay screen gets the raw battle data string and parses it on its own.
            Intent i = new Intent(GameContext.getActivityInstance(),FightActivity.class);
            i.putExtra("battle_result", result.getBattleDataString());
            GameContext.getActivityInstance().startActivity(i);

            final PveFightResultData data = result;
            if(!fightSuccess) {
                DebugLog.d(TAG_PVE, "Fight failed...");
                // After a lost replay, both the result panel update and the loss dialog wait 1000
                // ms after FightActivity is started. After a win the result is applied
                // immediately.
                dialogLayoutRoot.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mBattleDispositionPanel.setFightResultData(data);
                        handleFightLose(floor, expSum);
                    }
                }, 1000);
            }
            else {
                mBattleDispositionPanel.setFightResultData(data);
            }
        }
        else {
            // Without a replay the results are shown at once, and the loss dialog follows straight
            // away when the fight was lost.
            PveFightResultData data = result;

            mBattleDispositionPanel.setFightResultData(data);

            if (!fightSuccess) {
                DebugLog.d(TAG_PVE, "Fight failed...");
                handleFightLose(floor, expSum);
            }
            // FINISH_FIGHT is consumed here on both win and loss, moving the tutorial from step 16
            // to 18. The replay branch above does not consume it.
            NewbieAutomata.getInstance().consumeActionAndTriggerNext("FINISH_FIGHT");
        }

    }

    /**
     * Wipes the per-hero result slots and hides the win or lose image, leaving the hero slots as
     * they are.
     */
    private void resetFightInfoUI() {
        mBattleDispositionPanel.clearPveFightResultView();
    }

    /**
     * Shows the loss message, formatted with the floor number. Retry with design data version 2
     * only clears the result view. Any other version asks the server to continue on the same
     * floor. Quit leaves without the second confirmation.
     */
    private void handleFightLose(final int floor, int expSum) {
        int tipMsgId = R.string.pve_challenge_fail;
        String msg = mContext.getString(tipMsgId, floor);
        DialogUtil.showConfrimAlert(msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	if(AppData.getInstance().getSwitchData().getDesign_data_version() == 2 ){
            		resetFightInfoUI();
            	} else {
                    mLogic.csPveContinueFight(floor);
            	}
                dialog.dismiss();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                quitPveTower(false);
            }
        });
    }

    /**
     * Replaces the dialog content with the panel's main and footer views and makes that panel the
     * target of back presses.
     */
    private void setCurrentPanel(PvePanel panel) {
        mCurrentPanel = panel;
        setDialogContentView(mCurrentPanel.getMainView(), mCurrentPanel.getFootView());
    }

    /**
     * Shows the entry panel. It is attached as content before setData fills it. The ENTER_LP
     * tutorial action is posted to the main looper so it runs on a later turn rather than inside
     * this handler call.
     */
    private void enterPveLoginPanel(PveMainData data) {
        if (mPveLoginPanel == null) {
            mPveLoginPanel = new PveLoginPanel();
        }
        setCurrentPanel(mPveLoginPanel);
        mPveLoginPanel.setData(data);
        new Handler(GameContext.getActivityInstance().getMainLooper()) {
        }.post(new Runnable() {
            @Override
            public void run() {
                NewbieAutomata.getInstance().consumeActionAndTriggerNext("ENTER_LP");
            }
        });
    }

    /**
     * Same pattern as the entry panel: build once, attach, fill with setData (which reloads the
     * hero slots from AppData), then post ENTER_BP on a later looper turn.
     */
    private void enterBattleDispositionPanel(PveBattleDispositionData data) {
        if (mBattleDispositionPanel == null) {
            mBattleDispositionPanel = new PveBattleDispositionPanel();
        }
        setCurrentPanel(mBattleDispositionPanel);
        mBattleDispositionPanel.setData(data);
        new Handler(GameContext.getActivityInstance().getMainLooper()) {
        }.post(new Runnable() {
            @Override
            public void run() {
                NewbieAutomata.getInstance().consumeActionAndTriggerNext("ENTER_BP");
            }
        });

    }

    /**
     * Pushes the selection panel on top with flipperNext instead of replacing the content, so
     * flipperBackAll returns to the disposition panel. The hero list is refreshed on each entry so
     * a reused panel shows current troops and status.
     */
    private void enterPveSelectHeroPanel() {
        if (mPveSelectHeroPanel == null) {
            mPveSelectHeroPanel = new PveSelectHeroPanel();
        }

        // Set directly instead of through setCurrentPanel, because setCurrentPanel would replace
        // the content rather than push onto the flipper.
        mCurrentPanel = mPveSelectHeroPanel;

        if(mPveSelectHeroPanel.getMainView() instanceof AbsHeroSelectView)
            ((AbsHeroSelectView)mPveSelectHeroPanel.getMainView()).refreshHeroList();
        flipperNext(mPveSelectHeroPanel.getMainView(), mPveSelectHeroPanel.getFootView());
        new Handler(GameContext.getActivityInstance().getMainLooper()) {
        }.post(new Runnable() {
            @Override
            public void run() {
                NewbieAutomata.getInstance().consumeActionAndTriggerNext("ENTER_CHOOSE_GENERAL");
            }
        });

    }

    /**
     * Builds five rank rows in which row i has ranking i, layers i and the user name "user-" + i.
     */
    private ArrayList<PveRankItemData> createTest() {
        ArrayList<PveRankItemData> mRankList = new ArrayList<PveRankItemData>();
        for (int i = 0; i < 5; i++) {
            PveRankItemData data = new PveRankItemData();
            data.setRanking(i);
            data.setUserName("user-" + i);
            data.setLayers(i);
            mRankList.add(data);
        }
        return mRankList;
    }

    @Override
    protected String getBuildingDesp() {
        // Building key this dialog reports to its base class.
        return "tower";
    }

    // Provides the on-screen areas the tutorial points at
    private class GetClickRects implements NewbieAutomata.GetClickableRectCb {
        @Override
        public Rect getRect(String key) {
            if ("ENTER_BTN".equals(key)) {
                return FormulaUtil.getRectForView(mPveLoginPanel.getEnterBtn());
            } else if ("GENERAL_PANEL".equals(key)) {
                return FormulaUtil.getRectForView(mBattleDispositionPanel.getFirstHeroView());
            } else if ("FIRST_HERO_CARD".equals(key)) {
                LinearLayout heroList = (LinearLayout) mPveSelectHeroPanel.getMainView().findViewById(R.id.hero_select_list);
                return FormulaUtil.getRectForView(heroList.getChildAt(0).findViewById(R.id.hero_select));
            } else if ("SECOND_HERO_CARD".equals(key)) {
                LinearLayout heroList = (LinearLayout) mPveSelectHeroPanel.getMainView().findViewById(R.id.hero_select_list);
                return FormulaUtil.getRectForView(heroList.getChildAt(1).findViewById(R.id.hero_select));
            } else if ("CONFIRM_BTN".equals(key)) {
                return FormulaUtil.getRectForView(mPveSelectHeroPanel.getConfirmBtn());
            } else if ("CHALLENGE_BTN".equals(key)) {
                return FormulaUtil.getRectForView(mBattleDispositionPanel.getFootView().findViewById(R.id.pve_challenge_btn));
            }
            return null;
        }
    }

    private class LogicHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Dispatches logic replies by msg.what. Each case casts msg.obj to the type that case
            // expects, so the sender must attach the matching object.
            switch (msg.what) {
                case 9503: {
                    PveMainData data = (PveMainData) msg.obj;
                    // The best floor is stored before the panel is built, so the panel's first
                    // refresh already sees the new value.
                    historyTopFloor = data.getTop_floor();
                    enterPveLoginPanel(data);
                    break;
                }
                case 9506: {
                    PveBattleDispositionData data = (PveBattleDispositionData) msg.obj;
                    // Same ordering as the 9503 case: historyTopFloor is updated before setData
                    // makes setPowerInfo read it.
                    historyTopFloor = data.getTopFloor();
                    enterBattleDispositionPanel(data);
                    break;
                }
                case 9513: {
                    // Reloads the four slots from AppData and refreshes the power and buttons. The
                    // success toast is shown even when the panel does not exist yet.
                    if (mBattleDispositionPanel != null) {
                        mBattleDispositionPanel.loadSelectedHeroUI();
                        mBattleDispositionPanel.refreshUI();
                    }
                    DialogUtil.showToast(R.string.an_status_ok);
                    break;
                }
                case 9507: {
                    // Leaves without asking, using the same exit path as a confirmed quit.
                    quitPveTower(false);
                    break;
                }
                case 9508: {
                    PveFightResultData result = (PveFightResultData) msg.obj;
                    handleFightResult(result);
                    break;
                }
                case 9509: {
                    // Stores the new power on the current disposition data and redraws. It is
                    // skipped when no panel or data exists yet, so an early reply is dropped.
                    int myPower = (Integer)msg.obj;
                    Log.d(TAG_PVE,"myPower = " + String.valueOf(myPower));
                    if (mBattleDispositionPanel != null
                            && mBattleDispositionPanel.getData() != null) {
                        mBattleDispositionPanel.getData().setMypower(myPower);
                        mBattleDispositionPanel.loadSelectedHeroUI();
                        mBattleDispositionPanel.refreshUI();
                    }
                    break;
                }
                case 9505:{
                    int status = (Integer)msg.obj;
                    // Only status 16 shows an error dialog here. Other status values carried by
                    // this message are ignored.
                    if(status == 16) {
                        Log.d(TAG_PVE, "you have no money,please charge it");
                        DialogUtil.showErrorMessageDialog(status);
                    }
                    break;
                }
                case 9600: {
                    int status = (Integer)msg.obj;
                    // Status 0 triggers a refresh request with false. Any other status quits the
                    // tower without confirmation and then shows the matching error dialog.
                    if(status == 0) {
                        mLogic.csRequestRefreshPVE(false);
                    }
                    else {
                        quitPveTower(false);
                        DialogUtil.showErrorMessageDialog(status);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Base for the three panels. The constructor calls loadPanel, which must set mMainView and
     * mFootView. Because this happens inside super(), fields that loadPanel assigns must not have
     * initializers in a subclass, since those initializers run after super() returns and would
     * overwrite them.
     */
    abstract class PvePanel {
        protected View mMainView;
        protected View mFootView;

        public PvePanel() {
            loadPanel();
        }

        abstract void loadPanel();

        public View getMainView() {
            return mMainView;
        }

        public View getFootView() {
            return mFootView;
        }

        abstract void refreshUI();

        abstract void onBackPress();
    }

    /**
     * Entry panel: shows free and paid entry counts, the best floor, an intro text and the ranking
     * list, and sends the start request.
     */
    class PveLoginPanel extends PvePanel {
        /**
         * Filled by setData. Clicks depend on it, which the disabled enter button guards until the
         * first refreshUI.
         */
        PveMainData mData;

        PveLoginPanel() {
            super();
        }

        @Override
        void loadPanel() {
            // mRankListView is declared below without an initializer, so the value assigned here
            // during super() is kept.
            mMainView = View.inflate(mContext, R.layout.pve_mainview, null);
            mRankListView = (ListView) mMainView.findViewById(R.id.pve_rank_list_view);
            mFootView = LayoutInflater.from(mContext).inflate(R.layout.pve_mainview_footer, null);

            final View enterBtn = mFootView.findViewById(R.id.pve_enter_btn);
            // Starts disabled so it cannot be clicked before setData provides mData. refreshUI
            // then enables it when free or paid entry is allowed.
            enterBtn.setEnabled(false);
            enterBtn.setOnClickListener(new  View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A free entry sends start mode 1. Otherwise the player confirms a paid entry,
                    // which sends mode 2 only when gold covers the cost.
                    if(mData.canEnterByFree()) {
                        mLogic.csStartPve(1);
                    }
                    else {
                        String tip = String.format(CommonUtil.getStringName(R.string.pve_enter_by_pay_tip), 10);
                        DialogUtil.showConfrimAlert(tip, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                int cost = 10;
                                int gold = AppData.getInstance().getCityInfo().getGold();
                                // Gold shortfall. Example: 4 gold gives shortfall 6 and opens the
                                // lack-coin dialog; 10 or more sends the paid start (2).
                                int shortfall = cost - gold;
                                if(shortfall > 0) {
                                    DialogUtil.showLackCoinDialog(shortfall, "PVETowerEnter");
                                }
                                else {
                                    mLogic.csStartPve(2);
                                }
                            }
                        }, null);
                    }
                }
            });
        }

        /**
         * Stores the data and redraws right away. refreshUI dereferences mData, so it must not run
         * before the first setData.
         */
        void setData(PveMainData data) {
            mData = data;
            refreshUI();
        }

        @Override
        void refreshUI() {
            // Enter btn
            View enterBtn = mFootView.findViewById(R.id.pve_enter_btn);
            // Enabled when either entry kind is available. Example: 0 free entries left but a paid
            // entry allowed still enables it, and the click then routes to the paid prompt.
            enterBtn.setEnabled(mData.canEnterByFree() || mData.canEnterByPay());

            refreshRankList();
            refreshPlayerInfo(mData.getFreeEnterCount(),mData.getMaxFreeEnterCount(),
                                mData.getPayEnterCount(), mData.getMaxPayEnterCount(), mData.getTop_floor());

            TextView introduceInfoView = (TextView) mMainView.findViewById(R.id.pve_tower_introduce_info);
            String strInfo1 = CommonUtil.getStringName(R.string.pve_tower_introduce_info_1);
            String strInfo2 = CommonUtil.getStringName(R.string.pve_tower_introduce_info_2);

            StringBuffer textInfo = new StringBuffer();
            if(AppData.getInstance().getSwitchData().getDesign_data_version() == 1 ){
            	String strInfo3 = CommonUtil.getStringName(R.string.pve_tower_introduce_info_3);
            	textInfo = textInfo.append(strInfo1).append("\n").append(strInfo2).append("\n").append(strInfo3);
            } else {
                String strInfo0 = CommonUtil.getStringName(R.string.pve_tower_introduce_info_v2);
            	textInfo = textInfo.append(strInfo0).append("\n").append(strInfo1).append("\n").append(strInfo2);
            	mMainView.findViewById(R.id.pve_tower_player_info_2).setVisibility(View.GONE);
            }

            introduceInfoView.setText(textInfo.toString());
        }


        @Override
        void onBackPress() {

        }

        private ListView mRankListView;
        private CommonListAdapter<PveRankItemData> mRankListAdapter;

        /**
         * The adapter is created once and bound to the list object returned by getRankList at that
         * time. Later calls only call notifyDataSetChanged on that same list.
         */
        private void refreshRankList() {
            if (mRankListAdapter == null) {
                mRankListAdapter = new CommonListAdapter<PveRankItemData>(
                        R.layout.pve_rank_item, new RankListBinder(), mData.getRankList());
                mRankListView.setAdapter(mRankListAdapter);
            } else {
                mRankListAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Formats the three info lines: free entries as used or left against the maximum, paid
         * entries against the maximum, and the best floor.
         */
        private void refreshPlayerInfo(int freeArg, int maxFree, int fee, int maxFee, int maxRecord) {
            Resources res = getContext().getResources();
            TextView tv = (TextView) mMainView.findViewById(R.id.pve_tower_player_info_1);
            tv.setText(res.getString(R.string.pve_tower_player_info_1, freeArg, maxFree));
            tv = (TextView) mMainView.findViewById(R.id.pve_tower_player_info_2);
            tv.setText(res.getString(R.string.pve_tower_player_info_2, fee, maxFee));
            tv = (TextView) mMainView.findViewById(R.id.pve_tower_player_info_3);
            tv.setText(res.getString(R.string.pve_tower_player_info_3, maxRecord));
        }

        /**
         * Fills a rank row with the ranking, the floor count and the user name, with both numbers
         * shown as plain integers.
         */
        private class RankListBinder implements CommonAdapterDataBinder {
            @Override
            public void bindView(View view, int position, Object data) {
                PveRankItemData item = (PveRankItemData) data;
                TextView rankTextView = (TextView) view.findViewById(R.id.pve_rank_ranking);
                TextView layerTextView = (TextView) view.findViewById(R.id.pve_rank_layer);
                TextView userNameTextView = (TextView) view.findViewById(R.id.pve_rank_username);
                rankTextView.setText(String.valueOf(item.getRanking()));
                layerTextView.setText(String.valueOf(item.getLayers()));
                userNameTextView.setText(item.getUserName());
            }
        }

        /**
         * Looks the button up on each call for the tutorial's ENTER_BTN rectangle.
         */
        View getEnterBtn() {
            return mFootView.findViewById(R.id.pve_enter_btn);
        }
    }

    /**
     * Disposition panel. Index 0–3 of mHeros, mPveHeroView and mPveFightResultView refer to the
     * same slot. It holds the selected heroes, the floor cursor, power values, the last fight
     * result and the footer actions.
     */
    class PveBattleDispositionPanel extends PvePanel {
        private PveBattleDispositionData mBattleData;
        private HeroData[] mHeros;
        private View[] mPveHeroView, mPveFightResultView;
        private PveFightResultData mFightResultData;

        PveBattleDispositionPanel() {
            super();
        }

        @Override
        public View getMainView() {
            return mMainView;
        }

        /**
         * Returns the same view as getFootView under another name.
         */
        public View getFooterView() {
            return mFootView;
        }

        public PveBattleDispositionData getData() {
            return mBattleData;
        }

        /**
         * Replacing the data reloads the slots from AppData before refreshUI, so the challenge and
         * refill buttons reflect the stored selection.
         */
        public void setData(PveBattleDispositionData mData) {
            this.mBattleData = mData;
            loadSelectedHeroUI();
            refreshUI();
        }

        /**
         * Gives back AppData's whole hero list, not just the heroes in the slots.
         */
        public List<HeroData> getHeroList() {
            return AppData.getInstance().getHeroList();
        }

        /**
         * Stores the reply and rebuilds the whole result area from it, which also runs refreshUI.
         */
        public void setFightResultData(PveFightResultData data) {
            mFightResultData = data;
            praseFightResultInfo();
        }

        /**
         * Slot 0's view, used as the tutorial's GENERAL_PANEL target. It exists once loadPanel has
         * run.
         */
        public View getFirstHeroView() {
            return mPveHeroView[0];
        }

        /**
         * Builds the panel. All four slots share one listener that opens the selection panel. The
         * result slots are reset, the reward area is hidden, and the footer is wired while every
         * slot is still empty.
         */
        @Override
        void loadPanel() {
            mMainView = View.inflate(mContext, R.layout.pve_battle_disposition_view, null);
            mFootView = View.inflate(mContext, R.layout.pve_battle_disposition_footer, null);
            mHeros = new HeroData[4];
            mPveHeroView = new View[4];
            mPveFightResultView = new View[4];
            mPveHeroView[0] = mMainView.findViewById(R.id.pve_fighter_1);
            mPveHeroView[1] = mMainView.findViewById(R.id.pve_fighter_2);
            mPveHeroView[2] = mMainView.findViewById(R.id.pve_fighter_3);
            mPveHeroView[3] = mMainView.findViewById(R.id.pve_fighter_4);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    enterPveSelectHeroPanel();
                }
            };
            mPveHeroView[0].setOnClickListener(listener);
            mPveHeroView[1].setOnClickListener(listener);
            mPveHeroView[2].setOnClickListener(listener);
            mPveHeroView[3].setOnClickListener(listener);

            mPveFightResultView[0] = mMainView.findViewById(R.id.pve_fighter_result_1);
            mPveFightResultView[1] = mMainView.findViewById(R.id.pve_fighter_result_2);
            mPveFightResultView[2] = mMainView.findViewById(R.id.pve_fighter_result_3);
            mPveFightResultView[3] = mMainView.findViewById(R.id.pve_fighter_result_4);
            clearPveFightResultView();

            mMainView.findViewById(R.id.pve_reward_gift).setVisibility(View.GONE);
            praseFooterBar();
        }

        /**
         * Hides the win or lose image and resets each result slot: hidden, no head image, empty
         * exp text and no level-up flag. It does not touch the dead count text, which
         * praseFightResultInfo overwrites.
         */
        private void clearPveFightResultView() {
            ImageView fight_result = (ImageView) mMainView.findViewById(R.id.pve_fight_result);
            fight_result.setVisibility(View.INVISIBLE);
            for(View pve_fight_result : mPveFightResultView) {
                pve_fight_result.setVisibility(View.GONE);
                ImageView head = (ImageView) pve_fight_result.findViewById(R.id.pve_fighter_head_icon);
                head.setImageDrawable(null);
                TextView exp = (TextView) pve_fight_result.findViewById(R.id.pve_fighter_win_exp);
                exp.setText("");
                ImageView levelup_flag = (ImageView) pve_fight_result.findViewById(R.id.pve_fighter_levelup_flag);
                levelup_flag.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Redraws power, cursor and buttons from mBattleData, which must be set first. Challenge
         * and refill are enabled exactly when at least one slot holds a hero.
         */
        @Override
        void refreshUI() {
            setPowerInfo();

            scrollFloorCursor(mBattleData.getFloor());

            View challBtn = mFootView.findViewById(R.id.pve_challenge_btn);
            View addSoldierBtn = mFootView.findViewById(R.id.pve_add_full_soldier_btn);
            if(!hasNoAnyHeroToFight()) {
                challBtn.setEnabled(true);
                addSoldierBtn.setEnabled(true);
            }
            else {
                challBtn.setEnabled(false);
                addSoldierBtn.setEnabled(false);
            }
        }

        /**
         * position must be 0 to 3, since the arrays have four entries.
         */
        void setHero(int position, HeroData hero) {
            mHeros[position] = hero;
            fillHeroUI(mPveHeroView[position], hero);
        }

        /**
         * Empties the slot and rebinds its view with an empty XHeroSlot.
         */
        void removeHero(int position) {
            mHeros[position] = null;
            clearHeroUI(position);
        }

        void removeAllHero() {
            for (int i = 0; i < 4; i++)
                removeHero(i);
        }

        /**
         * Clears all four slots and then fills them in the order of AppData's PVE selection. A
         * selection longer than four would index past the arrays.
         */
        private void loadSelectedHeroUI() {
            removeAllHero();
            List<HeroData> selectedHero = AppData.getInstance().getSelectedHeroListInPVE();
            int position = 0;
            for (HeroData hero : selectedHero) {
                setHero(position, hero);
                position++;
            }
        }

        /**
         * Binds the hero into a slot view through HerosConfigView with mode 3. A null hero gets
         * the unknown head background. A hero with zero troops disables the challenge button,
         * although a later refreshUI sets it from slot occupancy again.
         */
        private void fillHeroUI(View heroItemView, HeroData hero) {
            HerosConfigView.XHeroSlot xHeroSlot=new HerosConfigView.XHeroSlot(hero);
            HerosConfigView.bindHeroItemView(heroItemView, xHeroSlot, 3);

            ImageView head = (ImageView) heroItemView.findViewById(R.id.pve_fighter_head_icon);
            if(hero != null) {
                int troopCount = hero.getTroopcount();
                if(troopCount == 0) {
                    View challBtn = this.mFootView.findViewById(R.id.pve_challenge_btn);
                    challBtn.setEnabled(false);
                }
            } else {
                head.setBackgroundResource(R.drawable.bha_unknow);
            }
        }

        /**
         * Resets slot index to the empty look by binding a blank XHeroSlot.
         */
        private void clearHeroUI(int index) {
            HerosConfigView.bindHeroItemView(mPveHeroView[index], new HerosConfigView.XHeroSlot(), 3);
        }

        /**
         * Returns one of seven values, 1, 2, 9, 10, 11, 19 or 20, chosen with equal chance by
         * nextInt(7).
         */
        private int getRandomFloor() {
            int f = 0;
            int r = new Random().nextInt(7);
            if(r == 0)
                f = 1;
            else if(r == 1)
                f = 2;
            else if(r == 2)
                f = 9;
            else if(r == 3)
                f = 10;
            else if(r == 4)
                f = 11;
            else if(r == 5)
                f = 19;
            else
                f = 20;
            return f;
        }

        /**
         * Places the cursor for a 1-based floor. fc is floor − 1. The mask shows when fc / 10 is
         * odd: floors 1–10 hide it, 11–20 show it, 21–30 hide it. Division binds tighter than &,
         * so the test is (fc / 10) & 1. The cursor moves up by fc % 10 floor heights from y0, so
         * each block of ten reuses the same image.
         */
        private void scrollFloorCursor(int floor) {
            int fc = floor - 1;

            View mask_v = mMainView.findViewById(R.id.pve_tower_top20_mask);
            if((fc / 10 & 1) == 0) {
                mask_v.setVisibility(View.GONE);
            }
            else {
                mask_v.setVisibility(View.VISIBLE);
            }

            ImageView ft = (ImageView) mMainView.findViewById(R.id.pve_tower_img);
            int y0 = mContext.getResources().getDimensionPixelSize(R.dimen.pve_floor_cursor_top_margin);
            int originTowerImgHeight = 244;
            // Height of one floor, scaled from the original tower image
            int dd = (int)((21.5f * ft.getDrawable().getIntrinsicHeight()) / originTowerImgHeight);
            // Example: a 488 px image gives dd = 21.5 × 488 / 244 = 43, and floor 13 gives fc =
            // 12, totalD = 2 × 43 = 86 and topMargin = y0 − 86.
            int totalD = fc % 10 * dd;
            int y = y0 - totalD;
            View v = mMainView.findViewById(R.id.pve_floor_cursor);
            RelativeLayout.LayoutParams layoutParm = (RelativeLayout.LayoutParams)v.getLayoutParams();
            layoutParm.topMargin = y;
            v.setLayoutParams(layoutParm);

            TextView c_text = (TextView) mMainView.findViewById(R.id.pve_floor_cursor_text);
            // fc + 1 is simply the floor number passed in.
            c_text.setText(String.valueOf(fc + 1));

            ImageView cursor_ani = (ImageView)mMainView.findViewById(R.id.pve_tower_cursor_ani);
            cursor_ani.setVisibility(View.VISIBLE);
            cursor_ani.setBackgroundResource(R.anim.pve_tower_cursor);
            final AnimationDrawable animer = (AnimationDrawable)cursor_ani.getBackground();
            // The frame animation is started through a 100 ms postDelayed on the view rather than
            // right after setBackgroundResource.
            cursor_ani.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animer.start();
                }
            },100);
        }

        /**
         * Shows the player's power and the floor's power from mBattleData. The replay checkbox
         * becomes INVISIBLE rather than GONE when the floor is above the best record, so the
         * layout keeps its space.
         */
        private void setPowerInfo() {
            TextView powerView = (TextView) mMainView.findViewById(R.id.pve_self_strength);
            powerView.setText(String.valueOf(mBattleData.getMypower()));

            TextView tower_strength = (TextView) mMainView.findViewById(R.id.pve_tower_strength);
            tower_strength.setText(String.valueOf(mBattleData.getPower()));

            View checkBox = mMainView.findViewById(R.id.pve_tower_battle_option);
            checkBox.setVisibility(historyTopFloor >= mBattleData.getFloor() ? View.VISIBLE : View.INVISIBLE);
        }

        /**
         * Finds the slot of the first hero with the same head image id and returns −1 if there is
         * none. Two heroes sharing a head id would both match the earlier slot.
         */
        private int getHeroPosition(HeroData hero) {
            for (int i = 0; i < 4; ++i) {
                if (mHeros[i] != null && mHeros[i].getHeadImgId() == hero.getHeadImgId())
                    return i;
            }
            return -1;
        }

        /**
         * Rebuilds the result area from mFightResultData. The battle string is parsed for the
         * troop losses and the starting leaders. After the per-hero slots, refreshUI runs and the
         * reward area is set up.
         */
        private void praseFightResultInfo() {
            clearPveFightResultView();

            ImageView fight_result = (ImageView) mMainView.findViewById(R.id.pve_fight_result);
            boolean isWin = mFightResultData.getResult() == 1 ? true : false;
            if(isWin)
                fight_result.setBackgroundResource(R.drawable.win);
            else
                fight_result.setBackgroundResource(R.drawable.lose);

            fight_result.setVisibility(View.VISIBLE);

            DebugLog.d("Fight","WIN?=" + (mFightResultData.getResult() == 1) + " FSIZE=");
            BattleData.BattleResult battleResult = BattleData.parseJson(mFightResultData.getBattleDataString()).getBattleResult();
            BattleData.BattleBasicData basicData = BattleData.parseJson(mFightResultData.getBattleDataString()).getBeginData();
            // On a win there is one result slot per upgrade entry, in reply order. More than four
            // entries would index past mPveFightResultView.
            if(isWin) {
                int position = 0;
                for(FightUpgradeData upgradeHero : mFightResultData.getUpgradeList()) {
                    mPveFightResultView[position].setVisibility(View.VISIBLE);
                    ImageView head = (ImageView)mPveFightResultView[position].findViewById(R.id.pve_fighter_head_icon);
                    head.setImageResource(CommonUtil.getHeroHeadIconId(upgradeHero.getHeadImgId()));
                    TextView win_exp = (TextView) mPveFightResultView[position].findViewById(R.id.pve_fighter_win_exp);
                    if(mFightResultData.getExpMultiple() > 1)
                    {
                        // With a multiplier above 1, the base exp is shown with the factor under
                        // it. Example: reward 300 and multiple 1.5 show "200" and "X1.5".
                        int mulExp = (int)(upgradeHero.getRewardExp() / mFightResultData.getExpMultiple());
                        String exp = Integer.toString(mulExp) + "\nX" + String.format("%.1f", mFightResultData.getExpMultiple());
                        win_exp.setText(exp);
                    }
                    else
                    {
                        win_exp.setText(String.valueOf(upgradeHero.getRewardExp()));
                    }
                    TextView dead_num = (TextView) mPveFightResultView[position].findViewById(R.id.pve_fighter_dead_num);
                    // Dead count is dead minus recovered for the attacking troop at the same
                    // index. Example: 50 dead and 20 recovered shows 30. This branch skips it when
                    // the troop list is shorter.
                    if(position < battleResult.getAttackTroops().size()) {
                        int deadno = battleResult.getAttackTroops().get(position).dead;
                        int resume = battleResult.getAttackTroops().get(position).recovery;
                        dead_num.setText(String.valueOf(deadno - resume));
                    }
                    ImageView levelup_flag = (ImageView) mPveFightResultView[position].findViewById(R.id.pve_fighter_levelup_flag);
                    if(upgradeHero.isLevelUp()) {
                        levelup_flag.setVisibility(View.VISIBLE);
                    }
                    else {
                        levelup_flag.setVisibility(View.INVISIBLE);
                    }
                    ++position;
                }
            }
            else {
                // On a loss there is one slot per attacking leader from the opening data, with 0
                // exp and no level-up flag. Troop losses are taken from the same index in the
                // attack troop list.
                int atk_len = basicData.getAtkTroopsLeaders().size();
                for(int i = 0; i < atk_len; ++i)
                {
                    mPveFightResultView[i].setVisibility(View.VISIBLE);
                    ImageView head = (ImageView)mPveFightResultView[i].findViewById(R.id.pve_fighter_head_icon);
                    head.setImageResource(CommonUtil.getHeroHeadIconId(basicData.getAtkTroopsLeaders().get(i).heroType));
                    TextView win_exp = (TextView) mPveFightResultView[i].findViewById(R.id.pve_fighter_win_exp);
                    win_exp.setText("0");
                    TextView dead_num = (TextView) mPveFightResultView[i].findViewById(R.id.pve_fighter_dead_num);
                    int deadno = battleResult.getAttackTroops().get(i).dead;
                    int resume = battleResult.getAttackTroops().get(i).recovery;
                    dead_num.setText(String.valueOf(deadno - resume));

                    ImageView levelup_flag = (ImageView) mPveFightResultView[i].findViewById(R.id.pve_fighter_levelup_flag);
                    levelup_flag.setVisibility(View.INVISIBLE);
                }
            }

            // Runs after the result slots so the buttons and power reflect the current slots.
            refreshUI();

            View pve_reward_gift = mMainView.findViewById(R.id.pve_reward_gift);
            TextView text = (TextView) pve_reward_gift.findViewById(R.id.pve_tower_gift_text);
            // A hero card win fills the reward slot from the item type. A hero win shows the slot
            // with a null hero, which gives the unknown head. In both cases the place code chooses
            // the tip. Otherwise the reward area is hidden.
            if(mFightResultData.isWinHeroCard()) {
                openGet_GiftAni(pve_reward_gift);
                setGiftInfo();
                setGetGiftTip(text, mFightResultData.getPlace());
            }
            else if(mFightResultData.isWinHero()) {
                pve_reward_gift.setVisibility(View.VISIBLE);
                View mHeroView = mMainView.findViewById(R.id.pve_reward_fighter);
                fillHeroUI(mHeroView, null);
                openGet_GiftAni(pve_reward_gift);
                setGetGiftTip(text, mFightResultData.getPlace());
            }
            else {
                pve_reward_gift.setVisibility(View.GONE);
            }
        }

        /**
         * Place 0 shows the thrown-away tip and place 2 the added-to-bag tip. Any other place
         * leaves the text as it was.
         */
        private void setGetGiftTip(TextView pve_reward_gift, int place) {
            if(place == 0) {
                pve_reward_gift.setText(R.string.item_be_throw_away_tip);
            }
            else if(place == 2) {
                pve_reward_gift.setText(R.string.item_be_add_to_bag_tip);
            }
        }

        /**
         * Fills the reward slot from the item type: icon as background and prize name. Level,
         * troop icon and strength are hidden because they do not apply to an item.
         */
        private void setGiftInfo() {
            View fighter2 = mMainView.findViewById(R.id.pve_reward_fighter);
            ImageView head = (ImageView) fighter2.findViewById(R.id.pve_fighter_head_icon);
            head.setBackgroundResource(BagDataHelper.getBagItemDrawableId(mFightResultData.getType()));

            TextView nameView = (TextView) fighter2.findViewById(R.id.pve_fighter_name);
            nameView.setText(BagDataHelper.getPrizeItemName(mFightResultData.getType()));

            TextView level = (TextView) fighter2.findViewById(R.id.pve_fighter_lv);
            level.setVisibility(View.INVISIBLE);

            ImageView troopImg = (ImageView) fighter2.findViewById(R.id.pve_fighter_type_icon);
            troopImg.setVisibility(View.INVISIBLE);

            TextView strength = (TextView) fighter2.findViewById(R.id.pve_fighter_strength);
            strength.setVisibility(View.INVISIBLE);
        }

        /**
         * Only makes the reward area visible.
         */
        private void openGet_GiftAni(View victoryGift) {
            victoryGift.setVisibility(View.VISIBLE);
        }

        /**
         * True only when all four slots are null.
         */
        private boolean hasNoAnyHeroToFight() {
            boolean isEmpty = true;
            for(int i = 0; i < 4; ++i) {
                if(mHeros[i] != null) {
                    isEmpty = false;
                    break;
                }
            }
            return isEmpty;
        }

        /**
         * Wires the footer. One listener switches on the view id for exit, challenge, refill and
         * buff. The buff button is shown only under the improve_items_use_A test group. This runs
         * from loadPanel while every slot is still empty, so challenge and refill start disabled.
         */
        private void praseFooterBar() {
            View exitBtn = mFootView.findViewById(R.id.pve_exit_btn);
            View challBtn = mFootView.findViewById(R.id.pve_challenge_btn);
            View addSoldierBtn = mFootView.findViewById(R.id.pve_add_full_soldier_btn);

            if (CommonUtil.checkAB("improve_items_use_A")) {
                mFootView.findViewById(R.id.buff_btn).setVisibility(View.VISIBLE);
            } else {
                mFootView.findViewById(R.id.buff_btn).setVisibility(View.GONE);
            }
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = v.getId();
                    if(id == R.id.pve_exit_btn) {
                        quitPveTower(true);
                    }
                    else if(id == R.id.pve_challenge_btn) {
                        UMLogger.generalEventCountLog("PVE", "click_tiaozhan");
                        // Any slot hero with zero or fewer troops cancels the challenge and offers
                        // to open the selection panel. Otherwise the heroes are sorted by
                        // formation and sent as two arrays of exactly four ints, padded with 0.
                        // Example: two heroes give ids [a, b, 0, 0] and formations [fa, fb, 0, 0].
                        if(!hasNoAnyHeroToFight()) {
                            boolean b = true;

                            SFSArray idArray = new SFSArray();
                            SFSArray forArray = new SFSArray();
                            List<HeroData> list = new ArrayList<HeroData>();
                            int i;
                            for (i = 0; i < 4; i++) {
                                if (mHeros[i] != null) {
                                    if (mHeros[i].getTroopcount() <= 0) {
                                        b = false;
                                        break;
                                    }
                                    list.add(mHeros[i]);
                                }
                            }

                            if (b) {
                                HeroData.sortByFormation(list);
                                int len = list.size();
                                for (i = 0; i < 4; i++) {
                                    // len − 1 < i is the same as i >= len, so indexes past the
                                    // list are padded with 0.
                                    if (len - 1 < i) {
                                        idArray.addInt(0);
                                        forArray.addInt(0);
                                    } else {
                                        idArray.addInt(list.get(i).getHeroId());
                                        forArray.addInt(list.get(i).getFormationIndex());
                                    }
                                }
                                // The selection order is reported together with the
                                // formation-sorted list before the fight request is sent.
                                CommonUtil.checkSendXingCloudForFormation(mOriginalArray, list);
                                mLogic.csPveFight(idArray, forArray);
                            } else {
                                DialogUtil.showConfrimAlert(R.string.pve_cannot_fight_tip, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        enterPveSelectHeroPanel();
                                    }
                                },null);
                            }
                        }
                    }
                    else if(id == R.id.pve_add_full_soldier_btn) {
                        // Builds a four-int array with the hero id for each slot whose troops are
                        // below leadership and 0 otherwise. Example: A at 80 of 100, an empty
                        // slot, and B full give [idA, 0, 0, 0]. When no hero needs troops, a tip
                        // is shown instead of a request.
                        if(!hasNoAnyHeroToFight()) {
                            boolean needRefill = false;
                            SFSArray idArray = new SFSArray();
                            for(int i = 0; i < 4; ++i) {
                                if (mHeros[i] != null && mHeros[i].getTroopcount() < mHeros[i].getLeadership()) {
                                    idArray.addInt(mHeros[i].getHeroId());
                                    needRefill = true;
                                }
                                else {
                                    idArray.addInt(0);
                                }
                            }
                            if(needRefill) {
                                mLogic.csRefill(idArray);
                            }
                            else {
                                DialogUtil.showConfrimAlertDlg(R.string.pve_do_not_refill_tip);
                            }
                        }
                    } else if (id == R.id.buff_btn) {
                        // Opens the item board filtered to the three listed item types and records
                        // where it was opened from.
                        ItemBoard board = new ItemBoard(GameContext.getActivityInstance());
                        board.setText(GameContext.getActivityInstance().getResources().getString(R.string.get_soldiers));
                        List<Integer> types = new ArrayList<Integer>();
                        types.add(12);
                        types.add(13);
                        types.add(14);
                        board.setFilter(types);
                        board.show();
                        CloudAnalysisUitl.trackClickEvent("UI_Other", "ItemBoard", "FromTower");
                    }
                }
            };
            exitBtn.setOnClickListener(listener);
            challBtn.setOnClickListener(listener);
            addSoldierBtn.setOnClickListener(listener);
            mFootView.findViewById(R.id.buff_btn).setOnClickListener(listener);

            if(hasNoAnyHeroToFight()) {
                challBtn.setEnabled(false);
                addSoldierBtn.setEnabled(false);
            }
        }

        @Override
        void onBackPress() {
        }

    }

    /**
     * Hero selection panel pushed over the disposition panel. Confirming either opens the
     * formation view or writes the selection back into the slots, AppData and the server.
     */
    class PveSelectHeroPanel extends PvePanel {
        PveSelectHeroPanel() {
            super();
        }

        @Override
        void loadPanel() {
            // Below city level 3, AppData's hero list is sorted in place by status ascending, then
            // by troop count descending. Example: with equal status, 80 troops sorts before 50.
            // Otherwise reSortHeroList is used. Either way the shared list is reordered, and
            // onClose calls reSortHeroList again.
            if(AppData.getInstance().getCityInfo().getLevel() < 3) {
                List<HeroData> heroList = AppData.getInstance().getHeroList();
                Collections.sort(heroList, new Comparator<HeroData>() {
                    @Override
                    public int compare(HeroData hero1, HeroData hero2) {
                        int ret = hero1.getStatus() - hero2.getStatus();
                        if(ret == 0)
                            ret = hero2.getTroopcount() - hero1.getTroopcount();
                        return ret;
                    }
                });
            }
            else
                AppData.getInstance().reSortHeroList();
            // The select view starts from the current PVE selection in AppData. The dialog itself
            // and the ints 4 and 0 are passed in.
            mMainView = AbsHeroSelectView.createHeroSelectView(PVETowerDialog.this, mContext,
                    AppData.getInstance().getSelectedHeroListInPVE(),4,0);
            // The footer comes from the select view, so mFootView is only valid after mMainView is
            // created.
            mFootView = ((AbsHeroSelectView)mMainView).getFooterView();
            View confirm_btn = mFootView.findViewById(R.id.pve_confirm_btn);
            confirm_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty selection only shows a toast. Otherwise the ids are recorded in
                    // pick order into mOriginalArray, replacing the previous list, before anything
                    // is sorted.
                    if(!((AbsHeroSelectView)mMainView).getSelectedHero().isEmpty()) {
                        CloudAnalysisUitl.trackClickEvent("UI_Other","HeroSelect","Confirm","Pve");
                        mOriginalArray.clear();
                        for (HeroData h : ((AbsHeroSelectView)mMainView).getSelectedHero()) {
                            mOriginalArray.add(h.getHeroId());
                        }
                        // With formations enabled, the formation view is pushed and commits later
                        // from its own confirm. Without them, the selection panel is popped first
                        // and the selection is committed at once.
                        if(AppData.getInstance().getSwitchData().isFormationEnable()) {
                            goHeroFormationView();
                        }
                        else {
                            onBackPress();
                            doSelectedHerosToFight();
                        }
                        // the tutorial's step 14 points at this button, and step 15 then at the challenge
                        NewbieAutomata.getInstance().consumeActionAndTriggerNext("CONFIRM_CLICK");
                    }
                    else {
                        DialogUtil.showToast(R.string.please_select_hero_to_march_tips);
                    }
                }
            });
        }

        /**
         * Reads the footer again from the select view on each call and stores it back into
         * mFootView before looking up the confirm button.
         */
        View getConfirmBtn() {
            mFootView = ((AbsHeroSelectView)mMainView).getFooterView();
            return mFootView.findViewById(R.id.pve_confirm_btn);
        }

        @Override
        void refreshUI() {
        }

        /**
         * Back unwinds the whole flipper stack, returning to the disposition panel.
         */
        @Override
        void onBackPress() {
            flipperBackAll();
        }

        /**
         * Commits the selection. It sorts by formation when enabled, clears the four slots,
         * rewrites AppData's PVE id list, fills the slots in order, and sends a four-int id array
         * padded with 0. Selected heroes past the fourth are not used.
         */
        private void doSelectedHerosToFight() {
            List<HeroData> list = ((AbsHeroSelectView)mMainView).getSelectedHero();

            if(AppData.getInstance().getSwitchData().isFormationEnable())
                HeroData.sortByFormation(list);

            mBattleDispositionPanel.removeAllHero();
            HeroData[] tmp = new HeroData[list.size()];
            list.toArray(tmp);

            SFSArray heroArray = new SFSArray();
            int len = tmp.length;
            // AppData's id list is cleared before being refilled here, so later calls of
            // loadSelectedHeroUI read exactly the heroes just placed.
            AppData.getInstance().clearSelectedPVEHerosIdList();
            for (int i = 0; i < 4; ++i) {
                if (i < len) {
                    AppData.getInstance().addSelectedHeroIdInPve(tmp[i].getHeroId());
                    mBattleDispositionPanel.setHero(i, tmp[i]);
                    heroArray.addInt(tmp[i].getHeroId());
                } else {
                    heroArray.addInt(0);
                }
            }

            mLogic.csConfirHero(heroArray);
        }

        /**
         * Pushes a HeroFormation view for the selected heroes. Nothing happens when the selection
         * is null or empty.
         */
        private void goHeroFormationView() {
            List<HeroData> list = ((AbsHeroSelectView)mMainView).getSelectedHero();
            if (list != null && !list.isEmpty()) {
                HeroFormation hf = new HeroFormation(mContext, list);
                flipperNext(hf.getMainView(), hf.getFooterView());
                hf.getFooterView().findViewById(R.id.confirm)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // flipperBackAll is called twice before the commit, so the slots
                                // are filled once the flipper has been unwound back toward the
                                // disposition panel.
                                flipperBackAll();
                                flipperBackAll();
                                doSelectedHerosToFight();
                            }
                        });
            }
        }

    }
}
