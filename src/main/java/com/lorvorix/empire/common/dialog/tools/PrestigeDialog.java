/*
 * Shows a list of prestige milestones whose rewards the player can claim. The dialog builds a
 * PrestigeLogic around its own PrestigeHandler and asks for the list when the view loads. Results
 * come back as handler messages: a list message fills or refreshes the ListView, and a reward
 * message shows a toast and, on success, asks for the list again. PrestigeDataBinder draws each
 * row and sends the claim request from its button, and onClose ends the logic's event
 * registration.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.constant.NotificationConst;
import com.lorvorix.empire.common.dialog.AbstractGoeDialog;
import com.lorvorix.empire.common.dialog.CommonAdapterDataBinder;
import com.lorvorix.empire.common.dialog.CommonListAdapter;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.data.ActivityRewardData;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.BagDataHelper;
import com.lorvorix.empire.data.PrestigeData;
import com.lorvorix.empire.logic.PrestigeLogic;

import java.util.List;

public class PrestigeDialog extends AbstractGoeDialog {

    /**
     * Number of reward slots drawn in every row; rows with fewer rewards are padded with empty
     * slots, and rewards past this count are not shown.
     */
    private final int REWARD_MAX_COUNT = 5;
    private ListView mList;
    private PrestigeListAdapter mAdapter;
    private PrestigeLogic mLogic;
    private List<PrestigeData> mDataList;
    private PrestigeHandler mHandler;

    public PrestigeDialog(Context context) {
        super(context);
        // The handler must exist before PrestigeLogic is built, because the logic receives it; a
        // Handler made with no Looper is bound to the constructing thread's Looper, so
        // handleMessage runs on that thread.
        mHandler = new PrestigeHandler();
        mLogic = new PrestigeLogic(mHandler);
    }

    @Override
    protected void onClose() {
        super.onClose();
        // Pairs with the logic created in the constructor, so its event registration ends when the
        // dialog closes.
        mLogic.removeEvent();
    }

    @Override
    protected void setMainArea(FrameLayout mainActivity) {
        mList = (ListView)LayoutInflater.from(mContext).inflate(R.layout.common_dialog_list_content, null);
        mainActivity.addView(mList);
    }

    @Override
    protected void viewDidLoad() {
        // First list request; the answer is handled in PrestigeHandler, which relies on
        // setMainArea having already created mList.
        mLogic.csPrestigeList();
    }

    @Override
    protected String getTitle() {
        return mContext.getString(R.string.prestige_title);
    }
    
    private class PrestigeHandler extends Handler {
    	@Override
    	public void handleMessage(Message msg) {
    		if (msg.what == NotificationConst.N_PRESTIGE_LIST) {
                // The first list message creates and attaches the adapter; later ones, such as the
                // refresh after a claim, pass the new list to the existing adapter.
                mDataList = (List<PrestigeData>) msg.obj;
                if (mAdapter == null) {
                    mAdapter = new PrestigeListAdapter(R.layout.prestige_list_item, new PrestigeDataBinder(), mDataList);
                    mList.setAdapter(mAdapter);
                } else {
                    mAdapter.notifyDataSetChanged(mDataList);
                }
    		} else if (msg.what == NotificationConst.N_PRESTIGE_REWARD) {
                int status = (Integer) msg.obj;
                // Status 0 is success, and the list is requested again so the claimed row is
                // redrawn with its new status; 5 shows the EX_STATUS_CAPACITY_EXCEED text, and any
                // other value shows the generic failure text.
                if (status == 0) {
                    DialogUtil.showToast(R.string.task_get_reward_success);
                    mLogic.csPrestigeList();
                } else if (status == 5) {
                    DialogUtil.showToast(R.string.EX_STATUS_CAPACITY_EXCEED);
                } else {
                    DialogUtil.showToast(R.string.task_get_reward_failure);
                }
    		}
    	}
    }
    
    private class PrestigeListAdapter extends CommonListAdapter<PrestigeData> {

        public PrestigeListAdapter(int item_layout,
                CommonAdapterDataBinder binder, List<PrestigeData> recordData) {
            super(item_layout, binder, recordData);
        }
        
    }
    
    /**
     * Fills one row with a bold title built from the milestone's number and target, a bold
     * progress text, a button or finished mark chosen by status, and a strip of reward slots.
     */
    private class PrestigeDataBinder implements CommonAdapterDataBinder {

        @Override
        public void bindView(View view, int arg1, Object obj) {
            final PrestigeData data = (PrestigeData)obj;
            
            int status = data.getStatus();
            TextView targetTv = (TextView)view.findViewById(R.id.prestige_reward_text);
            TextPaint targetP = targetTv.getPaint();
            targetP.setFakeBoldText(true);
            String targetText = String.format(CommonUtil.getStringName(R.string.prestige_reward_title), data.getNumber(), data.getTarget());
            targetTv.setText(targetText);

            TextView differenceTv = (TextView)view.findViewById(R.id.prestige_difference_text);
            TextPaint DifferenceP = differenceTv.getPaint();
            DifferenceP.setFakeBoldText(true);
            int userPrestige = AppData.getInstance().getCityInfo().getPrestige();
            // Progress is capped at the target: with 1500 prestige and a target of 1000 the text
            // reads 1000/1000, and with 400 it reads 400/1000.
            if (userPrestige > data.getTarget()) {
                userPrestige = data.getTarget();
            }
            String differenceText = String.valueOf(userPrestige) + "/" + String.valueOf(data.getTarget());
            differenceTv.setText(differenceText);
            
            Button rewardBtn = (Button)view.findViewById(R.id.prestige_getreward);
            ImageView rewardFinishedImg = (ImageView)view.findViewById(R.id.prestige_finished);
            // Status 0 shows progress and a disabled button; 1 enables the button to claim this
            // milestone's id; 2 hides both and shows the finished image; any other value hides all
            // three.
            switch (status) {
                case 0 :
                    differenceTv.setVisibility(View.VISIBLE);
                    rewardBtn.setVisibility(View.VISIBLE);
                    rewardFinishedImg.setVisibility(View.GONE);
                    rewardBtn.setEnabled(false);
                    break;
                case 1 :
                    differenceTv.setVisibility(View.VISIBLE);
                    rewardBtn.setVisibility(View.VISIBLE);
                    rewardFinishedImg.setVisibility(View.GONE);
                    rewardBtn.setEnabled(true);
                    rewardBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mLogic.csPrestigeReward(data.getId());
                        }
                    });
                    break;
                case 2 :
                    rewardFinishedImg.setVisibility(View.VISIBLE);
                    differenceTv.setVisibility(View.GONE);
                    rewardBtn.setVisibility(View.GONE);
                    break;
                default :
                    differenceTv.setVisibility(View.GONE);
                    rewardBtn.setVisibility(View.GONE);
                    rewardFinishedImg.setVisibility(View.GONE);
                    break;
            }
            
            LinearLayout layout = (LinearLayout)view.findViewById(R.id.prestige_view);
            // Clears the slots from an earlier bind of this view, so that a reused row holds
            // exactly five slots.
            layout.removeAllViews();
            int count = data.getRewardList().size();

            for (int i = 0 ; i < REWARD_MAX_COUNT ; i ++) {
                View itemView = LayoutInflater.from(GameContext.getActivityInstance()).inflate(R.layout.activity_reward_item_view, null);

                ImageView icon = (ImageView)itemView.findViewById(R.id.icon);
                TextView text = (TextView)itemView.findViewById(R.id.text);
                // Indices past the last reward get the empty icon and "0"; with 3 rewards, for
                // example, slots 3 and 4 are empty.
                if (i > count-1) {
                    icon.setImageResource(R.drawable.icon_nothing);
                    text.setText("0");
                } else {
                    ActivityRewardData reward = (ActivityRewardData) data.getRewardList().get(i);
                    icon.setImageResource(BagDataHelper.getBagItemDrawableId(reward.getType()));
                    text.setText(String.valueOf(reward.getCount()));
                }

                // Width 0 with weight 1 splits the strip into five equal slots, each with a 10 px
                // right margin.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                params.setMargins(0, 0, 10, 0);
                layout.addView(itemView, params);
            }
        }
    }
}
