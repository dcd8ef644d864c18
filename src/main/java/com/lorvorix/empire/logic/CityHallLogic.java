/*
 * Requests city and wild-area data and passes the raw replies to the dialog. The constructor
 * registers for every extension response. dispatch posts egci as N_GET_CITY_INFO and egof as
 * N_GET_ALL_WILD without parsing them, so the dialog reads the SFSObject itself.
 */
package com.lorvorix.empire.logic;

import android.os.Handler;
import android.util.Log;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;
import com.lorvorix.empire.common.constant.NotificationConst;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.requests.ExtensionRequest;

public class CityHallLogic extends CommonLogic implements IEventListener {

	public CityHallLogic(Handler dlgHandler) {
		super(dlgHandler);
		sfs.addEventListener(SFSEvent.EXTENSION_RESPONSE, this);
	}

	@Override
	public void dispatch(BaseEvent event) throws SFSException {
		if(event.getType().equalsIgnoreCase(SFSEvent.EXTENSION_RESPONSE)){
			String cmd = event.getArguments().get("cmd").toString();
			ISFSObject param = (SFSObject)event.getArguments().get("params");
			if("egci".equals(cmd)){
				sendDlgEvent(NotificationConst.N_GET_CITY_INFO, param);
			}else if("egof".equals(cmd)){
				sendDlgEvent(NotificationConst.N_GET_ALL_WILD,param);
			}else{
				// Every other reply on the shared client reaches this warning, including replies
				// that other registered logic classes handle.
				Log.w("CityHallLogic", "return cmd "+cmd+" has not be handled");
			}
		}
	}
	
	@Override
	public void removeEvent() {
		sfs.removeEventListener(SFSEvent.EXTENSION_RESPONSE, this);
	}

	/**
	 * 
	 * Description:获取所有城市信息
	 */
	public void csGetCityInfo(){
		ISFSObject obj = new SFSObject();
		// The reply comes back as egci through dispatch.
		sfs.send(new ExtensionRequest("gci", obj),true);
	}
	
	/**
	 * 
	 * Description:获取所有野外信息
	 */
	public void csGetAllWild(){
		ISFSObject obj = new SFSObject();
		sfs.send(new ExtensionRequest("gof", obj), true);
	}
}
