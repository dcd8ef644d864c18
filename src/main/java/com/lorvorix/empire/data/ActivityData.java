/*
 * Turns an array of activity records from a SmartFoxServer payload into ActivityData objects. Each
 * object holds descriptive text, a reward type-to-count map, optional reward amounts and
 * daily-progress fields. setActivityData is the entry point: for each record it reads the fixed
 * keys directly and the optional keys only when containsKey finds them, handing collected-goods
 * rows to dailyListFromSFSArray. After the loop it posts a single "is_have_reward" notification.
 * fromSFSArray separately builds ranked RankData rows from another array, taking each rank from
 * the row's position.
 */
package com.lorvorix.empire.data;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.lorvorix.empire.common.manager.NotificationCenter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityData implements Serializable {
    private static final long serialVersionUID = 8216090726913162215L;
    private int id;
    private String serverIds;
    private String title;
    private String titlePicUrl;
    private String targetObj;
    private String rule;
    /**
     * Starts as an empty map so that setActivityData can put entries through getRewardMap without
     * a null check. Keys are reward "type" values and values are their "count".
     */
    private Map<Integer, Integer> rewardMap = new HashMap<Integer, Integer>();
    private String type;
    private String time;
    private String rewardText;
    private int rewardCount;
    private int rewardPrestige;
    private int rewardMoney;
    private int rewardGold;
    private int dailyConditionNeed; //需要的总数
    private int dailyConditionHave; //拥有的数量
    private int dailyLotteryTimes; // 抽奖次数
    /**
     * Stays null unless the record had "collected_goods_numbers"; getCollectedItems hides the null
     * from callers.
     */
    private List<DailyItem> collectedItems;
    private int dailyPurchaseGolds;


    /**
     * Returns an empty list for null or empty input, and in that case it returns before the
     * notification, so no "is_have_reward" is posted.
     */
    public static List<ActivityData> setActivityData(SFSArray sfsAry) {
        // One flag is shared by every record in the call and becomes true if any record has
        // reward_times above zero; for reward_times of 0, 3 and 0 the posted value is true.
        Boolean isHaveReward = false;
        List<ActivityData> ary = new ArrayList<ActivityData>();
        if (sfsAry == null || sfsAry.size() == 0) { return ary; }
        for (int i = 0; i < sfsAry.size(); i++) {
            ActivityData data = new ActivityData();
            // The cast requires each element to be the concrete SFSObject class, not just any
            // ISFSObject.
            SFSObject obj = (SFSObject)sfsAry.getSFSObject(i);
            data.setTime(obj.getUtfString("time_description"));
            SFSArray rewardAry = (SFSArray)obj.getSFSArray("rewards");
            // A missing or empty "rewards" array leaves rewardMap empty.
            if (rewardAry == null || rewardAry.size() == 0) { }
            else {
                for (int j = 0; j < rewardAry.size(); j++) {
                    SFSObject rewardObj = (SFSObject)rewardAry.getSFSObject(j);
                    // If two reward entries share a type, the later put overwrites the earlier
                    // count rather than adding to it.
                    data.getRewardMap().put(rewardObj.getInt("type"),
                            rewardObj.getInt("count"));
                }
            }
            // The keys from here to "type" are read with no containsKey check, unlike the optional
            // keys further down.
            data.setId(obj.getInt("id"));
            data.setTitle(obj.getUtfString("title"));
            data.setTitlePicUrl(obj.getUtfString("title_pic_url"));
            data.setServerIds(obj.getUtfString("server_ids"));
            data.setTargetObj(obj.getUtfString("target_description"));
            data.setRewardCount(obj.getInt("reward_times"));
            if (data.getRewardCount() > 0) {
                isHaveReward = true;
            }
            data.setRewardText(obj.getUtfString("reward_description"));
            data.setRule(obj.getUtfString("description"));
            data.setType(obj.getUtfString("type"));

            // Each optional field keeps its default of 0, or null for the list, when its key is
            // absent.
            if (obj.containsKey("reward_prestige")) {
                data.setRewardPrestige(obj.getInt("reward_prestige"));
            }
            if (obj.containsKey("reward_money")) {
                data.setRewardMoney(obj.getInt("reward_money"));
            }
            if (obj.containsKey("reward_gold")) {
                data.setRewardGold(obj.getInt("reward_gold"));
            }
            if (obj.containsKey("collected_goods_numbers")) {
                ISFSArray array = obj.getSFSArray("collected_goods_numbers");
                data.setCollectedItems(dailyListFromSFSArray(array));
            }
            if (obj.containsKey("daily_purchase_golds")) {
                data.setDailyPurchaseGolds(obj.getInt("daily_purchase_golds"));
            }
            if (obj.containsKey("daily_lottery_times")) {
                data.setDailyLotteryTimes(obj.getInt("daily_lottery_times"));
            }

            // "daily_condition" is read by position: index 0 is the needed total and index 1 is
            // the amount held, so [10, 4] gives need 10 and have 4.
            if (obj.containsKey("daily_condition")) {
                ISFSArray conditionArray = obj.getSFSArray("daily_condition");
                data.setDailyConditionNeed(conditionArray.getInt(0));
                data.setDailyConditionHave(conditionArray.getInt(1));
            }

            ary.add(data);
        }
        // Posted once per call after all records are parsed, carrying the combined flag, so
        // listeners receive false when no record has reward times.
        NotificationCenter.sharedNotifCenter().postNotification("is_have_reward",
                isHaveReward);
        return ary;
    }

    public int getDailyPurchaseGolds() {
        return dailyPurchaseGolds;
    }

    public void setDailyPurchaseGolds(int dailyPurchaseGolds) {
        this.dailyPurchaseGolds = dailyPurchaseGolds;
    }

    public int getDailyLotteryTimes() {
        return dailyLotteryTimes;
    }

    public void setDailyLotteryTimes(int dailyLotteryTimes) {
        this.dailyLotteryTimes = dailyLotteryTimes;
    }

    public List<DailyItem> getCollectedItems() {
        // Never returns null. When nothing was set it returns a fresh empty list each time, so
        // adding items to that list does not store them in this object.
        return collectedItems != null ? collectedItems : new ArrayList<DailyItem>();
    }

    public void setCollectedItems(List<DailyItem> collectedItems) {
        this.collectedItems = collectedItems;
    }

    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public String getServerIds() {
        return serverIds;
    }
    public void setServerIds(String serverIds) {
        this.serverIds = serverIds;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getTitlePicUrl() {
        return titlePicUrl;
    }

    public int getRewardMoney() {
        return rewardMoney;
    }

    public void setRewardMoney(int rewardMoney) {
        this.rewardMoney = rewardMoney;
    }

    public int getRewardGold() {
        return rewardGold;
    }

    public void setRewardGold(int rewardGold) {
        this.rewardGold = rewardGold;
    }

    public void setTitlePicUrl(String titlePicUrl) {
        this.titlePicUrl = titlePicUrl;
    }
    public String getTargetObj() {
        return targetObj;
    }
    public void setTargetObj(String targetObj) {
        this.targetObj = targetObj;
    }
    public String getRule() {
        return rule;
    }
    public void setRule(String rule) {
        this.rule = rule;
    }
    public Map<Integer, Integer> getRewardMap() {
        return rewardMap;
    }
    public void setRewardMap(Map<Integer, Integer> rewardMap) {
        this.rewardMap = rewardMap;
    }
    public String getRewardText() {
        return rewardText;
    }
    public void setRewardText(String rewardText) {
        this.rewardText = rewardText;
    }
    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }
    public String getTime() {
        return time;
    }
    public void setTime(String time) {
        this.time = time;
    }
    public int getRewardCount() {
        return rewardCount;
    }
    public void setRewardCount(int rewardCount) {
        this.rewardCount = rewardCount;
    }
    public int getRewardPrestige() {
        return rewardPrestige;
    }
    public void setRewardPrestige(int rewardPrestige) {
        this.rewardPrestige = rewardPrestige;
    }

    public int getDailyConditionNeed() {
        return dailyConditionNeed;
    }

    public void setDailyConditionNeed(int dailyConditionNeed) {
        this.dailyConditionNeed = dailyConditionNeed;
    }
    public int getDailyConditionHave() {
        return dailyConditionHave;
    }

    public void setDailyConditionHave(int dailyConditionHave) {
        this.dailyConditionHave = dailyConditionHave;
    }

    /**
     * One collected-goods row, holding the bag item type, the count needed and the count currently
     * held.
     */
    public static class DailyItem implements Serializable {
        private int bagItemType;
        private int currentCount;
        private int needCount;

        public int getBagItemType() {
            return bagItemType;
        }

        public void setBagItemType(int bagItemType) {
            this.bagItemType = bagItemType;
        }

        public int getCurrentCount() {
            return currentCount;
        }

        public void setCurrentCount(int currentCount) {
            this.currentCount = currentCount;
        }

        public int getNeedCount() {
            return needCount;
        }

        public void setNeedCount(int needCount) {
            this.needCount = needCount;
        }
    }

    /**
     * Each element is an int array read by position in the order type, need, current. For example,
     * [5, 20, 7] gives bagItemType 5, needCount 20 and currentCount 7. A null array yields an
     * empty list.
     */
    public static List<DailyItem> dailyListFromSFSArray(ISFSArray array) {
        List<DailyItem> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0, size = array.size(); i < size; i++) {
                Collection<Integer> collection = array.getIntArray(i);
                // Collection has no indexed get, so the values are copied into an Object[] and
                // cast back to Integer by index.
                Object[] items = collection.toArray();
                DailyItem obj = new DailyItem();
                obj.setBagItemType((Integer) items[0]);
                obj.setNeedCount((Integer) items[1]);
                obj.setCurrentCount((Integer) items[2]);
                list.add(obj);
            }
        }
        return list;
    }

    /**
     * Rank is the 1-based position in the array, so the order the rows arrive in is taken as the
     * ranking order. A null array yields an empty list.
     */
    public static List<RankData> fromSFSArray(ISFSArray array) {
        List<RankData> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0, size = array.size(); i < size; i++) {
                ISFSObject obj = array.getSFSObject(i);
                RankData data = new RankData();
                data.setRank(i + 1);
                // Rows with for_alliance equal to 0 show "nickname" and any other value shows
                // "name"; for example, for_alliance 1 uses "name".
                if (obj.getLong("for_alliance") == 0) {
                    data.setName(obj.getUtfString("nickname"));
                } else {
                    data.setName(obj.getUtfString("name"));
                }
                // The "occupied_seconds" value is kept as a double in time, with no unit
                // conversion.
                data.setTime(obj.getDouble("occupied_seconds"));
                list.add(data);
            }
        }
        return list;
    }

    public static class RankData {
        private int rank;
        private String name;
        private double time;

        public int getRank() {
            return rank;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public double getTime() {
            return time;
        }

        public void setTime(double time) {
            this.time = time;
        }
    }
}
