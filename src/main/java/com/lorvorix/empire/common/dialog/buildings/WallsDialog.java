/*
 * Shows the city wall building as a four-tab dialog: upgrade stats, the forts panel, the garrison
 * heroes and a twelve-slot reinforcement grid. Every server request goes through one shared
 * CityWallLogic, and its replies come back as messages to WallsHandler. The handler then rewrites
 * mTroopsList, the footer buttons, the reinforcement grid and the forts panel. Garrison editing
 * pushes pages onto the dialog's flipper: hero selection, then formation when that switch is on,
 * and the confirm button sends the result. The footer holds the parent's detail footer, plus a
 * troop footer that is added once and switched between visible and hidden per tab.
 */
package com.lorvorix.empire.common.dialog.buildings;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smartfoxserver.v2.entities.data.SFSArray;
import com.lorvorix.empire.R;
import com.lorvorix.empire.common.constant.NotificationConst;
import com.lorvorix.empire.common.dialog.AbsTabDialog;
import com.lorvorix.empire.common.dialog.AbstractGoeDialog;
import com.lorvorix.empire.common.dialog.tools.AbsHeroSelectView;
import com.lorvorix.empire.common.dialog.tools.HeroArmyViewV2;
import com.lorvorix.empire.common.dialog.tools.HeroFormation;
import com.lorvorix.empire.common.dialog.tools.ItemBoard;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.manager.UnlockManager;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.CityWallInfoData;
import com.lorvorix.empire.data.HeroData;
import com.lorvorix.empire.data.xml.ItemData;
import com.lorvorix.empire.debug.UMLogger;
import com.lorvorix.empire.logic.CityWallLogic;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WallsDialog extends AbsTabDialog implements View.OnClickListener, AbstractGoeDialog.DialogCallBackInterface<List<HeroData>> {
    private View detailInfoFooter;
    private View selectTroopsFooter;
    private AbsHeroSelectView selectHeroView;
    private HeroArmyViewV2 mTroopsStatusLayout;
    private View mReinforceView;
    /**
     * Garrison heroes shown on the troops tab. It is replaced by each N_CITYWALL_INFO reply and by
     * a confirmed hero selection, and its order is the order in which heroes are sent by
     * changeCityWallSoldier.
     */
    private List<HeroData> mTroopsList = new ArrayList<>();
    /**
     * Hero ids captured when a selection is confirmed; they are compared with the final
     * mTroopsList for analytics just before sending.
     */
    private List<Integer> mOriginalArray = new ArrayList<>();
    /**
     * Tab indices match the order in which addTab registers the four tab specs, so reordering one
     * requires reordering the other.
     */
    private static final int TAB_INFO = 0;
    private static final int TAB_WALLFORTS = 1;
    private static final int TAB_ZHUFANG = 2;
    private static final int TAB_REINFORCE = 3;
    private View detailView;
    private WallFortsTabPanel wallFortsTab;
    /**
     * Last tab index applied by onTabChanged; setCurrentTab re-selects it when the forts tab is
     * locked, so the host stays where it was.
     */
    private int curTab = TAB_INFO;
    /**
     * True when the last info reply listed any reinforcements; confirming a garrison change then
     * asks the user first.
     */
    private boolean isHaveReInforce = false;
    /**
     * Field initializers run in declaration order, so the handler exists before it is passed to
     * CityWallLogic on the next line. Its no-argument Handler is bound to the looper of the thread
     * that constructs the dialog.
     */
    private final WallsHandler mHandler = new WallsHandler();
    private CityWallLogic mCityWallLogic = new CityWallLogic(mHandler);
    public WallsDialog(final Context context) {
        super(context);
        // Built in the constructor because addTab later needs its main view; it shares
        // mCityWallLogic and this dialog with the rest of the tabs.
        wallFortsTab = new WallFortsTabPanel(context, mCityWallLogic, this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Detaches the logic's event registration once the dialog is gone, so replies no longer
        // reach this handler.
        mCityWallLogic.removeEvent();
    }

    @Override
    protected void onClose() {
        super.onClose();
        // The forts panel gets its own teardown when the dialog closes.
        if (wallFortsTab != null) {
            wallFortsTab.onRemove();
        }
    }

    @Override
    protected void addTab(GoeTabHost host) {
        // The detail view must exist before bindBuildingUpgradeViews, which binds the inherited
        // upgrade widgets inside it.
        detailView = getDetailView();
        host.addTabSpec(newTabSpec("tag1").setTitle(mContext.getString(R.string.walls_tab_detail_title)).setContent(detailView));
        bindBuildingUpgradeViews(detailView);
        host.addTabSpec(newTabSpec("tag2").setTitle(mContext.getString(R.string.wall_fort_title)).setContent(wallFortsTab.getMainView()));
        host.addTabSpec(newTabSpec("tag3").setTitle(mContext.getString(R.string.walls_tab_soldier_title)).setContent(getTroopsStatusView()));
        host.addTabSpec(newTabSpec("tag4").setTitle(mContext.getString(R.string.map_reinforce)).setContent(getFriendsDefenseView()));
    }

    @Override
    public void setCurrentTab(int index) {
        // Two gating modes choose how the forts tab unlocks. With the general-level switch on, the
        // tab needs UnlockManager.isUnlockByGeneralLv(12, 0) and no alert is shown. Otherwise a
        // wall level below 5 shows an alert. In both cases the previous tab is re-applied and the
        // call returns.
        if (AppData.getInstance().getSwitchData().isOpenUnlockByGeneralLv()) {
            if (index == TAB_WALLFORTS && !UnlockManager.isUnlockByGeneralLv(12, 0)) {
                CloudAnalysisUitl.trackClickEvent("UI_CityView", "Wall", "Facility", "Show", "NotOpened");
                super.setCurrentTab(curTab);
                return;
            }
        } else {
            if (AppData.getInstance().getCityInfo().getCitywall() < 5 && index == TAB_WALLFORTS) {
                DialogUtil.showConfrimAlertDlg(R.string.wall_fort_level_constrain);
                CloudAnalysisUitl.trackClickEvent("UI_CityView", "Wall", "Facility", "Show", "NotOpened");
                super.setCurrentTab(curTab);
                return;
            }
        }
        super.setCurrentTab(index);
    }

    @Override
    protected void onTabChanged(final int index) {
        super.onTabChanged(index);
        if (index == TAB_INFO) {
            refreshWallsDiscriptionView();
            // A child count of at most one means only the parent's footer is present; the troop
            // footer is then inflated and added once. getSelectTroopsFooter reinflates and
            // overwrites the field on every call, which is why this check guards it.
            if (getFooterLayout().getChildCount() <= 1) {
                getFooterLayout().addView(getSelectTroopsFooter());
            }
            if (null != detailInfoFooter) {
                detailInfoFooter.setVisibility(View.VISIBLE);
            }
            if (null != selectTroopsFooter) {
                selectTroopsFooter.setVisibility(View.INVISIBLE);
            }
            showFooterLayout();
        } else if (index == TAB_WALLFORTS) {
            // The forts tab has no footer actions, so the whole footer and both footer views are
            // hidden.
            hiddenFooterLayout();
            CloudAnalysisUitl.trackClickEvent("UI_CityView", "Wall", "Facility", "Show", "Opened");
            detailInfoFooter.setVisibility(View.INVISIBLE);
            selectTroopsFooter.setVisibility(View.INVISIBLE);
            // Requests fresh wall info. The reply in WallsHandler refreshes the troops, the
            // reinforcement grid and the forts panel together.
            mCityWallLogic.csCityWallInfo();
        } else {

            showFooterLayout();
            // The same lazy add as on the info tab, but only for the garrison tab; the
            // reinforcement tab uses no troop footer.
            if (getFooterLayout().getChildCount() <= 1 && index == TAB_ZHUFANG) {
                getFooterLayout().addView(getSelectTroopsFooter());
            }
            if (null != detailInfoFooter) {
                detailInfoFooter.setVisibility(View.INVISIBLE);
            }
            if (null != selectTroopsFooter) {
                // Retreat and confirm buttons are visible only on the garrison tab.
                selectTroopsFooter.setVisibility(index == TAB_ZHUFANG ? View.VISIBLE : View.INVISIBLE);
            }
            // The grid stays hidden until configReinforceView shows it from the info reply
            // requested just below.
            mReinforceView.setVisibility(View.INVISIBLE);
            mCityWallLogic.csCityWallInfo();
        }
        curTab = index;
    }

    @Override
    protected boolean shouldShowEmpty() {
        // Only the reinforcement tab uses the inherited empty-content area, which
        // configReinforceView fills when the garrison is empty.
        return getCurrentIndex() == TAB_REINFORCE;

    }

    @Override
    protected View getFooterView() {
        // Keeps the parent's footer as detailInfoFooter so tab changes can toggle it. Its buff
        // button appears only for the "improve_items_use_A" test group and opens an ItemBoard
        // whose filter list holds 23.
        detailInfoFooter = super.getFooterView();
        Button buffBtn = (Button) detailInfoFooter.findViewById(R.id.buff_btn);
        buffBtn.setVisibility(CommonUtil.checkAB("improve_items_use_A") ? View.VISIBLE : View.GONE);
        buffBtn.setText(mContext.getResources().getString(R.string.no_war));
        buffBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ItemBoard board = new ItemBoard(GameContext.getActivityInstance());
                board.setText(GameContext.getActivityInstance().getResources().getString(R.string.use_city_protect));
                List<Integer> list = new ArrayList<Integer>();
                list.add(23);
                board.setFilter(list);
                board.show();
                CloudAnalysisUitl.trackClickEvent("UI_Other", "ItemBoard", "FromWall");
            }
        });
        return detailInfoFooter;
    }

    private View getSelectTroopsFooter() {
        // Inflates a fresh footer each call and wires both buttons to this dialog's onClick.
        selectTroopsFooter = LayoutInflater.from(mContext).inflate(R.layout.footer_wall, null);
        selectTroopsFooter.findViewById(R.id.retreat_hero_btn).setOnClickListener(this);
        selectTroopsFooter.findViewById(R.id.confirm_btn).setOnClickListener(this);
        return selectTroopsFooter;
    }

    @Override
    protected String getTitle() {
        return mContext.getString(R.string.walls_text);
    }

    @Override
    protected void onBackPress() {
        super.onBackPress();
        // Besides the parent's handling, this unwinds every flipped page and re-enables the hero
        // switch button on the troops view.
        flipperBackAll();
        mTroopsStatusLayout.openHeroSwitchButton();
    }

    @Override
    protected void onDataChanged() {
        super.onDataChanged();
        refreshWallsDiscriptionView();
    }

    /**
     * Level is clamped so that nextItem always has a next entry to read. For example, with max
     * level 20 and level 20 or 19, only entry 19 is shown, without "to" values. With level 5,
     * entries 5 and 6 are compared. Defense is stored in tenths, so 125 shows as "12.5%". Heal is
     * an integer, so 30 shows as "30%". The trailing "%" argument to String.format is unused,
     * because the pattern's "%%" already prints the sign.
     */
    private void refreshWallsDiscriptionView() {
        int level = AppData.getInstance().getCityInfo().getCitywall();
        int maxLevel = AppData.getInstance().getCityInfo().getCityWall_MaxLv();
        if (level >= maxLevel - 1) {
            level = maxLevel - 1;
            ItemData item = getBuildingUpgradeItemData().get(level);
            TextView fromDefenseText = (TextView) detailView.findViewById(R.id.from_res_text1);
            float fromDenfense = item.getDefense() / 10.0f;
            fromDefenseText.setText(String.format("%1$s%%", String.valueOf(fromDenfense), "%"));
            TextView fromResurrectionText = (TextView) detailView.findViewById(R.id.from_res_text2);
            fromResurrectionText.setText(String.format("%1$d%%", item.getHeal(), "%"));
            TextView tvCostPerson = (TextView) detailView.findViewById(R.id.cost_person);
            // Population cost always comes from the current level's entry, in both branches.
            tvCostPerson.setText(mContext.getString(R.string.population_cost_text) + item.getPerson());
        } else {
            ItemData item = getBuildingUpgradeItemData().get(level);
            ItemData nextItem = getBuildingUpgradeItemData().get(level + 1);
            TextView fromDefenseText = (TextView) detailView.findViewById(R.id.from_res_text1);
            TextView toDefenseText = (TextView) detailView.findViewById(R.id.to_res_text1);
            float fromDenfense = item.getDefense() / 10.0f;
            float toDenfense = nextItem.getDefense() / 10.0f;
            fromDefenseText.setText(String.format("%1$s%%", String.valueOf(fromDenfense), "%"));
            toDefenseText.setText(String.format("%1$s%%", String.valueOf(toDenfense), "%"));
            TextView fromResurrectionText = (TextView) detailView.findViewById(R.id.from_res_text2);
            TextView toResurrectionText = (TextView) detailView.findViewById(R.id.to_res_text2);
            fromResurrectionText.setText(String.format("%1$d%%", item.getHeal(), "%"));
            toResurrectionText.setText(String.format("%1$d%%", nextItem.getHeal(), "%"));
            TextView tvCostPerson = (TextView) detailView.findViewById(R.id.cost_person);
            tvCostPerson.setText(mContext.getString(R.string.population_cost_text) + item.getPerson());
        }
    }

    private View getDetailView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.walls_detail_content, null);
        getHeaderView(view);
        return view;
    }

    protected void getHeaderView(View view) {
        // The header's description line also opens a popup with the same text when tapped.
        final View discriptionHeader = view.findViewById(R.id.top_layout);
        discriptionHeader.setBackgroundDrawable(null);
        TextView discription = (TextView) discriptionHeader.findViewById(R.id.discription);
        discription.setText(getDiscription());
        discriptionHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                DialogUtil.showBuildingPopTextInfo(discriptionHeader, dialogLayoutRoot, getDiscription());
            }
        });
    }

    private int getDiscription() {
        return R.string.walls_discription;
    }

    private View getTroopsStatusView() {
        // The troops view starts with an empty list; the real garrison arrives through
        // refreshTroopsList after an info reply. Its click listener opens hero selection.
        mTroopsStatusLayout = new HeroArmyViewV2(mContext, this, new ArrayList<HeroData>(), 4, 7,
             new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goHeroSelectListView();
            }
        });
        return mTroopsStatusLayout;
    }

    private void refreshTroopsList() {
        // Pushes the current list into the view, then re-evaluates whether the footer buttons are
        // enabled.
        mTroopsStatusLayout.refreshWithHeroList(mTroopsList);
        refreshFooter_btn();
    }

    private void goHeroSelectListView() {
        // Selection opens pre-filled with the current garrison. On confirm, an empty selection
        // only shows a toast. Otherwise the selection replaces mTroopsList and its ids are
        // snapshotted. Flow then moves to formation or back to the troops view, depending on the
        // formation switch.
        selectHeroView = AbsHeroSelectView.createHeroSelectView(this, mContext, mTroopsList, 4, 1);
        View footer = selectHeroView.getFooterView();
        flipperNext(selectHeroView, footer);
        footer.findViewById(R.id.pve_confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selectHeroView.getSelectedHero().isEmpty()) {
                    CloudAnalysisUitl.trackClickEvent("UI_Other", "HeroSelect", "Confirm", "Walls");
                    if (mTroopsList == null) {
                        mTroopsList = new ArrayList<HeroData>();
                    }
                    mTroopsList = selectHeroView.getSelectedHero();
                    refreshTroopsList();
                    mOriginalArray.clear();
                    for (HeroData data : mTroopsList) {
                        mOriginalArray.add(data.getHeroId());
                    }
                    if (AppData.getInstance().getSwitchData().isFormationEnable()) {
                        goHeroFormationView();
                    } else {
                        flipperBackAll();
                        mTroopsStatusLayout.openHeroSwitchButton();
                    }

                } else {
                    DialogUtil.showToast(R.string.please_select_hero_to_march_tips);
                }
            }
        });
        // Both footers are hidden while the selection page supplies its own footer through
        // flipperNext.
        detailInfoFooter.setVisibility(View.GONE);
        selectTroopsFooter.setVisibility(View.GONE);

    }

    @Override
    protected void onFlipperBack(View lastView) {
        super.onFlipperBack(lastView);
        // Returning from any page other than hero selection restores the troop footer. The detail
        // footer stays hidden because these pages are only reached from the garrison tab.
        if (!(lastView instanceof AbsHeroSelectView)) {
            selectTroopsFooter.setVisibility(View.VISIBLE);
        }

        detailInfoFooter.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {

        // Retreat sends the request right away; its result arrives as N_CITYWALL_STATION_RETREAT.
        if (v.getId() == R.id.retreat_hero_btn) {
            UMLogger.generalEventCountLog("Walls", "click_chetui");
            mCityWallLogic.csRetreatCityWallTroops();
        } else if (v.getId() == R.id.confirm_btn) {
            UMLogger.generalEventCountLog("Walls", "click_zhushou");
            // With reinforcements present, changing the garrison needs a confirmation, and
            // accepting it also closes the whole dialog.
            if (isHaveReInforce) {
                String tipMsg = CommonUtil.getStringName(R.string.continue_change_wall_soldier);
                DialogUtil.showConfrimAlert(tipMsg, Gravity.CENTER, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        changeCityWallSoldier();
                        dismiss();
                    }
                }, null, R.string.yes_label, R.string.no_label);
            } else {
                changeCityWallSoldier();
            }
        }
    }

    /**
     * Sends the garrison as two parallel arrays. For example, heroes 11 and 12 in formation slots
     * 1 and 2 are sent as [11,12,0,0] and [1,2,0,0]. Heroes past the fourth are not sent. The
     * reply comes back as N_CITYWALL_STATION.
     */
    private void changeCityWallSoldier() {
        if (mTroopsList == null) {
            mTroopsList = new ArrayList<>();
        }
        SFSArray heroAry = new SFSArray();
        SFSArray formationArray = new SFSArray();
        int size = mTroopsList.size();
        // Always send four slots; empty slots are sent as 0
        for (int i = 0; i < 4; i++) {
            if (size - 1 < i) {
                heroAry.addInt(0);
                formationArray.addInt(0);
            } else {
                heroAry.addInt(mTroopsList.get(i).getHeroId());
                formationArray.addInt(mTroopsList.get(i).getFormationIndex());
            }
        }
        // Analytics compares the ids snapshotted at selection with the list about to be sent.
        CommonUtil.checkSendXingCloudForFormation(mOriginalArray, mTroopsList);
        mCityWallLogic.csCityWallTroops(heroAry, formationArray);
    }

    @Override
    public void onCallBack(List<HeroData> data) {

    }

    /**
     * Retreat and confirm are both enabled only when the garrison list has at least one hero, so
     * an empty garrison cannot be sent from here.
     */
    private void refreshFooter_btn() {
        View retreat_hero_btn = selectTroopsFooter.findViewById(R.id.retreat_hero_btn);
        boolean hasTroops = (mTroopsList.size() > 0);
        retreat_hero_btn.setEnabled(hasTroops);
        selectTroopsFooter.findViewById(R.id.confirm_btn).setEnabled(hasTroops);
    }

    @Override
    protected boolean canBuildingUpgrade() {
        return true;
    }

    @Override
    protected int getBuildingUpgradeId() {
        return 31;
    }

    @Override
    protected int getBuildingUpgrade_MaxLV() {
        // Max level and per-level item data also drive the clamping in
        // refreshWallsDiscriptionView.
        return AppData.getInstance().getCityInfo().getCityWall_MaxLv();
    }

    @Override
    protected Map<Integer, ItemData> getBuildingUpgradeItemData() {
        return AppData.getInstance().getItemList().getCitywalls();
    }

    private void goHeroFormationView() {
        // Without heroes there is nothing to arrange, so no formation page is pushed.
        if (mTroopsList == null || mTroopsList.isEmpty()) {
            return;
        }
        HeroFormation formationView = new HeroFormation(mContext, mTroopsList);
        View footer = formationView.getFooterView();
        Button btn = (Button) footer.findViewById(R.id.confirm);
        btn.setText(R.string.confirm);
        flipperNext(formationView.getMainView(), footer);
        formationView.getFooterView().findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flipperBackAll();
                flipperBackAll();
                // Sorting by formation makes the send order in changeCityWallSoldier follow the
                // arranged positions before the troops view is redrawn.
                HeroData.sortByFormation(mTroopsList);
                refreshTroopsList();
                mTroopsStatusLayout.openHeroSwitchButton();
            }
        });
    }

    /**
     * Builds two rows of six equally weighted slot views, tagged with Integer 0 to 11.
     * configReinforceView finds each slot by that tag through findViewWithTag. The grid is hidden
     * until the first info reply.
     */
    private View getFriendsDefenseView() {
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        LinearLayout layout1 = new LinearLayout(mContext);
        layout1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout1.setOrientation(LinearLayout.VERTICAL);
        layout1.setGravity(Gravity.CENTER_HORIZONTAL);

        LinearLayout line1Layout = new LinearLayout(mContext);
        line1Layout.setGravity(Gravity.CENTER_VERTICAL);
        for (int i = 0; i < 6; i++) {
            final View itemView = inflater.inflate(R.layout.walls_friends_defense_item, null);
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            itemView.setTag(i);
            line1Layout.addView(itemView, params);
        }
        final LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout1.addView(line1Layout, params1);

        LinearLayout line2Layout = new LinearLayout(mContext);
        line2Layout.setGravity(Gravity.CENTER_VERTICAL);
        for (int i = 6; i < 12; i++) {
            final View itemView = inflater.inflate(R.layout.walls_friends_defense_item, null);
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            itemView.setTag(i);
            line2Layout.addView(itemView, params);
        }

        final LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout1.addView(line2Layout, params2);
        mReinforceView = layout1;
        mReinforceView.setVisibility(View.INVISIBLE);
        return layout1;
    }

    private void configReinforceView(final CityWallInfoData data) {
        // The empty message is set only when the troop list is non-null and empty. The grid is
        // still drawn below it.
        if (data.getTroopsList() != null && data.getTroopsList().isEmpty()) {
            setEmptyContent(mContext.getString(R.string.citywall_have_not_soldier));
        }
        final int reinforceCount = data.getReinforceList().size();
        mReinforceView.setVisibility(View.VISIBLE);
        for (int i = 0; i < 12; i++) {
            final View itemView = mReinforceView.findViewWithTag(i);
            final ImageView headIcon = (ImageView) itemView.findViewById(R.id.hero_icon);
            final TextView increaseText = (TextView) itemView.findViewById(R.id.increase);
            final TextView nameText = (TextView) itemView.findViewById(R.id.name);
            final View bgView = itemView.findViewById(R.id.hero_bg);

            // Slots below data.getSlot() are open, and the first reinforceCount of them show a
            // reinforcement. For example, with 4 slots and 2 reinforcements, tags 0–1 are filled,
            // 2–3 are blank and 4–11 are locked. Reinforcements beyond the slot count are not
            // shown.
            if (data.getSlot() > i) {
                bgView.setBackgroundResource(R.drawable.block_bg);
                if (reinforceCount > i) {
                    final CityWallInfoData.ReinforceData rData = data.getReinforceList().get(i);
                    headIcon.setVisibility(View.VISIBLE);
                    headIcon.setImageResource(CommonUtil.getHeroHeadIconId(rData.getHead()));
                    increaseText.setVisibility(View.VISIBLE);
                    increaseText.setText(new StringBuilder().append(rData.getAddition()).append("%").toString());
                    nameText.setVisibility(View.VISIBLE);
                    nameText.setText(rData.getName());
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogUtil.showConfrimAlert(R.string.map_reinforce_delete_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Deletion is keyed by the reinforcement's id, not by its slot
                                    // position.
                                    mCityWallLogic.csDeleteReinforce(rData.getId());
                                }
                            }, null);
                        }
                    });
                } else {
                    headIcon.setVisibility(View.INVISIBLE);
                    increaseText.setVisibility(View.INVISIBLE);
                    nameText.setVisibility(View.INVISIBLE);
                    // Clears any delete listener left from an earlier render in which this slot
                    // was filled.
                    itemView.setOnClickListener(null);
                }
            } else {
                increaseText.setVisibility(View.INVISIBLE);
                nameText.setVisibility(View.INVISIBLE);
                headIcon.setVisibility(View.INVISIBLE);
                bgView.setBackgroundResource(R.drawable.lockhero);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The confirm text is formatted with getSlot()*10 and 1; with 4 open slots
                        // that first argument is 40.
                        String confirmStr = mContext.getString(R.string.map_reinforce_expand_slot_confirm, data.getSlot() * 10, 1);
                        DialogUtil.showConfrimAlert(confirmStr, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mCityWallLogic.csBuyReinforceSlot();
                            }
                        }, null);
                    }
                });
            }
        }
    }

    private class WallsHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // An info reply replaces the garrison list with the server's and recomputes the
            // reinforcement flag. It then redraws each tab whose view already exists.
            if (msg.what == NotificationConst.N_CITYWALL_INFO) {
                CityWallInfoData data = (CityWallInfoData) msg.obj;
                mTroopsList = data.getTroopsList();
                refreshFooter_btn();
                if (data.getReinforceList().size() > 0) {
                    isHaveReInforce = true;
                } else {
                    isHaveReInforce = false;
                }
                if (mTroopsStatusLayout != null) {
                    refreshTroopsList();
                }
                if (mReinforceView != null) {
                    configReinforceView(data);
                }
                if (wallFortsTab != null) {
                    wallFortsTab.refresh();
                }
            } else if (msg.what == NotificationConst.N_CITYWALL_STATION) {
                // Result of sending the garrison: a status of 0 shows success, and any other
                // status is shown as an error message.
                int status = (Integer) msg.obj;
                refreshFooter_btn();
                if (status == 0) {
                    DialogUtil.showToast(R.string.an_status_ok);
                } else {
                    DialogUtil.showToastErrMsg(status);
                }
            } else if (msg.what == NotificationConst.N_CITYWALL_BUY_SLOT_SUCCESS) {
                // A successful slot purchase carries updated wall info, so only the reinforcement
                // grid is redrawn.
                if (mReinforceView != null) {
                    configReinforceView((CityWallInfoData) msg.obj);
                }
            } else if (msg.what == NotificationConst.N_CITYWALL_STATION_RETREAT) {
                // On a successful retreat, the garrison list is emptied in place or created. Every
                // hero whose status is 1 is reset to 0, and the global hero list is re-sorted. The
                // buttons are refreshed whatever the status.
                int status = (Integer) msg.obj;
                if (status == 0) {
                    DialogUtil.showToast(R.string.an_status_ok);
                    if (mTroopsList == null) {
                        mTroopsList = new ArrayList<>();
                    } else {
                        mTroopsList.clear();
                    }
                    refreshTroopsList();
                    for (HeroData hero : AppData.getInstance().getHeroList()) {
                        if (hero.getStatus() == 1) {
                            hero.setStatus(0);
                        }

                    }
                    AppData.getInstance().reSortHeroList();
                } else {
                    DialogUtil.showToastErrMsg(status);
                }
                refreshFooter_btn();
            }
        }
    }

    @Override
    protected String getBuildingDesp() {
        // Building key string passed up to the parent dialog.
        return "wall";
    }

}
