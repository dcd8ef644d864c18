/*
 * Fetches one page at a time of three leaderboards (fame, alliance and tower) and passes each
 * reply on as a RankData. Every csRank method sends the page number and records an analytics
 * click. dispatch builds the list with the parser for that board, then adds the player's own rank
 * and the "u" and "d" flags before sending a separate notification for each board.
 */
package com.lorvorix.empire.logic;

import android.os.Handler;
import android.util.Log;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;
import com.lorvorix.empire.common.constant.NotificationConst;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.data.RankData;
import com.lorvorix.empire.data.RankItemData;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.requests.ExtensionRequest;

public class RankingLogic extends CommonLogic implements IEventListener {

	public RankingLogic(Handler dlgHandler) {
		super(dlgHandler);
		sfs.addEventListener("extensionResponse", this);
	}

	public void removeEvent() {
		sfs.removeEventListener("extensionResponse", this);
	}

	@Override
	public void dispatch(BaseEvent event) throws SFSException {
		if (event.getType().equalsIgnoreCase("extensionResponse")) {
			String cmd = event.getArguments().get("cmd").toString();
			ISFSObject param = (SFSObject) event.getArguments().get("params");
			// The "u" and "d" booleans are copied into the data unchanged for the dialog to read.
			if ("erp".equals(cmd)) {
				RankData data = new RankData();
				data.setRankList(RankItemData.fameRankFromSFSArray(param
						.getSFSArray("list")));
				data.setMyrank(param.getInt("me"));
				data.setUp(param.getBool("u"));
				data.setDown(param.getBool("d"));
				sendDlgEvent(NotificationConst.N_AN_RANK_USR, data);
			} else if ("efa".equals(cmd)) {
				RankData data = new RankData();
				data.setRankList(RankItemData.allianceRankFromSFSArray(param
						.getSFSArray("list")));
				// Unlike the fame and tower replies, which use "me", the alliance reply keeps the
				// own rank under the key "m".
				data.setMyrank(param.getInt("m"));
				data.setUp(param.getBool("u"));
				data.setDown(param.getBool("d"));
				sendDlgEvent(NotificationConst.N_AN_RANK_ALLIANCE, data);
			} else if ("ert".equals(cmd)) {
				RankData data = new RankData();
				data.setRankList(RankItemData.towerRankFromSFSArray(param
						.getSFSArray("list")));
				data.setMyrank(param.getInt("me"));
				data.setUp(param.getBool("u"));
				data.setDown(param.getBool("d"));
				sendDlgEvent(NotificationConst.N_AN_RANK_TOWER, data);
			} else {
				Log.w("RankingLogic", "unhandled cmd " + cmd);
			}
		}
	}

	/**
	 * Sends the page number as is, with no range check.
	 */
	public void csRankFame(int page) {
		ISFSObject obj = new SFSObject();
		obj.putInt("page", page);
		sfs.send(
				new ExtensionRequest("rp", obj),
				true);
		
		CloudAnalysisUitl.trackClickEvent("UI_Menu", "Leaderboard", "Honor");
	}

	public void csRankAlliance(int page) {
		ISFSObject obj = new SFSObject();
		obj.putInt("page", page);
		sfs.send(new ExtensionRequest("fa", obj),
				true);
		
		CloudAnalysisUitl.trackClickEvent("UI_Menu", "Leaderboard", "Alliance");
	}

	public void csRankTower(int page) {
		ISFSObject obj = new SFSObject();
		obj.putInt("page", page);
		sfs.send(new ExtensionRequest("rt", obj),
				true);
		
		CloudAnalysisUitl.trackClickEvent("UI_Menu", "Leaderboard", "Tower");
	}
}
