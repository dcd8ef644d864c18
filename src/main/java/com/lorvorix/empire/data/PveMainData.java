/*
 * Tracks a player's PVE state: current and top floor, free and paid entry counts with their
 * limits, a status code and a rank list. canEnterByFree and canEnterByPay compare each used count
 * with its limit. Both counts and both limits must be set before those checks are meaningful; with
 * all four at the default 0, neither kind of entry is allowed.
 */
package com.lorvorix.empire.data;

import java.io.Serializable;
import java.util.List;

public class PveMainData implements Serializable {
    private static final long serialVersionUID = 4513820101051574452L;
    private int cur_floor;
    private int freeEnterCount;
    private int maxFreeEnterCount;
    private int payEnterCount;
    private int maxPayEnterCount;
    private int pveStatus;
    /**
     * The reference is kept as given and stays null until setRankList runs.
     */
    private List<PveRankItemData> rankList;
    private int top_floor;

    /**
     * Uses strict less-than: 2 used of 3 allows entry, while 3 of 3 does not.
     */
    public boolean canEnterByFree() {
        if (freeEnterCount < maxFreeEnterCount) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Applies the same rule to paid entries, independently of the free count.
     */
    public boolean canEnterByPay() {
        if (payEnterCount < maxPayEnterCount) {
            return true;
        } else {
            return false;
        }
    }

    public int getPveStatus() {
        return pveStatus;
    }

    public void setPveStatus(int pveStatus) {
        this.pveStatus = pveStatus;
    }

    public List<PveRankItemData> getRankList() {
        return rankList;
    }

    public void setRankList(List<PveRankItemData> rankList) {
        this.rankList = rankList;
    }

    public int getFreeEnterCount() {
        return freeEnterCount;
    }

    public void setFreeEnterCount(int freeEnterCount) {
        this.freeEnterCount = freeEnterCount;
    }

    public int getMaxFreeEnterCount() {
        return maxFreeEnterCount;
    }

    public void setMaxFreeEnterCount(int maxFreeEnterCount) {
        this.maxFreeEnterCount = maxFreeEnterCount;
    }

    public int getPayEnterCount() {
        return payEnterCount;
    }

    public void setPayEnterCount(int payEnterCount) {
        this.payEnterCount = payEnterCount;
    }

    public int getMaxPayEnterCount() {
        return maxPayEnterCount;
    }

    public void setMaxPayEnterCount(int maxPayEnterCount) {
        this.maxPayEnterCount = maxPayEnterCount;
    }

    public int getCur_floor() {
        return cur_floor;
    }

    public void setCur_floor(int cur_floor) {
        this.cur_floor = cur_floor;
    }

    public int getTop_floor() {
        return top_floor;
    }

    public void setTop_floor(int top_floor) {
        this.top_floor = top_floor;
    }
}
