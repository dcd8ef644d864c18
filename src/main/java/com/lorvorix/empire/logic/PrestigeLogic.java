/*
 * Requests the prestige (achievement) list and reward claims from the server, and turns the
 * replies into dialog events: eoach becomes a PrestigeData list and egare becomes its status
 * value.
 */
package com.lorvorix.empire.logic;

import android.os.Handler;
import android.util.Log;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;
import com.lorvorix.empire.common.constant.NotificationConst;
import com.lorvorix.empire.data.PrestigeData;

import java.util.List;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.requests.ExtensionRequest;

public class PrestigeLogic extends CommonLogic implements IEventListener {
	public PrestigeLogic(Handler dlgHandler) {
		super(dlgHandler);
		sfs.addEventListener("extensionResponse", this);
	}

	public void csPrestigeList() {
		ISFSObject obj = new SFSObject();
		sfs.send(new ExtensionRequest("oach", obj), true);
	}

	/**
	 * Asks the server for the reward of the prestige entry with this id; the reply's status is
	 * passed on through N_PRESTIGE_REWARD.
	 */
	public void csPrestigeReward(int id) {
		ISFSObject obj = new SFSObject();
		obj.putInt("id", id);
		sfs.send(new ExtensionRequest("gare", obj), true);
	}

	@Override
	public void dispatch(BaseEvent event) throws SFSException {
		if (event.getType().equalsIgnoreCase("extensionResponse")) {
			String cmd = event.getArguments().get("cmd").toString();
			ISFSObject param = (SFSObject) event.getArguments().get("params");
			if ("eoach".equals(cmd)) {
				SFSArray sfsary = (SFSArray) param.getSFSArray("achievement");
				List<PrestigeData> list = PrestigeData.setPrestigeData(sfsary);
				sendDlgEvent(NotificationConst.N_PRESTIGE_LIST, list);
			} else if ("egare".equals(cmd)) {
				sendDlgEvent(NotificationConst.N_PRESTIGE_REWARD, param.getInt("status"));
			} else {
				// Every other command seen on the shared extensionResponse channel ends up here,
				// including replies meant for other listeners.
				Log.w("MilitaryLogic", "unhandled cmd " + cmd);
			}
		}
	}

	@Override
	public void removeEvent() {
		sfs.removeEventListener("extensionResponse", this);
	}


}
