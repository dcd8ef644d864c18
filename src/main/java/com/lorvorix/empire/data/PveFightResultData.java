/*
 * A plain holder for the outcome of a PVE fight. It carries a result code, type, where a dropped
 * item went, the experience total and multiplier, level-up entries, hero and hero-card win flags,
 * and a battle data string. It has no logic: the getters return whatever the setters stored.
 */
package com.lorvorix.empire.data;

import java.io.Serializable;
import java.util.List;

public class PveFightResultData implements Serializable {

    public static final int PLACE_ITEM_BE_THROW_AWAY = 0;// 道具直接丢弃
    public static final int PLACE_ITEM_BE_ADD_TO_BAG = 2;// 道具加入到背包

    /**
     * These are the outcome codes declared here; the class stores result without checking it
     * against them.
     */
    public static final int FIGHT_WIN = 1;
    public static final int FIGHT_LOSE = 2;

    private static final long serialVersionUID = -2136467532268041203L;
    private int result;
    private int type;
    /**
     * The declared place codes are 0 and 2, but the setter accepts any int.
     */
    private int place;
    private int expSum;
    private float expMultiple;
    /**
     * Keeps the list reference it is given, which may be null; nothing here creates a default
     * list.
     */
    private List<FightUpgradeData> upgradeList;
    private boolean isWinHero;
    private String battleDataString;
    private boolean isWinHeroCard;

    public float getExpMultiple() {
        return expMultiple;
    }

    public void setExpMultiple(float expMultiple) {
        this.expMultiple = expMultiple;
    }

    public int getExpSum() {
        return expSum;
    }

    public void setExpSum(int expSum) {
        this.expSum = expSum;
    }

    public boolean isWinHero() {
        return isWinHero;
    }

    public void setWinHero(boolean isWinHero) {
        this.isWinHero = isWinHero;
    }

    public int getPlace() {
        return place;
    }

    public void setPlace(int place) {
        this.place = place;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public List<FightUpgradeData> getUpgradeList() {
        return upgradeList;
    }

    public void setUpgradeList(List<FightUpgradeData> upgradeList) {
        this.upgradeList = upgradeList;
    }

    public String getBattleDataString() {
        return battleDataString;
    }

    public void setBattleDataString(String battleDataString) {
        this.battleDataString = battleDataString;
    }

    public boolean isWinHeroCard() {
        return isWinHeroCard;
    }

    public void setWinHeroCard(boolean isWinHeroCard) {
        this.isWinHeroCard = isWinHeroCard;
    }
}
