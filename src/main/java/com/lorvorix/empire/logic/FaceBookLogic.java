/*
 * Sends social-feature requests to the game server as extension requests and turns the matching
 * replies into dialog notifications. The constructor registers the object for every extension
 * response, and removeEvent unregisters it. Each cs method sends a command whose reply comes back
 * under the same name with an e prefix, so gif is answered by egif and eer by eeer. dispatch
 * matches those reply names and ignores the rest.
 */
package com.lorvorix.empire.logic;

import android.os.Handler;
import android.util.Log;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;
import com.lorvorix.empire.common.constant.NotificationConst;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.data.FBInviteFrdData;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.requests.ExtensionRequest;

public class FaceBookLogic extends CommonLogic implements IEventListener {

    private static String TAG = FaceBookLogic.class.getSimpleName();

    public FaceBookLogic(Handler dlgHandler) {
        super(dlgHandler);
        sfs.addEventListener(SFSEvent.EXTENSION_RESPONSE,this);
    }

    public void csGetFBTaskInfo() {
        ISFSObject obj = new SFSObject();
        sfs.send(new ExtensionRequest("gfli", obj), true);
    }

    public void csInviteFrdInfo() {
        ISFSObject obj = new SFSObject();
        sfs.send(new ExtensionRequest("gif", obj), true);
    }

    public void csInviteFrdReward(int type) {
        ISFSObject obj = new SFSObject();
        Log.e(TAG,String.valueOf(type));
        // The int type is widened and stored as a long, so the server receives this field as a
        // long value.
        obj.putLong("type",type);
        sfs.send(new ExtensionRequest("gir", obj), true);
    }

    public void csLoginReward(){
        ISFSObject obj = new SFSObject();
        // Every field here is fixed, so each call sends the same event key, app key and a gold
        // value of 4.
        obj.putUtfString("event_key", "facebook_login");
        obj.putUtfString("app_key", "facebook_login");
        obj.putInt("gold", 4);
        sfs.send(new ExtensionRequest("eer", obj), true);
    }

    @Override
    public void dispatch(BaseEvent event) throws SFSException {
        if (event.getType().equalsIgnoreCase(SFSEvent.EXTENSION_RESPONSE)) {
            String cmd = event.getArguments().get("cmd").toString();
            ISFSObject param = (SFSObject) event.getArguments().get("params");
            if ("egif".equals(cmd)) {
                // The whole params object, not a single field of it, is handed to the parser.
                FBInviteFrdData fbInviteFrdData = FBInviteFrdData.fromSFSArray(param);
                sendDlgEvent(NotificationConst.FB_INVITE_FRD_INFO, fbInviteFrdData);
            } else if("egir".equals(cmd)){
                sendDlgEvent(NotificationConst.FB_INVITE_FRD_REWARD, param.getInt("status"));
            } else if ("eeer".equals(cmd)){
                sendDlgEvent(NotificationConst.FB_LOGIN_REWARD, param.getInt("status"));
            } else if ("egfli".equals(cmd)){
                // Only egfli checks status before forwarding; egir and eeer above pass the raw
                // status on for the receiver to judge.
                int status =param.getInt("status");
                if (status == 0){
                    sendDlgEvent(NotificationConst.FB_TASK_INFO, param.getSFSObject("info"));
                }else {
                    DialogUtil.showErrorMessageDialog(status);
                }

            }
        }
    }

    @Override
    public void removeEvent() {
        sfs.removeEventListener(SFSEvent.EXTENSION_RESPONSE, this);
    }
}
