package com.lorvorix.empire.data;

/**
 * One prize of a lottery draw: a hero (shown by its head, from the app or from a URL) or an item
 * (shown by its bag drawable).
 */
public class LotteryPrizeItem {

	private boolean lotteryHero;
	private int heroHeadIcon;
	private String heroHeadImgUrl;
	private int type;

	public boolean isLotteryHero() {
		return lotteryHero;
	}

	/** A hero whose head has no URL is drawn from the app's own images. */
	public boolean isInLocal_LotteryHeadImg() {
		return heroHeadImgUrl == null;
	}

	public int getHeroHeadIcon() {
		return heroHeadIcon;
	}

	public String getHeroHeadImgUrl() {
		return heroHeadImgUrl;
	}

	public int getLotteryResPrizeDrawableId() {
		return BagDataHelper.getBagItemDrawableId(type);
	}
}
