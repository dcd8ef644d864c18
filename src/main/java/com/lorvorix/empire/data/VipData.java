/*
 * Holds the player's VIP level, recharge totals and a per-level bonus table, all built from one
 * SmartFoxServer object by praseData. praseData first reads the level and the recharge values. It
 * then writes the level into the shared AppData city info as a side effect. Finally it appends one
 * VipLevelData per element of the "VipLevelData" array, in array order. getMaxLevel is derived
 * from that list, so it reports 0 until praseData has filled it.
 */
package com.lorvorix.empire.data;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VipData implements Serializable {

    private int level;
    private int rechargeAmount;//充值的金钱量
    private int nextRechargeAmount;//下一等级需要的金钱量

    private static final int TOP_MAX_RECHARGE_AMOUNT = -1;

    /**
     * Created at construction, so getVipList never returns null; getVipList hands out this same
     * list, so callers that modify it change this object.
     */
    private List<VipLevelData> vipLevelList = new ArrayList<VipData.VipLevelData>();


    public static VipData praseData(ISFSObject obj) {
        VipData vip = new VipData();

        // selflv, rechargeAmount, nextRechargeAmount and the VipLevelData array are read without
        // checks and must be present.
        int selfLv = obj.getInt("selflv");
        int rechargeAmount = obj.getInt("rechargeAmount");
        int nextRechargeAmount = obj.getInt("nextRechargeAmount");
        vip.setLevel(selfLv);
        // The global city info is updated before the level table is parsed, so a failure later in
        // this method still leaves the new level stored there.
        AppData.getInstance().getCityInfo().setVip2_level(vip.getLevel());
        vip.setRechargeAmount(rechargeAmount);
        vip.setNextRechargeAmount(nextRechargeAmount);

        ISFSArray VipLevelData1 = obj.getSFSArray("VipLevelData");
        for (int i = 0; i < VipLevelData1.size(); i++) {
            // Each element is cast to SFSObject; only "grade" is required, and each missing bonus
            // key leaves its field at 0.
            SFSObject params = (SFSObject) VipLevelData1.getSFSObject(i);
            VipLevelData lvData = new VipData.VipLevelData();
            lvData.setVipLv(params.getInt("grade"));
            if (params.containsKey("arena_challenge_times")) {
                lvData.setAdd_arena_counts(params.getInt("arena_challenge_times"));
            }
            if (params.containsKey("building_queue")) {
                lvData.setAdd_building_counts(params.getInt("building_queue"));
            }

            if (params.containsKey("hero_slot")) {
                lvData.setAdd_hero_expand_counts(params.getInt("hero_slot"));
            }

            if (params.containsKey("free_lottery_times")) {
                lvData.setAdd_lottery_free_counts(params.getInt("free_lottery_times"));
            }
            if (params.containsKey("march_time_reduce")) {
                // The server sends a double, which is narrowed to float and can lose precision.
                lvData.setReduce_march_time_point(params.getDouble("march_time_reduce").floatValue());
            }
            if (params.containsKey("troop_attack_addition_boss")) {
                lvData.setAdd_atk_boss_point(params.getDouble("troop_attack_addition_boss").floatValue());
            }

            vip.getVipList().add(lvData);
        }
        return vip;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getRechargeAmount() {
        return rechargeAmount;
    }

    public void setRechargeAmount(int rechargeAmount) {
        this.rechargeAmount = rechargeAmount;
    }

    public int getNextRechargeAmount() {
        return nextRechargeAmount;
    }

    public void setNextRechargeAmount(int nextRechargeAmount) {
        this.nextRechargeAmount = nextRechargeAmount;
    }

    /**
     * 获取VIP的最大等级
     */
    public int getMaxLevel() {
        // Counts parsed entries without looking at their grade values; a table holding grades 1 to
        // 10 gives 10.
        return vipLevelList.size();
    }

    public List<VipLevelData> getVipList() {
        return vipLevelList;
    }


    /**
     * VIP的每一等级所拥有的加成
     */
    public static class VipLevelData {
        /**
         * Copied from the entry's "grade" key; the list keeps the server's array order and is
         * never sorted by this value.
         */
        private int vipLv;
        // 增加的竞技场挑战次数
        private int add_arena_counts;
        // 对Boss的部队攻击加成
        private float add_atk_boss_point;
        // 增加的建筑队列数
        private int add_building_counts;
        // 增加的免费抽卡次数
        private int add_lottery_free_counts;
        // 行军时间减少量
        private float reduce_march_time_point;
        // 增加的英雄栏位数
        private int add_hero_expand_counts;

        public int getVipLv() {
            return vipLv;
        }

        public void setVipLv(int vipLv) {
            this.vipLv = vipLv;
        }

        public int getAdd_arena_counts() {
            return add_arena_counts;
        }

        public void setAdd_arena_counts(int add_arena_counts) {
            this.add_arena_counts = add_arena_counts;
        }

        public int getAdd_building_counts() {
            return add_building_counts;
        }

        public void setAdd_building_counts(int add_building_counts) {
            this.add_building_counts = add_building_counts;
        }

        public int getAdd_hero_expand_counts() {
            return add_hero_expand_counts;
        }

        public void setAdd_hero_expand_counts(int add_hero_expand_counts) {
            this.add_hero_expand_counts = add_hero_expand_counts;
        }

        public int getAdd_lottery_free_counts() {
            return add_lottery_free_counts;
        }

        public void setAdd_lottery_free_counts(int add_lottery_free_counts) {
            this.add_lottery_free_counts = add_lottery_free_counts;
        }

        public float getReduce_march_time_point() {
            return reduce_march_time_point;
        }

        public void setReduce_march_time_point(float reduce_march_time_point) {
            this.reduce_march_time_point = reduce_march_time_point;
        }

        public float getAdd_atk_boss_point() {
            return add_atk_boss_point;
        }

        public void setAdd_atk_boss_point(float add_atk_boss_point) {
            this.add_atk_boss_point = add_atk_boss_point;
        }
    }

}
