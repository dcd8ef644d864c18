/*
 * Builds the gem-merge screen: a bag grid of gems, a main-gem slot, and a smaller grid of
 * secondary gems to feed into the main gem. The first tap on a bag gem makes it the main gem;
 * later taps move valid gems into the secondary grid. Each move applies
 * GemItemDataHelper.mixtureGem to a clone of the main gem, so the slot previews the result, and
 * tapping a secondary gem undoes it. Confirm checks level limits and sends the main id and
 * secondary ids to DiamondExplorerLogic.csGemMixture. onMixtureSuccess copies the server's result
 * into the real main gem and plays an animation.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.lorvorix.empire.R;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.common.util.FormulaUtil;
import com.lorvorix.empire.common.view.AbsGridPagerView;
import com.lorvorix.empire.common.view.GemBagViewFactory;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.GemItemData;
import com.lorvorix.empire.data.GemItemDataHelper;
import com.lorvorix.empire.data.HeroData;
import com.lorvorix.empire.logic.DiamondExplorerLogic;

import java.util.List;

public class GemMergeView {
    private View mergeContentView;
    private View mergeFooterView;
    private AbsGridPagerView<GemItemData> mGemBagView;
    private AbsGridPagerView<GemItemData> mGemMixtureBagView;
    private View mMergeAniImage;
    private Context mContext;
    /**
     * The chosen gem itself, taken out of the bag; its stats change only in onMixtureSuccess.
     */
    private GemItemData mMainGem;
    private View mGemMainDescript;
    private View mGemMainContent;
    /**
     * Preview copy that mixtureGem and undoMixtureGem mutate; refreshMainGemView draws from it. It
     * is set and cleared together with mMainGem.
     */
    private GemItemData clonedMainGem;
    private DiamondExplorerLogic mLogic;
    private Button mSelectAllBtn;
    /**
     * Stays 0 until setMaxGemLevel is called, and 0 or less turns off the cap check in
     * doMixtureGems.
     */
    private int maxGemLevel;

    public GemMergeView(Context context, DiamondExplorerLogic logic) {
        mContext = context;
        mergeContentView = LayoutInflater.from(context).inflate(R.layout.gem_merge_content, null);
        mergeFooterView = LayoutInflater.from(context).inflate(R.layout.gem_merge_footer, null);
        
        mergeFooterView.findViewById(R.id.equip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HeroEquipDialog dlg = new HeroEquipDialog(mContext);
                dlg.show();
            }
        });
        mSelectAllBtn = (Button)mergeFooterView.findViewById(R.id.select_all);
        // Disabled until a main gem is chosen, because auto-selection needs a main gem to validate
        // against.
        mSelectAllBtn.setEnabled(false);
        mSelectAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<GemItemData> dataList = mGemBagView.getDataList();
                if (dataList != null) {
                    int len = dataList.size();
                    // Walks from the last index to the first, so a gem removed from the bag list
                    // at index i does not shift the indices still to visit. The loop stops as soon
                    // as the secondary grid reports full.
                    for (int i = len-1; i >= 0 ; i--) {
                        if (mGemMixtureBagView.isFull()) break;
                        if (checkCanAutoSelected(dataList.get(i))) {
                            doAddSecondaryGem(dataList.get(i));
                        }
                    }
                }
            }
        });
        
        mGemBagView = GemBagViewFactory.createGemBagView(2, 10, false,
                GemItemDataHelper.getComparator());
        FrameLayout gemBagContainer = (FrameLayout)mergeContentView
                .findViewById(R.id.bag_container);
        gemBagContainer.addView(mGemBagView.getMainView());
        mGemMixtureBagView = GemBagViewFactory.createWithNoneDataSet(2, 5);
        mGemMixtureBagView.hideIndicator();
        FrameLayout gemBuffContainer = (FrameLayout)mergeContentView
                .findViewById(R.id.gem_buff_container);
        View view = mGemMixtureBagView.getMainView();
        // Background removed so the secondary grid blends into its container.
        view.setBackgroundDrawable(null);
        gemBuffContainer.addView(view);

        mMergeAniImage = mergeContentView.findViewById(R.id.merge_ani_img);
        mGemMainDescript = mergeContentView.findViewById(R.id.gem_main_info);
        mGemMainContent = mergeContentView.findViewById(R.id.gem_main_content);
        // Tapping the main slot puts the main gem back in the bag, clears both references, returns
        // every secondary gem to the bag and disables select-all.
        mGemMainContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMainGem != null) {
                    mGemBagView.addData(mMainGem);
                    mMainGem = null;
                    clonedMainGem = null;
                    refreshMainGemView();
                    doClearSecondaryBagView();
                    mSelectAllBtn.setEnabled(false);
                }

            }
        });
        refreshMainGemView();

        mLogic = logic;
        mGemBagView.setOnItemClickListener(new AbsGridPagerView.OnPageItemClickListener<GemItemData>() {
            @Override
            public void onItemSelected(GemItemData data) {
            }

            @Override
            public void onClearSelectedItem() {
            }

            @Override
            public void onItemClick(AdapterView<?> arg0, View v, final GemItemData data) {
                if (data != null) {
                    // With a main gem set, a gem that passes validate goes to the secondary grid;
                    // an equipped one (heroid > 0) goes there only after the user confirms, and
                    // any other gem gets an error toast.
                    if (hasSetMainGem()) {
                        if (validate(mMainGem, data)) {
                            if (data.getHeroid() > 0) {
                                // 判断宝石是否装备
                                DialogUtil.showConfrimAlert(R.string.gem_merge_equiped_error,
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface arg0, int arg1) {
                                                doAddSecondaryGem(data);
                                            }
                                        }, null);
                            } else {
                                doAddSecondaryGem(data);
                            }

                        } else {
                            Toast.makeText(mContext, R.string.gem_merge_error, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } else {
                        // Without a main gem, item id 10301 is refused as main; any other tapped
                        // gem becomes the main gem.
                        if(data.getItemid() == 10301) {
                            Toast.makeText(mContext, R.string.exp_gem_merge_error, Toast.LENGTH_SHORT)
                            .show();
                        } else {
                            mMainGem = data;
                            // A clone keeps the preview changes off the real gem; the cast is
                            // needed because clone() returns Object.
                            clonedMainGem = (GemItemData)data.clone();
                            refreshMainGemView();
                            mGemBagView.removeData(data);
                            // Select-all is enabled only if the bag still holds gems once the main
                            // gem is removed.
                            if (mGemBagView.getDataList().size() > 0) {
                                mSelectAllBtn.setEnabled(true);
                            }
                        }
                    }
                }
            }
        });

        mGemMixtureBagView.setOnItemClickListener(new AbsGridPagerView.OnPageItemClickListener<GemItemData>() {

            @Override
            public void onItemSelected(GemItemData data) {
            }

            @Override
            public void onClearSelectedItem() {
            }

            @Override
            public void onItemClick(AdapterView<?> arg0, View v, GemItemData data) {
                if (data != null) {
                    doRemoveSecondaryGem(data);
                }
            }

        });

        mergeFooterView.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<GemItemData> dataList = mGemMixtureBagView.getDataList();
                if (dataList != null) {
                    boolean needConfirmAlert = false;
                    // A secondary gem with 5 stars whose item id is not 10301 triggers a
                    // confirmation before merging; with a null list nothing happens.
                    for (GemItemData item : dataList) {
                        if (item.getStar() == 5 && item.getItemid() != 10301) {
                            needConfirmAlert = true;
                            break;
                        }
                    }
                    if (needConfirmAlert) {
                        DialogUtil.showConfrimAlert(R.string.gem_merge_confirm1,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        doMixtureGems();
                                    }
                                }, null);
                    } else {
                        doMixtureGems();
                    }
                }
            }
        });
    }

    /**
     * Type 103 is always accepted; otherwise the secondary gem must not outrank the main gem.
     * Example with main 3★ Lv5: 3★ Lv6 gives false, 3★ Lv5 gives true, 2★ Lv9 gives true, 4★ Lv1
     * gives false.
     */
    protected boolean validate(GemItemData main, GemItemData sub) {
        if (sub.getType() == 103) {
            return true;
        }
        if (main.getStar() < sub.getStar()) {
            return false;
        } else {
            if (main.getStar() == sub.getStar() && main.getLevel() < sub.getLevel()) {
                return false;
            }
        }

        return true;
    }

    public void setMaxGemLevel(int level) {
        maxGemLevel = level;
    }

    /**
     * Everything except the empty state is read from clonedMainGem, so the slot shows the
     * previewed merge result. The clone must be non-null whenever mMainGem is.
     */
    protected void refreshMainGemView() {
        ImageView mainGem = (ImageView)mGemMainContent.findViewById(R.id.gem_main);
        ImageView gemBgImage = (ImageView)mGemMainContent.findViewById(R.id.gem_bg_img);
        ImageView gemEquiped = (ImageView)mGemMainContent.findViewById(R.id.gem_equiped);
        TextView level = (TextView)mGemMainContent.findViewById(R.id.gem_level);
        ProgressBar exp = (ProgressBar)mGemMainContent.findViewById(R.id.gem_exp);

        TextView gemName = (TextView)mGemMainDescript.findViewById(R.id.gem_name);
        RatingBar gemStar = (RatingBar)mGemMainDescript.findViewById(R.id.gem_star);
        TextView gemDesc1 = (TextView)mGemMainDescript.findViewById(R.id.gem_desc_1);
        TextView gemDesc2 = (TextView)mGemMainDescript.findViewById(R.id.gem_desc_2);
        TextView gemHero = (TextView)mGemMainDescript.findViewById(R.id.gem_hero);
        if (mMainGem == null) {
            mainGem.setImageDrawable(null);
            level.setText("");
            exp.setProgress(0);

            gemName.setVisibility(View.INVISIBLE);
            gemStar.setVisibility(View.INVISIBLE);
            gemDesc1.setVisibility(View.INVISIBLE);
            gemDesc2.setVisibility(View.INVISIBLE);
            gemHero.setVisibility(View.INVISIBLE);
            gemEquiped.setVisibility(View.INVISIBLE);
            gemBgImage.setVisibility(View.INVISIBLE);
        } else {
            mainGem.setImageResource(GemItemDataHelper.getDrawableResId(clonedMainGem
                    .getType(), clonedMainGem.getStar()));
            level.setText("Lv." + clonedMainGem.getLevel());
            exp.setProgress(getPercentage(clonedMainGem));

            gemName.setText(GemItemDataHelper.getGemName(clonedMainGem.getType(), clonedMainGem.getStar()));
            gemStar.setRating(clonedMainGem.getStar());
            gemDesc1.setText(GemItemDataHelper.getGemDescript1(clonedMainGem.getType(), clonedMainGem.getValue()));
            gemDesc2.setText(GemItemDataHelper.getGemDescript2(clonedMainGem.getType(), clonedMainGem.getItemid()));
            if (clonedMainGem.getHeroid() > 0) {
                gemHero.setText(GemItemDataHelper.getGemHeroName(clonedMainGem.getHeroid()));
                gemEquiped.setVisibility(View.VISIBLE);
            } else {
                gemHero.setText("");
                gemEquiped.setVisibility(View.INVISIBLE);
            }
            // Only types 101 and 102 set a background image; for any other type the image is left
            // as it was, though it is still made visible below.
            if (clonedMainGem.getType() == 101) {
                gemBgImage.setImageResource(R.drawable.diamond_bg_attack);
            }
            else if (clonedMainGem.getType() == 102) {
                gemBgImage.setImageResource(R.drawable.diamond_bg_defense);
            }

            gemName.setVisibility(View.VISIBLE);
            gemStar.setVisibility(View.VISIBLE);
            gemDesc1.setVisibility(View.VISIBLE);
            gemDesc2.setVisibility(View.VISIBLE);
            gemHero.setVisibility(View.VISIBLE);
            gemBgImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Integer percent of the current level's experience, multiplying before dividing to keep
     * precision. Example: exp 30 and expToNextLevel 120 give 3000 / 120 = 25. A zero
     * expToNextLevel throws ArithmeticException.
     */
    private int getPercentage(GemItemData gem) {
        int curExp = gem.getExp();
        float modulus = FormulaUtil.getGemStarModulus(gem.getStar());
        int expToNextLevel = FormulaUtil.getGemExpOnCurrentLevel(modulus, gem.getLevel());
        return curExp * 100 / expToNextLevel;
    }

    protected boolean hasSetMainGem() {
        return mMainGem != null;
    }

    public void onOpen() {
        mGemBagView.onOpen();
    }

    public void onClose() {
        mGemBagView.onClose();
    }

    public View getMainView() {
        return mergeContentView;
    }

    public View getFooterView() {
        return mergeFooterView;
    }
    
    /**
     * Unlike a manual tap, which asks for confirmation, auto-selection skips equipped gems even
     * when they pass validate. It also requires a main gem.
     */
    private boolean checkCanAutoSelected(GemItemData data) {
        boolean canAutoSelected = mMainGem != null && validate(mMainGem, data);
        // 判断宝石是否装备
        if (data.getHeroid() > 0) {
            canAutoSelected = false;
        }
        return canAutoSelected;
    }

    private void doAddSecondaryGem(GemItemData data) {
        // The bag removal and the preview change happen only when the secondary grid accepts the
        // gem, so a gem is never in both grids.
        if (mGemMixtureBagView.addData(data)) {
            mGemBagView.removeData(data);
            GemItemDataHelper.mixtureGem(clonedMainGem, data);
            refreshMainGemView();
            if (mGemBagView.getDataList().size() > 0) {
                mSelectAllBtn.setEnabled(true);
            } else {
                mSelectAllBtn.setEnabled(false);
            }
        }
    }

    private void doRemoveSecondaryGem(GemItemData data) {
        mGemMixtureBagView.removeData(data);
        mGemBagView.addData(data);
        // Reverses the preview change made when the gem was added, then select-all follows whether
        // the bag still has gems.
        GemItemDataHelper.undoMixtureGem(clonedMainGem, data);
        refreshMainGemView();
        if (mGemBagView.getDataList().size() > 0) {
            mSelectAllBtn.setEnabled(true);
        } else {
            mSelectAllBtn.setEnabled(false);
        }
    }
    
    /**
     * Moves gems back without undoMixtureGem; both callers null clonedMainGem first, so the
     * preview is discarded anyway.
     */
    private void doClearSecondaryBagView() {
        while(mGemMixtureBagView.getGemNums() > 0) {
            GemItemData data = mGemMixtureBagView.removeDataAt(0);
            mGemBagView.addData(data);
        }
    }

    /**
     * Three guards come before sending: an empty secondary grid, a previewed level above
     * maxGemLevel (example: Lv12 with cap 10 shows an alert and sends nothing), and an equipped
     * main gem whose previewed level would pass its hero's level. If the hero is not found in
     * AppData's list, the hero check is skipped.
     */
    private void doMixtureGems() {
        if (mGemMixtureBagView.getDataList() == null || mGemMixtureBagView.getDataList().isEmpty()) {
            return;
        }
        // 进行二次validate
        if (clonedMainGem != null && maxGemLevel > 0 && clonedMainGem.getLevel() > maxGemLevel) {
            DialogUtil.showConfrimAlertDlg(R.string.gem_merge_error_exceed_max_level);
            return;
        }
        // 已装备的宝石等级不能超过其英雄等级
        if(clonedMainGem.getHeroid() > 0) {
            HeroData heroData = null;
            for(HeroData hero : AppData.getInstance().getHeroList()) {
                if(hero.getHeroId() == clonedMainGem.getHeroid()) {
                    heroData = hero;
                    break;
                }
            }
            if(heroData != null && clonedMainGem.getLevel() > heroData.getLevel()) {
                DialogUtil.showConfrimAlertDlg(R.string.equip_status_err_1);
                return;
            }
        }
        // Collects the secondary ids, leaving out any id equal to the main gem's; such a case is
        // logged as an analytics event instead.
        ISFSArray idList = new SFSArray();
        List<GemItemData> dataList = mGemMixtureBagView.getDataList();
        for (GemItemData item : dataList) {
            if (item.getId() == mMainGem.getId()) {
                CloudAnalysisUitl.trackClickEvent("UI_Menu", "GemMerge", "MergeBtnClick","MixtureGemIdError");
            } else {
                idList.addInt(item.getId());
            }
        }
        // The secondary gems stay in their grid until onMixtureSuccess clears it.
        mLogic.csGemMixture(mMainGem.getId(), idList);
        CloudAnalysisUitl.trackClickEvent("UI_Menu", "GemMerge", "MergeBtnClick");
    }

    /**
     * Only exp, level and value are copied from the server's gem, and then the clone is rebuilt so
     * the preview matches. The consumed secondary gems are dropped from the grid rather than
     * returned to the bag. The animation hides itself after 1500 ms.
     */
    public void onMixtureSuccess(GemItemData newGem) {
        mMainGem.setExp(newGem.getExp());
        mMainGem.setLevel(newGem.getLevel());
        mMainGem.setValue(newGem.getValue());
        clonedMainGem = (GemItemData)mMainGem.clone();
        refreshMainGemView();
        mGemMixtureBagView.getDataList().clear();
        mGemMixtureBagView.invalidate();

        mMergeAniImage.setVisibility(View.VISIBLE);
        mMergeAniImage.setBackgroundResource(R.drawable.ani_gem_merge);
        AnimationDrawable aniDrawable = (AnimationDrawable)mMergeAniImage.getBackground();
        aniDrawable.start();
        mMergeAniImage.postDelayed(new Runnable() {

            @Override
            public void run() {
                mMergeAniImage.setBackgroundDrawable(null);
                mMergeAniImage.setVisibility(View.INVISIBLE);
            }
        }, 1500);
    }

    /**
     * Does nothing when no main gem is set; otherwise it returns all gems to the bag but leaves
     * the select-all button's state unchanged.
     */
    public void resetView() {
        if (mMainGem != null) {
            mGemBagView.addData(mMainGem);
            mMainGem = null;
            clonedMainGem = null;
            refreshMainGemView();
            doClearSecondaryBagView();
        }
    }
}
