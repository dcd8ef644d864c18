/*
 * Holds one bag entry, whose fields are filled through plain setters, and derives its display data
 * from the item type. Types 0 to 4 are treated as heroes: they get an empty description and a
 * hero-head icon. Every other type is looked up through BagDataHelper. The remaining predicates
 * classify the type against fixed values and ranges.
 */
package com.lorvorix.empire.data;

import com.lorvorix.empire.common.util.CommonUtil;

import java.io.Serializable;

public class BagItemData implements ICommonItem,Serializable {

	private static final long serialVersionUID = -7350141582954857474L;
	private int mId;
	
	private int mItemType;
	private int price;
	private int secondaryType;
	private int mCount;
	private int mUid;
	private int mIndex;
	private boolean mIsSelected;
	private int mHeroHeadType;
	private String mItemName;
	
	public int getItemType() {
		return mItemType;
	}
	public void setItemType(int mItemType) {
		this.mItemType = mItemType;
	}
	public int getPrice() {
		return price;
	}
	public void setPrice(int price) {
		this.price = price;
	}
	public int getSecondaryType() {
		return secondaryType;
	}
	public void setSecondaryType(int secondaryType) {
		this.secondaryType = secondaryType;
	}
	@Override
	public int getId() {
		return mId;
	}
	public void setId(int mId) {
		this.mId = mId;
	}
	@Override
	public int getCount() {
		return mCount;
	}
	public void setCount(int mCount) {
		this.mCount = mCount;
	}
	public int getUid() {
		return mUid;
	}
	public void setUid(int mUid) {
		this.mUid = mUid;
	}
	public int getIndex() {
		return mIndex;
	}
	public void setIndex(int mIndex) {
		this.mIndex = mIndex;
	}
	public String getItemName() {
		return mItemName;
	} 
	public void setItemName(String itemName) {
		mItemName = itemName;
	}
	
	/**
	 * A hero type returns "" before BagDataHelper is consulted. For example, type 3 never reaches
	 * the helper.
	 */
	public String getItemDesc(){
		
		if (isHero()) {
			return "";
		}
		
		return BagDataHelper.getBagItemDesc(mItemType);
	}
	
	/**
	 * For heroes, the icon comes from mHeroHeadType, but the local-image check uses mItemType. A
	 * hero whose image is not local yields -1, which callers must handle as "no drawable".
	 */
	public int getItemDrawableId(){
		
		if (isHero()) {
			return isInLocal_HeroImg() ? CommonUtil.getHeroHeadIconId(getHeroHeadType()) : -1;
		}
		
		return BagDataHelper.getBagItemDrawableId(mItemType);
	}
	
	/**
	 * Both bounds are inclusive, so type 4 is a hero and type 5 is not.
	 */
	public boolean isHero() {
		return mItemType >= 0 && mItemType <= 4; 
	}
	public int getHeroHeadType() {
		return mHeroHeadType;
	}
	public void setHeroHeadType(int mHeroHeadType) {
		this.mHeroHeadType = mHeroHeadType;
	}
	public boolean isInLocal_HeroImg() {
		return CommonUtil.isInLocal_HeroImg(mItemType);
	}
	public boolean isSelected() {
		return mIsSelected;
	}
	public void setSelected(boolean mIsSelected) {
		this.mIsSelected = mIsSelected;
	}
	public boolean isTreasureChest() {
		return this.mItemType == 30 || this.mItemType == 31 || this.mItemType == 32;  
	}
	/**
	 * Types 0 through 152 inclusive count as known.
	 */
	public boolean isUnknowItem() {
		return this.mItemType < 0 || this.mItemType > 152;  
	}
	/**
	 * Type 140 is the only unusable one. Out-of-range types still report true.
	 */
	public boolean isUseable() {
		return this.mItemType != 140;  
	}
	@Override
	public int getType() {
		return mItemType;
	}
}
