/*
 * A bag panel shown inside the lottery screen. Its constructor drops BagView's own listeners and
 * then subscribes to the item-use notification, and back navigation does nothing here.
 */
package com.lorvorix.empire.common.dialog.buildings;

import android.content.Context;

import com.lorvorix.empire.common.manager.NotificationCenter;
import com.lorvorix.empire.logic.LotteryLogic;

/**
 * 抽奖界面里的背包面板：BagView的面板，由拥有它的LotteryDialog驱动。
 * LotteryDialog自己的LotteryLogic收到背包的回复（列表、出售、开宝箱）后交给本面板，
 * 所以BagView自己的监听在这里去掉，否则每个回复会被处理两次（出售会加两次钱）；
 * 使用道具的结果只经"msg_use_bag_item"通知到达，这个监听保留。
 */
public class LotteryBagView extends BagView {

	public LotteryBagView(LotteryDialog owner, Context context, LotteryLogic logic) {
		super(context);
		super.onClose();
		// The handler is passed by name as a string, so renaming onUseItem needs this string
		// changed too.
		NotificationCenter.sharedNotifCenter().addObserver(this, "onUseItem", "msg_use_bag_item", null);
	}

	/**
	 * 从背包面板返回抽奖界面
	 */
	public void onBackPress() {
	}
}
