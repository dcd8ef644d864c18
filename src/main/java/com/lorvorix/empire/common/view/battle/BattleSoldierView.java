/*
 * Draws one troop on the battle screen. It holds a soldier image, count and level labels, a
 * floating damage number, a hit-effect overlay and an optional animated cast-iron background and
 * point. The constructor builds every child, picks drawables by troop type or boss leader, and
 * sums animation frame times into the timing fields. onMeasure and onLayout then mirror the
 * placement by side. A battle driver calls start, attack, defense and reset; attack and defense
 * return how many milliseconds they run so the caller can schedule the next step. All later
 * changes are queued with postDelayed on this view.
 */
package com.lorvorix.empire.common.view.battle;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.manager.GameMusic;
import com.lorvorix.empire.common.util.FormulaUtil;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.BattleData;

public class BattleSoldierView extends ViewGroup {
	private static final String TAG = "BattleSoldierView";
	/**
	 * Source of type, count, leader, castIronLevel and grid indices for every other member.
	 */
	BattleData.Troops mTroops;
	
	private AnimationDrawable soldierStandAniDrawable, soldierAttackAniDrawable;
	private AnimationDrawable soldierHitEffectDrawable;
	private Drawable soldierHurtDrawable;
	private ImageView soldierImage, hurtEffect, mCastIronBgImage,mCastIronPointImage;
	private AnimationDrawable mCastIronBgAniDrawable, mCastIronPointAniDrawable;
	private TextView troopsCountText, troopsLvText, hpText;
	
	/**
	 * Takes 0 or 1 here: side 1 mirrors the soldier image, side 0 mirrors the hit effect, and the
	 * two place labels and cast iron on opposite edges.
	 */
	private int mSide;
	/**
	 * timeMove stays 0 unless the type moves to its target; timeAttack and timeHitEffect are sums
	 * of frame durations set once in initWithTroops.
	 */
	private int timeMove, timeAttack, timeHurt, timeHitEffect;
	private static final int TIME_MOVE = 200;
	private static final int TIME_HURT = 800;
	private static final int TIME_CRITICAL = 1000;
	/**
	 * Set at the end of initWithTroops; the offsets are the extra width and height the cast-iron
	 * background adds around the soldier.
	 */
	private int castOffsetX, castOffsetY, castBgWidth, castBgHeight;
	
	public BattleSoldierView(Context context, BattleData.Troops troops, int gridIndex, int side) {
		super(context);
		System.gc();
		
		initWithTroops(context, side, troops, gridIndex);
	}

	private void slash(int tag)
    {
    }
	
	private void initWithTroops(Context context, int side, BattleData.Troops troops, int gridIndex)
    {
        mSide = side;   
        mTroops = troops;
        
        // With no leader, the level label is built from 4.
        String strTroopsLv = FormulaUtil.addVlue(4);
        if (troops.getLeader() != null)
        	strTroopsLv = FormulaUtil.addVlue(troops.getLeader().troopsLevel);
        
        //铸铁背景
        mCastIronBgImage = new ImageView(context);
        mCastIronBgAniDrawable = (AnimationDrawable) context.getResources().getDrawable(R.drawable.ani_cast_iron_b);
        mCastIronBgImage.setImageDrawable(mCastIronBgAniDrawable);
        mCastIronBgImage.setVisibility(View.INVISIBLE);
        // Added before the soldier so it draws beneath it; the point image is added after the
        // soldier so it draws on top.
        addView(mCastIronBgImage);
        
        //铸铁点
        mCastIronPointImage = new ImageView(context);
        mCastIronPointAniDrawable = (AnimationDrawable) context.getResources().getDrawable(R.drawable.ani_cast_iron_p);
        mCastIronPointImage.setImageDrawable(mCastIronPointAniDrawable);
        mCastIronPointImage.setVisibility(View.INVISIBLE);
        
        // Both cast-iron images appear and animate 500 ms later only if the troop's level reaches
        // the city's minimum; otherwise they stay invisible.
        if (troops.castIronLevel >= AppData.getInstance().getCityInfo().getCastIronMinAniLevel())
        {
	        mCastIronBgImage.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mCastIronBgImage.setVisibility(View.VISIBLE);
					mCastIronBgAniDrawable.start();
					
					mCastIronPointImage.setVisibility(View.VISIBLE);
					mCastIronPointAniDrawable.start();
				}
			}, 500);
        }
        
        // Only types 1 and 2 walk to the target; for every other type timeMove stays 0 and the
        // attack plays in place.
        if( mTroops.type == 1 || mTroops.type == 2) {
            timeMove = TIME_MOVE;
        }
        
        timeHurt = TIME_HURT;
        
        soldierAttackAniDrawable = (AnimationDrawable)context.getResources().getDrawable(getSoldierAttackDrawable(mTroops.type));
        int len = soldierAttackAniDrawable.getNumberOfFrames();
        
        // timeAttack becomes the full length of one pass of the attack animation, e.g. 4 frames of
        // 100 ms give 400.
        for( int i = 0; i < len; i++) {
            timeAttack += soldierAttackAniDrawable.getDuration(i);
        }
        
        soldierHurtDrawable = context.getResources().getDrawable(getSoldierHurtDrawable(mTroops.type));
        
        soldierImage = new ImageView(context);
        soldierImage.setImageResource(getSoldierStandDrawable(mTroops.type));
        // The stand resource must be an AnimationDrawable, or this cast fails.
        soldierStandAniDrawable = (AnimationDrawable) soldierImage.getDrawable();
        addView(soldierImage);
        addView(mCastIronPointImage);
        
        // Flips the soldier to face left. Scaling x by -1 mirrors around x = 0, and translating by
        // the frame width brings it back into view. For width 80, x 10 maps to -10 and then to 70.
        if( mSide == 1 ){
            Matrix mi = new Matrix();
            mi.postScale(-1, 1);
            mi.postTranslate(soldierStandAniDrawable.getMinimumWidth(), 0);
            soldierImage.setImageMatrix( mi );
            soldierImage.setScaleType(ImageView.ScaleType.MATRIX);
        }
        
        // The idle stand animation starts one second after construction.
        Handler delayHandler = new Handler(){};
        delayHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				soldierStandAniDrawable.start();
			}
		}, 1000);
        
        troopsCountText = new TextView(context);
        troopsCountText.setText(String.valueOf(troops.count));
        troopsCountText.setTextColor(Color.GREEN);
        troopsCountText.setTextSize(12);
        addView(troopsCountText);
        
        troopsLvText = new TextView(context);
        troopsLvText.setText(strTroopsLv);
        troopsLvText.setTextColor(Color.RED);
        troopsLvText.setTextSize(12);
        addView(troopsLvText);
        
        hpText = new TextView(context);
        hpText.setTextSize(18);
        hpText.setTextColor(Color.RED);
        hpText.setVisibility(View.INVISIBLE);
        addView(hpText);
        
        // Chosen from this troop's type here, but defense swaps in the attacker's effect.
        soldierHitEffectDrawable = (AnimationDrawable) context.getResources().getDrawable(getHitEffectDrawable(mTroops.type));
        hurtEffect = new ImageView(context);
        hurtEffect.setImageDrawable(soldierHitEffectDrawable);
        hurtEffect.setVisibility(View.INVISIBLE);
        addView(hurtEffect);
        
        // Mirrored on the side opposite to the soldier, so the effect faces the other way from the
        // side the soldier faces.
        if( mSide == 0 )
        {
            Matrix mi = new Matrix();
            mi.postScale(-1, 1);
            mi.postTranslate(soldierHitEffectDrawable.getMinimumWidth(), 0);
            hurtEffect.setImageMatrix(mi);
            hurtEffect.setScaleType(ImageView.ScaleType.MATRIX);
        }
        
        // timeHitEffect comes from this first drawable and is kept even after defense loads a
        // different effect.
        int hitEffectLen = soldierHitEffectDrawable.getNumberOfFrames();
        int hitEffectDuration = 0;
        for( int i = 0; i < hitEffectLen; i++) 
        {
            hitEffectDuration += soldierHitEffectDrawable.getDuration(i);
        }
        timeHitEffect = hitEffectDuration;
        
        // caculate cast iron width & height
        float fWidthRatio = (float) soldierStandAniDrawable.getMinimumWidth() / mCastIronBgAniDrawable.getMinimumWidth();
        castBgWidth = soldierStandAniDrawable.getMinimumWidth();
        castBgHeight = (int) (mCastIronBgAniDrawable.getMinimumHeight() * fWidthRatio);
        castOffsetX = (int) (castBgWidth * 0.25f);
        castOffsetY = (int) (castBgHeight * 0.25f);
    }
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's specs. The view is the stand frame plus the cast offsets, e.g. a
		// 100x120 frame with offsets 25,10 measures 125x130.
		int w = soldierStandAniDrawable.getMinimumWidth();
		int h = soldierStandAniDrawable.getMinimumHeight();
		troopsCountText.measure(100, 20);
		troopsLvText.measure(20, 20);
		soldierImage.measure(w, h);
		hpText.measure(120, 30);
		hurtEffect.measure(hurtEffect.getDrawable().getMinimumWidth(), hurtEffect.getDrawable().getMinimumHeight());
		
		// cast iron
		mCastIronBgImage.measure(castBgWidth, castBgHeight);
		mCastIronPointImage.measure(castBgWidth, castBgHeight);
		setMeasuredDimension(castOffsetX + w, castOffsetY + h);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0, top = 0;

		// On side 0 the soldier shifts right by castOffsetX, and the background sits at the
		// bottom-left, sticking out left and below. On side 1 the soldier stays at 0 and the
		// background hugs the bottom-right.
		if (mSide == 0) {
			left = castOffsetX;
			soldierImage.layout(left, top, left + soldierImage.getMeasuredWidth(), top + soldierImage.getMeasuredHeight());
			hurtEffect.layout(left, top, left + hurtEffect.getMeasuredWidth(), top + hurtEffect.getMeasuredHeight());
			
			// The count label is centred, then pushed 12 px plus a per-type margin toward the
			// troop's own side: left for side 0, right for side 1 at 283.
			left = (getWidth() - troopsCountText.getMeasuredWidth()) / 2 - 12 - getNameLeftMargin();
			top += getNameTopMargin();
			troopsCountText.layout(left, top, left
					+ troopsCountText.getMeasuredWidth(), top + troopsCountText.getMeasuredHeight());
			// The level label's bottom edge sits 5 px above the soldier's bottom, 16 px in from
			// the soldier's left on side 0 and 12 px in from its right on side 1.
			left = soldierImage.getLeft() + 16;
			top = soldierImage.getBottom() - 5;
			troopsLvText.layout(left, top - troopsLvText.getMeasuredHeight(), left + troopsLvText.getMeasuredWidth(), top);
			
			mCastIronBgImage.layout(0, getMeasuredHeight() -  mCastIronBgImage.getMeasuredHeight(), castBgWidth, getMeasuredHeight());
			mCastIronPointImage.layout(10, 15, castBgWidth + 10, castBgHeight + 15);
		}
		else {			
			soldierImage.layout(left, top, left + soldierImage.getMeasuredWidth(), top + soldierImage.getMeasuredHeight());
			hurtEffect.layout(left, top, left + hurtEffect.getMeasuredWidth(), top + hurtEffect.getMeasuredHeight());
			
			left = (getWidth() - troopsCountText.getMeasuredWidth()) / 2 + 12 + getNameLeftMargin();
			top += getNameTopMargin();
			troopsCountText.layout(left, top, left
					+ troopsCountText.getMeasuredWidth(), top + troopsCountText.getMeasuredHeight());
			
			top = soldierImage.getBottom() - 5;
			left = soldierImage.getRight() - troopsLvText.getMeasuredWidth() - 12;
			troopsLvText.layout(left, top - troopsLvText.getMeasuredHeight(), left + troopsLvText.getMeasuredWidth(), top);
			
			mCastIronBgImage.layout(getMeasuredWidth() - castBgWidth, getMeasuredHeight() - mCastIronBgImage.getMeasuredHeight(), getMeasuredWidth(), getMeasuredHeight());
			mCastIronPointImage.layout(getMeasuredWidth() - castBgWidth, 15, getMeasuredWidth(), castBgHeight + 15);
		}
		
		// The damage number is centred in the whole view on both sides.
		top = getHeight() / 2 - hpText.getMeasuredHeight() / 2;
		left = getWidth() / 2 - hpText.getMeasuredWidth() / 2;
		hpText.layout(left, top, left + hpText.getMeasuredWidth(), top + hpText.getMeasuredHeight());
	}

	/**
	 * Type 3 gives 18 px, type 2 gives 5 px, and every other type gives 0.
	 */
	private int getNameLeftMargin() {
		if (mTroops.type == 3)
			return 18;
		else if (mTroops.type == 2)
		{
			return 5;
		}

		return 0;
	}

	/**
	 * Type 1 gives 24 px, type 4 gives 22 px, and all others, type 3 included, give 8 px.
	 */
	private int getNameTopMargin() {
		if (mTroops.type == 1)
			return 24;
		else if (mTroops.type == 3)
			return 8;
		else if (mTroops.type == 4)
		{
			return 22;
		}

		return 8;
	}

	/**
	 * Slides in over 500 ms from 100 px off toward its own side, from the left for side 0 and from
	 * the right for side 1.
	 */
	public void start(){
        float xFrom = 0;
        if( mSide == 0 ) {
            xFrom=-100;
        }
        else{
        	xFrom=100;
        }
        
        TranslateAnimation a = new TranslateAnimation(xFrom, 0, 0, 0);
        a.setDuration(500);
        this.startAnimation(a);
    }
	
	/**
	 * x and y are the pixel offset to move by; the return value is the milliseconds until the
	 * troop is back in its stand pose.
	 */
	public int attack(final int gridIndex, int x, int y){
		return attackAni(gridIndex, x, y);
	}
	
	private int attackAni(final int gridIndex, final int x, final int y){
		soldierStandAniDrawable.stop();
		
		// Walks to (x, y) over timeMove, then runs a zero-distance translate at (x, y) so the view
		// stays there while attacking. Neither animation keeps its end state, so the view snaps
		// back when the hold ends. The hold is 200 ms longer than the attack.
		if(mTroops.type ==1 || mTroops.type ==2) {
            TranslateAnimation a = new TranslateAnimation(0, x, 0, y);
            a.setDuration(timeMove);
            this.startAnimation(a);
            
            final TranslateAnimation a1 = new TranslateAnimation(x, x, y, y);
            a1.setDuration(timeAttack+200);
			this.postDelayed(new Runnable() {

				@Override
				public void run() {
					BattleSoldierView.this.startAnimation(a1);
				}
			}, timeMove);
        }
        // For moving types the attack frames and sound start when the walk ends; for other types
        // they start at once. A leader heroType of 10000 picks the boss sound, and this reads the
        // leader with no null check.
        if( timeMove != 0) {        	
			postDelayed(new Runnable() {

				@Override
				public void run() {
					soldierImage.setImageDrawable(soldierAttackAniDrawable);
					soldierAttackAniDrawable.start();
					if( mTroops.getLeader().heroType == 10000 ){
						GameMusic.getInstance().playBossFire();
					}
					else{
						GameMusic.getInstance().playSfxBattleHurt();
					}
				}
			}, timeMove);
		}
        else{
        	soldierImage.setImageDrawable(soldierAttackAniDrawable);
			soldierAttackAniDrawable.start();
			if( mTroops.getLeader().heroType == 10000 ){
				GameMusic.getInstance().playBossFire();
			}
			else{
				GameMusic.getInstance().playSfxBattleHurt();
			}
		}
        // Restores the stand animation when the attack ends. For type 1 with a 400 ms attack, this
        // fires and returns at 600 ms, while the hold keeps the troop at the target until 800 ms.
        postDelayed(new Runnable() {
			
			@Override
			public void run() {
				soldierAttackAniDrawable.stop();
				soldierImage.setImageDrawable(soldierStandAniDrawable);
				soldierStandAniDrawable.start();
			}
		}, timeMove+timeAttack);		
		return timeMove+timeAttack;
	}

	/**
	 * data supplies the damage, hit kind and remaining count. type picks a hit effect only for 3
	 * or 4. The return is always TIME_HURT, 800 ms, even when a critical number floats for 1000
	 * ms.
	 */
	public int defense(final BattleData.BattleStep data, int type)	{
		float disX;
        // Recoils 10 px toward its own side over 800 ms, showing the single hurt frame, then snaps
        // back and returns to the stand animation.
        if( mSide == 0 ) {
        	disX=-10;
        }
        else{	
        	disX=10;
        }
        TranslateAnimation a = new TranslateAnimation(0, disX, 0, 0);
        a.setDuration(TIME_HURT);
        this.startAnimation(a);
        
        soldierStandAniDrawable.stop();
        soldierImage.setImageDrawable(soldierHurtDrawable);
        postDelayed(new Runnable() {
			
			@Override
			public void run() {
				soldierImage.setImageDrawable(soldierStandAniDrawable);
	            soldierStandAniDrawable.start();
			}
		}, TIME_HURT);
        
        long delayTime = TIME_HURT;
        hpText.setVisibility(View.VISIBLE);
        hpText.setText(String.valueOf(data.hurtHp));
        // The damage number rises 120 px while fading to half alpha; the set's duration overrides
        // both children.
        AnimationSet animation = new AnimationSet(false);
        TranslateAnimation translate = new TranslateAnimation(0, 0, 0, -120);
        AlphaAnimation alpha = new AlphaAnimation(1, 0.5f);
        animation.addAnimation(translate);
        animation.addAnimation(alpha);
        // critical hit
        if (data.hurtType == 3) {
        	hpText.getPaint().setFakeBoldText(true);
	        hpText.setTextSize(22);
	        hpText.setTextColor(Color.YELLOW);
	        animation.setDuration(TIME_CRITICAL);
        }
        else {        	
        	animation.setDuration(TIME_HURT);
        	hpText.getPaint().setFakeBoldText(false);
        	hpText.setTextSize(18);
	        hpText.setTextColor(Color.RED);
        }
        hpText.startAnimation(animation);
        // The number is hidden and the count updated at TIME_HURT, whatever the hit kind.
        postDelayed(new Runnable() {
			
			@Override
			public void run() {
				hpText.setVisibility(View.INVISIBLE);
				changeSoldierImage(data);
			}
		}, delayTime);
        
        // hit effect
        if (type == 3 || type == 4) {
	        hurtEffect.setVisibility(View.VISIBLE);
	        soldierHitEffectDrawable = (AnimationDrawable) getContext().getResources().getDrawable(getHitEffectDrawable(type));
	        hurtEffect.setImageDrawable(soldierHitEffectDrawable);
	        soldierHitEffectDrawable.start();
	        postDelayed(new Runnable() {
				
				@Override
				public void run() {
					soldierHitEffectDrawable.stop();
					hurtEffect.setVisibility(View.INVISIBLE);
				}
			}, timeHitEffect);
        }   
        
		return TIME_HURT;
	}

	/**
	 * A count of 0 hides the soldier, labels and cast iron but leaves the damage and hit-effect
	 * views alone; any other count just updates the label.
	 */
	private void changeSoldierImage(BattleData.BattleStep data) {
		int soldierCount = data.hurtCurrentTroopsCount;
        if(soldierCount==0)
        {
            troopsCountText.setVisibility(View.INVISIBLE);
            soldierImage.setVisibility(View.INVISIBLE);
            troopsLvText.setVisibility(View.INVISIBLE);
            mCastIronBgImage.setVisibility(View.INVISIBLE);
            mCastIronPointImage.setVisibility(View.INVISIBLE);
        }
        else
        {
            troopsCountText.setText(String.valueOf(soldierCount));
        }
	}
	
	/**
	 * Restores visibility and the starting count from mTroops. The cast iron comes back 500 ms
	 * later only when the level threshold is met.
	 */
	public void reset()
    {
        troopsCountText.setVisibility(View.VISIBLE);
        troopsCountText.setText(String.valueOf( mTroops.count));
        soldierImage.setVisibility(View.VISIBLE);
        troopsLvText.setVisibility(View.VISIBLE);
        if (mTroops.castIronLevel >= AppData.getInstance().getCityInfo().getCastIronMinAniLevel())
        {
	        mCastIronBgImage.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mCastIronBgImage.setVisibility(View.VISIBLE);
					mCastIronBgAniDrawable.start();
					
					mCastIronPointImage.setVisibility(View.VISIBLE);
					mCastIronPointAniDrawable.start();
				}
			}, 500);
        }
    }

	/**
	 * A leader heroType of 10000 overrides the troop type, so the leader must be non-null. Types
	 * outside 1 to 4 fall back to type 1. The attack and hurt lookups below follow the same rules.
	 */
	private int getSoldierStandDrawable(int iType) {
		int resId = R.drawable.battle_troop1_stand;
		if (mTroops.getLeader().heroType == 10000)
		{
			return R.drawable.battle_boss_dragon_stand;
		}
		
		switch(iType){
		case 1:
			resId = R.drawable.battle_troop1_stand;
			break;
		case 2:
			resId = R.drawable.battle_troop2_stand;
			break;
		case 3:
			resId = R.drawable.battle_troop3_stand;
			break;
		case 4:
			resId = R.drawable.battle_troop4_stand;
			break;			
		}
		return resId;
	}
	
	private int getSoldierAttackDrawable(int iType) {
		int resId = R.drawable.battle_troop1_attack;
		if (mTroops.getLeader().heroType == 10000)
		{
			return R.drawable.battle_boss_dragon_attack;
		}
		
		switch(iType){
		case 1:
			resId = R.drawable.battle_troop1_attack;
			break;
		case 2:
			resId = R.drawable.battle_troop2_attack;
			break;
		case 3:
			resId = R.drawable.battle_troop3_attack;
			break;
		case 4:
			resId = R.drawable.battle_troop4_attack;
			break;			
		}
		return resId;
	}
	
	private int getSoldierHurtDrawable(int iType) {
		int resId = R.drawable.troop1_2_0;
		if (mTroops.getLeader().heroType == 10000)
		{
			return R.drawable.boss_dragon_2_0;
		}
			
		switch(iType){
		case 1:
			resId = R.drawable.troop1_2_0;
			break;
		case 2:
			resId = R.drawable.troop2_2_0;
			break;
		case 3:
			resId = R.drawable.troop3_2_0;
			break;
		case 4:
			resId = R.drawable.troop4_2_0;
			break;			
		}
		return resId;
	}
	
	/**
	 * Only type 4 gives the stone effect; every other value falls back to the arrow effect.
	 */
	private int getHitEffectDrawable(int iType) {
		int resId = R.drawable.battle_arrow_effect;
		switch(iType){
		case 3:
			resId = R.drawable.battle_arrow_effect;
			break;
		case 4:
			resId = R.drawable.battle_stone_effect;
			break;			
		}
		return resId;
	}
	
	public int getTroopsType(){
		return mTroops.type;
	}
	
	public int get9GridIndex_Fighter() {
        return  mTroops.i9GridIndex;
    }
    
    public int get4Index_Fighter() {
        return  mTroops.i4Index;
    }
    
    /**
     * Matches the soldier's layout. On side 0 the soldier sits castOffsetX to the right inside
     * this view, so the offset is negated; on side 1 it is positive.
     */
    public int soldierOffsetX()
    {
    	if (mSide == 0)
		{
			return -castOffsetX;
		}
		else
		{
			return castOffsetX;
		}
    }
    
    /**
     * The same on both sides, because the cast background adds castOffsetY below the soldier
     * either way.
     */
    public int soldierOffsetY()
    {
    	return castOffsetY;
    }
}
