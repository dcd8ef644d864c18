/*
 * Builds a three-by-three formation grid whose box views are tagged with positions 1 to 9, places
 * the given heroes in the unlocked boxes, and lets the user move heroes by tapping. Each hero's
 * place lives in its HeroData formation index, which the constructor sets and swap rewrites, so
 * the hero objects passed in are changed in place. mLastSelectedBox holds the tag of the selected
 * box, or 0 for none, and drives both the selection border and the hero shown in HeroCardViewV3.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.data.HeroData;

import java.util.List;

public class HeroFormation implements View.OnClickListener {
	private View mainView;
	private View footerView;
	/**
	 * Tag of the selected box, from 1 to 9, or 0 when nothing is selected; findHeroByBoxIndex(0)
	 * finds no hero.
	 */
	private int mLastSelectedBox;
	private List<HeroData> mHeroList;
	private HeroCardViewV3 mHeroCardViewV3;
	
	/**-1表示显示锁的九宫格的格子**/
	private static int[] sDefaultFormationArray = {
		-1, 0, -1,
		105, 106, 107,
		-1, -2, -1,
	};
	/**
	 * Tags of the boxes that accept heroes, in the order heroes are first placed; hero i goes to
	 * sFreeIndex[i], so the list may hold at most five heroes.
	 */
	private static int[] sFreeIndex = {2, 4, 5, 6, 8};
	public HeroFormation(Context context, List<HeroData> list) {
		mHeroList = list;
		LayoutInflater inflater = LayoutInflater.from(context);
		mainView = inflater.inflate(R.layout.formation_content, null);
		LinearLayout boxLayout = (LinearLayout)mainView.findViewById(R.id.formation_9_box_root);
		mHeroCardViewV3 = (HeroCardViewV3)mainView.findViewById(R.id.HeroCardViewV3);
		mHeroCardViewV3.setCurrentMode(HeroCardViewV3.HERO_CARD_NO_HERO);
		for (int row = 2; row >= 0; row--) {
			LinearLayout child = new LinearLayout(context);
			child.setOrientation(LinearLayout.VERTICAL);
			for (int col = 1; col <= 3; col++) {
				View view = inflater.inflate(R.layout.formation_9_box_item, null);
				view.setOnClickListener(this);
				// Tags follow row * 3 + col, so boxes are created in the order 7, 8, 9, then 4, 5,
				// 6, then 1, 2, 3, each group stacked in its own vertical layout.
				view.setTag(row * 3 + col);
				ImageView imageview = (ImageView)view.findViewById(R.id.head);
				TextView text = (TextView)view.findViewById(R.id.index_text);
				ImageView lock = (ImageView)view.findViewById(R.id.lock);
				child.addView(view);
				// The array is read at tag - 1, so the -1 entries lock tags 1, 3, 7 and 9, which
				// are exactly the tags missing from sFreeIndex.
				if (sDefaultFormationArray[row * 3 + col -1 ] == -1) {
					lock.setVisibility(View.VISIBLE);
				}
				text.setVisibility(View.GONE);
			}
			boxLayout.addView(child);
		}
		
		for (int i = 0; i < mHeroList.size(); i++) {
			// For example, three heroes take boxes 2, 4 and 5 and show the numbers 1, 2 and 3.
			int tag = sFreeIndex[i];
			View view = mainView.findViewWithTag(tag);
			ImageView imageView =  (ImageView)view.findViewById(R.id.head);
			TextView textView =  (TextView)view.findViewById(R.id.index_text);
			@SuppressWarnings("unused")
			ImageView lock =  (ImageView)view.findViewById(R.id.lock);
			
			HeroData heroData = mHeroList.get(i);
			heroData.setFormationIndex(tag);
			imageView.setImageResource(CommonUtil.getHeroHeadIconId(heroData.getHeadImgId()));
			textView.setVisibility(View.VISIBLE);
			textView.setText(String.valueOf(i + 1));
		}
		
		footerView = inflater.inflate(R.layout.hero_formation_footer, null);
		if (!mHeroList.isEmpty()) {
			// The first hero starts selected and its card is shown; with an empty list nothing is
			// selected and refreshHeroDetail skips the card.
			mLastSelectedBox = mHeroList.get(0).getFormationIndex();
			View choosedBoxView = mainView.findViewWithTag(mLastSelectedBox);
			choosedBoxView.findViewById(R.id.select_border).setVisibility(View.VISIBLE);
		}
		
		refreshHeroDetail();
	}
	
	private void refreshHeroDetail() {
		if (mLastSelectedBox != 0) {
			HeroData heroData = findHeroByBoxIndex(mLastSelectedBox);
			mHeroCardViewV3.bindCardView(heroData, true);
		}
	}
	
	public View getMainView() {
		return mainView;
	}
	public String getTitle() {
		return "Formation";
	}
	public View getFooterView() {
		return this.footerView;
	}

	@Override
	public void onClick(View destView) {
		int tag = (Integer)destView.getTag();
		// Taps on boxes not listed in sFreeIndex are ignored.
		boolean inner = false;
		int len = sFreeIndex.length;
		for (int i = 0; i < len; i++) {
			if (sFreeIndex[i] == tag) {
				inner = true;
				break;
			}
		}
		if (inner) {
			HeroData destHero = findHeroByBoxIndex(tag);
			if (destHero!= null) {
				// Tapping a hero with nothing selected selects it, and tapping the selected box
				// again deselects it; any other tap falls through to a move.
				if (mLastSelectedBox == 0) {
					mLastSelectedBox = tag;
					destView.findViewById(R.id.select_border).setVisibility(View.VISIBLE);
					refreshHeroDetail();
					return;
				} else if (mLastSelectedBox == tag){
					mLastSelectedBox = 0;
					destView.findViewById(R.id.select_border).setVisibility(View.INVISIBLE);
					return;
				}
			}

			// With no selection resHero is null, so tapping an empty box does nothing. Otherwise
			// the selected hero moves to the tapped box, trading places with any hero there, and
			// the selection is cleared.
			HeroData resHero = findHeroByBoxIndex(mLastSelectedBox);
			View resView = mainView.findViewWithTag(mLastSelectedBox);
			
			if (resHero != null || destHero != null) {
				swap(resView, destView, resHero, destHero);
				// Recomputes every box's number and its visibility from the updated formation
				// indices.
				refreshIndexText();
				mLastSelectedBox = 0;
			}
			
		}
	}

	private void swap(View resView, View destView, HeroData resHero, HeroData destHero) {
		resView.findViewById(R.id.select_border).setVisibility(View.INVISIBLE);
		destView.findViewById(R.id.select_border).setVisibility(View.INVISIBLE);
		
		ImageView resHead = (ImageView)resView.findViewById(R.id.head);
		TextView resIndexText = (TextView)resView.findViewById(R.id.index_text);
		
		ImageView destHead = (ImageView) destView.findViewById(R.id.head);
		TextView destIndexText = (TextView)destView.findViewById(R.id.index_text);
		// Each hero's head image goes to the other view and its formation index becomes the other
		// view's tag; an empty side clears the image.
		if (destHero != null) {
			resHead.setImageResource(CommonUtil.getHeroHeadIconId(destHero.getHeadImgId()));
			destHero.setFormationIndex((Integer)resView.getTag());
			destIndexText.setVisibility(View.VISIBLE);
		} else {
			resHead.setImageDrawable(null);
			destIndexText.setVisibility(View.GONE);
		}
		
		if (resHero != null) {
			destHead.setImageResource(CommonUtil.getHeroHeadIconId(resHero.getHeadImgId()));
			resHero.setFormationIndex((Integer)destView.getTag());
			resIndexText.setVisibility(View.VISIBLE);
		} else {
			destHead.setImageDrawable(null);
			resIndexText.setVisibility(View.GONE);
		}

		
	}
	
	/**
	 * Linear search that returns the first hero with that index, or null.
	 */
	private HeroData findHeroByBoxIndex(int formationIndex) {
		HeroData result = null;
		for (HeroData item : mHeroList) {
			if (item.getFormationIndex() == formationIndex) {
				result = item;
				break;
			}
		}
		return result;
	}
	
	private void refreshIndexText() {
		int indexBackup = 1;
		// Numbers follow ascending box tag, not list order: heroes in boxes 8, 2 and 5 show 1 at
		// box 2, 2 at box 5 and 3 at box 8, and empty boxes hide the number.
		for (int i = 1; i <= 9; ++i) {
			HeroData hero = findHeroByBoxIndex(i);
			View heroBoxView = mainView.findViewWithTag(i);
			TextView indexTextView = (TextView)heroBoxView.findViewById(R.id.index_text);
			if (hero == null) {
				indexTextView.setVisibility(View.INVISIBLE);
			} else {
				indexTextView.setVisibility(View.VISIBLE);
				indexTextView.setText(String.valueOf(indexBackup++));
			}
		}
	}
}
