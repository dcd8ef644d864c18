/*
 * Shows a full-screen first-charge reward panel, added straight to the activity's WindowManager
 * and removed from it again in dismiss. The constructor computes a scale factor from screen size,
 * builds every child view, registers for the shop-quit notification and asks
 * FirstChargeActivityLogic for activity data. The logic answers through the inner Handler: message
 * 16003 fills reward slot types and counts, 16001 swaps which bottom button is enabled and stores
 * the activity id, and 120011 shows the reward board and then closes the panel. Every child is
 * placed in onLayout on a 962 by 654 design canvas that is scaled and centred on the screen.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.lorvorix.empire.R;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.manager.NotificationCenter;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.common.view.items.ItemInfoLayerHelper;
import com.lorvorix.empire.core.util.DebugLog;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.BagDataHelper;
import com.lorvorix.empire.logic.FirstChargeActivityLogic;

import java.util.List;

public class FirstChargeActivityView extends ViewGroup implements View.OnClickListener {
    /**
     * Reward type for each of the five slots. These starting values stay until message 16003
     * overwrites the first entries, and they are read at click time by the item-info listeners, by
     * onLayout to choose the hero-card placement and by refreshItemByTypes.
     */
    private int[] itemTypes = new int[] {
        41,43,5,0,0,//暂时先设置为默认
    };
    /**
     * Number of reward slots that get a real size in onLayout; starts at 3 and is replaced by the
     * server's reward count, capped at MAX_COUNT.
     */
    private int itemCount = 3;//奖励个数
    private int textInfoWidth = 400;
    private int textRewardWidth = 190;
    private final int MAX_COUNT = 5;//最大只显示5个

    /**
     * View ids that onClick uses to tell the sources apart; onClick has no branch for the backdrop
     * id, so a tap on the backdrop reaches none of its actions.
     */
    private static int TRANPARENT_BG_ID = 89001;
    private static int CLOSE_BTN_ID = 89002;
    private static int REWARD_BTN_ID = 89003;
    private static int GOTOSHOP_BTN_ID = 89004;

    private Context mContext;
    private FirstChargeActivityHandler mHandler;
    private FirstChargeActivityLogic mLogic;

    private int mainBgHeight;
    private int mainBgWidth;
    private Drawable mainBgDrawable;
    private ImageView mainBg;
    private TextView titleView;
    private TextView mInformation;
    private TextView mWorthText;

    // 九宫格BG
    private ImageView[] mRewardItemBg;
    private ImageView[] mRewardItem;
    private TextView[] mRewardItemCnt;

    private Button mCloseBtn;
    private Button mRewardBtn;
    private TextView mRewardText0;
    private TextView mRewardText1;
    private Button mGotoShopBtn;
    private TextView mShopText0;
    private TextView mShopText1;

    /**
     * Indexed by type - 38 for hero-card types 38 to 42, so type 38 maps to star5 and type 42 maps
     * to star1, matching the range in isHeroCard.
     */
    private int[] starRes = new int[] {
            R.drawable.star5,
            R.drawable.star4,
            R.drawable.star3,
            R.drawable.star2,
            R.drawable.star1
    };
    private View transparentBg;
    /**
     * Screen height and width in pixels, filled by calLayoutParams and used to size and lay out
     * the translucent backdrop.
     */
    private int sh;
    private int sw;
    /**
     * Factor from design units to pixels, at most 1, with offsetX and offsetY giving the pixel
     * position of the canvas's top-left corner.
     */
    private float scale;
    private int offsetX;
    private int offsetY;

    /**
     * Received with message 16001 and sent back with the reward request.
     */
    private int activityId;

    public FirstChargeActivityView(Context context) {
        super(context);
        mContext = context;
        mHandler = new FirstChargeActivityHandler();
        mLogic = new FirstChargeActivityLogic(mHandler);

        NotificationCenter.sharedNotifCenter().addObserver(this, "onShopQuit", "first_ch_act_at_sh_quit", null);
        // calLayoutParams must run before addViews, because addViews multiplies every text size by
        // scale, which is still 0 until calLayoutParams sets it.
        mLogic.csGetActivityInfos();

        calLayoutParams();
        addViews();
        CloudAnalysisUitl.trackClickEvent("UI_CityView", "first_pay");
    }

    private void addViews() {
        transparentBg = new View(mContext);
        transparentBg.setBackgroundColor(0x77000000);
        transparentBg.setId(TRANPARENT_BG_ID);
        transparentBg.setOnClickListener(this);
        addView(transparentBg);

        mainBgDrawable = mContext.getResources().getDrawable(R.drawable.first_charge_activity_bg);
        mainBg = new ImageView(mContext);
        mainBg.setBackgroundDrawable(mainBgDrawable);
        addView(mainBg);
        DebugLog.i("fcatest", mainBgHeight + " " + mainBgWidth);

        titleView = new TextView(mContext);
        titleView.setText(R.string.first_charge_activity_title);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * 35);
        // 首款活动的标题有主题色的区别
        if (GameContext.getGamePublisher().getGameId() == 1) {
            titleView.setTextColor(0xffffd800);
        } else {
            titleView.setTextColor(0xff7a552d);
        }
        addView(titleView);

        mRewardItemBg = new ImageView[MAX_COUNT];
        mRewardItem = new ImageView[MAX_COUNT];
        mRewardItemCnt = new TextView[MAX_COUNT];

        for(int i = 0; i < MAX_COUNT; i++) {
            // Final copy of the index for the listener; the listener reads itemTypes[tmp] when
            // clicked, so it reports the type that is current at that moment.
            final int tmp = i;
            mRewardItemBg[i] = new ImageView(mContext);
            mRewardItemBg[i].setBackgroundResource(R.drawable.fca_reward_item_bg);

            mRewardItem[i] = new ImageView(mContext);
            mRewardItemBg[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ItemInfoLayerHelper.showNormalItemInfo(mRewardItemBg[tmp], itemTypes[tmp]);
                }
            });

            mRewardItemCnt[i] = new TextView(mContext);
            mRewardItemCnt[i].setText("×?");
            mRewardItemCnt[i].setTextColor(0xff7a552d);
            mRewardItemCnt[i].setClickable(false);
            // 22, so that a three-digit count ("×100") fits the size / 2 - 5 wide box beside its cell
            mRewardItemCnt[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * 22);

            addView(mRewardItemBg[i]);
            addView(mRewardItem[i]);
            addView(mRewardItemCnt[i]);
        }

        // Placeholder icons for the first three slots until server data arrives; slot 0 gets the
        // hero-card background and a star strip.
        mRewardItemBg[0].setBackgroundResource(R.drawable.bha16);
        mRewardItem[0].setBackgroundResource(R.drawable.star2);
        mRewardItem[1].setBackgroundResource(R.drawable.icon_exp_2);
        mRewardItem[2].setBackgroundResource(R.drawable.buff_l1);

        mWorthText = new TextView(mContext);
        mWorthText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * 25);
        mWorthText.setText(R.string.fca_worth);
        mWorthText.setTextColor(0xff835a32);
        mWorthText.setGravity(Gravity.RIGHT);
        addView(mWorthText);

        String info = mContext.getString(R.string.fca_text_information);
        int textSize = 28;

        mInformation = new TextView(mContext);
        mInformation.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * textSize);
        mInformation.setTextColor(0xff835a32);
        mInformation.setText(info);
        addView(mInformation);

        mCloseBtn = new Button(mContext);
        mCloseBtn.setId(CLOSE_BTN_ID);
        mCloseBtn.setBackgroundResource(R.drawable.btn_fca_close);
        mCloseBtn.setOnClickListener(this);
        addView(mCloseBtn);

        mRewardBtn = new Button(mContext);
        mRewardBtn.setId(REWARD_BTN_ID);
        mRewardBtn.setBackgroundResource(R.drawable.ui_btn_red);
        // TODO: 此处应该是灰的
        mRewardBtn.setEnabled(false);
        mRewardBtn.setOnClickListener(this);
        addView(mRewardBtn);

        mRewardText0 = new TextView(mContext);
        mRewardText0.setText(R.string.task_get_reward);
        mRewardText0.setTextColor(0xff7a552d);
        mRewardText0.setClickable(false);
        mRewardText0.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * 25);
        mRewardText0.setGravity(Gravity.CENTER);
        mRewardText0.setMaxLines(1);
        addView(mRewardText0);

        // The brown copy of this label sits 2 units right and 2 down; the white copy is added
        // later, so it is drawn on top and the brown one shows as a shadow.
        mRewardText1 = new TextView(mContext);
        mRewardText1.setText(R.string.task_get_reward);
        mRewardText1.setTextColor(0xffffffff);
        mRewardText1.setClickable(false);
        mRewardText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * 25);
        mRewardText1.setGravity(Gravity.CENTER);
        mRewardText1.setMaxLines(1);
        addView(mRewardText1);

        mGotoShopBtn = new Button(mContext);
        mGotoShopBtn.setId(GOTOSHOP_BTN_ID);
        mGotoShopBtn.setBackgroundResource(R.drawable.ui_btn_normal);
        mGotoShopBtn.setEnabled(true);
        mGotoShopBtn.setOnClickListener(this);
        addView(mGotoShopBtn);

        mShopText0 = new TextView(mContext);
        mShopText0.setText(R.string.text_recharge);
        mShopText0.setTextColor(0xff7a552d);
        mShopText0.setClickable(false);
        mShopText0.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * 25);
        mShopText0.setGravity(Gravity.CENTER);
        mShopText0.setMaxLines(1);
        addView(mShopText0);

        mShopText1 = new TextView(mContext);
        mShopText1.setText(R.string.text_recharge);
        mShopText1.setTextColor(0xffffffff);
        mShopText1.setClickable(false);
        mShopText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * 25);
        mShopText1.setGravity(Gravity.CENTER);
        mShopText1.setMaxLines(1);
        addView(mShopText1);
    }

    private void calLayoutParams() {
        // 放到屏幕正中央
        mainBgHeight = 654;
        mainBgWidth = 962;

        sh = AppData.getInstance().getSystemData().getScreenHeight();
        sw = AppData.getInstance().getSystemData().getScreenWidth();
        // The 95 percent caps keep a margin on small screens. For example, on 800x480, displayH =
        // min(456, 654) = 456 and displayW = min(760, 962) = 760, so scale = min(0.697, 0.790) =
        // 0.697; on 1280x720 both caps give the full size and scale = 1.
        int displayH = Math.min(sh * 95 / 100, mainBgHeight);
        int displayW = Math.min(sw * 95 / 100, mainBgWidth);

        // 只能从后缩小
        scale = Math.min((float)displayH / mainBgHeight, (float)displayW / mainBgWidth);
        // Centres the scaled canvas; at 1280x720 with scale 1 this gives offsetX = (1280 - 962) /
        // 2 = 159 and offsetY = (720 - 654) / 2 = 33.
        offsetX = (int)((sw - scale * mainBgWidth) / 2);
        offsetY = (int)((sh - scale * mainBgHeight) / 2);
        DebugLog.i("fcatest", scale + "");
    }

    /**
     * Maps a rectangle in design units to screen pixels by scaling each edge and shifting it by
     * the centring offset; every child except the backdrop is placed this way.
     */
    private void layoutView(View v, int l, int t, int r, int b) {
        v.layout((int)(offsetX + scale * l),
                (int)(offsetY + scale * t),
                (int)(offsetX + scale * r),
                (int)(offsetY + scale * b));
    }

    private void setPositionLT(View v, int l, int t, int w, int h) {
        int r = l + w;
        int b = t + h;
        layoutView(v, l, t, r, b);
    }

    public void dismiss() {
        // Unregisters the logic's events and the shop-quit observer before the view leaves the
        // window, so no later message or notification reaches the detached panel.
        mLogic.removeEvent();
        NotificationCenter.sharedNotifCenter().removeObserver(this, "first_ch_act_at_sh_quit");

        try {
            // removeView throws if this view is not attached, for example when dismiss runs a
            // second time; the exception is only logged.
            WindowManager wm = (WindowManager) GameContext.getActivityInstance().getSystemService(Context.WINDOW_SERVICE);
            wm.removeView(this);
        } catch (Exception e) {
            Log.e(FirstChargeActivityView.class.getSimpleName(), e.toString());
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Any key event passed to this view closes the panel, and the event is still handed on to
        // the default dispatch.
        this.dismiss();
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View v) {
        if(GOTOSHOP_BTN_ID == v.getId()) {
            // Events are removed while the shop is open; onShopQuit adds them again when the shop
            // posts its quit notification.
            mLogic.removeEvent();
            // 去充值
            ShopDialog dlg = new ShopDialog(mContext);
            dlg.setCaller("FromFirstCharge");
            dlg.show();
            CloudAnalysisUitl.trackClickEvent("UI_CityView", "first_pay", "ChargeBtn");
        } else if(REWARD_BTN_ID == v.getId()) {
            // 领取奖励
            mLogic.csGetReward(activityId);
            CloudAnalysisUitl.trackClickEvent("UI_CityView", "first_pay", "RewardBtn");
        } else if(CLOSE_BTN_ID == v.getId()) {
            dismiss();
        }
    }

    public void setActivityId(int _id) {
        activityId = _id;
    }

    private class FirstChargeActivityHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            DebugLog.i("cctest3", "called" + msg.what);

            // Message 16001 carries an Integer in obj, which becomes the activity id used by the
            // reward request.
            if(msg.what == 16001) {
                DebugLog.i("cctest3", "called");
                changeButtons();
                setActivityId((Integer) msg.obj);
            } else if(msg.what == 120011){//奖励显示
                // After the reward board's callback runs, the completion notification is posted
                // and the panel closes itself.
                DialogUtil.showRewardBoard((List)msg.obj, new Runnable() {
                    @Override
                    public void run() {
                        NotificationCenter.sharedNotifCenter().postNotification("first_pay_complete", null);
                        FirstChargeActivityView.this.dismiss();
                    }
                });
            }else if(msg.what == 16003){
                // obj is an SFSObject whose "rewards" array holds objects with "type" and "count";
                // entries past MAX_COUNT are ignored, and slots past the array keep their earlier
                // type and count text.
                SFSArray ary = (SFSArray) ((SFSObject)msg.obj).getSFSArray("rewards");
                for(int i = 0; i < MAX_COUNT && i < ary.size(); i++) {
                    // type count
                    SFSObject r = (SFSObject) ary.getSFSObject(i);
                    itemTypes[i] = r.getInt("type");
                    mRewardItemCnt[i].setText("×" + r.getInt("count"));
                }

                itemCount = Math.min(ary.size(), MAX_COUNT);
                refreshItemByTypes();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the backdrop and the main background are measured; the other children get their
        // pixel bounds directly from layout() in onLayout.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        transparentBg.measure(sw, sh);
        measureView(mainBg, mainBgWidth, mainBgHeight);
    }
    private void measureView(View v, int w, int h) {
        v.measure((int)(scale * w), (int)(scale * h));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        transparentBg.layout(0, 0, sw, sh);
        layoutView(mainBg, 0, 0, mainBgWidth, mainBgHeight);
        // The title band sits 20 units lower for game id 1, matching the title colour chosen for
        // that id in addViews.
        if (GameContext.getGamePublisher().getGameId() == 1) {
            layoutView(titleView, 0, 53, mainBgWidth, 103);
        } else {
            layoutView(titleView, 0, 33, mainBgWidth, 83);
        }
        setPositionLT(mCloseBtn, 820, 33, 50, 50);

        // 底部按钮
        setPositionLT(mRewardBtn, 410, 490, 180, 70);
        // Each button label is placed inside its 180 by 70 button, 18 units below its top.
        setPositionLT(mRewardText0, 412, 508, 180, 45);
        setPositionLT(mRewardText1, 410, 506, 180, 45);
        setPositionLT(mGotoShopBtn, 640, 490, 180, 70);
        setPositionLT(mShopText0, 642, 508, 180, 45);
        setPositionLT(mShopText1, 640, 506, 180, 45);

        // 九宫格
        int displayWidth = 474;
        // Cells are spaced half a cell apart, so n cells need n * 2 + n - 1 half-cells across 474
        // units. For 3 items: 474 / 8 = 59, times 2 is 118, capped to 114; totalWidth = 342 + 114
        // = 456, startLeft = 9 + 345 = 354, offset = 114 / 2 + 114 = 171, top = 332. For 5 items:
        // size = 474 / 14 * 2 = 66, totalWidth = 462, startLeft = 351, offset = 99, top = 356.
        int size = Math.min(114, displayWidth / (itemCount * 2 + itemCount - 1) * 2);
        int totalWidth = itemCount * size + (itemCount - 1) * size / 2;
        int startLeft = (displayWidth - totalWidth) / 2 + 345;
        int tmp = (itemCount - 1);
        // With one item the divisor would be 0, so it is forced to 1; offset is then just size,
        // and startLeft = (474 - 114) / 2 + 345 = 525.
        if (tmp <= 0) tmp = 1;
        int offset = (totalWidth - itemCount * size) / tmp + size;
        int top = (114 - size) / 2 + 332;
        int left = startLeft;
        int i;
        for(i = 0; i < itemCount; i++) {
            setPositionLT(mRewardItemBg[i], left, top, size, size);
            // The count label sits to the right of its cell, vertically centred, in a 30-unit-high
            // box.
            setPositionLT(mRewardItemCnt[i], left + size + 5, top + (size - 30) / 2, size / 2 - 5, 30);
            left += offset;
        }

        // Unused slots are laid out with zero size so they show nothing and cannot be clicked.
        for(;i < MAX_COUNT; i++) {
            setPositionLT(mRewardItemBg[i], left, top, 0, 0);
            setPositionLT(mRewardItemCnt[i], left, top, 0, 0);
        }

        // 计算九宫格内偏移
        left = startLeft;
        // A hero card's star strip fills the bottom band of the cell, with a height of size * 30 /
        // 134 (25 for a 114 cell). Other icons take two thirds of the cell and are centred, which
        // gives 76 with a 19-unit inset for a 114 cell.
        int h = size * 30 / 134;
        int iconSize = size * 2 / 3;
        int iconOffset = (size - iconSize) / 2;
        for(i = 0; i < itemCount; i++) {
            if(isHeroCard(itemTypes[i])) {
                setPositionLT(mRewardItem[i], left, top + size - h, size, h);
            } else {
                setPositionLT(mRewardItem[i], left + iconOffset, top + iconOffset, iconSize, iconSize);
            }
            left += offset;
        }

        for(;i < MAX_COUNT; i++) {
            setPositionLT(mRewardItem[i], left, top, 0, 0);
        }
        layoutView(mWorthText, 475, 252, 675, 302);
        setPositionLT(mInformation, 480, 135, textInfoWidth, 120);
    }

    private boolean isHeroCard(int type) {
        return 38 <= type && type <= 42;
    }

    /**
     * Creates and attaches a new panel that matches the activity's full size, using a transparent
     * pixel format so the dimmed backdrop lets the game show through.
     */
    public static void show() {
        WindowManager wm = (WindowManager) GameContext.getActivityInstance().getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        layoutParams.format = PixelFormat.TRANSPARENT;
        wm.addView(new FirstChargeActivityView(GameContext.getActivityInstance()), layoutParams);
    }

    void changeButtons() {
        mRewardBtn.setEnabled(true);
        mGotoShopBtn.setEnabled(false);
    }

    /**
     * Normal items use the bag drawable for their type on the standard cell. Hero cards instead
     * get the hero background and the star image from starRes; only the first itemCount slots are
     * updated.
     */
    private void refreshItemByTypes() {
        int i;
        for(i = 0; i < itemCount; i++) {
            int tmp = itemTypes[i];
            int bgId = R.drawable.fca_reward_item_bg;
            int resId = BagDataHelper.getBagItemDrawableId(itemTypes[i]);
            if(isHeroCard(tmp)) {
                bgId = R.drawable.bha16;
                resId = starRes[tmp - 38];
            }
            mRewardItemBg[i].setBackgroundResource(bgId);
            mRewardItem[i].setBackgroundResource(resId);
        }
    }

    /**
     * Called when the shop posts its quit notification; it restores the events removed when the
     * shop opened and asks again for activity info, which refreshes the panel through the handler.
     */
    public void onShopQuit(Object param) {
        // 设置为可以使用
        mLogic.addEvent();
        mLogic.csGetActivityInfos();
    }
}
