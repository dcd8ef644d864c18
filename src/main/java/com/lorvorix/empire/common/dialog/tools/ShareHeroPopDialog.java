/*
 * Pops up a read-only card for one hero: level, leadership, attack, defence, growth, stars, head
 * image, experience, troop levels and equipped gems. setMainArea inflates the layout, then
 * initCardView and initHeroRightView look up the views and build the gem grid. bindView fills
 * those views from the HeroData given to the constructor, and refreshGem_SkillInfo hands the same
 * data to the gem grid. The order matters: bindView and setCurrentMode use the views found by
 * initCardView, and the gem refresh needs the grid created in initHeroRightView. A null HeroData
 * shows the empty-card state.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.AbsLargeUIDialog;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.view.GemBagViewFactory;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.HeroData;
import com.lorvorix.empire.debug.DeviceUtil;

public class ShareHeroPopDialog extends AbsLargeUIDialog implements View.OnClickListener {

    private View heroView = null;
    // mHero holds the hero shown in the dialog, taken from mData.
    private HeroData mData = null;
    private HeroData mHero;
    private Context mContext = null;
    
    /**
     * These are the card modes for setCurrentMode. Within this class, bindView picks only
     * HAVE_HERO or NO_HERO.
     */
    public static int HERO_CARD_HAVE_HERO = 0;
    public static int HERO_CARD_LOCK_HERO = 1;
    public static int HERO_CARD_NO_HERO = 2;
    private int currentState;
    
    //UI setup
    private View bottomTroopLayout;
    private View hero_attack_defence_layout;
    private View hero_level_layout;
    private ProgressBar hero_exp_progressbar;
    private View mCardBg;
    
    private  GemBagViewFactory.HeroEquipGemGrids mGemGridView;
    
    public ShareHeroPopDialog(Context context, HeroData data) {
	super(context);
	this.mContext = context;
	mData = data;
    }
    
    
    private void initCardView() {
	View heroCardView = heroView.findViewById(R.id.share_hero_card_layout);
	
	mCardBg = heroCardView.findViewById(R.id.card_bg);
	
	hero_level_layout = heroCardView.findViewById(R.id.hero_level_layout) ;
	
	hero_exp_progressbar = (ProgressBar)heroCardView.findViewById(R.id.hero_exp_progressbar);
	
	bottomTroopLayout = heroCardView.findViewById(R.id.hero_troop_in_layout);
	
	hero_attack_defence_layout = heroCardView.findViewById(R.id.hero_attack_defence_layout);
    }
    
    private void initHeroRightView() {
	View rightView = heroView.findViewById(R.id.share_hero_jewel_layout);
	
	LinearLayout gem_grid_layout = (LinearLayout)rightView.findViewById(R.id.gem_grid_layout);
	// Init gem bag
        mGemGridView = GemBagViewFactory.createHeroEquipGemGrids(2, 3);
        mGemGridView.hideIndicator();
        mGemGridView.getMainView().setBackgroundDrawable(null);
        mGemGridView.setGridSize(CommonUtil.getDimenSize(R.dimen.hero_gem_bag_item_width), 
        	CommonUtil.getDimenSize(R.dimen.hero_gem_bag_item_height));
        LinearLayout.LayoutParams lpwwGrid = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mGemGridView.hideIndicator();
        mGemGridView.getMainView().setPadding(4, 0, 4, 0);
        // The negative top margin pulls the grid up 11 pixels toward the view above it.
        lpwwGrid.topMargin = -11;
        gem_grid_layout.addView(mGemGridView.getMainView(), lpwwGrid);
    }


    @Override
    protected int getLayoutBg() {
	return R.drawable.ui_bg_tip_b;
    }


    @Override
    protected void setMainArea(FrameLayout container) {
	heroView = LayoutInflater.from(mContext).inflate(R.layout.share_hero_info_dlg, null);
	
	// init all Hero UI and card view.
	initCardView();
	initHeroRightView();
	
	bindView();
	
	refreshGem_SkillInfo();
	container.addView(heroView);
    }
    
    /**
     * Needs heroView and the card fields, so it can run only after setMainArea has inflated and
     * looked them up. HAVE_HERO shows the level, the attack/defence row, the troop row and the exp
     * bar. Any other mode hides the first three and puts the unknown-hero background on the head
     * image.
     */
    public void setCurrentMode(int mode) {
	currentState = mode;
	ImageView heroImgView = (ImageView)heroView.findViewById(R.id.hero_head_big);
		
	if (currentState == HERO_CARD_HAVE_HERO) {
		hero_level_layout.setVisibility(View.VISIBLE);
		
		hero_attack_defence_layout.setVisibility(View.VISIBLE);
		
		bottomTroopLayout.setVisibility(View.VISIBLE);
		
		hero_exp_progressbar.setVisibility(View.VISIBLE);	
	} else {
		hero_attack_defence_layout.setVisibility(View.INVISIBLE);
		
		hero_level_layout.setVisibility(View.INVISIBLE);
		
		
		bottomTroopLayout.setVisibility(View.INVISIBLE);
		heroImgView.setBackgroundResource(R.drawable.bha_unknow);
	}
		
	// set hero icon and border
	if (currentState != HERO_CARD_LOCK_HERO) {
		heroImgView.setImageDrawable(null);
	} else {
		heroImgView.setImageResource(R.drawable.lockhero_big);
	}
    }
    
    private void bindView() {
	if(mData == null) {
		setCurrentMode(HERO_CARD_NO_HERO);	
	} else {
		setCurrentMode(HERO_CARD_HAVE_HERO);
		mHero = mData;
		TextView mHeroLevel = (TextView) heroView.findViewById(R.id.hero_level_text);
		mHeroLevel.setText(String.valueOf(mHero.getLevel()));
		TextView mLeaderShip = (TextView) heroView.findViewById(R.id.hero_command_text);
		mLeaderShip.setText(String.valueOf(mHero.getLeadership()));
		TextView mAttack = (TextView) heroView.findViewById(R.id.hero_attack_text);
		mAttack.setText(String.valueOf(mHero.getAttack()));
		TextView mDefence = (TextView) heroView.findViewById(R.id.hero_defence_text);
		mDefence.setText(String.valueOf(mHero.getDefense()));
		TextView mGrowth = (TextView) heroView.findViewById(R.id.hero_grow_text);
		// With design data version 2 the growth row is hidden instead of filled; any other version
		// shows getTotalGrowth.
		if (AppData.getInstance().getSwitchData().getDesign_data_version() == 2) {
			LinearLayout growthLayout = (LinearLayout)heroView.findViewById(R.id.hero_grow_layout);
			growthLayout.setVisibility(View.INVISIBLE);
		} else {
			mGrowth.setText(String.valueOf(mHero.getTotalGrowth())); 
		}
		ImageView mHeroStar = (ImageView) heroView.findViewById(R.id.hero_star_big);
		// The star image is looked up by name; e.g. a 3-star hero uses the drawable named star3.
		mHeroStar.setImageResource(CommonUtil.getDrawableId("star"+mHero.getStar()));
		
		int icon = mHero.getHeadImgId();
		 
		
		ImageView mHeroHead = (ImageView) heroView.findViewById(R.id.hero_head_big);
		// The head icon replaces the unknown-hero background. setCurrentMode has already cleared
		// the image drawable, so the icon is what shows.
		mHeroHead.setBackgroundResource(CommonUtil.getHeroHeadIconId(icon));
		
		// Both values are cast to int, so any fraction is dropped; e.g. exp 150 with next 400
		// fills the bar 150/400.
		int exp = (int)mHero.getExp();
		int levelupExp = (int) mHero.getNextExp();
		hero_exp_progressbar.setMax(levelupExp);
		hero_exp_progressbar.setProgress(exp);
		
		// set troop 
		int troopType = mHero.getTrooptype();
		LinearLayout heroTroopType = (LinearLayout) heroView.findViewById(R.id.hero_troop_in_layout);
		String[] troopLevel = mHero.getTroopLevelString();
				
		// Assumes the troop layout has at least four children and getTroopLevelString at least
		// four entries. Every count is hidden first. Only the child at index troopType then shows
		// the troop count, and only when it is above 0; e.g. troopType 2 with 500 troops shows 500
		// under the third child.
		for (int i = 0; i < 4; i++) {
			View view = heroTroopType.getChildAt(i);
			TextView text = (TextView) view.findViewById(R.id.text);
			View mHeroTroopBlock = view.findViewById(R.id.hero_troops_block);
			TextView hero_troop_numbers = (TextView)view.findViewById(R.id.hero_troop_numbers);
			hero_troop_numbers.setVisibility(View.GONE);
			if(i == troopType && mHero.getTroopcount() > 0){
				int troopCount = mHero.getTroopcount();				
				hero_troop_numbers.setVisibility(View.VISIBLE);
				hero_troop_numbers.setText(String.valueOf(troopCount));	
			}
			
			
			text.setText(troopLevel[i]);	
		}
	}
    }
    @Override
    protected View getFooterView() {
	// Returns null, so this dialog supplies no footer view.
	return null;
    }
    

    @Override
    protected void setWinSize() {
    	// The window size is given as 470 x 355 hdpi pixels, converted by DeviceUtil to pixels for
    	// the current screen density, then applied to the window.
    	int sw_hdpi = 470;
        int sh_hdpi = 355;
 
        int sw = DeviceUtil.hdpiPixelsToScreenDpiPixels(sw_hdpi);
        int sh = DeviceUtil.hdpiPixelsToScreenDpiPixels(sh_hdpi);

        getWindow().setLayout(sw, sh);
    }
    
    @Override
    public void onClick(View v) {
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
	super.onDismiss(dialog);
    }
    
    private void refreshGem_SkillInfo() {
    	// Passes mData as it is, including null when no hero was given.
    	this.mGemGridView.setHeroData(mData);
    }
}
