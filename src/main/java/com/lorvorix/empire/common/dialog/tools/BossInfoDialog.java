/*
 * Runs the boss panel: a damage ranking list, the player's own rank and damage share, and a footer
 * attack button. Server answers arrive through NotificationCenter observers registered by method
 * name in the constructor. Those observers must be removed in onClose, or in show() when a second
 * instance is refused by the static isShow flag. An attack goes through a chain of steps. The
 * fight button requests the hero list, BossInfoHandler opens the hero picker when it arrives, and
 * its confirm leads either to the formation view or straight to attackBoss, which sends the
 * request. A challenge result then starts FightActivity and dismisses the dialog.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.smartfoxserver.v2.entities.data.SFSArray;
import com.lorvorix.empire.R;
import com.lorvorix.empire.common.activity.FightActivity;
import com.lorvorix.empire.common.constant.NotificationConst;
import com.lorvorix.empire.common.dialog.AbstractGoeDialog;
import com.lorvorix.empire.common.dialog.CommonAdapterDataBinder;
import com.lorvorix.empire.common.dialog.CommonListAdapter;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.manager.NotificationCenter;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DateUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.common.util.MathUtil;
import com.lorvorix.empire.common.view.MenuForClipboardListener;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.BossData;
import com.lorvorix.empire.data.HeroData;
import com.lorvorix.empire.logic.HeroLogic;
import com.lorvorix.empire.logic.MapLogic;

import java.util.ArrayList;
import java.util.List;

public class BossInfoDialog extends AbstractGoeDialog implements View.OnClickListener {

    /**
     * Shared by all instances; show() sets it and shows nothing while it is true, and onClose sets
     * it back to false.
     */
    private static boolean isShow = false;
    /**
     * Heroes chosen in the picker. It is passed back into each new picker as the preselection and
     * is re-sorted by formation just before sending.
     */
    private List<HeroData> selectedHero = new ArrayList<HeroData>();
    /**
     * Hero ids in the order the picker returned them at confirm, captured before attackBoss
     * re-sorts selectedHero.
     */
    private List<Integer> mOriginalArray = new ArrayList<>();
    private AbsHeroSelectView selectHeroView;
    private MapLogic mMapLogic;
    private View mMainView;
    private View mFooterView;
    /**
     * Declared before mHeroLogic because field initializers run in text order, and mHeroLogic
     * needs this handler already built. As a plain Handler it delivers messages on the thread that
     * created the dialog.
     */
    private BossInfoHandler mHandler = new BossInfoHandler();
    private HeroLogic mHeroLogic = new HeroLogic(mHandler);
    private ListView mDamageListView;
    private CommonListAdapter<BossData.Rank> mDamageListAdapter;
    private LinearLayout mLayoutRevival;
    private CountDownTimer mRevivalTicker;
    private TextView mMyRank;
    private TextView mMyDamage;
    private Button mAttackButton;

    public BossInfoDialog(Context context, MapLogic logic) {
        super(context);
        mMapLogic = logic;
        // The second argument names the method that NotificationCenter invokes, so renaming
        // onBossChallengeResultArrived or onRankUpdate breaks delivery without a compile error.
        NotificationCenter.sharedNotifCenter().addObserver(this, "onBossChallengeResultArrived", "boss_challenge_result", null);
        NotificationCenter.sharedNotifCenter().addObserver(this, "onRankUpdate", "boss_ranklist_result", null);

        CloudAnalysisUitl.trackClickEvent("UI_Map", "Boss", "OpenDialog");
    }

    @Override
    protected void setMainArea(FrameLayout container) {
        mMainView = View.inflate(mContext, R.layout.boss_info_content, null);
        mDamageListView = (ListView) mMainView.findViewById(R.id.list);
        mMyRank = (TextView) mMainView.findViewById(R.id.my_rank);
        mMyDamage = (TextView) mMainView.findViewById(R.id.my_damage);
        // Clearing first leaves the main view as the container's only child.
        container.removeAllViews();
        container.addView(mMainView);
    }

    @Override
    public void show() {
    	if (!isShow) {
    		isShow = true;
    		super.show();
    	} else {
    		// Not shown, so never closed: what the constructor registered is released here.
    		mHeroLogic.removeEvent();
    		NotificationCenter.sharedNotifCenter().removeObserver(this, "boss_challenge_result");
    		NotificationCenter.sharedNotifCenter().removeObserver(this, "boss_ranklist_result");
    	}
    }

    @Override
    protected void onClose() {
        super.onClose();
        isShow = false;
        // Also cancels the revival countdown, so its callbacks stop updating footer views after
        // the dialog closes.
        mHeroLogic.removeEvent();

        if (mRevivalTicker != null) {
            mRevivalTicker.cancel();
        }
        NotificationCenter.sharedNotifCenter().removeObserver(this, "boss_challenge_result");
        NotificationCenter.sharedNotifCenter().removeObserver(this, "boss_ranklist_result");
    }

    @Override
    protected String getTitle() {
        return mContext.getString(R.string.boss_dlg_title);
    }

    @Override
    protected View getFooterView() {
        // The footer is inflated once. refreshFooter runs only after mAttackButton and
        // mLayoutRevival are assigned, since it uses them.
        if(mFooterView == null) {
            mFooterView = View.inflate(mContext, R.layout.boss_info_footer, null);
            mLayoutRevival = (LinearLayout) mFooterView.findViewById(R.id.layout_revival);
            mAttackButton = ((Button) mFooterView.findViewById(R.id.btn_boss_fight));
            mAttackButton.setOnClickListener(this);

            refreshFooter();
        }
        return mFooterView;
    }

    /**
     * There are three cases. If attacking is not allowed, the button stays disabled. If it is
     * allowed with no resurrection time left, the button is enabled. If time is left, the
     * countdown starts and the button stays disabled until its onFinish enables it.
     */
    private void refreshFooter() {
        int coldingSeconds = AppData.getInstance().getBossData().getResurrectionTime();

        if(AppData.getInstance().getBossData().canAttack()) {
            if (coldingSeconds <= 0) {
                mAttackButton.setEnabled(true);
            } else {
                startCountDownRevival();
                mAttackButton.setEnabled(false);
            }
        } else {
            mAttackButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        boolean isDead = AppData.getInstance().getBossData().isDead();
        // The fight button always asks for the hero list first, whether or not the boss is dead;
        // the picker opens when the list arrives.
        if(R.id.btn_boss_fight == id) {// go attack
            mHeroLogic.csHeroList();
        } else if(R.id.go_speed_attack == id){
            if (!isDead) {
                attackBoss();
            }
        }
    }



    @Override
    protected void viewDidLoad() {
        mMapLogic.csGetRankAndBossInfo();
    }

    /**
     * Starts the fight screen only when the payload is a String, but always dismisses. The dismiss
     * is posted to the UI thread because this callback may arrive on another thread.
     */
    public void onBossChallengeResultArrived(Object obj) {
        if (obj != null && obj instanceof String) {
            Intent intent = new Intent(GameContext.getActivityInstance(), FightActivity.class);
            intent.putExtra("battle_result", obj.toString());
            GameContext.getActivityInstance().startActivity(intent);
        }
        GameContext.getActivityInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    private void startCountDownRevival() {
        mLayoutRevival.setVisibility(View.VISIBLE);
        // Resurrection time is in seconds and the timer takes milliseconds; for example, 90
        // seconds becomes 90000 ms, ticking once per second.
        long timeInFuture = AppData.getInstance().getBossData().getResurrectionTime() * 1000;
        // Any earlier countdown is cancelled so only one timer drives the revival text and button.
        if (mRevivalTicker != null) {
            mRevivalTicker.cancel();
        }
        mRevivalTicker = new CountDownTimer(timeInFuture, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                TextView timeRevival = (TextView) mLayoutRevival.findViewById(R.id.time_revival);
                timeRevival.setText(DateUtil.changeMillisToTime(millisUntilFinished));
                Log.d("revival *** ", DateUtil.changeMillisToTime(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                // Hides the countdown and re-enables attacking once the wait ends.
                mLayoutRevival.setVisibility(View.GONE);
                mAttackButton.setEnabled(true);
            }
        };
        mRevivalTicker.start();
    }

    private void attackBoss() {
        // With no heroes chosen yet, this asks for the hero list again, which reopens the picker
        // instead of attacking.
        if (selectedHero.isEmpty() == false) {
            SFSArray array = new SFSArray();
            SFSArray formationArray = new SFSArray();
            HeroData.sortByFormation(selectedHero);
            int size = selectedHero.size();
            // Always send four slots; empty slots are filled with 0
            for (int i = 0; i < 4; i++) {
                if (size - 1 < i) {
                    array.addInt(0);
                    formationArray.addInt(0);
                } else {
                    array.addInt(selectedHero.get(i).getHeroId());
                    formationArray.addInt(selectedHero.get(i).getFormationIndex());
                }
            }
            CommonUtil.checkSendXingCloudForFormation(mOriginalArray, selectedHero);
            mMapLogic.csAttackBoss(array, formationArray);
            CloudAnalysisUitl.trackClickEvent("UI_Map", "Boss", "AttackBoss");
        } else {
            mHeroLogic.csHeroList();
        }
    }

    @Override
    protected void onBackPress() {
        super.onBackPress();
        // After the base back handling, flipperBackAll is also called.
        flipperBackAll();
    }

    private class BossInfoHandler extends Handler {

        @Override 
        public void handleMessage(Message msg) {

            // Hero list has arrived
            if(msg.what == NotificationConst.N_GET_HERO_LIST) {
                goHeroSelectListView();
            }

        }


    }

    private void goHeroSelectListView() {
        // A new picker is built and pushed each time the hero list arrives, seeded with the
        // current selection.
        selectHeroView = AbsHeroSelectView.createHeroSelectView(this, mContext, selectedHero, 4, 2);
        View footer = selectHeroView.getFooterView();
        flipperNext(selectHeroView, footer);
        footer.findViewById(R.id.pve_confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty selection shows a tip and leaves selectedHero and mOriginalArray
                // unchanged.
                if (selectHeroView.getSelectedHero().isEmpty() == false) {
                    CloudAnalysisUitl.trackClickEvent("UI_Other", "HeroSelect", "Confirm", "Boss");
                    selectedHero = selectHeroView.getSelectedHero();
                    mOriginalArray.clear();
                    for (HeroData hero : selectedHero) {
                        mOriginalArray.add(hero.getHeroId());
                    }
                    // A server-side switch decides whether the formation step sits between picking
                    // heroes and attacking.
                    if (AppData.getInstance().getSwitchData().isFormationEnable()) {
                        goHeroFormationView();
                    } else {
                        attackBoss();
                    }
                } else {
                    DialogUtil.showToast(R.string.please_select_hero_to_march_tips);
                }

            }
        });
    }

    private void goHeroFormationView() {
        // With no heroes selected, nothing is pushed and the flow stops here.
        if (selectedHero != null && !selectedHero.isEmpty()) {
            final HeroFormation formationView = new HeroFormation(mContext, selectedHero);
            flipperNext(formationView.getMainView(), formationView.getFooterView());
            formationView.getFooterView().findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    attackBoss();
                }
            });
        }
    }

    private class RankDataBinder implements CommonAdapterDataBinder {

        @Override
        public void bindView(View view, int position, Object data) {
            BossData.Rank r = (BossData.Rank) data;
            TextView rank = (TextView) view.findViewById(R.id.rank);
            TextView name = (TextView) view.findViewById(R.id.name);
            TextView damage = (TextView) view.findViewById(R.id.damage);
            rank.setText(String.valueOf(r.getRank()));
            name.setText(String.valueOf(r.getName()));
            long myHurt = r.getHurt();
            long totopHp =AppData.getInstance().getBossData().getTotalHp();
            // The damage share is a percentage of the boss's total HP, passed through
            // MathUtil.floatFormat with 2. For example, 1234 damage against 50000 HP gives 123400
            // / 50000 = 2.468. A total HP of 1 or less shows 0 instead of dividing.
            float percent =  MathUtil.floatFormat(2, totopHp > 1 ? (float) (100 * myHurt) / (float) totopHp : 0);
            damage.setText(String.valueOf(percent) + "%");

            view.setOnCreateContextMenuListener(new MenuForClipboardListener(r.getName()));
        }
    }

    public void onRankUpdate(Object o) {
        // Observer callbacks may come off the UI thread, so all view updates are posted to it.
        GameContext.getActivityInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BossData data = AppData.getInstance().getBossData();
                // The adapter is created on the first update; later updates hand it the new rank
                // list instead of replacing it.
                if (mDamageListAdapter == null) {
                    mDamageListAdapter = new CommonListAdapter<BossData.Rank>(R.layout.boss_damage_rank_item, new RankDataBinder(), data.getRankList());
                    mDamageListView.setAdapter(mDamageListAdapter);
                } else {
                    mDamageListAdapter.notifyDataSetChanged(data.getRankList());
                }

                mMyRank.setText(String.valueOf(data.getMyRank()));
                long myHurt = data.getMyHurt();
                long totopHp =AppData.getInstance().getBossData().getTotalHp();
                float percent =  totopHp > 1 ? (float) (100 * myHurt) / (float) totopHp : 0;
                percent = MathUtil.floatFormat(2, percent);
                mMyDamage.setText(String.valueOf(percent) + "%");

                // Sets the button from canAttack alone. refreshFooter then disables it again and
                // restarts the countdown if resurrection time remains. That call needs the footer
                // already built by getFooterView.
                if(data.canAttack()) {
                    mAttackButton.setEnabled(true);
                } else {
                    mAttackButton.setEnabled(false);
                }

                BossInfoDialog.this.refreshFooter();
            }
        });
    }


}
