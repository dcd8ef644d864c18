/*
 * Static helpers for gems held as GemItemData: they map a type code and star, or a raw item id, to
 * a drawable or a localized string, and they move experience between gems. mixtureGem folds a
 * source gem's total experience into a target, raising its level and adding the design's growth to
 * its value for each level gained. undoMixtureGem walks the same steps backwards. Both read the
 * target's GemDesignData from AppData by item id, and the string helpers need GameContext to hold
 * an activity so they can reach Resources. The remaining helpers filter, sort and summarize gem
 * and hero lists.
 */
package com.lorvorix.empire.data;

import android.content.res.Resources;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.util.FormulaUtil;
import com.lorvorix.empire.data.xml.GemDesignData;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class GemItemDataHelper {
	/**
	 * Type codes compared against GemItemData.getType() and the type arguments below; the
	 * experience type has no star variants, and when it is fed into another gem it counts as its
	 * design's fixed experience.
	 */
	public static final int GEM_TYPE_ATTACK = 101;
	public static final int GEM_TYPE_DEFENCE = 102;
	public static final int GEM_TYPE_EXP = 103;
	public static final int GEM_TYPE_LEADERSHIP = 104;
	
	/**
	 * Stars outside 1 to 5 fall back to the star-1 drawable of the same type, and the experience
	 * type ignores star. Any unknown type gets the star-1 attack drawable, so every path assigns a
	 * resource id.
	 */
	public static int getDrawableResId(int type, int star) {
		int resId;
		if (type == GEM_TYPE_ATTACK) { // 攻
			switch (star) {
			case 1:
				resId = R.drawable.gem_attack_1;
				break;
			case 2:
				resId = R.drawable.gem_attack_2;
				break;
			case 3:
				resId = R.drawable.gem_attack_3;
				break;
			case 4:
				resId = R.drawable.gem_attack_4;
				break;
			case 5:
				resId = R.drawable.gem_attack_5;
				break;
			default:
				resId = R.drawable.gem_attack_1;
				break;
			}

		} else if (type == GEM_TYPE_DEFENCE) { // 防
			switch (star) {
			case 1:
				resId = R.drawable.gem_defence_1;
				break;
			case 2:
				resId = R.drawable.gem_defence_2;
				break;
			case 3:
				resId = R.drawable.gem_defence_3;
				break;
			case 4:
				resId = R.drawable.gem_defence_4;
				break;
			case 5:
				resId = R.drawable.gem_defence_5;
				break;
			default:
				resId = R.drawable.gem_defence_1;
				break;
			}

		} else if (type == GEM_TYPE_EXP) { // 经
			resId = R.drawable.gem_exp;
		} else if (type == GEM_TYPE_LEADERSHIP) {
			switch (star) {
			case 1:
				resId = R.drawable.gem_leader_1;
				break;
			case 2:
				resId = R.drawable.gem_leader_2;
				break;
			case 3:
				resId = R.drawable.gem_leader_3;
				break;
			case 4:
				resId = R.drawable.gem_leader_4;
				break;
			case 5:
				resId = R.drawable.gem_leader_5;
				break;
			default:
				resId = R.drawable.gem_leader_1;
				break;
			}

		} else { // 其它
			resId = R.drawable.gem_attack_1;
		}
		return resId;
	}
	
	/**
	 * Looks up a localized name for attack, defence and leadership gems only. A star outside 1 to
	 * 5 yields an empty string, while the experience type or an unknown type yields null, so
	 * callers must handle both.
	 */
	public static String getGemName(int type, int star) {
		String description = null;
		Resources res = GameContext.getActivityInstance().getResources();
		if (type == GEM_TYPE_ATTACK) { // 攻
			switch (star) {
			case 1:
				description = res.getString(R.string.gem_attack_1);
				break;
			case 2:
				description = res.getString(R.string.gem_attack_2);
				break;
			case 3:
				description = res.getString(R.string.gem_attack_3);
				break;
			case 4:
				description = res.getString(R.string.gem_attack_4);
				break;
			case 5:
				description = res.getString(R.string.gem_attack_5);
				break;
			default:
				description = "";
			}

		} else if (type == GEM_TYPE_DEFENCE) { // 防
			switch (star) {
			case 1:
				description = res.getString(R.string.gem_defend_1);
				break;
			case 2:
				description = res.getString(R.string.gem_defend_2);
				break;
			case 3:
				description = res.getString(R.string.gem_defend_3);
				break;
			case 4:
				description = res.getString(R.string.gem_defend_4);
				break;
			case 5:
				description = res.getString(R.string.gem_defend_5);
				break;
			default:
				description = "";
			}
		} 
		else if (type == GEM_TYPE_LEADERSHIP) {
			switch (star) {
			case 1:
				description = res.getString(R.string.gem_leader_1);
				break;
			case 2:
				description = res.getString(R.string.gem_leader_2);
				break;
			case 3:
				description = res.getString(R.string.gem_leader_3);
				break;
			case 4:
				description = res.getString(R.string.gem_leader_4);
				break;
			case 5:
				description = res.getString(R.string.gem_leader_5);
				break;
			default:
				description = "";
			}
		}
		return description;
	}
	
	/**
	 * Formats value into the type's first description string; returns null for the experience type
	 * and for unknown types.
	 */
	public static String getGemDescript1(int type, int value) {
		String descript = null;
		Resources res = GameContext.getActivityInstance().getResources();
		if (type == GEM_TYPE_ATTACK) { // 攻
			descript = res.getString(R.string.gem_attack_desc_1, value);
		} else if (type == GEM_TYPE_DEFENCE) { // 防
			descript = res.getString(R.string.gem_defend_desc_1, value);
		} else if (type == GEM_TYPE_LEADERSHIP) {
			descript = res.getString(R.string.gem_leader_desc_1, value);
		} 
		return descript;
	}
	
	
	/**
	 * Unlike getGemDescript1, the number shown is the per-level growth read from the GemDesignData
	 * for itemId. The design lookup runs before the type check, so it happens even when no branch
	 * matches and null is returned.
	 */
	public static String getGemDescript2(int type, int itemId) {
		String descript = null;
		Resources res = GameContext.getActivityInstance().getResources();
		GemDesignData data = AppData.getInstance().getGemDesignData().get(itemId);
		if (type == GEM_TYPE_ATTACK) { // 攻
			int attackGrowth = data.getAttackGrowth();
			descript = res.getString(R.string.gem_attack_desc_2, attackGrowth);
		} else if (type == GEM_TYPE_DEFENCE) { // 防
			int defendGrowth = data.getDefenseGrowth();
			descript = res.getString(R.string.gem_defend_desc_2, defendGrowth);
		} else if (type == GEM_TYPE_LEADERSHIP) {
			int leaderGrowth = data.getLeadershipGrowth();
			descript = res.getString(R.string.gem_leader_desc_2, leaderGrowth);
		} 
		return descript;
	}
	
	/**
	 * Linear scan of the hero list: the first hero with a matching id wins, and an empty string
	 * comes back when none matches.
	 */
	public static String getGemHeroName(int heroId) {
		String heroName = "";
		List<HeroData> heroList = AppData.getInstance().getHeroList();
		for (HeroData data : heroList) {
			if (data.getHeroId() == heroId) {
				heroName = data.getName();
				break;
			}
		}
		return heroName;
	}

	/**
	 * Experience gems contribute their design's fixed exp. Other gems contribute their whole
	 * accumulated exp through FormulaUtil.getGemAllExp, so feeding in a levelled gem passes on
	 * everything spent on it.
	 */
	public static void mixtureGem(GemItemData dst, GemItemData src) {
		int src_exp;
		if (src.getType() == GEM_TYPE_EXP) {
			src_exp = AppData.getInstance().getGemDesignData()
					.get(src.getItemid()).getExp();
		} else {
			src_exp = FormulaUtil.getGemAllExp(src.getStar(), src.getLevel() ,src.getExp());
		}
		int now_exp = dst.getExp();
		int now_level = dst.getLevel();
		
		
		int time_value = 0;
		GemDesignData design = AppData.getInstance().getGemDesignData().get(dst.getItemid());
		int dst_type = dst.getType();
		int dst_value = dst.getValue();
		
		// Attack grows by the attack growth, leadership by the leadership growth, and every other
		// type by the defence growth per level gained.
		if (dst_type == GemItemDataHelper.GEM_TYPE_ATTACK) {
			time_value = design.getAttackGrowth();
		} else if (dst_type == GemItemDataHelper.GEM_TYPE_LEADERSHIP) {
			time_value = design.getLeadershipGrowth();
		} else {
			time_value = design.getDefenseGrowth();
		}
		// Pool of experience to spend: the target's progress within its current level plus
		// everything from the source.
		int sumExp = now_exp + src_exp;
		
		int cur_exp = FormulaUtil.getGemExpOnCurrentLevel(
				FormulaUtil.getGemStarModulus(dst.getStar()), now_level);
		// Each pass pays the threshold for the current level, gains a level and adds one growth
		// step, and the threshold is recomputed for the new level. Reaching a threshold exactly
		// also levels up and leaves 0. Example with thresholds 50 then 80: exp 30 plus 100 gives
		// 130; paying 50 leaves 80, and paying 80 leaves 0, so two levels are gained.
		while (cur_exp <= sumExp) {
			sumExp -= cur_exp;
			now_level++;
			dst_value += time_value;
			cur_exp = FormulaUtil.getGemExpOnCurrentLevel(
					FormulaUtil.getGemStarModulus(dst.getStar()), now_level);
		}

		// What remains is below the next threshold and becomes the progress within the new level.
		dst.setExp(sumExp);
		dst.setLevel(now_level);
		// +加宝石属性加成
		dst.setValue(dst_value);
	}
	
	/**
	 * Reverses mixtureGem by removing the source's experience, computed the same way, from the
	 * target. Example: target at level 5 with exp 20, source worth 70, level-4 threshold 60. Since
	 * 70 exceeds 20, 50 remains, the level drops to 4, the value loses one growth step and exp is
	 * set to the full 60. Then 50 fits, leaving exp 10. A source worth 0 leaves the target
	 * untouched.
	 */
	public static void undoMixtureGem(GemItemData dst, GemItemData src) {
		int src_exp;
		if (src.getType() == GemItemDataHelper.GEM_TYPE_EXP) {
			src_exp = AppData.getInstance().getGemDesignData()
					.get(src.getItemid()).getExp();
		} else {
			src_exp = FormulaUtil.getGemAllExp(src.getStar(), src.getLevel(), src.getExp());
		}
		int now_exp = dst.getExp();
		int now_level = dst.getLevel();
		
		
		int time_value = 0;
		GemDesignData design = AppData.getInstance().getGemDesignData().get(dst.getItemid());
		int dst_type = dst.getType();
		int dst_value = dst.getValue();
		if (dst_type == GemItemDataHelper.GEM_TYPE_ATTACK) {
			time_value = design.getAttackGrowth();
		} else if (dst_type == GemItemDataHelper.GEM_TYPE_LEADERSHIP) {
			time_value = design.getLeadershipGrowth();
		} else {
			time_value = design.getDefenseGrowth();
		}
		int sumExp = src_exp;
		
		// The first pass compares against the progress within the current level; later passes
		// compare against the full threshold of the level just dropped to.
		int cur_exp = now_exp;
		while (sumExp > 0) {
			// When what is left fits within the current bar, exp is reduced and the loop stops.
			// Otherwise the whole bar is consumed and the gem drops a level.
			if (sumExp <= cur_exp) {
				dst.setExp(cur_exp - sumExp);
				break;
			} else {
				sumExp -= cur_exp;
				now_level--;

				dst_value -= time_value;
				dst.setLevel(now_level);
			}
			// Level, exp and value are written to dst on every step, so dst matches the level
			// reached when a later pass breaks out.
			cur_exp = FormulaUtil.getGemExpOnCurrentLevel(
					FormulaUtil.getGemStarModulus(dst.getStar()), now_level);
			dst.setExp(cur_exp);
			dst.setValue(dst_value);
		}
	}
	/**
	 * 过滤已装备宝石
	 * @param itemlist
	 */
	public static void filterEquipedData(List<GemItemData> itemlist) {
		// Removes, in place and through the iterator, each gem with a positive hero id (an
		// equipped gem). A null list is ignored, and the list must support iterator removal.
		if (itemlist != null) {
			Iterator<GemItemData> iterator = itemlist.iterator();
			while (iterator.hasNext()) {
				final GemItemData gemItemData = iterator.next();
				if(gemItemData.getHeroid()>0){
					iterator.remove();
				}
			}
		}
	}
	
	/**
	 * Orders gems by star descending, with experience gems counted as star 10 so they sort ahead
	 * of lower stars. Ties go to the higher level, then to the lower type code. The comparator
	 * returns 0 only when all three keys match.
	 */
	public static Comparator<GemItemData> getComparator(){
		return new Comparator<GemItemData>() {
			@Override
			public int compare(GemItemData o1, GemItemData o2) {
				int result = -1;
				int x = o1.getStar();
				int y = o2.getStar();
				if (o1.getType() == GemItemDataHelper.GEM_TYPE_EXP) {
					x = 10;
				}
				
				if (o2.getType() == GemItemDataHelper.GEM_TYPE_EXP) {
					y = 10;
				}
				if (x > y) {
					result = -1;
				} else if (x == y) {
					if (o1.getLevel() > o2.getLevel()) {
						result = -1;
					} else if (o1.getLevel() == o2.getLevel()) {
						if (o1.getType() < o2.getType()) {
							result = -1;
						} else if (o1.getType() == o2.getType()) {
							result = 0;
						} else {
							result = 1;
						}

					} else {
						result = 1;
					}
				} else {
					result = 1;
				}
				return result;
			}
		};
	}
	
	/**
	 * Adds up getEquipLimit over every hero in AppData; the sum is 0 for an empty list.
	 */
	public static int getGemsFromHero(){
		List<HeroData> heroList2 = AppData.getInstance().getHeroList();
		int sum = 0;
		for (HeroData heroData : heroList2) {
			sum += heroData.getEquipLimit();
		}
		return sum;
	}
	
	/**
	 * Builds text such as Lv.3 40/120, where the second number is the exp needed to finish the
	 * current level at this gem's star.
	 */
	public static CharSequence getGemLevelInfo(GemItemData data){
		int curLevel = data.getLevel();
		int curExp = data.getExp();
		float gemStarModulus = FormulaUtil.getGemStarModulus(data.getStar());
		int maxExp = FormulaUtil.getGemExpOnCurrentLevel(gemStarModulus, curLevel);
		return "Lv."+curLevel+" "+curExp+"/"+maxExp;
	}
	
	/**
	 * True only for item ids in the three five-id blocks that getGemDrawableIdByItemid maps to
	 * attack, defence and leadership drawables.
	 */
	public static boolean isGem(int itemid){
		return (itemid >= 10101 && itemid <= 10105)
				|| (itemid >= 10201 && itemid <= 10205)
				|| (itemid >= 10401 && itemid <= 10405);
	}

	/**
	 * Any id outside those fifteen falls back to the star-1 defence drawable, unlike
	 * getDrawableResId, whose fallback is attack.
	 */
	public static int getGemDrawableIdByItemid(int itemid) {
		int resId;
		switch (itemid) {
		case 10101:
			resId = R.drawable.gem_attack_1;
			break;
		case 10102:
			resId = R.drawable.gem_attack_2;
			break;
		case 10103:
			resId = R.drawable.gem_attack_3;
			break;
		case 10104:
			resId = R.drawable.gem_attack_4;
			break;
		case 10105:
			resId = R.drawable.gem_attack_5;
			break;

		case 10201:
			resId = R.drawable.gem_defence_1;
			break;
		case 10202:
			resId = R.drawable.gem_defence_2;
			break;
		case 10203:
			resId = R.drawable.gem_defence_3;
			break;
		case 10204:
			resId = R.drawable.gem_defence_4;
			break;
		case 10205:
			resId = R.drawable.gem_defence_5;
			break;

		case 10401:
			resId = R.drawable.gem_leader_1;
			break;
		case 10402:
			resId = R.drawable.gem_leader_2;
			break;
		case 10403:
			resId = R.drawable.gem_leader_3;
			break;
		case 10404:
			resId = R.drawable.gem_leader_4;
			break;
		case 10405:
			resId = R.drawable.gem_leader_5;
			break;

		default:
			resId = R.drawable.gem_defence_1;
			break;
		}

		return resId;
	}

}
