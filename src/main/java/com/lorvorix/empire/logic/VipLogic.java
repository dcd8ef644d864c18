/*
 * Sends VIP purchase, VIP info and VIP data requests and handles their replies. "ebv" and "egvi"
 * write the VIP time "vipt" into the cached city data and post events 110005 and 110006. "egvd" is
 * parsed into VipData and posted as event 1100061.
 */
package com.lorvorix.empire.logic;

import android.os.Handler;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;
import com.lorvorix.empire.R;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.core.util.DebugLog;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.VipData;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.requests.ExtensionRequest;

public class VipLogic extends CommonLogic implements IEventListener{
	
	public VipLogic(Handler dlgHandler) {
		super(dlgHandler);
		//注册事件
		sfs.addEventListener(SFSEvent.EXTENSION_RESPONSE, this);
	}

	@Override
	public void dispatch(BaseEvent e) throws SFSException {
		
		if (e.getType().equalsIgnoreCase(SFSEvent.EXTENSION_RESPONSE)) {
			
			String cmd = e.getArguments().get("cmd").toString();
			ISFSObject param = (SFSObject) e.getArguments().get("params");
			
			if("ebv".equals(cmd)) {
				int status;
				status = param.getInt("status");

				// On status 0 the new VIP time is stored, 110005 is posted and a success alert is
				// shown; otherwise the status is shown as an error-dialog code.
				if (status == 0) {
					
					int viptime = param.getInt("vipt");
					
					DebugLog.d("VIP","---viptime "  + viptime);
					
					AppData.getInstance().getCityInfo().setVipt(viptime);
					sendDlgEvent(110005, null);
					
					DialogUtil.showConfrimAlertDlg(R.string.alert_buy_suc);
				} else {
					DialogUtil.showErrorMessageDialog(status);
				}
			} else if("egvi".equals(cmd) ) {
				// When "vipt" is absent, nothing is stored and no event is posted.
				if (param.containsKey("vipt")) {
					int time = param.getInt("vipt");
					AppData.getInstance().getCityInfo().setVipt(time);
					sendDlgEvent(110006, null);
				}
			} else if("egvd".equals(cmd) ) {
				// The reply is posted without a status check.
				VipData vip = VipData.praseData(param);
					sendDlgEvent(1100061, vip);
			}
		}
	}
	
	@Override
	public void removeEvent() {
		sfs.removeEventListener(SFSEvent.EXTENSION_RESPONSE, this);
	}
	
	public void csBuyVip() {
		ISFSObject obj = new SFSObject();
		// The reply "ebv" is handled in dispatch.
		sfs.send(new ExtensionRequest("bv", obj), true);
	}
	
	public void csGetVipInfo() {
		ISFSObject obj = new SFSObject();
		// The reply "egvi" updates the VIP time only when it contains "vipt".
		sfs.send(new ExtensionRequest("gvi", obj), true);
	}
	
	public void csGetVipData_New() {
		ISFSObject obj = new SFSObject();
		// The reply "egvd" is posted as event 1100061.
		sfs.send(new ExtensionRequest("gvd", obj), true);
	}
}
