/*
 * Turns an SFSArray of daily-target reward rows into a list of these beans, dropping rows whose
 * level range excludes the caller's level. Each kept row reads its numbers and takes one item id
 * and count from a JSON string. It then gets a reward type from the constants in
 * DailyTargetRewardDataHelper, which that helper later uses to pick icons, flag keys and tags.
 */
package com.lorvorix.empire.data;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 每日目标奖励数据模型
 *
 */
public class DailyTargetRewardData {
	
	private int id; // 配置id
	private int points; // 所需伏魔点
	private int totem; // 所需奖励图腾(奖励1，奖励2共用)
	private int conLevelMin; // 领主等级最小值
	private int conLevelMax; // 领主等级最大值
	private int prestigeParam1; // 档次累积声望倍率
	private int prestigeParam2; // 声望经验基础值
	
	/**
	 * Not read from the row; fromSFSArray derives it from prestigeParam1 and itemId.
	 */
	private int type; 	// 奖励类型：1001-声望，1002-卡片，1003-图腾
	private int itemId; 	// 奖励道具id
	private int itemCount; 	// 奖励道具数量

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public int getConLevelMin() {
		return conLevelMin;
	}

	public void setConLevelMin(int conLevelMin) {
		this.conLevelMin = conLevelMin;
	}

	public int getConLevelMax() {
		return conLevelMax;
	}

	public void setConLevelMax(int conLevelMax) {
		this.conLevelMax = conLevelMax;
	}

	public int getPrestigeParam1() {
		return prestigeParam1;
	}

	public void setPrestigeParam1(int prestigeParam1) {
		this.prestigeParam1 = prestigeParam1;
	}

	public int getPrestigeParam2() {
		return prestigeParam2;
	}

	public void setPrestigeParam2(int prestigeParam2) {
		this.prestigeParam2 = prestigeParam2;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getItemId() {
		return itemId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public int getItemCount() {
		return itemCount;
	}

	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}

	public int getTotem() {
		return totem;
	}

	public void setTotem(int totem) {
		this.totem = totem;
	}

	/**
	 * Returns null for a null array and an empty list for an empty one. Both bounds are inclusive:
	 * with con_level_min 10 and con_level_max 20, an lv of 10 or 20 keeps the row and an lv of 21
	 * skips it.
	 */
	public static List<DailyTargetRewardData> fromSFSArray(ISFSArray sfsArray, int lv) {
        List<DailyTargetRewardData> list = null;
        if (sfsArray == null) {
            list = null;
        } else {
            list = new ArrayList<DailyTargetRewardData>();
            int len = sfsArray.size();
            for (int i = 0; i < len; i++) {
            	DailyTargetRewardData item = new DailyTargetRewardData();
            	ISFSObject sfs = sfsArray.getSFSObject(i);
                item.id = sfs.getInt("id");
                item.points = sfs.getInt("points");
                item.conLevelMin = sfs.getInt("con_level_min");
                item.conLevelMax = sfs.getInt("con_level_max");
				// Checked before the rest of the row is read, so a skipped row is never parsed
				// further.
				if (lv < item.conLevelMin || lv > item.conLevelMax) {
					continue;
				}
                item.prestigeParam1 = sfs.getInt("prestige_param1");
                item.prestigeParam2 = sfs.getInt("prestige_param2");
                // The totem field comes from the "totem1" key.
                item.totem = sfs.getInt("totem1");
                
                try {
					JSONObject json_items = new JSONObject(sfs.getUtfString("items"));	
					// Each key overwrites itemId and itemCount, so after the loop they hold the
					// pair from the last key visited; a string of {"205":3} gives itemId 205 and
					// itemCount 3.
					for (Iterator<?> it = json_items.keys(); it.hasNext(); ) {
						String key = String.valueOf(it.next());
						item.itemId = Integer.valueOf(key);
						item.itemCount = json_items.getInt(key);
					}
				} catch (JSONException e) {
					item.itemId = 0;
					item.itemCount = 0;
				}
                // [领取类型] ：声望优先，其次道具卡，否则图腾
				if (item.prestigeParam1 > 0) {
					item.type = DailyTargetRewardDataHelper.TYPE_PRESTIGE;
				} else if (item.itemId > 0) {
					item.type = DailyTargetRewardDataHelper.TYPE_CARD;
				} else {
					item.type = DailyTargetRewardDataHelper.TYPE_TOTEM;
				}
				
                list.add(item);
            }
        }
        return list;
    }
}
