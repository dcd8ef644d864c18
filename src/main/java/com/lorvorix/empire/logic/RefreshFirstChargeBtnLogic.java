/*
 * Asks the server for first-charge activity status and game event configuration, and tells the
 * dialog when either is ready. The event configuration is kept on the city info in AppData after
 * the first reply, so later csGetGameConfig calls skip the server and send N_GAME_CONFIG at once.
 */
package com.lorvorix.empire.logic;

import android.os.Handler;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;
import com.lorvorix.empire.common.constant.NotificationConst;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.EventConfigData;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.requests.ExtensionRequest;

public class RefreshFirstChargeBtnLogic extends CommonLogic implements
        IEventListener {

    /**
     * Listening starts in the constructor, so removeEvent must be called once this instance is no
     * longer needed.
     */
    public RefreshFirstChargeBtnLogic(Handler dlgHandler) {
        super(dlgHandler);
        addEvent();
    }

    public void addEvent() {
        sfs.addEventListener("extensionResponse", this);
    }

    public void csGetActivityInfos() {
        ISFSObject obj = new SFSObject();

        sfs.send(new ExtensionRequest("fpa",
                obj), true);
    }

    /**
     * 请求活动配置数据，已有数据时直接通知界面
     */
    public void csGetGameConfig() {
        // A null config list means nothing has been loaded yet, so the request goes to the server;
        // once loaded, the dialog is told at once with no request.
        if (AppData.getInstance().getCityInfo().getEventConfigList() == null) {
            ISFSObject obj = new SFSObject();
            sfs.send(new ExtensionRequest("gacg", obj), true);
        } else {
            sendDlgEvent(NotificationConst.N_GAME_CONFIG, null);
        }
    }

    @Override
    public void removeEvent() {
        sfs.removeEventListener("extensionResponse", this);
    }

    public void dispatch(BaseEvent event) throws SFSException {
        if (event.getType().equalsIgnoreCase("extensionResponse")) {
            String cmd = event.getArguments().get("cmd").toString();
            ISFSObject param = (SFSObject) event.getArguments().get("params");

            if ("efpa".equals(cmd)) {
                int activity_status = param.getInt("activity_status");

                // Only activity_status 0 or 1 sends the show-button message; any other value sends
                // nothing.
                if (activity_status == 1 || activity_status == 0) {
                    sendDlgEvent(NotificationConst.MSG_FCA_SHOW_CHARGE_BTN, null);
                }
            } else if ("egacg".equals(cmd)) {
            	ISFSArray array = param.getSFSArray("config_list");
            	
            	// Storing the parsed list here is what makes later csGetGameConfig calls answer
            	// from the cache.
            	AppData.getInstance().getCityInfo().setEventConfigList(EventConfigData.fromSFSArray(array));
            	
            	sendDlgEvent(NotificationConst.N_GAME_CONFIG, null);
            }
        }
    }
}
