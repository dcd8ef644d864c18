package com.lorvorix.empire.data;

/**
 * The bag as the lottery screen shows it; it holds the same data as BagData.
 */
public class LotteryBagData extends BagData {
}
