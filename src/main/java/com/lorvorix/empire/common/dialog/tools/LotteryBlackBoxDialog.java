/*
 * Runs a three-tier lottery dialog where the player opens one of nine boxes per tier and sees the
 * rewards the server picked. Each tab inflates the same grid layout. Requests go out through
 * LotteryLogic, and replies come back to UIHandler: 20007 loads the tier data and redraws the
 * shown tab, 20008 carries a draw's reward indices, and 20010 clears a waiting draw. A grid tap
 * starts a draw only when no overlay covers the tab, no draw is waiting and the tier is not
 * already showing results.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.AbsTabDialog;
import com.lorvorix.empire.common.manager.GameScene;
import com.lorvorix.empire.common.manager.Newbie;
import com.lorvorix.empire.common.manager.NewbieAutomata;
import com.lorvorix.empire.common.scene.MainScene;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.common.util.FormulaUtil;
import com.lorvorix.empire.core.util.DebugLog;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.BagDataHelper;
import com.lorvorix.empire.data.LotteryData;
import com.lorvorix.empire.data.LotteryItemData;
import com.lorvorix.empire.logic.LotteryLogic;

import java.util.ArrayList;
import java.util.List;

public class LotteryBlackBoxDialog extends AbsTabDialog {
	/**
	 * Fixed number of boxes in every tier's grid. LotteryItemAdapter reports it as its count, so
	 * each tier's item list in LotteryData must hold at least nine entries, indexed by grid
	 * position.
	 */
	private static final int MAX_COUNT = 9;
    /**
     * Tab indexes, in the order addTab adds the tabs. They also choose the cell layout, box art
     * and item list for a tab.
     */
    private static final int TAB_LOW = 0;
    private static final int TAB_MIDDLE = 1;
    private static final int TAB_HIGH = 2;

    /**
     * Per-tier flags. A flag is set when a 20008 result is shown and cleared by the next 20007
     * that arrives while that tier is current. While it is set, the tier's cells show items
     * instead of closed boxes and its grid ignores taps.
     */
    private boolean mIsLowRotating = false;
    private boolean mIsMiddleRotating = false;
    private boolean mIsHighRotating = false;
    /**
     * Grid position the player tapped in each tier. doLotteryAfter writes the first reward's type
     * into that slot, so the opened box shows what was won.
     */
    private int mLowIndex = 0;
    private int mMiddleIndex = 0;
    private int mHighIndex = 0;
    /**
     * The tab whose draw request is waiting for its 20008 reply, or -1 when none is waiting.
     */
    private int mPendingTab = -1;
    private LotteryItemAdapter mLowAdapter;
    private LotteryItemAdapter mMiddleAdapter;
    private LotteryItemAdapter mHighAdapter;
    private LotteryData mLotteryData;
    private View mNormalView;
    private View mMediumView;
    private View mHighView;
    private UIHandler mHandler;
    private LotteryLogic mLogic;
    /**
     * Kept by onTabChanged and read by the 20007 case to choose which tab to redraw and whose
     * rotating flag to clear.
     */
    private int mCurrentTabIndex = 0;
    private Button lotteryBtn;
    /**
     * Free draws left on the low tier. It is set from the first 20007 only and then counted down
     * locally by each low-tier 20008, so later refreshes cannot overwrite the local count.
     */
    private int freeCount = 0;
    private boolean isFreeCountKnown = false;
    private boolean isSuperLottery = false;
    private boolean changeToTab2 = false;
    private boolean requestDataAfterLottery = false;
    /**
     * Rect source the tutorial uses to point at the low tab's button or at the whole low tab.
     */
    private GetLotteryBtn getLotteryBtn = new GetLotteryBtn();

    public LotteryBlackBoxDialog(Context context) {
        super(context);
        init();
    }

    public LotteryBlackBoxDialog(Context context, int currentTab) {
        super(context, currentTab);
        init();
    }

    /**
     * The handler is created first because LotteryLogic is given it to deliver replies. mLogic
     * must exist before viewDidLoad sends the first request.
     */
    private void init() {
        mHandler = new UIHandler();
        mLogic = new LotteryLogic(mHandler);
    }

    /**
     * Registers the NB_TOWER tutorial chain when the forced newbie flow is on. Step 26 waits for
     * ENTER_BUILDING, which the 20007 case consumes. Step 27 waits for START_DO_LOTTER, which the
     * low tab's button consumes. Step 28 waits for QUIT, which onDismiss consumes. The finished
     * state then shows its text until PLAY_CLICK.
     */
    void initTutorials() {
        if(CommonUtil.isForceNewBie()) {
            NewbieAutomata nba = NewbieAutomata.getInstance();
            String category = "NB_TOWER";
            nba.addFollow(category, "26_ASK_CLOTTER", "ENTER_BUILDING", getLotteryBtn, "LOTTERY_BTN", "27_ASK_DO_LOTTERY");
            nba.setStateBringToFront(category, "27_ASK_DO_LOTTERY", true);
            nba.addFollow(category, "27_ASK_DO_LOTTERY", "START_DO_LOTTER", getLotteryBtn, "LOTTERY", "28_DOING_LOTTERY");
            // This step gets an empty rect instead of a rect from getLotteryBtn like the earlier
            // steps.
            nba.addFollow(category, "28_DOING_LOTTERY", "QUIT", new Rect(0,0,0,0), "28_LOTTERY_FINISHED");
            nba.bindStateDescription(category, "28_LOTTERY_FINISHED", R.string.new_newbie_text_lottery_1);
            nba.setStateMessageStyle(category, "28_LOTTERY_FINISHED", 2);
            nba.addFollow(category, "28_LOTTERY_FINISHED", "PLAY_CLICK", null, "FINISH");
        }
    }

    @Override
    protected void viewDidLoad() {
        super.viewDidLoad();

        // Tutorial steps are registered before the data request is sent, so they exist by the time
        // the 20007 reply consumes ENTER_BUILDING.
        if (NewbieAutomata.getInstance().inMissions()) {
            DebugLog.i("cctest8", "init is called");
            initTutorials();
        }
        // The reply arrives in UIHandler as 20007 and fills mLotteryData, which every refurbish
        // and bind method needs.
        mLogic.csOpenNewLottery();
    }

    @Override
    protected String getTitle() {
        return mContext.getString(R.string.lottery_title);
    }

    /**
     * All three tabs use the same lottery_grid layout. They differ only in what the refurbish and
     * bind methods put into it.
     */
    @Override
    protected void addTab(GoeTabHost host) {
        host.addTabSpec(newTabSpec("tag1")
                .setTitle(mContext.getString(R.string.lottery_normal))
                .setContent(getNormalView()));
        host.addTabSpec(newTabSpec("tag2")
                .setTitle(mContext.getString(R.string.lottery_medium))
                .setContent(getMediumView()));
        host.addTabSpec(newTabSpec("tag3")
                .setTitle(mContext.getString(R.string.lottery_high))
                .setContent(getHighView()));
    }

    /**
     * Copies the reward indices out of the 20008 array, and a null array gives an empty list. Each
     * value is a position in the tier's item list, not an item type.
     */
    private List<Integer> getRewardItem(SFSArray ary) {
        List<Integer> list = new ArrayList<Integer>();

        if(ary != null) {
            for(int i=0; i<ary.size(); i++) {
                int type = ary.getInt(i);
                list.add(type);
            }
            return list;
        }else{
            return list;
        }
    }

    /**
     * Shows a draw's result on one tab. The first index's type overwrites the tapped slot, so that
     * cell reveals the won item. The low tier shows one reward, the middle two and the high three,
     * with unused reward slots hidden. Example: on the low tab, tapping position 4 with result [7]
     * copies item 7's type into slot 4 and shows item 7's icon and count. The list must hold one,
     * two or three entries.
     */
    private void doLotteryAfter(List<Integer> list, final View view, int tab) {
        final View rewardLayout = view.findViewById(R.id.lottery_reward_layout);
        final View secondView = view.findViewById(R.id.lottery_layout_second);
        ImageView itemView1 = (ImageView) rewardLayout.findViewById(R.id.lottery_reward_item1);
        ImageView itemView2 = (ImageView) rewardLayout.findViewById(R.id.lottery_reward_item2);
        ImageView itemView3 = (ImageView) rewardLayout.findViewById(R.id.lottery_reward_item3);
        View itemViewLy1 = rewardLayout.findViewById(R.id.lottery_reward_item_layout1);
        View itemViewLy2 = rewardLayout.findViewById(R.id.lottery_reward_item_layout2);
        View itemViewLy3 = rewardLayout.findViewById(R.id.lottery_reward_item_layout3);
        TextView itemText1 = (TextView) rewardLayout.findViewById(R.id.lotter_reward_text1);
        TextView itemText2 = (TextView) rewardLayout.findViewById(R.id.lotter_reward_text2);
        TextView itemText3 = (TextView) rewardLayout.findViewById(R.id.lotter_reward_text3);
        Button confrimBtn = (Button) rewardLayout.findViewById(R.id.lottery_reward_btn);

        // Confirming asks for fresh data, and its 20007 reply clears the tier's rotating flag,
        // turning opened boxes back into closed ones. The second overlay reappears, disabling the
        // grid until its button is pressed. During a tutorial the dialog also closes.
        confrimBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLogic.csOpenNewLottery();

                rewardLayout.setVisibility(View.GONE);
                secondView.setVisibility(View.VISIBLE);

                DialogUtil.showToast(R.string.item_be_add_to_bag_tip);

                if (NewbieAutomata.getInstance().inMissions()) {
                    dismiss();
                }
            }
        });

        int index;
        int index2;
        int index3;
        int type;
        String itemCount;
        switch (tab) {
            case TAB_LOW:
                index = list.get(0);
                type = mLotteryData.getNormalItemList().get(index).getType();
                // The refresh below calls notifyDataSetChanged. Because mIsLowRotating was set
                // before this method ran, the cells bind in their opened state, with the gold
                // background at mLowIndex.
                mLotteryData.getNormalItemList().get(mLowIndex).setType(type);
                refurbishNormalView();
                itemCount = "× " + mLotteryData.getNormalItemList().get(index).getCount();
                itemView1.setImageResource(BagDataHelper.getBagItemDrawableId(type));
                itemText1.setText(itemCount);

                // Only the low tier animates its reward icon, toward the screen point Newbie
                // gives.
                startGetRewardFlash(itemView1);

                // Single reward: the second and third reward slots are hidden below.
                rewardLayout.setVisibility(View.VISIBLE);
                itemViewLy2.setVisibility(View.GONE);
                itemViewLy3.setVisibility(View.GONE);
                break;
            case TAB_MIDDLE:
                index = list.get(0);
                index2 = list.get(1);
                type = mLotteryData.getMiddllItemList().get(index).getType();
                int type2 = mLotteryData.getMiddllItemList().get(index2).getType();
                // Only the first reward goes into the tapped slot. The second type is stored once
                // in LotteryData, and every middle cell shows it as its second image.
                mLotteryData.getMiddllItemList().get(mMiddleIndex).setType(type);
                mLotteryData.setItemMiddleType2(type2);
                refurbishMiddleView();
                itemView1.setImageResource(BagDataHelper.getBagItemDrawableId(type));
                itemView2.setImageResource(BagDataHelper.getBagItemDrawableId(type2));
                itemCount = "× " + mLotteryData.getMiddllItemList().get(index).getCount();
                String itemCount2 = "× " + mLotteryData.getMiddllItemList().get(index2).getCount();
                itemText1.setText(itemCount);
                itemText2.setText(itemCount2);

                rewardLayout.setVisibility(View.VISIBLE);
                itemViewLy3.setVisibility(View.GONE);
                break;
            case TAB_HIGH:
                index = list.get(0);
                index2 = list.get(1);
                index3 = list.get(2);
                type = mLotteryData.getHighItemList().get(index).getType();
                type2 = mLotteryData.getHighItemList().get(index2).getType();
                int type3 = mLotteryData.getHighItemList().get(index3).getType();
                // As on the middle tier: the first type fills the tapped slot, and the other two
                // are stored once and shared by every high cell.
                mLotteryData.getHighItemList().get(mHighIndex).setType(type);
                mLotteryData.setItemHighType2(type2);
                mLotteryData.setItemHighType3(type3);
                refurbishHighView();
                itemView1.setImageResource(BagDataHelper.getBagItemDrawableId(type));
                itemView2.setImageResource(BagDataHelper.getBagItemDrawableId(type2));
                itemView3.setImageResource(BagDataHelper.getBagItemDrawableId(type3));
                itemCount = "× " + mLotteryData.getHighItemList().get(index).getCount();
                itemCount2 = "× " + mLotteryData.getHighItemList().get(index2).getCount();
                String itemCount3 = "× " + mLotteryData.getHighItemList().get(index3).getCount();
                itemText1.setText(itemCount);
                itemText2.setText(itemCount2);
                itemText3.setText(itemCount3);

                rewardLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Inflated once when addTab builds the tab. The field is kept so refreshes, the overlay check
     * and the tutorial rect can find views inside it.
     */
    private View getNormalView() {
        mNormalView = LayoutInflater.from(mContext)
                .inflate(R.layout.lottery_grid, null);
        return mNormalView;
    }

    /**
     * Redraws the low tab's header, cost, button text and grid from mLotteryData, which must
     * already be loaded. Each call sets new click listeners, replacing the earlier ones.
     */
    private void refurbishNormalView() {
        final View secondView = mNormalView.findViewById(R.id.lottery_layout_second);
        Button lotteryBtn = (Button) mNormalView.findViewById(R.id.lottery_btn);

        // The button only hides the second overlay, which lets the grid accept taps. During a
        // tutorial it also consumes START_DO_LOTTER.
        lotteryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                secondView.setVisibility(View.GONE);
                if (NewbieAutomata.getInstance().inMissions()) {
                    NewbieAutomata.getInstance().consumeActionAndTriggerNext("START_DO_LOTTER");
                }
            }
        });

        TextView costGold = (TextView) mNormalView.findViewById(R.id.lottery_cost_gold);
        TextView title1 = (TextView) mNormalView.findViewById(R.id.lotter_title1);
        final String strTitle1 = CommonUtil.getStringName(R.string.lottery_normal_title);
        title1.setText(strTitle1);
        ImageView rewardView = (ImageView)mNormalView.findViewById(R.id.lottery_reward_item);
        // While a free draw remains, the preview shows the free picture and the cost is hidden
        // with INVISIBLE, which keeps its space in the layout. Otherwise it shows the tier's best
        // item and the gold cost.
        rewardView.setImageResource(freeCount > 0 ? R.drawable.super_lottery_prize_free : BagDataHelper.getBagItemDrawableId(mLotteryData.getBestNormalItem()));
        rewardView.setVisibility(View.VISIBLE);

        costGold.setText(String.valueOf(mLotteryData.getLowCost()));
        if (freeCount > 0) {
            lotteryBtn.setText(CommonUtil.getStringName(R.string.lottery_free));
            costGold.setVisibility(View.INVISIBLE);
        }else{
            lotteryBtn.setText(CommonUtil.getStringName(R.string.lottery_title));
            costGold.setVisibility(View.VISIBLE);

        }

        GridView lowGridView = (GridView) mNormalView
                .findViewById(R.id.lottery_grid_view);
        // The adapter is set once and only notified afterwards, which rebinds the visible cells
        // against the current data and rotating flag.
        if (mLowAdapter == null) {
            mLowAdapter = new LotteryItemAdapter();
            lowGridView.setAdapter(mLowAdapter);
        } else {
            mLowAdapter.notifyDataSetChanged();
        }
        lowGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // mPendingTab blocks taps on every tab until a 20008 or 20010 reply arrives. The
                // first request argument differs per tier: 1 here, 2 and 3 on the middle and high
                // tabs.
                if (!mIsLowRotating && mPendingTab < 0) {
                    mPendingTab = TAB_LOW;
                    mLogic.csStartNewLottery(1, 0);
                    mLowIndex = position;
                }
            }
        });

    }

    /**
     * True when the current tab's second overlay or reward panel is visible, and also when the
     * current index matches no tab. The adapter then reports its cells disabled, so the grid
     * ignores taps.
     */
    private boolean isOverlayVisiable() {
        View itemView = null;
        switch (getCurrentIndex()) {
            case TAB_LOW:
                itemView = mNormalView;
                break;
            case TAB_MIDDLE:
                itemView = mMediumView;
                break;
            case TAB_HIGH:
                itemView = mHighView;
                break;
        }
        if (itemView != null
                && itemView.findViewById(R.id.lottery_layout_second).getVisibility() != View.VISIBLE
                && itemView.findViewById(R.id.lottery_reward_layout).getVisibility() != View.VISIBLE) {
            return false;
        }
        return true;
    }

    /**
     * Binds one low-tier cell: wood box art, the slot's item image, and whether the box or the
     * item is shown. Nothing is bound before the first 20007.
     */
    private void bindLowView(int position, View view) {
        if (mLotteryData == null) return;

        List<View> itemViewList = new ArrayList<View>();
        ImageView boxImg = (ImageView) view
                .findViewById(R.id.lottery_item_box);
        View itemView = view.findViewById(R.id.lottery_item_show);
        ImageView lotteryItemImg = (ImageView) view
                .findViewById(R.id.lottery_item_img);
        ImageView itemGoldBg = (ImageView) view.findViewById(R.id.lottery_item_bg_gold);

        boxImg.setBackgroundResource(R.drawable.treasure_wood_box);

        LotteryItemData data = mLotteryData.getNormalItemList().get(position);



        if (data != null) {
            lotteryItemImg.setBackgroundResource(BagDataHelper.getBagItemDrawableId(data.getType()));

            // While results are shown, every cell reveals its item, and the tapped one also gets
            // the gold background.
            if (mIsLowRotating)//showItem
            {
                boxImg.setVisibility(View.INVISIBLE);
                itemView.setVisibility(View.VISIBLE);

                if (position == mLowIndex)
                {
                    itemGoldBg.setVisibility(View.VISIBLE);
                }
            }
            else
            {

                // Closed state: the box is visible, and the item and gold background are hidden.
                boxImg.setVisibility(View.VISIBLE);
                itemView.setVisibility(View.INVISIBLE);
                itemGoldBg.setVisibility(View.INVISIBLE);

            }
        }
    }

    private View getMediumView() {
        mMediumView = LayoutInflater.from(mContext).inflate(
                R.layout.lottery_grid, null);

        return mMediumView;
    }

    /**
     * Middle-tier counterpart of refurbishNormalView. There is no free draw, the button always
     * reads as a paid draw, and no tutorial action is consumed.
     */
    private void refurbishMiddleView() {
        Button lotteryBtn = (Button) mMediumView
                .findViewById(R.id.lottery_btn);
        final View secondView = mMediumView.findViewById(R.id.lottery_layout_second);
        lotteryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                secondView.setVisibility(View.GONE);
            }
        });

        lotteryBtn.setText(CommonUtil.getStringName(R.string.lottery_title));
        TextView costGold = (TextView) mMediumView
                .findViewById(R.id.lottery_cost_gold);
        TextView title1 = (TextView) mMediumView
                .findViewById(R.id.lotter_title1);
        final String strTitle1 = CommonUtil.getStringName(R.string.lottery_medium_title);
        title1.setText(strTitle1);
        ImageView rewardView = (ImageView)mMediumView.findViewById(R.id.lottery_reward_item);
        rewardView.setImageResource(BagDataHelper.getBagItemDrawableId(mLotteryData.getBestMiddleItem()));
        rewardView.setVisibility(View.VISIBLE);

        costGold.setText(String.valueOf(mLotteryData.getMiddleCost()));
        GridView middleGridView = (GridView) mMediumView
                .findViewById(R.id.lottery_grid_view);
        if (mMiddleAdapter == null) {
            mMiddleAdapter = new LotteryItemAdapter();
            middleGridView.setAdapter(mMiddleAdapter);
        } else {
            mMiddleAdapter.notifyDataSetChanged();
        }
        middleGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same guard as the low tab, sending request argument 2.
                if (!mIsMiddleRotating && mPendingTab < 0) {
                    mPendingTab = TAB_MIDDLE;
                    mLogic.csStartNewLottery(2, 0);
                    mMiddleIndex = position;
                }
            }
        });

    }

    /**
     * Binds a middle cell with silver box art. Each cell shows its own type plus the second type
     * shared from the last middle draw.
     */
    private void bindMiddleView(int position, View view) {
        if (mLotteryData == null) return;

        List<View> itemViewList = new ArrayList<View>();
        ImageView boxImg = (ImageView) view
                .findViewById(R.id.lottery_item_box);
        View itemView = view.findViewById(R.id.lottery_item_show);
        ImageView lotteryItemImg = (ImageView) view
                .findViewById(R.id.lottery_item_img);
        ImageView lotteryItemImg2 = (ImageView) view
                .findViewById(R.id.lottery_item_img2);

        boxImg.setBackgroundResource(R.drawable.treasure_silver_box);

        LotteryItemData data = mLotteryData.getMiddllItemList().get(position);
        if (data != null) {
            lotteryItemImg.setBackgroundResource(BagDataHelper
                    .getBagItemDrawableId(data.getType()));
            lotteryItemImg2.setBackgroundResource(BagDataHelper
                    .getBagItemDrawableId(mLotteryData.getItemMiddleType2()));
            if (mIsMiddleRotating)//showItem
            {
                boxImg.setVisibility(View.INVISIBLE);
                itemView.setVisibility(View.VISIBLE);
            }
            else
            {
                boxImg.setVisibility(View.VISIBLE);
                itemView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private View getHighView() {
        mHighView = LayoutInflater.from(mContext).inflate(
                R.layout.lottery_grid, null);

        return mHighView;
    }

    /**
     * High-tier counterpart of refurbishMiddleView, with the high title, best item and cost.
     */
    private void refurbishHighView() {
        Button lotteryBtn = (Button) mHighView
                .findViewById(R.id.lottery_btn);
        final View secondView = mHighView.findViewById(R.id.lottery_layout_second);
        lotteryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                secondView.setVisibility(View.GONE);
            }
        });

        lotteryBtn.setText(CommonUtil.getStringName(R.string.lottery_title));
        TextView costGold = (TextView) mHighView
                .findViewById(R.id.lottery_cost_gold);
        TextView title1 = (TextView) mHighView
                .findViewById(R.id.lotter_title1);
        final String strTitle1 = CommonUtil.getStringName(R.string.lottery_high_title);
        title1.setText(strTitle1);

        ImageView rewardView = (ImageView)mHighView.findViewById(R.id.lottery_reward_item);
        rewardView.setImageResource(BagDataHelper.getBagItemDrawableId(mLotteryData.getBestHighItem()));
        rewardView.setVisibility(View.VISIBLE);

        costGold.setText(String.valueOf(mLotteryData.getHighCost()));
        GridView highGridView = (GridView) mHighView
                .findViewById(R.id.lottery_grid_view);
        if (mHighAdapter == null) {
            mHighAdapter = new LotteryItemAdapter();
            highGridView.setAdapter(mHighAdapter);
        } else {
            mHighAdapter.notifyDataSetChanged();
        }
        highGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!mIsHighRotating && mPendingTab < 0) {
                    mPendingTab = TAB_HIGH;
                    mLogic.csStartNewLottery(3, 0);
                    mHighIndex = position;
                }
            }
        });
    }

    /**
     * Binds a high cell with gold box art. Each cell shows its own type and the two types shared
     * from the last high draw.
     */
    private void bindHighView(int position, View view) {
        if (mLotteryData == null) return;
        List<View> itemViewList = new ArrayList<View>();
        ImageView boxImg = (ImageView) view
                .findViewById(R.id.lottery_item_box);
        View itemView = view.findViewById(R.id.lottery_item_show);
        ImageView lotteryItemImg = (ImageView) view
                .findViewById(R.id.lottery_item_img);
        ImageView lotteryItemImg2 = (ImageView) view
                .findViewById(R.id.lottery_item_img2);
        ImageView lotteryItemImg3 = (ImageView) view
                .findViewById(R.id.lottery_item_img3);
        boxImg.setBackgroundResource(R.drawable.treasure_gold_box);
        LotteryItemData data = mLotteryData.getHighItemList().get(position);
        if (data != null) {
            lotteryItemImg.setBackgroundResource(BagDataHelper
                    .getBagItemDrawableId(data.getType()));
            lotteryItemImg2.setBackgroundResource(BagDataHelper
                    .getBagItemDrawableId(mLotteryData.getItemHighType2()));
            lotteryItemImg3.setBackgroundResource(BagDataHelper
                    .getBagItemDrawableId(mLotteryData.getItemHighType3()));
            if (mIsHighRotating)//showItem
            {
                boxImg.setVisibility(View.INVISIBLE);
                itemView.setVisibility(View.VISIBLE);
            }
            else
            {
                boxImg.setVisibility(View.VISIBLE);
                itemView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Before the first 20007 there is no data, so nothing is redrawn here. The reply then draws
     * whichever tab mCurrentTabIndex names.
     */
    @Override
    protected void onTabChanged(int index) {
        super.onTabChanged(index);

        mCurrentTabIndex = index;
        if (mLotteryData != null) {
            if (index == TAB_LOW) {
                refurbishNormalView();
            } else if (index == TAB_MIDDLE) {
                refurbishMiddleView();
            } else if (index == TAB_HIGH) {
                refurbishHighView();
            }
        }
    }

    /**
     * Consuming QUIT here is what moves the tutorial from its drawing step to its finished step.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        mLogic.removeEvent();
        Message msg = new Message();
        msg.what = 102;
        GameScene.getInstance().getCurrentScene().sendMessage(msg);
        NewbieAutomata.getInstance().consumeActionAndTriggerNext("QUIT");
    }

    @Override
    protected void onDataChanged() {
        super.onDataChanged();
    }

    /**
     * Receives LotteryLogic's replies, told apart only by what. 20007 and 20008 carry their
     * payload in obj, while 20010 only clears the waiting draw.
     */
    private class UIHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            int gold = 0;
            switch (msg.what) {
                case 20007:
                    if (msg.obj != null && msg.obj instanceof ISFSObject) {
                        mLotteryData = LotteryData.setLotteryData((ISFSObject) msg.obj);

                        // only free know the first time
                        if(!isFreeCountKnown) {
                            freeCount = mLotteryData.getFreeLottery();
                            isFreeCountKnown = true;
                        }
                        // Only the current tab's rotating flag is cleared and redrawn. Another
                        // tier left showing results keeps its flag until a 20007 arrives while it
                        // is current.
                        switch (mCurrentTabIndex) {
                            case TAB_LOW:
                                mIsLowRotating = false;
                                refurbishNormalView();
                                break;
                            case TAB_MIDDLE:
                                mIsMiddleRotating = false;
                                refurbishMiddleView();
                                break;
                            case TAB_HIGH:
                                mIsHighRotating = false;
                                refurbishHighView();
                                break;
                        }
                        // Sent on every data reply. The tutorial's step 26 is the one waiting for
                        // it.
                        NewbieAutomata.getInstance().consumeActionAndTriggerNext("ENTER_BUILDING");
                    }
                    break;
                case 20008:
                    SFSArray ary = (SFSArray) msg.obj;
                    List<Integer> list = getRewardItem(ary);
                    // The result is applied to the tab where the draw started.
                    int tab = mPendingTab >= 0 ? mPendingTab : getCurrentIndex();
                    // Cleared before the result is applied, so taps are accepted again once the
                    // tier leaves its results state.
                    mPendingTab = -1;
                    switch (tab) {
                        case TAB_LOW:
                            // The flag is set before doLotteryAfter, so its refresh binds the
                            // cells in their opened state.
                            mIsLowRotating = true;
                            doLotteryAfter(list, mNormalView, TAB_LOW);
                            gold = mLotteryData.getLowCost();
                            // Example: with freeCount 1, this draw costs 0 gold and leaves
                            // freeCount at 0. The city's free flag is then cleared, and the main
                            // city redraws if it is shown. With freeCount 0, the draw costs
                            // getLowCost() and the flag is cleared again.
                            if(freeCount > 0) {
                                gold = 0;
                                freeCount --;
                            }

                            if (freeCount <= 0)
                            {
                                AppData.getInstance().getCityInfo().setLotteryFree(false);
                                if (GameScene.getInstance().getCurrentScene() instanceof MainScene)
                                   ((MainScene) GameScene.getInstance().getCurrentScene()).refreshMainCityView();
                            }


                            break;
                        case TAB_MIDDLE:
                            mIsMiddleRotating = true;
                            doLotteryAfter(list, mMediumView, TAB_MIDDLE);
                            gold = mLotteryData.getMiddleCost();

                            break;
                        case TAB_HIGH:
                            mIsHighRotating = true;
                            doLotteryAfter(list, mHighView, TAB_HIGH);
                            gold = mLotteryData.getHighCost();

                            break;
                    }
                    // Gold is deducted locally, using the cost from the data loaded before the
                    // draw; a free low draw deducts 0.
                    AppData.getInstance().getCityInfo().decreaseGold(gold);
                    break;
                case 20010:
                    // A refused draw gets no 20008, so the next tap may draw again.
                    mPendingTab = -1;
                    break;
            }
        }
    }

    /**
     * Serves nine fixed cells. Cells are enabled only while no overlay covers the current tab,
     * which is one of the guards on drawing.
     */
    class LotteryItemAdapter extends BaseAdapter {
        public LotteryItemAdapter() {
        }

        @Override
        public boolean areAllItemsEnabled() {
            return !isOverlayVisiable();
        }

        @Override
        public boolean isEnabled(int position) {
            return !isOverlayVisiable();
        }

        @Override
        public final int getCount() {
            return MAX_COUNT;
        }

        @Override
        public final Object getItem(int position) {
            // Items are just their positions; the real data comes from the tier's list in the bind
            // methods.
            return Integer.valueOf(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The layout and binding are chosen by the current tab index, not by which tab's
            // adapter is asked.
            final int tabIndex = getCurrentIndex();

            View view;
            if (null == convertView) {
                // Each tier has its own cell layout; the middle and high layouts hold the extra
                // item images their bind methods look up.
                switch (tabIndex) {
                    case TAB_LOW:
                        view = View.inflate(mContext,
                                R.layout.lottery_item_view, null);
                        break;
                    case TAB_MIDDLE:
                        view = View.inflate(mContext,
                                R.layout.lottery_middle_item_view, null);
                        break;
                    case TAB_HIGH:
                        view = View.inflate(mContext,
                                R.layout.lottery_high_item_view, null);
                        break;
                    default:
                        view = View.inflate(mContext,
                                R.layout.lottery_item_view, null);
                        break;
                }
            } else {
                view = convertView;
            }

            switch (tabIndex) {
                case TAB_LOW:
                    bindLowView(position, view);
                    break;
                case TAB_MIDDLE:
                    bindMiddleView(position, view);
                    break;
                case TAB_HIGH:
                    bindHighView(position, view);
                    break;
            }
            return view;
        }
    }

    /**
     * Moves the reward icon so that its centre ends on the point Newbie gives for icon 6, over 500
     * ms with acceleration. Example: an icon 80 pixels wide at x 100 with a target x of 500 shifts
     * by 500 - 40 - 100 = 360.
     */
    private void startGetRewardFlash(ImageView view)
    {
        int location[] = new int[2];
        view.getLocationOnScreen(location);

        Point pagePoint = Newbie.getInstance().getPositionForIcon(6);
        TranslateAnimation tranAni = new TranslateAnimation(0, pagePoint.x - view.getMeasuredWidth()/2 - location[0], 0, pagePoint.y - view.getMeasuredHeight()/2 - location[1]);
        tranAni.setDuration(500);
        tranAni.setInterpolator(getContext(), android.R.anim.accelerate_interpolator);

        view.startAnimation(tranAni);

        // The listener is attached after the animation starts, and all its callbacks are empty, so
        // nothing runs when the flight ends.
        tranAni.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationEnd(Animation arg0) {
            }
            @Override
            public void onAnimationRepeat(Animation arg0) {}
            @Override
            public void onAnimationStart(Animation arg0) {}
        });

    }

    /**
     * Gives the tutorial screen rects on the low tab: the draw button for LOTTERY_BTN, and the
     * whole tab view for any other key, such as LOTTERY.
     */
    private class GetLotteryBtn implements NewbieAutomata.GetClickableRectCb {
        @Override
        public Rect getRect(String key) {

            if("LOTTERY_BTN".equals(key)) {
                return FormulaUtil.getRectForView(mNormalView.findViewById(R.id.lottery_btn));
            }
            else {
                return FormulaUtil.getRectForView(mNormalView);
            }
        }
    }

}
