/*
 * Lists the player's buffs with active ones first, plus a header row of buff icons that is hidden
 * when set up. Each list row shows a live countdown for an active buff and a cool-down countdown.
 * Its activate button is visible only when the buff is in the pack, inactive and has no cool-down.
 * Every CountDownTimer goes into mTickCacheList so that a reload (message 5301) or closing the
 * dialog can cancel them all. A successful activation (message 5302) shows a toast, redraws the
 * header icons and requests the buff list again through GrowUpLogic.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.AbstractGoeDialog;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DateUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.xml.BufferData;
import com.lorvorix.empire.logic.GrowUpLogic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GrowUpBuffDialog extends AbstractGoeDialog implements View.OnClickListener {

    View mMainView;
    private List<BufferData> buffList; // 可使用的buff列表

    private ListView mList;
    private LinearLayout mBuffContainer;
    private BuffAdapter mBuffAdapter;
    /**
     * Tracks every running countdown, for rows and cool-downs alike, so that releaseBuffTicker can
     * cancel them together.
     */
    private List<CountDownTimer> mTickCacheList = new ArrayList<CountDownTimer>();

    private GrowUpLogic mLogic;

    private GrowupBuffHandler mHandler = new GrowupBuffHandler();

    private class GrowupBuffHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 5301: {
                    // Old timers are cancelled before the list is rebuilt, because they still
                    // point at row views and items that the rebind will replace.
                    releaseBuffTicker();
                    initDataList();
                    // Scrolls back to the top, where initDataList has just placed the active
                    // buffs.
                    mList.setSelectionAfterHeaderView();
                    mBuffAdapter.notifyDataSetChanged();
                }
                    break;

                case 5302: {
                    DialogUtil.showToast(R.string.an_status_ok);
                    // Redraws the header icons before the new list is requested.
                    refreshBuffHead();
                    mLogic.csGetBuff();
                }
                    break;
                default:
                    break;
            }
        }
    }

    private class BuffAdapter extends BaseAdapter {

        public BuffAdapter() {
        }

        @Override
        public int getCount() {
            return buffList != null ? buffList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return buffList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The buff type doubles as the row id.
            return buffList.get(position).getType();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            if (convertView == null) {
                v = LayoutInflater.from(mContext).inflate(R.layout.growup_buf_list_item, parent, false);
            } else {
                v = convertView;
            }
            bindView(position, v);
            return v;
        }

        private void bindView(int position, View view) {
            final BufferData item = (BufferData) getItem(position);
            // An item counts as in the pack when getInpack() is positive.
            final boolean isInpack = item.getInpack() > 0 ? true : false;
            ImageView icon = (ImageView) view.findViewById(R.id.buf_growup_type);
            int drawable = CommonUtil.getBuffTypeIcon(item.getType());
            icon.setImageResource(drawable);

            TextView buf_growup_desc = (TextView) view.findViewById(R.id.buf_growup_desc);
            buf_growup_desc.setText(item.getLanguageDesc());

            Button active_buff_btn = (Button) view.findViewById(R.id.active_buff_btn);

            TextView buff_countdown_text = (TextView) view.findViewById(R.id.buff_countdown_text);
            TextView buffColdTimeText = (TextView) view.findViewById(R.id.buff_cold_text);
            // A recycled row may still carry the timer of an earlier active item. That timer is
            // cancelled and untagged so it stops writing into this row.
            if (!item.isActive() && buff_countdown_text.getTag() != null) {
                TickBuffCountDownTimer oldTicker = (TickBuffCountDownTimer) buff_countdown_text.getTag();
                oldTicker.cancel();
                mTickCacheList.remove(oldTicker);
                buff_countdown_text.setTag(null);
            }
            if (item.isActive()) {
                buff_countdown_text.setVisibility(View.VISIBLE);
                // The timer restarts from the item's countdownTime, which onTick keeps updated. A
                // rebound row therefore resumes from the last whole second instead of the full
                // duration.
                startCountDownForBuff(item, active_buff_btn, buff_countdown_text);
            } else if (isInpack) {
                buff_countdown_text.setVisibility(View.GONE);
                // Apart from the timer's onFinish, the listener is set only in this branch. The
                // visibility check below shows the button only in the same state (in pack and not
                // active), so a visible button always has a current listener.
                active_buff_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mLogic.csActiveBuff(item.getType(), item.getInpack());
                    }
                });
            } else {
                buff_countdown_text.setVisibility(View.GONE);
            }
            if (item.getColdTime() > 0) {
                buffColdTimeText.setVisibility(View.VISIBLE);
                startCountDownForCold(item.getColdTime(), buffColdTimeText, item);
            } else {
                buffColdTimeText.setVisibility(View.GONE);
            }
            // The button shows only in the same state as the in-pack branch above, where its
            // listener is set.
            if (isInpack && !item.isActive() && item.getColdTime() == 0) {
                active_buff_btn.setVisibility(View.VISIBLE);
            } else {
                active_buff_btn.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Counts down an active buff. onFinish marks it inactive and shows the button only when the
     * buff is in the pack and has no cool-down.
     */
    class TickBuffCountDownTimer extends CountDownTimer {

        /**
         * Constructs a TickBuffCountDownTimer counting down from the given milliseconds.
         */
        public TickBuffCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        private TextView tv;
        private View viewBtn;
        private BufferData buffer;

        /**
         * Must be called before start(), because onTick and onFinish use these three fields
         * without checks.
         */
        public void setTickData(TextView tv, View view, BufferData buffer) {
            this.tv = tv;
            this.viewBtn = view;
            this.buffer = buffer;
        }

        @Override
        public void onFinish() {
            buffer.setActive(false);
            tv.setVisibility(View.GONE);
            // Same rule as in bindView: the button comes back only for an in-pack buff with zero
            // cool-down.
            if (buffer.getInpack() > 0 && buffer.getColdTime() == 0) {
                viewBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mLogic.csActiveBuff(buffer.getType(), buffer.getInpack());
                    }
                });
                viewBtn.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Stores the remaining whole seconds back on the item; for example, 45300 ms left
            // becomes 45.
            buffer.setCountdownTime((int) (millisUntilFinished / 1000));
            tv.setText(DateUtil.changeMillisToTime(millisUntilFinished));
        }
    };

    private void startCountDownForBuff(BufferData item, View btn, TextView tv) {
        // The text view's tag holds the timer running for it. That timer is cancelled and dropped
        // from the cache before the new one replaces it.
        if (tv.getTag() != null) {
            TickBuffCountDownTimer oldTicker = (TickBuffCountDownTimer) tv.getTag();
            oldTicker.cancel();
            mTickCacheList.remove(oldTicker);
        }
        // Seconds become milliseconds with a long multiplier, ticking once per second; for
        // example, countdownTime 90 gives 90000 ms.
        TickBuffCountDownTimer ticker = new TickBuffCountDownTimer(item.getCountdownTime() * 1000L, 1 * 1000);
        mTickCacheList.add(ticker);
        tv.setTag(ticker);
        ticker.setTickData(tv, btn, item);
        ticker.start();
    }

    /**
     * Same tag-based replacement as for buff timers. The instanceof check lets an untagged view or
     * a non-timer tag through without a cast.
     */
    private void startCountDownForCold(int time, final TextView view, final BufferData data) {
        if (view.getTag() != null && view.getTag() instanceof CountDownTimer) {
            CountDownTimer timer = (CountDownTimer) view.getTag();
            timer.cancel();
            mTickCacheList.remove(timer);
        }
        CountDownTimer timer = new CountDownTimer(time * 1000, 1 * 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Stores the remaining cool-down seconds on the item, so a rebind restarts from
                // the current value.
                data.setColdTime((int) (millisUntilFinished / 1000));
                view.setText(DateUtil.changeMillisToTime(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                // onFinish only hides the text and does not touch the item's cold time.
                view.setVisibility(View.GONE);
            }
        };
        view.setTag(timer);
        mTickCacheList.add(timer);
        timer.start();
    }

    private void releaseBuffTicker() {
        // Cancels every cached timer; clearing the list afterward keeps a later release from
        // cancelling them again.
        for (CountDownTimer ticker : mTickCacheList) {
            ticker.cancel();
        }
        mTickCacheList.clear();
    }

    public GrowUpBuffDialog(Context context) {
        super(context);
        mLogic = new GrowUpLogic(mHandler);
        initDataList();
    }

    private void initDataList() {
        // Collections.sort is stable, so the comparator moves active buffs ahead of inactive ones
        // and keeps each group's order. For example, t1 inactive and t2 active gives 1 - 0 = 1, so
        // t1 sorts after t2.
        buffList = AppData.getInstance().getItemList().getBuffList();
        // Active buffs first
        Collections.sort(buffList, new Comparator<BufferData>() {

            @Override
            public int compare(BufferData t1, BufferData t2) {
                int t1Active = t1.isActive() ? 1 : 0;
                int t2Active = t2.isActive() ? 1 : 0;
                return t2Active - t1Active;
            }
        });
    }

    @Override
    protected void setMainArea(FrameLayout content) {
        mMainView = LayoutInflater.from(mContext).inflate(R.layout.growup_buf_list_content, null);
        mBuffContainer = (LinearLayout) mMainView.findViewById(R.id.buff_container_layout);
        // The header container is hidden from the start, though initHeadUI still fills it and
        // refreshBuffHead still updates it.
        mBuffContainer.setVisibility(View.GONE);
        mList = (ListView) mMainView.findViewById(R.id.buff_listview);
        mBuffAdapter = new BuffAdapter();

        content.addView(mMainView);
        mList.setAdapter(mBuffAdapter);

        initHeadUI();
    }

    @Override
    protected String getTitle() {
        return mContext.getString(R.string.growup_buf_dlg_title);
    }

    private void initHeadUI() {
        LayoutInflater buffInfl = LayoutInflater.from(mContext);
        for (final BufferData data : buffList) {
            View itemView = buffInfl.inflate(R.layout.buff_horizontal_item, null);
            ImageView icon = (ImageView) itemView.findViewById(R.id.icon);
            icon.setOnClickListener(this);
            // The boxed Integer type is the key refreshBuffHead uses to find this icon, and the
            // one onClick checks for.
            icon.setTag(data.getType());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // LayoutParams margins are in pixels, so this gives 10 px on each side of every header
            // icon.
            params.leftMargin = 10;
            params.rightMargin = 10;
            mBuffContainer.addView(itemView, params);
        }
        refreshBuffHead();
    }

    private void refreshBuffHead() {
        for (final BufferData data : buffList) {
            // findViewWithTag compares by equals, so the boxed type matches the tag set in
            // initHeadUI. With duplicate types, the first icon found is updated.
            ImageView icon = (ImageView) mBuffContainer.findViewWithTag(data.getType());
            int drawableId = CommonUtil.getBuffTypeIcon(data.getType());
            if (data.isActive()) {
                icon.setImageResource(drawableId);
            } else {
                // Inactive buffs are shown with a gray overlay
                Drawable bottomDrawable = mContext.getResources().getDrawable(drawableId);
                // A black color with alpha 0x88 is layered over the icon to dim inactive buffs.
                Drawable grayColorDrawable = new ColorDrawable(0x88000000);
                Drawable[] mLayers = new Drawable[2];
                mLayers[0] = bottomDrawable;
                mLayers[1] = grayColorDrawable;
                LayerDrawable d = new LayerDrawable(mLayers);
                icon.setImageDrawable(d);
            }
        }
    }

    public void setSelectedBuffWithType(int type) {
        int length = buffList.size();
        // Linear scan that selects the first row with the given type. If no row matches, the list
        // does not move.
        for (int i = 0; i < length; i++) {
            BufferData data = buffList.get(i);
            if (data.getType() == type) {
                mList.setSelection(i);
                break;
            }
        }
    }

    @Override
    protected void onClose() {
        super.onClose();
        // Unregisters the logic object and cancels every running countdown when the dialog closes.
        mLogic.removeEvent();
        releaseBuffTicker();
    }

    @Override
    public void onClick(View view) {
        // Only views tagged with an Integer, which are the header icons, react here. Row buttons
        // have their own listeners.
        if (view.getTag() != null && view.getTag() instanceof Integer) {
            int type = (Integer) view.getTag();
            setSelectedBuffWithType(type);
        }
    }
}
