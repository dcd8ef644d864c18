/*
 * Requests info, purchase and reward actions for a fete feature and forwards each reply unchanged
 * as a dialog notification. The listener is added in the constructor and removed in removeEvent.
 * Replies are matched by the request name with an e prefix, so fai returns as efai.
 */
package com.lorvorix.empire.logic;

import android.os.Handler;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;
import com.lorvorix.empire.common.constant.NotificationConst;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.requests.ExtensionRequest;

public class FeteLogic extends CommonLogic implements IEventListener {

    public FeteLogic(Handler dlgHandler) {
        super(dlgHandler);
        sfs.addEventListener(SFSEvent.EXTENSION_RESPONSE, this);

    }

    @Override
    public void removeEvent() {
        sfs.removeEventListener(SFSEvent.EXTENSION_RESPONSE, this);

    }

    @Override
    public void dispatch(BaseEvent event) throws SFSException {
        if (event.getType().equalsIgnoreCase(SFSEvent.EXTENSION_RESPONSE)) {
            String cmd = event.getArguments().get("cmd").toString();
            ISFSObject param = (SFSObject) event.getArguments().get("params");
            // No status is checked here: all three replies pass the full params object, so the
            // receiver must read any status or error field itself.
            if (cmd.equals("efai")) {
                sendDlgEvent(NotificationConst.N_GET_FETE_INFO, param);
            } else if (cmd.equals("ebuyf")) {
                sendDlgEvent(NotificationConst.N_FETE_BUY, param);
            } else if (cmd.equals("efare")) {
                sendDlgEvent(NotificationConst.N_GET_FETE_REWARD, param);
            }
        }


    }

    public void csGetFeteInfo() {
        ISFSObject obj = new SFSObject();
        sfs.send(new ExtensionRequest("fai", obj), true);

    }

    public void csFeteBuy() {
        ISFSObject obj = new SFSObject();
        sfs.send(new ExtensionRequest("buyf", obj), true);
    }

    /**
     * The caller chooses which reward through type; it is sent as an int with no range check on
     * the client.
     */
    public void csGetFeteReward(int type) {
        ISFSObject obj = new SFSObject();
        obj.putInt("type", type);
        sfs.send(new ExtensionRequest("fare", obj), true);
    }

}
