/*
 * Requests a military action list and action callbacks from the extension server, and turns the
 * matching replies into dialog events through the handler given to the base class. The listener is
 * registered in the constructor and stays active until removeEvent is called. A list reply is
 * parsed into MilitaryData and sent as event 11000. A callback reply goes out as event 11001 on
 * success and shows an alert otherwise.
 */
package com.lorvorix.empire.logic;

import android.os.Handler;
import android.util.Log;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;
import com.lorvorix.empire.R;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.data.MilitaryData;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.requests.ExtensionRequest;

public class MilitaryLogic extends CommonLogic implements IEventListener {

	public MilitaryLogic(Handler dlgHandler) {
		super(dlgHandler);
		// Without the matching removeEvent call, this object keeps receiving every extension
		// response.
		sfs.addEventListener(SFSEvent.EXTENSION_RESPONSE, this);
	}

	@Override
	public void dispatch(BaseEvent event) throws SFSException {
		if(event.getType().equalsIgnoreCase(SFSEvent.EXTENSION_RESPONSE)) {
			String cmd = event.getArguments().get("cmd").toString();
			ISFSObject param = (SFSObject) event.getArguments().get("params");

			if("egal".equals(cmd)) {
				sendDlgEvent(11000, MilitaryData.fromSFSArray((SFSArray) param.getSFSArray("list")));
			} else if("ecb".equals(cmd) || "ecbh".equals(cmd)) {
				if(param.getInt("status") == 1) {
					sendDlgEvent(11001, param);
				} else {
					DialogUtil.showConfrimAlertDlg(R.string.march_callback_failure);
				}
			} else {
				Log.w("MilitaryLogic", "unhandled cmd " + cmd);
			}
		}
	}

	public void csActionList() {
		ISFSObject obj = new SFSObject();
		sfs.send(new ExtensionRequest("gal", obj), true);
	}

	public void csActionCallback(int type, int id) {
		ISFSObject obj = new SFSObject();
		obj.putInt("id", id);
		// Type 159 sends "cbh" and every other type sends "cb", with the same id payload.
		if(type == 159) {
			sfs.send(new ExtensionRequest("cbh", obj), true);
		} else {
			sfs.send(new ExtensionRequest("cb", obj), true);
		}
	}

	@Override
	public void removeEvent() {
		sfs.removeEventListener(SFSEvent.EXTENSION_RESPONSE, this);
	}

}
