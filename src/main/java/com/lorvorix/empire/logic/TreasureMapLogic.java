/*
 * Sends treasure-map requests (info, reward, rob and nearby ranking) and handles their replies,
 * posting parsed data to the dialog handler. The info reply "egtm" builds a fresh TreasureMapData
 * holding own rank, count, refresh time, reward flag and the global ranking. The reward reply
 * shows the reward board and adds money and gold to the cached city data. The rob reply "erotm" is
 * consumed without action, and commands this class does not recognize are handed to MapLogic's
 * dispatch.
 */
package com.lorvorix.empire.logic;

import android.os.Handler;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;
import com.lorvorix.empire.common.constant.NotificationConst;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.TreasureMapData;

import java.util.List;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.requests.ExtensionRequest;

public class TreasureMapLogic extends MapLogic implements IEventListener {

	public TreasureMapLogic(Handler dlgHandler) {
		super(dlgHandler);
		sfs.addEventListener(SFSEvent.EXTENSION_RESPONSE, this);
	}

	public void csGetTreasureMapInfo() {
		ISFSObject sfso = new SFSObject();
		sfs.send(new ExtensionRequest("gtm", sfso), true);
	}

	public void csGetTreasureMapReward() {
		ISFSObject sfso = new SFSObject();
		sfs.send(new ExtensionRequest("grtm", sfso), true);
	}

	/**
	 * rid is sent as the defender "def_uid" and the hero array as "a". This request uses the
	 * one-argument send, unlike the other requests here.
	 */
	public void csRobOthersTreasureMap(int rid, SFSArray heroAry, boolean isSpeedUp, SFSArray formationArray) {
		SFSObject obj = new SFSObject();
		obj.putSFSArray("a", heroAry);
		obj.putInt("def_uid", rid);
		obj.putBool("speed_up", isSpeedUp);

		// The formation array is attached only when the formation switch is on; otherwise it is
		// left out even if supplied.
		if (AppData.getInstance().getSwitchData().isFormationEnable()) {// 判断开关是否打开
			obj.putSFSArray("heroMatrix", formationArray);
		}

		sfs.send(new ExtensionRequest("rotm", obj));
	}

	/**
	 * 请求寻宝地图周围的最近排名
	 */
	public void csLookNearbyTresureRank() {
		ISFSObject sfso = new SFSObject();
		sfs.send(new ExtensionRequest("lntm", sfso), true);
	}

	@Override
	public void dispatch(BaseEvent event) throws SFSException {
		if (event.getType().equalsIgnoreCase(SFSEvent.EXTENSION_RESPONSE)) {
			String cmd = event.getArguments().get("cmd").toString();
			ISFSObject param = (SFSObject) event.getArguments().get("params");

			if ("egtm".equals(cmd)) {
				// A new data object is built for each reply, so no state is kept between "egtm"
				// replies.
				TreasureMapData data = new TreasureMapData();

				int rank = param.getInt("rank");
				data.setMyRank(rank);

				int counts = param.getInt("counts");
				data.setMyTreasureMapCounts(counts);

				int time = param.getInt("time");
				data.setRefreshCountTime(time);

				boolean enableGetReward = param.getBool("reward_flag");
				data.setEnableGetReward(enableGetReward);

				// 全局排名
				List<TreasureMapData.TreasureMapRank> rankList = TreasureMapData.praseRankList((SFSArray) param.getSFSArray("list"), true);
				data.setGlobalRankList(rankList);
				sendDlgEvent(NotificationConst.N_GET_TREASURE_MAP, data);

			} else if ("egrtm".equals(cmd)) {
				int status = param.getInt("status");
				// On status 0, "money" is required while "gold" is optional and defaults to 0. The
				// reward board is shown before both amounts are added to the city. Any non-zero
				// status shows error dialog 55 rather than the status itself.
				if (status == 0) {
					SFSObject o = (SFSObject) param.getSFSObject("reward_direct_use");
					int money = o.getInt("money");
					int gold = 0;
					if (o.containsKey("gold")) {
						gold = o.getInt("gold");
					}
					DialogUtil.showRewardBoard(param.getSFSArray("reward_item"), gold, money, 0);
					AppData.getInstance().getCityInfo().addMoney(money);
					AppData.getInstance().getCityInfo().addGold(gold);
					sendDlgEvent(NotificationConst.N_GET_REWARD_TREASURE_MAP, null);
				} else {
					DialogUtil.showErrorMessageDialog(55);
				}
			} else if ("elntm".equals(cmd)) {
				// 附近排名
				List<TreasureMapData.TreasureMapRank> rankList = TreasureMapData.praseRankList((SFSArray) param.getSFSArray("list"), false);
				sendDlgEvent(NotificationConst.NC_LOOK_NEARBY_TREASURE_MAP, rankList);
			} else if ("erotm".equals(cmd)) {
				// 不作特别处理
			} else {
				super.dispatch(event);
			}
		}
	}

	@Override
	public void removeEvent() {
		sfs.removeEventListener(SFSEvent.EXTENSION_RESPONSE, this);
	}
}
