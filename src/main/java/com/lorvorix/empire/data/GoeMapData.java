/*
 * A mutable record of one world-map tile, filled through setters and read through getters plus a
 * few derived checks. Two checks read the AppData singleton: ownership compares occupied with the
 * current city's user id, and dig eligibility reads the wild-mine switch. AppData's city info and
 * switch data must therefore be loaded before those checks run. The guard flag is stored as an int
 * that can be written as an int or as a boolean.
 */
package com.lorvorix.empire.data;

/**
 * One world-map tile. mapType: 0 empty, 1 city, 3 tower, 4 wood, 5 stone, 6 iron, 7 crop,
 * 8 treasure. occupied is the id of the user holding the tile (0 for none). digMineCd is the
 * wild-mine state: -1 none, 0 dig finished, above 0 digging.
 */
public class GoeMapData {

	private int mapid;
	private int mapType;
	private int cityStatus;
	private int levle;
	private int occupied;
	private int color;
	private int guard;
	private int protect;
	private int treasuremapFlag;
	/**
	 * Starts at -1, so a tile whose dig state is never set is neither digging nor finished.
	 */
	private int digMineCd = -1;
	private int decorationType;
	private int x;
	private int y;
	private int country;
	private long updateTime;

	public int getMapid() {
		return mapid;
	}

	public void setMapid(int mapid) {
		this.mapid = mapid;
	}

	public int getMapType() {
		return mapType;
	}

	public void setMapType(int mapType) {
		this.mapType = mapType;
	}

	public int getCityStatus() {
		return cityStatus;
	}

	public void setCityStatus(int cityStatus) {
		this.cityStatus = cityStatus;
	}

	public int getLevle() {
		return levle;
	}

	public void setLevle(int levle) {
		this.levle = levle;
	}

	public int getOccupied() {
		return occupied;
	}

	public void setOccupied(int occupied) {
		this.occupied = occupied;
	}

	/**
	 * Any nonzero id counts, including the player's own, so this is true for the player's tiles as
	 * well.
	 */
	public boolean isBeOccupied() {
		return occupied != 0;
	}

	public boolean isOccupiedByPlayerSelf() {
		// Needs AppData's city info loaded; the id is read fresh on each call rather than cached
		// in the tile.
		return occupied == AppData.getInstance().getCityInfo().getUserId();
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public boolean isGuard() {
		// Any nonzero value counts as guarded, whichever setter stored it.
		return guard != 0;
	}

	public void setGuard(int guard) {
		this.guard = guard;
	}

	public void setGuard(boolean guard) {
		// Keeps the int form in step with the int setter: true becomes 1 and false becomes 0.
		this.guard = guard ? 1 : 0;
	}

	public int getProtect() {
		return protect;
	}

	public void setProtect(int protect) {
		this.protect = protect;
	}

	public int getTreasuremapFlag() {
		return treasuremapFlag;
	}

	public void setTreasuremapFlag(int treasuremapFlag) {
		this.treasuremapFlag = treasuremapFlag;
	}

	public int getDig_mine_cd() {
		return digMineCd;
	}

	public void setDig_mine_cd(int digMineCd) {
		this.digMineCd = digMineCd;
	}

	public boolean isDigging() {
		// Any positive value counts as in progress: 120 is digging, 0 is finished, and -1 is
		// neither.
		return digMineCd > 0;
	}

	public boolean isCompletedDig() {
		return digMineCd == 0;
	}

	/**
	 * Wood, stone, iron and crop tiles can be dug while the wild-mine switch is on.
	 */
	public boolean isCanDig_WildRes() {
		// The 4 to 7 range is checked first, so for a treasure tile (8) the switch is never read
		// because && short-circuits.
		return mapType >= 4 && mapType <= 7 && AppData.getInstance().getSwitchData().isOpen_wildness_mine();
	}

	public int getDecorationType() {
		return decorationType;
	}

	public void setDecorationType(int decorationType) {
		this.decorationType = decorationType;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getCountry() {
		return country;
	}

	public void setCountry(int country) {
		this.country = country;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
}
