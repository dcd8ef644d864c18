/*
 * Loads growth resource data and buff lists from the server and starts buff activation, reporting
 * results as dialog notifications. Activation is not sent from here: csActiveBuff passes the
 * request to the shared GameDataLogic obtained through TickManager, so its reply is handled there.
 * dispatch handles only the epr and egb replies.
 */
package com.lorvorix.empire.logic;

import android.os.Handler;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;
import com.lorvorix.empire.common.constant.NotificationConst;
import com.lorvorix.empire.common.manager.TickManager;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.GrowupData;
import com.lorvorix.empire.data.GrowupItemData;
import com.lorvorix.empire.data.xml.BufferData;

import java.util.List;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.requests.ExtensionRequest;

public class GrowUpLogic extends CommonLogic implements IEventListener {

    /**
     * Holds the type of the last buff activation requested through csActiveBuff.
     */
    private int mActiveBuffType;

    public GrowUpLogic(Handler dlgHandler) {
        super(dlgHandler);

        sfs.addEventListener(SFSEvent.EXTENSION_RESPONSE,this);

    }
    public void csGrowResourceInfo(){
        ISFSObject obj = new SFSObject();
        sfs.send(new ExtensionRequest("pr",obj),true);
    }

    public void csGetBuff(){
        ISFSObject obj = new SFSObject();
        sfs.send(new ExtensionRequest("gb",obj),true);
    }

    public void csActiveBuff(int type, int inpack){
        mActiveBuffType = type;
        TickManager.getInstance().getGameDataLogic().csActiveBuff(type, inpack);
    }

    @Override
    public void dispatch(BaseEvent event) throws SFSException {
        if (event.getType().equalsIgnoreCase(SFSEvent.EXTENSION_RESPONSE)){
            String cmd = event.getArguments().get("cmd").toString();
            ISFSObject param = (SFSObject) event.getArguments().get("params");

            if ("epr".equals(cmd)){
                // The reply is first parsed into one GrowupData and then expanded into the item
                // list sent with the notification.
                GrowupData grow = GrowupData.setGrowup(param);
                List<GrowupItemData> growList = GrowupItemData.setGrowList(grow);
                sendDlgEvent(NotificationConst.N_GROWTH_RESOURCE,growList);
            }else if ("egb".equals(cmd)){
                // refresh the stored buff list from the response
                ISFSArray array = param.getSFSArray("c");
                AppData.getInstance().getItemList().setBuffList(BufferData.fromSFSArray(array));
                // The payload is null, so receivers read the refreshed list from AppData; that is
                // why the store above must happen before this send.
                sendDlgEvent(NotificationConst.N_GROWTH_RESOURCE_BUFF, null);
            }
        }
    }

    @Override
    public void removeEvent() {
        sfs.removeEventListener(SFSEvent.EXTENSION_RESPONSE, this);
    }
}
