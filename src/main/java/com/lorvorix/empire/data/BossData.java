/*
 * Holds the client-side snapshot of a boss challenge event: event status and timers, boss HP, the
 * top three damage dealers with their shares, this player's rank, damage and revive state, and a
 * full damage ranking. The nested Rank type turns a server ranking array into a list whose order
 * gives the rank numbers. Values are filled through setters and reset together by clear().
 * canAttack answers from the shared AppData boss instance rather than from the object it is called
 * on.
 */
package com.lorvorix.empire.data;

import com.smartfoxserver.v2.entities.data.ISFSArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BossData implements Serializable {

    /**
     * Fixed stream version id; changing it makes BossData objects serialized before the change
     * fail to deserialize.
     */
    private static final long serialVersionUID = -2446044489573412899L;

    private int status;             // 0=休息中，1=挑战中
    private float toperPercent0;    // 输出排名1，百分比
    private float toperPercent1;    // 输出排名2，百分比
    private float toperPercent2;    // 输出排名3，百分比
    private int nextBossTime;       // 下次Boss挑战活动的时间
    private int currentBossAliveTime;// 当前Boss存活时间
    private boolean dead;           // Boss是否被打死
    private int deadInfoCount;      // Boss被打死后，击杀信息已显示的次数
    private long hp;                // BOSS当前血量
    private long totalHp;            // BOSS总血量
    private int myRank;             // 我的伤害排名
    private int myHurt;             // 我造成的伤害值
    private int resurrectionTime;   // 我的复活时间
    private boolean myDead;         // 我是否死亡
    private List<Rank> rankList;    // 排行榜
    private String killerName;      // BOSS击杀者名字
    private String toperName0;      // 伤害排名1
    private String toperName1;      // 伤害排名2
    private String toperName2;      // 伤害排名3

    /**
     * One ranking row: a 1-based position, the player nickname and the damage dealt.
     */
    public static class Rank implements Serializable {

        private int rank;
        private String name;
        private int hurt;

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

        public int getHurt() {
            return hurt;
        }

        public void setHurt(int hurt) {
            this.hurt = hurt;
        }

        /**
         * 将收到的SFSArray数据转换为存储类型List<BossData.Rank>方便保存
         *
         * @param array rankList
         * @return 转换后的数据
         */
        public static List<Rank> fromSFSArray(ISFSArray array) {
            // A fresh list is returned on every call, including the null and empty cases, so
            // callers always get a mutable list and never null.
            List<Rank> list = new ArrayList<>();
            if (array == null || array.size() == 0)
                return list;// 空数组时返回空列表
            int size = array.size();
            for (int i = 0; i < size; i++) {
                Rank r = new Rank();
                // Rank comes only from array position, so the server order decides the ranking:
                // the third element, i == 2, becomes rank 3, and the damage values are never
                // compared.
                r.setRank(i + 1);// rank从1开始
                r.setName(array.getSFSObject(i).getUtfString("nickname"));
                r.setHurt(array.getSFSObject(i).getInt("damage"));
                list.add(r);
            }
            return list;
        }
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public float getToperPercent0() {
        return toperPercent0;
    }

    public void setToperPercent0(float toperPercent0) {
        this.toperPercent0 = toperPercent0;
    }

    public float getToperPercent1() {
        return toperPercent1;
    }

    public void setToperPercent1(float toperPercent1) {
        this.toperPercent1 = toperPercent1;
    }

    public float getToperPercent2() {
        return toperPercent2;
    }

    public void setToperPercent2(float toperPercent2) {
        this.toperPercent2 = toperPercent2;
    }

    public int getNextBossTime() {
        return nextBossTime;
    }

    public void setNextBossTime(int nextBossTime) {
        this.nextBossTime = nextBossTime;
    }

    public int getCurrentBossAliveTime() {
        return currentBossAliveTime;
    }

    public void setCurrentBossAliveTime(int currentBossAliveTime) {
        this.currentBossAliveTime = currentBossAliveTime;
    }

    public int getResurrectionTime() {
        return resurrectionTime;
    }

    public void setResurrectionTime(int resurrectionTime) {
        this.resurrectionTime = resurrectionTime;
    }

    public boolean isDead() {
        return dead;
    }

    public void setDead(boolean dead) {
        this.dead = dead;
    }

    public int getDeadInfoCount() {
        return deadInfoCount;
    }

    public void setDeadInfoCount(int deadInfoCount) {
        this.deadInfoCount = deadInfoCount;
    }

    /**
     * Adds one to the count of times the kill info has been shown, so 2 becomes 3; clear() sets it
     * back to 0.
     */
    public void increaseDeadInfoCount() {
        this.deadInfoCount += 1;
    }

    public long getHp() {
        return hp;
    }

    public void setHp(long hp) {
        this.hp = hp;
    }

    public long getTotalHp() {
        return totalHp;
    }

    public void setTotalHp(long totalHp) {
        this.totalHp = totalHp;
    }

    public int getMyRank() {
        return myRank;
    }

    public void setMyRank(int myRank) {
        this.myRank = myRank;
    }

    public int getMyHurt() {
        return myHurt;
    }

    public void setMyHurt(int myHurt) {
        this.myHurt = myHurt;
    }

    public boolean getMyDead() {
        return myDead;
    }

    public void setMyDead(boolean myDead) {
        this.myDead = myDead;
    }

    public List<Rank> getRankList() {
        // When no list was set, a new empty list is returned but not stored, so items added to it
        // are lost; setRankList is the only way to keep a list.
        if (rankList == null)
            return new ArrayList<>();
        return rankList;
    }

    public void setRankList(List<Rank> rankList) {
        this.rankList = rankList;
    }

    public String getKillerName() {
        return killerName;
    }

    public void setKillerName(String killerName) {
        this.killerName = killerName;
    }

    public String getToperName0() {
        return toperName0;
    }

    public void setToperName0(String toperName0) {
        this.toperName0 = toperName0;
    }

    public String getToperName1() {
        return toperName1;
    }

    public void setToperName1(String toperName1) {
        this.toperName1 = toperName1;
    }

    public String getToperName2() {
        return toperName2;
    }

    public void setToperName2(String toperName2) {
        this.toperName2 = toperName2;
    }

    /**
     * clear all data
     */
    public void clear() {
        // Resets all scalar fields to their defaults: numbers to 0, flags to false and names to
        // null. Status 0 means resting, so canAttack on the shared instance reports false after
        // that instance is cleared.
        status = 0;
        dead = false;
        deadInfoCount = 0;
        hp = 0;
        totalHp = 0;
        myRank = 0;
        myHurt = 0;
        myDead = false;
        resurrectionTime = 0;
        // The existing list is emptied in place rather than replaced, so any caller still holding
        // the list passed to setRankList or returned by getRankList sees it empty too.
        if (rankList != null)
            rankList.clear();
        nextBossTime = 0;
        currentBossAliveTime = 0;
        killerName = null;
        toperName0 = null;
        toperName1 = null;
        toperName2 = null;
        toperPercent0 = 0;
        toperPercent1 = 0;
        toperPercent2 = 0;
    }

    /**
     * 能否挑战Boss
     *
     * @return true or false
     */
    public boolean canAttack() {
        // This object's own status is ignored and the one held by AppData is checked, so the
        // result is true only when that shared boss data has status 1 (challenging).
        return AppData.getInstance().getBossData().getStatus() == 1;
    }

}
