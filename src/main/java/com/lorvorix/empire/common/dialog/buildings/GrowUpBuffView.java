/*
 * Shows the player's buffs as a list panel inside a bag dialog. Each row can activate an owned
 * buff or buy one, and counts down active and cooldown times. onOpen asks GrowUpLogic for the
 * buffs, and the reply arrives in GrowupBuffHandler. The handler cancels running timers, loads and
 * filters the list from AppData, binds it through BufferDataBinder and scrolls to a chosen type.
 * Row timers are kept in mTickCacheList and tagged on their TextViews, so rebinding or closing can
 * cancel them. A buff-activated notification triggers a new request, and onClose drops logic
 * events, timers and the observer.
 */
package com.lorvorix.empire.common.dialog.buildings;

import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.constant.BagItemConst;
import com.lorvorix.empire.common.dialog.CommonAdapterDataBinder;
import com.lorvorix.empire.common.dialog.CommonListAdapter;
import com.lorvorix.empire.common.manager.NotificationCenter;
import com.lorvorix.empire.common.manager.TickManager;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DateUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.xml.BufferData;
import com.lorvorix.empire.logic.BarrackLogic;
import com.lorvorix.empire.logic.GrowUpLogic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GrowUpBuffView implements BagDialog.IBagPanel, View.OnClickListener{
    
    private Context mContext;
    
    private GrowupBuffHandler mHandler;
    
    private GrowUpLogic mLogic;
    
    private BarrackLogic mBarracksLogic;
    
    private ListView mList;
    
    private CommonListAdapter<BufferData> mBuffAdapter;
    private List<BufferData> buffList;
    /**
     * Types of buffs seen as active at the last list load; a click checks it to spot a conflicting
     * active buff.
     */
    private Set<Integer> mCurrentActiveBuffSet;
    
    /**
     * Buff types to keep; null or empty means the list is shown unfiltered.
     */
    private List<Integer> mFilterList;
    
    /**
     * Buff type whose row is selected after each list load; 0 means no scrolling.
     */
    private int mShouldScrolltoType = 0;
    
    /**
     * Every row timer that was started, so releaseBuffTicker can cancel all of them at once.
     */
    private List<CountDownTimer> mTickCacheList = new ArrayList<CountDownTimer>();
    /**
     * Absolute end of each active buff in elapsedRealtime milliseconds, kept across rebinds of the
     * same BufferData.
     */
    private Map<BufferData, Long> mBuffEndTimes = new HashMap<BufferData, Long>();
    
    public GrowUpBuffView(Context context) {
        mContext = context;
        
        mHandler = new GrowupBuffHandler();
        
        mLogic = new GrowUpLogic(mHandler);
        
        mBarracksLogic = new BarrackLogic(new Handler());
        
        mCurrentActiveBuffSet = new HashSet<Integer>();
        
        mList = (ListView)LayoutInflater.from(context).inflate(R.layout.common_dialog_list_content, null);
        
        // Registers onActiveSuccess for the activation message; onClose must remove this observer
        // again.
        NotificationCenter.sharedNotifCenter().addObserver(this, "onActiveSuccess", "msg_buff_active_success", null); 
        
        CloudAnalysisUitl.trackClickEvent("UI_Menu", "Buff", "Open");
    }
    
    public void onOpen() {
        mLogic.csGetBuff();
    }

    public void onClose() {
        mLogic.removeEvent();
        
        mBarracksLogic.removeEvent();
        
        releaseBuffTicker();
        
        NotificationCenter.sharedNotifCenter().removeObserver(this, "msg_buff_active_success");
    }

    @Override
    public View getMainView() {
        return mList;
    }
    
    /**
     * Copies the entries instead of keeping the caller's list; a null argument throws on addAll.
     */
    public void setFilterList(List<Integer> filterList) {
        if(null == mFilterList) {
            mFilterList = new ArrayList<Integer>();
        }else {
            mFilterList.clear();
        }
        
        mFilterList.addAll(filterList);
    }
    
    /**
     * Only read when the next list load arrives in the handler, so calling it after a load has no
     * effect until another one.
     */
    public void setSelectedBuffWithType(int type) {
        mShouldScrolltoType = type;
    }
    
    /**
     * Owned buffs are activated with their owned count; unowned ones are purchased by type.
     */
    private void buyOrActivate(boolean isInpack,BufferData item) {
        if(isInpack) {
            TickManager.getInstance().getGameDataLogic().csActiveBuff(item.getType(), item.getInpack());
        }else {
            TickManager.getInstance().getGameDataLogic().csPurchaseBuffWithType(item.getType());
        }
    }
    
    private void startCountDownForBuff(BufferData item,View btn,TextView tv) {
        // Converts seconds to milliseconds as a long. For example, 90 seconds becomes a 90000 ms
        // timer that ticks every second. The end is kept per buff, so a row bound again after
        // scrolling back counts on from the time really left.
        Long end = mBuffEndTimes.get(item);
        if (null == end) {
            end = SystemClock.elapsedRealtime() + item.getCountdownTime() * 1000L;
            mBuffEndTimes.put(item, end);
        }
        // Remaining time is taken from the stored end, e.g. an end 40000 ms ahead gives a 40 s
        // timer even if countdownTime was larger.
        TickBuffCountDownTimer ticker = new TickBuffCountDownTimer(end - SystemClock.elapsedRealtime(), 1000);
        mTickCacheList.add(ticker);
        
        // The tag lets bindView find and cancel this timer when the row view is reused for another
        // item.
        tv.setTag(ticker);
        ticker.setTickData(tv,btn,item);
        
        ticker.start();
    }
    
    /**
     * Any timer already tagged on this view is cancelled first, so a reused row never runs two
     * cooldown timers.
     */
    private void startCountDownForCold(int time,final TextView view,final BufferData data) {
        if (null != view.getTag() && view.getTag() instanceof CountDownTimer) {
            CountDownTimer timer = (CountDownTimer) view.getTag();
            timer.cancel();
            
            mTickCacheList.remove(timer);
        }
        CountDownTimer timer = new CountDownTimer(time * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Writes the remaining seconds back, so a rebind restarts the cooldown from where
                // it stands.
                data.setColdTime((int) (millisUntilFinished / 1000));
                view.setText(DateUtil.changeMillisToTime(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                view.setVisibility(View.GONE);
                data.setColdTime(0);
                // Rebinding with coldTime 0 brings the buy or activate controls back.
                mBuffAdapter.notifyDataSetChanged(buffList);
            }
        };

        view.setTag(timer);
        
        mTickCacheList.add(timer);

        timer.start();
    }
    
    /**
     * Clearing the end times as well means the next bind of an active buff starts again from its
     * countdownTime.
     */
    private void releaseBuffTicker() {
        for(CountDownTimer ticker : mTickCacheList) {
            ticker.cancel();
        }
        mTickCacheList.clear();
        mBuffEndTimes.clear();
    }
    
    /**
     * Keeps in place only buffs whose type is listed, e.g. filter [3,5] over types 1,3,5,7 leaves
     * 3 and 5.
     */
    private void doFilter() {
        if(null == mFilterList || mFilterList.isEmpty()) {
            return;
        }
        
        List<BufferData> tempList = new ArrayList<BufferData>();
        
        for(BufferData data : buffList) {
            if(mFilterList.contains(data.getType())) {
                tempList.add(data);
            }
        }
        buffList.clear();
        buffList.addAll(tempList);
    }

    @Override
    public void onClick(View v) {
        // Only views tagged with an Integer type set the scroll target.
        if (null != v.getTag() && v.getTag() instanceof Integer) {
            int type = (Integer) v.getTag();
            setSelectedBuffWithType(type);
        }
    }
    
    public void onActiveSuccess(Object obj) {
        // The list is requested again so rows show the new active state; obj must be an Integer or
        // the cast below throws.
        mLogic.csGetBuff();
        
        // if the active buff is of type 12-14 ----> refresh barrack data
        int buffType = (Integer) obj;
        if (buffType == 12 || buffType == 13
                || buffType == 14) {
            // re-collect barrack info
            mBarracksLogic.csBarrackInfo();
        }
    }
    
    /**
     * Counts down an active buff. setTickData must be called before start, or the callbacks have
     * no views to update. When it finishes, the buff is marked inactive and the list is rebound
     * so the right controls show again.
     */
    class TickBuffCountDownTimer extends CountDownTimer {
        private TextView tv;
        private View viewBtn;
        private BufferData buffer;
        
        public TickBuffCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        
        public void setTickData(TextView tv,View v,BufferData buffer) {
            this.tv = tv;
            this.viewBtn = v;
            this.buffer = buffer;
        }
        
        @Override
        public void onFinish() {
            // The stored end is dropped so a later activation of this buff computes a new one.
            buffer.setActive(false);
            mBuffEndTimes.remove(buffer);
            
            tv.setVisibility(View.GONE);
            mBuffAdapter.notifyDataSetChanged(buffList);
        }
        
        @Override
        public void onTick(long millisUntilFinished) {
            // Keeps countdownTime equal to the seconds left, which a fresh end time uses after
            // releaseBuffTicker.
            buffer.setCountdownTime((int)(millisUntilFinished / 1000));
            
            tv.setText(DateUtil.changeMillisToTime(millisUntilFinished));
            
            // Hides the activate button on every tick while the buff runs.
            viewBtn.setVisibility(View.GONE);
        }
    }
    
    private class BufferDataBinder implements CommonAdapterDataBinder {

        @Override
        public void bindView(View view, int position, Object data) {
            final BufferData item = (BufferData) data;
            
            ImageView icon = (ImageView) view.findViewById(R.id.buf_growup_type);
            int drawable = CommonUtil.getBuffTypeIcon(item.getType());
            icon.setImageResource(drawable);

            TextView buf_growup_desc = (TextView) view.findViewById(R.id.buf_growup_desc);
            buf_growup_desc.setText(item.getBuffDesc());
            
            TextView ownCountText = (TextView)view.findViewById(R.id.own_count);
            ownCountText.setText(String.valueOf(item.getInpack()));
            ownCountText.setVisibility(item.getInpack() > 0 ? View.VISIBLE : View.INVISIBLE);
            
            final Button active_buff_btn = (Button) view.findViewById(R.id.active_buff_btn);
            final Button buy_buff_btn = (Button) view.findViewById(R.id.buy_buff_btn);
            final TextView buy_buff_label = (TextView) view.findViewById(R.id.buy_buff_label);
            TextView buff_countdown_text = (TextView) view.findViewById(R.id.buff_countdown_text);
            TextView buffColdTimeText = (TextView)view.findViewById(R.id.buff_cold_text);
            final boolean isInpack = item.getInpack() > 0;
            
            // Cancels the timer left by the item this recycled view showed before; the tag is
            // assumed to be a TickBuffCountDownTimer.
            if(null != buff_countdown_text.getTag()) {
                TickBuffCountDownTimer oldTicker = (TickBuffCountDownTimer)buff_countdown_text.getTag();
                
                oldTicker.cancel();
                mTickCacheList.remove(oldTicker);
            }
            
            // Active rows hide the buy controls and get a running countdown; no click listener is
            // set in this branch.
            if(item.isActive()) {
                buff_countdown_text.setVisibility(View.VISIBLE);
                buy_buff_btn.setVisibility(View.GONE);
                buy_buff_label.setVisibility(View.GONE);
                
                startCountDownForBuff(item,active_buff_btn,buff_countdown_text);
            }else {
                buff_countdown_text.setVisibility(View.GONE);
                
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final int conflictType = BagItemConst.getConflictType(item.getType());
                        // When a conflicting buff is active, confirming calls csActiveBuff (never
                        // a purchase) and marks the first conflicting entry inactive locally.
                        if (mCurrentActiveBuffSet.contains(conflictType)) {
                            DialogUtil.showConfrimAlert(R.string.buff_conflict_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    TickManager.getInstance().getGameDataLogic()
                                            .csActiveBuff(item.getType(), item.getInpack());
                                    for(BufferData d : buffList) {
                                        if(d.getType() == conflictType) {
                                            d.setActive(false);
                                            break;
                                        }
                                    }
                                }
                            }, null);
                        } else {
                            // if type is 12-14 ----> validate if exist soldier training
                            if (item.getType() >= 12
                                    && item.getType() <= 14) {

                                // If any tick with id 100 to 103 exists, the player must confirm
                                // before the buy or activation is sent.
                                if (TickManager.getInstance().isExistTick(100)
                                        || TickManager.getInstance().isExistTick(101)
                                        || TickManager.getInstance().isExistTick(102)
                                        || TickManager.getInstance().isExistTick(103)) {
                                    DialogUtil.showConfrimAlert(R.string.STATUS_SOLDIER_TRAINING,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    buyOrActivate(isInpack, item);
                                                }

                                            }, null);
                                } else {
                                    buyOrActivate(isInpack, item);
                                }
                            } else {
                                buyOrActivate(isInpack, item);
                                // Only this path marks the item active at once, before the
                                // refreshed list arrives.
                                item.setActive(true);
                            }
                        }
                    }
                };
                
                active_buff_btn.setOnClickListener(listener);
                buy_buff_btn.setOnClickListener(listener);
            }
            
            // A positive coldTime shows the cooldown text and starts its timer; zero hides it.
            if(item.getColdTime() > 0) {
                buffColdTimeText.setVisibility(View.VISIBLE);
                startCountDownForCold(item.getColdTime(),buffColdTimeText,item);
            }else {
                buffColdTimeText.setVisibility(View.GONE);
            }
            
            // Buy or activate controls appear only when the buff is neither active nor cooling
            // down.
            if(!item.isActive() && item.getColdTime() == 0) {
                if(isInpack) {
                    active_buff_btn.setVisibility(View.VISIBLE);
                    buy_buff_btn.setVisibility(View.GONE);
                    buy_buff_label.setVisibility(View.GONE);
                }else {
                    active_buff_btn.setVisibility(View.GONE);
                    buy_buff_btn.setVisibility(View.VISIBLE);
                    buy_buff_label.setVisibility(View.VISIBLE);
                    
                    int price = item.getPrice();
                    // A positive discount is a multiplier rounded up, e.g. price 99 with discount
                    // 0.5 gives 49.5 and shows 50; zero or less keeps the full price.
                    if(item.getDiscount() > 0) {
                        price = (int) Math.ceil(item.getPrice() * item.getDiscount());
                    }
                    
                    buy_buff_label.setText(String.valueOf(price));
                }
            }else {
                active_buff_btn.setVisibility(View.GONE);
                buy_buff_btn.setVisibility(View.GONE);
                buy_buff_label.setVisibility(View.GONE);
            }
        }
    }
    
    private class GrowupBuffHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 5301: {
                    // Old timers are cancelled before the new list is bound, since every rebind
                    // starts fresh ones.
                    releaseBuffTicker();
                    
                    buffList = AppData.getInstance().getItemList().getBuffList();

                    doFilter();
                    
                    // The adapter is built once on the first load; later loads hand the new list
                    // to it.
                    if (mBuffAdapter == null) {
                        mBuffAdapter = new CommonListAdapter<BufferData>(R.layout.growup_buf_list_item, new BufferDataBinder(),
                                buffList);
                        mList.setAdapter(mBuffAdapter);
                    } else {
                        mBuffAdapter.notifyDataSetChanged(buffList);
                    }
                    
                    // Only the leading run of active buffs is collected; the loop stops at the
                    // first inactive entry.
                    mCurrentActiveBuffSet.clear();
                    for(BufferData item : buffList) {
                        if(item.isActive()) {
                            mCurrentActiveBuffSet.add(item.getType());
                        }else {
                            break;
                        }
                    }
                    
                    // Selects the first row of the wanted type; the target is not reset, so each
                    // later load scrolls there again.
                    if (mShouldScrolltoType > 0 && buffList != null) {
                        int size = buffList.size();
                        for (int i = 0; i < size; i++) {
                            if (buffList.get(i).getType() == mShouldScrolltoType) {
                                mList.setSelection(i);
                                break;
                            }
                        }
                    }
                    
                    break;
                }
                default: {
                    break;
                }
            }
        }
        
    }
    
}
