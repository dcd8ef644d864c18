/*
 * Claims a login reward by id and reports the server's answer to the UI. csGetLoginReward sends
 * the id. dispatch turns the matching reply into a LoginRewardFinishedData holding the id and
 * status returned by the server, then passes it to sendDlgEvent. The listener is registered in the
 * constructor and stays until removeEvent.
 */
package com.lorvorix.empire.logic;

import android.os.Handler;
import android.util.Log;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;
import com.lorvorix.empire.common.constant.NotificationConst;
import com.lorvorix.empire.data.LoginRewardFinishedData;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.requests.ExtensionRequest;

public class LoginRewardLogic extends CommonLogic implements IEventListener {

    public LoginRewardLogic(Handler dlgHandler) {
        super(dlgHandler);
        sfs.addEventListener("extensionResponse",this);
    }

    public void csGetLoginReward(int id){
        ISFSObject obj = new SFSObject();
        obj.putInt("login_id",id);

        sfs.send(new ExtensionRequest("glr",obj),true);
    }
    @Override
    public void dispatch(BaseEvent arg0) throws SFSException {

        if (arg0.getType().equalsIgnoreCase("extensionResponse")){
            String   cmd = arg0.getArguments().get("cmd").toString();
            ISFSObject param = (SFSObject) arg0.getArguments().get("params");
            if ("eglr".equals(cmd)){
                int status = param.getInt("status");
                // The id is read from the reply rather than remembered from the request, so
                // overlapping claims each report their own id.
                int id = param.getInt("login_id");
                LoginRewardFinishedData data = new LoginRewardFinishedData();
                data.setId(id);
                data.setStatus(status);
                sendDlgEvent(NotificationConst.N_GET_LOGINREWARD,data);
            }else {
                // The listener receives every extension response, so replies meant for other logic
                // classes also arrive here and are only logged as warnings.
                Log.w("MilitaryLogic","unhandled cmd "+cmd);
            }
        }
    }

    @Override
    public void removeEvent() {
        sfs.removeEventListener("extensionResponse",this);
    }



}
