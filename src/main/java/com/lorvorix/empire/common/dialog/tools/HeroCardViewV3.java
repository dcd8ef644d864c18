/*
 * Renders one hero as a large card. initlize inflates the card layout and caches its sections, and
 * bindCardView fills level, stats, stars, portrait, experience and troop rows from a HeroData.
 * setCurrentMode decides which sections are visible for a card with a hero, a locked slot or no
 * hero, and bindCardView calls it before filling in data. makeSelected only swaps the card
 * background between two drawables to mark selection.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.HeroData;

/**
 * Class for Hero fighter view card container.
 * 
 * This class is responsible for showing hero fighter view container.
 * 
 */
public class HeroCardViewV3 extends RelativeLayout implements View.OnClickListener{
	/**
	 * All of the possible view currentState of hero.
	 */
	public static int HERO_CARD_HAVE_HERO = 0, HERO_CARD_LOCK_HERO = 1, HERO_CARD_NO_HERO = 2;

	/**
	 * Hold the current currentState of this hero view card.
	 */
	private int currentState;

	/**
	 * Link to parent context.
	 */
	private Context mContext;

	/**
	 * Link to HeroData data declaration.
	 */
	private HeroData mHero;

	/**
	 * Link to progress Bar for current hero to level up.
	 */
	private ProgressBar hero_exp_progressbar;
	
	/**
	 * Hero level display.
	 */
	private View hero_level_layout;

	/**
	 * Sections cached by initlize so setCurrentMode can toggle them without new lookups.
	 */
	private View hero_attack_defence_layout;
	private View bottomTroopLayout;
	private View mCardBg;
	public HeroCardViewV3(Context context) {
		super(context);
		initlize(context);
	}

	public HeroCardViewV3(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initlize(context);
	}

	/**
	 * Initializing essentials UI items.
	 * 
	 * @param context
	 */
	private void initlize(Context context) {
		View mainView = View.inflate(context, R.layout.hero_big_card_view, null);
		mCardBg = mainView.findViewById(R.id.card_bg);
		hero_level_layout = mainView.findViewById(R.id.hero_level_layout);
		hero_exp_progressbar = (ProgressBar) mainView.findViewById(R.id.hero_exp_progressbar);
		this.bottomTroopLayout = mainView.findViewById(R.id.hero_troop_in_layout);
		this.hero_attack_defence_layout = mainView.findViewById(R.id.hero_attack_defence_layout);
		addView(mainView);
	}

	/**
	 * Clients can set the current view (on state) of this hero view.
	 * 
	 * @param mode (integer view state)
	 */
	public void setCurrentMode(int mode) {
		// Only HERO_CARD_HAVE_HERO shows the sections; any other state hides level, stats and
		// troops and sets the unknown-hero background, while the experience bar keeps the
		// visibility it already had.
		currentState = mode;
		ImageView heroImgView = ((ImageView) findViewById(R.id.hero_head_big));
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
		// A locked card draws the lock image over the background; other states clear the
		// foreground image so the background portrait or unknown-hero picture shows.
		if (currentState != HERO_CARD_LOCK_HERO)
			heroImgView.setImageDrawable(null);
		else
			heroImgView.setImageResource(R.drawable.lockhero_big);
	}


	/**
	 * Get the hero fighter data attached with this view.
	 * 
	 * @return Hero of useful data.
	 */
	public HeroData getHeroData() {
		return mHero;
	}

	/**
	 * Render card hero UI in this view.
	 * 
	 * @param data
	 * @param isShowTroopsNumber
	 */
	public void bindCardView(HeroData data,
			boolean isShowTroopsNumber) {
		// A null hero switches to the empty state; stat texts from an earlier bind stay in place
		// but are hidden.
		if (data == null) {
			// 未开启
			setCurrentMode(HERO_CARD_NO_HERO);
		} else {
			setCurrentMode(HERO_CARD_HAVE_HERO);
			mHero = data;
			TextView mHeroLevel = (TextView) findViewById(R.id.hero_level_text);
			mHeroLevel.setText(String.valueOf(mHero.getLevel()));

			TextView mLeaderShip = (TextView) findViewById(R.id.hero_command_text);
			mLeaderShip.setText(String.valueOf(mHero.getLeadership()));
			TextView mAttack = (TextView) findViewById(R.id.hero_attack_text);
			mAttack.setText(String.valueOf(mHero.getAttack()));
			TextView mDefence = (TextView) findViewById(R.id.hero_defence_text);
			mDefence.setText(String.valueOf(mHero.getDefense()));

			TextView mGrowth = (TextView) findViewById(R.id.hero_grow_text);
			// When the switch data reports design data version 2 the growth row is hidden;
			// otherwise it shows the hero's total growth.
			if(AppData.getInstance().getSwitchData().getDesign_data_version() == 2)
			{
				LinearLayout growthLayout = (LinearLayout) findViewById(R.id.hero_grow_layout);
				growthLayout.setVisibility(View.INVISIBLE);
			}
			else
			{
				mGrowth.setText(String.valueOf(mHero.getTotalGrowth()));
			}

			ImageView mHeroStar = (ImageView) findViewById(R.id.hero_star_big);
			// The star drawable is looked up by name, so a 3-star hero uses the drawable named
			// star3.
			mHeroStar.setImageResource(CommonUtil.getDrawableId("star"
					+ mHero.getStar()));
			
			int icon = mHero.getHeadImgId();
			ImageView mHeroHead = (ImageView) findViewById(R.id.hero_head_big);
			mHeroHead.setBackgroundResource(CommonUtil.getHeroHeadIconId(icon));
			
			// Both values are cast to int before use; with 150 exp and 400 needed for the next
			// level the bar shows 150 of 400, about 37 percent full.
			int exp = (int) mHero.getExp(); 
			int levelupExp = (int) mHero.getNextExp();
			hero_exp_progressbar.setMax(levelupExp);
			hero_exp_progressbar.setProgress(exp);
			
			int troopType = mHero.getTrooptype();
			LinearLayout heroTroopType = (LinearLayout) findViewById(R.id.hero_troop_in_layout);

			String[] troopLevel = mHero.getTroopLevelString();
			// Expects hero_troop_in_layout to have at least four children and getTroopLevelString
			// to return at least four entries; each row gets its troop level text.
			for (int i = 0; i < 4; i++) {
				View view = heroTroopType.getChildAt(i);
				TextView text = (TextView) view.findViewById(R.id.text);
				view.findViewById(R.id.hero_troops_block);
				TextView hero_troop_numbers = (TextView) view
						.findViewById(R.id.hero_troop_numbers);
				hero_troop_numbers.setVisibility(View.GONE);
				
				// The count appears only on the row whose index equals the hero's troop type, and
				// only when the count is above zero; for troop type 2 with 120 troops, only the
				// third row shows 120.
				if (i == troopType && mHero.getTroopcount() > 0) {

					int troopCount = mHero.getTroopcount();
					hero_troop_numbers.setVisibility(View.VISIBLE);
					hero_troop_numbers.setText(String.valueOf(troopCount));
				}
				text.setText(troopLevel[i]);
			}
		}
	}
	@Override
	public void onClick(View v) {
	}
	
	public void makeSelected(boolean flag){
		if(flag){
			// hero_big_card_bg2 marks the selected card and hero_big_card_bg the normal one.
			mCardBg.setBackgroundResource(R.drawable.hero_big_card_bg2);
		}else{
			mCardBg.setBackgroundResource(R.drawable.hero_big_card_bg);
		}
	}

}
