/*
 * Builds a leaderboard of player names and floor counts from an SFSArray, with one object per row.
 * setPveRankingList numbers the rows by their position, so the server's array order decides the
 * ranking.
 */
package com.lorvorix.empire.data;

import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PveRankItemData implements Serializable {
    private static final long serialVersionUID = -7304453988976511441L;
    private int ranking;
    private int layers;
    private String userName;

    public static List<PveRankItemData> setPveRankingList(SFSArray ary) {

        List<PveRankItemData> rankList = new ArrayList<PveRankItemData>();

        // A null array gives an empty list rather than null.
        if (ary != null) {

            for (int i = 0; i < ary.size(); i++) {
                PveRankItemData rank = new PveRankItemData();
                SFSObject obj = (SFSObject) ary.getSFSObject(i);
                // Ranks are 1-based: element 0 becomes rank 1 and element 4 becomes rank 5.
                rank.setRanking(i + 1);
                // layers takes the row's top_floor value, and userName comes from nickname.
                rank.setLayers(obj.getInt("top_floor"));
                rank.setUserName(obj.getUtfString("nickname"));
                rankList.add(rank);
            }

            return rankList;

        } else {
            return rankList;
        }
    }

    public int getRanking() {
        return ranking;
    }

    public void setRanking(int ranking) {
        this.ranking = ranking;
    }

    public int getLayers() {
        return layers;
    }

    public void setLayers(int layers) {
        this.layers = layers;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
