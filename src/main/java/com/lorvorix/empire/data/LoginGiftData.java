/*
 * Carries a login gift's type, count, base, hero head picture and an int array of gift data
 * through plain getters and setters.
 */
package com.lorvorix.empire.data;

import java.io.Serializable;

public class LoginGiftData implements Serializable {
	private static final long serialVersionUID = 6502320894172553034L;
	private int type;
    private int[] giftData;
    private int count;
    private int base;
    private int heroHeadPic;

	public int getHeroHeadPic() {
		return heroHeadPic;
	}

	public void setHeroHeadPic(int heroHeadPic) {
		this.heroHeadPic = heroHeadPic;
	}

	public int getBase() {
		return base;
	}

	public void setBase(int base) {
		this.base = base;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int[] getGiftData() {
		return giftData;
	}

	/**
	 * Keeps the given array itself, not a copy, so later changes to it by the caller show through
	 * getGiftData.
	 */
	public void setGiftData(int[] giftData) {
		this.giftData = giftData;
	}
}
