/*
 * Maps reward item ids to an icon, display name and description, then passes them to
 * ItemInfoLayerHelper to show an info layer on a view. The int constants are those item ids:
 * attack gems use the prefix 101, defend gems 102 and leader gems 104, with the last two digits
 * giving the tier. There are also single ids for the experience gem, two totems, money, gold and
 * prestige. getIdFromGemResId maps the other way, from an attack or defence gem drawable back to
 * its id. showItem reads gem stats from the design data held by AppData and uses BagDataHelper for
 * any id that has no case of its own.
 */
package com.lorvorix.empire.data;

import android.view.View;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.view.items.ItemInfoLayerHelper;
import com.lorvorix.empire.data.xml.GemDesignData;

public class GemRankRewardDataHelper {
	public static final int GEM_ATTACK_1 = 10101;
	public static final int GEM_ATTACK_2 = 10102;
	public static final int GEM_ATTACK_3 = 10103;
	public static final int GEM_ATTACK_4 = 10104;
	public static final int GEM_ATTACK_5 = 10105;
	public static final int GEM_DEFEND_1 = 10201;
	public static final int GEM_DEFEND_2 = 10202;
	public static final int GEM_DEFEND_3 = 10203;
	public static final int GEM_DEFEND_4 = 10204;
	public static final int GEM_DEFEND_5 = 10205;
	public static final int GEM_EXP = 10301;
	public static final int GEM_LEADER_1 = 10401;
	public static final int GEM_LEADER_2 = 10402;
	public static final int GEM_LEADER_3 = 10403;
	public static final int GEM_LEADER_4 = 10404;
	public static final int GEM_LEADER_5 = 10405;
	public static final int TOTEM_1 = 30501;//低级军徽 30501
	public static final int TOTEM_2 = 30502;//中级军徽 30502
	public static final int MONEY = 20401;
	public static final int GOLD = 20402;
	public static final int PRESTIGE = 40001;
	/**
	 * Returns the item id for an attack or defence gem drawable of tier 1 to 5; for example,
	 * R.drawable.gem_defence_3 gives 10203. Any other resource id, including the leader and
	 * experience gem drawables, returns 0, so callers must treat 0 as not found.
	 */
	public static int getIdFromGemResId(int resid){
		int id = 0;
		
		if(resid == R.drawable.gem_attack_1){
			id = 10101;
		}else if(resid == R.drawable.gem_attack_2){
			id = 10102;
		}else if(resid == R.drawable.gem_attack_3){
			id = 10103;
		}else if(resid == R.drawable.gem_attack_4){
			id = 10104;
		}else if(resid == R.drawable.gem_attack_5){
			id = 10105;
		}else if(resid == R.drawable.gem_defence_1){
			id = 10201;
		}else if(resid == R.drawable.gem_defence_2){
			id = 10202;
		}else if(resid == R.drawable.gem_defence_3){
			id = 10203;
		}else if(resid == R.drawable.gem_defence_4){
			id = 10204;
		}else if(resid == R.drawable.gem_defence_5){
			id = 10205;
		}
		return id;
	}
	
	/**
	 * Finds the icon, name and description for id and opens the item info layer on target. Every
	 * branch must assign all three locals, because Java requires them to be definitely assigned
	 * before the final call.
	 */
	public static void showItem(View target, int id){
		int resid;
		String name;
		String desc;
		
		switch(id){
		case GEM_ATTACK_1:{
			resid = R.drawable.gem_attack_1;
			name = CommonUtil.getStringName(R.string.gem_attack_1);
			// Each gem branch looks up the design entry for the same id and calls its getters
			// directly. The design data must therefore hold a non-null entry for every gem id
			// handled here, or a NullPointerException follows.
			GemDesignData data = AppData.getInstance().getGemDesignData().get(GEM_ATTACK_1);
			// The description has two lines: the base value formatted into the first string, a
			// newline, then the growth value formatted into the second string.
			desc = CommonUtil.getStringName(R.string.gem_attack_desc_1, data.getAttack()) + "\n";
			desc += CommonUtil.getStringName(R.string.gem_attack_desc_2, data.getAttackGrowth());
			break;
		}
		case GEM_ATTACK_2:{
			resid = R.drawable.gem_attack_2;
			name = CommonUtil.getStringName(R.string.gem_attack_2);
			GemDesignData data = AppData.getInstance().getGemDesignData().get(GEM_ATTACK_2);
			desc = CommonUtil.getStringName(R.string.gem_attack_desc_1, data.getAttack()) + "\n";
			desc += CommonUtil.getStringName(R.string.gem_attack_desc_2, data.getAttackGrowth());
			break;
		}
		case GEM_ATTACK_3:{
			resid = R.drawable.gem_attack_3;
			name = CommonUtil.getStringName(R.string.gem_attack_3);
			GemDesignData data = AppData.getInstance().getGemDesignData().get(GEM_ATTACK_3);
			desc = CommonUtil.getStringName(R.string.gem_attack_desc_1, data.getAttack()) + "\n";
			desc += CommonUtil.getStringName(R.string.gem_attack_desc_2, data.getAttackGrowth());
			break;
		}
		case GEM_ATTACK_4:{
			resid = R.drawable.gem_attack_4;
			name = CommonUtil.getStringName(R.string.gem_attack_4);
			GemDesignData data = AppData.getInstance().getGemDesignData().get(GEM_ATTACK_4);
			desc = CommonUtil.getStringName(R.string.gem_attack_desc_1, data.getAttack()) + "\n";
			desc += CommonUtil.getStringName(R.string.gem_attack_desc_2, data.getAttackGrowth());
			break;
		}
		// Defend gems use the defence drawables and read defense and defense growth instead of
		// attack; otherwise they follow the same steps as the attack cases.
		case GEM_DEFEND_1:{
			resid = R.drawable.gem_defence_1;
			name = CommonUtil.getStringName(R.string.gem_defend_1);
			GemDesignData data = AppData.getInstance().getGemDesignData().get(GEM_DEFEND_1);
			desc = CommonUtil.getStringName(R.string.gem_defend_desc_1, data.getDefense()) + "\n";
			desc += CommonUtil.getStringName(R.string.gem_defend_desc_2, data.getDefenseGrowth());
			break;
		}
		case GEM_DEFEND_2:{
			resid = R.drawable.gem_defence_2;
			name = CommonUtil.getStringName(R.string.gem_defend_2);
			GemDesignData data = AppData.getInstance().getGemDesignData().get(GEM_DEFEND_2);
			desc = CommonUtil.getStringName(R.string.gem_defend_desc_1, data.getDefense()) + "\n";
			desc += CommonUtil.getStringName(R.string.gem_defend_desc_2, data.getDefenseGrowth());
			break;
		}
		case GEM_DEFEND_3:{
			resid = R.drawable.gem_defence_3;
			name = CommonUtil.getStringName(R.string.gem_defend_3);
			GemDesignData data = AppData.getInstance().getGemDesignData().get(GEM_DEFEND_3);
			desc = CommonUtil.getStringName(R.string.gem_defend_desc_1, data.getDefense()) + "\n";
			desc += CommonUtil.getStringName(R.string.gem_defend_desc_2, data.getDefenseGrowth());
			break;
		}
		case GEM_DEFEND_4:{
			resid = R.drawable.gem_defence_4;
			name = CommonUtil.getStringName(R.string.gem_defend_4);
			GemDesignData data = AppData.getInstance().getGemDesignData().get(GEM_DEFEND_4);
			desc = CommonUtil.getStringName(R.string.gem_defend_desc_1, data.getDefense()) + "\n";
			desc += CommonUtil.getStringName(R.string.gem_defend_desc_2, data.getDefenseGrowth());
			break;
		}
		// Leader gems format leadership and its growth in the same two-line way.
		case GEM_LEADER_1:{
			resid = R.drawable.gem_leader_1;
			name = CommonUtil.getStringName(R.string.gem_leader_1);
			GemDesignData data = AppData.getInstance().getGemDesignData().get(GEM_LEADER_1);
			desc = CommonUtil.getStringName(R.string.gem_leader_desc_1, data.getLeadership()) + "\n";
			desc += CommonUtil.getStringName(R.string.gem_leader_desc_2, data.getLeadershipGrowth());
			break;
		}
		case GEM_LEADER_2:{
			resid = R.drawable.gem_leader_2;
			name = CommonUtil.getStringName(R.string.gem_leader_2);
			GemDesignData data = AppData.getInstance().getGemDesignData().get(GEM_LEADER_2);
			desc = CommonUtil.getStringName(R.string.gem_leader_desc_1, data.getLeadership()) + "\n";
			desc += CommonUtil.getStringName(R.string.gem_leader_desc_2, data.getLeadershipGrowth());
			break;
		}
		case GEM_LEADER_3:{
			resid = R.drawable.gem_leader_3;
			name = CommonUtil.getStringName(R.string.gem_leader_3);
			GemDesignData data = AppData.getInstance().getGemDesignData().get(GEM_LEADER_3);
			desc = CommonUtil.getStringName(R.string.gem_leader_desc_1, data.getLeadership()) + "\n";
			desc += CommonUtil.getStringName(R.string.gem_leader_desc_2, data.getLeadershipGrowth());
			break;
		}
		case GEM_LEADER_4:{
			resid = R.drawable.gem_leader_4;
			name = CommonUtil.getStringName(R.string.gem_leader_4);
			GemDesignData data = AppData.getInstance().getGemDesignData().get(GEM_LEADER_4);
			desc = CommonUtil.getStringName(R.string.gem_leader_desc_1, data.getLeadership()) + "\n";
			desc += CommonUtil.getStringName(R.string.gem_leader_desc_2, data.getLeadershipGrowth());
			break;
		}
		// The experience gem has its own icon but takes its name and description from
		// BagDataHelper, so it needs no GemDesignData entry.
		case GEM_EXP:{
			resid = R.drawable.gem_exp;
			name = BagDataHelper.getPrizeItemName(GEM_EXP);
			desc = BagDataHelper.getBagItemDesc(GEM_EXP);
			break;
		}
		// Money, gold, totem and prestige use fixed strings with no lookup; the two totem tiers
		// share one description and differ only in icon and name.
		case MONEY:{
			resid = R.drawable.res_money;
			name = CommonUtil.getStringName(R.string.pack_type_MONEY);
			desc = CommonUtil.getStringName(R.string.pack_type_money_200_label);
			break;
		}
		case GOLD:{
			resid = R.drawable.res_coin;
			name = CommonUtil.getStringName(R.string.coin);
			desc = CommonUtil.getStringName(R.string.pack_type_gold_label);
			break;
		}
		case TOTEM_1:{
			resid = R.drawable.icon_heraldry_1;
			name = CommonUtil.getStringName(R.string.totem_low_rank);
			desc = CommonUtil.getStringName(R.string.totem_temp_desc);
			break;
		}
		case TOTEM_2:{
			resid = R.drawable.icon_heraldry_2;
			name = CommonUtil.getStringName(R.string.totem_med_rank);
			desc = CommonUtil.getStringName(R.string.totem_temp_desc);
			break;
		}
		case PRESTIGE:{
			resid = R.drawable.icon_prestige;
			name = CommonUtil.getStringName(R.string.prestige);
			desc = CommonUtil.getStringName(R.string.prestige_desc);
			break;
		}
		// Every id without a case, including the tier 5 gems 10105, 10205 and 10405, gets its
		// icon, name and description from BagDataHelper.
		default:{
			resid = BagDataHelper.getBagItemDrawableId(id);
			name = BagDataHelper.getPrizeItemName(id);
			desc = BagDataHelper.getBagItemDesc(id);
			break;
		}
		}
		
		// Display happens once, after the switch, so each case only has to fill in the three
		// values.
		ItemInfoLayerHelper.showGemEventRewardItemInfo(target, resid, name, desc);
	}
	
}
