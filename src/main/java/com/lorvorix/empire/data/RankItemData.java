/*
 * Holds one row of a ranking table and turns raw ranking results into lists of rows. There are two
 * groups of static builders. The set...RankList methods cast each element of an Object array to a
 * HashMap and parse its values through toString and Integer.valueOf. The ...FromSFSArray methods
 * read typed values from each ISFSObject of a SmartFoxServer array. Each builder fills only the
 * fields its ranking needs and leaves the rest at their defaults (0, false or null), so a reader
 * must know which builder produced a row. Every list keeps the input order, and nothing here sorts
 * or renumbers rows.
 */
package com.lorvorix.empire.data;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 排名对象
 */
public class RankItemData implements Serializable{

	private static final long serialVersionUID = -3247936603483971712L;
	private String allianceName;
	private int exp;
	private int level;
	private String name;
	private int guid;
	private String createtime;
	/**
	 * Formatted coordinate text such as "(12,-3)". Only setLongTanRankList fills it, so rows from
	 * the other builders carry null here.
	 */
	private String piont;
	/**
	 * setDungeonRankList fills this from the "layer" key and towerRankFromSFSArray from
	 * "top_floor", so its source differs by ranking.
	 */
	private int layer;
	/**
	 * Copied from the source's "ranknum" or "rank" value rather than computed from list position,
	 * so gaps or ties in the source stay as they are.
	 */
	private int ranknum;
	private int myrank;
	private int allianceId;
	private int power;
	private int leader;
	/**
	 * Set by the SFS builders as true only when the source "vip" int equals exactly 1; 0, 2 or any
	 * other value gives false.
	 */
	private boolean vip;
	private String nickname;
	private int prestige;

	
    public int getPrestige() {
        return prestige;
    }
    public void setPrestige(int prestige) {
        this.prestige = prestige;
    }
	public int getLeader() {
        return leader;
    }
    public void setLeader(int leader) {
        this.leader = leader;
    }
    public int getPower() {
        return power;
    }
    public void setPower(int power) {
        this.power = power;
    }
    /**
     * Builds rows from maps with the keys gameuid, name, level, exp and ranknum. A null array
     * gives an empty list. A missing key makes get return null, so toString throws
     * NullPointerException, and a non-numeric value makes Integer.valueOf throw
     * NumberFormatException. Example: {gameuid:"101", name:"A", level:5, exp:300, ranknum:1} gives
     * guid 101, level 5, exp 300, ranknum 1. layer, piont and allianceName stay at their defaults.
     */
    @SuppressWarnings("unchecked")
	public static List<RankItemData> setPrestigeRankList(Object[] prestigeRanking){
		List<RankItemData> rankingList = new ArrayList<RankItemData>();
		if(prestigeRanking != null){
			for(int i = 0; i < prestigeRanking.length; i++){
				RankItemData item = new RankItemData();
				// An unchecked cast: an element that is not a HashMap throws ClassCastException
				// here. Going through toString before valueOf accepts both numbers and numeric
				// strings as values.
				HashMap<String,Object> temp = (HashMap<String, Object>) prestigeRanking[i];
				item.setGuid(Integer.valueOf(temp.get("gameuid").toString()));
				item.setName(temp.get("name").toString());
				item.setLevel(Integer.valueOf(temp.get("level").toString()));
				item.setExp(Integer.valueOf(temp.get("exp").toString()));
				item.setRanknum(Integer.valueOf(temp.get("ranknum").toString()));
				rankingList.add(item);
			}
			
			return rankingList;
		}
		
		return rankingList;
	}
	
	
	/**
	 * Same map-parsing pattern with the keys gameuid, name, ranknum and layer. level and exp stay
	 * 0, and the same exceptions apply to missing or non-numeric values.
	 */
	@SuppressWarnings("unchecked")
	public static List<RankItemData> setDungeonRankList(Object[] dangeonRanking){
		List<RankItemData> dungeonErrsnkingRankList = new ArrayList<RankItemData>();
		
		if(dangeonRanking != null){
			for(int i = 0; i < dangeonRanking.length; i++){
				RankItemData item = new RankItemData();
				
				HashMap<String,Object> temp = (HashMap<String, Object>) dangeonRanking[i];
				item.setGuid(Integer.valueOf(temp.get("gameuid").toString()));
				item.setName(temp.get("name").toString());
				item.setRanknum(Integer.valueOf(temp.get("ranknum").toString()));
				item.setLayer(Integer.valueOf(temp.get("layer").toString()));
				dungeonErrsnkingRankList.add(item);
			}
			
			return dungeonErrsnkingRankList;
		}
		
		return dungeonErrsnkingRankList;
	}
	
	/**
	 * Reads ranknum, level, x, y and name. Here "name" goes into allianceName rather than name,
	 * and guid stays 0, so readers of these rows must use getAllianceName and getPiont.
	 */
	@SuppressWarnings("unchecked")
	public static List<RankItemData> setLongTanRankList(Object[] tyrantRankings){
		List<RankItemData> tyrantRankingList = new ArrayList<RankItemData>();
		
		if(tyrantRankings != null){
			for(int i = 0; i < tyrantRankings.length; i++){
				RankItemData item = new RankItemData();
				
				HashMap<String,Object> temp = (HashMap<String, Object>) tyrantRankings[i];
				item.setRanknum(Integer.valueOf(temp.get("ranknum").toString()));
				item.setLevel(Integer.valueOf(temp.get("level").toString()));
				
				int x = Integer.valueOf(temp.get("x").toString());
				int y = Integer.valueOf(temp.get("y").toString());
				
				// x and y are joined as text with no padding. For example, x=12 and y=-3 store
				// "(12,-3)".
				item.setPiont("(" + String.valueOf(x) + "," + String.valueOf(y) + ")");
				
				item.setAllianceName(temp.get("name").toString());
				tyrantRankingList.add(item);
			}
			
			return tyrantRankingList;
		}
		
		return tyrantRankingList;
	}
	
	/**
	 * Reads exp, name, ranknum, level and alliance_id. Unlike setLongTanRankList, the alliance's
	 * name lands in the name field here, and guid stays 0 while allianceId carries the identifier.
	 */
	@SuppressWarnings("unchecked")
	public static List<RankItemData> setAllianceRankList(Object[] allianceRankings){
		List<RankItemData> AllianceRankingList = new ArrayList<RankItemData>();
		if(allianceRankings != null){
			for(int i = 0; i < allianceRankings.length; i++){
				RankItemData item = new RankItemData();
				
				HashMap<String,Object> temp = (HashMap<String, Object>) allianceRankings[i];
				item.setExp(Integer.valueOf(temp.get("exp").toString()));
				item.setName(temp.get("name").toString());
				item.setRanknum(Integer.valueOf(temp.get("ranknum").toString()));
				item.setLevel(Integer.valueOf(temp.get("level").toString()));
				item.setAllianceId(Integer.valueOf(temp.get("alliance_id").toString()));
				AllianceRankingList.add(item);
			}
			
			return AllianceRankingList;
		}
		
		return AllianceRankingList;
		
	}
	
	
	public int getAllianceId() {
		return allianceId;
	}
	public void setAllianceId(int allianceId) {
		this.allianceId = allianceId;
	}
	public int getMyrank() {
		return myrank;
	}
	public void setMyrank(int myrank) {
		this.myrank = myrank;
	}
	public int getRanknum() {
		return ranknum;
	}
	public void setRanknum(int ranknum) {
		this.ranknum = ranknum;
	}
	public int getLayer() {
		return layer;
	}
	public void setLayer(int layer) {
		this.layer = layer;
	}
	public String getPiont() {
		return piont;
	}
	public void setPiont(String piont) {
		this.piont = piont;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public int getGuid() {
		return guid;
	}
	public void setGuid(int guid) {
		this.guid = guid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public int getExp() {
		return exp;
	}
	public void setExp(int exp) {
		this.exp = exp;
	}
	public String getAllianceName() {
		return allianceName;
	}
	public void setAllianceName(String allianceName) {
		this.allianceName = allianceName;
	}


    public String getNickname() {
        return nickname;
    }


    public void setNickname(String nickname) {
        this.nickname = nickname;
    }


    public boolean isVip() {
        return vip;
    }


    public void setVip(boolean vip) {
        this.vip = vip;
    }
	
	
	
	/**
	 * Reads id, vip, rank, username, nickname and prestige from each element. A null array throws
	 * NullPointerException at size(), unlike the set... builders, and an empty array gives an
	 * empty list. username goes to name and nickname to nickname, so both names are available.
	 */
	public static List<RankItemData> fameRankFromSFSArray(ISFSArray sfsArray){
	    List<RankItemData> rankData = new ArrayList<RankItemData>();
	    int size = sfsArray.size();
	    for(int i=0;i<size;i++){
	        ISFSObject object = sfsArray.getSFSObject(i);
	        RankItemData rankItemData = new RankItemData();
	        rankItemData.setGuid(object.getInt("id"));
	        rankItemData.setVip(object.getInt("vip")==1);
	        rankItemData.setRanknum(object.getInt("rank"));
	        rankItemData.setName(object.getUtfString("username"));
	        rankItemData.setNickname(object.getUtfString("nickname"));
	        rankItemData.setPrestige(object.getInt("prestige"));
	        rankData.add(rankItemData);
	    }
	    return rankData;
	}
	
	
	/**
	 * Reads leader, rank, nickname, prestige and name. name goes to allianceName, while guid, vip
	 * and layer stay at their defaults.
	 */
	public static List<RankItemData> allianceRankFromSFSArray(ISFSArray sfsArray){
        List<RankItemData> rankData = new ArrayList<RankItemData>();
        int size = sfsArray.size();
        for(int i=0;i<size;i++){
            ISFSObject object = sfsArray.getSFSObject(i);
            RankItemData rankItemData = new RankItemData();
            rankItemData.setLeader(object.getInt("leader"));
            rankItemData.setRanknum(object.getInt("rank"));
            rankItemData.setNickname(object.getUtfString("nickname"));
            rankItemData.setPrestige(object.getInt("prestige"));
            rankItemData.setAllianceName(object.getUtfString("name"));
            rankData.add(rankItemData);
        }
        return rankData;
    }
	
	
	/**
	 * Reads id, rank, nickname, vip and top_floor, storing the floor in layer. name and prestige
	 * stay unset.
	 */
	public static List<RankItemData> towerRankFromSFSArray(ISFSArray sfsArray){
        List<RankItemData> rankData = new ArrayList<RankItemData>();
        int size = sfsArray.size();
        for(int i=0;i<size;i++){
            ISFSObject object = sfsArray.getSFSObject(i);
            RankItemData rankItemData = new RankItemData();
            rankItemData.setGuid(object.getInt("id"));
            rankItemData.setRanknum(object.getInt("rank"));
            rankItemData.setNickname(object.getUtfString("nickname"));
            rankItemData.setVip(object.getInt("vip")==1);
            rankItemData.setLayer(object.getInt("top_floor"));
            rankData.add(rankItemData);
        }
        return rankData;
    }
	
	
	/**
	 * Reads nickname, power, rank, vip and user_id. Here the identifier key is "user_id" rather
	 * than "id", but it is still stored in guid.
	 */
	public static List<RankItemData> arenaRankFromSFSArray(ISFSArray sfsArray){
        List<RankItemData> rankData = new ArrayList<RankItemData>();
        int size = sfsArray.size();
        for(int i=0;i<size;i++){
            ISFSObject object = sfsArray.getSFSObject(i);
            RankItemData rankItemData = new RankItemData();
            rankItemData.setNickname(object.getUtfString("nickname"));
            rankItemData.setPower(object.getInt("power"));
            rankItemData.setRanknum(object.getInt("rank"));
            rankItemData.setVip(object.getInt("vip")==1);
            rankItemData.setGuid(object.getInt("user_id"));
            rankData.add(rankItemData);
        }
        return rankData;
    }
	
	
	
}
