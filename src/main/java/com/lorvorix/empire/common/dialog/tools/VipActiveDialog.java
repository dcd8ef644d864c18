/*
 * Lets the player activate or renew VIP for a fixed gold price and shows a countdown of the
 * remaining VIP time. viewDidLoad asks VipLogic for VIP info; VipHandler reacts to 110005 by
 * deducting the current price from local gold and to 110006 by simply refreshing. refreshUI reads
 * the remaining seconds from AppData, cancels any running countdown and starts a new one, keeping
 * it as the timer view's tag. The buy button goes through a confirmation alert before csBuyVip,
 * and onClose removes the logic's event and cancels the countdown.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.AbstractGoeDialog;
import com.lorvorix.empire.common.util.DateUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.core.util.DebugLog;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.logic.VipLogic;

public class VipActiveDialog extends AbstractGoeDialog implements View.OnClickListener {

    /**
     * Shown struck through as the former price; COST_NOW_GOLD is both displayed and deducted
     * locally when message 110005 arrives.
     */
    private static final int COST_ORIGINAL_GOLD = 99;
    private static final int COST_NOW_GOLD = 59;
    private Button mActionBtn;
    /**
     * Declared before mLogic so it is non-null when passed to VipLogic.
     */
    private VipHandler mHandler = new VipHandler();
    private VipLogic mLogic = new VipLogic(mHandler);
    private TextView mVip_timer;
    private TextView mVip_cost_now;
    private TextView mVip_cost_original;
    private TextView mVip_time_title;
    

    public VipActiveDialog(Context context) {
        super(context);
    }

    @Override
    protected void viewDidLoad() {
        super.viewDidLoad();
        mLogic.csGetVipInfo();
    }

    @Override
    public void onClick(View v) {
       if (v.getId() == R.id.vip_action_btn) {
           // Only the positive button buys; the second listener is null.
           DialogUtil.showConfrimAlert(R.string.vip_active_confirm_tip,new  DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                   mLogic.csBuyVip();
               }}, null);
       }
    }
    
    @Override
    protected void setMainArea(FrameLayout container) {
        View mainView = LayoutInflater.from(mContext).inflate(R.layout.vip_dlg_content, null);
        mVip_cost_now = (TextView)mainView.findViewById(R.id.vip_cost_now);
        mVip_cost_original = (TextView)mainView.findViewById(R.id.vip_cost_original);
        mVip_cost_now.setText(" " + String.valueOf(COST_NOW_GOLD));
        // The strikethrough spans from 0 to the full length, so it covers the padding spaces too.
        SpannableString spStr = new SpannableString(" " + String.valueOf(COST_ORIGINAL_GOLD) + " ");
        spStr.setSpan(new StrikethroughSpan(), 0, spStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
        mVip_cost_original.setText(spStr);
        container.addView(mainView);
    }
    
    @Override
    protected View getFooterView() {
        View footer = LayoutInflater.from(mContext).inflate(R.layout.vip_dlg_footer, null);
        // These three fields are set here and used by refreshUI, removeTicker and the countdown
        // callbacks, so the footer must be built before any of them run.
        mActionBtn = (Button)footer.findViewById(R.id.vip_action_btn);
        mActionBtn.setOnClickListener(this);
        mVip_timer = (TextView)footer.findViewById(R.id.vip_time);
        mVip_time_title = (TextView) footer.findViewById(R.id.vip_time_title);
        // Called only after the footer fields above are assigned.
        refreshUI();
        return footer;
    }

    @Override
    protected String getTitle() {
        return mContext.getString(R.string.vip_dlg_title);
    }

    @Override
    protected void onClose() {
        super.onClose();
        mLogic.removeEvent();
        // Cancels the countdown so it stops updating views once the dialog is closed.
        removeTicker();
    }
    
    // the running countdown is kept as the timer view's tag
    private void removeTicker() {
        // The tag is cleared before cancel so a later refresh does not find this timer again; the
        // log shows the part of toString after '@' to identify which timer was cancelled.
        if (mVip_timer.getTag() != null) {
            TickBuffCountDownTimer oldTicker = (TickBuffCountDownTimer)mVip_timer.getTag();
            mVip_timer.setTag(null);
            String debugInfo = oldTicker.toString();
            int index = debugInfo.lastIndexOf("@");
            DebugLog.d("VIP","cancel.." + debugInfo.substring(index));
            oldTicker.cancel();
        }
    }
    private void refreshUI(){
        // Seconds of VIP time left, read fresh on every refresh.
        int vipTime = AppData.getInstance().getCityInfo().getVipt();
        // Cancelling first means a refresh after a purchase replaces the old countdown instead of
        // leaving two timers writing to the same view.
        removeTicker();
        
        // Zero or negative time hides the timer and offers activation instead of renewal.
        if (vipTime > 0) {
            mVip_time_title.setVisibility(View.VISIBLE);
            mVip_timer.setVisibility(View.VISIBLE);
            mActionBtn.setText(R.string.vip_action_renew_label);
            // The long literal keeps the multiplication in long arithmetic; e.g. 3600 seconds
            // becomes 3,600,000 ms, ticking every 1000 ms.
            TickBuffCountDownTimer ticker = new TickBuffCountDownTimer(vipTime * 1000L, 1000L);
            mVip_timer.setTag(ticker);
            String debugInfo = ticker.toString();
            int index = debugInfo.lastIndexOf("@");
            
            DebugLog.d("VIP", vipTime + "-start.." + debugInfo.substring(index));
            ticker.start();
        } else {
            mVip_time_title.setVisibility(View.INVISIBLE);
            mVip_timer.setVisibility(View.INVISIBLE);

            mActionBtn.setText(R.string.vip_action_active_label);
        }
    }
    
    /**
     * A non-static inner class so its callbacks can reach the dialog's views.
     */
    class TickBuffCountDownTimer extends CountDownTimer {
        public TickBuffCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        
        @Override
        public void onFinish() {
            String debugInfo = toString();
            int index = debugInfo.lastIndexOf("@");
            int vipTime = AppData.getInstance().getCityInfo().getVipt();
            DebugLog.d("VIP", vipTime + "--onFinish.." + debugInfo.substring(index));
            // On expiry the footer returns to the same state as the zero-time branch of refreshUI.
            mVip_time_title.setVisibility(View.INVISIBLE);
            mVip_timer.setVisibility(View.INVISIBLE);
            mActionBtn.setText(R.string.vip_action_active_label);
        }
        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick, roughly once a second, shows the remaining milliseconds formatted by
            // DateUtil.
            mVip_timer.setText(DateUtil.changeMillisToTime(millisUntilFinished));
        }
    }

    private class VipHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 110005:
                // Local gold is lowered by the current price before refreshUI rereads the VIP
                // time.
                AppData.getInstance().getCityInfo().decreaseGold(COST_NOW_GOLD);
                refreshUI();
                break;
            case 110006:
                refreshUI();
                break;
            }   
        }
    }
}
